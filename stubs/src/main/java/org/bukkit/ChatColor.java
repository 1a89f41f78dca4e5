// Stand-in for the Bukkit API: legacy section-sign colour codes.
package org.bukkit;

/**
 * Unlike Bukkit's ChatColor, an enum with a constant for each colour and format, this stub offers
 * only the code character and two static helpers.
 */
public final class ChatColor {
    public static final char COLOR_CHAR = '\u00A7';
    private ChatColor() {}

    public static String translateAlternateColorCodes(char alt, String text) {
        // A null text throws NullPointerException here, where Bukkit's own argument check throws
        // IllegalArgumentException.
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) >= 0) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]", "");
    }
}
