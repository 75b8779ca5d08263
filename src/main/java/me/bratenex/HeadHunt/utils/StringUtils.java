package me.bratenex.HeadHunt.utils;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtils {

	/**
	 * When the class was built: the time of its class file in the plugin jar, or of the file when
	 * run from classes.
	 */
	public static String getClassBuildTime(Class<?> clazz) {
		final URL url = clazz.getResource(clazz.getSimpleName() + ".class");
		if (url == null)
			return "unknown";
		try {
			final URLConnection connection = url.openConnection();
			// Failing to open the jar or to find the entry also gives "unknown".
			final long time = connection instanceof JarURLConnection jar ? jar.getJarEntry().getTime() : connection.getLastModified();
			// Day first, 24-hour clock, in the JVM's default time zone; an unknown time of 0 shows
			// as the epoch, not "unknown".
			return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(time));
		} catch (IOException e) {
			return "unknown";
		}
	}

	public static String join(List<String> list, String delimiter) {
		return String.join(delimiter, list);
	}
}
