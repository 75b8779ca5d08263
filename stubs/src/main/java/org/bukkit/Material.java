package org.bukkit;

/**
 * Stand-in for Bukkit's Material: the few block types that the plugin and the console use.
 */
public enum Material {
	AIR, STONE, DIRT, PLAYER_HEAD
}
