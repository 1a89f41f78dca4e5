/*
 * Builds a player's main menu from MainMenu.yml. Each entry under items becomes one button at its
 * 1-based slot, and its action is written to MainMenuItemMap under that slot number for
 * MainMenuListener to look up on click. Entries with no slot, an amount above 64 or an unknown
 * material are reported through MenuItemException and left out. Lore placeholders are resolved for
 * the viewing player, and each call creates a fresh inventory.
 */
package com.selrolor.MainGUI;

import com.selrolor.InvHolder.MainMenuHolder;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainMenu {
    /**
     * Each button's action keyed by its 1-based slot: "large:N", "medium:N", "sharing",
     * "summarize" or "close".
     */
    public static HashMap<Integer, String> MainMenuItemMap = new HashMap<>();

    /**
     * Builds the main menu from MainMenu.yml, recording each button's action in MainMenuItemMap.
     */
    public static Inventory Main_GUI(Player player) {
        // Bukkit accepts only a multiple of 9, up to 54, as a chest size, so the configured size
        // must be one of those.
        int size = PlayerInv.MainMenuConfig.getInt("size");
        String title = PlayerInv.MainMenuConfig.getString("menu_title");
        Inventory main = Bukkit.createInventory(new MainMenuHolder(), size, PluginSet.color(title));
        for (String path : PlayerInv.MainMenuConfig.getConfigurationSection("items").getKeys(false)) {
            String path_prefix = "items." + path + ".";

            if (!PlayerInv.MainMenuConfig.contains(path_prefix + "slot")) {
                MenuItemException.invalidSlot(path);
                continue;
            }
            int slot = PlayerInv.MainMenuConfig.getInt(path_prefix + "slot");
            int amount = 1;
            // getInt gives 0 for a missing amount, so both an absent amount and an explicit 0 keep
            // the default of 1. For example, amount 16 gives a stack of 16, while 65 is reported
            // and the entry skipped.
            if (PlayerInv.MainMenuConfig.getInt(path_prefix + "amount") != 0) {
                amount = PlayerInv.MainMenuConfig.getInt(path_prefix + "amount");
                if (amount > 64) {
                    MenuItemException.overloadAmount(path);
                    continue;
                }
            }
            // String.valueOf turns a missing material into the text "null", which names no
            // material, so such an entry is reported and skipped like a misspelt one. A name must
            // match a Material constant exactly, as in CHEST.
            Material material = Material.getMaterial(String.valueOf(PlayerInv.MainMenuConfig.getString(path_prefix + "material")));
            if (material == null) {
                MenuItemException.invalidMaterial(PlayerInv.MainMenu, PlayerInv.MainMenuConfig.getString(path_prefix + "material"));
                continue;
            }
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();
            String displayName = PlayerInv.MainMenuConfig.getString(path_prefix + "display-name");
            if (displayName != null) {
                meta.setDisplayName(PluginSet.color(displayName));
            }
            List<String> lore = PlayerInv.MainMenuConfig.getStringList(path_prefix + "lore");
            if (!lore.isEmpty()) {
                if (PlayerInv.hasPAPI) {
                    // Placeholders are filled for the player who opens the menu, and before the
                    // color codes are translated.
                    lore = PlaceholderAPI.setPlaceholders(player, lore);
                }
                List<String> lore_list = new ArrayList<>();
                for (String s : lore) {
                    lore_list.add(PluginSet.color(s));
                }
                meta.setLore(lore_list);
            }
            if (PlayerInv.MainMenuConfig.getBoolean(path_prefix + "enchant-glow")) {
                meta.addEnchant(Enchantment.ARROW_FIRE, 1, false);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            // Both flags false means a minor version above 13, the range in which custom model
            // data exists.
            if (!PlayerInv.is113 && !PlayerInv.isBelow113 && PlayerInv.MainMenuConfig.contains(path_prefix + "custom-model-data")) {
                meta.setCustomModelData(PlayerInv.MainMenuConfig.getInt(path_prefix + "custom-model-data"));
            }
            // The meta is stored before the skull texture is applied. setCustomSkull copies the
            // item with this meta and writes the result back; in the other order, this setItemMeta
            // would drop the texture.
            item.setItemMeta(meta);
            if (material == Material.PLAYER_HEAD && PlayerInv.MainMenuConfig.getString(path_prefix + "head-textures") != null) {
                PluginSet.setCustomSkull(item, PlayerInv.MainMenuConfig.getString(path_prefix + "head-textures"));
            }

            // One action a button; the first key found wins.
            if (PlayerInv.MainMenuConfig.contains(path_prefix + "large-vault")) {
                MainMenuItemMap.put(slot, "large:" + PlayerInv.MainMenuConfig.getInt(path_prefix + "large-vault"));
            } else if (PlayerInv.MainMenuConfig.contains(path_prefix + "medium-vault")) {
                MainMenuItemMap.put(slot, "medium:" + PlayerInv.MainMenuConfig.getInt(path_prefix + "medium-vault"));
            } else if (PlayerInv.MainMenuConfig.getBoolean(path_prefix + "open-sharing-menu")) {
                MainMenuItemMap.put(slot, "sharing");
            } else if (PlayerInv.MainMenuConfig.getBoolean(path_prefix + "open-summarize-menu")) {
                MainMenuItemMap.put(slot, "summarize");
            } else if (PlayerInv.MainMenuConfig.getBoolean(path_prefix + "close-menu")) {
                MainMenuItemMap.put(slot, "close");
            }
            // Config slots count from 1, so slot 1 fills inventory index 0. The map entry above
            // uses the same 1-based number.
            main.setItem(slot - 1, item);
        }
        return main;
    }
}
