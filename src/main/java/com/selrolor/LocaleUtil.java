/*
 * Serves every player-facing text from one YAML file read by load, each message through its own
 * static getter. Most getters return the string at one fixed key. Those with arguments fill the
 * %player%, %amount%, %vault_num%, %vault_player% or %item% placeholders by plain text
 * replacement. Three of them read a YAML list and pick one entry by a 1-based index. Color codes
 * stay in the text for the callers to translate.
 */
package com.selrolor;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Every message the plug-in shows, read from the English locale file in the data folder.
 */
public class LocaleUtil {
    /**
     * Starts empty and is replaced as a whole by load, so getters called before load find no keys.
     */
    public static YamlConfiguration Locale = new YamlConfiguration();

    public static void load(File file) {
        // loadConfiguration logs an error and gives an empty configuration when the file cannot be
        // read or parsed, so the getters then find nothing rather than failing here.
        Locale = YamlConfiguration.loadConfiguration(file);
    }

    private static String get(String path) {
        // getString gives null for a missing key. The plain getters pass that null on, while the
        // replacing getters need the key to exist.
        return Locale.getString(path);
    }

    public static String Messages_sort_inventory() { return get("Messages.sort_inventory"); }
    public static String Messages_sort_cooldown() { return get("Messages.sort_cooldown"); }
    public static String Messages_Vault_blacklist_items() { return get("Messages.vault_blacklist_items"); }
    public static String Messages_no_permission() { return get("Messages.no_permission"); }
    public static String Messages_usage() { return get("Messages.usage"); }
    public static String Messages_points_added(String player, int amount) {
        // Every occurrence is replaced, so amount 5 turns "got %amount%" into "got 5", and a
        // negative amount keeps its minus sign.
        return get("Messages.points_added").replace("%player%", player).replace("%amount%", String.valueOf(amount));
    }

    /**
     * Vault 3 with the title "Vault %vault_num%" becomes "Vault 3". PluginSet translates the color
     * codes later, when it creates the inventory.
     */
    public static String Vault_title_large(int num) { return get("Vault.large_title").replace("%vault_num%", String.valueOf(num)); }
    public static String Vault_title_medium(int num) { return get("Vault.medium_title").replace("%vault_num%", String.valueOf(num)); }
    public static String Vault_title_share() { return get("Vault.share_title"); }

    /**
     * 1 is the menu title, 2 the confirm button and 3 the cancel button.
     */
    public static String Sharing_vault_confirm(int line) { return Locale.getStringList("Sharing_vault.confirm").get(line - 1); }
    public static String Sharing_vault_create_points_less() { return get("Sharing_vault.create_points_less"); }
    public static String Sharing_vault_create_failed() { return get("Sharing_vault.create_failed"); }
    public static String Sharing_vault_occupy() { return get("Sharing_vault.occupy"); }
    public static String Sharing_vault_not_allowed() { return get("Sharing_vault.not_allowed"); }
    /**
     * The name of member level 1 to 4.
     */
    public static String Sharing_vault_permissions(int level) { return Locale.getStringList("Sharing_vault.permissions").get(level - 1); }
    /**
     * 1 is the menu title, 2 the confirm button and 3 the cancel button.
     */
    public static String Member_remove_confirm(int line) { return Locale.getStringList("Sharing_vault.member_remove_confirm").get(line - 1); }

    public static String invite_display_accept_button() { return get("Invite.accept_button"); }
    public static String invite_display_accept_show_text() { return get("Invite.accept_show_text"); }
    public static String invite_display_deny_button() { return get("Invite.deny_button"); }
    public static String invite_display_deny_show_text() { return get("Invite.deny_show_text"); }
    public static String invite_outdated() { return get("Invite.outdated"); }
    public static String invite_sent(String player, int num) { return get("Invite.sent").replace("%player%", player).replace("%vault_num%", String.valueOf(num)); }
    /**
     * %vault_player% carries the owner's name and %vault_num% the vault number, so the invitee
     * sees whose vault is offered.
     */
    public static String invite_received(String owner, int num) { return get("Invite.received").replace("%vault_player%", owner).replace("%vault_num%", String.valueOf(num)); }
    public static String invite_accepted() { return get("Invite.accepted"); }
    public static String invite_member_joined(String player) { return get("Invite.member_joined").replace("%player%", player); }
    public static String invite_denied() { return get("Invite.denied"); }
    public static String invite_none() { return get("Invite.none"); }
    public static String invite_not_owner() { return get("Invite.not_owner"); }
    public static String invite_player_offline() { return get("Invite.player_offline"); }

    public static String Summarize_list_unknown() { return get("Summarize.list_unknown"); }
    public static String Summarize_list_extract_cooldown() { return get("Summarize.extract_cooldown"); }
    public static String Summarize_list_extract_failed() { return get("Summarize.extract_failed"); }
    public static String Summarize_list_extract_success(String name, int amount) {
        return get("Summarize.extract_success").replace("%item%", name).replace("%amount%", String.valueOf(amount));
    }
}
