/*
 * Writes a three-level inheritsFrom chain into a temporary game directory and checks that the
 * merge follows the child-first and parent-first rules of VersionJsonService. It also checks that
 * a missing parent file surfaces as an exception.
 */
package launcher.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import launcher.model.VersionJson;

class VersionJsonServiceTest {

    @TempDir
    Path gameDir;

    private void writeVersion(String id, String json) throws Exception {
        Path dir = Files.createDirectories(gameDir.resolve("versions").resolve(id));
        Files.writeString(dir.resolve(id + ".json"), json);
    }

    @Test
    void mergesChildOverItsParents() throws Exception {
        // base is the root: mainClass Base, asset index 1, one library, and both argument
        // sections.
        writeVersion("base", "{\"mainClass\": \"Base\", \"assetIndex\": {\"id\": \"1\"}, \"libraries\": [{\"name\": \"b:b:1\"}],"
                + " \"arguments\": {\"game\": [\"--base\"], \"jvm\": [\"-Dbase\"]}}");
        // mid overrides only the asset index and adds a library.
        writeVersion("mid", "{\"inheritsFrom\": \"base\", \"assetIndex\": {\"id\": \"2\"}, \"libraries\": [{\"name\": \"m:m:1\"}]}");
        // child overrides mainClass and adds a library and one game argument.
        writeVersion("child", "{\"inheritsFrom\": \"mid\", \"mainClass\": \"Child\", \"libraries\": [{\"name\": \"c:c:1\"}],"
                + " \"arguments\": {\"game\": [\"--child\"]}}");

        VersionJson merged = new VersionJsonService().loadMergedVersion(gameDir, "child");

        // Libraries run child first: c, then m, then b.
        assertEquals(List.of("c:c:1", "m:m:1", "b:b:1"), merged.getLibraries().stream().map(VersionJson.Library::getName).toList());
        assertEquals("Child", merged.getMainClass());
        assertEquals("2", merged.getAssetIndex().getId());
        // Game arguments run parent first; jvm comes from base alone, as no other level sets it.
        assertEquals(List.of("--base", "--child"), merged.getArguments().getGame());
        assertEquals(List.of("-Dbase"), merged.getArguments().getJvm());

        writeVersion("orphan", "{\"inheritsFrom\": \"missing\"}");
        // The recursion tries to open versions/missing/missing.json, which does not exist.
        assertThrows(NoSuchFileException.class, () -> new VersionJsonService().loadMergedVersion(gameDir, "orphan"));
    }
}
