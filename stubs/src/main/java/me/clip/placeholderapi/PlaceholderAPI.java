// Stand-in for PlaceholderAPI: only %player_name% is known.
package me.clip.placeholderapi;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    public static List<String> setPlaceholders(Player player, List<String> text) {
        if (text == null) return null;
        List<String> out = new ArrayList<>(text.size());
        // Any other %...% placeholder passes through unchanged here, whereas PlaceholderAPI
        // resolves every placeholder its installed expansions register.
        for (String line : text) out.add(line == null || player == null ? line : line.replace("%player_name%", player.getName()));
        return out;
    }
}
