/*
 * Each test starts a fresh server from its own temporary directory, with the plug-in's classes
 * loaded and, when a config is given, a pack holding it as DorriRia.json. The test then runs
 * console commands and checks the text they print. No state carries between tests. The expected
 * numbers follow a multiplier of 1 + accumulated / ScaleAmount.
 */
package org.dorriRia.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.console.Console;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of DorriRia, run from the stand-in server's console with the plug-in loaded. */
class DorriRiaTest {
  /**
   * The DorriRia type makes the file read, so totals are kept per player and a death resets them.
   */
  private static final String PER_PLAYER =
      "{\"Type\": \"DorriRia\", \"GlobalDamage\": false, \"ResetOnDeath\": true}";

  @TempDir Path dir;

  /** Starts the server with the plug-in, and with a pack holding this DorriRia.json if given. */
  private Console start(String config) throws Exception {
    List<Path> packs = new ArrayList<>();
    if (config != null) {
      // The file name DorriRia becomes the config's id.
      Path file = dir.resolve("pack/Server/Configs/DorriRia.json");
      Files.createDirectories(file.getParent());
      Files.writeString(file, config);
      packs.add(dir.resolve("pack"));
    }
    // The plug-in is read from target/classes, so the main classes must be compiled before these
    // tests run.
    HytaleServer server = HytaleServer.start(
        dir.resolve("universe"), List.of(Path.of("target/classes")), packs);
    return server.getConsole();
  }

  @Test
  void loadsAndRegistersTheCommandUnderItsAliases() throws Exception {
    Console console = start(null);
    // A fresh server reports an accumulated total of 1.0, so the multiplier is 1 + 1/50 = 1.02.
    assertTrue(console.run("ih inspect").contains("Accumulated damage: 1.0, multiplier: 1.02x"));
    assertTrue(console.run("hc i").contains("(scale 50.0, reset on death: true)"));
  }

  @Test
  void aConfigOfAnUnknownTypeIsKeptOpaqueAndTheDefaultsHold() throws Exception {
    // The type Elsewhere is not registered, so ScaleAmount 10 is never read and the scale stays
    // 50.
    Console console = start("{\"Type\": \"Elsewhere\", \"ScaleAmount\": 10.0}");
    assertTrue(console.run("hardcore inspect").contains("(scale 50.0, reset on death: false)"));
  }

  @Test
  void damageIsScaledByTheAccumulationMultiplier() throws Exception {
    Console console = start(null);
    // ScaleAmount 50: each 50 accumulated adds one to the multiplier.
    assertTrue(console.run("hardcore set 100").contains("multiplier: 3.0x"));
    // After set 100 the multiplier is 1 + 100/50 = 3, so a hit of 10 becomes 30.
    assertTrue(console.run("join Alice", "damage Alice Physical 10")
        .contains("Alice took 30.0 Physical damage"));
  }

  @Test
  void eachHitAddsItsAmountTimesTheWeightOfItsCause() throws Exception {
    Console console = start(null);
    // Fall adds 20 × 0.5 = 10 and Drowning adds 10 × 0 = 0, so the total is 10 after set 0.
    console.run("join Alice", "hardcore set 0", "damage Alice Fall 20", "damage Alice Drowning 10");
    // Fall weighs 0.5 and Drowning 0, so only half of the fall counts.
    assertTrue(console.run("hardcore inspect").contains("Accumulated damage: 10.0,"));
  }

  @Test
  void perPlayerTotalsStartOnTheFirstHitAndStaySeparate() throws Exception {
    Console console = start(PER_PLAYER);
    String out = console.run("join Alice", "join Bob", "damage Alice Physical 10",
        "damage Alice Physical 10", "hardcore inspect --player Alice", "hardcore inspect --player Bob");
    // The first hit is counted but not scaled; the second is scaled by 1 + 10/50.
    assertTrue(out.contains("Alice took 12.0 Physical damage"));
    // The scaled hit of 12, not the raw 10, is what gets added: 10 + 12 = 22, and 1 + 22/50 =
    // 1.44.
    assertTrue(out.contains("Alice: accumulated damage 22.0, multiplier 1.44x"));
    // Bob was never hit, so he has no component to inspect.
    assertTrue(out.contains("That player has no accumulated damage yet"));
  }

  @Test
  void aDeathResetsEveryoneWhenGlobal() throws Exception {
    Console console = start(null);
    // The hit of 150 is expected to kill Alice, and that clears the shared total that held Bob's
    // hit.
    String out = console.run("join Alice", "join Bob", "damage Bob Physical 10",
        "damage Alice Physical 150", "hardcore inspect");
    assertTrue(out.contains("Accumulated damage: 0.0, multiplier: 1.0x"));
  }

  @Test
  void aDeathResetsOnlyThatPlayerWhenPerPlayer() throws Exception {
    Console console = start(PER_PLAYER);
    // The second hit is scaled to 120 and is expected to kill Alice, which resets only her total.
    String out = console.run("join Alice", "join Bob", "damage Bob Physical 10",
        "damage Alice Physical 10", "damage Alice Physical 100",
        "hardcore inspect --player Alice", "hardcore inspect --player Bob");
    assertTrue(out.contains("Alice: accumulated damage 0.0"));
    assertTrue(out.contains("Bob: accumulated damage 10.0"));
  }

  @Test
  void setAndResetAnswerWithTheNumbersAndOnlyAdminsMayUseThem() throws Exception {
    Console console = start(null);
    // The total goes from the starting 1.0 to 30, and 1 + 30/50 = 1.6.
    assertTrue(console.run("hardcore set 30").contains("set from 1.0 to 30.0, multiplier: 1.6x"));
    assertTrue(console.run("join Bob", "as Bob hardcore reset").contains("You do not have permission"));
    // Once Bob is op the reset goes through, and the reply is sent to him.
    assertTrue(console.run("op Bob", "as Bob hardcore reset").contains("[to Bob] Accumulated damage reset (was 30.0)"));
    assertTrue(console.run("hardcore set -5").contains("The amount must not be negative: -5.0"));
  }

  @Test
  void perPlayerCommandsRefuseAMissingUnknownOrEmptyPlayer() throws Exception {
    Console console = start(PER_PLAYER);
    assertTrue(console.run("hardcore set 5").contains("Give a player with --player"));
    assertTrue(console.run("hardcore reset --player Zed").contains("'Zed' is not a player online"));
    assertTrue(console.run("join Bob", "hardcore reset --player Bob")
        .contains("That player has no accumulated damage yet"));
    // The fall hit of 10 creates Bob's component, and 1 + 40/50 = 1.8.
    assertTrue(console.run("damage Bob Fall 10", "op Bob", "as Bob hardcore set 40")
        .contains("[to Bob] Bob: accumulated damage set from 10.0 to 40.0, multiplier 1.8x"));
  }
}
