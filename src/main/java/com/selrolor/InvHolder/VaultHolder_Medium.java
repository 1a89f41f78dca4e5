/*
 * Tags the 27-slot vaults built by inventoryFromBase64_Medium; it holds no inventory itself.
 */
package com.selrolor.InvHolder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class VaultHolder_Medium implements InventoryHolder {
    @NotNull
    @Override
    public Inventory getInventory() {
        return null;
    }
}
