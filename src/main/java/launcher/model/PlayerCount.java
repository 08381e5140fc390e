/*
 * Pairs a build slug with its current player count, decoded from snake_case JSON keys; a missing
 * slug reads as "".
 */
package launcher.model;

import com.google.gson.annotations.SerializedName;

public class PlayerCount {
    @SerializedName("build_slug")
    private String buildSlug;
    @SerializedName("current_players")
    private int currentPlayers;

    public String getBuildSlug() { return buildSlug == null ? "" : buildSlug; }
    public int getCurrentPlayers() { return currentPlayers; }
}
