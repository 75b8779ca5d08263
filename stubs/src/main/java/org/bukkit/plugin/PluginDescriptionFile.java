/*
 * A missing name, version or main becomes the text "null" here, whereas Bukkit throws
 * InvalidDescriptionException.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's PluginDescriptionFile: a plugin's name, version and main class, from its
 * plugin.yml.
 */
public class PluginDescriptionFile {

	private final String name;
	private final String version;
	private final String main;

	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
	}

	public PluginDescriptionFile(InputStream stream) {
		final Map<String, Object> yml = new Yaml().load(stream);
		this.name = String.valueOf(yml.get("name"));
		this.version = String.valueOf(yml.get("version"));
		this.main = String.valueOf(yml.get("main"));
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}
}
