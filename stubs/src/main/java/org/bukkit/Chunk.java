// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {

    /** A copy: removing entities while iterating over it is safe. */
    Entity[] getEntities();

    World getWorld();

    int getX();

    int getZ();
}
