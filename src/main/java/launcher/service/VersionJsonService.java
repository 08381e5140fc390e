/*
 * Resolves a version's inheritsFrom chain by recursion over raw Gson trees, laying each child over
 * its fully merged parent. Only the final tree is bound to VersionJson. The root version's object
 * is the base that every level writes into, so keys the merge does not touch come from the root.
 */
package launcher.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.model.VersionJson;

public class VersionJsonService {

    private static final Gson GSON = new Gson();

    /**
     * Reads versions/&lt;id&gt;/&lt;id&gt;.json and merges it over the version it inheritsFrom: its
     * libraries come first, its mainClass, minecraftArguments and assetIndex win where set, and its
     * game and jvm arguments follow the parent's. A missing file throws NoSuchFileException.
     */
    public VersionJson loadMergedVersion(Path gameDir, String versionId) throws IOException {
        return GSON.fromJson(loadMergedJson(gameDir, versionId), VersionJson.class);
    }

    private JsonObject loadMergedJson(Path gameDir, String versionId) throws IOException {
        // For id "child" this is gameDir/versions/child/child.json.
        Path jsonPath = gameDir.resolve("versions").resolve(versionId).resolve(versionId + ".json");
        JsonObject child;
        try (Reader reader = Files.newBufferedReader(jsonPath, StandardCharsets.UTF_8)) {
            child = GSON.fromJson(reader, JsonObject.class);
        }
        if (!child.has("inheritsFrom")) {
            return child;
        }

        // Merged before the child is applied, so for base, mid and child the object returned here
        // already holds mid laid over base.
        JsonObject merged = loadMergedJson(gameDir, child.get("inheritsFrom").getAsString());
        for (String key : List.of("mainClass", "minecraftArguments", "assetIndex")) {
            // An explicit JSON null in the child keeps the parent's value instead of clearing it.
            if (child.has(key) && !child.get(key).isJsonNull()) {
                merged.add(key, child.get(key));
            }
        }
        // Child libraries go first: a chain child, mid, base yields c, m, b.
        merged.add("libraries", join(child.get("libraries"), merged.get("libraries")));

        JsonObject arguments = new JsonObject();
        for (String section : List.of("game", "jvm")) {
            // Parent items come first, then the child's. Both sections are always written, as
            // empty arrays when no level has them, and any other key in the parent's arguments
            // object is dropped.
            arguments.add(section, join(section(merged, section), section(child, section)));
        }
        merged.add("arguments", arguments);
        return merged;
    }

    private JsonElement section(JsonObject version, String section) {
        // Null when arguments is absent or not an object; join counts null and non-arrays as
        // empty.
        return version.get("arguments") instanceof JsonObject arguments ? arguments.get(section) : null;
    }

    private JsonArray join(JsonElement first, JsonElement second) {
        JsonArray joined = new JsonArray();
        if (first instanceof JsonArray items) joined.addAll(items);
        if (second instanceof JsonArray items) joined.addAll(items);
        return joined;
    }
}
