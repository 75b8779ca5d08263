package org.bukkit.event;

/**
 * Stand-in for Bukkit's Event: something that happened, handed to the listeners.
 */
public abstract class Event {
}
