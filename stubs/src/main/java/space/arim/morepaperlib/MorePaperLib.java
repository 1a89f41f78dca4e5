// Stand-in for MorePaperLib: scheduling that, off Folia, goes through the Bukkit scheduler.
package space.arim.morepaperlib;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Always schedules through the Bukkit scheduler, while the real library uses Folia's own
 * schedulers on Folia servers.
 */
public class MorePaperLib {
    private final Scheduling scheduling;

    public MorePaperLib(Plugin plugin) { scheduling = new Scheduling(plugin); }
    public Scheduling scheduling() { return scheduling; }

    public interface GlobalRegionalScheduler { BukkitTask runDelayed(Runnable task, long delayTicks); }
    public interface AsyncScheduler { BukkitTask run(Runnable task); }

    public record Scheduling(Plugin plugin) {
        /** The stand-in is never Folia. */
        public boolean isUsingFolia() { return false; }
        public GlobalRegionalScheduler globalRegionalScheduler() { return (task, delay) -> Bukkit.getScheduler().runTaskLater(plugin, task, delay); }
        public AsyncScheduler asyncScheduler() { return task -> Bukkit.getScheduler().runTaskAsynchronously(plugin, task); }
    }
}
