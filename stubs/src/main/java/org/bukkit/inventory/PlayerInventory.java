// Stand-in for the Bukkit API: a player's own inventory (36 storage slots on the stand-in).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    @Override HumanEntity getHolder();
}
