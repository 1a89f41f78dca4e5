// Stand-in for the Bukkit API: the server a plug-in talks to (standin.StandInServer implements it).
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a small part of Bukkit's Server interface, and StandInServer supplies the
 * behaviour, so limits the real server enforces are not shown here.
 */
public interface Server {
    String getBukkitVersion();
    Logger getLogger();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    Inventory createInventory(InventoryHolder holder, int size, String title);
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    boolean getOnlineMode();
    PluginCommand getPluginCommand(String name);
    /**
     * Bukkit marks getUnsafe as deprecated; this stub drops that annotation, so callers get no
     * deprecation warning.
     */
    UnsafeValues getUnsafe();
}
