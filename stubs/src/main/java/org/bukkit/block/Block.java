package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Stand-in for Bukkit's Block: a block of a world that keeps its type and, as a player head, its
 * tags.
 */
public class Block {

	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	// The head's tile data, written back by TileState.update
	PersistentDataContainer data;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type, boolean applyPhysics) {
		if (this.type != type)
			data = type == Material.PLAYER_HEAD ? new PersistentDataContainer() : null;
		this.type = type;
	}

	/**
	 * A snapshot: a head's tags change on the block only when the state is updated.
	 */
	public BlockState getState() {
		return data == null ? new BlockState() : new TileState(this, data.copy());
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}
}
