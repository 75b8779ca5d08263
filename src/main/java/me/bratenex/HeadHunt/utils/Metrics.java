package me.bratenex.HeadHunt.utils;

import java.util.concurrent.Callable;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats, relocated into the plugin jar, under the names that the plugin uses.
 */
public class Metrics extends org.bstats.bukkit.Metrics {

	/**
	 * Only passes the arguments on to bStats; the subclasses keep the plugin's own class names.
	 */
	public Metrics(JavaPlugin plugin, int serviceId) {
		super(plugin, serviceId);
	}

	public static class SingleLineChart extends org.bstats.charts.SingleLineChart {

		public SingleLineChart(String chartId, Callable<Integer> callable) {
			super(chartId, callable);
		}
	}

	public static class SimplePie extends org.bstats.charts.SimplePie {

		public SimplePie(String chartId, Callable<String> callable) {
			super(chartId, callable);
		}
	}
}
