// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.entity;

public interface Entity {

    /** Takes the entity out of its chunk. */
    void remove();
}
