// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
