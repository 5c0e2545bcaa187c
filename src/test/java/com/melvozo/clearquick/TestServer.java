/*
 * Starts ClearQuick in the Host with a temporary data folder and gives tests short helpers over
 * it. The constructor can write an edited copy of the bundled config.yml where the plugin will
 * look for it. It then loads the plugins folder and runs one tick. Commands, ticks, drops and
 * counts all go through the one Host, whose consoleLines record everything the console is sent.
 */
package com.melvozo.clearquick;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;

import standin.Host;
import standin.StandInPlayer;

/** ClearQuick loaded into the stand-in server as its console loads it, with a temporary data folder. */
final class TestServer {

    /**
     * Host output goes to a null stream; console messages are still kept in consoleLines for
     * command and consoleSaw.
     */
    final Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
    final Path config;

    /** edits: pairs of a text of the bundled config.yml and its replacement, written before the plugin starts. */
    TestServer(Path dir, String... edits) throws Exception {
        Path plugins = dir.resolve("plugins");
        config = plugins.resolve("ClearQuick/config.yml");
        // With no edits, no file is written, and the plugin copies the bundled config itself on
        // enable.
        if (edits.length > 0) {
            String text = bundledConfig();
            // Edits are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
            // the last one.
            for (int i = 0; i < edits.length; i += 2) {
                // The assertion makes a mistyped edit fail instead of being ignored; replace then
                // changes every occurrence.
                assertTrue(text.contains(edits[i]), edits[i]);
                text = text.replace(edits[i], edits[i + 1]);
            }
            Files.createDirectories(config.getParent());
            Files.writeString(config, text);
        }
        host.load(TestServer.class.getClassLoader(), plugins.toFile());
        ticks(1);
    }

    static String bundledConfig() throws IOException {
        try (InputStream in = TestServer.class.getResourceAsStream("/config.yml")) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    String configText() throws IOException {
        return Files.readString(config);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            host.tick();
        }
    }

    /** What the console is sent while the console runs this command line. */
    List<String> command(String line) {
        // Size before dispatch, so only the lines this command adds are returned.
        int from = host.consoleLines.size();
        host.dispatch(host.console, line);
        // A copy, so later console lines do not change the returned list.
        return List.copyOf(host.consoleLines.subList(from, host.consoleLines.size()));
    }

    boolean consoleSaw(String text) {
        // A substring match over every line since the server started.
        return host.consoleLines.stream().anyMatch(line -> line.contains(text));
    }

    static List<String> seen(StandInPlayer player) {
        return player.received.stream().map(ChatColor::stripColor).toList();
    }

    void drop(String world, int chunkX, Material material, int count) {
        for (int i = 0; i < count; i++) {
            // chunkX picks the chunk; z is always 0.
            host.dropItem(world, chunkX, 0, material);
        }
    }

    void orbs(String world, int count) {
        for (int i = 0; i < count; i++) {
            host.dropOrb(world, 0, 0);
        }
    }

    int itemsIn(String world) {
        return host.world(world).getEntitiesByClass(Item.class).size();
    }

    int orbsIn(String world) {
        return host.world(world).getEntitiesByClass(ExperienceOrb.class).size();
    }
}
