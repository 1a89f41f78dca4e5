/*
 * Turns clicks in the main menu into actions, and writes personal vaults back when they close. A
 * click finds its action through MainMenu.MainMenuItemMap. It then closes the menu, opens the
 * sharing or summary menu, or decodes a large or medium vault from its stored Base64 code and
 * records the vault's number in OpenVaultNum. On close, an inventory tagged as a large or medium
 * vault is encoded again and stored under that number, and the number is removed at the same
 * moment.
 */
package com.selrolor.Listener;

import com.selrolor.InvHolder.MainMenuHolder;
import com.selrolor.InvHolder.VaultHolder_Large;
import com.selrolor.InvHolder.VaultHolder_Medium;
import com.selrolor.MainGUI.MainMenu;
import com.selrolor.MainGUI.SummarizeMenu;
import com.selrolor.PluginSet;
import com.selrolor.SQLite.SQLiteConnect;
import com.selrolor.ShareMenu.SharingMenu;

import java.util.HashMap;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Handles the main menu's buttons, and saves a personal vault when it is closed.
 */
public class MainMenuListener implements Listener {
    /**
     * The number of the personal vault each player has open.
     */
    public static HashMap<Player, Integer> OpenVaultNum = new HashMap<>();

    @EventHandler
    public void onMainMenuClick(InventoryClickEvent event) throws Exception {
        // The holder tag tells the menu apart from every other inventory, whatever its title.
        if (!(event.getInventory().getHolder() instanceof MainMenuHolder)) return;
        // Every click in this menu is cancelled, so menu items cannot be taken.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        // Raw slots count from 0 while the map is keyed from 1, so a click on the top-left slot
        // (raw 0) looks up key 1. Slots without a button, including the player's own inventory
        // below the menu, normally find no action.
        String action = MainMenu.MainMenuItemMap.get(event.getRawSlot() + 1);
        if (action == null || event.getCurrentItem() == null) return;
        String uuid = String.valueOf(player.getUniqueId());
        // An action such as "large:3" splits into the kind "large" and the vault number "3"; an
        // action without a colon gives a one-element array.
        String[] vault = action.split(":");
        switch (vault[0]) {
            case "close" -> player.closeInventory();
            case "sharing" -> {
                player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                player.openInventory(SharingMenu.SharingMenu(player, SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, uuid)));
            }
            case "summarize" -> {
                player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                player.openInventory(SummarizeMenu.Summarize_GUI(player));
            }
            case "large", "medium" -> {
                int num = Integer.parseInt(vault[1]);
                player.playSound(player.getLocation(), Sound.valueOf(PluginSet.VaultSoundValue), PluginSet.VaultSoundVolume, PluginSet.VaultSoundPitch);
                if (vault[0].equals("large")) {
                    // A null stored code opens an empty 54-slot vault, since the decoder then
                    // reads nothing.
                    player.openInventory(PluginSet.inventoryFromBase64_Large(SQLiteConnect.getAllLargeInvCode(SQLiteConnect.con, uuid).get(num), num));
                } else {
                    player.openInventory(PluginSet.inventoryFromBase64_Medium(SQLiteConnect.getAllMediumInvCode(SQLiteConnect.con, uuid).get(num), num));
                }
                // Recorded after opening: opening first closes the menu, and that close must not
                // save anything.
                OpenVaultNum.put(player, num);
            }
        }
    }

    @EventHandler
    public void onVaultClose(InventoryCloseEvent event) throws Exception {
        Player player = (Player) event.getPlayer();
        // Saving needs both the tag and a recorded number. remove hands the number to the update
        // and clears it, so a later close of the same kind does not save under a stale number.
        if (event.getInventory().getHolder() instanceof VaultHolder_Large && OpenVaultNum.containsKey(player)) {
            SQLiteConnect.updateInv_Large(SQLiteConnect.con, String.valueOf(player.getUniqueId()), PluginSet.inventoryToBase64(event.getInventory()), OpenVaultNum.remove(player));
        }
        if (event.getInventory().getHolder() instanceof VaultHolder_Medium && OpenVaultNum.containsKey(player)) {
            SQLiteConnect.updateInv_Medium(SQLiteConnect.con, String.valueOf(player.getUniqueId()), PluginSet.inventoryToBase64(event.getInventory()), OpenVaultNum.remove(player));
        }
    }
}
