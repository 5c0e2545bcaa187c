// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Delays and periods are in ticks, 20 to a second. */
public interface BukkitScheduler {

    /** Runs at the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs off the tick thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
