/*
 * Tests shared vaults from end to end: creating one for a point up to a maximum, what a member at
 * a given level can see and move, and how the owner changes a member's level or removes them.
 * shareVault starts a test with the second player already a level 1 member of the first player's
 * vault. Config values are changed only inside withConfig.
 */
package com.selrolor;

import static com.selrolor.TestServer.act;
import static com.selrolor.TestServer.has;
import static com.selrolor.TestServer.lacks;
import static com.selrolor.TestServer.shareVault;
import static com.selrolor.TestServer.withConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class SharingTest {
    /**
     * Sent when creation is tried with no points while points are required.
     */
    private static final String NO_POINT = "[PlayerInv] You need a point to create a shared vault.";

    @Test
    void createCostsAPointAndStopsAtTheMaximum() {
        act("join c1", "join cop", "op cop");
        // Slot 49 of the shared list is the create button.
        has(act("c1 /playerinv", "c1 click 14", "c1 click 49"), "[c1] " + NO_POINT);
        has(act("c1 /playerinv points c1 2"), "[c1] [PlayerInv] You don't have permission to do that.");
        // A non-numeric amount shows the usage line and gives nothing.
        has(act("cop /playerinv points c1 two"), "[cop] [PlayerInv] Usage: /playerinv");
        has(act("cop /playerinv points c1 2"), "[cop] [PlayerInv] Gave c1 2 point(s).");
        has(act("c1 click 49", "c1 show"), "c1 sees \"Create a shared vault?\"", "  15: LIME_WOOL");
        // Confirming at slot 15 spends one of the two points and lists the vault with its owner at
        // level 4.
        has(act("c1 click 15", "c1 show"), "  10: ENDER_CHEST x1 name=\"Your shared vault #1\" lore=[Members (1): [c1], Your level: Level 4");
        // A non-op may own Sharing_vault.Default.max_vault (1); an op passes every playerinv.share.vault.max.N.
        has(act("c1 click 49"), "[c1] [PlayerInv] You can't create more shared vaults.");
        // Once op, the player is past the limit and spends the second point on vault #2 in slot
        // 11.
        has(act("op c1", "c1 click 49", "c1 click 15", "c1 show"), "  11: ENDER_CHEST x1 name=\"Your shared vault #2\"");
        // Both points given are now spent.
        has(act("c1 click 49"), "[c1] " + NO_POINT);
        // A vault icon without a display-name is still shown.
        withConfig(PlayerInv.SharingMenuConfig, "vault_items.share_vault_owner.display-name", null,
                () -> has(act("c1 /playerinv", "c1 click 14", "c1 show"), "  10: ENDER_CHEST x1 lore=[Members (1): [c1]"));
    }

    @Test
    void withoutNeedPointsCreateIsOfferedAndCancelChangesNothing() {
        act("join c2", "c2 give DIRT 1", "c2 /playerinv", "c2 click 14");
        // With need_points off, the create menu opens even though the player has no points.
        withConfig("need_points", false, () -> has(act("c2 click 49", "c2 show"), "c2 sees \"Create a shared vault?\""));
        // The confirm menu takes nothing from the player's inventory.
        has(act("c2 click 27 SHIFT_LEFT", "c2 inv"), "  0: DIRT x1");
        // Slot 11 cancels and returns to the list, which still shows no vault.
        List<String> lines = act("c2 click 11", "c2 show");
        has(lines, "c2 sees \"Shared vaults\"");
        lacks(lines, "ENDER_CHEST");
    }

    @Test
    void barrierModeHidesSlotsAndMergesWhatTheMemberLeft() {
        shareVault("u1", "u2");
        // The owner fills slots 0-8 with dirt and puts gold in slot 9.
        act("u1 give DIRT 576", "u1 give GOLD_INGOT 1", "u1 /playerinv", "u1 click 14", "u1 click 10");
        // Raw slots 36 to 45 hold the ten stacks: 576 dirt makes nine stacks of 64, plus the gold.
        for (int i = 0; i < 10; i++) act("u1 click " + (36 + i) + " SHIFT_LEFT");
        act("u1 close", "u2 give DIAMOND 3", "u2 /playerinv", "u2 click 14", "u2 click 10");
        // The member clicks the barriers at 9 and 20, picks up the dirt in slot 0, then
        // shift-clicks the diamonds into the emptied slot.
        List<String> seen = act("u2 show", "u2 click 9", "u2 click 20", "u2 click 0", "u2 click 36 SHIFT_LEFT", "u2 show");
        // At level 1 only slots 0 to 8 are usable, so 9 through 35 show barriers and the gold in
        // slot 9 stays hidden.
        has(seen, "  8: DIRT x64", "  9: BARRIER x1", "  35: BARRIER x1", "  0: DIAMOND x3");
        lacks(seen, "GOLD_INGOT");
        // The owner is shut out while the member has the vault open.
        has(act("u1 /playerinv", "u1 click 14", "u1 click 10"), "[u1] [PlayerInv] Someone is using this vault right now.");

        act("u2 close");
        List<String> member = act("u2 inv");
        // The picked-up dirt ends up in the member's inventory, and no barrier comes with it.
        has(member, "  1: DIRT x64");
        lacks(member, "BARRIER", "DIAMOND");
        List<String> owner = act("u1 /playerinv", "u1 click 14", "u1 click 10", "u1 show");
        // The member's first row is merged back with the hidden rows: diamonds at 0, untouched
        // dirt at 1, and the gold still at 9.
        has(owner, "  0: DIAMOND x3", "  1: DIRT x64", "  9: GOLD_INGOT x1");
        lacks(owner, "BARRIER");
    }

    @Test
    void noBarrierModeRefusesClicksPastTheLevelAndBlacklistedItemsStay() {
        shareVault("n1", "n2");
        act("n1 give TNT 1", "n1 give DIRT 1344", "n1 /playerinv", "n1 click 14", "n1 click 10");
        // The blacklist is emptied only while filling, so the TNT can go in; once it is restored,
        // even the owner can't move the TNT.
        withConfig("Sharing_vault.Default.blacklist", List.of(), () -> {
            // Twenty-two stacks: the TNT, then 1344 dirt as 21 stacks of 64.
            for (int i = 0; i < 22; i++) act("n1 click " + (36 + i) + " SHIFT_LEFT");
        });
        has(act("n1 show"), "  0: TNT x1", "  21: DIRT x64");
        has(act("n1 click 0"), "[n1] [PlayerInv] This item can't be moved in a shared vault.");
        // No barriers are drawn; instead, each click past the member's level is refused.
        withConfig("item_barrier", false, () -> {
            // An empty slot past the level is refused too, so nothing can be put there.
            has(act("n1 close", "n2 /playerinv", "n2 click 14", "n2 click 10", "n2 click 30"),
                    "[n2] [PlayerInv] Your level doesn't allow you to use this slot.");
            // Slot 20 is past level 1 and is refused, the dirt in slot 8 of the first row is
            // taken, and slot 0 holds the blacklisted TNT.
            List<String> clicks = act("n2 show", "n2 click 20", "n2 click 8", "n2 click 0", "n2 close");
            lacks(clicks, "BARRIER");
            has(clicks, "[n2] [PlayerInv] Your level doesn't allow you to use this slot.", "[n2] [PlayerInv] This item can't be moved");
            List<String> after = act("n2 inv", "n1 /playerinv", "n1 click 14", "n1 click 10", "n1 show");
            // The member now holds the dirt from slot 8, while the TNT and the dirt at 20 stay in
            // the vault.
            has(after, "  0: DIRT x64", "  0: TNT x1", "  20: DIRT x64");
            lacks(after, "  8: DIRT");
        });
    }

    @Test
    void ownerCyclesAMembersLevelAndRemovesThem() {
        shareVault("s1", "s2");
        // A right-click on the vault opens its member list instead of the vault.
        has(act("s1 /playerinv", "s1 click 14", "s1 click 10 RIGHT", "s1 show"), "s1 sees \"Vault members\"",
                "  10: PLAYER_HEAD x1 name=\"s2\" lore=[Level: Level 1 (first row)");
        // Each left-click on a member's head raises them one level, wrapping from 4 back to 1.
        has(act("s1 click 10", "s1 show"), "lore=[Level: Level 2 (two rows)");
        List<String> level2 = act("s2 /playerinv", "s2 click 14", "s2 click 10", "s2 show", "s2 close");
        // At level 2 the first two rows, slots 0 to 17, are open, and the barriers start at 18.
        has(level2, "  18: BARRIER");
        lacks(level2, "  17: BARRIER");
        has(act("s1 click 10", "s1 click 10", "s1 show"), "lore=[Level: Level 4 (whole vault)");
        has(act("s1 click 10", "s1 show"), "lore=[Level: Level 1 (first row)");

        // A shift-right-click asks before removing the member.
        has(act("s1 give DIRT 1", "s1 click 10 SHIFT_RIGHT", "s1 show"), "s1 sees \"Remove this member?\"");
        // Shift-clicking an inventory item in the confirm menu moves nothing.
        has(act("s1 click 27 SHIFT_LEFT", "s1 inv"), "  0: DIRT x1");
        // Slot 11 cancels and keeps the member.
        has(act("s1 click 11", "s1 show"), "  10: PLAYER_HEAD x1 name=\"s2\"");
        // Slot 15 confirms, leaving no head in the member list.
        lacks(act("s1 click 10 SHIFT_RIGHT", "s1 click 15", "s1 show"), "PLAYER_HEAD");
        // Slot 18 returns to the shared list, where the vault shows only its owner.
        has(act("s1 click 18", "s1 show"), "lore=[Members (1): [s1]");
        lacks(act("s2 /playerinv", "s2 click 14", "s2 show"), "s1's shared vault");
    }
}
