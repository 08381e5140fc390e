/*
 * Checks path normalizing for backslash paths with the force-update suffix, and the defaults
 * PathUtils detects.
 */
package launcher.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class PathUtilsTest {

    @Test
    void normalizeStripsTheForceSuffixFromWindowsPaths() {
        // Backslashes become slashes and the _FORCEUPDATE suffix is removed; normalize does the
        // same for nested paths.
        assertEquals("mods/a.jar", PathUtils.stripForceSuffix("mods\\a.jar_FORCEUPDATE"));
        assertEquals("config/sub/b.cfg", PathUtils.normalize("config\\sub\\b.cfg_FORCEUPDATE"));
    }

    @Test
    void detectsTheRunningJavaFirstAndTheGameDirUnderHome() {
        Path running = Paths.get(System.getProperty("java.home"), "bin", "java").toAbsolutePath().normalize();
        // The running JVM's java, absolute and normalized, is listed first.
        assertEquals(running.toString(), PathUtils.detectInstalledJavaExecutables().get(0));
        assertEquals(Paths.get(System.getProperty("user.home"), ".launcher-test"), PathUtils.detectGameDir());
    }
}
