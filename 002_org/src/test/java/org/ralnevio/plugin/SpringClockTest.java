package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.console.Console;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Spring clocks (O19), pistons (O20), drills (O21) and damaging blocks (O22), from the stand-in's console. */
class SpringClockTest {
    @TempDir Path dir;
    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = StandIn.console(dir.resolve("universe"));
        console.run("join Alice");
    }

    /** A machine at x 2 on a shaft at x 1 turned by a creative motor (speed 1) at x 0, all at height y. */
    private void onMotor(String machine, int y) {
        console.run("place Alice Orbitech_Creative_Motor 0 " + y + " 0", "place Alice Orbitech_Shaft 1 " + y + " 0",
            "place Alice " + machine + " 2 " + y + " 0");
    }

    @Test
    void aSpringClockWindsEachSecondWhileSpinningAndThenFiresItsMachine() {
        onMotor("Orbitech_Spring_Clock", 64);
        console.run("place Alice Orbitech_Piston 3 64 0", "place Alice Rock_Stone 3 65 0");
        assertTrue(console.run("tick 30", "block 2 64 0").contains("\"CurrentPower\": 1.0"));
        String wound = console.run("tick 30", "block 2 64 0", "block 3 64 0");
        assertTrue(wound.contains("\"CurrentPower\": 2.0, \"MaxPowerCapacity\": 4.0"));
        assertTrue(wound.contains("\"CurrentPower\": 2.0, \"MaxPowerCapacity\": 3.0"));
        assertFalse(wound.contains("Rock_Stone -> Empty"));
        assertTrue(console.run("tick 30").contains("block 3 66 0: Empty -> Rock_Stone"));

        console.run("place Alice Orbitech_Water_Wheel 0 70 0", "place Alice Orbitech_Shaft 1 70 0",
            "place Alice Orbitech_Spring_Clock 2 70 0");
        assertTrue(console.run("tick 90", "block 2 70 0").contains("\"CurrentPower\": 0.0"));
    }

    @Test
    void aPistonPushesARowWithAChestsContentsAcrossASectionBoundary() {
        onMotor("Orbitech_Piston", 61);
        console.run("place Alice Rock_Stone 2 62 0", "place Alice Orbitech_Movable_Block 2 63 0",
            "container 2 63 0 put Wood_Trunk 3 4");
        String pushed = console.run("tick 90", "container 2 64 0", "block 2 63 0", "block 2 32 0");
        assertTrue(pushed.contains("container 2 64 0: [4: Wood_Trunk x3] of 9"));
        assertTrue(pushed.contains("block 2 63 0: Rock_Stone,"));
        assertTrue(pushed.contains("block 2 32 0: Empty,"));
        assertFalse(pushed.contains("item Wood_Trunk"));
    }

    @Test
    void aPullingPistonPullsOneBlockBackAndAnImmovableBlockStopsAPush() {
        onMotor("Orbitech_Piston_Pull", 64);
        console.run("place Alice Rock_Stone 2 66 0", "place Alice Orbitech_Shaft 3 64 0", "place Alice Orbitech_Piston 4 64 0",
            "place Alice Rock_Stone 4 65 0", "place Alice Orbitech_Immovable_Block 4 66 0");
        String run = console.run("tick 120");
        assertTrue(run.contains("block 2 66 0: Rock_Stone -> Empty\nblock 2 65 0: Empty -> Rock_Stone"));
        assertFalse(run.contains("block 4 6"));
    }

    @Test
    void aDrillBreaksWithTheBitItsSpeedGivesAndAHarvesterHarvestsARipeCrop() {
        onMotor("Orbitech_Drill", 64);
        console.run("place Alice Rock_Stone 2 65 0");
        assertFalse(console.run("tick 150").contains("Rock_Stone -> Empty"));
        assertTrue(console.run("tick 30").contains("block 2 65 0: Rock_Stone -> Empty"));

        console.run("place Alice Orbitech_Generator 10 64 0", "place Alice Orbitech_Shaft 11 64 0",
            "place Alice Orbitech_Drill 12 64 0 None/Ninety", "place Alice Rock_Stone 12 64 1");
        assertTrue(console.run("tick 30").contains("block 12 64 1: Rock_Stone -> Empty"));

        console.run("place Alice Orbitech_Shaft 13 64 0", "place Alice Orbitech_Harvester 14 64 0",
            "place Alice Plant_Crop_Wheat 14 65 0");
        String harvested = console.run("tick 90");
        assertTrue(harvested.contains("spawned: item Wheat x1 at 14.50 65.50 0.50"));
        assertTrue(harvested.contains("block 14 65 0: Plant_Crop_Wheat_Ripe -> Plant_Crop_Wheat_Sprout"));
    }

    @Test
    void aDamagingBlockHurtsWhoStandsOnItMoreAtHigherSpeed() {
        onMotor("Orbitech_Damaging_Block", 64);
        console.run("join Bob", "place Alice Orbitech_Generator 10 64 0", "place Alice Orbitech_Shaft 11 64 0",
            "place Alice Orbitech_Damaging_Block 12 64 0", "tp Alice 2.9 65 0.9", "tp Bob 12.5 65 0.5", "tick 60");
        String hurt = console.run("damage Alice Physical 0", "damage Bob Physical 0");
        assertTrue(hurt.contains("Alice took 0.0 Physical damage, health 90.0"));
        assertTrue(hurt.contains("Bob took 0.0 Physical damage, health 80.0"));
        assertTrue(console.run("tp Alice 3.1 65 0.5", "tick 60", "damage Alice Physical 0")
            .contains("Alice took 0.0 Physical damage, health 90.0"));
    }
}
