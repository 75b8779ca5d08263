package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's EquipmentSlot: the hand a player uses.
 */
public enum EquipmentSlot {
	HAND, OFF_HAND
}
