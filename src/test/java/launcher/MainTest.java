/*
 * Runs Main end to end on a game directory laid out by a bash script. Each test then reads the
 * @argfile launch_args.txt from that directory and checks the JVM flags, classpath and game
 * arguments it holds, or the error main throws.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import launcher.config.BuildSettings;

class MainTest {

    // Under target/ rather than a temp dir that is deleted while the started stand-in may still run.
    private final Path gameDir = Path.of("target", "game dir");

    @BeforeEach
    void layStandInGameDir() throws Exception {
        // The directory name holds a space, so each path checked below shows that such values stay
        // whole.
        Process process = new ProcessBuilder("bash", "stubs/make-game-dir.sh", gameDir.toString()).inheritIO().start();
        // A failed layout stops the test here, before main runs on a half-built directory.
        assertEquals(0, process.waitFor());
    }

    @Test
    void launchesTheManifestsVersion() throws Exception {
        Main.main(new String[] {gameDir.toString(), "Alex"});

        List<String> args = readLaunchArgs();
        String dir = gameDir.toAbsolutePath().toString();
        // No RAM is configured, so the heap flag uses the build's default in megabytes.
        assertTrue(args.contains("-Xmx" + BuildSettings.get().defaultMaxRamMb() + "M"));
        assertTrue(args.contains("-Dstub.os=linux"));
        assertTrue(args.contains("-Djava.library.path=" + gameDir.resolve("natives").toAbsolutePath()));
        assertFalse(args.contains("--demo"));
        // The classpath is the element right after -cp; it must end with the version's own jar.
        String classpath = args.get(args.indexOf("-cp") + 1);
        assertTrue(classpath.endsWith(gameDir.resolve("versions/stub-child/stub-child.jar").toAbsolutePath().toString()));
        // Everything from the main class to the end: the username from args[1], the version id
        // from manifest.json, the absolute game dir and the asset index, in this order.
        assertEquals(List.of("StubGame", "--username", "Alex", "--version", "stub-child", "--gameDir", dir, "--assetIndex", "stub-assets",
                "--launchTarget", "stub"), args.subList(args.indexOf("StubGame"), args.size()));
        assertTrue(Files.isRegularFile(gameDir.resolve("natives/stub-native.txt")));
    }

    @Test
    void keepsLegacyArgumentValuesWithSpacesWhole() throws Exception {
        // Replaces the child with a legacy minecraftArguments string; ${assets_root} must become
        // the absolute assets path, and each space-separated token its own argument.
        Files.writeString(gameDir.resolve("versions/stub-child/stub-child.json"), "{\"inheritsFrom\": \"stub-base\", "
                + "\"mainClass\": \"StubGame\", \"minecraftArguments\": \"--assetsDir ${assets_root} --tweakClass stub.Tweaker\"}");
        Main.main(new String[] {gameDir.toString(), "Alex"});

        List<String> args = readLaunchArgs();
        assertEquals(List.of("--assetsDir", gameDir.resolve("assets").toAbsolutePath().toString(), "--tweakClass", "stub.Tweaker", "--username"),
                args.subList(args.indexOf("StubGame") + 1, args.indexOf("Alex")));
    }

    // Each line of the @argfile is one quoted value.
    private List<String> readLaunchArgs() throws Exception {
        // Drops the first and last character of each line, the quotes around each value.
        return Files.readAllLines(gameDir.resolve("launch_args.txt")).stream()
                .map(line -> line.substring(1, line.length() - 1)).toList();
    }

    @Test
    void stopsWithoutVersionIdOrMainClass() throws Exception {
        Files.writeString(gameDir.resolve("manifest.json"), "{\"launch\": {}}");
        // The manifest is checked before any version file is read; the exact message text is
        // compared.
        assertEquals("В manifest.json отсутствует launch.versionId",
                assertThrows(IllegalStateException.class, () -> Main.main(new String[] {gameDir.toString()})).getMessage());

        Files.writeString(gameDir.resolve("manifest.json"), "{\"launch\": {\"versionId\": \"stub-child\"}}");
        Files.writeString(gameDir.resolve("versions/stub-child/stub-child.json"), "{\"inheritsFrom\": \"stub-base\"}");
        // The message names the child's file even though the merged chain is what lacks mainClass.
        assertEquals("В stub-child.json отсутствует mainClass",
                assertThrows(IllegalStateException.class, () -> Main.main(new String[] {gameDir.toString()})).getMessage());
    }
}
