// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
}
