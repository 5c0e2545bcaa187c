// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Entity;

public interface World {

    String getName();

    Chunk[] getLoadedChunks();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
}
