// Stand-in for the Bukkit API, written for ClearQuick: only the members the plugin calls.
package org.bukkit.command;

/** The command being run, handed to executors and tab completers. */
public abstract class Command {
}
