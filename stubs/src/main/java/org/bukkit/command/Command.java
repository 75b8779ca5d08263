package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's Command: a named command with aliases, run and tab-completed through a
 * command map.
 */
public abstract class Command {

	private final String name;
	private List<String> aliases = new ArrayList<>();

	protected Command(String name) {
		this.name = name;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return List.of();
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public Command setAliases(List<String> aliases) {
		this.aliases = new ArrayList<>(aliases);
		return this;
	}

	/**
	 * Detaches this command from the map, as the host does: the map still knows it under every
	 * label, alias and prefixed label until they are removed from its known commands.
	 */
	public boolean unregister(CommandMap commandMap) {
		return true;
	}
}
