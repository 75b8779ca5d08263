/*
 * End-to-end tests of the HeadHunt plugin. Each test writes files under a temporary server folder,
 * starts a StandInServer, feeds it console lines and checks the printed text, the saved YAML and
 * the block tags. All server output goes into one buffer, which take() empties, so each start or
 * run returns only what was printed since the previous call. Loader's rewards and
 * PlaceholderAPIHook's cache are static and outlive a server, so stop() stops the server and
 * clears both after each test. Config files are written before start, because the plugin reads
 * them when it is enabled.
 */
package me.bratenex.HeadHunt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import me.bratenex.HeadHunt.hook.PlaceholderAPIHook;
import me.bratenex.HeadHunt.utils.PairInternal;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test enables the plugin from its plugin.yml on the stand-in server, in a server folder of
 * its own, and drives it with console lines as a user would.
 */
class HeadHuntTest {

	/**
	 * Each reward covers one case: gold has every field and a placeholder in its message,
	 * easter_egg has an hdb id and its own NoPermMessage, vip needs a permission but has no
	 * message of its own, and nameless lacks DisplayName. All start with no positions, so heads
	 * get positions only when a test places them. Tests edit this text with exact replace calls,
	 * so changing its spacing or order can make a replace match nothing.
	 */
	private static final String CONFIG = """
			StatsCommand:
			  MainCommand: headhuntstats
			  Permission: headhunt.stats
			  Prefix: <gold>Hunt
			  Aliases: [hhstats]
			HeadHunt:
			  gold:
			    CustomName: Golden head
			    DisplayName: <gold>Golden head
			    Lore: [<gray>Hidden reward]
			    HeadValue: dGV4dHVyZQ==
			    Commands: [give <player> diamond 1]
			    Messages: ['<prefix>You found <reward>, <player>! Heads: %headhunt_total_gold%']
			    Positions: []
			  easter_egg:
			    CustomName: Easter egg
			    DisplayName: <yellow>Egg
			    HeadValue: hdb:42
			    RequiredPermission: hunt.vip
			    NoPermMessage: <red>VIP only
			    Positions: []
			  vip:
			    CustomName: VIP head
			    DisplayName: <aqua>VIP
			    RequiredPermission: hunt.vip
			    Positions: []
			  nameless:
			    CustomName: Nameless
			    Positions: []
			""";

	/**
	 * JUnit makes a new folder for each test; it is the server root, and plugin data lives in
	 * plugins/HeadHunt below it.
	 */
	@TempDir
	Path dir;
	/**
	 * The print stream built in server() flushes into this buffer on every line.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;

	@AfterEach
	void stop() {
		// Null when a test never started a server, as in the PairInternal test.
		if (server != null)
			server.run("stop");
		// Static, so rewards loaded in one test would otherwise still be there in the next.
		Loader.rewards.clear();
		// Keyed by player, so Alex's cached values would otherwise carry over into later tests.
		PlaceholderAPIHook.playerDataCache.invalidateAll();
	}

	/** A new server, with bStats switched off so that nothing is sent. */
	private StandInServer server(String... present) throws Exception {
		// Goes through data(), so the path plugins/HeadHunt/../bStats/config.yml normalizes to
		// plugins/bStats/config.yml.
		write("../bStats/config.yml", "enabled: false\n");
		// The present names, such as "HeadDatabase" or "PlaceholderAPI", are passed on to the
		// server as other installed plugins.
		server = new StandInServer(dir.toFile(), new PrintStream(output, true, UTF_8), present);
		return server;
	}

	private String start(String... present) throws Exception {
		// Loads the plugin with the test's class loader and returns everything logged while it was
		// enabled.
		server(present).start(getClass().getClassLoader());
		return take();
	}

	/**
	 * Runs all the lines before draining the buffer, so the result joins the output of every line
	 * in order.
	 */
	private String run(String... lines) {
		for (final String line : lines)
			server.run(line);
		return take();
	}

	private String take() {
		final String text = output.toString(UTF_8);
		// Resetting the buffer makes the next assertion see only new output.
		output.reset();
		return text;
	}

	private Path data(String file) {
		// normalize() lets a relative path leave the plugin folder, as in server().
		return dir.resolve("plugins/HeadHunt").resolve(file).normalize();
	}

	private void write(String file, String text) throws Exception {
		// The plugin folder may not exist yet when a file is written before the first start.
		Files.createDirectories(data(file).getParent());
		Files.writeString(data(file), text);
	}

	private YamlConfiguration yaml(String file) {
		return YamlConfiguration.loadConfiguration(data(file).toFile());
	}

	private Block block(int x) {
		// Same row that place() and the click, break and place lines use: y = 64, z = 0 in
		// "world".
		return server.getWorld("world").getBlockAt(x, 64, 0);
	}

	private String tags(int x) {
		// Takes a fresh state each time, so the text shows the tags currently stored on the block.
		return ((TileState) block(x).getState()).getPersistentDataContainer().toString();
	}

	/** Steve (op) places a given head of each reward, side by side from x = 1. */
	private void place(String... rewards) {
		// Steve is op, so his placements register positions; the first reward goes to x = 1, the
		// next to x = 2, and so on.
		run("join Steve op");
		int x = 1;
		for (final String reward : rewards)
			run("headhunt give " + reward + " Steve", "place Steve world " + x++ + " 64 0");
	}

	@Test
	void enableCreatesFilesRegistersCommandsAndLoadsPositions() throws Exception {
		// First start with no files: the plugin writes its default config and translations.
		String log = start();
		assertTrue(Files.exists(data("config.yml")) && Files.exists(data("translations.yml")));
		assertTrue(log.contains("Loaded reward: gold"), log);
		assertTrue(server.getCommandMap().getKnownCommands().keySet().containsAll(Set.of("headhunt", "headhuntstats", "hhstats")));
		// Called directly so the same folder can be started again; the @AfterEach call still runs
		// at the end.
		stop();

		// Positions are stored with '_' separators. "world_the_end_2_64_0" must load as
		// world_the_end at 2, 64, 0, and x = 3 stays air so that it is reported as invalid.
		write("config.yml", CONFIG.replace("  Positions: []\n  easter_egg", "  Positions: [world_1_64_0, world_the_end_2_64_0, world_3_64_0]\n  easter_egg"));
		// Builds the server without starting it, so head blocks can exist before the plugin checks
		// its positions.
		server();
		block(1).setType(Material.PLAYER_HEAD, true);
		server.getWorld("world_the_end").getBlockAt(2, 64, 0).setType(Material.PLAYER_HEAD, true);
		server.start(getClass().getClassLoader());
		log = take();
		assertTrue(log.contains("Detected invalid block type at location <yellow>3, 64, 0 in world</yellow> expected PLAYER_HEAD"), log);
		// Only the two real heads stay, in dotted form; the air block at x = 3 is dropped.
		assertEquals("[world.1.64.0, world_the_end.2.64.0]", Loader.rewards.get("gold").getPositions().toString());
		// Only gold has positions in this config, so the total is 2.
		assertEquals(2, Loader.totalPositions);
	}

	@Test
	void translationsUpdateKeepsEditsAddsMissingAndDropsStaleKeys() throws Exception {
		// The shipped translations from the test classpath, used as the user's file with one
		// edited value, one removed key and one extra key.
		final YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/translations.yml"), UTF_8));
		bundled.set("Translations.Reloaded", "<green>Edited");
		bundled.set("Translations.Give.Help", null);
		bundled.set("Translations.Stale", "old");
		bundled.save(data("translations.yml").toFile());
		String log = start();
		// Give.Help is added and Stale is removed, and the edited Reloaded value must survive.
		assertTrue(log.contains("Added keys: 1 | Removed keys: 1"), log);
		YamlConfiguration saved = yaml("translations.yml");
		assertEquals("<green>Edited", saved.getString("Translations.Reloaded"));
		assertTrue(saved.contains("Translations.Give.Help"));
		assertFalse(saved.contains("Translations.Stale"));
		stop();

		// Only a stale key: the file is saved all the same, and the next start finds no mismatch
		saved.set("Translations.Stale", "old");
		saved.save(data("translations.yml").toFile());
		log = start();
		// Nothing is missing this time, but the file still gets rewritten without Stale.
		assertTrue(log.contains("Added keys: 0 | Removed keys: 1"), log);
		assertFalse(yaml("translations.yml").contains("Translations.Stale"));
		stop();
		// A third start, on the now matching file, reports no mismatch.
		assertFalse(start().contains("mismatch"));
	}

	@Test
	void headhuntShowsUsageAndVersion() throws Exception {
		start();
		assertTrue(run("headhunt").contains("/headhunt give [key] [player]"));
		final String version = run("headhunt version");
		assertTrue(version.contains("Plugin information:") && version.contains("Version: " + Loader.main.getDescription().getVersion()), version);
		final String denied = run("join Alex", "as Alex headhunt reload");
		// Alex lacks the reload permission and is shown the plugin information instead.
		assertTrue(denied.contains("[Alex] HeadHunt » Plugin information:"), denied);
		assertFalse(denied.contains("reloaded"));
	}

	@Test
	void reloadReadsConfigAgainAndRefusesLegacyPrefix() throws Exception {
		start();
		// Renames the stats command and its prefix to check that reload registers the stats
		// command again.
		write("config.yml", CONFIG.replace("MainCommand: headhuntstats", "MainCommand: hunts").replace("Prefix: <gold>Hunt", "Prefix: <gold>Hunters"));
		assertTrue(run("headhunt reload").contains("Configuration reloaded."));
		// Keys come back in config order, each key once.
		assertEquals(Set.of("gold", "easter_egg", "vip", "nameless"), Loader.rewards.keySet());
		final Set<String> labels = server.getCommandMap().getKnownCommands().keySet();
		assertTrue(labels.contains("hunts") && !labels.contains("headhuntstats"), labels.toString());
		// The alias is taken over by the new stats command
		assertTrue(run("join Alex headhunt.stats", "as Alex hhstats").contains("[Alex] Hunters Your heads:"));

		// Changes only the first Prefix line, to a legacy '&' colour code, which reload must
		// refuse.
		write("translations.yml", Files.readString(data("translations.yml")).replaceFirst("Prefix: .*", "Prefix: '&6HeadHunt'"));
		assertTrue(run("headhunt reload").contains("Configuration failed to load, see the console."));
	}

	@Test
	void giveHandsOutTheTaggedHead() throws Exception {
		write("config.yml", CONFIG);
		// HeadDatabase present, so hdb: head values are looked up.
		start("HeadDatabase");
		run("join Steve");
		assertTrue(run("headhunt give gold Steve").contains("Reward head gold given."));
		final String inventory = run("inv Steve");
		// The item tag key is headhuntreward, lower-cased under the headhunt namespace.
		assertTrue(inventory.contains("PLAYER_HEAD x1 name=Golden head lore=[Hidden reward] texture=dGV4dHVyZQ== tags={headhunt:headhuntreward=gold}"), inventory);

		// An hdb id that HeadDatabase does not know falls back to the default texture
		final String hdb = run("headhunt give easter_egg Steve", "inv Steve");
		// easter_egg has no Lore, so the item's lore is empty.
		assertTrue(hdb.contains("Invalid HDB id: 42") && hdb.contains("name=Egg lore=[] texture=e3RleHR1cmVz"), hdb);

		assertTrue(run("headhunt give nope Steve").contains("Reward nope does not exist."));
		assertTrue(run("headhunt give gold Stve").contains("Player Stve is not online."));
		assertTrue(run("headhunt give gold").contains("Usage: /headhunt give [key] [player]"));
		// Each line above checks one error path: an unknown reward, an offline player, a missing
		// player argument, and a reward without DisplayName.
		assertTrue(run("headhunt give nameless Steve").contains("Missing HeadHunt.nameless.DisplayName in config.yml."));
	}

	@Test
	void placingAGivenHeadAddsItsPosition() throws Exception {
		write("config.yml", CONFIG);
		start();
		// Both players hold a gold head, but only Steve is op.
		run("join Alex", "join Steve op", "headhunt give gold Alex", "headhunt give gold Steve");
		// Without headhunt.interaction.addhead the head is a plain block
		assertTrue(run("place Alex world 5 64 0").isEmpty());
		final String log = run("place Steve world 1 64 0");
		assertTrue(log.contains("[Steve] HeadHunt » Head of reward gold placed at 1, 64, 0 in world."), log);
		assertTrue(log.contains("Steve placed a head of reward gold at 1, 64, 0 in world."), log);
		// The config keeps the '_' form, while the loaded reward keeps the same position in dotted
		// form.
		assertEquals(List.of("world_1_64_0"), yaml("config.yml").getStringList("HeadHunt.gold.Positions"));
		assertEquals("[world.1.64.0]", Loader.rewards.get("gold").getPositions().toString());
		// The placed block's tag key is headhunt_headreward, unlike the item's headhuntreward.
		assertEquals("{headhunt:headhunt_headreward=gold}", tags(1));
	}

	@Test
	void clickingARewardHeadRewardsOnce() throws Exception {
		write("config.yml", CONFIG);
		start();
		// gold at x = 1, easter_egg at x = 2, vip at x = 3.
		place("gold", "easter_egg", "vip");
		final String first = run("join Alex", "click Alex world 1 64 0");
		// The reward command runs as the console, with <player> replaced by the clicker's name.
		assertTrue(first.contains("CONSOLE issued server command: /give Alex diamond 1"), first);
		// PlaceholderAPI is not present here, so %headhunt_total_gold% stays as typed; compare the
		// placeholders test, where it becomes 1.
		assertTrue(first.contains("[Alex] HeadHunt » You found gold, Alex! Heads: %headhunt_total_gold%"), first);
		// The claim is stored on the head block itself.
		assertTrue(tags(1).contains("headhunt:claimedplayers=Alex"));
		final String second = run("click Alex world 1 64 0");
		assertTrue(second.contains("[Alex] HeadHunt » You have already found this head.") && !second.contains("/give"), second);

		// easter_egg's own NoPermMessage is sent without the plugin prefix.
		assertTrue(run("click Alex world 2 64 0").contains("[Alex] VIP only"));
		// vip has no NoPermMessage, so the translated default names the permission.
		assertTrue(run("click Alex world 3 64 0").contains("[Alex] HeadHunt » You need the permission hunt.vip."));
		// A refused click records no claim.
		assertFalse(tags(2).contains("claimedplayers"));
	}

	@Test
	void breakingARewardHeadNeedsPermissionAndRemovesItsPosition() throws Exception {
		write("config.yml", CONFIG);
		start();
		place("gold");
		assertTrue(run("join Alex", "break Alex world 1 64 0").contains("Breaking was cancelled"));
		// The cancelled break leaves the head in place.
		assertEquals(Material.PLAYER_HEAD, block(1).getType());
		final String log = run("break Steve world 1 64 0");
		assertTrue(log.contains("[Steve] HeadHunt » Head of reward gold removed at 1, 64, 0 in world."), log);
		assertTrue(log.contains("Steve removed a head of reward gold at 1, 64, 0 in world."), log);
		assertTrue(Loader.rewards.get("gold").getPositions().isEmpty());
		assertEquals(List.of(), yaml("config.yml").getStringList("HeadHunt.gold.Positions"));
	}

	@Test
	void masterdeleteRemovesEveryHeadOfAReward() throws Exception {
		write("config.yml", CONFIG);
		start();
		// Two gold heads, at x = 1 and x = 2.
		place("gold", "gold");
		// Only the console may run masterdelete.
		assertTrue(run("as Steve headhunt masterdelete gold").contains("Only the console can run this command."));
		assertTrue(run("headhunt masterdelete gold").contains("Removed 2 heads of reward gold."));
		assertEquals(Material.AIR, block(1).getType());
		assertEquals(Material.AIR, block(2).getType());
		assertEquals(List.of(), yaml("config.yml").getStringList("HeadHunt.gold.Positions"));
	}

	@Test
	void statsCommandCountsClaimedHeads() throws Exception {
		write("config.yml", CONFIG);
		start();
		place("gold", "gold");
		final String stats = run("join Alex headhunt.stats", "click Alex world 1 64 0", "as Alex hhstats");
		// Alex claimed one of the two gold heads, so Golden head shows 1/2; easter_egg has no
		// positions, so it shows 0/0. Rows use CustomName, and the line starts with the
		// StatsCommand prefix.
		assertTrue(stats.contains("[Alex] Hunt Your heads:") && stats.contains("\nGolden head: 1/2\n") && stats.contains("\nEaster egg: 0/0"), stats);
		// Bob lacks headhunt.stats and gets the plugin information instead.
		assertTrue(run("join Bob", "as Bob headhuntstats").contains("[Bob] HeadHunt » Plugin information:"));
	}

	@Test
	void tabCompletion() throws Exception {
		write("config.yml", CONFIG);
		start();
		// Words after a joining name are granted permissions: Steve may use the command and give,
		// but not reload or masterdelete.
		run("join Steve headhunt.command headhunt.command.give", "join Alex headhunt.stats");
		assertEquals("[reload, version, give, masterdelete]\n", run("tab console headhunt "));
		assertEquals("[version, give]\n", run("tab Steve headhunt "));
		// "load" is not a prefix of "reload" but still completes to it, so completion matches any
		// part of the word.
		assertEquals("[reload]\n", run("tab console headhunt load"));
		assertEquals("[gold, easter_egg, vip, nameless]\n", run("tab Steve headhunt give "));
		assertEquals("[]\n", run("tab Alex headhunt "));
		assertEquals("[stats]\n", run("tab Alex hhstats "));
		// Steve lacks headhunt.stats, so he gets no completions.
		assertEquals("[]\n", run("tab Steve hhstats "));
	}

	@Test
	void placeholders() throws Exception {
		write("config.yml", CONFIG);
		start("PlaceholderAPI");
		place("gold", "easter_egg");
		run("join Alex");
		// The first request for a player answers Loading... before that player's data is cached.
		assertEquals("Loading...\n", run("papi Alex %headhunt_claimed_all_value%"));
		assertTrue(run("click Alex world 1 64 0").contains("[Alex] HeadHunt » You found gold, Alex! Heads: 1"));
		// In order: claimed_all_value 1, claimed_gold 1, claimed_all false, missing_all_value 1,
		// missing_all false, missing_easter_egg 1, total_easter_egg 1, claimed_easter_egg 0,
		// total_gold 1, missing_gold 0, total_all 2, total_vip 0, and an unknown placeholder left
		// as typed.
		assertEquals("1 1 false 1 false 1 1 0 1 0 2 0 %headhunt_nope%\n",
				run("papi Alex %headhunt_claimed_all_value% %headhunt_claimed_gold% %headhunt_claimed_all% %headhunt_missing_all_value% %headhunt_missing_all% "
						+ "%headhunt_missing_easter_egg% %headhunt_total_easter_egg% %headhunt_claimed_easter_egg% %headhunt_total_gold% %headhunt_missing_gold% "
						+ "%headhunt_total_all% %headhunt_total_vip% %headhunt_nope%"));
	}

	@Test
	void quitDropsCachedPlaceholderData() throws Exception {
		start("PlaceholderAPI");
		run("join Alex", "papi Alex %headhunt_total_all%");
		// The earlier request filled the cache, so this one gets the value.
		assertEquals("0\n", run("papi Alex %headhunt_total_all%"));
		// Quitting drops Alex's entry, so after rejoining the first request loads again.
		assertEquals("Loading...\n", run("quit Alex", "join Alex", "papi Alex %headhunt_total_all%"));
	}

	@Test
	void disableRemovesCommandsListenerAndExpansion() throws Exception {
		write("config.yml", CONFIG);
		start("PlaceholderAPI");
		place("gold");
		// Stops the server through a console line.
		run("join Alex", "stop");
		assertFalse(PlaceholderAPI.EXPANSIONS.containsKey("headhunt"));
		assertTrue(server.getCommandMap().getKnownCommands().isEmpty());
		// With the listener gone, clicking a reward head prints nothing.
		assertEquals("", run("click Alex world 1 64 0"));
	}

	@Test
	void pairInternalReadsBackItsText() {
		// Round trip: the pair's toString text must read back into the same key and value.
		final PairInternal<String, Integer> pair = PairInternal.fromString(new PairInternal<>("heads", 5).toString(), Integer.class);
		assertEquals("heads", pair.getKey());
		assertEquals(5, pair.getValue());
		// Each of these texts must throw: two '=' signs, a non-numeric value for Integer, and
		// String as the value class.
		assertThrows(RuntimeException.class, () -> PairInternal.fromString("PairInternal{a=b=1}", Integer.class));
		assertThrows(RuntimeException.class, () -> PairInternal.fromString("PairInternal{a=x}", Integer.class));
		assertThrows(RuntimeException.class, () -> PairInternal.fromString("PairInternal{a=1}", String.class));
	}
}
