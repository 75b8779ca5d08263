package org.bukkit.event;

/**
 * Stand-in for Bukkit's Listener: an object whose @EventHandler methods get events.
 */
public interface Listener {
}
