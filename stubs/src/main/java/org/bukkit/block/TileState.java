package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Stand-in for Bukkit's TileState: a snapshot of a player head with its tags.
 */
public class TileState extends BlockState implements PersistentDataHolder {

	private final Block block;
	private final PersistentDataContainer data;

	TileState(Block block, PersistentDataContainer data) {
		this.block = block;
		this.data = data;
	}

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return data;
	}

	/**
	 * Writes the tags to the block; unless forced, only while it is still a player head.
	 */
	public boolean update(boolean force, boolean applyPhysics) {
		if (!force && block.getType() != Material.PLAYER_HEAD)
			return false;
		block.setType(Material.PLAYER_HEAD, applyPhysics);
		block.data = data.copy();
		return true;
	}
}
