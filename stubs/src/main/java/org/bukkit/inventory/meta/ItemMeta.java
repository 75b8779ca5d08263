/*
 * A clone gets its own tag container, so tags set on a clone leave the original's tags unchanged;
 * name and lore are shared.
 */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Stand-in for Bukkit's ItemMeta: an item's display name, lore and tags.
 */
public class ItemMeta implements PersistentDataHolder, Cloneable {

	private Component displayName;
	private List<Component> lore;
	private PersistentDataContainer data = new PersistentDataContainer();

	public Component displayName() {
		return displayName;
	}

	public void displayName(Component displayName) {
		this.displayName = displayName;
	}

	public List<Component> lore() {
		return lore;
	}

	public void lore(List<? extends Component> lore) {
		this.lore = lore == null ? null : List.copyOf(lore);
	}

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return data;
	}

	@Override
	public ItemMeta clone() {
		try {
			final ItemMeta copy = (ItemMeta) super.clone();
			copy.data = data.copy();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
