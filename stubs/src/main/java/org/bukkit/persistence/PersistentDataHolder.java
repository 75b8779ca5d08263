package org.bukkit.persistence;

/**
 * Stand-in for Bukkit's PersistentDataHolder: something that carries tags.
 */
public interface PersistentDataHolder {

	PersistentDataContainer getPersistentDataContainer();
}
