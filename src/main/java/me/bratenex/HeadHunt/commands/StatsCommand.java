/*
 * Reports, for the sender, how many heads of each loaded reward they have claimed against that
 * reward's maximum. Counts are rebuilt on every run by reading each stored position's block. A
 * head counts only when its persistent data holds both the reward key and a semicolon-separated
 * claimed list that contains the sender's exact name. The per-reward lines are appended into one
 * component and sent inside a translated message.
 */
package me.bratenex.HeadHunt.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.bratenex.HeadHunt.Loader;
import me.bratenex.HeadHunt.holders.Reward;
import me.bratenex.HeadHunt.utils.PDC;
import me.bratenex.HeadHunt.utils.PositionInternal;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class StatsCommand extends Command {

	private final String permission;
	private final String prefix;

	public StatsCommand(String name, String permission, String prefix) {
		super(name);
		this.permission = permission;
		this.prefix = prefix;
		Loader.validateInput(prefix);
	}

	@Override
	public boolean execute(CommandSender sender, String alias, String[] args) {
		// Senders without the permission get the version text instead, and returning true stops
		// Bukkit from printing usage.
		if (!sender.hasPermission(permission)) {
			HeadHuntCommand.version(sender);
			return true;
		}
		Component c = Component.empty();
		for (final Reward reward : Loader.rewards.values()) {
			int rewardTimes = 0;
			for (PositionInternal posInt : new ArrayList<>(reward.getPositions())) {
				// Blocks whose state is not a tile entity are skipped silently and add nothing to
				// the count.
				final BlockState bState = posInt.getBlock().getState();
				if (bState instanceof TileState) {
					TileState head = (TileState) bState;
					PDC pdc = new PDC(head);
					if (!pdc.hasString(Reward.KEY))
						continue;
					if (!pdc.hasString(Reward.CLAIMED_PLAYERS))
						continue;
					// Matching is exact and case-sensitive: a stored "Alex;Sam" splits into "Alex"
					// and "Sam", so a sender named "alex" is not counted.
					if (!Arrays.stream(pdc.getString(Reward.CLAIMED_PLAYERS).split(";")).anyMatch(claimed -> claimed.equals(sender.getName())))
						continue;
					rewardTimes++;
				}
			}
			// Given two matching heads and a maxRewards of 5, the line reads 2 of 5, because
			// maxRewards moves with added and removed positions rather than with claims.
			c = c.append(Loader.getTranslation("StatsCommand.Format", Placeholder.parsed("reward_custom_name", reward.getCustomName()), Placeholder.parsed("rewarded", rewardTimes + ""),
					Placeholder.parsed("max_rewards", reward.getMaxRewards() + "")));
		}
		sender.sendMessage(Loader.getTranslation("StatsCommand.Message", Placeholder.component("statistics", c), Placeholder.parsed("customprefix", prefix)));
		return true;
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
		if (!sender.hasPermission(permission))
			return List.of();
		// With no argument typed yet, the single option is offered whole.
		if (args.length == 0)
			return List.of("stats");
		return HeadHuntCommand.copyPartialMatches(args[0], List.of("stats"));
	}
}
