/*
 * Copies the meta in and out; setItemMeta(null) throws here, whereas Bukkit clears the meta.
 */
package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Stand-in for Bukkit's ItemStack: a material, an amount and a meta, handed out and taken back as
 * copies.
 */
public class ItemStack {

	private final Material type;
	private int amount = 1;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	public ItemMeta getItemMeta() {
		if (meta != null)
			return meta.clone();
		return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
		return true;
	}

	public void lore(List<? extends Component> lore) {
		final ItemMeta meta = getItemMeta();
		meta.lore(lore);
		setItemMeta(meta);
	}
}
