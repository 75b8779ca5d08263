package org.bukkit;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's NamespacedKey: a plugin's namespace and a key. Like Paper, it refuses a key
 * with characters outside [a-z0-9/._-], upper case among them.
 */
public record NamespacedKey(String namespace, String key) {

	/**
	 * Namespace goes unchecked, unlike Bukkit.
	 */
	public NamespacedKey {
		if (!key.matches("[a-z0-9/._-]+"))
			throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
	}

	public NamespacedKey(Plugin plugin, String key) {
		this(plugin.getName().toLowerCase(), key);
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
