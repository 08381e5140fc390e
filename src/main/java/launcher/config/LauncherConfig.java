/*
 * Holds the user's editable launcher settings, with profile, RAM limit and API address seeded from
 * BuildSettings when an instance is created. Getters and setters are plain except for profile and
 * preset: getProfile turns stored display names into profile identifiers, and getPreset derives a
 * preset from that identifier when none was set.
 */
package launcher.config;

public class LauncherConfig {
    private String username = "Player";
    private String profile = BuildSettings.get().defaultProfile();
    private String preset = "";
    private int maxRamMb = BuildSettings.get().defaultMaxRamMb();
    private String javaPath = "";
    private String gameDir = "";
    private String apiBaseUrl = BuildSettings.get().apiBaseUrl();
    private String authToken = "";
    private boolean rememberAuth = false;
    private String skinUrl = "";

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    /**
     * The stored profile may be a display name or an identifier; the two known display names map
     * to "standart" and "lowpc", and any other value is returned unchanged.
     */
    public String getProfile() {
        // Map display names to profile identifiers
        if (profile.equals("Стандартная")) return "standart";
        if (profile.equals("Для слабых пк")) return "lowpc";
        if (profile.equals("test")) return "test";
        return profile;
    }
    public String getProfileHuman() { return profile; }
    public String getPreset() {
        if (preset != null && !preset.isBlank()) return preset;
        String currentProfile = getProfile();
        // With no explicit preset, a profile that resolves to one of the three known identifiers
        // doubles as the preset; e.g. profile "lowpc" gives preset "lowpc", and any other profile
        // gives "".
        return "standart".equals(currentProfile) || "lowpc".equals(currentProfile) || "test".equals(currentProfile) ? currentProfile : "";
    }
    /**
     * Null is stored as "", so getPreset's blank check falls through to the profile.
     */
    public void setPreset(String preset) { this.preset = preset == null ? "" : preset; }
    public void setProfile(String profile) { this.profile = profile; }

    public int getMaxRamMb() { return maxRamMb; }
    public void setMaxRamMb(int maxRamMb) { this.maxRamMb = maxRamMb; }

    public String getJavaPath() { return javaPath; }
    public void setJavaPath(String javaPath) { this.javaPath = javaPath; }

    public String getGameDir() { return gameDir; }
    public void setGameDir(String gameDir) { this.gameDir = gameDir; }

    public String getApiBaseUrl() { return apiBaseUrl; }
    public void setApiBaseUrl(String apiBaseUrl) { this.apiBaseUrl = apiBaseUrl; }

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }

    public boolean isRememberAuth() { return rememberAuth; }
    public void setRememberAuth(boolean rememberAuth) { this.rememberAuth = rememberAuth; }

    public String getSkinUrl() { return skinUrl; }
    public void setSkinUrl(String skinUrl) { this.skinUrl = skinUrl; }
}
