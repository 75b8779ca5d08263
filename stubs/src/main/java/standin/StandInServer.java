/*
 * JavaPlugin.prepare must run just before each plugin is constructed, because the plugin reads its
 * description, data folder and loader while it is built. main gives each jar its own class loader
 * whose parent is the server's, and the end of input runs stop, so every plugin is disabled.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in Paper server: it loads the plugin jars in plugins/ of its folder, enables them and
 * runs a tick, then runs a line of the console at a time, each followed by a tick. A line is a
 * console command or a host action (see README.md).
 */
public class StandInServer extends Server {

	private final File folder;

	/**
	 * The plugins named in present are there, with nothing of their own to do.
	 */
	public StandInServer(File folder, PrintStream out, String... present) {
		super(out);
		this.folder = folder;
		for (final String name : present) {
			JavaPlugin.prepare(new PluginDescriptionFile(name, "stand-in", null), new File(folder, "plugins/" + name), getClass().getClassLoader());
			getPluginManager().addPlugin(new JavaPlugin() {
			});
		}
	}

	public static void main(String[] args) throws Exception {
		final StandInServer server = new StandInServer(new File("."), System.out, args);
		final List<ClassLoader> loaders = new ArrayList<>();
		final File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (final File jar : jars == null ? new File[0] : jars)
			loaders.add(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()));
		server.start(loaders.toArray(new ClassLoader[0]));
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.run(line))
			;
		if (line == null)
			server.run("stop");
		System.exit(0);
	}

	/**
	 * Loads the plugin whose plugin.yml each class loader holds, enables every plugin, and runs a
	 * tick.
	 */
	public void start(ClassLoader... loaders) throws Exception {
		for (final ClassLoader loader : loaders) {
			final PluginDescriptionFile description;
			try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
				description = new PluginDescriptionFile(stream);
			}
			JavaPlugin.prepare(description, new File(folder, "plugins/" + description.getName()), loader);
			getPluginManager().addPlugin((JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance());
		}
		for (final Plugin plugin : getPluginManager().getPlugins())
			getPluginManager().enablePlugin(plugin);
		tick();
	}

	/**
	 * Runs the tasks queued before this tick; those they queue wait for the next.
	 */
	public void tick() {
		for (int i = tasks.size(); i > 0; i--)
			try {
				tasks.poll().run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Runs one console line, then a tick; false after stop.
	 */
	public boolean run(String line) {
		final String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
				case "join" -> {
					final List<String> rest = List.of(words).subList(2, words.length);
					// Joining fires no event here, whereas Paper fires PlayerJoinEvent.
					players.put(words[1].toLowerCase(), new Player(words[1], rest.contains("op"), rest));
				}
				case "quit" -> {
					getPluginManager().callEvent(new PlayerQuitEvent(player(words[1])));
					players.remove(words[1].toLowerCase());
				}
				case "as" -> dispatchCommand(player(words[1]), line.split(" ", 3)[2]);
				case "tab" -> out.println(getCommandMap().tabComplete(words[1].equalsIgnoreCase("console") ? getConsoleSender() : player(words[1]), line.split(" ", 3)[2]));
				case "place" -> place(player(words[1]), block(words, 2));
				case "click" -> getPluginManager().callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK, block(words, 2), EquipmentSlot.HAND));
				case "break" -> {
					final BlockBreakEvent event = new BlockBreakEvent(block(words, 2), player(words[1]));
					getPluginManager().callEvent(event);
					if (!event.isCancelled())
						event.getBlock().setType(Material.AIR, true);
					out.println(event.isCancelled() ? "Breaking was cancelled" : "Block broken");
				}
				case "setblock" -> block(words, 1).setType(Material.valueOf(words[5].toUpperCase()), true);
				case "inv" -> inventory(player(words[1]));
				case "papi" -> out.println(getPluginManager().getPlugin("PlaceholderAPI") == null ? "PlaceholderAPI is not present"
						: PlaceholderAPI.setPlaceholders(player(words[1]), line.split(" ", 3)[2]));
				case "stop" -> {
					for (final Plugin plugin : getPluginManager().getPlugins())
						getPluginManager().disablePlugin(plugin);
					return false;
				}
				default -> {
					if (!line.isBlank())
						dispatchCommand(getConsoleSender(), line.trim());
				}
			}
		} catch (RuntimeException e) {
			out.println("Can't run '" + line + "': " + e);
		}
		tick();
		return true;
	}

	private Player player(String name) {
		final Player player = getPlayer(name);
		if (player == null)
			throw new IllegalArgumentException("no player " + name + " is online");
		return player;
	}

	private Block block(String[] words, int from) {
		return getWorld(words[from]).getBlockAt(Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]), Integer.parseInt(words[from + 3]));
	}

	private void place(Player player, Block block) {
		for (final ItemStack item : player.getInventory().getContents())
			if (item.getType() == Material.PLAYER_HEAD) {
				// Takes the first player head found anywhere in the inventory and removes the
				// whole stack; Paper takes one item from the hand that was used.
				player.getInventory().remove(item);
				block.setType(Material.PLAYER_HEAD, true);
				getPluginManager().callEvent(new BlockPlaceEvent(block, player, item));
				return;
			}
		out.println(player.getName() + " has no player head");
	}

	private void inventory(Player player) {
		for (final ItemStack item : player.getInventory().getContents()) {
			final ItemMeta meta = item.getItemMeta();
			final List<String> lore = new ArrayList<>();
			if (meta.lore() != null)
				meta.lore().forEach(component -> lore.add(plain(component)));
			final String texture = meta instanceof SkullMeta skull && skull.getPlayerProfile() != null ? skull.getPlayerProfile().getTextures().value() : null;
			out.println(item.getType() + " x" + item.getAmount() + " name=" + plain(meta.displayName()) + " lore=" + lore + " texture=" + texture
					+ " tags=" + meta.getPersistentDataContainer());
		}
	}

	private static String plain(Component component) {
		return component == null ? null : PlainTextComponentSerializer.plainText().serialize(component);
	}
}
