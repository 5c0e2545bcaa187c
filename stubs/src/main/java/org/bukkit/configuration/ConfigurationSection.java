// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    /** The keys of this section; deep keys are not listed by the stand-in. */
    Set<String> getKeys(boolean deep);

    String getString(String path);
}
