/*
 * Holds one shared HeadDatabaseAPI instance, created when the class loads.
 */
package me.bratenex.HeadHunt.hook;

import me.arcaniax.hdb.api.HeadDatabaseAPI;

public class HeadDatabaseHook {

    public static HeadDatabaseAPI api = new HeadDatabaseAPI();

}
