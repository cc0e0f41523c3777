/*
 * Drives kinetic machines through the console. Each test inherits a fresh server with Alice joined
 * and lays out machines with row, which prefixes Orbitech_ and places the blocks along x at z 0.
 * It then advances ticks and reads the printouts: block state, block changes written as "block x y
 * z: old -> new", spawned items and health. State carries over between console.run calls within a
 * test, so tick counts add up.
 */
package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Spring clocks, pistons, drills and damaging blocks, from the stand-in's console. Each machine
 * stands on a shaft turned by a creative motor (speed 1) or a generator (speed 2).
 */
class SpringClockTest extends StandIn {
    @Test
    void aSpringClockWindsEachSecondWhileSpinningAndThenFiresItsMachine() {
        // Motor at x 0, shaft at 1, clock at 2 and piston at 3; the stone sits directly above the
        // piston.
        row(0, 64, "Creative_Motor", "Shaft", "Spring_Clock", "Piston");
        console.run("place Alice Rock_Stone 3 65 0");
        // At speed 1 the clock gains 1.0 power per 30 ticks: 1.0 after 30 ticks, then 2.0 after 60
        // out of a capacity of 4.0.
        assertTrue(console.run("tick 30", "block 2 64 0").contains("\"CurrentPower\": 1.0"));
        String wound = console.run("tick 30", "block 2 64 0", "block 3 64 0");
        assertTrue(wound.contains("\"CurrentPower\": 2.0, \"MaxPowerCapacity\": 4.0"));
        // After 60 ticks the piston holds 2.0 of its 3.0 and the stone has not moved yet.
        assertTrue(wound.contains("\"CurrentPower\": 2.0, \"MaxPowerCapacity\": 3.0"));
        assertFalse(wound.contains("Rock_Stone -> Empty"));
        // By 90 ticks in all the piston fires, and the stone shows up one block higher, at y 66.
        assertTrue(console.run("tick 30").contains("block 3 66 0: Empty -> Rock_Stone"));

        row(0, 70, "Water_Wheel", "Shaft", "Spring_Clock");
        // A clock on a water wheel's shaft, with nothing else placed, still has 0.0 after 90
        // ticks.
        assertTrue(console.run("tick 90", "block 2 70 0").contains("\"CurrentPower\": 0.0"));
    }

    @Test
    void aPistonPushesARowWithAChestsContentsAcrossASectionBoundary() {
        // The stone and the movable block are stacked above the piston at y 61; the push lifts
        // both by one, carrying the chest from y 63 to 64.
        row(0, 61, "Creative_Motor", "Shaft", "Piston");
        console.run("place Alice Rock_Stone 2 62 0", "place Alice Orbitech_Movable_Block 2 63 0",
            "container 2 63 0 put Wood_Trunk 3 4");
        String pushed = console.run("tick 90", "container 2 64 0", "block 2 63 0", "block 2 32 0");
        assertTrue(pushed.contains("container 2 64 0: [4: Wood_Trunk x3] of 9"));
        assertTrue(pushed.contains("block 2 63 0: Rock_Stone,"));
        assertTrue(pushed.contains("block 2 32 0: Empty,"));
        // No Wood_Trunk item entity appears, so the chest's contents move with the block instead
        // of spilling.
        assertFalse(pushed.contains("item Wood_Trunk"));
    }

    @Test
    void aPullingPistonPullsOneBlockBackAndAnImmovableBlockStopsAPush() {
        // The pulling piston stands at x 2 and the pushing piston at x 4, both on one shaft line.
        row(0, 64, "Creative_Motor", "Shaft", "Piston_Pull", "Shaft", "Piston");
        console.run("place Alice Rock_Stone 2 66 0", "place Alice Rock_Stone 4 65 0", "place Alice Orbitech_Immovable_Block 4 66 0");
        String run = console.run("tick 120");
        // The stone two blocks above the pulling piston drops from y 66 to 65, one block towards
        // it.
        assertTrue(run.contains("block 2 66 0: Rock_Stone -> Empty\nblock 2 65 0: Empty -> Rock_Stone"));
        // No printed change starts with "block 4 6", which covers both blocks above the pushing
        // piston, so nothing there moved.
        assertFalse(run.contains("block 4 6"));
    }

    @Test
    void aDrillBreaksWithTheBitItsSpeedGivesAndAHarvesterHarvestsARipeCrop() {
        row(0, 64, "Creative_Motor", "Shaft", "Drill");
        console.run("place Alice Rock_Stone 2 65 0");
        // At speed 1 the drill leaves the stone alone for the first 150 ticks and breaks it within
        // the next 30.
        assertFalse(console.run("tick 150").contains("Rock_Stone -> Empty"));
        assertTrue(console.run("tick 30").contains("block 2 65 0: Rock_Stone -> Empty"));

        row(10, 64, "Generator", "Shaft");
        // Rotation None/Ninety turns this drill towards the stone at z 1; at the generator's speed
        // 2 it breaks that stone within 30 ticks.
        console.run("place Alice Orbitech_Drill 12 64 0 None/Ninety", "place Alice Rock_Stone 12 64 1");
        assertTrue(console.run("tick 30").contains("block 12 64 1: Rock_Stone -> Empty"));

        row(13, 64, "Shaft", "Harvester");
        console.run("place Alice Plant_Crop_Wheat 14 65 0");
        String harvested = console.run("tick 90");
        // The harvester drops one Wheat at the crop block's centre and sets the ripe crop back to
        // a sprout.
        assertTrue(harvested.contains("spawned: item Wheat x1 at 14.50 65.50 0.50"));
        assertTrue(harvested.contains("block 14 65 0: Plant_Crop_Wheat_Ripe -> Plant_Crop_Wheat_Sprout"));
    }

    @Test
    void aDamagingBlockHurtsWhoStandsOnItMoreAtHigherSpeed() {
        row(0, 64, "Creative_Motor", "Shaft", "Damaging_Block");
        row(10, 64, "Generator", "Shaft", "Damaging_Block");
        // Alice stands on the block at x 2 and Bob on the one at x 12; damage of 0 is dealt only
        // to print each player's health.
        console.run("join Bob", "tp Alice 2.9 65 0.9", "tp Bob 12.5 65 0.5", "tick 60");
        String hurt = console.run("damage Alice Physical 0", "damage Bob Physical 0");
        // After 60 ticks Bob, on the speed 2 block, is at 80.0 against Alice's 90.0.
        assertTrue(hurt.contains("Alice took 0.0 Physical damage, health 90.0"));
        assertTrue(hurt.contains("Bob took 0.0 Physical damage, health 80.0"));
        // At x 3.1 Alice is off the block, and 60 more ticks leave her health at 90.0.
        assertTrue(console.run("tp Alice 3.1 65 0.5", "tick 60", "damage Alice Physical 0")
            .contains("Alice took 0.0 Physical damage, health 90.0"));
    }
}
