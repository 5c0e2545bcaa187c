// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.scheduler;

public interface BukkitTask {

    /** Stops the task for good. */
    void cancel();
}
