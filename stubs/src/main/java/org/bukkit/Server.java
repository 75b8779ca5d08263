/*
 * Paper's Server is an interface; this class creates three worlds and registers itself with
 * Bukkit.
 */
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for Paper's Server: the one running server's players, worlds, plugins, commands and
 * task queue. What it says is printed to its output.
 */
public class Server {

	public final PrintStream out;
	protected final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final PluginManager pluginManager = new PluginManager(commandMap);
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	// Tasks may be queued from any thread; the server runs them on its own, once a tick.
	protected final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final BukkitScheduler scheduler = (plugin, task) -> {
		tasks.add(task);
		return new BukkitTask() {
		};
	};

	public Server(PrintStream out) {
		this.out = out;
		for (final String name : List.of("world", "world_nether", "world_the_end"))
			worlds.put(name, new World(name));
		Bukkit.setServer(this);
	}

	public String getName() {
		return "Paper stand-in";
	}

	public String getVersion() {
		return "stand-in";
	}

	public boolean getOnlineMode() {
		// Always offline mode, whatever the server configuration says.
		return false;
	}

	public Collection<Player> getOnlinePlayers() {
		return List.copyOf(players.values());
	}

	public Player getPlayer(String name) {
		// Exact name only, ignoring case; CraftBukkit's getPlayer also accepts the start of a
		// name.
		return players.get(name.toLowerCase());
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public SimpleCommandMap getCommandMap() {
		return commandMap;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		out.println(sender.getName() + " issued server command: /" + commandLine);
		if (commandMap.dispatch(sender, commandLine))
			return true;
		sender.sendMessage(Component.text("Unknown command: " + commandLine.split(" ")[0]));
		return false;
	}
}
