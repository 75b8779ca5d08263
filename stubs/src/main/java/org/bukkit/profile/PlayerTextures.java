package org.bukkit.profile;

/**
 * Stand-in for Bukkit's PlayerTextures: a profile's textures, as their base64 value.
 */
public record PlayerTextures(String value) {
}
