package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Stand-in for Bukkit's HandlerList: unregisters a listener from every event.
 */
public final class HandlerList {

	public static void unregisterAll(Listener listener) {
		Bukkit.getPluginManager().unregisterEvents(listener);
	}
}
