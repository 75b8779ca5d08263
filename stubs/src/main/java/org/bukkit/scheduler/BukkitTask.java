package org.bukkit.scheduler;

/**
 * Stand-in for Bukkit's BukkitTask: a queued task.
 */
public interface BukkitTask {
}
