package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitScheduler: queues a task for the server's next tick.
 */
public interface BukkitScheduler {

	BukkitTask runTask(Plugin plugin, Runnable task);
}
