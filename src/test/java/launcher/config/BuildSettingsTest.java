/*
 * Checks the values BuildSettings.get() yields on the test classpath, such as the app directory
 * name .launcher-test that PathUtilsTest expects under the home directory.
 */
package launcher.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class BuildSettingsTest {

    @Test
    void gettersApplyTheirFallbackRules() {
        BuildSettings settings = BuildSettings.get();
        assertEquals("Minecraft Launcher", settings.appTitle());
        assertEquals(30000, settings.playerRefreshMs());
        assertFalse(settings.updateEnabled());
        assertEquals(".launcher-test", settings.appDirName());
        assertEquals(List.of("Inter", "Arial"), settings.uiFontFamilies());
    }
}
