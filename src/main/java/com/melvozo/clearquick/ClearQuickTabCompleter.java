package com.melvozo.clearquick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Autocompletado de /clearquick: sugiere los subcomandos para el primer argumento.
 */
public class ClearQuickTabCompleter implements TabCompleter {

    // Los subcomandos que maneja ClearQuickCommand
    private static final List<String> SUBCOMMANDS = Arrays.asList("reload", "interval", "clear", "toggle", "status");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Solo el primer argumento tiene sugerencias
        if (args.length == 1) {
            String typed = args[0].toLowerCase();
            for (String subcommand : SUBCOMMANDS) {
                if (subcommand.startsWith(typed)) {
                    completions.add(subcommand);
                }
            }
        }
        return completions;
    }
}
