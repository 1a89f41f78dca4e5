package com.selrolor.MainGUI;

import com.selrolor.PlayerInv;

import java.io.File;

/**
 * Reports a menu entry that can't be built. The entry is skipped by its caller and the menu opens
 * without it.
 */
public class MenuItemException {
    public static void invalidMaterial(File file, String material) {
        PlayerInv.plugin.getLogger().warning("Invalid material " + material + " in " + file.getName());
    }

    public static void invalidSlot(String path) {
        PlayerInv.plugin.getLogger().warning("Menu item " + path + " has no slot");
    }

    public static void overloadAmount(String path) {
        PlayerInv.plugin.getLogger().warning("Menu item " + path + " has an amount above 64");
    }
}
