package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the placeholders under its
 * identifier once registered.
 */
public abstract class PlaceholderExpansion {

	public abstract String getIdentifier();

	public abstract String getAuthor();

	public abstract String getVersion();

	/**
	 * Null when the placeholder is unknown.
	 */
	public String onPlaceholderRequest(Player player, String params) {
		return null;
	}

	public boolean register() {
		return PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
	}

	public boolean unregister() {
		return PlaceholderAPI.EXPANSIONS.remove(getIdentifier().toLowerCase(), this);
	}
}
