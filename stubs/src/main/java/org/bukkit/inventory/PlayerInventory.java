package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Bukkit's PlayerInventory: a player's items, without a size limit.
 */
public class PlayerInventory {

	private final List<ItemStack> items = new ArrayList<>();

	/**
	 * Returns the items that did not fit: none.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		this.items.addAll(Arrays.asList(items));
		return new HashMap<>();
	}

	public ItemStack[] getContents() {
		// Unlike Bukkit, there are no null empty slots.
		return items.toArray(new ItemStack[0]);
	}

	public void remove(ItemStack item) {
		items.remove(item);
	}
}
