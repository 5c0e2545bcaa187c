package com.melvozo.clearquick;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;

/**
 * Auto Cleanup por Muchos Items
 * Lleva un conteo aproximado de items en el mundo
 * y ejecuta limpieza de emergencia si se alcanza el umbral configurado
 */
public class ItemDropListener implements Listener {

    private final ClearQuick plugin;
    private volatile boolean emergencyScheduled = false;

    public ItemDropListener(ClearQuick plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after the other handlers. This handler only reads state and schedules work.
     * Spawns cancelled by another handler are not counted: their items never appear.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDrop(ItemSpawnEvent event) {
        // Solo procesar si la auto-limpieza está activada
        if (!plugin.getConfigManager().isAutoCleanupEnabled()) {
            return;
        }

        // Incrementar contador aproximado
        plugin.getItemCleaner().incrementItemCount();

        // No programar múltiples limpiezas si ya hay una en progreso
        if (emergencyScheduled || plugin.getItemCleaner().isProcessing()) {
            return;
        }

        // Verificar si se alcanzó el umbral
        int itemCount = plugin.getItemCleaner().getApproximateItemCount();
        // The threshold is captured here and reused by the delayed check.
        int threshold = plugin.getConfigManager().getAutoCleanupThreshold();

        if (itemCount >= threshold) {
            // Set before scheduling, so later spawns in the same tick do not queue more tasks. It
            // is cleared at the start of the task so that a new one can be scheduled afterwards.
            emergencyScheduled = true;

            // Programar limpieza de emergencia con 1 tick de delay
            SchedulerHelper.runTaskLater(plugin, () -> {
                emergencyScheduled = false;

                // Doble verificación antes de limpiar
                if (plugin.getItemCleaner().isProcessing()) {
                    return;
                }

                // The count is read again one tick later, so a recount or reset in between can
                // call off the cleanup.
                int currentCount = plugin.getItemCleaner().getApproximateItemCount();
                if (currentCount >= threshold) {
                    plugin.getLogger().warning("¡LIMPIEZA DE EMERGENCIA ACTIVADA! Detectados " +
                            currentCount + " items (umbral: " + threshold + ")");

                    // Limpieza inmediata sin countdown
                    plugin.getItemCleaner().cleanAllItemsNoCountdown();
                }
            }, 1L);
        }
    }
}
