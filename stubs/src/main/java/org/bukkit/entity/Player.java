// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
