package org.bukkit.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Bukkit's SimpleCommandMap: commands under their label, aliases and "prefix:label";
 * dispatches and tab-completes a command line.
 */
public class SimpleCommandMap implements CommandMap {

	private final Map<String, Command> knownCommands = new LinkedHashMap<>();

	@Override
	public Map<String, Command> getKnownCommands() {
		return knownCommands;
	}

	/**
	 * A label or alias already taken stays with its command; the prefixed label always registers.
	 */
	@Override
	public boolean register(String fallbackPrefix, Command command) {
		final String label = command.getLabel().toLowerCase();
		knownCommands.put(fallbackPrefix.toLowerCase() + ":" + label, command);
		final boolean registered = knownCommands.putIfAbsent(label, command) == null;
		for (final String alias : command.getAliases())
			knownCommands.putIfAbsent(alias.toLowerCase(), command);
		return registered;
	}

	/**
	 * False when no command has the line's label.
	 */
	public boolean dispatch(CommandSender sender, String commandLine) {
		final String[] split = commandLine.split(" ");
		final Command command = knownCommands.get(split[0].toLowerCase());
		if (command == null)
			return false;
		try {
			command.execute(sender, split[0], Arrays.copyOfRange(split, 1, split.length));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
		}
		return true;
	}

	/**
	 * The labels that start the line, or the command's own completions of its arguments.
	 */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		final String[] split = commandLine.split(" ", -1);
		// Unlike Bukkit, labels are offered without checking the sender's permission.
		if (split.length == 1)
			return knownCommands.keySet().stream().filter(label -> label.startsWith(commandLine.toLowerCase())).toList();
		final Command command = knownCommands.get(split[0].toLowerCase());
		return command == null ? List.of() : command.tabComplete(sender, split[0], Arrays.copyOfRange(split, 1, split.length));
	}
}
