/*
 * Checks the rules a cleanup rests on: how long the countdown lasts for a given interval, and what
 * a cleanup removes or leaves under the whitelist, item, orb, world and batching settings. Each
 * case runs on a fresh TestServer whose config.yml is edited before the plugin starts. Every edit
 * pair must match the bundled file's text exactly, or the constructor fails its assertion. Manual
 * clears go through the console command, and results are read back as entity counts per world.
 */
package com.melvozo.clearquick;

import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.DIRT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the cleanup jobs rest on. */
class CleanupRulesTest {

    /**
     * A new folder for each test; the subfolders a, b and c keep the servers in one test apart, so
     * each reads only its own config.yml.
     */
    @TempDir
    Path dir;

    @Test
    void countdownDurationSteps() {
        // Pairs of interval and expected countdown, both in seconds, taken at each side of a step:
        // 120 gives 60 but 119 gives 30, 60 gives 30 but 59 gives 15, 10 gives 10 but 9 gives 5,
        // and 3 gives the whole interval, 3.
        int[][] intervalAndCountdown = {{120, 60}, {119, 30}, {60, 30}, {59, 15}, {30, 15}, {29, 10}, {10, 10}, {9, 5}, {3, 3}};
        for (int[] pair : intervalAndCountdown) {
            assertEquals(pair[1], ItemCleaner.getCountdownDuration(pair[0]), "interval " + pair[0]);
        }
    }

    @Test
    void whitelistAndCleanSettingsLeaveWhatTheyShould() throws Exception {
        // With the whitelist on, the two diamonds stay and only the dirt goes, as the reply's
        // count of 1 and the 2 items left show.
        TestServer whitelist = new TestServer(dir.resolve("a"), "items-whitelist-enabled: false", "items-whitelist-enabled: true");
        whitelist.drop("world", 0, DIAMOND, 2);
        whitelist.drop("world", 0, DIRT, 1);
        assertTrue(whitelist.command("clearquick clear").contains("Items removidos:    1"));
        assertEquals(2, whitelist.itemsIn("world"));

        TestServer noItems = new TestServer(dir.resolve("b"), "clean-items: true", "clean-items: false");
        noItems.drop("world", 0, DIRT, 1);
        noItems.orbs("world", 1);
        noItems.command("clearquick clear");
        // The list is items then orbs: with clean-items off, the dirt stays and the orb is still
        // removed.
        assertEquals(List.of(1, 0), List.of(noItems.itemsIn("world"), noItems.orbsIn("world")));

        TestServer noOrbs = new TestServer(dir.resolve("c"), "clean-xp-orbs: true", "clean-xp-orbs: false");
        noOrbs.drop("world", 0, DIRT, 1);
        noOrbs.orbs("world", 1);
        noOrbs.command("clearquick clear");
        assertEquals(List.of(0, 1), List.of(noOrbs.itemsIn("world"), noOrbs.orbsIn("world")));
    }

    @Test
    void excludedWorldsAreLeftUnlessExclusionIsOff() throws Exception {
        String excluded = "excluded-worlds: [world_nether]";
        TestServer excluding = new TestServer(dir.resolve("a"), "excluded-worlds: []", excluded);
        excluding.drop("world", 0, DIRT, 1);
        excluding.drop("world_nether", 0, DIRT, 1);
        excluding.command("clearquick clear");
        assertEquals(List.of(0, 1), List.of(excluding.itemsIn("world"), excluding.itemsIn("world_nether")));

        // The nether is still listed, but with exclude-worlds-enabled false the list is ignored
        // and its item is removed.
        TestServer off = new TestServer(dir.resolve("b"), "excluded-worlds: []", excluded,
                "exclude-worlds-enabled: true", "exclude-worlds-enabled: false");
        off.drop("world_nether", 0, DIRT, 1);
        off.command("clearquick clear");
        assertEquals(0, off.itemsIn("world_nether"));
    }

    @Test
    void chunksPerTickSpreadsTheCleanupAndClearIsRefusedMeanwhile() throws Exception {
        // chunks-per-tick 1 makes the cleanup take one of the three chunks per tick, so it lasts
        // three ticks instead of one.
        TestServer batched = new TestServer(dir.resolve("a"), "interval: 300", "interval: 30", "chunks-per-tick: 50", "chunks-per-tick: 1");
        for (int chunk = 0; chunk < 3; chunk++) {
            batched.drop("world", chunk, DIRT, 1);
        }
        // The countdown ends at tick 581; the batches run from the next tick, one chunk each.
        batched.ticks(581);
        // Only the first batch has run, so 2 of the 3 items remain.
        assertEquals(2, batched.itemsIn("world"));
        // While batches remain, the manual clear replies with this single line; the final count of
        // 3 shows that the batched cleanup, not this clear, removed every item.
        assertEquals(List.of("Ya hay una limpieza en progreso. Por favor espera."), batched.command("clearquick clear"));
        batched.ticks(2);
        assertEquals(0, batched.itemsIn("world"));
        assertTrue(batched.consoleSaw("Limpieza completada! Items: 3 | Orbes XP: 0"));

        // With 0, all three chunks are cleared in one pass, so none remain after 580 ticks.
        TestServer onePass = new TestServer(dir.resolve("b"), "interval: 300", "interval: 30", "chunks-per-tick: 50", "chunks-per-tick: 0");
        for (int chunk = 0; chunk < 3; chunk++) {
            onePass.drop("world", chunk, DIRT, 1);
        }
        onePass.ticks(580);
        assertEquals(0, onePass.itemsIn("world"));
    }
}
