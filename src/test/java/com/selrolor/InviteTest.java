/*
 * Tests the invite command on the test server: an owner invites an online player to a shared
 * vault, the invitee accepts or denies, and membership then shows in the shared vault list. Each
 * act call runs scripted commands and clicks and returns the lines sent, and has and lacks search
 * those lines.
 */
package com.selrolor;

import static com.selrolor.TestServer.act;
import static com.selrolor.TestServer.has;
import static com.selrolor.TestServer.lacks;
import static com.selrolor.TestServer.ownerWithVault;
import static com.selrolor.TestServer.withConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InviteTest {
    /**
     * The reply to accepting or denying when no invitation is pending.
     */
    private static final String NONE = "[PlayerInv] You have no invitation.";

    @Test
    void anInviteeAcceptsOrDeniesAndBecomesALevelOneMember() {
        ownerWithVault("i1");
        act("join i2", "join i3");
        List<String> sent = act("i1 /playerinv invite i2 1");
        has(sent, "[i2] [PlayerInv] i1 invites you to shared vault #1:",
                "[i2] [Accept] [/playerinv invite accept] [Deny] [/playerinv invite deny]", "[i1] [PlayerInv] Invited i2 to your shared vault #1.");
        // Denying uses up the invitation, so the accept right after it finds none.
        has(act("i2 /playerinv invite deny", "i2 /playerinv invite accept"), "[i2] [PlayerInv] You refused the invitation.", "[i2] " + NONE);
        // Slot 14 of the main menu opens the shared vault list, which shows no vault from the
        // inviter after a refusal.
        lacks(act("i2 /playerinv", "i2 click 14", "i2 show"), "i1's shared vault");

        has(act("i1 /playerinv invite i2 1", "i2 /playerinv invite accept"), "[i2] [PlayerInv] You joined the shared vault.",
                "[i1] [PlayerInv] i2 joined your shared vault.");
        has(act("i2 /playerinv", "i2 click 14", "i2 show"),
                "  10: CHEST x1 name=\"i1's shared vault #1\" lore=[Members (2): [i1, i2], Your level: Level 1 (first row)]");
        // Accepting again keeps a member's level, and the owner's.
        act("i1 /playerinv", "i1 click 14", "i1 click 10 RIGHT", "i1 click 10", "i1 close");
        // Both re-invites are accepted, including the owner's invitation to themself.
        act("i1 /playerinv invite i2 1", "i2 /playerinv invite accept", "i1 /playerinv invite i1 1", "i1 /playerinv invite accept");
        has(act("i2 /playerinv", "i2 click 14", "i2 show"), "Your level: Level 2 (two rows)]");
        has(act("i1 /playerinv", "i1 click 14", "i1 show"), "Your level: Level 4 (whole vault)");
        // A member doesn't own the vault, so can't invite to it.
        has(act("i2 /playerinv invite i3 1"), "[i2] [PlayerInv] You don't own a shared vault with that number.");
        // Vault numbers count only the player's own vaults, not the ones shared with them.
        has(act("i1 /playerinv points i2 1", "i2 click 49", "i2 click 15", "i2 show"), "  11: ENDER_CHEST x1 name=\"Your shared vault #1\"");

        has(act("i1 /playerinv invite nobody 1"), "[i1] [PlayerInv] That player isn't online.");
    }

    @Test
    void anUnansweredInvitationExpiresWithANotice() {
        ownerWithVault("e1");
        List<String> lines = new ArrayList<>(act("join e2"));
        // Taken before the invitation, so the final check compares against the same baseline.
        long timers = timerThreads();
        // A time limit of 0 makes the invitation expire almost at once, and the five ticks that
        // follow give the expiry time to run.
        withConfig("Invite.time_limit", 0, () -> lines.addAll(act("e1 /playerinv invite e2 1")));
        lines.addAll(TestServer.get().waitTicks(5));
        has(lines, "[e2] [PlayerInv] Your invitation to a shared vault has expired.");
        has(act("e2 /playerinv invite accept"), "[e2] " + NONE);
        // The invitation's timer thread ends once it has run.
        for (int i = 0; i < 20 && timerThreads() > timers; i++) TestServer.get().waitTicks(1);
        assertEquals(timers, timerThreads());
    }

    private static long timerThreads() {
        // Threads made by the default Executors thread factory are named "pool-N-thread-M", which
        // this prefix matches.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("pool-")).count();
    }
}
