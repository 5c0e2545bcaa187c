// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.command;

public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
