/*
 * Every 60 seconds, starting immediately, replaces the sort cooldown list and the player point map
 * with fresh empty ones. This resets both for all players at once. The work runs on its own
 * single-thread executor, not the server thread.
 */
package com.selrolor.Scheduler;

import com.selrolor.Listener.SortInventory;
import com.selrolor.PlayerInv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CooldownScheduler implements Runnable {

    public static void Cooldown_start() {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        // A fixed delay counts from the end of one reset to the start of the next.
        executor.scheduleWithFixedDelay(new CooldownScheduler(), 0, 60, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        SortInventory.Cooldown_List = new ArrayList<>();
        PlayerInv.PlayerPointMap = new HashMap<>();
    }
}
