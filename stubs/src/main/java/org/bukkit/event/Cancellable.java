// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.event;

/** An event that a handler can cancel, so that what it announces does not happen. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
