// Stand-in for the Bukkit API: a Runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    // Synchronized, so a task that runs at once and cancels itself waits until its handle is set.
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { unscheduled(); return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay); }
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) { unscheduled(); return task = Bukkit.getScheduler().runTaskAsynchronously(plugin, this); }

    private void unscheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
    }
}
