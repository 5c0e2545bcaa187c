// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods are registered with PluginManager.registerEvents. */
public interface Listener {
}
