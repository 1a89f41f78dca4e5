/*
 * Builds the main summary menu for one player from the shared `SummarizeMenuConfig`, one item per
 * key under `items`. Slots in the config are 1-based and become inventory index slot−1. While
 * building, it also fills the shared maps `SummarizeMenuItemMap` and `SummarizeMenuOpenList`,
 * keyed by config slot. These maps tell which slots close the menu, go back, or open a named
 * summary list. An entry with no `material` is skipped without a report, so none of its slot
 * actions are recorded either.
 */
package com.selrolor.MainGUI;

import com.selrolor.InvHolder.SummarizeMenuHolder;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;

import java.io.IOException;
import java.util.ArrayList;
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

public class SummarizeMenu {

    public static Inventory Summarize_GUI(Player player) {


        int size = PlayerInv.SummarizeMenuConfig.getInt("size");
        String title = PlayerInv.SummarizeMenuConfig.getString("menu_title");


        Inventory main = Bukkit.createInventory(new SummarizeMenuHolder(), size, PluginSet.color(title));
        for (String path : PlayerInv.SummarizeMenuConfig.getConfigurationSection("items").getKeys(false)) {

            String path_prefix = "items." + path + ".";

            // A missing slot is reported, and the item is skipped before any other key is read.
            if (!PlayerInv.SummarizeMenuConfig.contains(path_prefix + "slot")) {
                MenuItemException.invalidSlot(path);
                continue;
            }

            int slot = PlayerInv.SummarizeMenuConfig.getInt(path_prefix + "slot");
            int amount = 1;
            String displayName = PlayerInv.SummarizeMenuConfig.getString(path_prefix + "display-name");
            List<String> lore = PlayerInv.SummarizeMenuConfig.getStringList(path_prefix + "lore");
            ArrayList<String> lore_list = new ArrayList<>();

            // An absent or zero amount leaves the default of 1. Amounts above the stack limit of
            // 64 are reported and the whole item is skipped.
            if (PlayerInv.SummarizeMenuConfig.getInt(path_prefix + "amount") != 0) {
                amount = PlayerInv.SummarizeMenuConfig.getInt(path_prefix + "amount");
                if (amount > 64) {
                    MenuItemException.overloadAmount(path);
                    continue;
                }
            }

            if (PlayerInv.SummarizeMenuConfig.getString(path_prefix + "material") != null) {
                // On pre-1.13 servers, any coloured pane name such as "RED_STAINED_GLASS_PANE" is
                // rewritten to plain "STAINED_GLASS_PANE". The change is saved back to the menu
                // file, so it is made once. The colour is then expected to come from `item-subid`.
                if (PlayerInv.isBelow113 && PlayerInv.SummarizeMenuConfig.getString(path_prefix + "material").contains("STAINED_GLASS_PANE") &&
                        !PlayerInv.SummarizeMenuConfig.getString(path_prefix + "material").equals("STAINED_GLASS_PANE")) {
                    PlayerInv.SummarizeMenuConfig.set(path_prefix + "material", "STAINED_GLASS_PANE");
                    try {
                        PlayerInv.SummarizeMenuConfig.save(PlayerInv.SummarizeMenu);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Unknown material names are reported against the menu file and the item is left
                // out.
                if (Material.getMaterial(PlayerInv.SummarizeMenuConfig.getString(path_prefix + "material")) == null) {
                    MenuItemException.invalidMaterial(PlayerInv.SummarizeMenu, PlayerInv.SummarizeMenuConfig.getString(path_prefix + "material"));
                    continue;
                }
                ItemStack item = new ItemStack(Material.getMaterial(PlayerInv.SummarizeMenuConfig.getString(path_prefix + "material")), amount);

                if (displayName != null) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(PluginSet.color(displayName));
                    item.setItemMeta(meta);
                }

                if (!lore.isEmpty()) {
                    // PlaceholderAPI placeholders in the lore are filled for the viewing player
                    // only when the plugin is present. Colour codes are applied afterwards.
                    if (PlayerInv.hasPAPI) {
                        lore = PlaceholderAPI.setPlaceholders(player, lore);
                    }
                    for (String s : lore) {
                        lore_list.add(PluginSet.color(s));
                    }
                    ItemMeta meta = item.getItemMeta();
                    meta.setLore(lore_list);
                    item.setItemMeta(meta);
                }

                // Glow is made by adding an enchantment and hiding the enchantment list. The item
                // then shows the enchanted shine without a visible enchant line.
                if (PlayerInv.SummarizeMenuConfig.contains(path_prefix + "enchant-glow") && PlayerInv.SummarizeMenuConfig.getBoolean(path_prefix + "enchant-glow")) {

                    ItemMeta meta = item.getItemMeta();
                    meta.addEnchant(Enchantment.ARROW_FIRE, 1, false);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    item.setItemMeta(meta);
                }

                // Before 1.13, colours and variants are chosen by the data value, which is set
                // through durability.
                if (PlayerInv.isBelow113 && PlayerInv.SummarizeMenuConfig.contains(path_prefix + "item-subid")) {
                    int id = PlayerInv.SummarizeMenuConfig.getInt(path_prefix + "item-subid");
                    item.setDurability((short) id);
                }
                // Custom head textures apply to `PLAYER_HEAD` on 1.13+ and to `SKULL_ITEM` below
                // 1.13. Each branch checks its own version, so only the matching type gets the
                // texture.
                if (item.getType().toString().equalsIgnoreCase("PLAYER_HEAD") && PlayerInv.SummarizeMenuConfig.contains(path_prefix + "head-textures") && !PlayerInv.isBelow113) {
                    if (PlayerInv.SummarizeMenuConfig.getString(path_prefix + "head-textures") != null) {
                        PluginSet.setCustomSkull(item, PlayerInv.SummarizeMenuConfig.getString(path_prefix + "head-textures"));
                    }
                }
                if (item.getType().toString().equalsIgnoreCase("SKULL_ITEM") && PlayerInv.SummarizeMenuConfig.contains(path_prefix + "head-textures") && PlayerInv.isBelow113) {
                    if (PlayerInv.SummarizeMenuConfig.getString(path_prefix + "head-textures") != null) {
                        PluginSet.setCustomSkull(item, PlayerInv.SummarizeMenuConfig.getString(path_prefix + "head-textures"));
                    }
                }

                if (PlayerInv.SummarizeMenuConfig.contains(path_prefix + "close-menu") && PlayerInv.SummarizeMenuConfig.getBoolean(path_prefix + "close-menu")) {
                    PlayerInv.SummarizeMenuItemMap.put(slot, "close");
                }


                // Written after the close flag, so a slot with both flags ends up mapped to
                // "previous".
                if (PlayerInv.SummarizeMenuConfig.contains(path_prefix + "previous-menu") && PlayerInv.SummarizeMenuConfig.getBoolean(path_prefix + "previous-menu")) {
                    PlayerInv.SummarizeMenuItemMap.put(slot, "previous");
                }

                // Custom model data is applied only on servers newer than 1.13.
                if (!PlayerInv.is113 && !PlayerInv.isBelow113 && PlayerInv.SummarizeMenuConfig.contains(path_prefix + "custom-model-data")) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setCustomModelData(PlayerInv.SummarizeMenuConfig.getInt(path_prefix + "custom-model-data"));
                    item.setItemMeta(meta);
                }
                // Only the list name is stored for the slot. The list is built elsewhere when that
                // slot is used.
                if (PlayerInv.SummarizeMenuConfig.contains(path_prefix + "summarize-list")) {
                    String list = PlayerInv.SummarizeMenuConfig.getString(path_prefix + "summarize-list");
                    PlayerInv.SummarizeMenuOpenList.put(slot, list);
                }
                main.setItem(slot - 1, item);
            }
        }
        return main;
    }
}
