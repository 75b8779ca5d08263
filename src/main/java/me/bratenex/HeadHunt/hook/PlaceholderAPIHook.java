/*
 * Serves per-player head-hunt counts through a PlaceholderAPI expansion with the identifier
 * "headhunt". Each request reads a PlayerData snapshot from a cache whose entries expire five
 * minutes after they are written. On a cache miss, refreshData schedules a main-thread task that
 * checks every position of every reward. Each position whose block carries data matching that
 * reward is counted as claimed or missing for the player, and the task then caches the new
 * snapshot. init must run before any placeholder resolves, and stop unregisters the expansion.
 */
package me.bratenex.HeadHunt.hook;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.bratenex.HeadHunt.Loader;
import me.bratenex.HeadHunt.holders.Reward;
import me.bratenex.HeadHunt.utils.PDC;
import me.bratenex.HeadHunt.utils.PositionInternal;

import org.bukkit.Bukkit;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;

public class PlaceholderAPIHook {

    /**
     * Snapshot of one player's progress; claimedKey and missingKey map a reward name to how many
     * of that reward's matching positions the player has or has not claimed.
     */
    @Setter
    @Getter
    public static class PlayerData {
        private boolean claimedAll;
        private int claimedAllValue;

        private HashMap<String, Integer> claimedKey;

        private boolean missingAll;
        private int missingAllValue;

        private HashMap<String, Integer> missingKey;

        public PlayerData(boolean claimedAll, int claimedAllValue, HashMap<String, Integer> claimedKey, boolean missingAll, int missingAllValue, HashMap<String, Integer> missingKey) {
            this.claimedAll = claimedAll;
            this.claimedAllValue = claimedAllValue;
            this.claimedKey = claimedKey;
            this.missingAll = missingAll;
            this.missingAllValue = missingAllValue;
            this.missingKey = missingKey;
        }
    }

    /**
     * Because entries are dropped five minutes after put, the next request after that returns
     * "Loading..." and triggers a fresh scan.
     */
    public static Cache<UUID, PlayerData> playerDataCache = CacheBuilder.newBuilder()
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build();
    // Names of players whose data refresh is already scheduled
    private final static ArrayList<String> waiting = new ArrayList<>();
    /**
     * Set by init and cleared by stop; null means no expansion is registered.
     */
    private static PlaceholderExpansion expansion;

    public static String parse(String msg, Player player) {
        return PlaceholderAPI.setPlaceholders(player, msg);
    }

    /**
     * A name already in waiting returns at once, so repeated requests during one pending scan
     * schedule only one task; runTask runs the scan on the server's main thread on a later tick.
     */
    public static void refreshData(Player player) {
        if (waiting.contains(player.getName())) return;
        waiting.add(player.getName());
        Bukkit.getScheduler().runTask(Loader.main, () -> {
            HashMap<String, Integer> claimedKey = new HashMap<>(), missingKey = new HashMap<>();
            int claimedAllValue = 0, missingAllValue = 0;
            boolean claimedAll = false, missingAll = false;
            int total = 0;
            try {
                for (Reward r : Loader.rewards.values())
                    for (PositionInternal pos : r.getPositions()) {
                        BlockState state = pos.getBlock().getState();
                        // Only tile-state blocks carry persistent data, so other blocks are
                        // skipped and left out of total.
                        if (state instanceof TileState) {
                            TileState head = (TileState) state;
                            PDC pdc = new PDC(head);
                            if (!pdc.hasString(Reward.KEY)) continue;
                            String data = pdc.getString(Reward.KEY);
                            // A position counts only if its block's stored key equals this
                            // reward's name; non-matching positions are excluded from every count.
                            if (!data.equals(r.getName())) continue;
                            List<String> claimedPlayers = new ArrayList<>();
                            // Claimers are stored as one ";"-joined string and matched by exact
                            // player name, e.g. "Alex;Sam" gives [Alex, Sam].
                            if (pdc.hasString(Reward.CLAIMED_PLAYERS)) Collections.addAll(claimedPlayers, pdc.getString(Reward.CLAIMED_PLAYERS).split(";"));
                            if (claimedPlayers.contains(player.getName())) {
                                claimedAllValue++;
                                claimedKey.put(r.getName(), claimedKey.getOrDefault(r.getName(), 0) + 1);
                            } else {
                                missingAllValue++;
                                missingKey.put(r.getName(), missingKey.getOrDefault(r.getName(), 0) + 1);
                            }
                            total++;
                        }
                    }
                // Shared by all players: each refresh overwrites the global total with the count
                // from its own scan.
                if (Loader.totalPositions != total) Loader.totalPositions = total;
                // Example: rewards with 3 and 2 matching positions, all claimed, sum to 5 ==
                // total, so claimedAll is true and missingAll false; total != 0 keeps both false
                // when nothing matched.
                if (claimedKey.values().stream().mapToInt(e -> e).sum() == total && total != 0) claimedAll = true;
                if (missingKey.values().stream().mapToInt(e -> e).sum() == total && total != 0) missingAll = true;
            } catch (Exception ignored) {
            }

            // Reached even when the scan throws, in which case the snapshot holds the counts
            // gathered so far; removing the name lets later requests refresh again.
            PlayerData playerData = new PlayerData(claimedAll, claimedAllValue, claimedKey, missingAll, missingAllValue, missingKey);
            playerDataCache.put(player.getUniqueId(), playerData);
            waiting.remove(player.getName());
        });
    }

    public static void init() {
        expansion = new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return "headhunt";
            }

            @Override
            public String getAuthor() {
                return "example-author";
            }

            @Override
            public String getVersion() {
                return Loader.main.getDescription().getVersion();
            }

            @Override
            public String onPlaceholderRequest(Player player, String params) {
                if (player == null) return "";
                // Cached snapshots are served without rescanning until they expire.
                PlayerData playerData = playerDataCache.getIfPresent(player.getUniqueId());
                if (playerData == null) {
                    PlaceholderAPIHook.refreshData(player);
                    return "Loading...";
                }
                // Counts only requests that were answered from cached data, not "Loading..."
                // replies.
                Loader.main.placeholderAPIRequests++;

                // The exact names are checked first, because "claimed_all" would otherwise fall
                // into the claimed_ branch and look up a reward named "all".
                if (params.equalsIgnoreCase("claimed_all")) return playerData.claimedAll ? "true" : "false";
                else if (params.equalsIgnoreCase("claimed_all_value")) return "" + playerData.getClaimedAllValue();
                else if (params.equalsIgnoreCase("missing_all")) return playerData.missingAll ? "true" : "false";
                else if (params.equalsIgnoreCase("missing_all_value")) return "" + playerData.missingAllValue;
                else if (params.contains("claimed_") || params.contains("missing_")) {
                    // Splits only at the first underscore, so reward keys may contain
                    // underscores: "claimed_easter_egg" reads the key "easter_egg".
                    String[] split = params.split("_", 2);
                    if (split.length != 2) return "error -> missing key";
                    String key = split[1];
                    boolean claim = split[0].equalsIgnoreCase("claimed");

                    if (claim) {
                        // A reward with no matching position for this player yields "0" rather
                        // than null.
                        if (!playerData.claimedKey.containsKey(key)) return "0";
                        return "" + playerData.claimedKey.get(key);
                    } else {
                        if (!playerData.missingKey.containsKey(key)) return "0";
                        return "" + playerData.missingKey.get(key);
                    }
                } else if (params.equalsIgnoreCase("total_all")) return "" + Loader.totalPositions;
                else if (params.contains("total_")) {
                    // Splits only at the first underscore, so reward keys here may contain
                    // underscores, as in the claimed_ and missing_ forms.
                    String[] split = params.split("_", 2);
                    if (split.length != 2) return "error -> missing key";
                    String rewardKey = split[1];
                    // An unknown reward key yields "0".
                    if (!Loader.rewards.containsKey(rewardKey)) return "0";
                    Reward reward = Loader.rewards.get(rewardKey);
                    // Reports the reward's getMaxRewards value, not the number of positions
                    // counted by the scan.
                    return reward.getMaxRewards() + "";
                }
                // Returning null tells PlaceholderAPI the placeholder is unknown, so the text is
                // left unreplaced.
                return null;
            }
        };
        expansion.register();
        Loader.main.log("Successfully integrated PlaceholderAPI!");
    }

    /**
     * Calling this before init or a second time does nothing, since expansion is null then.
     */
    public static void stop() {
        if (expansion != null) {
            expansion.unregister();
            expansion = null;
        }
    }

}
