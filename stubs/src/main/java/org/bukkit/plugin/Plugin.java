package org.bukkit.plugin;

import java.util.logging.Logger;

/**
 * Stand-in for Bukkit's Plugin: a loaded plugin, known by its description.
 */
public interface Plugin {

	PluginDescriptionFile getDescription();

	Logger getLogger();

	default String getName() {
		return getDescription().getName();
	}
}
