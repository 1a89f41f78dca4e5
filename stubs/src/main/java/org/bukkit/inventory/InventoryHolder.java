// Stand-in for the Bukkit API: what an inventory belongs to (plug-ins use it as a tag).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
