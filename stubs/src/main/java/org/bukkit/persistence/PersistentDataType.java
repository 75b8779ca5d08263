package org.bukkit.persistence;

/**
 * Stand-in for Bukkit's PersistentDataType: the type of a tag's value.
 */
public interface PersistentDataType<P, C> {

	PersistentDataType<String, String> STRING = () -> String.class;

	Class<C> getComplexType();
}
