/*
 * Plain holder that Gson fills from a version file once VersionJsonService has merged its
 * inheritsFrom chain, so each value here is the merged result. The nested types follow the JSON
 * nesting. A library may give an artifact path under downloads, and may name native classifiers
 * whose files sit under downloads.classifiers. Any key absent from the JSON leaves its field null,
 * so readers must allow for null lists and objects.
 */
package launcher.model;

import java.util.List;
import java.util.Map;

/**
 * A version file, versions/&lt;id&gt;/&lt;id&gt;.json, as the launch reads it. Argument lists keep the
 * raw JSON items: strings, and maps with rules and a value.
 */
public class VersionJson {
    private String mainClass;
    /**
     * One flat string of game arguments with ${...} placeholders, split on spaces at launch into
     * separate arguments.
     */
    private String minecraftArguments;
    private AssetIndex assetIndex;
    private Arguments arguments;
    private List<Library> libraries;

    public String getMainClass() { return mainClass; }
    public String getMinecraftArguments() { return minecraftArguments; }
    public AssetIndex getAssetIndex() { return assetIndex; }
    public Arguments getArguments() { return arguments; }
    public List<Library> getLibraries() { return libraries; }

    public static class AssetIndex {
        private String id;

        public String getId() { return id; }
    }

    public static class Arguments {
        private List<Object> game;
        private List<Object> jvm;

        public List<Object> getGame() { return game; }
        public List<Object> getJvm() { return jvm; }
    }

    public static class Library {
        private String name;
        /** OS key (windows, osx, linux) to classifier name. */
        private Map<String, String> natives;
        private Downloads downloads;

        public String getName() { return name; }
        public Map<String, String> getNatives() { return natives; }
        public Downloads getDownloads() { return downloads; }
    }

    public static class Downloads {
        private Artifact artifact;
        /**
         * Keyed by classifier name, the values found in natives, for each native file a library
         * ships.
         */
        private Map<String, Artifact> classifiers;

        public Artifact getArtifact() { return artifact; }
        public Map<String, Artifact> getClassifiers() { return classifiers; }
    }

    public static class Artifact {
        private String path;

        public String getPath() { return path; }
    }
}
