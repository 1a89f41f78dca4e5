/*
 * Drives the vault sort through player actions on the shared test server: a shift-right on an
 * empty vault slot merges like stacks and closes gaps, one on a filled slot changes nothing, and a
 * second sort right after is refused with a cooldown message.
 */
package com.selrolor;

import static com.selrolor.TestServer.act;
import static com.selrolor.TestServer.has;
import static com.selrolor.TestServer.lacks;

import java.util.List;

import org.junit.jupiter.api.Test;

class SortTest {
    private static final String SORTED = "[PlayerInv] Your vault has been sorted.";

    @Test
    void shiftRightOnAnEmptySlotSortsAndMergesThenCoolsDown() {
        // Vault STONE 64, DIAMOND 5, STONE 30; then a full inventory takes only 34 of the first stack back.
        act("join o1", "o1 give STONE 94", "o1 give DIAMOND 5", "o1 /playerinv", "o1 click 10",
                "o1 click 54 SHIFT_LEFT", "o1 click 56 SHIFT_LEFT", "o1 click 55 SHIFT_LEFT",
                "o1 give STONE 30", "o1 give DIRT 2240", "o1 click 0 LEFT");
        // Slot 1 holds the diamonds, so this shift-right must not sort, and the two 30-stone
        // stacks stay apart.
        List<String> before = act("o1 click 1 SHIFT_RIGHT", "o1 show");
        lacks(before, SORTED);
        has(before, "  0: STONE x30", "  1: DIAMOND x5", "  2: STONE x30");

        // Slot 53 is the last, empty slot of the 54-slot vault; the first click merges 30 + 30
        // into slot 0, the second falls inside the cooldown.
        List<String> sorted = act("o1 click 53 SHIFT_RIGHT", "o1 click 53 SHIFT_RIGHT", "o1 show");
        has(sorted, SORTED, "[o1] [PlayerInv] You can sort again in a minute.", "  0: STONE x60", "  1: DIAMOND x5");
        lacks(sorted, "  2: ");
    }

    @Test
    void theMediumVaultSortsToo() {
        // Raw slots 27 and 28 are the first two inventory slots here, so 26 is the medium vault's
        // last slot; the sort puts the stone ahead of the diamonds stored before it.
        List<String> lines = act("join o2", "o2 give DIAMOND 5", "o2 give STONE 10", "o2 /playerinv", "o2 click 12",
                "o2 click 27 SHIFT_LEFT", "o2 click 28 SHIFT_LEFT", "o2 click 26 SHIFT_RIGHT", "o2 show");
        has(lines, SORTED, "  0: STONE x10", "  1: DIAMOND x5");
    }
}
