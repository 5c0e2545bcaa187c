// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit;

/** A handful of item types, enough to drop items by name from the stand-in's console. */
public enum Material {
    ARROW, BONE, COBBLESTONE, DIAMOND, DIRT, EMERALD, GOLD_INGOT, GUNPOWDER, IRON_INGOT,
    NETHERITE_INGOT, OAK_LOG, ROTTEN_FLESH, SAND, STONE, STRING, WHEAT_SEEDS
}
