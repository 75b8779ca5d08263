/*
 * Holds one reward's settings and the list of head positions bound to it, and grants the reward.
 * Claims are kept on the head block itself, as a semicolon-joined list of player names under
 * CLAIMED_PLAYERS, so each head pays out once per player name. Adding or removing a position
 * shifts maxRewards and Loader's total counter by one and rewrites this reward's Positions list in
 * the config file at once. While the PlaceholderAPI hook is on, these changes refresh cached
 * placeholder data.
 */
package me.bratenex.HeadHunt.holders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.bratenex.HeadHunt.Loader;
import me.bratenex.HeadHunt.hook.PlaceholderAPIHook;
import me.bratenex.HeadHunt.utils.PDC;
import me.bratenex.HeadHunt.utils.PositionInternal;
import me.bratenex.HeadHunt.utils.StringUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;

public class Reward {

	private final String name;

	private final String customName;
	private final String permission;
	private final String noPermMessage;

	private final List<String> commands;
	private final List<String> messages;

	private final List<PositionInternal> positions;

	/**
	 * This starts from the constructor value and moves by one per add or remove, so it equals the
	 * position count only if it started equal.
	 */
	private int maxRewards;

	private static final MiniMessage mm = MiniMessage.miniMessage();

	public static final String KEY = "HeadHunt_HeadReward";

	public static final String CLAIMED_PLAYERS = "ClaimedPlayers";

	public void rewardPlayer(Player player, PositionInternal positionInternal) {
		final BlockState blockState = positionInternal.getBlock().getState();
		if (!(blockState instanceof TileState))
			return;
		final TileState tileState = (TileState) blockState;
		final PDC pdc = new PDC(tileState);
		if (!pdc.hasString(KEY))
			return;
		final String data = pdc.getString(KEY);
		// A head stamped for another reward is ignored, even if this reward's list holds its
		// position.
		if (!data.equals(name))
			return;
		List<String> claimedPlayers = new ArrayList<>();
		if (pdc.hasString(CLAIMED_PLAYERS))
			Collections.addAll(claimedPlayers, pdc.getString(CLAIMED_PLAYERS).split(";"));
		if (claimedPlayers.contains(player.getName())) {
			Loader.msg(player, "AlreadyRewarded");
			return;
		}
		claimedPlayers.add(player.getName());
		for (String command : commands) {
			if (Loader.main.placeholderAPIHook)
				command = PlaceholderAPIHook.parse(command, player);
			// Commands run as the console, and <player> is replaced only after PlaceholderAPI
			// parsing.
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("<player>", player.getName()));
		}
		for (String message : messages) {
			if (Loader.main.placeholderAPIHook)
				message = PlaceholderAPIHook.parse(message, player);
			// The reward placeholder uses the internal name, not the custom name.
			player.sendMessage(mm.deserialize(message, Placeholder.component("player", Component.text(player.getName())), Placeholder.component("reward", Component.text(name)),
					Placeholder.component("prefix", Loader.PREFIX)));
		}
		// For the names Alex, Sam and Kim this writes "Alex;Sam;Kim". The name is stored only
		// after the commands and messages have run.
		pdc.setString(CLAIMED_PLAYERS, StringUtils.join(claimedPlayers, ";"));
		if (Loader.main.placeholderAPIHook)
			PlaceholderAPIHook.refreshData(player);
		// Without this write-back the snapshot change is lost and the same player could claim the
		// head again.
		tileState.update(true, false);
		Loader.main.claimedRewards++;
	}

	private void updateData() {
		for (Player p : Bukkit.getOnlinePlayers())
			PlaceholderAPIHook.refreshData(p);
	}

	public void removePosition(PositionInternal positionInternal, boolean console) {
		maxRewards--;
		positions.remove(positionInternal);
		savePositions();
		Loader.totalPositions--;
		// The block is cleared to air only when the hook is on and the call did not come from the
		// console.
		if (Loader.main.placeholderAPIHook && !console) {
			updateData();
			positionInternal.getBlock().setType(Material.AIR, true);
		}
	}

	public void addPosition(PositionInternal positionInternal) {
		maxRewards++;
		positions.add(positionInternal);
		savePositions();
		Loader.totalPositions++;
		if (Loader.main.placeholderAPIHook)
			updateData();
	}

	private void savePositions() {
		// Every dot in a position string becomes an underscore before saving. A failed save is
		// only logged, so memory and file can then differ.
		Loader.config.set("HeadHunt." + name + ".Positions", positions.stream().map(position -> position.toString().replace(".", "_")).toList());
		try {
			Loader.config.save(Loader.main.configFile);
		} catch (Exception e) {
			Loader.main.error("Failed to save config!");
			e.printStackTrace();
		}
	}

	public Reward(String name, String customName, String permission, String noPermMessage, List<String> commands, List<String> messages, List<PositionInternal> positions, int maxRewards) {
		this.name = name;
		this.customName = customName;
		this.permission = permission;
		this.noPermMessage = noPermMessage;
		this.commands = commands;
		this.messages = messages;
		// The list is kept as given, so adding and removing positions change the caller's list
		// too.
		this.positions = positions;
		this.maxRewards = maxRewards;
	}

	public String getName() {
		return name;
	}

	public String getCustomName() {
		return customName;
	}

	public String getPermission() {
		return permission;
	}

	public String getNoPermMessage() {
		return noPermMessage;
	}

	public List<String> getCommands() {
		return commands;
	}

	public List<String> getMessages() {
		return messages;
	}

	public List<PositionInternal> getPositions() {
		return positions;
	}

	public int getMaxRewards() {
		return maxRewards;
	}
}
