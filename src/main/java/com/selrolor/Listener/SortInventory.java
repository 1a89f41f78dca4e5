package com.selrolor.Listener;

import com.selrolor.InvHolder.VaultHolder_Large;
import com.selrolor.InvHolder.VaultHolder_Medium;
import com.selrolor.LocaleUtil;
import com.selrolor.PluginSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Sorts a medium or large vault when a permitted player shift-right-clicks an empty slot.
 */
public class SortInventory implements Listener {
    /**
     * Holds player names. While a name is listed, that player's sort requests get the cooldown
     * message instead. Entries are only added in this class.
     */
    public static List<String> Cooldown_List = new ArrayList<>();

    @EventHandler
    public void onMiddleClickSortEvent(InventoryClickEvent event){
        if (event.getInventory().getHolder() instanceof VaultHolder_Large){
            Player player = (Player) event.getWhoClicked();

            // The sort only fires on an empty slot, so a shift-right-click on an item keeps its
            // normal behaviour.
            if (event.getClick() == ClickType.SHIFT_RIGHT && (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) && player.hasPermission("playerinv.invsort")){
                if (Cooldown_List.contains(player.getName())){
                    player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Messages_sort_cooldown()));
                    return;
                }

                Inventory sort_inv = event.getInventory();
                ItemStack[] contents = sort_inv.getContents();// get current contents from original inventory
                // Assumes the large vault has at least 54 slots; a smaller one would make
                // arraycopy throw.
                ItemStack[] storage = new ItemStack[54]; // storage temperary
                System.arraycopy(contents,0,storage,0,54); // copy original contents to temperary storage for sorting

                // Order: empty or null slots go last, then by material, data value, display name,
                // localized name and durability. The equality check runs first so two nulls
                // compare as 0.
                Arrays.sort(storage,new Comparator<ItemStack>() {
                    @Override
                    public int compare(ItemStack item1, ItemStack item2) {
                        int diff;
                        // equal for single null
                        if ((item1==null)?(item1==item2):item1.equals(item2))
                            return 0;
                        // empty item weight
                        if (isEmptyItem(item1))
                            return 1;
                        if (isEmptyItem(item2))
                            return -1;
                        // type
                        diff = item1.getType().compareTo(item2.getType());
                        if (diff!=0)
                            return diff;
                        //subid
                        diff = item1.getData().getData()-item2.getData().getData();
                        if (diff!=0)
                            return diff;
                        //get item meta
                        ItemMeta meta1 = item1.getItemMeta();
                        ItemMeta meta2 = item2.getItemMeta();
                        // display name
                        String name1 = meta1.hasDisplayName()?meta1.getDisplayName():"";
                        String name2 = meta2.hasDisplayName()?meta2.getDisplayName():"";
                        diff = name1.compareTo(name2);
                        if (diff!=0)
                            return diff;
                        // localiname
                        name1 = meta1.hasLocalizedName()?meta1.getLocalizedName():"";
                        name2 = meta2.hasLocalizedName()?meta2.getLocalizedName():"";
                        diff = name1.compareTo(name2);
                        if (diff!=0)
                            return diff;
                        // finally by durability
                        return item1.getDurability() - item2.getDurability();
                    }
                });

                // This inventory is only a scratch buffer and is never shown. addItem merges
                // matching partial stacks, e.g. two stacks of 32 stone become one stack of 64 and
                // free a slot.
                Inventory sorted_inv = Bukkit.getServer().createInventory(new VaultHolder_Large(),54, PluginSet.color(event.getView().getTitle()));// empty inventory to refill with the sorted items
                for (ItemStack item:storage){
                    // Stopping at the first empty slot is only correct because the comparator puts
                    // every empty slot after all items.
                    if (isEmptyItem(item)){
                        break; // empty items are sorted last, so nothing follows
                    }
                    sorted_inv.addItem(item);// add the item, now the inv is sorted
                }

                // Only the first 54 slots are copied back; any later entries in contents keep
                // their old values.
                System.arraycopy(sorted_inv.getContents(),0,contents,0,54); // copy copntents from sorted inventory to the contents array
                sort_inv.setContents(contents); // set original inventory contents from the array
                // Cancelling stops the shift-click from moving items after the contents were
                // rewritten.
                event.setCancelled(true); // cancel the click event
                player.updateInventory();// and update the player inventory(withouting updateing , the click(hover) could take the vanish ghost item to his inv, force update player inventory avoid this

                player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Messages_sort_inventory()));

                // The name is added only after a successful sort, so refused or cooldown clicks
                // never extend the list.
                Cooldown_List.add(player.getName()); // add player name to cd list
            }
        }
        // Same steps as the large vault, but for 27 slots.
        if (event.getInventory().getHolder() instanceof VaultHolder_Medium){
            Player player = (Player) event.getWhoClicked();

            if (event.getClick() == ClickType.SHIFT_RIGHT && (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) && player.hasPermission("playerinv.invsort")){
                if (Cooldown_List.contains(player.getName())){
                    player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Messages_sort_cooldown()));
                    return;
                }

                Inventory sort_inv = event.getInventory();
                ItemStack[] contents = sort_inv.getContents();// get current contents from original inventory
                ItemStack[] storage = new ItemStack[27]; // storage temperary
                System.arraycopy(contents,0,storage,0,27); // copy original contents to temperary storage for sorting

                Arrays.sort(storage,new Comparator<ItemStack>() {
                    @Override
                    public int compare(ItemStack item1, ItemStack item2) {
                        int diff;
                        // equal for single null
                        if ((item1==null)?(item1==item2):item1.equals(item2))
                            return 0;
                        // empty item weight
                        if (isEmptyItem(item1))
                            return 1;
                        if (isEmptyItem(item2))
                            return -1;
                        // type
                        diff = item1.getType().compareTo(item2.getType());
                        if (diff!=0)
                            return diff;
                        //subid
                        diff = item1.getData().getData()-item2.getData().getData();
                        if (diff!=0)
                            return diff;
                        //get item meta
                        ItemMeta meta1 = item1.getItemMeta();
                        ItemMeta meta2 = item2.getItemMeta();
                        // display name
                        String name1 = meta1.hasDisplayName()?meta1.getDisplayName():"";
                        String name2 = meta2.hasDisplayName()?meta2.getDisplayName():"";
                        diff = name1.compareTo(name2);
                        if (diff!=0)
                            return diff;
                        // localiname
                        name1 = meta1.hasLocalizedName()?meta1.getLocalizedName():"";
                        name2 = meta2.hasLocalizedName()?meta2.getLocalizedName():"";
                        diff = name1.compareTo(name2);
                        if (diff!=0)
                            return diff;
                        // finally by durability
                        return item1.getDurability() - item2.getDurability();
                    }
                });

                Inventory sorted_inv = Bukkit.getServer().createInventory(new VaultHolder_Medium(),27, PluginSet.color(event.getView().getTitle()));// empty inventory to refill with the sorted items
                for (ItemStack item:storage){
                    if (isEmptyItem(item)){
                        break; // empty items are sorted last, so nothing follows
                    }
                    sorted_inv.addItem(item);// add the item, now the inv is sorted
                }

                System.arraycopy(sorted_inv.getContents(),0,contents,0,27); // copy copntents from sorted inventory to the contents array
                sort_inv.setContents(contents); // set original inventory contents from the array
                event.setCancelled(true); // cancel the click event
                player.updateInventory();// and update the player inventory(withouting updateing , the click(hover) could take the vanish ghost item to his inv, force update player inventory avoid this

                player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Messages_sort_inventory()));

                Cooldown_List.add(player.getName()); // add player name to cd list
            }
        }
    }
    /**
     * Null and AIR both count as an empty slot in the comparator and in the refill loop.
     */
    private boolean isEmptyItem(ItemStack item){ // determane if the item is empty item
        return item==null || item.getType()==Material.AIR;
    }
}
