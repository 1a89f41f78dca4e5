// Stand-in for the Bukkit API: a click on a slot of an open view; cancelled means result DENY.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot; this.click = click; this.action = action;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    /** The slot within the clicked inventory. */
    public int getSlot() { return view.convertSlot(rawSlot); }
    public Inventory getClickedInventory() { return view.getInventory(rawSlot); }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    /** The clicked slot's item, null when empty. */
    public ItemStack getCurrentItem() { return getClickedInventory() == null ? null : getClickedInventory().getItem(getSlot()); }
    public void setCurrentItem(ItemStack item) { if (getClickedInventory() != null) getClickedInventory().setItem(getSlot(), item); }

    public Result getResult() { return result; }
    public void setResult(Result r) { result = r; }
    @Override public boolean isCancelled() { return result == Result.DENY; }
    @Override public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.DEFAULT; }
}
