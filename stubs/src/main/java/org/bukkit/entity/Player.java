// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();
    void playSound(Location location, Sound sound, float volume, float pitch);
    Spigot spigot();

    /** Chat-component messaging; the server subclasses it. */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);
    }
}
