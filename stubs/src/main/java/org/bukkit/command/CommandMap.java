package org.bukkit.command;

import java.util.Map;

/**
 * Stand-in for Bukkit's CommandMap: the commands known by label.
 */
public interface CommandMap {

	boolean register(String fallbackPrefix, Command command);

	Map<String, Command> getKnownCommands();
}
