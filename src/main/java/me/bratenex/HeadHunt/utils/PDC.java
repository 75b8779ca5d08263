package me.bratenex.HeadHunt.utils;

import me.bratenex.HeadHunt.Loader;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;

/**
 * Text values of a persistent data holder (a head's TileState, an item's ItemMeta) under the
 * plugin's keys. Paper takes only lower-case keys, so names are lower-cased.
 */
public class PDC {

	private final PersistentDataContainer container;

	public PDC(PersistentDataHolder holder) {
		this.container = holder.getPersistentDataContainer();
	}

	/**
	 * Names differing only in case share one key. Loader.main gives the namespace and must be set
	 * before any key is built.
	 */
	private static NamespacedKey key(String name) {
		return new NamespacedKey(Loader.main, name.toLowerCase());
	}

	public boolean hasString(String name) {
		return container.has(key(name), PersistentDataType.STRING);
	}

	public String getString(String name) {
		// Null when nothing is stored under the name.
		return container.get(key(name), PersistentDataType.STRING);
	}

	public void setString(String name, String value) {
		container.set(key(name), PersistentDataType.STRING, value);
	}
}
