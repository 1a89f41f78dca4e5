/*
 * Stateless InventoryHolder; SummarizeListener tests a clicked inventory's holder against this
 * type to handle summary-list clicks.
 */
package com.selrolor.InvHolder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class SummarizeListHolder implements InventoryHolder {
    @NotNull
    @Override
    public Inventory getInventory() {
        return null;
    }
}
