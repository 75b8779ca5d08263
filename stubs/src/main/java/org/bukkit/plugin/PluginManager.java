package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Paper's plugin manager: the plugins by name, and the listeners that events are
 * handed to. Like Paper's, it keeps the command map in its field commandMap.
 */
public class PluginManager {

	@SuppressWarnings("unused")
	private final SimpleCommandMap commandMap;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public PluginManager(SimpleCommandMap commandMap) {
		this.commandMap = commandMap;
	}

	public void addPlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	/**
	 * A plugin whose enabling throws is disabled again.
	 */
	public void enablePlugin(Plugin plugin) {
		Bukkit.getServer().out.println("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (RuntimeException e) {
			e.printStackTrace();
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (((JavaPlugin) plugin).isEnabled())
			Bukkit.getServer().out.println("[" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		((JavaPlugin) plugin).setEnabled(false);
	}

	/**
	 * The plugin is ignored; Bukkit rejects a disabled plugin.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void unregisterEvents(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands the event to each listener's @EventHandler methods that take its type.
	 */
	public void callEvent(Event event) {
		// Handlers run in registration order; Bukkit sorts them by priority and also finds
		// non-public handler methods.
		for (final Listener listener : listeners)
			for (final Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
					try {
						method.invoke(listener, event);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
	}
}
