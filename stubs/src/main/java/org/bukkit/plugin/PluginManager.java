// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    /** Calls onDisable and cancels the plugin's tasks. */
    void disablePlugin(Plugin plugin);
}
