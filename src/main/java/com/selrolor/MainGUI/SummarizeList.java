/*
 * Builds a read-only summary inventory from a list file and a map of counted totals. The file
 * gives the inventory size, title, extra lore lines and `summarize_items` entries. Each entry is
 * split on colons into a kind, a name and a 1-based slot. Counts are looked up in `stat_result`
 * under "m:" for materials or "i:" for stored items, with 0 when absent. The count fills
 * `%item_amount%` in every extra lore line.
 */
package com.selrolor.MainGUI;

import com.selrolor.InvHolder.SummarizeListHolder;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SummarizeList {

    public static Inventory SummarizeList_Inventory(File list, LinkedHashMap<String, Integer> stat_result) {

        YamlConfiguration config = new YamlConfiguration();

        // Read or YAML errors are rethrown unchecked, so callers get no inventory for a broken
        // list file.
        try {
            config.load(list);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidConfigurationException e) {
            throw new RuntimeException(e);
        }

        List<String> lore_list = config.getStringList("extra_lore");
        int size = config.getInt("size");
        String title = config.getString("menu_title");

        Inventory slist = Bukkit.createInventory(new SummarizeListHolder(), size, PluginSet.color(title));

        List<String> item_list = config.getStringList("summarize_items");

        // Each entry needs three colon-separated parts. For example, "material:diamond:5" puts a
        // diamond in inventory index 4. Its lore uses the count stored under "m:diamond". Entries
        // whose kind is neither "material" nor "item" are ignored.
        for (String s : item_list) {
            String[] current_item = s.split(":");
            if (current_item[0].equals("material")) {

                // The name is upper-cased only for the material lookup. The count key keeps the
                // case as written.
                if (Material.getMaterial(current_item[1].toUpperCase()) == null) {
                    MenuItemException.invalidMaterial(list, current_item[1]);
                    continue;
                }

                int amount = 0;
                if (stat_result.containsKey("m:" + current_item[1])) {
                    amount = stat_result.get("m:" + current_item[1]);
                }
                ArrayList<String> lorelist = new ArrayList<>();
                for (String s1 : lore_list) {
                    lorelist.add(PluginSet.color(s1.replaceAll("%item_amount%", String.valueOf(amount))));
                }
                // A plain one-item stack whose only added meta is the filled-in lore. The real
                // count appears only in the lore text.
                ItemStack item = new ItemStack(Material.valueOf(current_item[1].toUpperCase()), 1);
                ItemMeta meta = item.getItemMeta();
                meta.setLore(lorelist);
                item.setItemMeta(meta);
                slist.setItem(Integer.parseInt(current_item[2]) - 1, item);
            }
            else if (current_item[0].equals("item")) {

                int amount = 0;
                if (stat_result.containsKey("i:" + current_item[1])) {
                    amount = stat_result.get("i:" + current_item[1]);
                }

                // Named items come from the shared `Summarize_ItemStack` map filled elsewhere. The
                // stack is copied before its meta is changed, so the lore added here stays off the
                // stored stack.
                ItemStack item = PlayerInv.Summarize_ItemStack.get(current_item[1]);
                // An item missing from the items file is reported and left out, like an unknown material.
                if (item == null) {
                    MenuItemException.invalidMaterial(list, current_item[1]);
                    continue;
                }
                ItemStack show_item = new ItemStack(item);

                ItemMeta meta = show_item.getItemMeta();
                // An item that already has lore keeps it, and the extra lines are appended after
                // it. An item without lore gets only the extra lines.
                if (meta.hasLore()) {
                    List<String> original_lore = meta.getLore();
                    meta.setLore(null);
                    for (String s1 : lore_list) {
                        original_lore.add(PluginSet.color(s1.replaceAll("%item_amount%", String.valueOf(amount))));
                    }
                    meta.setLore(original_lore);
                    show_item.setItemMeta(meta);
                    slist.setItem(Integer.parseInt(current_item[2]) - 1, show_item);
                    continue;
                }
                List<String> llist = new ArrayList<>();
                for (String s2 : lore_list) {
                    llist.add(PluginSet.color(s2.replaceAll("%item_amount%", String.valueOf(amount))));
                }
                meta.setLore(llist);
                show_item.setItemMeta(meta);
                slist.setItem(Integer.parseInt(current_item[2]) - 1, show_item);
            }
        }
        return slist;
    }
}
