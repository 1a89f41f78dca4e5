// Stand-in server for trying the plug-in: the inventory behind Bukkit.createInventory and players.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.inventory.*;

class SimpleInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final String title;

    public SimpleInventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    static boolean isEmpty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }

    public String getTitle() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public InventoryHolder getHolder() { return holder; }
    /** The stored stack itself (changes to it change the slot), or null when empty. */
    @Override public ItemStack getItem(int i) { return items[i]; }
    /** Stores a copy; AIR or null empties the slot. */
    @Override public void setItem(int i, ItemStack item) { items[i] = isEmpty(item) ? null : new ItemStack(item); }
    @Override public ItemStack[] getContents() { return items.clone(); }

    @Override public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** Fills similar part stacks first, then empty slots, up to each stack's maximum; returns what did not fit. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int k = 0; k < add.length; k++) {
            ItemStack it = add[k];
            if (it == null) throw new IllegalArgumentException("Item cannot be null");
            if (isEmpty(it)) continue;
            int rest = it.getAmount(), max = it.getMaxStackSize();
            while (rest > 0) {
                int i = firstPartial(it);
                if (i >= 0) {
                    int put = Math.min(rest, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + put);
                    rest -= put;
                } else if ((i = firstEmpty()) >= 0) {
                    ItemStack s = new ItemStack(it);
                    s.setAmount(Math.min(rest, max));
                    items[i] = s;
                    rest -= s.getAmount();
                } else break;
            }
            if (rest > 0) {
                ItemStack l = new ItemStack(it);
                l.setAmount(rest);
                left.put(k, l);
            }
        }
        return left;
    }

    private int firstPartial(ItemStack it) {
        for (int i = 0; i < items.length; i++)
            if (items[i] != null && items[i].getAmount() < items[i].getMaxStackSize() && items[i].isSimilar(it)) return i;
        return -1;
    }

    @Override public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    /**
     * A null material gives false here, unlike Bukkit, which throws IllegalArgumentException.
     */
    @Override public boolean contains(Material m) {
        for (ItemStack s : items) if (s != null && s.getType() == m) return true;
        return false;
    }

    @Override public boolean containsAtLeast(ItemStack it, int amount) {
        if (it == null) return false;
        int n = 0;
        for (ItemStack s : items) if (s != null && s.isSimilar(it)) n += s.getAmount();
        return n >= amount;
    }

    @Override public void remove(Material m) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) items[i] = null;
    }

    @Override public void clear() { Arrays.fill(items, null); }
}
