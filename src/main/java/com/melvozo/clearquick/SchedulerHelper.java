package com.melvozo.clearquick;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Helper para programar tareas con el scheduler de Bukkit
 */
public class SchedulerHelper {

    private SchedulerHelper() {
        // Utility class
    }

    /**
     * Ejecutar tarea de forma asíncrona
     */
    public static BukkitTask runTaskAsynchronously(final Plugin plugin, final Runnable task) {
        // The task runs off the main thread, where Bukkit world and entity calls must not be made.
        return Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    /**
     * Ejecutar tarea en el thread principal
     */
    public static BukkitTask runTask(final Plugin plugin, final Runnable task) {
        // Runs on the main thread at the next tick.
        return Bukkit.getScheduler().runTask(plugin, task);
    }

    /**
     * Ejecutar tarea repetitiva
     */
    public static BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // delay and period are in server ticks, 20 per second at the normal rate.
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    /**
     * Ejecutar tarea con delay
     */
    public static BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }
}
