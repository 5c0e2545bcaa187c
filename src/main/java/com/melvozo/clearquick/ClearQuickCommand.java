/*
 * Handles the /clearquick admin command: it checks the admin permission, routes the first argument
 * (case-insensitive) to one handler, and always returns true. Handlers work through the plugin's
 * ConfigManager and ItemCleaner. Any change to the interval or the enabled flag is written to the
 * config first and then followed by startCleanupTask or stopCleanupTask, because the timer reads
 * both values from the config when it is rescheduled.
 */
package com.melvozo.clearquick;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Comandos de administración: /clearquick <subcomando>
 */
public class ClearQuickCommand implements CommandExecutor {

    /**
     * Shared plugin instance; every handler reaches the config manager, the cleaner and the task
     * controls through it.
     */
    private final ClearQuick plugin;

    public ClearQuickCommand(ClearQuick plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before any argument handling, so a sender without
        // clearquick.admin never sees the help text either.
        if (!sender.hasPermission("clearquick.admin")) {
            sender.sendMessage(ChatColor.RED + "No tienes permisos para usar este comando.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing lets "Reload" or "STATUS" match; any unknown subcommand falls back to the
        // help listing.
        switch (args[0].toLowerCase()) {
            case "reload":   handleReload(sender);        break;
            case "interval": handleInterval(sender, args); break;
            case "clear":    handleClear(sender);         break;
            case "toggle":   handleToggle(sender);        break;
            case "status":   handleStatus(sender);        break;
            default:         sendHelp(sender);            break;
        }

        // Returning true even for bad input stops Bukkit from also printing the usage text from
        // plugin.yml, since the handlers already reply themselves.
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== ClearQuick Comandos ===");
        sender.sendMessage(ChatColor.YELLOW + "/clearquick reload"                  + ChatColor.WHITE + " - Recargar configuración");
        sender.sendMessage(ChatColor.YELLOW + "/clearquick interval <segundos>"     + ChatColor.WHITE + " - Cambiar intervalo de limpieza");
        sender.sendMessage(ChatColor.YELLOW + "/clearquick clear"                   + ChatColor.WHITE + " - Limpiar items y orbes manualmente");
        sender.sendMessage(ChatColor.YELLOW + "/clearquick toggle"                  + ChatColor.WHITE + " - Activar/desactivar limpieza automática");
        sender.sendMessage(ChatColor.YELLOW + "/clearquick status"                  + ChatColor.WHITE + " - Ver estado del plugin");
    }

    private void handleReload(CommandSender sender) {
        // The reload must come before startCleanupTask so the restarted timer reads the new
        // interval and enabled flag; if the reloaded config is disabled, startCleanupTask cancels
        // the old task and schedules nothing.
        plugin.getConfigManager().reloadConfig(); // Imprime logs internamente
        plugin.startCleanupTask();                // Reinicia tarea con nuevo intervalo
        ConfigManager config = plugin.getConfigManager();

        sender.sendMessage(ChatColor.GREEN + "Configuración recargada exitosamente!");
        sender.sendMessage(ChatColor.YELLOW + "Intervalo activo: " + ChatColor.WHITE + config.getInterval() + " segundos");
        sender.sendMessage(ChatColor.YELLOW + "Threshold activo: " + ChatColor.WHITE + config.getAutoCleanupThreshold() + " items");
    }

    private void handleInterval(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Uso: /clearquick interval <segundos>");
            return;
        }
        try {
            // parseInt throws NumberFormatException for text and for values beyond int range, such
            // as "99999999999"; the first catch below handles both.
            int interval = Integer.parseInt(args[1]);

            // Accepted range is 30 to 86400 inclusive: 29 is rejected and 30 passes.
            if (interval < 30) {
                sender.sendMessage(ChatColor.RED + "El intervalo mínimo es de 30 segundos.");
                return;
            }
            if (interval > 86400) {
                sender.sendMessage(ChatColor.RED + "El intervalo máximo es de 86400 segundos (24 horas).");
                return;
            }

            // The value is stored in memory and on disk before the restart, so the new timer uses
            // it. With 300, the first warning comes at about 300 minus the countdown duration.
            plugin.getConfigManager().setInterval(interval);
            plugin.startCleanupTask();

            sender.sendMessage(ChatColor.GREEN + "✓ Intervalo cambiado a " + interval + " segundos (guardado en config.yml)");
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Por favor ingresa un número válido.");
        } catch (Exception e) {
            plugin.getLogger().severe("Error al cambiar intervalo: " + e.getMessage());
            sender.sendMessage(ChatColor.RED + "Error al cambiar el intervalo. Revisa los logs del servidor.");
        }
    }

    private void handleClear(CommandSender sender) {
        // Refuses a manual run while the cleaner reports a cleanup in progress, so two runs never
        // overlap.
        if (plugin.getItemCleaner().isProcessing()) {
            sender.sendMessage(ChatColor.RED + "Ya hay una limpieza en progreso. Por favor espera.");
            return;
        }

        sender.sendMessage(ChatColor.YELLOW + "Iniciando limpieza manual de items y orbes de XP...");

        try {
            // The removal counts come back in the result and are reported separately, with their
            // sum as the total.
            ItemCleaner.CleanupResult result = plugin.getItemCleaner().cleanEntitiesManually();

            sender.sendMessage(ChatColor.GREEN  + "¡Limpieza completada!");
            sender.sendMessage(ChatColor.GREEN  + "Items removidos:    " + ChatColor.RED + result.itemsRemoved());
            sender.sendMessage(ChatColor.GREEN  + "Orbes XP removidos: " + ChatColor.RED + result.orbsRemoved());
            sender.sendMessage(ChatColor.GREEN  + "Total:              " + ChatColor.RED + result.getTotal());
        } catch (Exception e) {
            plugin.getLogger().severe("Error durante limpieza manual: " + e.getMessage());
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "Error durante la limpieza. Revisa los logs del servidor.");
        }
    }

    private void handleToggle(CommandSender sender) {
        ConfigManager config = plugin.getConfigManager();
        // The old state is read before flipping it, and the branch below uses that old value:
        // false means cleanup was off and is now on.
        boolean currentState = config.isEnabled();
        config.setEnabled(!currentState);   // setEnabled guarda en disco

        // setEnabled has already run, so startCleanupTask sees enabled=true and schedules. In the
        // other branch, stopCleanupTask cancels the task and clears it.
        if (!currentState) {
            plugin.startCleanupTask();
            sender.sendMessage(ChatColor.GREEN + "Limpieza automática activada.");
        } else {
            plugin.stopCleanupTask();
            sender.sendMessage(ChatColor.RED + "Limpieza automática desactivada.");
        }
    }

    private void handleStatus(CommandSender sender) {
        ConfigManager config = plugin.getConfigManager();
        int interval = config.getInterval();
        // Uses the same helper as startCleanupTask, so the countdown shown here matches the
        // running schedule for the current interval.
        int countdownDuration = ItemCleaner.getCountdownDuration(interval);

        sender.sendMessage(ChatColor.GOLD + "=== Estado de ClearQuick ===");
        sender.sendMessage(ChatColor.YELLOW + "Estado: " + (config.isEnabled() ? ChatColor.GREEN + "Activado" : ChatColor.RED + "Desactivado"));
        sender.sendMessage(ChatColor.YELLOW + "Intervalo: " + ChatColor.WHITE + interval + " segundos");
        sender.sendMessage(ChatColor.YELLOW + "Countdown: " + ChatColor.WHITE + "últimos " + countdownDuration + "s del intervalo");
        sender.sendMessage(ChatColor.YELLOW + "Notificar jugadores: " + (config.shouldNotifyPlayers() ? ChatColor.GREEN + "Sí" : ChatColor.RED + "No"));
        sender.sendMessage(ChatColor.YELLOW + "Limpieza emergencia: " + (config.isAutoCleanupEnabled() ? ChatColor.GREEN + "Activada (umbral: " + config.getAutoCleanupThreshold() + ")" : ChatColor.RED + "Desactivada"));
        sender.sendMessage(ChatColor.YELLOW + "Limpiar items: "                + (config.shouldCleanItems() ? ChatColor.GREEN + "Sí" : ChatColor.RED + "No"));
        sender.sendMessage(ChatColor.YELLOW + "Limpiar XP Orbs: "              + (config.shouldCleanXpOrbs() ? ChatColor.GREEN + "Sí" : ChatColor.RED + "No"));
    }
}
