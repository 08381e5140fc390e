/*
 * Holds one selectable variant of a build, decoded from JSON with snake_case keys and an
 * is_default flag; string getters never return null, and the name falls back to the slug.
 */
package launcher.model;

import com.google.gson.annotations.SerializedName;

public class BuildPreset {
    private String slug;
    private String name;
    @SerializedName("minecraft_version")
    private String minecraftVersion;
    @SerializedName("mod_loader")
    private String modLoader;
    @SerializedName("mod_loader_version")
    private String modLoaderVersion;
    @SerializedName("is_default")
    private boolean defaultPreset;

    public String getSlug() {
        return slug == null ? "" : slug;
    }

    public String getName() {
        return name == null || name.isBlank() ? getSlug() : name;
    }

    public String getMinecraftVersion() {
        return minecraftVersion == null ? "" : minecraftVersion;
    }

    public String getModLoader() {
        return modLoader == null ? "" : modLoader;
    }

    public String getModLoaderVersion() {
        return modLoaderVersion == null ? "" : modLoaderVersion;
    }

    public boolean isDefaultPreset() {
        return defaultPreset;
    }

    @Override
    public String toString() {
        // Returning the display name lets components that render items through toString show
        // presets by name.
        return getName();
    }
}
