/*
 * Checks conveyors, chutes, displays and the clean-up of marked item entities through the console,
 * each test on a fresh server from StandIn. A conveyor claims item entities dropped on it into its
 * input container and tags them with its position. A chute moves items from the block above to the
 * block below, and a display shows its container's item as an entity. The tests read block,
 * container, entity and bench printouts, plus the spawned and removed lines that ticks print.
 */
package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Conveyors, chutes, container displays and the removal of marked entities, from the stand-in's
 * console. A conveyor carries west (towards -x), 1 block a second.
 */
class TransportTest extends StandIn {
    /** Away from the machines, so that Alice picks up nothing that lies on them. */
    @BeforeEach
    void aliceAwayFromTheMachines() {
        // JUnit runs StandIn's @BeforeEach first, so Alice has already joined when she is moved
        // here.
        console.run("tp Alice 20 0 20");
    }

    @Test
    void aConveyorClaimsDroppedItemsAndHandsThemOnToTheNextWhichLaunchesThem() {
        // Both stacks land on the conveyor at x 0, which leads west onto the one at x -1.
        console.run("place Alice Orbitech_Conveyor 0 0 0", "place Alice Orbitech_Conveyor -1 0 0",
            "drop 0.5 1 0.5 Wheat 3", "drop 0.5 1 0.5 Rock_Stone 2", "tick 2");
        String claimed = console.run("block 0 0 0");
        // Dropped items fill the slots in drop order: Wheat in slot 0, then Rock_Stone in slot 1.
        assertTrue(claimed.contains("\"Items\": {\"0\": {\"Id\": \"Wheat\", \"Quantity\": 3,"));
        assertTrue(claimed.contains("\"1\": {\"Id\": \"Rock_Stone\", \"Quantity\": 2,"));
        // The entity stays in the world, tagged with its conveyor's position, and has already
        // moved west from x 0.50 to 0.47.
        assertTrue(console.run("entities 0.5 1 0.5 1").contains("PositionData\": \"X0Y0Z0\"} at 0.47 1.00 0.50"));

        String carried = console.run("tick 120");
        // Both stacks spawn again at x -1.00, the far west edge of the second conveyor, which has
        // nothing after it.
        assertTrue(carried.contains("spawned: item Wheat x3 at -1.00 1.00 0.50"));
        assertTrue(carried.contains("spawned: item Rock_Stone x2 at -1.00 1.00 0.50"));
        // The stone entity removed belongs to the second conveyor, tagged X-1Y0Z0.
        assertTrue(carried.contains("removed: item Rock_Stone x2 {\"PositionData\": \"X-1Y0Z0\"}"));
        assertTrue(console.run("block 0 0 0", "block -1 0 0").contains("\"InputContainer\": {\"Capacity\": 2, \"Items\": {}}"));
    }

    @Test
    void aConveyorHoldsOneMaxStackPerSlotAndLeavesTheRestUntilASlotIsFree() {
        // 60 and 70 Wheat make 130, which fills slot 0 to 100 and puts 30 in slot 1; with both
        // slots taken, the Flour is left as an entity.
        console.run("place Alice Orbitech_Conveyor 0 0 0", "drop 0.5 1 0.5 Wheat 60", "drop 0.5 1 0.5 Wheat 70",
            "drop 0.5 1 0.5 Flour 1", "tick 3");
        assertTrue(console.run("block 0 0 0").contains("{\"0\": {\"Id\": \"Wheat\", \"Quantity\": 100, "
            + "\"Durability\": 0.0, \"MaxDurability\": 0.0}, \"1\": {\"Id\": \"Wheat\", \"Quantity\": 30,"));
        assertTrue(console.run("entities 0.5 1 0.5 1").contains("item Flour x1 at 0.50 1.00 0.50"));
        // Once the Wheat frees a slot, the Flour is claimed, carried, and spawned at x 0.00, the
        // conveyor's west edge.
        assertTrue(console.run("tick 90").contains("spawned: item Flour x1 at 0.00 1.00 0.50"));
    }

    @Test
    void aConveyorIntoAWallThrowsItsItemsOntoIt() {
        console.run("place Alice Orbitech_Conveyor 0 0 0", "place Alice Rock_Stone -1 0 0", "drop 0.5 1 0.5 Wheat 3");
        assertTrue(console.run("tick 40").contains("spawned: item Wheat x3 at 0.00 1.00 0.50"));
        // The stack comes to rest at x -0.85, on top of the stone block that spans x -1 to 0.
        assertTrue(console.run("entities -1 1 0.5 1").contains("item Wheat x3 at -0.85 1.00 0.50"));
    }

    @Test
    void aConveyorHandsItsItemsOnToADisplayThatConnectsToTransportersAsItsSlotFrees() {
        console.run("place Alice Orbitech_Conveyor 0 0 0", "place Alice Orbitech_Transporter_Display -1 0 0",
            "drop 0.5 1 0.5 Wheat 3", "drop 0.5 1 0.5 Rock_Stone 2");
        assertTrue(console.run("tick 40").contains("removed: item Wheat x3 {\"PositionData\""));
        // The Wheat goes into the display's single slot, and its dropped entity is removed.
        assertTrue(console.run("container -1 0 0").contains("[0: Wheat x3] of 1"));
        String shown = console.run("entities -0.5 1 0.5 0.1");
        // Exactly one entity sits above the display: a new Wheat entity with item persistence that
        // shows the slot.
        assertTrue(shown.contains("1 entities") && shown.contains("item Wheat x3 {\"ItemPersistence\""));
        // Its one slot is full: the stone waits on the conveyor until it is free.
        assertTrue(console.run("block 0 0 0").contains("\"Items\": {\"1\": {\"Id\": \"Rock_Stone\""));
        // Emptying the slot lets the waiting stone in within 40 ticks, leaving the conveyor empty.
        console.run("container -1 0 0 take 0", "tick 40");
        assertTrue(console.run("container -1 0 0").contains("[0: Rock_Stone x2] of 1"));
        assertTrue(console.run("block 0 0 0").contains("\"InputContainer\": {\"Capacity\": 2, \"Items\": {}}"));
    }

    @Test
    void aConveyorHandingOnToAContainerThatShowsNothingRemovesItsItemEntity() throws Exception {
        // Restarts the server with a Bin block whose container has 2 input slots and 1 output
        // slot; Alice joins afresh, so she is moved away again below.
        startWithPack("Server/Item/Items/Bin.json", "{}", "Server/Item/Blocks/Bin.json",
            "{\"BlockEntity\": {\"ProcessingContainerComponent\": {\"InputContainerCapacity\": 2, \"OutputContainerCapacity\": 1}}}");
        String handed = console.run("tp Alice 20 0 20", "place Alice Orbitech_Conveyor 0 0 0", "place Alice Bin -1 0 0",
            "drop 0.5 1 0.5 Wheat 3", "tick 40", "block -1 0 0");
        assertTrue(handed.contains("\"Items\": {\"0\": {\"Id\": \"Wheat\", \"Quantity\": 3,"));
        // Handing on into the bin removes the carried entity, and no new entity shows the item.
        assertTrue(handed.contains("entity #1 removed: item Wheat x3"));
    }

    @Test
    void aConveyorPushesAPlayerStandingOnItByItsForce() {
        // In 16 ticks the plain conveyor moves Alice from x 0.90 to 0.40, half a block west.
        console.run("place Alice Orbitech_Conveyor 0 0 0", "tp Alice 0.9 1 0.5", "tick 16");
        assertTrue(console.run("entities 0.5 1 0.5 1").contains("player Alice at 0.40 1.00 0.50"));

        // Powered: no force while stopped, up to 210 at speed factor 7 of 7, so 30 at factor 1.
        // Off the conveyor for a tick first, to spend the push it gave last.
        console.run("tp Alice 20 0 20", "tick 1", "place Alice Orbitech_Powered_Conveyor 0 0 3", "tp Alice 0.9 1 3.5", "tick 16");
        // Without power the powered conveyor gives no force, so she stays at 0.90.
        assertTrue(console.run("entities 0.5 1 3.5 1").contains("player Alice at 0.90 1.00 3.50"));
        // The motor at x 2 and the shaft at x 1 lead into the conveyor at x 0; after that, 16
        // ticks carry her the same half block as the plain conveyor did.
        console.run("tp Alice 20 0 20", "place Alice Orbitech_Creative_Motor 2 0 3", "place Alice Orbitech_Shaft 1 0 3", "tick 3",
            "tp Alice 0.9 1 3.5", "tick 16");
        assertTrue(console.run("entities 0.5 1 3.5 1").contains("player Alice at 0.40 1.00 3.50"));
    }

    @Test
    void usingAConveyorGivesItsItemsToThePlayerAndBreakingItDropsThem() {
        console.run("place Alice Orbitech_Conveyor 0 0 0", "drop 0.5 1 0.5 Wheat 3", "drop 0.5 1 0.5 Rock_Stone 2", "tick 3");
        // Using the conveyor moves its slots into the hotbar in slot order, and the next 2 ticks
        // remove both item entities.
        assertTrue(console.run("use Alice 0 0 0", "inventory Alice").contains("hotbar: [0: Wheat x3, 1: Rock_Stone x2] of 9"));
        String taken = console.run("tick 2");
        assertTrue(taken.contains("removed: item Wheat x3") && taken.contains("removed: item Rock_Stone x2"));

        console.run("drop 0.5 1 0.5 Flour 4", "tick 3");
        String broken = console.run("break Alice 0 0 0", "tick 2");
        // Breaking the conveyor spawns its Flour at the block's centre and removes the entity it
        // had claimed.
        assertTrue(broken.contains("spawned: item Flour x4 at 0.50 0.50 0.50"));
        assertTrue(broken.contains("removed: item Flour x4 {\"PositionData\": \"X0Y0Z0\"}"));
    }

    @Test
    void aChuteMovesAtMostItsItemAmountARunFromTheChestAboveToTheChestBelow() {
        console.run("place Alice Orbitech_Chest 0 2 0", "place Alice Orbitech_Chute 0 1 0", "place Alice Orbitech_Chest 0 0 0",
            "container 0 2 0 put Wheat 5", "container 0 2 0 put Rock_Stone 3", "tick 6");
        // After 6 ticks only 2 of the 5 Wheat have gone down, the most one run moves.
        assertTrue(console.run("container 0 0 0").contains("[0: Wheat x2] of 9"));
        console.run("tick 30");
        assertTrue(console.run("container 0 2 0").contains("[] of 9"));
        // 30 ticks later everything is below, in the order it sat above.
        assertTrue(console.run("container 0 0 0").contains("[0: Wheat x5, 1: Rock_Stone x3] of 9"));
    }

    @Test
    void aChuteFeedsABenchOnlyWhatItsRecipesTake() {
        console.run("place Alice Orbitech_Chest 0 2 0", "place Alice Orbitech_Chute 0 1 0", "place Alice Bench_Mill 0 0 0",
            "container 0 2 0 put Rock_Stone 2", "container 0 2 0 put Wheat 4", "tick 30");
        // The mill's input takes the 4 Wheat and leaves its second slot empty, while the
        // Rock_Stone stays above.
        assertTrue(console.run("bench 0 0 0").contains("input [Wheat x4, -]"));
        assertTrue(console.run("container 0 2 0").contains("[0: Rock_Stone x2] of 9"));
    }

    @Test
    void aChuteSkipsABlockThatIgnoresChutes() {
        console.run("place Alice Orbitech_Sealed_Chest 0 2 0", "place Alice Orbitech_Chute 0 1 0", "place Alice Orbitech_Chest 0 0 0",
            "container 0 2 0 put Wheat 5", "tick 30");
        // The sealed chest keeps all 5 Wheat, and the chest below gets nothing.
        assertTrue(console.run("container 0 2 0").contains("[0: Wheat x5] of 9"));
        assertTrue(console.run("container 0 0 0").contains("[] of 9"));
    }

    @Test
    void aChuteDropsItemsOutIntoAirAndPicksUpItemsDroppedAtItsInput() {
        console.run("place Alice Orbitech_Chest 0 2 0", "place Alice Orbitech_Chute 0 1 0", "container 0 2 0 put Wheat 3");
        String dropped = console.run("tick 30");
        // With air below, the chute drops 2 Wheat and then the last 1 as items just under itself.
        assertTrue(dropped.contains("spawned: item Wheat x2 at 0.50 0.00 0.50"));
        assertTrue(dropped.contains("spawned: item Wheat x1 at 0.50 0.00 0.50"));

        // Flour dropped at y 2.5 falls onto this chute's input and ends up in the chest beneath.
        console.run("place Alice Orbitech_Chute 5 1 0", "place Alice Orbitech_Chest 5 0 0", "drop 5.5 2.5 0.5 Flour 4");
        assertTrue(console.run("tick 30").contains("removed: item Flour x4"));
        assertTrue(console.run("container 5 0 0").contains("[0: Flour x4] of 9"));
    }

    @Test
    void aHarvestChuteHarvestsARipeCropEachTimeItRipens() {
        console.run("place Alice Plant_Crop_Wheat 0 2 0", "place Alice Orbitech_Harvest_Chute 0 1 0", "place Alice Orbitech_Chest 0 0 0",
            "place Alice Plant_Crop_Wheat 5 2 0", "place Alice Orbitech_Chute 5 1 0", "place Alice Orbitech_Chest 5 0 0", "tick 75");
        // The harvest chute yields one Wheat after 75 ticks and a second after 60 more, once the
        // crop has ripened again.
        assertTrue(console.run("container 0 0 0").contains("[0: Wheat x1] of 9"));
        console.run("tick 60");
        assertTrue(console.run("container 0 0 0").contains("[0: Wheat x2] of 9"));
        // Under a plain chute the same crop stays ripe, and its chest gets nothing.
        assertTrue(console.run("block 5 2 0").contains("Plant_Crop_Wheat_Ripe"));
        assertTrue(console.run("container 5 0 0").contains("[] of 9"));
    }

    @Test
    void aChuteThatTookPartOfAConveyorsStackTakesTheRestOnceItHasRoom() {
        // The chute's single slot holds 95 Wheat, and the 10 dropped Wheat land on the conveyor
        // above it.
        console.run("place Alice Rock_Stone 0 0 0", "place Alice Orbitech_Chute 0 1 0", "place Alice Orbitech_Conveyor 0 2 0",
            "container 0 1 0 put Wheat 95", "drop 0.95 3 0.5 Wheat 10", "tick 6");
        // The chute takes 5, filling its slot to 100, and the conveyor keeps the other 5.
        assertTrue(console.run("container 0 1 0").contains("[0: Wheat x100] of 1"));
        assertTrue(console.run("block 0 2 0").contains("\"0\": {\"Id\": \"Wheat\", \"Quantity\": 5, \"Durability\": 0.0, \"MaxDurability\": 0.0}}"));
        console.run("container 0 1 0 take 0", "tick 3");
        // With the slot emptied, 3 ticks move the remaining 5 into it.
        assertTrue(console.run("container 0 1 0").contains("[0: Wheat x5] of 1"));
    }

    @Test
    void aDisplayShowsItsContainersItemAndFollowsItsChanges() {
        console.run("place Alice Orbitech_Display 0 0 0");
        // Putting an item in spawns the showing entity centred on top of the block.
        assertTrue(console.run("container 0 0 0 put Wheat 3", "tick 2").contains("spawned: item Wheat x3 at 0.50 1.00 0.50"));
        console.run("container 0 0 0 take 0", "container 0 0 0 put Flour 2", "tick 2");
        String shown = console.run("entities 0.5 1 0.5 1");
        // Swapping the item swaps the shown entity too: Flour is shown and Wheat no longer is.
        assertTrue(shown.contains("item Flour x2 {\"ItemPersistence\""));
        assertFalse(shown.contains("Wheat"));
        console.run("container 0 0 0 take 0", "container 0 0 0 put Rock_Stone 1", "tick 2");
        shown = console.run("entities 0.5 1 0.5 1");
        assertTrue(shown.contains("item Rock_Stone x1 {\"ItemPersistence\""));
        assertFalse(shown.contains("Flour"));
        // Emptying the slot removes the shown entity.
        assertTrue(console.run("container 0 0 0 take 0", "tick 2").contains("removed: item Rock_Stone x1"));
    }

    @Test
    void aDisplayItemWhoseBlockIsGoneIsMarkedAndRemovedOnTheNextTick() {
        console.run("place Alice Orbitech_Display 0 0 0", "container 0 0 0 put Wheat 3", "tick 2", "break Alice 0 0 0");
        String marked = console.run("tick 1", "entities 0.5 1 0.5 0.1");
        // One tick after its block is broken, the entity carries the removal request component but
        // is still in the world.
        assertTrue(marked.contains("ItemPersistenceComponent, OrbitechEntityRemoveRequestComponent"));
        assertFalse(marked.contains("removed"));
        // The tick after that removes it.
        assertTrue(console.run("tick 1").contains("removed: item Wheat x3 {\"ItemPersistence\""));
    }
}
