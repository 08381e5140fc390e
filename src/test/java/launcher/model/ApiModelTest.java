/*
 * Binds short JSON snippets with a plain Gson and checks the derived getters of BuildInfo,
 * AuthSession and remote file entries.
 */
package launcher.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

class ApiModelTest {

    private static final Gson GSON = new Gson();

    @Test
    void buildVersionsComeFromTheSelectedPreset() {
        BuildInfo build = GSON.fromJson("{\"slug\": \"b\", \"minecraft_version\": \"1.20.1\", \"mod_loader\": \"forge\", \"presets\": ["
                + "{\"slug\": \"low\"}, {\"slug\": \"std\", \"is_default\": true, \"minecraft_version\": \"1.21\", \"mod_loader\": \" \"}]}",
                BuildInfo.class);
        // No preset is chosen yet, so the one marked is_default is selected.
        assertEquals("std", build.getSelectedPresetSlug());
        assertEquals("1.21", build.getMinecraftVersion());
        // The preset's blank mod_loader falls back to the build's "forge".
        assertEquals("forge", build.getModLoader());

        build.setSelectedPreset(build.getPresets().get(0));
        assertEquals("low", build.getSelectedPresetSlug());
        // The preset has no minecraft_version, so the build's "1.20.1" applies.
        assertEquals("1.20.1", build.getMinecraftVersion());

        BuildInfo plain = GSON.fromJson("{\"minecraft_version\": \"1.19\"}", BuildInfo.class);
        // With no presets, the slug is empty and the build's own version is used.
        assertEquals("", plain.getSelectedPresetSlug());
        assertEquals("1.19", plain.getMinecraftVersion());
    }

    @Test
    void sessionRolesIgnoreCase() {
        AuthSession session = GSON.fromJson("{\"access_token\": \"t\", \"user\": {\"roles\": [\"Admin\"]}}", AuthSession.class);
        // token_type is absent, so it defaults to "bearer"; "Admin" matches "admin".
        assertEquals("bearer", session.getTokenType());
        assertTrue(session.hasRole("admin"));
        assertFalse(session.hasRole("moderator"));
        // With no user object, hasRole returns false instead of throwing.
        assertFalse(GSON.fromJson("{\"access_token\": \"t\"}", AuthSession.class).hasRole("admin"));
    }

    @Test
    void remoteFilesAreClassifiedWithBackslashes() {
        // After Java and JSON unescaping, the paths hold single backslashes, as in mods\a.jar.
        RemoteManifest manifest = GSON.fromJson("{\"files\": [{\"path\": \"mods\\\\a.jar\"}, {\"path\": \"config\\\\b.cfg\"}]}", RemoteManifest.class);
        assertTrue(manifest.getFiles().get(0).isMods());
        assertFalse(manifest.getFiles().get(0).isConfig());
        assertTrue(manifest.getFiles().get(1).isConfig());
    }
}
