/*
 * Paper's PlayerProfile is an interface; this stub is a class taking an id.
 */
package com.destroystokyo.paper.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.profile.PlayerTextures;

/**
 * Stand-in for Paper's PlayerProfile: a profile's id and properties; its textures are the
 * "textures" property.
 */
public class PlayerProfile {

	private final UUID id;
	private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

	public PlayerProfile(UUID id) {
		this.id = id;
	}

	public void setProperty(ProfileProperty property) {
		properties.put(property.name(), property);
	}

	public PlayerTextures getTextures() {
		final ProfileProperty textures = properties.get("textures");
		return new PlayerTextures(textures == null ? null : textures.value());
	}

	public void setTextures(PlayerTextures textures) {
		setProperty(new ProfileProperty("textures", textures.value()));
	}
}
