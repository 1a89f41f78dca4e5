/*
 * Empties the shared `PlayerExtractCooldown` map on a repeating timer. The period in seconds comes
 * from `Summarize_extract_cooldown`, and the first clear happens immediately. Every player's
 * extract cooldown ends at the same moment, whenever they started it.
 */
package com.selrolor.Scheduler;

import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExtractCooldownScheduler implements Runnable {

    public static void Cooldown_start() {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.scheduleWithFixedDelay(new ExtractCooldownScheduler(), 0, PluginSet.Summarize_extract_cooldown(), TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        PlayerInv.PlayerExtractCooldown.clear();
    }
}
