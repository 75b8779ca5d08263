/*
 * Handles the main admin command and its tab completion. execute branches on the first argument:
 * reload clears rewards and reruns Loader.reload, give builds a player head from a config section
 * and tags it with the reward key, and masterdelete, which players may not run, removes every
 * tagged head block of a loaded reward. Senders without the base permission, or asking for
 * version, get the plugin info screen instead. tabComplete offers only the subcommands the sender
 * may use and, for the second argument, config keys or loaded reward keys.
 */
package me.bratenex.HeadHunt.commands;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.bratenex.HeadHunt.Loader;
import me.bratenex.HeadHunt.events.EventListener;
import me.bratenex.HeadHunt.holders.Reward;
import me.bratenex.HeadHunt.hook.HeadDatabaseHook;
import me.bratenex.HeadHunt.hook.PlaceholderAPIHook;
import me.bratenex.HeadHunt.utils.PDC;
import me.bratenex.HeadHunt.utils.PositionInternal;
import me.bratenex.HeadHunt.utils.StringUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.TileState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

public class HeadHuntCommand extends Command {

	public HeadHuntCommand(final String name) {
		super(name);
	}

	/**
	 * Used as the textures value when a HeadDatabase id finds no head, and as the getString
	 * default for HeadValue.
	 */
	private final String DEFAULT_HEAD_VALUE = "e3RleHR1cmVzOntTS0lOOnt1cmw6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGE3YTlhZGMyNWRiMDcyOGZkYzQ0NGJhMjhkZTU4Y2E2MWNkZDQyMTdlYTEyM2YxMjY3MWQzMDM3NDY4YmNmMyJ9fX0=";
	private final String PERMISSION = "headhunt.command";

	private static final Component EMPTY = Component.empty();
	private static final MiniMessage mm = MiniMessage.miniMessage();

	/**
	 * generateColor appends six random picks from these hex digits to "#", giving a value such as
	 * "#a3f09c".
	 */
	private static final char[] characters = "abcdef0123456789".toCharArray();
	private static final SecureRandom random = new SecureRandom();

	private static String generateColor() {
		final StringBuilder sb = new StringBuilder(7).append("#");
		for (int i = 0; i < 6; i++) {
			sb.append(characters[random.nextInt(characters.length)]);
		}
		return sb.toString();
	}

	/**
	 * Every gradient takes two freshly generated colours, so the screen looks different on each
	 * call.
	 */
	protected static void version(CommandSender sender) {
		empty(sender);
		Loader.msg(sender, mm.deserialize("<red>Plugin information:"));
		Loader.msg(sender,
				mm.deserialize("<green>Version: <yellow>" + Loader.main.getDescription().getVersion() + " | <red>Build date <gradient:"
						+ generateColor() + ":" + generateColor() + ">" + StringUtils.getClassBuildTime(Loader.class)));
		Loader.msg(sender,
				mm.deserialize("<green>Author: <gradient:" + generateColor() + ":" + generateColor() + ">exampledev"));
		Loader.msg(sender, mm.deserialize("<gradient:" + generateColor() + ":" + generateColor()
						+ "><hover:show_text:'<red>Click to download'><click:open_url:'https://modrinth.com/plugin/headhunt'>Click to download!</click>"));
		empty(sender);
	}

	private static void empty(CommandSender sender) {
		sender.sendMessage(EMPTY);
	}

	/**
	 * The order here is the order tab completion lists the subcommands in.
	 */
	private final List<String> sub = Arrays.asList("reload", "version", "give", "masterdelete");

	@Override
	public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
		// Lacking the base permission always shows the version screen rather than an error, so
		// version needs no permission.
		if (!sender.hasPermission(PERMISSION) || (args.length == 1 && args[0].equalsIgnoreCase("version"))) {
			version(sender);
			return true;
		}
		if (args.length == 0) {
			empty(sender);
			Loader.msg(sender, "PluginUsage");
			empty(sender);
			return true;
		}
		// A failed sub-permission check falls through to the next branch; "reload" without its
		// permission ends in the usage message.
		if (args[0].equalsIgnoreCase("reload") && sender.hasPermission(PERMISSION + ".reload")) {
			// Clearing first drops keys deleted from config; the map is refilled only when
			// initialize runs a tick later, and stays empty if reload fails.
			Loader.rewards.clear();
			if (!Loader.main.reload()) {
				Loader.msg(sender, "ErrorReloading");
				return true;
			}
			Loader.msg(sender, "Reloaded");
			return true;
		} else if (args[0].equalsIgnoreCase("give") && sender.hasPermission(PERMISSION + ".give")) {
			final String key;
			if (args.length == 1) {
				Loader.msg(sender, "Give.Help");
				return true;
			}
			// Matched case-sensitively against the config section names.
			key = args[1];

			final ConfigurationSection section = Loader.config.getConfigurationSection("HeadHunt");
			if (section == null) {
				Loader.msg(sender, "SectionNotExists", Placeholder.parsed("section", "HeadHunt"));
				return true;
			}

			if (!section.contains(key)) {
				Loader.msg(sender, "Give.KeyNotExists", Placeholder.parsed("key", key));
				return true;
			}

			final ConfigurationSection sec = section.getConfigurationSection(key);
			if (sec == null) {
				Loader.msg(sender, "Give.SectionNotExists",
						Placeholder.parsed("key", section.getCurrentPath() + "." + key));
				return true;
			}

			// DisplayName is required; Lore and HeadValue are optional.
			if (!sec.contains("DisplayName")) {
				Loader.msg(sender, "Give.DisplayNameNotExists",
						Placeholder.parsed("section", sec.getCurrentPath() + ".DisplayName"));
				return true;
			}

			final ItemStack item = new ItemStack(Material.PLAYER_HEAD);
			item.setAmount(1);

			if (sec.contains("DisplayName")) {
				ItemMeta meta = item.getItemMeta();
				String displayName = sec.getString("DisplayName", "<red>Default value");
				Loader.validateInput(displayName);
				Component c = mm.deserialize(displayName);
				// Item text is italic by default; keep italic only when explicitly enabled
				if (c.decorations().containsKey(TextDecoration.ITALIC)) {
					final TextDecoration.State state = c.decorations().get(TextDecoration.ITALIC);
					if (state != TextDecoration.State.TRUE) {
						c = c.decoration(TextDecoration.ITALIC, false);
					}
				}
				meta.displayName(c);
				item.setItemMeta(meta);
			}
			if (sec.contains("Lore")) {
				List<String> lore = sec.getStringList("Lore");
				List<Component> componentList = new ArrayList<>();
				// Each lore line is validated and has italics turned off unless explicitly
				// enabled, the same as the display name.
				for (String line : lore) {
					Loader.validateInput(line);
					Component c = mm.deserialize(line);
					if (c.decorations().containsKey(TextDecoration.ITALIC)) {
						final TextDecoration.State state = c.decorations().get(TextDecoration.ITALIC);
						if (state != TextDecoration.State.TRUE) {
							c = c.decoration(TextDecoration.ITALIC, false);
						}
					}
					componentList.add(c);
				}
				item.lore(componentList);
			}

			// The SkullMeta is read from the item after the name and lore were set, so it keeps
			// them.
			if (sec.contains("HeadValue")) {

				final String value = sec.getString("HeadValue", DEFAULT_HEAD_VALUE);
				final SkullMeta skullMeta = (SkullMeta) item.getItemMeta();

				PlayerProfile profile = null;

				// The prefix check ignores case and the id is lowercased, so "HDB:Abc" looks up
				// "abc"; without the HeadDatabase hook the whole value, prefix included, is used
				// as the textures value.
				if (value.toLowerCase().startsWith("hdb:") && Loader.main.headDatabaseHook) {
					final String id = value.toLowerCase().replace("hdb:", "");
					final ItemStack hdb = HeadDatabaseHook.api.getItemHead(id);

					if (hdb == null) {
						Loader.main.error("Invalid HDB id: " + id);
						// A random UUID gives each item a fresh profile that only carries
						// textures.
						profile = Bukkit.createProfile(UUID.randomUUID());
						profile.setProperty(new ProfileProperty("textures", DEFAULT_HEAD_VALUE));
					} else {
						final SkullMeta headMeta = (SkullMeta) hdb.getItemMeta();
						profile = Bukkit.createProfile(UUID.randomUUID());
						// Only the textures are copied from the HeadDatabase item, onto a new
						// profile.
						profile.setTextures(headMeta.getPlayerProfile().getTextures());
					}

				}

				// Any value that did not go through the HeadDatabase branch is used directly as
				// the textures property.
				if (profile == null) {
					profile = Bukkit.createProfile(UUID.randomUUID());
					profile.setProperty(new ProfileProperty("textures", value));
				}

				skullMeta.setPlayerProfile(profile);
				item.setItemMeta(skullMeta);
			}

			// The reward key tag is written last, on a freshly read meta, so the name, lore and
			// profile set above are kept.
			ItemMeta meta = item.getItemMeta();
			PDC pdc = new PDC(meta);
			pdc.setString(EventListener.ADD_KEY, key);
			item.setItemMeta(meta);

			Player player = null;

			// Only exactly three arguments name a target; with more, the target falls back to the
			// sender.
			if (args.length == 3) {
				player = Bukkit.getPlayer(args[2]);
				if (player == null) {
					Loader.msg(sender, "Give.PlayerNotOnline", Placeholder.parsed("player", args[2]));
					return true;
				}
			}

			// An omitted target gives to the sender, which must then be a player.
			if (player == null) {
				if (!(sender instanceof Player)) {
					Loader.msg(sender, "Give.Help");
					return true;
				}
				player = (Player) sender;
			}

			player.getInventory().addItem(item);

			// The confirmation goes to the sender, not to the player who got the item.
			Loader.msg(sender, "Give.Success", Placeholder.parsed("key", key));

			return true;
		} else if (args[0].equalsIgnoreCase("masterdelete")) {
			// Rejects players only; any other sender may run it with the base permission alone.
			if (sender instanceof Player) {
				Loader.msg(sender, "MasterDelete.ConsoleOnly");
				return true;
			}

			String key;

			if (args.length == 1) {
				Loader.msg(sender, "MasterDelete.Help");
				return true;
			}

			key = args[1];

			if (!Loader.rewards.containsKey(key)) {
				Loader.msg(sender, "MasterDelete.KeyNotExists", Placeholder.parsed("key", key));
				return true;
			}

			final Reward reward = Loader.rewards.get(key);
			int i = 0;
			// Loops over a copy because removePosition changes the reward's own list during the
			// loop.
			for (PositionInternal pos : new ArrayList<>(reward.getPositions())) {
				if (pos.getBlock().getState() instanceof TileState head) {
					PDC pdc = new PDC(head);
					// Only tile states carrying the Reward.KEY tag are turned to air, removed from
					// the reward and counted; untagged ones stay as they are.
					if (pdc.hasString(Reward.KEY)) {
						pos.getBlock().setType(Material.AIR, true);
						reward.removePosition(pos, true);
						i++;
					}
				} else {
					Loader.main.error("Found invalid head block at location: <yellow>" + pos.getReadable());
				}
			}

			// Placeholder data is refreshed because the reward's positions have just changed.
			if (Loader.main.placeholderAPIHook) {
				for (Player player : Bukkit.getOnlinePlayers()) {
					PlaceholderAPIHook.refreshData(player);
				}
			}

			Loader.msg(sender, "MasterDelete.Success", Placeholder.parsed("key", key),
					Placeholder.parsed("amount", i + ""));

			return true;
		} else {
			empty(sender);
			Loader.msg(sender, "PluginUsage");
			empty(sender);
			return true;
		}
	}

	/**
	 * masterdelete is listed for any non-player without a permission check, version always, and
	 * every other subcommand only with headhunt.command.<name>.
	 */
	private List<String> getSub(final CommandSender sender) {
		List<String> list = new ArrayList<>();
		for (String subCommand : sub) {
			if (subCommand.equals("masterdelete") && !(sender instanceof Player)) {
				list.add(subCommand);
			} else if (subCommand.equals("version")) {
				list.add(subCommand);
			} else if (sender.hasPermission(PERMISSION + "." + subCommand)) {
				list.add(subCommand);
			}
		}
		return list;
	}

	/**
	 * Keeps, in order, every non-null entry that contains the typed text ignoring case, so "lo"
	 * matches "reload".
	 */
	public static List<String> copyPartialMatches(final String prefix,
			final Iterable<String> originals) {
		final List<String> matches = new ArrayList<>();
		for (final String completion : originals) {
			if (completion != null && (completion.regionMatches(true, 0, prefix, 0,
					prefix.length()) || completion.toLowerCase().contains(prefix.toLowerCase()))) {
				matches.add(completion);
			}
		}
		return matches;
	}

	@Override
	@NotNull
	public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args)
			throws IllegalArgumentException {
		// Without the base permission there are no completions at all.
		if (!sender.hasPermission(PERMISSION)) {
			return List.of();
		}
		if (args.length == 0) {
			return getSub(sender);
		} else if (args.length == 1) {
			return copyPartialMatches(args[0], getSub(sender));
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("give") && sender.hasPermission(PERMISSION + ".give")) {
				final ConfigurationSection section = Loader.config.getConfigurationSection("HeadHunt");
				if (section == null) {
					return List.of();
				}
				return copyPartialMatches(args[1], section.getKeys(false));
			} else if (args[0].equalsIgnoreCase("masterdelete") && (sender instanceof ConsoleCommandSender)) {
				return copyPartialMatches(args[1], Loader.rewards.keySet());
			}
		}
		return List.of();
	}
}
