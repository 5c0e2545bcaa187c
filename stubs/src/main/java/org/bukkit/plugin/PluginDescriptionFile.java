// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.plugin;

import java.util.List;

/** What the host read from a plugin's plugin.yml. */
public class PluginDescriptionFile {

    private final String version;
    private final List<String> commands;

    public PluginDescriptionFile(String version, List<String> commands) {
        this.version = version;
        this.commands = commands;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getCommands() {
        return commands;
    }
}
