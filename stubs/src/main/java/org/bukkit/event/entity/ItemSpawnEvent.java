// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.event.Cancellable;

/** Fired when an item is dropped, before it is added to its chunk; cancelled, the item is not added. */
public class ItemSpawnEvent implements Cancellable {

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
