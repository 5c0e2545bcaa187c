package com.melvozo.clearquick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.scheduler.BukkitTask;

/**
 * Removes dropped items and XP orbs from loaded chunks in non-excluded worlds. It can do this in
 * one pass or spread the work over several ticks. The isProcessing flag allows only one cleanup at
 * a time. The flag stays set until finishCleanup or cleanEntitiesManually releases it.
 */
public class ItemCleaner {

    private final ClearQuick plugin;
    private BukkitTask countdownTask;

    // Cache para evitar limpiar los mismos chunks repetidamente
    private final Map<String, Long> chunkCache = new ConcurrentHashMap<>();
    /**
     * A chunk cleaned less than this many milliseconds ago is skipped. For example, a chunk
     * cleaned at time t is skipped until t+5000.
     */
    private static final long CACHE_DURATION = 5000; // 5 segundos

    // Prevenir limpiezas concurrentes
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);

    // Contador aproximado de items (para auto-limpieza)
    private final AtomicInteger approximateItemCount = new AtomicInteger(0);
    /**
     * Holds the time of the last full recount or reset. getApproximateItemCount recounts only once
     * ITEM_COUNT_UPDATE_INTERVAL ms have passed since then.
     */
    private volatile long lastItemCountUpdate = 0;
    private static final long ITEM_COUNT_UPDATE_INTERVAL = 10000; // Actualizar cada 10 segundos

    public ItemCleaner(ClearQuick plugin) {
        this.plugin = plugin;
    }

    /**
     * Obtiene la duración del countdown en segundos según el intervalo configurado
     */
    public static int getCountdownDuration(int intervalSeconds) {
        // Thresholds are checked from the largest down, so 90 gives 30 and 45 gives 15. Below 10,
        // the interval itself is used, capped at 5: 3 gives 3. An interval of 0 or less returns
        // that value, and the countdown then cleans on its first run.
        if (intervalSeconds >= 120) return 60;      // 2+ minutos = 60s countdown
        if (intervalSeconds >= 60) return 30;       // 1+ minuto = 30s countdown
        if (intervalSeconds >= 30) return 15;       // 30+ segundos = 15s countdown
        if (intervalSeconds >= 10) return 10;       // 10+ segundos = 10s countdown
        return Math.min(intervalSeconds, 5);        // Menor = máximo 5s o el tiempo configurado
    }

    /**
     * Cleans at once when countdowns are disabled. Otherwise it replaces any running countdown
     * with a new one.
     */
    public void startCleanupCountdown() {
        ConfigManager config = plugin.getConfigManager();

        if (!config.shouldShowCountdown()) {
            cleanAllItems(false);
            return;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
        }

        // Calcular duración del countdown
        int intervalSeconds = config.getInterval();
        int countdownDuration = getCountdownDuration(intervalSeconds);

        // Definir solo los segundos de interés basados en la duración
        List<Integer> allTimes = Arrays.asList(60, 30, 15, 10, 5, 4, 3, 2, 1);
        // Keeps only the announcement times that do not exceed the duration, in descending order.
        // A duration of 30 gives 30, 15, 10, 5, 4, 3, 2, 1.
        int[] countdownTimes = allTimes.stream()
                .filter(t -> t <= countdownDuration)
                .mapToInt(Integer::intValue)
                .toArray();

        Runnable countdownRunnable = new Runnable() {
            private int currentIndex = 0;
            private int secondsLeft = countdownDuration;

            @Override
            public void run() {
                // secondsLeft drops by one each run and the times are descending, so they match in
                // order. That is why currentIndex only has to advance on a match. Every duration
                // of 1 or more from getCountdownDuration is in the list, so the first run always
                // announces.
                if (currentIndex < countdownTimes.length &&
                        secondsLeft == countdownTimes[currentIndex]) {

                    String messageKey = "countdown-" + secondsLeft;
                    if (config.shouldNotifyPlayers() && config.hasMessage(messageKey)) {
                        String message = config.getMessage(messageKey);
                        if (message != null) {
                            plugin.broadcast(message);
                        }
                    }

                    currentIndex++;
                }

                // The decrement comes after the announcement, so the run that announces 1 is also
                // the run that cleans.
                secondsLeft--;

                // With a duration of 0 or less, the first run comes straight here.
                // Only the countdown task is stopped: cancelCountdown would also release the flag
                // that a batched cleanup holds until finishCleanup.
                if (secondsLeft <= 0) {
                    cleanAllItems(false);
                    countdownTask.cancel();
                    countdownTask = null;
                }
            }
        };

        // Starts after 1 tick and repeats every 20 ticks, which is one run per second at the
        // normal tick rate.
        countdownTask = SchedulerHelper.runTaskTimer(plugin, countdownRunnable, 1L, 20L);
    }

    /**
     * isEmergency only suppresses the start broadcast and changes the log prefix. Returns without
     * doing anything if a cleanup already holds the flag. In batch mode, finishCleanup releases
     * the flag ticks later.
     */
    public void cleanAllItems(boolean isEmergency) {
        // Prevenir limpiezas concurrentes
        if (!isProcessing.compareAndSet(false, true)) {
            plugin.getLogger().warning("Limpieza ya en progreso, saltando...");
            return;
        }

        long profilingStart = System.nanoTime();
        ConfigManager config = plugin.getConfigManager();

        // Anunciar inicio de limpieza
        if (!isEmergency && config.shouldNotifyPlayers()) {
            String message = config.getMessageOrDefault("cleanup-start",
                "&e[ClearQuick] &7Iniciando limpieza de items...");
            plugin.broadcast(message);
        }

        // Limpieza del cache antes de empezar
        cleanCache();

        // A value of 0 or less selects the single-pass mode.
        int chunksPerTick = config.getChunksPerTick();

        if (chunksPerTick > 0) {
            // Modo por lotes: procesar chunks distribuidos en ticks
            processAllChunksInBatches(chunksPerTick, profilingStart, isEmergency);
        } else {
            // Modo compatibilidad: procesar todo de golpe (síncrono)
            CleanupResult result = processAllChunksSync();
            finishCleanup(result.itemsRemoved(), result.orbsRemoved(), profilingStart, isEmergency);
        }
    }

    /**
     * Procesa TODOS los chunks de una vez (Modo Compatibilidad)
     */
    private CleanupResult processAllChunksSync() {
        CleanupResult totalResult = new CleanupResult();
        List<String> excludedWorlds = plugin.getConfigManager().getExcludedWorlds();

        for (World world : Bukkit.getWorlds()) {
            if (excludedWorlds.contains(world.getName())) continue;

            for (Chunk chunk : world.getLoadedChunks()) {
                String chunkKey = getChunkKey(chunk);
                if (!isChunkRecentlyCleaned(chunkKey)) {
                    CleanupResult chunkResult = cleanChunkEntitiesOptimized(chunk);
                    // CleanupResult is an immutable record, so the totals are accumulated by
                    // building a new one per chunk.
                    totalResult = new CleanupResult(
                        totalResult.itemsRemoved() + chunkResult.itemsRemoved(),
                        totalResult.orbsRemoved() + chunkResult.orbsRemoved()
                    );
                    // Marked after cleaning, so another pass within CACHE_DURATION skips this
                    // chunk.
                    markChunkAsCleaned(chunkKey);
                }
            }
        }
        return totalResult;
    }

    /**
     * Procesa chunks en lotes distribuidos en varios ticks
     */
    private void processAllChunksInBatches(int chunksPerTick, long profilingStart, boolean isEmergency) {
        // Recopilar todos los chunks válidos antes de empezar
        List<Chunk> chunksToProcess = new ArrayList<>();
        List<String> excludedWorlds = plugin.getConfigManager().getExcludedWorlds();

        for (World world : Bukkit.getWorlds()) {
            if (excludedWorlds.contains(world.getName())) continue;
            for (Chunk chunk : world.getLoadedChunks()) {
                // The cache is checked only while collecting. Chunks already in the list are still
                // cleaned later, even if another pass marks them in the meantime.
                if (!isChunkRecentlyCleaned(getChunkKey(chunk))) {
                    chunksToProcess.add(chunk);
                }
            }
        }

        // An empty list still goes through finishCleanup, so the flag is released and a zero
        // result is reported.
        if (chunksToProcess.isEmpty()) {
            finishCleanup(0, 0, profilingStart, isEmergency);
            return;
        }

        // One-element arrays let the anonymous Runnable keep updating the totals across ticks.
        final int[] totalItemsRemoved = {0};
        final int[] totalOrbsRemoved = {0};
        final int[] currentIndex = {0};

        Runnable batchProcessor = new Runnable() {
            @Override
            public void run() {
                int processed = 0;
                // Procesar hasta chunksPerTick
                while (currentIndex[0] < chunksToProcess.size() && processed < chunksPerTick) {
                    Chunk chunk = chunksToProcess.get(currentIndex[0]);
                    String chunkKey = getChunkKey(chunk);

                    CleanupResult chunkResult = cleanChunkEntitiesOptimized(chunk);

                    totalItemsRemoved[0] += chunkResult.itemsRemoved();
                    totalOrbsRemoved[0] += chunkResult.orbsRemoved();

                    markChunkAsCleaned(chunkKey);

                    currentIndex[0]++;
                    processed++;
                }

                // Reschedules this same Runnable, so the index and totals carry over. For example,
                // 250 chunks at 100 per tick take three ticks, cleaning 100, 100 and 50.
                if (currentIndex[0] < chunksToProcess.size()) {
                    // Programar siguiente tanda en el siguiente tick
                    SchedulerHelper.runTask(plugin, this);
                } else {
                    // Finalizar
                    finishCleanup(totalItemsRemoved[0], totalOrbsRemoved[0], profilingStart, isEmergency);
                }
            }
        };

        // Iniciar el procesamiento
        SchedulerHelper.runTask(plugin, batchProcessor);
    }

    /**
     * The config is read once per chunk, not once per entity.
     */
    private CleanupResult cleanChunkEntitiesOptimized(Chunk chunk) {
        CleanupResult result = new CleanupResult();
        ConfigManager config = plugin.getConfigManager();

        boolean shouldCleanItems = config.shouldCleanItems();
        boolean shouldCleanOrbs = config.shouldCleanXpOrbs();
        boolean whitelistEnabled = config.isItemsWhitelistEnabled();
        List<String> whitelist = config.getItemsWhitelist();

        // Iterar sobre entidades del chunk de forma segura (getEntities ya devuelve copia)
        for (Entity entity : chunk.getEntities()) {
            if (entity instanceof Item item && shouldCleanItems) {
                // Verificar whitelist si está habilitada
                if (whitelistEnabled) {
                    // Whitelist entries must match the Material enum name exactly, such as
                    // "DIAMOND". Any other spelling or case does not match.
                    String itemName = item.getItemStack().getType().name();
                    if (whitelist.contains(itemName)) {
                        continue; // Saltar este item, está en la whitelist
                    }
                }

                entity.remove();
                result = new CleanupResult(result.itemsRemoved() + 1, result.orbsRemoved());
                // finishCleanup resets the counter afterwards anyway. This decrement only affects
                // reads made before that.
                approximateItemCount.decrementAndGet(); // Decrementar contador
            } else if (entity instanceof ExperienceOrb && shouldCleanOrbs) {
                entity.remove();
                result = new CleanupResult(result.itemsRemoved(), result.orbsRemoved() + 1);
            }
        }

        return result;
    }

    private void finishCleanup(int totalItems, int totalOrbs, long profilingStart, boolean isEmergency) {
        // This is where both modes of cleanAllItems end, so the flag is released here.
        isProcessing.set(false); // Liberar bloqueo
        resetItemCount(); // Resetear contador después de limpiar

        ConfigManager config = plugin.getConfigManager();

        // Mostrar resultado (sistema de profiling integrado)
        long elapsed = System.nanoTime() - profilingStart;
        // For example, 150_000_000 ns gives 0.15, printed as "0.15". That result is logged even if
        // nothing was removed, because it exceeds 0.1 s.
        double elapsedSec = elapsed / 1_000_000_000.0;
        String tiempoStr = String.format("%.2f", elapsedSec);

        if (config.shouldNotifyPlayers()) {
            String message = config.getMessageOrDefault("cleanup-complete",
                "&e[ClearQuick] &aLimpieza completada! &7Items: &c{items} &7| Orbes XP: &c{orbs}")
                .replace("{items}", String.valueOf(totalItems))
                .replace("{orbs}", String.valueOf(totalOrbs));

            plugin.broadcast(message);
        }

        // Loguear el resultado si hubo items o fue una limpieza significativa
        if (totalItems > 0 || totalOrbs > 0 || elapsedSec > 0.1) {
            String prefix = isEmergency ? "Limpieza de EMERGENCIA" : "Limpieza";
            plugin.getLogger().info(prefix + " completada: " + totalItems + " items, " +
                    totalOrbs + " orbes XP (" + tiempoStr + "s)");
        }
    }

    private String getChunkKey(Chunk chunk) {
        // For example, "world:3:-5". Chunks with the same coordinates in different worlds get
        // different keys.
        return chunk.getWorld().getName() + ":" + chunk.getX() + ":" + chunk.getZ();
    }

    private boolean isChunkRecentlyCleaned(String chunkKey) {
        Long lastCleaned = chunkCache.get(chunkKey);
        // An entry exactly CACHE_DURATION old no longer counts as recent.
        return lastCleaned != null &&
                (System.currentTimeMillis() - lastCleaned) < CACHE_DURATION;
    }

    private void markChunkAsCleaned(String chunkKey) {
        chunkCache.put(chunkKey, System.currentTimeMillis());
    }

    private void cleanCache() {
        long now = System.currentTimeMillis();

        // Uses strictly greater, so an entry exactly CACHE_DURATION old survives until the next
        // call, though it already counts as not recent.
        chunkCache.entrySet().removeIf(entry -> (now - entry.getValue()) > CACHE_DURATION);

        // Protección contra memory leak
        if (chunkCache.size() > 1000) {
            plugin.getLogger().warning("Cache de chunks muy grande (" + chunkCache.size() + " entradas), limpiando...");
            // After clearing everything, the next pass cleans every chunk, including recently
            // cleaned ones.
            chunkCache.clear();
        }
    }

    /**
     * Limpiar todos los items y orbes XP de forma síncrona.
     * Devuelve un resultado vacío si ya hay una limpieza en progreso.
     */
    public CleanupResult cleanEntitiesManually() {
        // A busy return of (0, 0) looks the same as a pass that found nothing.
        if (!isProcessing.compareAndSet(false, true)) {
            return new CleanupResult(0, 0);
        }
        try {
            // Clearing the cache first makes every loaded chunk in non-excluded worlds eligible.
            chunkCache.clear(); // Limpiar cache para limpieza completa
            return processAllChunksSync(); // Usar versión síncrona optimizada
        } finally {
            // The finally block releases the flag and resets the counter even if a chunk throws.
            isProcessing.set(false);
            resetItemCount();
        }
    }

    /**
     * Limpiar items sin mostrar countdown (para emergencias y auto-limpieza)
     */
    public void cleanAllItemsNoCountdown() {
        cleanAllItems(true);
    }

    public void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // Also clears the processing flag, whether or not a countdown task existed.
        isProcessing.set(false); // Asegurar que se libere el bloqueo
    }

    /**
     * Verifica si hay una limpieza en progreso
     */
    public boolean isProcessing() {
        return isProcessing.get();
    }

    /**
     * Obtener conteo aproximado de items en todos los mundos
     * Se actualiza periódicamente para evitar sobrecarga
     */
    public int getApproximateItemCount() {
        long currentTime = System.currentTimeMillis();

        // Actualizar el contador si ha pasado suficiente tiempo
        if (currentTime - lastItemCountUpdate > ITEM_COUNT_UPDATE_INTERVAL) {
            try {
                approximateItemCount.set(countItemsInWorlds());
                lastItemCountUpdate = currentTime;
            } catch (Exception e) {
                // lastItemCountUpdate is left unchanged here, so the next call tries the recount
                // again.
                plugin.getLogger().warning("Error al contar items, usando valor aproximado: " + e.getMessage());
            }
        }

        // Decrements after a reset can push the counter below zero. Callers never see a negative
        // value.
        return Math.max(0, approximateItemCount.get());
    }

    /**
     * Incrementar contador de items (llamado cuando spawea un item)
     */
    public void incrementItemCount() {
        approximateItemCount.incrementAndGet();
    }

    /**
     * Resetear contador de items (llamado después de limpieza)
     */
    public void resetItemCount() {
        approximateItemCount.set(0);
        // Also delays the next full recount by ITEM_COUNT_UPDATE_INTERVAL ms.
        lastItemCountUpdate = System.currentTimeMillis();
    }

    /**
     * Contar items en todos los mundos (operación costosa, solo usar ocasionalmente)
     */
    private int countItemsInWorlds() {
        List<String> excludedWorlds = plugin.getConfigManager().getExcludedWorlds();
        // Counts every Item entity in non-excluded worlds, including whitelisted ones.
        return Bukkit.getWorlds().stream()
            .filter(world -> !excludedWorlds.contains(world.getName()))
            .mapToInt(world -> world.getEntitiesByClass(Item.class).size())
            .sum();
    }

    /**
     * Clase para almacenar resultados de limpieza (Java Record)
     */
    public record CleanupResult(int itemsRemoved, int orbsRemoved) {
        /**
         * Creates an empty result, (0, 0).
         */
        public CleanupResult() {
            this(0, 0);
        }

        public int getTotal() {
            return itemsRemoved + orbsRemoved;
        }
    }
}
