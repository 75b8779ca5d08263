/*
 * Links player-head blocks to rewards through persistent data stored on the block. Placing a head
 * item whose meta names a loaded reward under ADD_KEY, by a player with the addhead permission,
 * records the block position in that reward and stamps the reward name onto the block under
 * Reward.KEY. Right-clicking a stamped head passes control to Reward.rewardPlayer. Breaking one
 * removes its stored position, or cancels the break for players without the removehead permission.
 * Stored positions are matched by their toString form, and quitting drops the player's
 * PlaceholderAPI cache entry when that hook is on.
 */
package me.bratenex.HeadHunt.events;

import java.util.ArrayList;
import java.util.List;

import me.bratenex.HeadHunt.Loader;
import me.bratenex.HeadHunt.holders.Reward;
import me.bratenex.HeadHunt.hook.PlaceholderAPIHook;
import me.bratenex.HeadHunt.utils.PDC;
import me.bratenex.HeadHunt.utils.PositionInternal;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class EventListener implements Listener {

	/**
	 * This key is read from the held item's meta, while Reward.KEY is the key written to the
	 * placed block.
	 */
	public static final String ADD_KEY = "HeadHuntReward";

	private static final MiniMessage mm = MiniMessage.miniMessage();

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		final ItemStack item = e.getItemInHand();
		if (item.getType() != Material.PLAYER_HEAD || !item.hasItemMeta())
			return;
		final PDC pdc = new PDC(item.getItemMeta());
		if (!pdc.hasString(ADD_KEY))
			return;
		final String reward = pdc.getString(ADD_KEY);
		// Unknown reward names, a missing permission or a non-tile block all let the head place as
		// an ordinary, unstamped block.
		if (!Loader.rewards.containsKey(reward))
			return;
		if (!e.getPlayer().hasPermission("headhunt.interaction.addhead"))
			return;
		if (!(e.getBlock().getState() instanceof TileState))
			return;
		final TileState head = (TileState) e.getBlock().getState();
		final PositionInternal pos = new PositionInternal(e.getBlock().getLocation());
		Loader.rewards.get(reward).addPosition(pos);
		final PDC headPdc = new PDC(head);
		headPdc.setString(Reward.KEY, reward);
		// The state is a snapshot, so without update(force, no physics) the written key would
		// never reach the world and the head would not be recognised later.
		head.update(true, false);
		Loader.msg(e.getPlayer(), "PositionAdded", Placeholder.parsed("reward", reward), Placeholder.parsed("position", pos.getReadable()));
		Loader.msg(Bukkit.getConsoleSender(), "ConsolePositionAdded", Placeholder.parsed("reward", reward), Placeholder.parsed("player", e.getPlayer().getName()),
				Placeholder.parsed("position", pos.getReadable()));
	}

	private final List<String> waitingList = new ArrayList<>();

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		if (e.getClickedBlock() == null)
			return;
		// Bukkit fires this event once per hand, so keeping only the main hand stops one click
		// from granting twice.
		if (e.getHand() != EquipmentSlot.HAND)
			return;
		if (e.getAction() != Action.RIGHT_CLICK_BLOCK)
			return;
		if (e.getClickedBlock().getType() != Material.PLAYER_HEAD)
			return;
		final BlockState state = e.getClickedBlock().getState();
		if (!(state instanceof TileState)) {
			return;
		}
		final TileState head = (TileState) state;
		PDC pdc = new PDC(head);
		if (!pdc.hasString(Reward.KEY))
			return;
		final String key = pdc.getString(Reward.KEY);
		if (!Loader.rewards.containsKey(key))
			return;
		final Reward r = Loader.rewards.get(key);
		// The check applies only when the reward has a non-empty permission. A custom denial text
		// is parsed as MiniMessage with a prefix placeholder; otherwise the NoPerm translation is
		// used.
		if (r.getPermission() != null && !r.getPermission().isEmpty() && !e.getPlayer().hasPermission(r.getPermission())) {
			if (r.getNoPermMessage() != null && !r.getNoPermMessage().isEmpty()) {
				Loader.validateInput(r.getNoPermMessage());
				e.getPlayer().sendMessage(mm.deserialize(r.getNoPermMessage(), Placeholder.component("prefix", Loader.PREFIX)));
			} else {
				Loader.msg(e.getPlayer(), "NoPerm", Placeholder.parsed("permission", r.getPermission()));
			}
			return;
		}
		final PositionInternal p = new PositionInternal(e.getClickedBlock().getLocation());
		final String posString = p.toString();
		// Comparing by toString lets a freshly built position match the stored one. A duplicate
		// stored entry triggers a second call, which then finds the name already written and sends
		// AlreadyRewarded.
		for (PositionInternal positionInternal : new ArrayList<>(r.getPositions())) {
			if (!positionInternal.toString().equals(posString))
				continue;
			r.rewardPlayer(e.getPlayer(), p);
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		if (e.getBlock().getType() != Material.PLAYER_HEAD)
			return;
		final PositionInternal brokenPosition = new PositionInternal(e.getBlock().getLocation());
		final BlockState state = e.getBlock().getState();
		if (!(state instanceof TileState))
			return;
		final TileState head = (TileState) state;
		PDC pdc = new PDC(head);
		if (!pdc.hasString(Reward.KEY))
			return;
		// This check comes after the key check, so unstamped heads break freely. Stamped heads
		// naming an unknown reward break without any position change.
		if (!e.getPlayer().hasPermission("headhunt.interaction.removehead")) {
			e.setCancelled(true);
			return;
		}
		final String key = pdc.getString(Reward.KEY);
		if (!Loader.rewards.containsKey(key))
			return;
		final Reward r = Loader.rewards.get(key);
		final String posString = brokenPosition.toString();
		for (PositionInternal p : new ArrayList<>(r.getPositions())) {
			if (p.toString().equals(posString)) {
				// Passing false means that, when the placeholder hook is on, Reward also sets the
				// block to air.
				r.removePosition(p, false);
				Loader.msg(Bukkit.getConsoleSender(), "ConsolePositionRemoved", Placeholder.parsed("reward", r.getName()), Placeholder.parsed("player", e.getPlayer().getName()),
						Placeholder.parsed("position", p.getReadable()));
				Loader.msg(e.getPlayer(), "PositionRemoved", Placeholder.parsed("reward", r.getName()), Placeholder.parsed("position", p.getReadable()));
			}
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if (Loader.main.placeholderAPIHook) {
			// Evicting the entry on quit keeps stale placeholder data from lingering for players
			// who are gone.
			PlaceholderAPIHook.playerDataCache.invalidate(e.getPlayer().getUniqueId());
		}
	}
}
