/*
 * Checks the vault summary lists opened from the main menu. Each entry counts matching items
 * across all the player's vaults, and a named item is counted apart from plain ones of its
 * material. A click moves one stack into the inventory, under the extract cooldown, and whatever
 * does not fit stays in the vault.
 */
package com.selrolor;

import static com.selrolor.TestServer.act;
import static com.selrolor.TestServer.has;
import static com.selrolor.TestServer.withConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class SummarizeTest {
    /**
     * The count follows this prefix; the trailing comma each test adds keeps, for example, 3 from
     * also matching 30.
     */
    private static final String COIN = "  15: GOLD_NUGGET x1 name=\"Lucky Coin\" lore=[Kept for luck, In your vaults: ";

    @Test
    void listsCountAcrossVaultsAndExtractOneStackWithACooldown() {
        // Large vault: 5 diamonds, 3 Lucky Coins and 2 plain nuggets (not Lucky Coins); medium vault: 7 diamonds.
        act("join z1", "z1 give DIAMOND 5", "z1 give GOLD_NUGGET 3 &6Lucky Coin|&7Kept for luck", "z1 give GOLD_NUGGET 2",
                "z1 /playerinv", "z1 click 10", "z1 click 54 SHIFT_LEFT", "z1 click 55 SHIFT_LEFT", "z1 click 56 SHIFT_LEFT",
                "z1 give DIAMOND 7", "z1 /playerinv", "z1 click 12", "z1 click 27 SHIFT_LEFT", "z1 close");
        // 12 is 5 diamonds from the large vault plus 7 from the medium one; the coin counts 3, not
        // 5, so the 2 plain nuggets are left out.
        has(act("z1 /playerinv", "z1 click 16", "z1 click 11", "z1 show"), "z1 sees \"Ores and treasure\"",
                "  10: DIAMOND x1 lore=[In your vaults: 12, Click to take one stack out]", COIN + "3,");

        has(act("z1 click 11"), "[z1] [PlayerInv] None of that is left in your vaults.");
        // Both clicks in one go, well inside the 10 s sweep of the cooldown.
        List<String> twice = act("z1 click 10", "z1 click 10", "z1 show", "z1 inv");
        // The first click takes the 5-diamond stack, leaving 12 - 5 = 7; the second is refused by
        // the cooldown.
        has(twice, "[z1] [PlayerInv] Took 5 x DIAMOND out of your vaults.", "[z1] [PlayerInv] Please wait before taking more out.",
                "  10: DIAMOND x1 lore=[In your vaults: 7,", "  0: DIAMOND x5");
        // A cooldown of 0 turns the check off.
        withConfig("Summarize.extract_cooldown", 0, () -> has(act("z1 click 15", "z1 inv"),
                "[z1] [PlayerInv] Took 3 x Lucky Coin out of your vaults.", "  1: GOLD_NUGGET x3 name=\"Lucky Coin\""));

        // Slot 15 of the summary menu has no list behind it.
        has(act("z1 /playerinv", "z1 click 16", "z1 click 15"), "[z1] [PlayerInv] This list doesn't exist.");
        // The coin entry stays listed, now with a count of 0.
        has(act("z1 click 11", "z1 show"), "  10: DIAMOND x1 lore=[In your vaults: 7,", COIN + "0,");
    }

    @Test
    void whatDoesNotFitInTheInventoryStaysInTheVault() {
        // 5 diamonds in the vault; 35 stacks of dirt and 62 diamonds leave room for 2.
        act("join z2", "z2 give DIAMOND 5", "z2 /playerinv", "z2 click 10", "z2 click 54 SHIFT_LEFT", "z2 close",
                "z2 give DIRT 2240", "z2 give DIAMOND 62");
        // Dirt fills 35 of the 36 slots and the 36th holds 62 diamonds, so only 64 - 62 = 2 of the
        // 5 fit.
        has(act("z2 /playerinv", "z2 click 16", "z2 click 11", "z2 click 10", "z2 inv"),
                "[z2] [PlayerInv] Took 2 x DIAMOND out of your vaults.", "  35: DIAMOND x64");
        // 5 - 2 = 3 diamonds are left in the vault.
        has(act("z2 /playerinv", "z2 click 16", "z2 click 11", "z2 show"), "  10: DIAMOND x1 lore=[In your vaults: 3,");
    }
}
