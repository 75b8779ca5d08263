package com.destroystokyo.paper.profile;

/**
 * Stand-in for Paper's ProfileProperty: a named property of a profile, such as "textures".
 */
public record ProfileProperty(String name, String value) {
}
