// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.event.entity;

/** Fired when an item is dropped, before it is added to its chunk. */
public class ItemSpawnEvent {
}
