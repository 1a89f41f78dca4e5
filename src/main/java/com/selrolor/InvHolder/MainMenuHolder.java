package com.selrolor.InvHolder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Tag for the main menu. MainMenuListener finds that menu with an instanceof check on this type.
 */
public class MainMenuHolder implements InventoryHolder {
    @NotNull
    @Override
    public Inventory getInventory() {
        return null;
    }
}
