package me.bratenex.HeadHunt.utils;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * A block's position, written "world.x.y.z" in block coordinates.
 */
public class PositionInternal {

	private final String world;
	private final int x;
	private final int y;
	private final int z;

	public PositionInternal(Location location) {
		this.world = location.getWorld().getName();
		this.x = location.getBlockX();
		this.y = location.getBlockY();
		this.z = location.getBlockZ();
	}

	/**
	 * The last three parts are x, y and z; the rest is the world's name, whose '_' the stored form
	 * turned into '.', so "world.the.end.1.2.3" is in world_the_end.
	 */
	public PositionInternal(String position) {
		// Needs four or more parts, since fewer give copyOf a negative length and it throws; a
		// non-number coordinate throws from parseInt.
		final String[] parts = position.split("\\.");
		final int n = parts.length;
		this.world = String.join("_", Arrays.copyOf(parts, n - 3));
		this.x = Integer.parseInt(parts[n - 3]);
		this.y = Integer.parseInt(parts[n - 2]);
		this.z = Integer.parseInt(parts[n - 1]);
	}

	public Block getBlock() {
		// An unloaded world gives null here, and then a NullPointerException.
		return Bukkit.getWorld(world).getBlockAt(x, y, z);
	}

	/**
	 * A readable form for messages, without MiniMessage tags.
	 */
	public String getReadable() {
		return x + ", " + y + ", " + z + " in " + world;
	}

	@Override
	public String toString() {
		// Parses back through the String constructor: "world_the_end.2.64.0" gives world_the_end
		// again.
		return world + "." + x + "." + y + "." + z;
	}
}
