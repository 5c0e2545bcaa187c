package com.melvozo.clearquick;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * ClearQuick - Plugin para limpieza de items y orbes de XP
 *
 * Características:
 * - Limpieza periódica de items y orbes de XP
 * - Cuenta regresiva antes de la limpieza
 * - Limpieza automática de emergencia basada en umbrales (configurable)
 * - Comandos de administración en tiempo real
 */
public class ClearQuick extends JavaPlugin {

    private ConfigManager configManager;
    private ItemCleaner itemCleaner;
    private BukkitTask cleanupTask;

    // ── Ciclo de vida ──────────────────────────────────────────────────────────

    @Override
    public void onEnable() {
        Logger logger = getLogger();

        // 1. Inicializar componentes principales
        this.configManager = new ConfigManager(this);
        this.itemCleaner   = new ItemCleaner(this);

        // 2. Cargar configuración
        configManager.loadConfig();

        // 3. SEGURIDAD: Verificar que el comando existe en plugin.yml (previene NullPointerException)
        PluginCommand cmd = getCommand("clearquick");
        // getCommand returns null when plugin.yml does not declare the command. Returning here
        // skips the listener and the timer. configManager and itemCleaner already exist at this
        // point, which is why onDisable null-checks each field separately.
        if (cmd == null) {
            logger.severe("¡Error crítico! El comando 'clearquick' no está definido en plugin.yml");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        cmd.setExecutor(new ClearQuickCommand(this));
        cmd.setTabCompleter(new ClearQuickTabCompleter());

        // 4. Registrar listener
        getServer().getPluginManager().registerEvents(new ItemDropListener(this), this);

        // 5. Inicializar contador de items
        SchedulerHelper.runTask(this, () -> {
            itemCleaner.resetItemCount();
            logger.info("Contador de items inicializado");
        });

        // 6. Iniciar tarea de limpieza periódica
        startCleanupTask();

        // 7. Log de estado
        logger.info("ClearQuick v" + getDescription().getVersion() + " habilitado!");
        logger.info("Plataforma: Spigot/Paper (optimizado)");
        logger.info("Intervalo de limpieza: " + configManager.getInterval() + " segundos");
        logger.info("Limpieza automática de emergencia: " +
                    (configManager.isAutoCleanupEnabled() ? "Habilitada (umbral: " + configManager.getAutoCleanupThreshold() + " items)" : "Deshabilitada"));
        logger.info("Modo: Detección en tiempo real (sin verificación periódica)");
    }

    @Override
    public void onDisable() {
        // cleanupTask can be null here if onEnable returned early or cleanup was disabled.
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }
        if (itemCleaner != null) {
            itemCleaner.cancelCountdown();
        }
        getLogger().info("ClearQuick deshabilitado!");
    }

    // ── Gestión de la tarea de limpieza ─────────────────────────────────────────

    /**
     * Inicia o reinicia la tarea periódica de limpieza.
     *
     * En cada ciclo la tarea inicia la cuenta regresiva de limpieza. El primer
     * aviso se programa de modo que la cuenta regresiva ocupe los últimos
     * segundos del intervalo.
     */
    public void startCleanupTask() {
        // Cancel the previous timer first, so that a reload or interval change never leaves two
        // timers running.
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }

        if (!configManager.isEnabled()) {
            getLogger().info("Limpieza automática deshabilitada");
            return;
        }

        int intervalSeconds = configManager.getInterval();
        // Timer period in ticks at 20 per second, so 300 s becomes 6000 ticks.
        long period = intervalSeconds * 20L;

        int countdownDuration = ItemCleaner.getCountdownDuration(intervalSeconds);
        // Delay before the first run, in ticks at 20 per second. max(1, ...) keeps it at least 20
        // ticks even when the countdown is as long as or longer than the interval. Example:
        // interval 300 and a countdown of 10 give 290 × 20 = 5800 ticks.
        long delay = Math.max(1, intervalSeconds - countdownDuration) * 20L;

        cleanupTask = SchedulerHelper.runTaskTimer(this, () -> {
            // This is checked again on every run, so a disabled setting skips the countdown even
            // while the timer is still scheduled.
            if (configManager.isEnabled()) {
                itemCleaner.startCleanupCountdown();
            }
        }, delay, period);

        getLogger().info("Tarea de limpieza iniciada: intervalo=" + intervalSeconds
                + "s | countdown=" + countdownDuration
                + "s | primer aviso en ~" + (intervalSeconds - countdownDuration) + "s");
    }

    /** Detiene la tarea de limpieza sin reiniciarla. */
    public void stopCleanupTask() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
            getLogger().info("Tarea de limpieza detenida");
        }
    }

    // ── Getters ────────────────────────────────────────────────────────────────

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ItemCleaner getItemCleaner() {
        return itemCleaner;
    }

    // ── Utilidades ────────────────────────────────────────────────────────

    /**
     * Envía un mensaje a todos los jugadores que tienen el permiso "clearquick.notify".
     * Traduce los códigos '&' a colores (ChatColor).
     */
    public void broadcast(String message) {
        // The message is translated once. The console gets a copy with colours stripped, and
        // players without the permission get nothing.
        String translatedMessage = ChatColor.translateAlternateColorCodes('&', message);
        getLogger().info(ChatColor.stripColor(translatedMessage));
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("clearquick.notify")) {
                player.sendMessage(translatedMessage);
            }
        }
    }
}
