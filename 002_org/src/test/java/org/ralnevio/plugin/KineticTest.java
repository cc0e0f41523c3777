/*
 * Tests kinetic networks through console commands on a row of blocks along x. Small helpers read a
 * block's speed and its axle model's rotation from the console output and list the networks
 * through the debug command. The debug output has two lines for each network, so tests count lines
 * to count networks. The restart test stops and restarts the server on a local universe folder,
 * which it deletes before and after the run.
 */
package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Kinetic networks, the hand crank, the kinetic bench and networks kept across a restart, from
 * the stand-in's console. Blocks sit in a row along x at y 0, z 0.
 */
class KineticTest extends StandIn {
    /**
     * Captures the number after the KineticComponent's Speed key in a block listing, with sign and
     * decimals, for speed to parse.
     */
    private static final Pattern SPEED = Pattern.compile("KineticComponent \\{\"Speed\": ([-0-9.]+)");
    /**
     * Captures the first number after "rotation " in an entity listing, compared as text before
     * and after ticks.
     */
    private static final Pattern PITCH = Pattern.compile("rotation ([-0-9.]+) ");

    /** Places the blocks at x = 0, 1, 2, ... and lets the network settle. */
    private void row(String... blocks) {
        row(0, 0, blocks);
        // Every test using this helper reads values only after these 3 ticks of settling.
        console.run("tick 3");
    }

    private String block(int x) {
        return console.run("block " + x + " 0 0");
    }

    private float speed(int x) {
        Matcher speed = SPEED.matcher(block(x));
        // Fails with the x position when the listing has no kinetic component, rather than letting
        // group throw.
        assertTrue(speed.find(), "no kinetic block at " + x);
        return Float.parseFloat(speed.group(1));
    }

    /** The pitch of the model entity on the block at x. */
    private String pitch(int x) {
        // The rotation is read from the entities listed near the block's position, where its axle
        // model sits.
        Matcher pitch = PITCH.matcher(console.run("entities " + x + " 0 0 0.5"));
        assertTrue(pitch.find());
        return pitch.group(1);
    }

    private String networks() {
        // Lists the networks as Alice sees them: two lines per network, and an empty string when
        // there are none.
        return console.run("as Alice orbitechdebug");
    }

    @Test
    void aGeneratorSpinsItsShaftsAndAGearboxDoublesTheSpeed() {
        // The inherited three-argument row returns its log, which is joined with a further 3 ticks
        // so the spinning swap and the model spawn can both be checked.
        String placed = row(0, 0, "Generator", "Shaft", "Gearbox", "Shaft") + console.run("tick 3");
        assertEquals(2f, speed(1));
        assertEquals(2f, speed(2));
        assertEquals(4f, speed(3));
        assertTrue(placed.contains("block 1 0 0: Orbitech_Shaft -> Orbitech_Shaft_Spinning"));
        assertTrue(placed.contains("entity #1 spawned: model Orbitech_Shaft_Axle at 1.00 0.00 0.00"));
        String pitch = pitch(1);
        console.run("tick 30");
        // A pitch taken 30 ticks later must differ, so the axle turns rather than standing still.
        assertNotEquals(pitch, pitch(1), "the axle model turns");
        assertEquals(2, networks().lines().count(), "one network: its identifier and rotation reference");
    }

    @Test
    void usingTheHandCrankCostsStaminaAndRunsItForItsTime() {
        row("Hand_Crank", "Shaft");
        console.run("use Alice 1 0 0", "tick 1");
        // Using the shaft leaves stamina at 10.0 and the shaft at speed 0, so only the crank
        // itself can be used.
        assertTrue(console.run("stats Alice").contains("Stamina 10.0, StaminaRegenDelay 0.0"), "a shaft is no crank");
        assertEquals(0f, speed(1));
        console.run("use Alice 0 0 0");
        // Using the crank costs 3 stamina, from 10.0 to 7.0, and sets the regen delay to -2.0.
        assertTrue(console.run("stats Alice").contains("Stamina 7.0, StaminaRegenDelay -2.0"));
        console.run("tick 1");
        assertEquals(2f, speed(1));
        console.run("tick 45");
        float slowing = speed(1);
        // After 46 ticks the shaft is between 0 and 2, so the speed falls off gradually rather
        // than dropping at once.
        assertTrue(slowing > 0 && slowing < 2, "slowing down: " + slowing);
        String pitch = pitch(1);
        console.run("tick 5");
        assertNotEquals(pitch, pitch(1), "the axle model turns while the crank slows down");
        console.run("tick 15");
        assertEquals(0f, speed(1));
        // Once stopped, the shaft is back to its plain Orbitech_Shaft block, not the spinning one.
        assertTrue(block(1).contains("Orbitech_Shaft, "));
    }

    @Test
    void theKineticMillCraftsOnlyAtItsSpeedWithItsTierFollowingTheSpeed() {
        // With no generator the mill crafts nothing in 90 ticks, so the input stays Wheat x2.
        console.run("place Alice Orbitech_Kinetic_Mill 1 0 0", "bench 1 0 0 input Wheat 2", "bench 1 0 0 on", "tick 90");
        assertTrue(console.run("bench 1 0 0").contains("input [Wheat x2], output [-]"));
        console.run("place Alice Orbitech_Generator 0 0 0", "tick 2");
        // At speed 2 from the generator the mill has tier 2 and turns Wheat x2 into Flour x1
        // within 15 ticks.
        assertTrue(block(1).contains("BenchBlock {\"TierLevel\": 2}"));
        assertTrue(console.run("tick 15", "bench 1 0 0").contains("input [-], output [Flour x1]"));

        // Through a gearbox the mill turns at 4, one tier up: its recipe takes a quarter of the time.
        console.run("break Alice 0 0 0", "place Alice Orbitech_Generator 10 0 0", "place Alice Orbitech_Gearbox 11 0 0",
            "place Alice Orbitech_Kinetic_Mill 12 0 0", "bench 12 0 0 input Wheat 2", "tick 2");
        assertTrue(block(12).contains("BenchBlock {\"TierLevel\": 3}"));
        assertTrue(console.run("tick 8", "bench 12 0 0").contains("output [Flour x1]"));
    }

    @Test
    void networksAreAsTheyWereAfterTheServerStopsAndStartsAgain() throws Exception {
        // Orbitech keeps its networks in universe/worlds/<world>/ of the folder the server runs in,
        // so this server runs on that folder's universe, as the console start does by default.
        Path universe = Path.of("universe");
        // Starts from an empty folder so networks left by an earlier run cannot change the output.
        delete(universe);
        try {
            // Replaces the inherited console with one whose server uses this folder.
            console = StandIn.console(universe);
            console.run("join Alice");
            row("Generator", "Gearbox", "Shaft");
            String before = networks();
            // Stopping the server comes before the second start, and the networks must read back
            // the same after it.
            HytaleServer.get().stop();

            console = StandIn.console(universe);
            console.run("join Alice");
            assertEquals(before, networks());
            assertEquals(4f, speed(2));
            // Breaking the gearbox stops the shaft at x 2, yet the debug listing stays as it was
            // before the restart.
            console.run("break Alice 1 0 0", "tick 3");
            assertEquals(0f, speed(2));
            assertEquals(before, networks());

            // A network file that cannot be read is kept aside, not saved over.
            HytaleServer.get().stop();
            Path saved = universe.resolve("worlds/default/OrbitechKineticNetworkResource.json");
            // Writes a cut-off JSON file over the saved networks, then starts and stops the server
            // once.
            Files.writeString(saved, "{\"N\": {");
            console = StandIn.console(universe);
            HytaleServer.get().stop();
            // The broken content survives unchanged under the .unreadable suffix beside the
            // original path.
            assertEquals("{\"N\": {", Files.readString(Path.of(saved + ".unreadable")));
        } finally {
            // Runs even when an assertion fails, so no saved networks carry over into other tests.
            delete(universe);
        }
    }

    private static void delete(Path folder) throws IOException {
        // Does nothing if the folder is missing. Reverse order puts each path after its children,
        // so each folder is empty by the time it is deleted.
        if (Files.exists(folder)) {
            try (Stream<Path> walk = Files.walk(folder)) {
                for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    @Test
    void aGeneratorWhoseRequirementIsUnmetStaysStillUntilItIsMet() {
        row("Water_Wheel", "Shaft");
        assertEquals(0f, speed(0));
        assertEquals(0f, speed(1));
        // Water at z 1 beside the wheel meets its requirement; taking it away at 0 0 1 stops the
        // shaft again.
        console.run("fluid 0 0 1 Water", "tick 3");
        assertEquals(2f, speed(1));
        console.run("fluid 0 0 1 Empty", "tick 3");
        assertEquals(0f, speed(1));
    }

    @Test
    void moreLoadThanCapacityStopsTheNetworkAndRemovingItBringsItBack() {
        // The generator carries 16: a mill asks 8 at speed 2 and a shaft 2, so five shafts are too much.
        row("Generator", "Kinetic_Mill", "Shaft", "Shaft", "Shaft", "Shaft", "Shaft");
        assertEquals(0f, speed(2));
        assertTrue(block(0).contains("\"Overloaded\": true"));
        // A load of exactly the capacity runs.
        console.run("break Alice 6 0 0", "tick 3");
        assertEquals(2f, speed(2));
        assertTrue(block(0).contains("\"Overloaded\": false"));
        // A mill in place of that shaft brings the load to 8 + 8 + 8 = 24, so the network stops
        // again.
        console.run("place Alice Orbitech_Kinetic_Mill 6 0 0", "tick 3");
        assertEquals(0f, speed(2));
    }

    @Test
    void aBlockTurnedFasterThanItsMaxSpeedBreaksAndDrops() {
        // The shaft stands 4; gearboxes and generators, which set no MaxSpeed, stand any speed.
        row("Generator", "Gearbox", "Shaft", "Gearbox");
        assertEquals(4f, speed(2));
        // A shaft at x 4 would turn at 8, since the second gearbox doubles 4. It is removed and
        // dropped, and it gets no axle model.
        String broken = console.run("place Alice Orbitech_Shaft 4 0 0", "tick 3");
        assertTrue(broken.contains("block 4 0 0: Orbitech_Shaft -> Empty"));
        assertTrue(broken.contains("spawned: item Orbitech_Shaft x1"));
        assertFalse(broken.contains("model Orbitech_Shaft_Axle at 4.00"), "a broken shaft gets no model");
        console.run("place Alice Orbitech_Gearbox 4 0 0", "tick 3");
        // A gearbox at x 4 runs at 8, and the generator still turns at 2.
        assertEquals(8f, speed(4));
        assertEquals(2f, speed(0));
    }

    @Test
    void aShaftTouchingTwoNetworksIsRefused() {
        // Two generators two blocks apart each root their own network.
        console.run("place Alice Orbitech_Generator 0 0 0", "place Alice Orbitech_Generator 2 0 0", "tick 3");
        // A shaft between them would join both, so it is removed and dropped.
        String refused = console.run("place Alice Orbitech_Shaft 1 0 0", "tick 3");
        assertTrue(refused.contains("block 1 0 0: Orbitech_Shaft -> Empty"));
        assertTrue(refused.contains("spawned: item Orbitech_Shaft x1"));
        assertEquals(4, networks().lines().count(), "still two networks");
    }

    @Test
    void breakingAMiddleShaftSplitsTheNetworkEachPartWithItsOwnLoad() {
        // The water wheel has no water: the part it roots carries its two shafts' load of 4.
        row("Generator", "Shaft", "Shaft", "Shaft", "Water_Wheel", "Shaft");
        assertEquals(2, networks().lines().count());
        // Breaking x 2 leaves the generator with shaft 1, and the wheel with shafts 3 and 5. Alice
        // is moved beside the wheel's part with goggles so the HUD of the shaft at 5 can be read.
        console.run("break Alice 2 0 0", "tick 3", "wear Alice Orbitech_Magic_Goggles", "tp Alice 5.5 0 1.5");
        assertEquals(4, networks().lines().count());
        assertEquals(2f, speed(1));
        assertEquals(0f, speed(5));
        assertTrue(console.run("look Alice 5 0 0", "tick 1").contains("Load: 4 / 16"));
    }

    @Test
    void breakingTheRootGeneratorRerootsTheNetworkOrDissolvesIt() {
        // The water wheel takes the network over, and stands until it has water.
        row("Generator", "Shaft", "Water_Wheel", "Shaft");
        String first = networks();
        assertEquals(2f, speed(3));
        // After the generator is broken, one network remains, but its listing changes.
        console.run("break Alice 0 0 0", "tick 3");
        assertNotEquals(first, networks());
        assertEquals(2, networks().lines().count());
        assertEquals(0f, speed(1));
        assertEquals(0f, speed(3));
        console.run("fluid 2 0 1 Water", "tick 3");
        assertEquals(2f, speed(1));
        // Once wet, the wheel is the parent generator of the shaft at x 1.
        assertTrue(block(1).contains("\"ParentGeneratorPosition\": {\"X\": 2, \"Y\": 0, \"Z\": 0}"));
        console.run("break Alice 2 0 0", "tick 3");
        // Breaking the last generator leaves no network at all, and both shafts stop.
        assertEquals("", networks());
        assertEquals(0f, speed(1));
        assertEquals(0f, speed(3));
    }
}
