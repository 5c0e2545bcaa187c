// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item. */
public interface Item extends Entity {

    ItemStack getItemStack();
}
