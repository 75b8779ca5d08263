package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI: sets each %identifier_params% through the expansion registered
 * under that identifier.
 */
public final class PlaceholderAPI {

	public static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
	private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

	/**
	 * A placeholder that no expansion answers stays as typed.
	 */
	public static String setPlaceholders(Player player, String text) {
		return PLACEHOLDER.matcher(text).replaceAll(match -> {
			final PlaceholderExpansion expansion = EXPANSIONS.get(match.group(1).toLowerCase());
			final String value = expansion == null ? null : expansion.onPlaceholderRequest(player, match.group(2));
			return Matcher.quoteReplacement(value == null ? match.group() : value);
		});
	}
}
