// Stand-in for the Bukkit API: a row of item slots (standin.SimpleInventory implements it).
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public interface Inventory {
    int getSize();
    InventoryHolder getHolder();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    boolean contains(Material material);
    boolean containsAtLeast(ItemStack item, int amount);
    void remove(Material material);
    void clear();
    int firstEmpty();
}
