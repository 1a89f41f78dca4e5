/*
 * Handles clicks in two summary inventories. In the menu, a click closes the menu, goes back to
 * the main menu or opens a list. Opening a list records which list the player opened and counts
 * vault contents with PlayerVaultStatistic.StatisticVault. It caches both under the player's UUID
 * and then shows the list. In the list, a click reads that cached state to extract an entry's
 * material or item from the vaults, lowers the cached count by the amount removed, reopens the
 * list and flags the player for the extract cooldown. The list handler therefore relies on the
 * menu handler having run first for that player. Every click in either inventory is cancelled.
 */
package com.selrolor.Listener;

import com.selrolor.InvHolder.SummarizeListHolder;
import com.selrolor.InvHolder.SummarizeMenuHolder;
import com.selrolor.LocaleUtil;
import com.selrolor.MainGUI.MainMenu;
import com.selrolor.MainGUI.SummarizeList;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;
import com.selrolor.Summarize.PlayerVaultStatistic;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class SummarizeListener implements Listener {
    @EventHandler
    public void onSummarizeMenuClick(InventoryClickEvent event) {
        // Only inventories created with a SummarizeMenuHolder are handled; any other inventory
        // passes through untouched.
        if (event.getInventory().getHolder() instanceof SummarizeMenuHolder) {

            // Raw slots start at 0, but the maps below are keyed from 1, hence clicked_slot + 1:
            // clicking the top-left slot 0 looks up key 1. Clicks in the player's own inventory
            // give raw slots past the menu size.
            final int clicked_slot = event.getRawSlot();
            Player player = (Player) event.getWhoClicked();

            // An empty slot does nothing except block the click.
            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }
            if (event.getCurrentItem() != null) {
                // SummarizeMenuItemMap maps a slot to a button action. Only "close" and "previous"
                // are acted on; any other action falls through to the list lookup below.
                if (PlayerInv.SummarizeMenuItemMap.containsKey(clicked_slot + 1)) {
                    switch (PlayerInv.SummarizeMenuItemMap.get(clicked_slot + 1)) {
                        case "close":
                            player.closeInventory();
                            event.setCancelled(true);
                            return;
                        case "previous":
                            // Sound name, volume and pitch come from PluginSet settings.
                            // Sound.valueOf throws if the configured name is not a Sound constant.
                            player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                            event.setCancelled(true);
                            player.openInventory(MainMenu.Main_GUI(player));
                            return;
                    }
                }

                // Slots mapped to no list send the unknown-list message, so decorative icons open
                // nothing.
                if (!PlayerInv.SummarizeMenuOpenList.containsKey(clicked_slot + 1)) {
                    player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_unknown()));
                    event.setCancelled(true);
                    return;
                }

                event.setCancelled(true);

                // The list name is a key stem; appending ".yml" looks up both the list's file and
                // its entry strings.
                String open_list = PlayerInv.SummarizeMenuOpenList.get(clicked_slot + 1);
                File file = PlayerInv.SummarizeFileList.get(open_list + ".yml");// get summarize menu
                List<String> list = PlayerInv.SummarizeFile_ListDetail.get(open_list + ".yml");// get summarize list
                // The list handler needs this entry to find the slot map for the open list, so it
                // is recorded before the list inventory opens.
                PlayerInv.PlayerinSummarizeList.put(player.getUniqueId(), open_list);// add player which list is open
                // The counts are cached per player so later extract clicks adjust these numbers
                // instead of recounting the vaults. The list handler reads them with "m:" keys for
                // materials and "i:" keys for items.
                LinkedHashMap<String, Integer> map = PlayerVaultStatistic.StatisticVault(player, list);
                PlayerInv.PlayerSummarizeStatistic.put(player.getUniqueId(), map);
                player.openInventory(SummarizeList.SummarizeList_Inventory(file, map));
            }
        }
    }

    /**
     * Extracts one stack of a counted material or item from the player's vaults when its icon is
     * clicked.
     */
    @EventHandler
    public void onSummarizeListClick(InventoryClickEvent event) {
        // Only inventories created with a SummarizeListHolder are handled.
        if (event.getInventory().getHolder() instanceof SummarizeListHolder) {

            final int clicked_slot = event.getRawSlot();
            Player player = (Player) event.getWhoClicked();

            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }
            if (event.getCurrentItem() != null) {
                // The click is cancelled up front, so every return below leaves the list icons in
                // place.
                event.setCancelled(true);

                // Both values come from the menu handler's puts when it opened this list.
                LinkedHashMap<String, Integer> player_statistic = PlayerInv.PlayerSummarizeStatistic.get(player.getUniqueId());
                String open_list = PlayerInv.PlayerinSummarizeList.get(player.getUniqueId());
                // Per-list map from a 1-based slot to an entry string.
                HashMap<Integer, String> open_map = PlayerInv.SummarizeFile_ListDetailMap_Extract.get(open_list + ".yml");
                if (open_map.containsKey(clicked_slot + 1)) {
                    String clicked = open_map.get(clicked_slot + 1); // get Summarize List Item
                    // Entries take the form "kind:name". For example, "material:DIAMOND" splits
                    // into kind "material" and name "DIAMOND", and the name then builds the count
                    // key "m:DIAMOND".
                    String[] clicked_item = clicked.split(":");
                    if (clicked_item[0].equals("material")) {
                        // The cooldown blocks only when the configured cooldown is non-zero.
                        // Presence in PlayerExtractCooldown is the flag; the stored value isn't
                        // read here.
                        if (PlayerInv.PlayerExtractCooldown.containsKey(player.getUniqueId()) && PluginSet.Summarize_extract_cooldown() != 0) {
                            player.playSound(player.getLocation(), Sound.ENTITY_SHULKER_HURT_CLOSED, 0.5F, 0.6F);
                            player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_extract_cooldown()));
                            return;
                        }
                        // Extraction runs only when the cached count exists and is non-zero. A
                        // material never counted, or already at 0, gets the failure message
                        // instead.
                        if (player_statistic.get("m:" + clicked_item[1]) != null && player_statistic.get("m:" + clicked_item[1]) != 0) {
                            // extractVaultItem returns how many it took from the vaults; that
                            // number feeds both the message and the cached count.
                            int remove_amount = PlayerVaultStatistic.extractVaultItem("material", clicked_item[1], player); // remove corresoonding amount material from vault
                            player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_extract_success(clicked_item[1], remove_amount)));
                            int before_amount = player_statistic.get("m:" + clicked_item[1]); // get old material amount
                            // Worked example: a cached 150 with 64 removed leaves 86, which the
                            // reopened list shows without recounting the vaults.
                            int new_amount = (before_amount - remove_amount);
                            player_statistic.replace("m:" + clicked_item[1], new_amount); // replace with new icon amount statistic
                            PlayerInv.PlayerSummarizeStatistic.put(player.getUniqueId(), player_statistic); // replace with new item statistic
                            // Reopening rebuilds the list inventory so its icons show the lowered
                            // count.
                            player.openInventory(SummarizeList.SummarizeList_Inventory(PlayerInv.SummarizeFileList.get(open_list + ".yml"), PlayerInv.PlayerSummarizeStatistic.get(player.getUniqueId())));

                            // Only a successful extraction sets the cooldown flag; failed clicks
                            // and cooldown rejections do not.
                            PlayerInv.PlayerExtractCooldown.put(player.getUniqueId(), true);
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6F, 1.0F);
                            return;
                        } else {
                            player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_extract_failed()));
                            return;
                        }
                    }
                    // Entry kinds other than "material" and "item" do nothing beyond the cancelled
                    // click.
                    if (clicked_item[0].equals("item")) {
                        if (PlayerInv.PlayerExtractCooldown.containsKey(player.getUniqueId()) && PluginSet.Summarize_extract_cooldown() != 0) {
                            player.playSound(player.getLocation(), Sound.ENTITY_SHULKER_HURT_CLOSED, 0.5F, 0.6F);
                            player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_extract_cooldown()));
                            return;
                        }
                        // The entry name looks up a stored ItemStack only to label the message.
                        // The label is its display name if set, otherwise its localized name.
                        ItemStack itemStack = PlayerInv.Summarize_ItemStack.get(clicked_item[1]);
                        String item_name;
                        if (itemStack.getItemMeta().hasDisplayName()) {
                            item_name = itemStack.getItemMeta().getDisplayName();
                        } else {
                            item_name = itemStack.getItemMeta().getLocalizedName();
                        }
                        // Follows the material flow, but with "i:" keys and the item label in the
                        // success message.
                        if (player_statistic.get("i:" + clicked_item[1]) != null && player_statistic.get("i:" + clicked_item[1]) != 0) {
                            int remove_amount = PlayerVaultStatistic.extractVaultItem("item", clicked_item[1], player); // remove corresoonding amount of the item from vault
                            player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_extract_success(item_name, remove_amount)));
                            int before_amount = player_statistic.get("i:" + clicked_item[1]); // get old item amount
                            int new_amount = (before_amount - remove_amount);
                            player_statistic.replace("i:" + clicked_item[1], new_amount); // replace with new icon amount statistic
                            PlayerInv.PlayerSummarizeStatistic.put(player.getUniqueId(), player_statistic); // replace with new item statistic
                            player.openInventory(SummarizeList.SummarizeList_Inventory(PlayerInv.SummarizeFileList.get(open_list + ".yml"), PlayerInv.PlayerSummarizeStatistic.get(player.getUniqueId())));

                            PlayerInv.PlayerExtractCooldown.put(player.getUniqueId(), true);
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6F, 1.0F);
                            return;
                        } else {
                            player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Summarize_list_extract_failed()));
                            return;
                        }
                    }
                }
            }
        }
    }
}
