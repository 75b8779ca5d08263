package org.bukkit.block;

/**
 * Stand-in for Bukkit's BlockState: a snapshot of a block.
 */
public class BlockState {
}
