package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin: a plugin loaded from its jar, with its description, data folder
 * and resources. As on Paper, these are known already while the plugin is constructed.
 */
public abstract class JavaPlugin implements Plugin {

	private static PluginDescriptionFile nextDescription;
	private static File nextDataFolder;
	private static ClassLoader nextClassLoader;

	private final PluginDescriptionFile description = nextDescription;
	private final File dataFolder = nextDataFolder;
	private final ClassLoader classLoader = nextClassLoader;
	private final Logger logger = Logger.getLogger(description.getName());
	private boolean enabled;

	/**
	 * What the next plugin constructed is given; the server calls this before it constructs one.
	 */
	public static void prepare(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
		nextDescription = description;
		nextDataFolder = dataFolder;
		nextClassLoader = classLoader;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Calls onEnable or onDisable when the state changes.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public InputStream getResource(String name) {
		return classLoader.getResourceAsStream(name);
	}

	public Reader getTextResource(String name) {
		final InputStream stream = getResource(name);
		return stream == null ? null : new InputStreamReader(stream, StandardCharsets.UTF_8);
	}

	/**
	 * Copies the resource into the data folder; an existing file stays unless replace is set.
	 */
	public void saveResource(String name, boolean replace) {
		final File file = new File(dataFolder, name);
		// Bukkit logs a warning here; this returns silently.
		if (file.exists() && !replace)
			return;
		try (InputStream stream = getResource(name)) {
			if (stream == null)
				throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
			file.getParentFile().mkdirs();
			Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}
}
