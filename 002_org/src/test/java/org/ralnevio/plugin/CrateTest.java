/*
 * Tests portable and soul-bound crates, crate cloth and linseed oil by sending text commands to
 * the console inherited from StandIn and checking substrings of the log each run returns. Commands
 * in one run go in order, and later container, block or inventory commands read back what earlier
 * ones did. The setup method first lays stone at 0 63 0, under the spot where most tests put their
 * first crate.
 */
package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Crates, soul-bound crates, crate cloth and linseed oil, from the stand-in's console. */
class CrateTest extends StandIn {
    /**
     * Runs before each test, so every test starts with this stone directly under 0 64 0.
     */
    @BeforeEach
    void stoneUnderTheFirstCrate() {
        console.run("place Alice Rock_Stone 0 63 0");
    }

    @Test
    void aBrokenCrateKeepsItsItemsInItsItemAndPlacesThemBack() {
        // The put arguments read as item, count, slot: Wood_Trunk x3 goes in slot 0 and Rock_Stone
        // x5 in slot 4, as the listing after re-placing shows.
        console.run("place Alice Orbitech_Portable_Crate 0 64 0",
            "container 0 64 0 put Wood_Trunk 3 0", "container 0 64 0 put Rock_Stone 5 4");
        // Moving Alice onto the broken block and waiting 30 ticks comes before she holds slot 0,
        // and the item then placed is the dropped crate with its contents.
        String broken = console.run("break Alice 0 64 0", "tp Alice 0.5 64 0.5", "tick 30");
        // The contents travel as item metadata beginning with "items", and no separate Wood_Trunk
        // entity drops.
        assertTrue(broken.contains("entity #1 spawned: item Orbitech_Portable_Crate x1 {\"items\""));
        assertFalse(broken.contains("item Wood_Trunk"));
        // The re-placed crate gives back each stack in its original slot index, out of 9 slots.
        assertTrue(console.run("hold Alice 0", "place Alice Orbitech_Portable_Crate 2 64 0", "container 2 64 0")
            .contains("container 2 64 0: [0: Wood_Trunk x3, 4: Rock_Stone x5] of 9"));
    }

    @Test
    void anEmptyCrateDropsAPlainCrateThatPlacesEmpty() {
        String broken = console.run("place Alice Orbitech_Portable_Crate 0 64 0", "break Alice 0 64 0", "tp Alice 0.5 64 0.5", "tick 30");
        // With nothing inside, the spawned line goes straight from x1 to "at", so the item carries
        // no metadata.
        assertTrue(broken.contains("entity #1 spawned: item Orbitech_Portable_Crate x1 at"));
        assertTrue(console.run("hold Alice 0", "place Alice Orbitech_Portable_Crate 2 64 0", "container 2 64 0")
            .contains("container 2 64 0: [] of 9"));
    }

    @Test
    void aSoulBoundCrateKeepsItsOwnersContentsAcrossCrates() {
        // Bob joins only to act as a second player who does not own Alice's crate; the two ticks
        // come before anyone breaks it.
        console.run("join Bob", "place Alice Orbitech_Soul_Bound_Crate 0 64 0",
            "container 0 64 0 put Wood_Trunk 3 0", "container 0 64 0 put Rock_Stone 2 5", "tick 2");
        // A break by someone other than the owner is refused twice over: a message to Bob and a
        // cancelled break event.
        String refused = console.run("break Bob 0 64 0");
        assertTrue(refused.contains("[to Bob] This soul-bound crate is not yours to break"));
        assertTrue(refused.contains("Bob breaking Orbitech_Soul_Bound_Crate at 0 64 0: cancelled"));
        // Even the owner's break drops none of the contents.
        assertFalse(console.run("break Alice 0 64 0", "tick 2").contains("item Wood_Trunk"));

        // Two crates placed afterwards both list the same slots, so the contents belong to the
        // owner and not to one crate.
        String placed = console.run("place Alice Orbitech_Soul_Bound_Crate 2 64 0", "place Alice Orbitech_Soul_Bound_Crate 4 64 0",
            "container 2 64 0", "container 4 64 0");
        assertTrue(placed.contains("container 2 64 0: [0: Wood_Trunk x3, 5: Rock_Stone x2] of 9"));
        assertTrue(placed.contains("container 4 64 0: [0: Wood_Trunk x3, 5: Rock_Stone x2] of 9"));

        // Alice uses the crate at 2 64 0 before changing it: slot 0 is emptied and Wood_Trunk x7
        // goes into slot 1. Opening the crate at 4 64 0 then shows that change.
        console.run("use Alice 2 64 0", "container 2 64 0 take 0", "container 2 64 0 put Wood_Trunk 7 1", "tick 2");
        String opened = console.run("use Alice 4 64 0", "container 4 64 0", "use Bob 4 64 0");
        assertTrue(opened.contains("Alice used Orbitech_Soul_Bound_Crate at 4 64 0: OpenSoulBindCrateInteraction NotFinished"));
        assertTrue(opened.contains("container 4 64 0: [1: Wood_Trunk x7, 5: Rock_Stone x2] of 9"));
        // Bob's use of Alice's crate fails instead of opening it.
        assertTrue(opened.contains("Bob used Orbitech_Soul_Bound_Crate at 4 64 0: OpenSoulBindCrateInteraction Failed"));
    }

    @Test
    void aChangeInACrateNotOpenedIsNotKeptAndACreativePlayerMayBreakIt() {
        // Here the Rock_Stone is put into slot 8 without anyone using the crate at 2 64 0. The
        // crate at 4 64 0 then shows only the Wood_Trunk x3 kept when the first crate broke.
        console.run("join Bob", "place Alice Orbitech_Soul_Bound_Crate 0 64 0", "container 0 64 0 put Wood_Trunk 3 0",
            "break Alice 0 64 0", "place Alice Orbitech_Soul_Bound_Crate 2 64 0",
            "container 2 64 0 put Rock_Stone 1 8", "tick 2", "place Alice Orbitech_Soul_Bound_Crate 4 64 0");
        assertTrue(console.run("container 4 64 0").contains("container 4 64 0: [0: Wood_Trunk x3] of 9"));
        // In creative mode Bob breaks Alice's crate with no refusal message.
        String broken = console.run("gamemode Bob Creative", "break Bob 4 64 0");
        assertTrue(broken.contains("block 4 64 0: Orbitech_Soul_Bound_Crate -> Empty"));
        assertFalse(broken.contains("not yours"));
    }

    @Test
    void clothRecoloursACrateKeepingItsContentsAndRotation() {
        // The trailing Ninety sets the rotation, read back as "rotation 1 (Ninety/None/None)", and
        // Wood_Trunk goes into slot 2.
        console.run("place Alice Orbitech_Portable_Crate 0 64 0 Ninety", "container 0 64 0 put Wood_Trunk 3 2",
            "give Alice Cloth_Block_Wool_Red");
        // With the red wool in hand, the interaction swaps the block for its red variant with the
        // same rotation and keeps slot 2's stack.
        String red = console.run("interact Alice 0 64 0", "container 0 64 0");
        assertTrue(red.contains("block 0 64 0: Orbitech_Portable_Crate rotation 1 (Ninety/None/None) -> "
            + "Orbitech_Portable_Crate_Red rotation 1 (Ninety/None/None)"));
        assertTrue(red.contains("container 0 64 0: [2: Wood_Trunk x3] of 9"));
        // A second interaction on the now red crate fails.
        assertTrue(console.run("interact Alice 0 64 0").contains("PortableCrateClothInteraction Failed"));
    }

    @Test
    void linseedOilTreatsWoodOnly() {
        // The oil lands in hotbar slot 0, which is held by default.
        console.run("give Alice Orbitech_Linseed_Oil", "place Alice Wood_Trunk 2 64 0 Ninety");
        assertTrue(console.run("interact Alice 2 64 0").contains(
            "block 2 64 0: Wood_Trunk rotation 1 (Ninety/None/None) -> Orbitech_Treated_Wood rotation 1 (Ninety/None/None)"));
        // Oiling treated wood again fails, and so does oiling the stone at 0 63 0.
        assertTrue(console.run("interact Alice 2 64 0").contains("LinseedOilInteraction Failed"));
        assertTrue(console.run("interact Alice 0 63 0").contains("LinseedOilInteraction Failed"));
        // The blue wool lands in hotbar slot 1, and holding it puts cloth, not oil, on the plain
        // trunk.
        console.run("give Alice Cloth_Block_Wool_Blue", "hold Alice 1", "place Alice Wood_Trunk 4 64 0");
        String cloth = console.run("interact Alice 4 64 0", "block 4 64 0");
        assertTrue(cloth.contains("PortableCrateClothInteraction Failed"));
        // The comma after the name matches the block's own listing, which shows the trunk is still
        // a plain Wood_Trunk.
        assertTrue(cloth.contains("block 4 64 0: Wood_Trunk,"));
    }
}
