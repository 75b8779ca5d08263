/*
 * Defaults are kept apart from the values and get never returns them, unlike Bukkit; only save
 * uses them, filling paths that have no value when copyDefaults is set.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration: a configuration read from and saved to YAML through
 * SnakeYAML.
 */
public class YamlConfiguration extends ConfigurationSection {

	private final YamlConfigurationOptions options = new YamlConfigurationOptions();
	private final Map<String, Object> defaults = new LinkedHashMap<>();

	public YamlConfiguration() {
		super("");
	}

	/**
	 * A file that is missing or can't be read gives an empty configuration, as on Paper.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return loadConfiguration(reader);
		} catch (NoSuchFileException e) {
			return new YamlConfiguration();
		} catch (IOException | RuntimeException e) {
			System.err.println("Cannot load " + file + ": " + e);
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		final YamlConfiguration config = new YamlConfiguration();
		if (new Yaml().load(reader) instanceof Map<?, ?> map)
			config.putAll(map);
		return config;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public YamlConfigurationOptions options() {
		return options;
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults)
			defaults.forEach((path, value) -> {
				if (!isSet(path))
					set(path, value);
			});
		final DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		final String header = options.header == null ? "" : options.header.replaceAll("(?m)^", "# ") + "\n";
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), header + new Yaml(dumper).dump(toMap()));
	}
}
