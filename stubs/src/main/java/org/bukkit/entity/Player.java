package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for Bukkit's Player: a named player with an offline-mode UUID, op or a set of
 * permissions, and an inventory.
 */
public class Player extends CommandSender {

	private final String name;
	private final boolean op;
	private final Set<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, boolean op, Collection<String> permissions) {
		this.name = name;
		this.op = op;
		this.permissions = Set.copyOf(permissions);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Paper resends the command tree to the client; the stand-in has no client to send it to.
	 */
	public void updateCommands() {
	}
}
