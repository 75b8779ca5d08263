package me.bratenex.HeadHunt.utils;

import java.lang.reflect.Field;

/**
 * Reads fields by reflection, for what the server API does not hand out.
 */
public class Ref {

	/**
	 * The named field's value, looked up through the object's class and its superclasses; null
	 * when it can't be read.
	 */
	public static Object get(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			// NoSuchFieldException is caught first so the search goes on to the superclass; any
			// other failure gives null at once.
			try {
				final Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException ignored) {
			} catch (ReflectiveOperationException | RuntimeException e) {
				return null;
			}
		}
		return null;
	}
}
