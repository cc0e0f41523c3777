/*
 * Tests bench machines, packagers, kinetic launchers, state chains, conditional blocks and
 * adamantite cages through console commands and the logs they return. Bench machines sit beside a
 * conveyor and craft what is dropped onto it. Crate metadata is built as JSON text by a helper
 * whose counter gives each crate keys of its own. Outputs are checked by substring or by counting
 * literal matches, and entity numbers follow the order in which entities are spawned within a
 * test.
 */
package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Bench machines, packagers and kinetic launchers, state chains and conditional states,
 * adamantite cages, from the stand-in's console.
 */
class MachineTest extends StandIn {
    /**
     * Cage item metadata holding a cow, used both to give the item and to match the item dropped
     * when the cage breaks.
     */
    private static final String COW = "{\"CapturedEntity\": {\"NpcNameKey\": \"Cow\"}}";

    /** A conveyor at x 64 0 (carrying west) and the bench machine south of it, which it starts. */
    private void benchMachine(int x) {
        // The machine stands at z 1, next to the conveyor at z 0; items are dropped onto the
        // conveyor at x + 0.5.
        console.run("place Alice Orbitech_Conveyor " + x + " 64 0", "place Alice Orbitech_Bench_Machine " + x + " 64 1");
    }

    /**
     * Counts crateOfWheat calls within one test, so each crate's entry keys differ.
     */
    private int crates;

    /**
     * A crate item's metadata holding these stacks of Wheat, in its slots 0, 1, ...; each crate's
     * entries have keys of their own, as a packager gives them.
     */
    private String crateOfWheat(int... quantities) {
        // A second call with (2, 3) gives keys c2e0 and c2e1, holding Wheat x2 in slot 0 and Wheat
        // x3 in slot 1. No quantities gives an empty items object.
        StringBuilder items = new StringBuilder();
        crates++;
        for (int slot = 0; slot < quantities.length; slot++) {
            items.append(slot == 0 ? "" : ", ").append("\"c").append(crates).append("e").append(slot)
                .append("\": {\"itemId\": \"Wheat\", \"quantity\": ")
                .append(quantities[slot]).append(", \"durability\": 0.0, \"maxDurability\": 0.0, \"slot\": ").append(slot).append("}");
        }
        return "{\"items\": {" + items + "}}";
    }

    private static int count(String text, String part) {
        // The quote makes part match literally, and the count is of non-overlapping matches.
        return (int) Pattern.compile(Pattern.quote(part)).matcher(text).results().count();
    }

    @Test
    void aBenchMachineCraftsTheWheatOnItsConveyorIntoFlourOverTheRecipeTime() {
        benchMachine(1);
        // The machine turns to its processing state on the first tick, while the Rock_Stone
        // matches no recipe.
        String started = console.run("drop 1.5 65.5 0.5 Wheat 2", "drop 1.5 65.5 0.5 Rock_Stone 3", "tick 1");
        assertTrue(started.contains("block 1 64 1: Orbitech_Bench_Machine -> Orbitech_Bench_Machine_Processing"));
        // Nothing is crafted within the first 29 ticks, which puts the recipe time at about 30
        // ticks.
        assertFalse(console.run("tick 28").contains("Flour"));
        String done = console.run("tick 2", "tick 60");
        assertTrue(done.contains("block 1 64 1: Orbitech_Bench_Machine_Processing -> Orbitech_Bench_Machine\n"
            + "entity #3 spawned: item Flour x1"));
        assertTrue(done.contains("entity #1 removed: item Wheat x2"));
        assertTrue(done.contains("entity #5 spawned: item Rock_Stone x3 at 1.00 65.00 0.50"));
        // Exactly one Flour comes out, the Wheat x2 entity is removed, and the stone comes out at
        // the same spot, x 1.00.
        assertEquals(1, count(done, "spawned: item Flour x1 at 1.00 65.00 0.50"));
    }

    @Test
    void itemsMatchingNoRecipePassAndBreakingTheMachineMidwayLeavesTheWheat() {
        benchMachine(1);
        // A single Wheat never starts processing and simply passes out.
        String passed = console.run("drop 1.5 65.5 0.5 Wheat 1", "tick 60");
        assertFalse(passed.contains("Processing"));
        assertTrue(passed.contains("spawned: item Wheat x1 at 1.00 65.00 0.50"));

        benchMachine(5);
        console.run("drop 5.5 65.5 0.5 Wheat 2", "tick 10");
        // Breaking the machine 10 ticks in gives the Wheat x2 back, and no Flour is made.
        String broken = console.run("break Alice 5 64 1", "tick 60");
        assertTrue(broken.contains("spawned: item Wheat x2 at 5.00 65.00 0.50"));
        assertFalse(broken.contains("Flour"));
    }

    @Test
    void aStackOfWheatBesideAnotherKeepsBeingCraftedTwoAtATime() {
        benchMachine(1);
        console.run("drop 1.5 65.5 0.5 Wheat 100", "drop 1.5 65.5 0.5 Wheat 2");
        // Three crafts of two each take 100 − 6 = 94 from the big stack, which the conveyor's slot
        // 0 then shows.
        String run = console.run("tick 185", "block 1 64 0");
        assertEquals(3, count(run, "spawned: item Flour x1 at 1.00 65.00 0.50"));
        assertTrue(run.contains("\"0\": {\"Id\": \"Wheat\", \"Quantity\": 94"));
    }

    @Test
    void cratesOnTheConveyorGiveEachRecipeFromOneCrateEntry() {
        benchMachine(1);
        console.run("drop 1.5 65.5 0.5 Orbitech_Portable_Crate 1 " + crateOfWheat(2),
            "drop 1.5 65.5 0.5 Orbitech_Portable_Crate 1 " + crateOfWheat(2));
        // Each crate holds one entry of two Wheat, and each gives one Flour.
        String twoCrates = console.run("tick 150");
        assertEquals(2, count(twoCrates, "spawned: item Flour x1 at 1.00 65.00 0.50"));

        benchMachine(5);
        console.run("drop 5.5 65.5 0.5 Orbitech_Portable_Crate 1 " + crateOfWheat(2, 3));
        String oneCrate = console.run("tick 150");
        assertEquals(2, count(oneCrate, "spawned: item Flour x1 at 5.00 65.00 0.50"));
        // From one crate holding 2 and 3, each recipe uses one entry. That makes two Flour, and
        // the crate goes on holding Wheat x1.
        assertTrue(oneCrate.contains("item Orbitech_Portable_Crate x1 {\"items\": {\"")
            && oneCrate.contains("{\"itemId\": \"Wheat\", \"quantity\": 1, "));
    }

    @Test
    void aPackagerPacksItsSlotsIntoAPortableCrateThatPlacesThemBack() {
        // Five Wheat go into slot 0 and two Rock_Stone into slot 4.
        console.run("place Alice Orbitech_Packager 0 64 0", "container 0 64 0 put Wheat 5", "container 0 64 0 put Rock_Stone 2 4");
        // Nothing is packed in the first 29 ticks; two more ticks pack all slots into one crate
        // and empty the packager.
        assertFalse(console.run("tick 29").contains("spawned"));
        String packed = console.run("tick 2", "container 0 64 0");
        assertTrue(packed.contains("entity #1 spawned: item Orbitech_Portable_Crate x1 {\"items\": {"));
        assertTrue(packed.contains("container 0 64 0: [] of 9"));

        // Alice stands on the dropped crate and waits so that she holds it in slot 0; placing it
        // puts each stack back in its slot.
        console.run("tp Alice 0.5 65 0.5", "tick 20", "hold Alice 0", "place Alice Orbitech_Portable_Crate 3 64 0");
        assertTrue(console.run("container 3 64 0").contains("container 3 64 0: [0: Wheat x5, 4: Rock_Stone x2] of 9"));
        // A packager with nothing in it spawns no crate in 60 ticks.
        assertFalse(console.run("place Alice Orbitech_Packager 6 64 0", "tick 60").contains("spawned"));
    }

    @Test
    void aKineticLauncherLaunchesWhatLiesOnItOnceItsSpringClockIsWound() {
        row(0, 64, "Creative_Motor", "Kinetic_Launcher");
        // The launcher at x 5 has no motor, so its wheat is the control case.
        console.run("place Alice Orbitech_Kinetic_Launcher 5 64 0", "drop 1.5 65.5 0.5 Wheat 3", "drop 5.5 65.5 0.5 Wheat 3");
        assertFalse(console.run("tick 59").contains("spawned"));
        String launched = console.run("tick 1", "tick 5", "entities 1.5 65 0.5 1");
        // At tick 60 the powered launcher respawns the wheat as #3 in place of #1, and five ticks
        // later it is higher, at y 65.6.
        assertTrue(launched.contains("entity #3 spawned: item Wheat x3 at 1.50 65.00 0.50\nentity #1 removed"));
        assertTrue(launched.contains("#3 item Wheat x3 at 1.50 65.6"));
        // The unpowered launcher's wheat still rests at y 65.00.
        assertTrue(console.run("tick 90", "entities 5.5 65 0.5 1").contains("#2 item Wheat x3 at 5.50 65.00 0.50"));
    }

    @Test
    void aStateChainStepsThroughItsDurationAndCooldownAndStartsOver() {
        row(0, 64, "Creative_Motor", "State_Chain_Block");
        console.run("place Alice Orbitech_State_Chain_Block 5 64 0");
        // The powered chain opens at tick 60, stays open for 85 ticks, closes within the next 10,
        // and opens again within 70.
        assertTrue(console.run("tick 60").contains("block 1 64 0: Orbitech_State_Chain_Block -> Orbitech_State_Chain_Block_Open"));
        assertFalse(console.run("tick 85").contains("block 1 64 0"));
        assertTrue(console.run("tick 10").contains("block 1 64 0: Orbitech_State_Chain_Block_Open -> Orbitech_State_Chain_Block"));
        String again = console.run("tick 70");
        assertTrue(again.contains("block 1 64 0: Orbitech_State_Chain_Block -> Orbitech_State_Chain_Block_Open"));
        // The chain at x 5 has no motor and never changes.
        assertFalse(again.contains("block 5 64 0"));
    }

    @Test
    void aConditionalBlockJoinsOnlyOnceStoneIsPlacedEastOfIt() {
        // Stone at z + 1 does not meet the requirement; only stone east of it, at x + 1, does.
        String alone = console.run("place Alice Orbitech_Conditional_Block 0 64 0", "place Alice Rock_Stone 0 64 1", "tick 5");
        assertFalse(alone.contains("Orbitech_Conditional_Block ->"));
        String joined = console.run("place Alice Rock_Stone 1 64 0", "tick 1", "block 0 64 0");
        // The block joins on the next tick, and its listing shows the Joined state.
        assertTrue(joined.contains("block 0 64 0: Orbitech_Conditional_Block -> Orbitech_Conditional_Block_Joined"));
        assertTrue(joined.contains("state Joined"));
    }

    @Test
    void aConditionalContainerChangedIntoABlockWithoutOneDropsItsItems() throws Exception {
        // The pack adds a chest of 9 slots that changes into Rock_Stone when Rock_Stone stands at
        // x + 1.
        startWithPack("Server/Item/Items/Conditional_Chest.json", "{}", "Server/Item/Blocks/Conditional_Chest.json",
            "{\"BlockEntity\": {\"ItemContainerBlock\": {\"Capacity\": 9}, \"ConditionalBlockStateComponent\": {\"ConditionalStates\": "
                + "{\"Stone\": {\"ChangeBlock\": true, \"StateToChange\": \"Rock_Stone\", "
                + "\"RequirementDetails\": [{\"Position\": {\"X\": 1, \"Y\": 0, \"Z\": 0}, \"BlockId\": \"Rock_Stone\"}]}}}}}");
        String changed = console.run("place Alice Conditional_Chest 0 64 0", "container 0 64 0 put Wood_Trunk 3",
            "place Alice Rock_Stone 1 64 0", "tick 2");
        assertTrue(changed.contains("block 0 64 0: Conditional_Chest -> Rock_Stone"));
        // The block it changes into has no container, so its Wood_Trunk x3 drops at its centre.
        assertTrue(changed.contains("spawned: item Wood_Trunk x3 at 0.50 64.50 0.50"));
    }

    @Test
    void aCagePlacedFromAnItemHoldingACowShowsItAndDropsAnItemThatStillHoldsIt() {
        // Stone is put under the first cage. Slot 0 holds the cage with the cow and slot 1 a plain
        // one.
        console.run("place Alice Rock_Stone 2 63 0", "give Alice Orbitech_Adamantite_Cage 1 " + COW,
            "give Alice Orbitech_Adamantite_Cage 1", "hold Alice 0");
        String placed = console.run("place Alice Orbitech_Adamantite_Cage 2 64 0", "block 2 64 0");
        // The cow model stands at y 64.10 on the cage, and the block turns into its occupied
        // variant.
        assertTrue(placed.contains("entity #1 spawned: model Cow at 2.50 64.10 0.50"));
        assertTrue(placed.contains("block 2 64 0: Orbitech_Adamantite_Cage -> Orbitech_Adamantite_Cage_Occupied"));
        String broken = console.run("break Alice 2 64 0");
        // The dropped item keeps the cow metadata, and the model is removed.
        assertTrue(broken.contains("entity #2 spawned: item Orbitech_Adamantite_Cage x1 " + COW));
        assertTrue(broken.contains("entity #1 removed: model Cow"));

        String plain = console.run("hold Alice 1", "place Alice Orbitech_Adamantite_Cage 5 64 0", "break Alice 5 64 0");
        // A plain cage spawns no model and drops an item without metadata.
        assertFalse(plain.contains("model"));
        assertTrue(plain.contains("spawned: item Orbitech_Adamantite_Cage x1 at 5.50 64.50 0.50"));

        // Alice picks up the dropped cow cage into slot 0, and placing it again brings the cow
        // model back.
        String again = console.run("tp Alice 2.5 64 0.5", "tick 20", "hold Alice 0", "place Alice Orbitech_Adamantite_Cage 8 64 0");
        assertTrue(again.contains("spawned: model Cow at 8.50 64.10 0.50"));
    }
}
