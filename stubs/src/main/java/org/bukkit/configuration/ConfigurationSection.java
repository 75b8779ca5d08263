/*
 * Keeps keys in insertion order; a path splits at its first dot and recurses into the section
 * under that key, and each section records its full dotted path for getCurrentPath.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection: values and nested sections, reached by dotted paths.
 */
public class ConfigurationSection {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final String path;

	protected ConfigurationSection(String path) {
		this.path = path;
	}

	public String getCurrentPath() {
		return path;
	}

	/**
	 * With deep, the paths of nested sections' keys too, after their section's.
	 */
	public Set<String> getKeys(boolean deep) {
		final Set<String> keys = new LinkedHashSet<>();
		values.forEach((key, value) -> {
			keys.add(key);
			if (deep && value instanceof ConfigurationSection section)
				section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
		});
		return keys;
	}

	public Object get(String path) {
		final int dot = path.indexOf('.');
		if (dot < 0)
			return values.get(path);
		return values.get(path.substring(0, dot)) instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
	}

	/**
	 * A null value removes the path; a map or a section is copied in as a new section.
	 */
	public void set(String path, Object value) {
		final int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null)
				values.remove(path);
			else
				values.put(path, wrap(path, value));
			return;
		}
		final String key = path.substring(0, dot);
		if (!(values.get(key) instanceof ConfigurationSection)) {
			if (value == null)
				return;
			values.put(key, new ConfigurationSection(child(key)));
		}
		((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
	}

	/**
	 * This is the same test as isSet here, because nothing in this class looks at defaults;
	 * Bukkit's contains also counts default values.
	 */
	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean isSet(String path) {
		return get(path) != null;
	}

	public boolean isString(String path) {
		return get(path) instanceof String;
	}

	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		final Object value = get(path);
		return value == null ? def : value.toString();
	}

	public boolean getBoolean(String path, boolean def) {
		return get(path) instanceof Boolean value ? value : def;
	}

	/**
	 * Every element becomes text through String.valueOf, so a null element becomes "null"; Bukkit
	 * keeps only strings and primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		final List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values)
			values.forEach(value -> list.add(String.valueOf(value)));
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection section ? section : null;
	}

	protected Map<String, Object> toMap() {
		final Map<String, Object> map = new LinkedHashMap<>();
		values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
		return map;
	}

	protected void putAll(Map<?, ?> map) {
		map.forEach((key, value) -> values.put(String.valueOf(key), wrap(String.valueOf(key), value)));
	}

	private String child(String key) {
		return path.isEmpty() ? key : path + "." + key;
	}

	private Object wrap(String key, Object value) {
		final Object plain = value instanceof ConfigurationSection section ? section.toMap() : value;
		if (!(plain instanceof Map<?, ?> map))
			return plain;
		final ConfigurationSection section = new ConfigurationSection(child(key));
		section.putAll(map);
		return section;
	}
}
