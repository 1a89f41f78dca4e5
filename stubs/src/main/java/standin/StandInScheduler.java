// Stand-in server for trying the plug-in: BukkitScheduler on the server's main thread and async pool.
package standin;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

/**
 * Runs each task once: sync tasks on the single main-thread executor after delay × 50 ms of
 * wall-clock time, async ones on the pool. Unlike Bukkit, no tick loop exists, so a zero delay
 * runs when the main thread is free rather than on the next tick.
 */
class StandInScheduler implements BukkitScheduler {
    static final long TICK_MS = 50;
    private final StandInServer server;
    private final ScheduledExecutorService main;
    private final ExecutorService async;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    final AtomicInteger asyncPending = new AtomicInteger(); // async tasks queued or running

    StandInScheduler(StandInServer server, ScheduledExecutorService main, ExecutorService async) {
        this.server = server; this.main = main; this.async = async;
    }

    private final class Task implements BukkitTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        volatile boolean cancelled;
        volatile Future<?> future;

        Task(Plugin owner, Runnable body, boolean sync) { this.owner = owner; this.body = body; this.sync = sync; }

        @Override public void run() {
            tasks.remove(id);
            try {
                if (!cancelled) body.run();
            } catch (Throwable t) {
                server.printError("Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", t);
            } finally {
                if (!sync) asyncPending.decrementAndGet();
            }
        }
        @Override public int getTaskId() { return id; }
        @Override public void cancel() {
            cancelled = true;
            tasks.remove(id);
            if (future != null && future.cancel(false) && !sync) asyncPending.decrementAndGet();
        }
    }

    private Task start(Plugin plugin, Runnable body, boolean sync, long delayTicks) {
        // A disabled plug-in gets IllegalStateException here, where Bukkit throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, body, sync);
        tasks.put(t.id, t);
        if (!sync) asyncPending.incrementAndGet();
        t.future = sync ? main.schedule(t, Math.max(0, delayTicks) * TICK_MS, TimeUnit.MILLISECONDS) : async.submit(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return start(plugin, task, true, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return start(plugin, task, true, delay); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return start(plugin, task, false, 0); }
    @Override public void cancelTasks(Plugin plugin) { for (Task t : tasks.values()) if (t.owner == plugin) t.cancel(); }
}
