/*
 * Starts and stops the plugin and holds the state that other classes reach through static fields:
 * config, translations, PREFIX and rewards. On enable it registers metrics charts, takes the
 * server command map, registers the main command, and merges the bundled translations into the
 * saved file. It then calls reload, which loads config and translations at once and queues
 * initialize for the next tick to build the rewards and register the stats command. The msg and
 * getTranslation helpers format messages behind PREFIX, and onDisable removes the listener, both
 * commands and the placeholder hook.
 */
package me.bratenex.HeadHunt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.bratenex.HeadHunt.commands.HeadHuntCommand;
import me.bratenex.HeadHunt.commands.StatsCommand;
import me.bratenex.HeadHunt.events.EventListener;
import me.bratenex.HeadHunt.holders.Reward;
import me.bratenex.HeadHunt.hook.PlaceholderAPIHook;
import me.bratenex.HeadHunt.utils.Metrics;
import me.bratenex.HeadHunt.utils.PositionInternal;
import me.bratenex.HeadHunt.utils.Ref;
import me.bratenex.HeadHunt.utils.StringUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Loader extends JavaPlugin {

	/**
	 * Both are replaced as whole objects on every loadConfig call, and they stay null until
	 * onEnable's reload has run.
	 */
	public static YamlConfiguration config;
	public static YamlConfiguration translations;
	public final File configFile = new File(getDataFolder(), "config.yml");
	public static Loader main;

	public static Loader getPlugin() {
		return main;
	}

	private final static MiniMessage mm = MiniMessage.miniMessage();

	private static final String DEF_PREFIX = "<hover:'show_text':'<gradient:#4203ff:#ff00f7>Plugin made by exampledev'><click:'open_url':'https://author.example'><gradient:#ff6b90:#ffff5A>HeadHunt</gradient></click></hover> <gray>» ";
	/**
	 * Starts from DEF_PREFIX, and loadConfig rebuilds it from the translations key "Prefix",
	 * falling back to DEF_PREFIX when that key is absent.
	 */
	public static Component PREFIX = mm.deserialize(DEF_PREFIX);
	/**
	 * Keyed by the child section names under "HeadHunt"; initialize puts entries, and the reload
	 * subcommand clears the map before calling reload.
	 */
	public static ConcurrentHashMap<String, Reward> rewards = new ConcurrentHashMap<>();

	public boolean headDatabaseHook;
	public boolean placeholderAPIHook;
	/**
	 * Both counters are read by metrics charts; nothing in this class increments them.
	 */
	public int placeholderAPIRequests = 0;
	public int claimedRewards = 0;

	/**
	 * Reset to zero at the start of each initialize and raised once for every position accepted,
	 * across all rewards.
	 */
	public static int totalPositions = 0;

	@Override
	public void onEnable() {
		Metrics metrics = new Metrics(this, 23695);
		// Sums the sizes of all reward position lists when the chart is sampled, so it follows the
		// current rewards map.
		metrics.addCustomChart(new Metrics.SingleLineChart("headhunt_heads", () -> {
			return Loader.rewards.values().stream().mapToInt(x -> x.getPositions().size()).sum();
		}));
		metrics.addCustomChart(new Metrics.SimplePie("build_date", () -> {
			return StringUtils.getClassBuildTime(getClass());
		}));
		metrics.addCustomChart(new Metrics.SingleLineChart("claimed_rewards", () -> claimedRewards));
		// Set before the commands and reload run, since they reach the plugin through Loader.main.
		main = this;

		// Without the command map neither command can be registered, so a null result disables the
		// plugin and stops enabling here.
		commandMap = (SimpleCommandMap) Ref.get(getServer().getPluginManager(), "commandMap");
		if (commandMap == null) {
			error("Failed to get command map!");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		// Kept so commands can later be removed from this table under every label and alias, not
		// just unregistered.
		knownCommands = commandMap.getKnownCommands();

		headHuntCommand = new HeadHuntCommand("headhunt");
		commandMap.register("headhunt", headHuntCommand);

		final File translationsFile = new File(getDataFolder(), "translations.yml");
		// On the first run the bundled file is copied as it is; otherwise the saved file is
		// brought in line with the bundled key set.
		if (!translationsFile.exists()) {
			saveResource("translations.yml", false);
		} else {
			YamlConfiguration bundledTranslations = YamlConfiguration.loadConfiguration(getTextResource("translations.yml"));
			YamlConfiguration savedTranslations = YamlConfiguration.loadConfiguration(translationsFile);

			// getKeys(true) gives nested paths too, so for bundled {A, A.b} and saved {A, A.c} the
			// sets differ: A.b is added and A.c removed.
			if (!bundledTranslations.getKeys(true).equals(savedTranslations.getKeys(true))) {
				log("Detected translations mismatch, updating...");
				// Each bundled key found here is removed from this copy, so after the loop only
				// keys missing from the bundle remain.
				Set<String> alreadyExistingKeys = new HashSet<>(savedTranslations.getKeys(true));
				boolean modif = false;

				int addedKeys = 0;
				int removedKeys = 0;
				for (String key : bundledTranslations.getKeys(true)) {
					if (!alreadyExistingKeys.contains(key)) {
						savedTranslations.set(key, bundledTranslations.get(key)); // don't overwrite
						modif = true;
						addedKeys++;
					} else {
						alreadyExistingKeys.remove(key);
					}
				}

				// Keys left here are no longer present in the bundled translations
				for (String key : alreadyExistingKeys) {
					savedTranslations.set(key, null);
					modif = true;
					removedKeys++;
				}

				// Saved whenever a key was added or removed.
				if (modif) {
					try {
						// A failed save is logged and enabling still continues with the merged
						// translations only in memory.
						savedTranslations.save(translationsFile);
						log("Successfully updated translations! Added keys: " + addedKeys + " | Removed keys: "
								+ removedKeys);
					} catch (Exception e) {
						error("Error occurred while trying to update translations!");
						e.printStackTrace();
					}
				}
			}
		}

		// When config loading fails, the deferred hook detection and the listener registration are
		// skipped.
		if (!reload())
			return;

		// Scheduled tasks run once the server has finished starting, so the lookups can find
		// HeadDatabase and PlaceholderAPI whatever the plugin load order.
		Bukkit.getScheduler().runTask(this, () -> {
			if (Bukkit.getPluginManager().getPlugin("HeadDatabase") != null) {
				headDatabaseHook = true;
				log("HeadDatabase plugin found! Integrating...");
			}

			if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
				placeholderAPIHook = true;
				log("PlaceholderAPI plugin found! Integrating...");
				PlaceholderAPIHook.init();

				// This chart is only added when PlaceholderAPI is present.
				metrics.addCustomChart(new Metrics.SingleLineChart("placeholder_api_requests", () -> placeholderAPIRequests));

				// Players already online get their placeholder data built now, as no join event
				// will fire for them.
				for (Player player : Bukkit.getOnlinePlayers())
					PlaceholderAPIHook.refreshData(player);
			}
		});

		Bukkit.getPluginManager().registerEvents(listener = new EventListener(), this);
	}

	/**
	 * Returns false only when loadConfig fails; true means initialize has been queued, not that
	 * rewards are loaded yet.
	 */
	public boolean reload() {

		saveDefaultConfig();

		// The stats command label and aliases can change between reloads, so the old command is
		// removed from both the command map and the known-commands table, under every name, before
		// a new one is built.
		if (statsCommand != null) {
			// The stats command's label and aliases can change between reloads, so the old
			// instance is removed before initialize builds a new one.
			statsCommand.unregister(commandMap);
			knownCommands.values().removeIf(statsCommand::equals);
		}

		if (!loadConfig())
			return false;
		Bukkit.getScheduler().runTask(this, this::initialize);
		return true;
	}

	/**
	 * Builds rewards from config on the main thread; it runs a tick after reload, so rewards and
	 * the stats command are missing until then.
	 */
	private void initialize() {
		totalPositions = 0;
		int positionCount;
		log("Loading config...");
		final ConfigurationSection sec = config.getConfigurationSection("HeadHunt");
		if (sec == null) {
			error("Failed to initialize! Couldn't get configuration section of 'HeadHunt'");
			return;
		}
		// Only direct children of "HeadHunt" are reward keys; put replaces an existing entry with
		// the same key.
		for (final String key : sec.getKeys(false)) {
			positionCount = 0;

			final ConfigurationSection rewardSection = sec.getConfigurationSection(key);
			if (rewardSection == null) {
				error("Failed to initialize! Couldn't get configuration section of 'HeadHunt'");
				continue;
			}

			List<String> commands = new ArrayList<>(rewardSection.getStringList("Commands"));
			List<String> messages = new ArrayList<>(rewardSection.getStringList("Messages"));
			List<PositionInternal> positions = new ArrayList<>();

			final String permission = rewardSection.getString("RequiredPermission");
			final String noPermMessage = rewardSection.getString("NoPermMessage");

			for (final String location : rewardSection.getStringList("Positions")) {
				// Every underscore in a stored position becomes a dot before parsing, so "a_b" is
				// parsed as "a.b".
				final PositionInternal pos = new PositionInternal(location.replace("_", "."));
				// A position whose block is no longer a player head is logged and left out of this
				// load, and is not counted.
				if (pos.getBlock().getType() != Material.PLAYER_HEAD) {
					error("Detected invalid block type at location <yellow>" + pos.getReadable()
							+ "</yellow> expected PLAYER_HEAD got <yellow>" + pos.getBlock().getType());
					continue;
				}
				positions.add(pos);
				positionCount++;
				totalPositions++;
			}

			final String name = rewardSection.getString("CustomName");
			// positionCount here always equals positions.size(), since both grow together.
			rewards.put(key, new Reward(key, name, permission, noPermMessage, commands, messages, positions, positionCount));
			log("Loaded reward: " + key);
		}

		// Each stats command setting has a default when its key is absent, an empty string for the
		// permission.
		statsCommand = new StatsCommand(config.getString("StatsCommand.MainCommand", "headhuntstats"),
				config.getString("StatsCommand.Permission", ""),
				config.getString("StatsCommand.Prefix",
						"<gradient:#ff6b90:#ffff5A>HeadHunt</gradient>"));
		statsCommand.setAliases(config.getStringList("StatsCommand.Aliases"));
		// The command's own name doubles as the fallback prefix for its namespaced label.
		commandMap.register(statsCommand.getName(), statsCommand);

		// Resends the command list so clients see the new stats label and aliases in tab
		// completion without rejoining.
		for (final Player player : Bukkit.getOnlinePlayers()) {
			player.updateCommands();
		}

		log("Config has been loaded!");
	}

	/**
	 * All three overloads put PREFIX in front; the path overloads look the text up through
	 * getTranslation.
	 */
	public static void msg(CommandSender sender, String path) {
		sender.sendMessage(PREFIX.append(getTranslation(path)));
	}

	public static void msg(CommandSender sender, String path, TagResolver... resolvers) {
		sender.sendMessage(PREFIX.append(getTranslation(path, resolvers)));
	}

	public static void msg(CommandSender sender, Component component) {
		sender.sendMessage(PREFIX.append(component));
	}
	
	/**
	 * Any string containing '&' or '§', even as literal text, throws, which blocks legacy colour
	 * codes in MiniMessage input.
	 */
	public static void validateInput(String input) throws RuntimeException {
		if (input.contains("&") || input.contains("§"))
			throw new RuntimeException(
					"Plugin is using MiniMessage formatting system! Symbols '&' and '§' are not allowed! You can learn here: https://docs.advntr.dev/minimessage/format.html how to use MiniMessage");
	}

	/**
	 * Null until onEnable obtains it; every later register and unregister call depends on it.
	 */
	private SimpleCommandMap commandMap;
	private Command headHuntCommand;
	private Command statsCommand;

	private Map<String, Command> knownCommands;

	public void log(String message) {
		Bukkit.getConsoleSender().sendMessage(PREFIX.append(Component.text(message, NamedTextColor.GRAY)));
	}

	public void error(String message) {
		Bukkit.getConsoleSender().sendMessage(PREFIX.append(Component.text(message, NamedTextColor.RED)));
	}

	/**
	 * The extra resolver is added after the caller's resolvers, and all of them are merged into
	 * one.
	 */
	private static TagResolver combine(TagResolver resolver, TagResolver... resolvers) {
		final List<TagResolver> resolverList = new ArrayList<>(Arrays.asList(resolvers));
		resolverList.add(resolver);
		return TagResolver.resolver(resolverList);
	}

	/**
	 * Reads "Translations." plus path, so "Reloaded" reads "Translations.Reloaded"; a string is
	 * parsed with the caller's resolvers, a list is joined with newlines and also gets a prefix
	 * placeholder, and any other or missing value gives an empty component.
	 */
	public static Component getTranslation(String path, TagResolver... resolvers) {
		final String PATH = "Translations." + path;
		Component c = Component.empty();
		if (translations.isString(PATH)) {
			String input = translations.getString(PATH);
			if (input == null) {
				throw new RuntimeException("Detected null value at path: " + PATH);
			}
			validateInput(input);
			c = mm.deserialize(input, resolvers);
		} else if (translations.isList(PATH)) {
			List<String> list = translations.getStringList(PATH);
			for (String line : list) {
				validateInput(line);
			}
			c = mm.deserialize(String.join("\n", list),
					combine(Placeholder.component("prefix", PREFIX), resolvers));
		}
		return c;
	}

	@SuppressWarnings("deprecation")
	public boolean loadConfig() {
		try {
			config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
			translations = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "translations.yml"));
			final String prefix = translations.getString("Prefix", DEF_PREFIX);
			if (prefix.contains("&") || prefix.contains("§"))
				throw new RuntimeException(
						"Plugin is using MiniMessage formatting system! Symbols '&' and '§' are not allowed! You can learn here: https://docs.advntr.dev/minimessage/format.html how to use MiniMessage");
			PREFIX = mm.deserialize(prefix);
		} catch (Exception e) {
			error("Plugin failed to load! Config error!");
			return false;
		}
		return true;
	}

	/**
	 * Assigned at the end of onEnable; it stays null if enabling stopped earlier, which the check
	 * in onDisable covers.
	 */
	private Listener listener;

	/**
	 * Commands are removed from the known-commands table under every name as well as unregistered,
	 * so they vanish without a restart.
	 */
	@Override
	public void onDisable() {
		if (listener != null) {
			HandlerList.unregisterAll(listener);
		}

		// knownCommands is set whenever headHuntCommand is, because both are assigned after the
		// command map check in onEnable.
		if (headHuntCommand != null) {
			knownCommands.values().removeIf(headHuntCommand::equals);
			headHuntCommand.unregister(commandMap);
		}

		if (statsCommand != null) {
			knownCommands.values().removeIf(statsCommand::equals);
			statsCommand.unregister(commandMap);
		}

		// This flag is only set by the deferred task in onEnable, so the hook is stopped only when
		// it was started.
		if (placeholderAPIHook) {
			PlaceholderAPIHook.stop();
		}
	}
}
