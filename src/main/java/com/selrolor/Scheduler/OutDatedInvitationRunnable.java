/*
 * Tells a player by exact name that their invitation has expired, two ticks after being asked. On
 * Spigot it uses a Bukkit task, and on Folia it uses the global region scheduler. In both cases a
 * player who is offline by then gets nothing.
 */
package com.selrolor.Scheduler;

import com.selrolor.LocaleUtil;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class OutDatedInvitationRunnable {

    public static void Spigot_Notices(String player) {
        new BukkitRunnable() {

            @Override
            public void run() {
                // The lookup is repeated at run time because the player may have left during the
                // delay. Cancelling here only stops this one-shot task.
                if (Bukkit.getPlayerExact(player) == null) {
                    cancel();
                    return;
                }
                Player p = Bukkit.getPlayerExact(player);
                p.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.invite_outdated()));
            }
        }.runTaskLater(PlayerInv.plugin, 2);
    }

    public static void Folia_Notices(String player) {
        PlayerInv.FoliaLib.scheduling().globalRegionalScheduler().runDelayed(new Runnable() {
            @Override
            public void run() {
                if (Bukkit.getPlayerExact(player) != null) {
                    Player p = Bukkit.getPlayerExact(player);
                    p.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.invite_outdated()));
                }
            }
        }, 2);
    }
}
