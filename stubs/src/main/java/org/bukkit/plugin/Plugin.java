// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.plugin;

public interface Plugin {

    void onEnable();

    void onDisable();
}
