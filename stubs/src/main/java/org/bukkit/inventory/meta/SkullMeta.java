package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/**
 * Stand-in for Bukkit's SkullMeta: a player head's meta, with the profile that gives its texture.
 */
public class SkullMeta extends ItemMeta {

	private PlayerProfile playerProfile;

	public PlayerProfile getPlayerProfile() {
		return playerProfile;
	}

	public void setPlayerProfile(PlayerProfile playerProfile) {
		this.playerProfile = playerProfile;
	}
}
