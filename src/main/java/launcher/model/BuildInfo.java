/*
 * Describes a game build, either decoded from JSON or created locally through local(), and
 * resolves its version details through its preset list. The selected preset is chosen lazily: an
 * explicitly set one, else the first flagged as default, else the first in the list, else none.
 * The version getters prefer the selected preset's non-blank values over the build's own. Every
 * string getter except name and description replaces null with "".
 */
package launcher.model;

import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class BuildInfo {
    private String slug;
    private String name;
    private String description;
    @SerializedName("minecraft_version")
    private String minecraftVersion;
    @SerializedName("mod_loader")
    private String modLoader;
    @SerializedName("mod_loader_version")
    private String modLoaderVersion;
    @SerializedName("current_players")
    private int currentPlayers;
    private List<BuildPreset> presets;
    /**
     * Transient fields hold launcher-side state that Gson skips, so they are never read from or
     * written to JSON.
     */
    private transient boolean localBuild;
    private transient Path localPath;
    private transient BuildPreset selectedPreset;

    public static BuildInfo local(String slug, String name, String minecraftVersion, String modLoader, String modLoaderVersion, Path localPath) {
        BuildInfo build = new BuildInfo();
        build.slug = slug;
        build.name = name;
        build.minecraftVersion = minecraftVersion;
        build.modLoader = modLoader;
        build.modLoaderVersion = modLoaderVersion;
        build.localBuild = true;
        build.localPath = localPath;
        return build;
    }

    public String getSlug() { return slug == null ? "" : slug; }
    public String getName() { return name; }
    public String getDisplayName() {
        if (name != null && !name.isBlank()) return name;
        // Falls back from name to slug to a fixed placeholder label, so the result is never blank.
        return getSlug().isBlank() ? "Без названия" : getSlug();
    }
    public String getDescription() { return description; }
    public String getMinecraftVersion() {
        BuildPreset preset = getSelectedPreset();
        // E.g. a build with version 1.20.1 whose selected preset declares 1.20.4 returns 1.20.4; a
        // preset with a blank version leaves 1.20.1.
        if (preset != null && !preset.getMinecraftVersion().isBlank()) return preset.getMinecraftVersion();
        return minecraftVersion == null ? "" : minecraftVersion;
    }
    public String getModLoader() {
        BuildPreset preset = getSelectedPreset();
        if (preset != null && !preset.getModLoader().isBlank()) return preset.getModLoader();
        return modLoader == null ? "" : modLoader;
    }
    public String getModLoaderVersion() {
        BuildPreset preset = getSelectedPreset();
        if (preset != null && !preset.getModLoaderVersion().isBlank()) return preset.getModLoaderVersion();
        return modLoaderVersion == null ? "" : modLoaderVersion;
    }
    public int getCurrentPlayers() { return currentPlayers; }
    /**
     * Negative counts are clamped, so -3 is stored as 0.
     */
    public void setCurrentPlayers(int currentPlayers) { this.currentPlayers = Math.max(0, currentPlayers); }
    public boolean isLocalBuild() { return localBuild; }
    public Path getLocalPath() { return localPath; }
    public List<BuildPreset> getPresets() { return presets == null ? Collections.emptyList() : presets; }
    public boolean hasPresets() { return !getPresets().isEmpty(); }
    public BuildPreset getSelectedPreset() {
        if (selectedPreset != null) return selectedPreset;
        for (BuildPreset preset : getPresets()) {
            if (preset.isDefaultPreset()) return preset;
        }
        // local() never sets presets, so for local builds this returns null and the slug and name
        // helpers below return "".
        return getPresets().isEmpty() ? null : getPresets().get(0);
    }
    public void setSelectedPreset(BuildPreset selectedPreset) { this.selectedPreset = selectedPreset; }
    public String getSelectedPresetSlug() {
        BuildPreset preset = getSelectedPreset();
        return preset == null ? "" : preset.getSlug();
    }
    public String getSelectedPresetDisplayName() {
        BuildPreset preset = getSelectedPreset();
        return preset == null ? "" : preset.getName();
    }
}
