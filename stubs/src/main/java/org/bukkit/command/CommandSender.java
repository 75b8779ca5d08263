package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's CommandSender: an audience with a name and permissions. A message is
 * printed as plain text, behind "[name] " for a player.
 */
public abstract class CommandSender implements Audience {

	public abstract String getName();

	public abstract boolean hasPermission(String permission);

	@Override
	public void sendMessage(Component message) {
		Bukkit.getServer().out.println((this instanceof Player ? "[" + getName() + "] " : "")
				+ PlainTextComponentSerializer.plainText().serialize(message));
	}
}
