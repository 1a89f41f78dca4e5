/*
 * Tests plug-in start-up and the main menu: the files written on enable, where each button sits,
 * and that items moved into a vault are saved on close and shown again on reopening.
 */
package com.selrolor;

import static com.selrolor.TestServer.act;
import static com.selrolor.TestServer.has;
import static com.selrolor.TestServer.lacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainMenuTest {
    @Test
    void startWritesTheFilesAndTheCommandOpensTheMainMenu() {
        File data = TestServer.dataFolder();
        assertTrue(PlayerInv.plugin.isEnabled());
        // Each file must exist in the data folder after enable, the database included; the name is
        // the failure message.
        for (String name : List.of("config.yml", "Locale/en_US.yml", "MainMenu.yml", "SharingMenu.yml", "SharingSetting.yml",
                "SummarizeMenu.yml", "SummarizeItems.yml", "Summarize/Ores.yml", "PlayerInv.db"))
            assertTrue(new File(data, name).isFile(), name);
        has(act("join a1", "a1 /playerinv", "a1 show"), "a1 sees \"PlayerInv\" (27 slots)",
                "  10: CHEST x1 name=\"Large vault #1\"", "  12: BARREL x1 name=\"Medium vault #1\"", "  26: BARRIER x1 name=\"Close\"");
    }

    @Test
    void buttonsOpenVaultsAndMenusAndVaultsKeepTheirItems() {
        act("join a2", "a2 give DIAMOND 5", "a2 give STONE 3");
        // Player slot 0 is raw slot 54 under a large vault; slot 1 is raw 28 under a medium one.
        has(act("a2 /playerinv", "a2 click 10", "a2 show", "a2 click 54 SHIFT_LEFT", "a2 close"), "a2 sees \"Large vault #1\" (54 slots)");
        has(act("a2 /playerinv", "a2 click 12", "a2 show", "a2 click 28 SHIFT_LEFT", "a2 close"), "a2 sees \"Medium vault #1\" (27 slots)");
        // Reopening each vault shows only what went into it, so the two vault kinds keep separate
        // contents.
        List<String> large = act("a2 /playerinv", "a2 click 10", "a2 show");
        has(large, "  0: DIAMOND x5");
        lacks(large, "STONE");
        List<String> medium = act("a2 /playerinv", "a2 click 12", "a2 show");
        has(medium, "  0: STONE x3");
        lacks(medium, "DIAMOND");
        // Both stacks have left the player's inventory rather than being copied.
        lacks(act("a2 close", "a2 inv"), "DIAMOND", "STONE");

        // Slot 14 opens the shared list and 45 there goes back; 16 opens the summary menu and 18
        // there goes back; 26 closes.
        has(act("a2 /playerinv", "a2 click 14", "a2 show"), "a2 sees \"Shared vaults\" (54 slots)");
        has(act("a2 click 45", "a2 show"), "a2 sees \"PlayerInv\"");
        has(act("a2 click 16", "a2 show"), "a2 sees \"Summarize\" (27 slots)");
        has(act("a2 click 18", "a2 show"), "a2 sees \"PlayerInv\"");
        has(act("a2 click 26", "a2 show"), "a2 has no inventory open");
    }

    @Test
    void aBadMenuMaterialIsReportedWithItsFileAndLeftOut() {
        TestServer.get();
        // The config is changed in place and takes effect when the menu opens, so the finally
        // block must restore it for later tests on the same server.
        PlayerInv.SharingMenuConfig.set("items.create.material", "NO_SUCH_ITEM");
        try {
            List<String> lines = act("join a3", "a3 /playerinv", "a3 click 14", "a3 show");
            // The bad entry is logged with its file name and its button is left out, while the
            // back arrow at 45 still appears.
            has(lines, "[PlayerInv] WARN Invalid material NO_SUCH_ITEM in SharingMenu.yml", "  45: ARROW");
            lacks(lines, "EMERALD");
        } finally {
            PlayerInv.SharingMenuConfig.set("items.create.material", "EMERALD");
        }
    }
}
