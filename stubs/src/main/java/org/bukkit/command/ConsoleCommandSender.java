package org.bukkit.command;

/**
 * Stand-in for Bukkit's ConsoleCommandSender: the server console, which has every permission.
 */
public class ConsoleCommandSender extends CommandSender {

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}
}
