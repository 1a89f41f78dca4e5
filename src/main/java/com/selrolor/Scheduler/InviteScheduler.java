package com.selrolor.Scheduler;

import com.selrolor.PlayerInv;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InviteScheduler {

    /**
     * After Invite.time_limit minutes, drops the player's pending invitation. The notice is sent
     * only if the invitation was still there. Each call starts its own executor, which ends
     * once the task has run.
     */
    public static void start(String player) {

        int value = PlayerInv.plugin.getConfig().getInt("Invite.time_limit");
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                String status = PlayerInv.PlayerInviteInventory.remove(player);
                if (status != null) {
                    if (PlayerInv.FoliaLib.scheduling().isUsingFolia()) {
                        OutDatedInvitationRunnable.Folia_Notices(player);
                    } else {
                        OutDatedInvitationRunnable.Spigot_Notices(player);
                    }
                }
            }
        }, value, TimeUnit.MINUTES);
        executor.shutdown();
    }
}
