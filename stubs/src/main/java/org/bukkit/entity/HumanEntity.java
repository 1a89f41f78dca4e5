// Stand-in for the Bukkit API: an entity with an inventory that can look into another one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;

public interface HumanEntity extends InventoryHolder, CommandSender {
    @Override PlayerInventory getInventory();
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    Location getLocation();
}
