/*
 * Setting a profile by its display label stores its short key, and the preset follows it. The
 * custom profile clears the preset until one is set directly.
 */
package launcher.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LauncherConfigTest {

    @Test
    void profileAndPresetFollowTheUsersChoice() {
        LauncherConfig config = new LauncherConfig();
        config.setProfile("Для слабых пк");
        assertEquals("lowpc", config.getProfile());
        assertEquals("lowpc", config.getPreset());

        config.setProfile("custom");
        assertEquals("", config.getPreset());

        config.setPreset("ultra");
        assertEquals("ultra", config.getPreset());
    }
}
