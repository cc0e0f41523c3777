/*
 * Tests magic goggles, projectors, essences and the wrench by running console commands and
 * matching the returned log. The inherited row helper lays named machines along x, and a tick is
 * run after each look or wear before the HUD updates are checked. HUD lines are matched with the
 * HUD prefix, and projector display items are matched by their spawned and removed entity lines.
 */
package org.ralnevio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Magic goggles, projector, wrench and essences, from the stand-in's console. */
class GogglesTest extends StandIn {
    /**
     * Prefix of every goggles HUD update sent to Alice; each assertion adds the UI command it
     * expects after it.
     */
    private static final String HUD = "[hud Alice OrbitechMagicGoggles] ";

    /** A projector at 2 0 0 holding a Wood_Trunk, upgraded with the lightning essence: its item is shown to goggle wearers only. */
    private void goggleOnlyProjector(int z) {
        // The z parameter lets two such projectors stand side by side, at 2 0 0 and 2 0 2. The
        // essence is given and used at once, so it is the held item when interacting.
        console.run("place Alice Orbitech_Projector 2 0 " + z, "container 2 0 " + z + " put Wood_Trunk 1",
            "give Alice Ingredient_Lightning_Essence", "interact Alice 2 0 " + z, "tick 2");
    }

    @Test
    void gogglesShowTheHudOfTheMachineLookedAt() {
        // Generator at x 0, shaft at 1, mill at 2 and spring clock at 3; the 30 ticks let the
        // network settle before anything is read.
        row(0, 0, "Generator", "Shaft", "Kinetic_Mill", "Spring_Clock");
        console.run("tick 30");
        // Looking at the shaft without goggles yields no HUD line at all.
        assertFalse(console.run("look Alice 1 0 0", "tick 1").contains("[hud"));

        // Putting the goggles on while already looking at the shaft opens its HUD on the next
        // tick. The load of 12 of 16 matches shaft 2 plus mill 8 plus clock 2.
        String shaft = console.run("wear Alice Orbitech_Magic_Goggles", "tick 1");
        assertTrue(shaft.contains(HUD + "append Hud/MagicGoggles/KineticComponent.ui"));
        assertTrue(shaft.contains(HUD + "set #Speed.TextSpans = Speed: 2.00 / 3.00"));
        assertTrue(shaft.contains(HUD + "set #RPM.TextSpans = RPM: 16"));
        assertTrue(shaft.contains(HUD + "set #CurrentPower.TextSpans = Power: 2 / 3"));
        assertTrue(shaft.contains(HUD + "set #Capacity.TextSpans = Load: 12 / 16"));

        String generator = console.run("look Alice 0 0 0", "tick 1");
        assertTrue(generator.contains(HUD + "append Hud/MagicGoggles/KineticGeneratorComponent.ui"));
        assertTrue(generator.contains(HUD + "set #Speed.TextSpans = Speed: 2.00"));
        String bench = console.run("look Alice 2 0 0", "tick 1");
        assertTrue(bench.contains(HUD + "append Hud/MagicGoggles/KineticBenchComponent.ui"));
        assertTrue(bench.contains(HUD + "set #RequiredSpeed.TextSpans = Required speed: "));
        String clock = console.run("look Alice 3 0 0", "tick 1");
        assertTrue(clock.contains(HUD + "append Hud/MagicGoggles/SpringClockKineticComponent.ui"));
        assertTrue(clock.contains(HUD + "set #RequiredPower.TextSpans = Required power: 2.0"));
        // After 60 more ticks the clock, still on the HUD, reports itself fully wound at 3.0 of
        // 3.0.
        assertTrue(console.run("tick 60").contains(HUD + "set #KineticLoad.TextSpans = Wound: 3.0 / 3.0"));
        assertFalse((shaft + generator + bench + clock).contains("error"));
        // A conveyor placed off the row still gets a HUD, titled Powered Conveyor.
        assertTrue(console.run("place Alice Orbitech_Powered_Conveyor 1 0 2", "look Alice 1 0 2", "tick 1")
            .contains(HUD + "set #TitleText.TextSpans = Powered Conveyor"));

        // A look with no position clears the target, and the HUD is removed.
        assertTrue(console.run("look Alice", "tick 1").contains(HUD + "removed"));
    }

    @Test
    void developerGogglesAddWhereTheBlockSitsInItsNetwork() {
        row(0, 0, "Generator", "Shaft");
        // The shaft at 3 0 0 has an empty block between it and the row, so it stays out of the
        // network.
        console.run("place Alice Orbitech_Shaft 3 0 0", "tick 30", "wear Alice Orbitech_Magic_Goggles_Developer");
        String connected = console.run("look Alice 1 0 0", "tick 1");
        assertTrue(connected.contains(HUD + "append Hud/MagicGoggles/KineticComponentDeveloper.ui"));
        assertTrue(connected.contains(HUD + "set #ParentGeneratorPosition.TextSpans = Parent generator: X: 0 Y: 0 Z: 0"));
        assertTrue(connected.contains(HUD + "set #NetworkIdentifier.TextSpans = Network: "));
        String alone = console.run("look Alice 3 0 0", "tick 1");
        // The lone shaft shows a load of 0 and a null network identifier.
        assertTrue(alone.contains(HUD + "set #Capacity.TextSpans = Load: 0"));
        assertTrue(alone.contains(HUD + "set #NetworkIdentifier.TextSpans = Network: null"));
        assertTrue(console.run("look Alice 0 0 0", "tick 1").contains(HUD + "set #GeneratorRoot.TextSpans = Root generator: true"));
    }

    @Test
    void anOverloadedNetworkShowsOnlyThatItIsOverloaded() {
        // The generator carries 16; two mills (8 each at speed 2) and a shaft (2) ask for 18.
        row(0, 0, "Generator", "Shaft", "Kinetic_Mill", "Kinetic_Mill");
        // The mill at 2 0 0 is looked at, and the HUD shows only the overloaded layout, with no
        // #Speed field.
        console.run("tick 30", "wear Alice Orbitech_Magic_Goggles");
        String hud = console.run("look Alice 2 0 0", "tick 1");
        assertTrue(hud.contains(HUD + "append Hud/MagicGoggles/OverloadedKineticComponent.ui"));
        assertFalse(hud.contains("#Speed"));
    }

    @Test
    void aProjectorUpgradedWithLightningShowsItsItemToGoggleWearersOnly() {
        // Bob joins only as a second viewer; without an upgrade, the projector shows its item as
        // an entity one block above its centre.
        console.run("join Bob", "place Alice Orbitech_Projector 2 0 0", "container 2 0 0 put Wood_Trunk 1");
        assertTrue(console.run("tick 2").contains("spawned: item Wood_Trunk x1 at 2.50 1.00 0.50"));
        // Using the lightning essence removes the shown item for players without goggles.
        assertTrue(console.run("give Alice Ingredient_Lightning_Essence", "interact Alice 2 0 0", "tick 2")
            .contains("removed: item Wood_Trunk x1"));

        // Alice wears no goggles here, so looking at the projector spawns nothing.
        assertFalse(console.run("look Alice 2 0 0", "tick 2").contains("Wood_Trunk"));
        // Bob wears goggles and looks, which spawns the item for him and sets the upgrade flag on
        // his HUD; looking away removes it again.
        String worn = console.run("wear Bob Orbitech_Magic_Goggles", "look Bob 2 0 0", "tick 2");
        assertTrue(worn.contains("spawned: item Wood_Trunk x1 at 2.50 1.00 0.50"));
        assertTrue(worn.contains("[hud Bob OrbitechMagicGoggles] set #LightningEssenceUpgrade.TextSpans = Lightning essence: true"));
        assertTrue(console.run("look Bob", "tick 2").contains("removed: item Wood_Trunk x1"));
    }

    @Test
    void aProjectorBesideAChuteLetsThroughOnlyItsItemsAndWithVoidOnlyTheOthers() {
        // A chest above, a chute, a chest below and a projector beside the chute holding a
        // Wood_Trunk. After 60 ticks only the Wood_Trunk x4 has passed down.
        console.run("place Alice Orbitech_Chest 0 2 0", "place Alice Orbitech_Chute 0 1 0", "place Alice Orbitech_Chest 0 0 0",
            "place Alice Orbitech_Projector 1 1 0", "container 1 1 0 put Wood_Trunk 1",
            "container 0 2 0 put Rock_Stone 4", "container 0 2 0 put Wood_Trunk 4", "tick 60");
        assertTrue(console.run("container 0 0 0").contains("container 0 0 0: [0: Wood_Trunk x4] of 9"));
        // After the void essence is used on the projector, the Rock_Stone x4 also reaches the
        // lower chest, in slot 1 behind the Wood_Trunk already there.
        console.run("give Alice Ingredient_Void_Essence", "interact Alice 1 1 0", "tick 60");
        assertTrue(console.run("container 0 0 0").contains("container 0 0 0: [0: Wood_Trunk x4, 1: Rock_Stone x4] of 9"));
    }

    @Test
    void turningFromOneProjectorToAnotherHidesTheFirstOnesItem() {
        goggleOnlyProjector(0);
        goggleOnlyProjector(2);
        // Alice first looks at the projector at 2 0 0, so its item is the one shown when she
        // turns.
        console.run("wear Alice Orbitech_Magic_Goggles", "look Alice 2 0 0", "tick 2");
        // Turning to the second projector shows its item at z 2.50 and removes the one at z 0.50.
        String turned = console.run("look Alice 2 0 2", "tick 2");
        assertTrue(turned.contains("spawned: item Wood_Trunk x1 at 2.50 1.00 2.50"));
        assertTrue(turned.contains("removed: item Wood_Trunk x1") && turned.contains("at 2.50 1.00 0.50"));
    }

    @Test
    void essencesAreConsumedStoredAndDroppedWithTheBrokenProjector() {
        // Two of each essence, in hotbar slots 0 and 1, so what is left after each use can be
        // counted.
        console.run("place Alice Orbitech_Projector 2 0 0", "give Alice Ingredient_Lightning_Essence 2",
            "give Alice Ingredient_Void_Essence 2");
        // The first lightning essence is taken; a second on the same projector fails.
        assertTrue(console.run("interact Alice 2 0 0").contains("LightningEssenceInteraction NotFinished"));
        assertTrue(console.run("interact Alice 2 0 0").contains("LightningEssenceInteraction Failed"));
        // Slot 1 holds the void essence, which is then taken as well.
        assertTrue(console.run("hold Alice 1", "interact Alice 2 0 0").contains("VoidEssenceInteraction NotFinished"));
        String block = console.run("block 2 0 0", "inventory Alice");
        // The stored upgrades list the lightning essence with quantity 1, and one of each essence
        // is left in the hotbar.
        assertTrue(block.contains("\"Blocking\": true, \"ResourceType\": false, \"DisplayEntity\": false, \"DisplayEntityWithGoggles\": true, "
            + "\"StoredUpgrades\": [{\"Id\": \"Ingredient_Lightning_Essence\", \"Quantity\": 1"));
        assertTrue(block.contains("hotbar: [0: Ingredient_Lightning_Essence x1, 1: Ingredient_Void_Essence x1] of 9"));

        // Breaking the projector drops each stored essence at its centre.
        String broken = console.run("break Alice 2 0 0", "tick 1");
        assertTrue(broken.contains("spawned: item Ingredient_Lightning_Essence x1 at 2.50 0.50 0.50"));
        assertTrue(broken.contains("spawned: item Ingredient_Void_Essence x1 at 2.50 0.50 0.50"));
    }

    @Test
    void theEssenceUsedUpIsTheHeldStack() {
        // The 200 essences split into two hotbar stacks of 100. With slot 1 held, the use takes
        // one from that stack, leaving 100 and 99.
        console.run("place Alice Orbitech_Projector 2 0 0", "give Alice Ingredient_Void_Essence 200", "hold Alice 1", "interact Alice 2 0 0");
        assertTrue(console.run("inventory Alice").contains("hotbar: [0: Ingredient_Void_Essence x100, 1: Ingredient_Void_Essence x99] of 9"));
    }

    @Test
    void anEssenceOnABlockWithoutItsMarkerDoesNothing() {
        // A shaft is not a projector, so the void essence fails and stays in the hotbar.
        console.run("place Alice Orbitech_Shaft 2 0 0", "give Alice Ingredient_Void_Essence");
        assertTrue(console.run("interact Alice 2 0 0").contains("VoidEssenceInteraction Failed"));
        assertTrue(console.run("inventory Alice").contains("hotbar: [0: Ingredient_Void_Essence x1] of 9"));
    }

    @Test
    void theWrenchSetsACreativeMotorsSpeedByStepsAndTheNetworkFollows() {
        // A creative motor at x 0 drives shafts at 1 and 2; the 5 ticks let the network form
        // before the wrench is used.
        row(0, 0, "Creative_Motor", "Shaft", "Shaft");
        console.run("give Alice Orbitech_Wrench", "tick 5");
        // The wrench on the motor opens the creative motor page and leaves the interaction
        // NotFinished.
        String opened = console.run("interact Alice 0 0 0");
        assertTrue(opened.contains("[page Alice WrenchCreativeMotorHud] append Hud/Wrench/CreativeMotor.ui"));
        assertTrue(opened.contains("WrenchInteraction NotFinished"));

        // An input of 3 reads back as CurrentSpeed 4.0 on the motor and Speed 4.0 on the far
        // shaft. An input of -2 reads back as -2.0 there, so the whole network follows the motor.
        console.run("page Alice @SpeedInput=3", "tick 5");
        assertTrue(console.run("block 0 0 0").contains("\"CurrentSpeed\": 4.0"));
        assertTrue(console.run("block 2 0 0").contains("{\"Speed\": 4.0,"));
        console.run("page Alice @SpeedInput=-2", "tick 5");
        assertTrue(console.run("block 2 0 0").contains("{\"Speed\": -2.0,"));
    }

    @Test
    void theWrenchResetsAProjectorAndFailsOnABlockWithoutWrenchData() {
        // The projector gets a void essence before the wrench is given; the shaft at 3 0 0 has no
        // wrench data.
        console.run("place Alice Orbitech_Projector 2 0 0", "place Alice Orbitech_Shaft 3 0 0",
            "give Alice Ingredient_Void_Essence", "interact Alice 2 0 0", "give Alice Orbitech_Wrench");
        assertTrue(console.run("interact Alice 3 0 0").contains("WrenchInteraction Failed"));
        // The wrench on the projector drops its stored essence, sets Blocking to false and empties
        // StoredUpgrades.
        String reset = console.run("interact Alice 2 0 0", "tick 1", "block 2 0 0");
        assertTrue(reset.contains("spawned: item Ingredient_Void_Essence x1 at 2.50 0.50 0.50"));
        assertTrue(reset.contains("ProjectorComponent {\"Blocking\": false"));
        assertTrue(reset.contains("\"StoredUpgrades\": []"));
    }

    @Test
    void theWrenchFailsOnABlockWhoseWrenchDataNamesNoComponent() throws Exception {
        // startWithPack takes path and content pairs. It adds a block whose wrench component gives
        // only an Action and names no component, so the wrench fails on it.
        startWithPack("Server/Item/Items/Wrench_Action_Only.json", "{}", "Server/Item/Blocks/Wrench_Action_Only.json",
            "{\"BlockEntity\": {\"WrenchInteractionComponent\": {\"Action\": \"ShowHUD\"}}}");
        console.run("place Alice Wrench_Action_Only 0 0 0", "give Alice Orbitech_Wrench");
        assertTrue(console.run("interact Alice 0 0 0").contains("WrenchInteraction Failed"));
    }
}
