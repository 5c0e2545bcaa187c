/*
 * Runs each job of the plugin end to end on a TestServer in a temporary folder: enabling, the
 * timed cleanup with and without a countdown, the emergency cleanup on item count, each
 * subcommand, tab completion and disabling. Tests drive the server with console commands, joined
 * players and ticks. They then check what the console or a player was sent, the text of config.yml
 * and the entities left. Times are in ticks at 20 per second, so 300 ticks are 15 seconds. Player
 * messages are compared with their colour codes stripped.
 */
package com.melvozo.clearquick;

import static org.bukkit.Material.DIRT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** One test for each job of the plugin, run through the stand-in server. */
class JobsTest {

    /**
     * One server per test, so the folder needs no subfolders.
     */
    @TempDir
    Path dir;

    /** Another plugin's handler: it cancels item spawns while cancelling is set. */
    static final class SpawnCanceller implements Listener {
        /**
         * Read on each event, so a test can stop cancelling between drops without registering the
         * handler again.
         */
        boolean cancelling = true;

        @EventHandler
        public void onItemSpawn(ItemSpawnEvent event) {
            event.setCancelled(cancelling);
        }
    }

    @Test
    void enableWritesTheBundledConfigAndRegistersTheCommand() throws Exception {
        TestServer server = new TestServer(dir);

        // With no edits, the constructor writes no file, so this is the copy the plugin made
        // itself on enable.
        assertEquals(TestServer.bundledConfig(), server.configText());
        assertTrue(server.consoleSaw("ClearQuick v1.0.0 habilitado!"));
        assertTrue(server.command("clearquick status").contains("Intervalo: 300 segundos"));
    }

    @Test
    void periodicCleanupAnnouncesTheCountdownToNotifiedPlayersThenCleans() throws Exception {
        TestServer server = new TestServer(dir, "interval: 300", "interval: 30");
        StandInPlayer alice = server.host.join("alice", "clearquick.notify");
        StandInPlayer bob = server.host.join("bob");
        server.drop("world", 0, DIRT, 2);
        server.orbs("world", 1);

        // Interval 30 s: a 15 s countdown, whose first notice comes 15 s (300 ticks) after the start.
        server.ticks(299);
        // Alice holds clearquick.notify; after 299 ticks she has nothing, and the next tick brings
        // the 15 s notice.
        assertTrue(alice.received.isEmpty());
        server.ticks(1);
        assertEquals(List.of("[ClearQuick] Los items del suelo se eliminarán en 15 segundos."), TestServer.seen(alice));

        // These 300 ticks cover the 15 s countdown. The 9 lines are the notices at 15, 10, 5, 4,
        // 3, 2 and 1 seconds, then the start and completion lines.
        server.ticks(300);
        List<String> seen = TestServer.seen(alice);
        assertEquals(9, seen.size(), seen::toString);
        assertTrue(seen.get(1).contains(" 10 segundos") && seen.get(6).contains(" 1 segundo."));
        assertEquals("[ClearQuick] Iniciando limpieza de items...", seen.get(7));
        assertEquals("[ClearQuick] Limpieza completada! Items: 2 | Orbes XP: 1", seen.get(8));
        // Notices also reach the console, where the line carries the [ClearQuick] prefix twice.
        assertTrue(server.consoleSaw("[ClearQuick] [ClearQuick] Los items del suelo se eliminarán en 5 segundos."));
        // Bob lacks clearquick.notify, so he gets no notice at all.
        assertTrue(bob.received.isEmpty());
        assertEquals(0, server.itemsIn("world") + server.orbsIn("world"));
    }

    @Test
    void periodicCleanupWithoutCountdownCleansAtTheTimerRun() throws Exception {
        // The timer fires where the 15 s countdown would begin, at 300 ticks, and cleans at once
        // instead of announcing.
        TestServer server = new TestServer(dir, "interval: 300", "interval: 30", "show-countdown: true", "show-countdown: false");
        server.drop("world", 0, DIRT, 2);

        server.ticks(300);

        assertEquals(0, server.itemsIn("world"));
        assertTrue(server.consoleSaw("Limpieza completada! Items: 2"));
        assertFalse(server.consoleSaw("eliminarán"));
    }

    @Test
    void emergencyCleanupAtTheThresholdWithoutStartMessage() throws Exception {
        TestServer server = new TestServer(dir, "auto-cleanup-threshold: 1000", "auto-cleanup-threshold: 3");
        // Spawns that another plugin cancels are not counted.
        SpawnCanceller canceller = new SpawnCanceller();
        server.host.registerEvents(canceller, null);
        // Both spawns are cancelled, so the items are not added and not counted towards the
        // threshold.
        server.drop("world", 0, DIRT, 2);
        canceller.cancelling = false;

        server.drop("world", 0, DIRT, 2);
        // Only 2 counted spawns, below the threshold of 3, so the items stay.
        server.ticks(3);
        assertEquals(2, server.itemsIn("world"));

        // The third counted spawn equals the threshold of 3; within 2 ticks all three items are
        // gone.
        server.drop("world", 1, DIRT, 1);
        server.ticks(2);
        assertEquals(0, server.itemsIn("world"));
        assertTrue(server.consoleSaw("WARNING: ¡LIMPIEZA DE EMERGENCIA ACTIVADA! Detectados 3 items (umbral: 3)"));
        assertTrue(server.consoleSaw("Limpieza de EMERGENCIA completada: 3 items"));
        // The emergency cleanup logs no start message.
        assertFalse(server.consoleSaw("Iniciando limpieza"));
    }

    @Test
    void senderWithoutAdminIsRefusedAndAdminsGetHelp() throws Exception {
        TestServer server = new TestServer(dir);
        // Bob has only the notify permission, so both the bare command and a subcommand are
        // refused with the same line.
        StandInPlayer bob = server.host.join("bob", "clearquick.notify");

        server.host.dispatch(bob, "clearquick");
        server.host.dispatch(bob, "clearquick clear");
        assertEquals(List.of("No tienes permisos para usar este comando.", "No tienes permisos para usar este comando."),
                TestServer.seen(bob));

        // The console has the needed permission and gets 6 help lines; an unknown subcommand gives
        // the same help.
        List<String> help = server.command("clearquick");
        assertEquals("=== ClearQuick Comandos ===", help.get(0));
        assertEquals(6, help.size());
        assertEquals(help, server.command("clearquick nada"));
    }

    @Test
    void reloadReadsTheEditedFileAndRestartsTheTimer() throws Exception {
        TestServer server = new TestServer(dir);
        StandInPlayer alice = server.host.join("alice", "clearquick.notify");
        // The file changes on disk only; the running plugin keeps 300 until reload.
        Files.writeString(server.config, server.configText().replace("interval: 300", "interval: 120"));

        assertTrue(server.command("clearquick reload").contains("Intervalo activo: 120 segundos"));
        assertTrue(server.command("clearquick status").contains("Intervalo: 120 segundos"));

        // 120 s with a 60 s countdown: the first notice after 60 s, not after 240 s as before.
        server.ticks(1201);
        assertEquals(List.of("[ClearQuick] Los items del suelo se eliminarán en 60 segundos."), TestServer.seen(alice));
    }

    @Test
    void intervalRewritesItsLineAndRefusesBadValues() throws Exception {
        TestServer server = new TestServer(dir);
        // Kept to show that refused values leave the file untouched.
        String original = server.configText();

        // Each refusal is a single line; 29 and 86401 sit just outside the accepted 30 to 86400
        // seconds.
        assertEquals(List.of("Uso: /clearquick interval <segundos>"), server.command("clearquick interval"));
        assertEquals(List.of("Por favor ingresa un número válido."), server.command("clearquick interval diez"));
        assertEquals(List.of("El intervalo mínimo es de 30 segundos."), server.command("clearquick interval 29"));
        assertEquals(List.of("El intervalo máximo es de 86400 segundos (24 horas)."), server.command("clearquick interval 86401"));
        assertEquals(original, server.configText());
        assertTrue(server.command("clearquick status").contains("Intervalo: 300 segundos"));

        assertTrue(server.command("clearquick interval 45").contains("✓ Intervalo cambiado a 45 segundos (guardado en config.yml)"));
        // Only the interval line changes; the rest of the text stays exactly as it was.
        assertEquals(original.replace("interval: 300", "interval: 45"), server.configText());
        assertTrue(server.command("clearquick status").contains("Intervalo: 45 segundos"));
    }

    @Test
    void clearRemovesEverythingAndReportsTheCounts() throws Exception {
        TestServer server = new TestServer(dir);
        server.drop("world", 0, DIRT, 2);
        server.drop("world", 4, DIRT, 1);
        // The orbs are in another world, so the clear reaches both worlds.
        server.orbs("world_nether", 2);

        List<String> reply = server.command("clearquick clear");

        // 3 items and 2 orbs, giving a total of 5.
        assertEquals(List.of("Iniciando limpieza manual de items y orbes de XP...", "¡Limpieza completada!",
                "Items removidos:    3", "Orbes XP removidos: 2", "Total:              5"), reply);
        assertEquals(0, server.itemsIn("world") + server.orbsIn("world_nether"));
    }

    @Test
    void toggleSavesEnabledAndStopsOrStartsTheTimer() throws Exception {
        TestServer server = new TestServer(dir, "interval: 300", "interval: 30");
        server.drop("world", 0, DIRT, 1);

        assertTrue(server.command("clearquick toggle").contains("Limpieza automática desactivada."));
        // The enabled key is indented, so it is saved inside a section, not at the top level.
        assertTrue(server.configText().contains("\n  enabled: false\n"));
        // 700 ticks pass a whole 30 s interval of 600 ticks, yet the item remains.
        server.ticks(700);
        assertEquals(1, server.itemsIn("world"));

        assertTrue(server.command("clearquick toggle").contains("Limpieza automática activada."));
        assertTrue(server.configText().contains("\n  enabled: true\n"));
        // Turned back on, the timer restarts; 600 ticks cover the 15 s wait and the 15 s
        // countdown, and the item is gone.
        server.ticks(600);
        assertEquals(0, server.itemsIn("world"));
    }

    @Test
    void statusReflectsTheConfig() throws Exception {
        TestServer server = new TestServer(dir, "interval: 300", "interval: 60", "notify-players: true", "notify-players: false",
                "auto-cleanup-enabled: true", "auto-cleanup-enabled: false", "clean-xp-orbs: true", "clean-xp-orbs: false");

        // Interval 60 gives a countdown of the last 30 s, the same step that
        // countdownDurationSteps checks.
        assertEquals(List.of("=== Estado de ClearQuick ===", "Estado: Activado", "Intervalo: 60 segundos",
                "Countdown: últimos 30s del intervalo", "Notificar jugadores: No", "Limpieza emergencia: Desactivada",
                "Limpiar items: Sí", "Limpiar XP Orbs: No"), server.command("clearquick status"));
    }

    @Test
    void tabCompletionOffersMatchingSubcommandsForTheFirstArgument() throws Exception {
        TestServer server = new TestServer(dir);

        // The empty argument after the space matches all five subcommands in their declared order.
        // "T" matches toggle because the typed text is lower-cased first. A second argument gets
        // nothing.
        assertEquals(List.of("reload", "interval", "clear", "toggle", "status"), server.host.tabComplete(server.host.console, "clearquick "));
        assertEquals(List.of("toggle"), server.host.tabComplete(server.host.console, "clearquick T"));
        assertEquals(List.of(), server.host.tabComplete(server.host.console, "clearquick interval "));
    }

    @Test
    void disableMidCountdownCancelsTheCleanup() throws Exception {
        TestServer server = new TestServer(dir, "interval: 300", "interval: 30");
        server.drop("world", 0, DIRT, 1);
        // 400 ticks pass the first notice at 300 ticks but stop inside the 15 s countdown.
        server.ticks(400);
        assertTrue(server.consoleSaw("eliminarán en 15 segundos"));

        // Once the plugin is stopped, the rest of the countdown and the cleanup never run, even
        // after 600 more ticks.
        server.host.stop();
        server.ticks(600);

        assertTrue(server.consoleSaw("ClearQuick deshabilitado!"));
        assertFalse(server.consoleSaw("Iniciando limpieza"));
        assertEquals(1, server.itemsIn("world"));
    }
}
