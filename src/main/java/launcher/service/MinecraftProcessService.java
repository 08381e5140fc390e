/*
 * Starts a Minecraft client in a separate JVM from an installed game directory. launch() loads the
 * merged version description and the raw versions/<id>/<id>.json, empties and refills the natives
 * directory, builds the classpath and a map of ${...} placeholder values, then assembles the JVM
 * options, main class and game arguments. The full argument list goes into launch_args.txt, and
 * the java executable is started with that file as an @argfile, the game directory as its working
 * directory, and inherited standard streams. The helpers keep no state between calls apart from
 * the shared Gson instance. The steps in launch() must run in order, because the placeholder map
 * needs the finished classpath and the natives must be unpacked before the process starts.
 */
package launcher.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import launcher.config.BuildSettings;
import launcher.config.LauncherConfig;
import launcher.model.LaunchInfo;
import launcher.model.VersionJson;

public class MinecraftProcessService {

    /**
     * Reads the raw version JSON. Arrays become List values whose items are Strings or Maps, which
     * flattenArguments expects.
     */
    private static final Gson GSON = new Gson();

    /**
     * Returns as soon as the child process has started. It neither waits for the process nor keeps
     * its handle, so a game crash after startup is not reported here.
     */
    public void launch(Path gameDir, LaunchInfo launchInfo, LauncherConfig config, Consumer<String> log) throws Exception {
        if (launchInfo == null || launchInfo.getVersionId() == null || launchInfo.getVersionId().isBlank()) {
            throw new IllegalStateException("В manifest.json отсутствует launch.versionId");
        }

        String versionId = launchInfo.getVersionId();
        log.accept(versionId);

        VersionJsonService versionJsonService = new VersionJsonService();
        // Supplies libraries, asset index, legacy minecraftArguments, inherited argument lists and
        // the fallback main class.
        VersionJson mergedVersion = versionJsonService.loadMergedVersion(gameDir, versionId);

        // Read separately from the merged view, so that its own mainClass and its own jvm and game
        // arguments can take priority. It throws NoSuchFileException if the file is absent.
        JsonObject forgeJson = loadForgeVersionJson(gameDir, versionId);

        String mainClass = readMainClass(forgeJson, mergedVersion.getMainClass());
        // Checked before any files are touched, so a missing index fails nothing here. The method
        // falls back to a fixed id instead.
        String assetsIndex = detectAssetsIndex(mergedVersion);

        Path nativesDir = gameDir.resolve("natives");

        // Emptied first, so native files from an earlier launch of a different version cannot
        // remain next to the new ones.
        recreateDirectory(nativesDir);

        // Only the folders are created; no asset files are fetched here.
        Files.createDirectories(gameDir.resolve("assets"));
        Files.createDirectories(gameDir.resolve("assets").resolve("indexes"));
        Files.createDirectories(gameDir.resolve("assets").resolve("objects"));

        extractNatives(gameDir, mergedVersion, nativesDir, log);
        // Runs after the per-library pass, so jars from this fixed list overwrite files of the
        // same name.
        extractRequiredLwjglNatives(gameDir, nativesDir, log);

        // A blank configured path counts as unset, and then the java binary of the JVM running
        // this code is used.
        String javaExec = config.getJavaPath() != null && !config.getJavaPath().isBlank()
                ? config.getJavaPath()
                : System.getProperty("java.home") + File.separator + "bin" + File.separator + defaultJavaExecutableName();

        String classpath = buildClasspath(gameDir, mergedVersion, versionId, log);

        // Must come after buildClasspath, because ${classpath} is one of the substituted values.
        Map<String, String> vars = buildLaunchVariables(gameDir, nativesDir, versionId, assetsIndex, config, classpath);

        List<String> allArgs = new ArrayList<>();
        // These two come first in the list. Any -Xms or -Xmx inside the JSON arguments comes
        // later, and for repeated JVM flags the later value usually wins.
        allArgs.add("-Xms512M");
        allArgs.add("-Xmx" + config.getMaxRamMb() + "M");

        // The JVM list from the raw versions/<id>/<id>.json wins. The merged list is used only
        // when that one yields nothing after the rule filtering.
        List<String> rawJvmArgs = flattenArguments(readArgumentsFromJson(forgeJson, "jvm"));

        if (rawJvmArgs.isEmpty()) {
            rawJvmArgs = flattenArguments(mergedVersion.getArguments() != null ? mergedVersion.getArguments().getJvm() : null);
        }

        // Normalising happens before substitution, so the flag repair sees the raw ${...} tokens.
        List<String> jvmArgs = normalizeJvmArgs(rawJvmArgs);

        for (String arg : jvmArgs) {
            allArgs.add(replaceVars(arg, vars));
        }

        // These checks look at the unsubstituted JVM list. A property the JSON already sets is not
        // added a second time, whatever its value.
        if (!containsProperty(jvmArgs, "-DlegacyClassPath=")) {
            allArgs.add("-DlegacyClassPath=" + classpath);
        }
        if (!containsProperty(jvmArgs, "-Djava.library.path=")) {
            allArgs.add("-Djava.library.path=" + nativesDir.toAbsolutePath());
        }
        if (!containsProperty(jvmArgs, "-Dorg.lwjgl.librarypath=")) {
            allArgs.add("-Dorg.lwjgl.librarypath=" + nativesDir.toAbsolutePath());
        }

        // Only exact tokens -cp or -classpath count. The classpath in a "-cp=..." form would not
        // be detected.
        if (!containsToken(jvmArgs, "-cp", "-classpath")) {
            allArgs.add("-cp");
            allArgs.add(classpath);
        }

        // Checked only after the argument list is built. A version without any main class still
        // fails before any file is written or any process is started.
        if (mainClass == null || mainClass.isBlank()) {
            throw new IllegalStateException("В " + versionId + ".json отсутствует mainClass");
        }
        allArgs.add(mainClass);

        // Without game arguments in the version JSON, the legacy space-separated string is added
        // first and the merged game list after it, so both forms can appear. The merged list holds
        // the inherited game arguments followed by the version's own.
        if (flattenArguments(readArgumentsFromJson(forgeJson, "game")).isEmpty()) {
            addLegacyMinecraftArguments(allArgs, mergedVersion.getMinecraftArguments(), vars);
        }
        // Taken from the merged version even when the raw JSON supplied game arguments, so
        // inherited and own game arguments both end up in the command.
        List<String> gameArgs = flattenArguments(mergedVersion.getArguments() != null ? mergedVersion.getArguments().getGame() : null);

        for (String arg : gameArgs) {
            allArgs.add(replaceVars(arg, vars));
        }

        // Runs on the substituted list, so whatever directory the JSON asked for, the client
        // always gets this launcher's absolute game directory.
        ensureGameDirArgument(allArgs, gameDir);

        // Going through a file avoids command-line length limits, since the classpath alone can be
        // very long.
        Path argFile = writeArgsFile(gameDir, allArgs);

        log.accept("Version JSON: " + versionId);
        log.accept("Main class: " + mainClass);
        log.accept("Asset index: " + assetsIndex);
        log.accept("Merged libraries count: " + (mergedVersion.getLibraries() == null ? 0 : mergedVersion.getLibraries().size()));
        log.accept("Classpath entries: " + countEntries(classpath));
        log.accept("Natives dir: " + nativesDir.toAbsolutePath());
        log.accept("Using forge args from: "
                + gameDir.resolve("versions").resolve(versionId).resolve(versionId + ".json").toAbsolutePath());
        log.accept("Using args file: " + argFile);

        Path optionsFile = gameDir.resolve("options.txt");
        log.accept("Options file: " + optionsFile.toAbsolutePath() + " exists=" + Files.exists(optionsFile));
        log.accept("Запуск Minecraft...");

        List<String> command = new ArrayList<>();
        command.add(javaExec);
        // The java launcher expands "@path" into the lines of the file. That file is the only
        // argument besides the executable.
        command.add("@" + argFile.toAbsolutePath());

        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(gameDir.toFile());
        // The child shares this process's console. Its output is not captured or passed to the log
        // consumer.
        pb.inheritIO();

        pb.start();
    }

    /**
     * Reads versions/<id>/<id>.json as a generic JSON tree. An empty file parses to null and is
     * reported as unreadable, not as missing.
     */
    private JsonObject loadForgeVersionJson(Path gameDir, String versionId) throws Exception {
        Path jsonPath = gameDir.resolve("versions")
                .resolve(versionId)
                .resolve(versionId + ".json")
                .normalize();

        if (!Files.exists(jsonPath)) {
            throw new NoSuchFileException("Не найден forge json: " + jsonPath);
        }

        try (Reader reader = Files.newBufferedReader(jsonPath, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                throw new IllegalStateException("Не удалось прочитать forge json: " + jsonPath);
            }
            return root;
        }
    }

    /**
     * Returns an empty list when "arguments" or the requested section is missing or not of the
     * expected JSON type. Gson turns the array into Strings, Maps and numbers with no fixed type,
     * which flattenArguments then sorts out.
     */
    private List<Object> readArgumentsFromJson(JsonObject versionJson, String section) {
        if (versionJson == null || !versionJson.has("arguments") || !versionJson.get("arguments").isJsonObject()) {
            return Collections.emptyList();
        }

        JsonObject arguments = versionJson.getAsJsonObject("arguments");
        if (!arguments.has(section) || !arguments.get(section).isJsonArray()) {
            return Collections.emptyList();
        }

        return GSON.fromJson(arguments.get(section), List.class);
    }

    /**
     * A JSON null or a blank string counts as absent. In that case the merged version's main class
     * is used, and that value may itself be null; launch checks for this.
     */
    private String readMainClass(JsonObject versionJson, String fallback) {
        if (versionJson != null && versionJson.has("mainClass") && !versionJson.get("mainClass").isJsonNull()) {
            String mainClass = versionJson.get("mainClass").getAsString();
            if (mainClass != null && !mainClass.isBlank()) {
                return mainClass;
            }
        }
        return fallback;
    }

    /**
     * Deletes the directory's contents but keeps the directory itself. Failures on single files
     * are ignored, so a locked native library stays in place.
     */
    private void recreateDirectory(Path dir) throws Exception {
        if (Files.exists(dir)) {
            // Reverse path order puts children before their parents. Each directory is therefore
            // already empty when its own delete runs.
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder())
                        .filter(p -> !p.equals(dir))
                        .forEach(p -> {
                            try {
                                Files.deleteIfExists(p);
                            } catch (Exception ignored) {
                            }
                        });
            }
        }
        Files.createDirectories(dir);
    }

    /**
     * Only the first occurrence is rewritten. Example: [..., "--gameDir", "x"] becomes [...,
     * "--gameDir", "/abs/game"]. A trailing "--gameDir" with no value gets the path appended, and
     * a list with neither form gets both tokens added at the end.
     */
    private void ensureGameDirArgument(List<String> args, Path gameDir) {
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            if ("--gameDir".equals(arg)) {
                if (i + 1 < args.size()) {
                    args.set(i + 1, gameDir.toAbsolutePath().toString());
                } else {
                    args.add(gameDir.toAbsolutePath().toString());
                }
                return;
            }
            // Handles the single-token form, for example "--gameDir=x" becomes
            // "--gameDir=/abs/game".
            if (arg != null && arg.startsWith("--gameDir=")) {
                args.set(i, "--gameDir=" + gameDir.toAbsolutePath());
                return;
            }
        }
        args.add("--gameDir");
        args.add(gameDir.toAbsolutePath().toString());
    }

    // Writes the arguments as a Java @argfile, one quoted value per line.
    private Path writeArgsFile(Path gameDir, List<String> args) throws Exception {
        // A fixed file name, so each launch truncates and overwrites the previous launch's
        // argument file.
        Path argFile = gameDir.resolve("launch_args.txt");

        List<String> escaped = new ArrayList<>();
        for (String arg : args) {
            escaped.add(escapeArgFileValue(arg));
        }

        Files.write(
                argFile,
                escaped,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE
        );

        return argFile;
    }

    private String escapeArgFileValue(String value) {
        if (value == null) {
            return "";
        }

        String escaped = value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");

        return "\"" + escaped + "\"";
    }

    /**
     * Handles the older space-separated minecraftArguments string. Each token is substituted on
     * its own, so the token count is fixed before any value is filled in.
     */
    private void addLegacyMinecraftArguments(List<String> command, String minecraftArguments, Map<String, String> vars) {
        if (minecraftArguments == null || minecraftArguments.isBlank()) {
            return;
        }

        // Split before substitution, so a value containing spaces, such as a game directory path,
        // stays one token.
        String[] split = minecraftArguments.trim().split("\\s+");
        for (String token : split) {
            if (!token.isBlank()) {
                command.add(replaceVars(token, vars));
            }
        }
    }

    /**
     * Puts together the runtime classpath in a fixed order: the version's libraries that exist on
     * disk, then a fixed list of library jars, then versions/<id>/<id>.jar last. Throws when
     * nothing at all was found.
     */
    private String buildClasspath(Path gameDir, VersionJson version, String versionId, Consumer<String> log) throws Exception {
        // A LinkedHashSet keeps the first-seen order and drops exact duplicate path strings. A jar
        // named by a version library and again by the fixed list is therefore added only once, at
        // its first position.
        LinkedHashSet<String> entries = new LinkedHashSet<>();

        Path forgeVersionJar = gameDir.resolve("versions")
                .resolve(versionId)
                .resolve(versionId + ".jar");
        boolean hasForgeVersionJar = Files.exists(forgeVersionJar);

        if (version.getLibraries() != null) {
            for (VersionJson.Library lib : version.getLibraries()) {
                if (!isLibraryAllowed(lib)) {
                    continue;
                }

                Path p = resolveLibraryJar(gameDir, lib);
                if (p != null && Files.exists(p)) {
                    // Slashes and case are normalised before the check, so the
                    // com/mojang/minecraft filter works the same with Windows separators and any
                    // letter case.
                    String norm = p.toString().replace('\\', '/').toLowerCase(Locale.ROOT);
                    if (norm.contains("/com/mojang/minecraft/")) {
                        continue;
                    }
                    entries.add(p.toAbsolutePath().toString());
                }
            }
        }

        // Each fixed path is added only if the file exists, so the resulting classpath depends on
        // which jars are installed under libraries/.
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm/9.9.1/asm-9.9.1.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm/9.6/asm-9.6.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm-commons/9.9.1/asm-commons-9.9.1.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm-commons/9.6/asm-commons-9.6.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm-tree/9.9.1/asm-tree-9.9.1.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm-analysis/9.9.1/asm-analysis-9.9.1.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm-util/9.9.1/asm-util-9.9.1.jar");
        addRequiredLibrary(entries, gameDir, "org/ow2/asm/asm-util/9.6/asm-util-9.6.jar");

        addRequiredLibrary(entries, gameDir, "cpw/mods/bootstraplauncher/1.1.2/bootstraplauncher-1.1.2.jar");
        addRequiredLibrary(entries, gameDir, "cpw/mods/modlauncher/10.0.9/modlauncher-10.0.9.jar");
        addRequiredLibrary(entries, gameDir, "cpw/mods/securejarhandler/2.1.10/securejarhandler-2.1.10.jar");

        addRequiredLibrary(entries, gameDir, "org/slf4j/slf4j-api/2.0.1/slf4j-api-2.0.1.jar");
        addRequiredLibrary(entries, gameDir, "com/mojang/logging/1.1.1/logging-1.1.1.jar");
        addRequiredLibrary(entries, gameDir, "com/google/guava/guava/31.1-jre/guava-31.1-jre.jar");
        addRequiredLibrary(entries, gameDir, "com/google/code/findbugs/jsr305/3.0.2/jsr305-3.0.2.jar");
        addRequiredLibrary(entries, gameDir, "com/google/errorprone/error_prone_annotations/2.1.3/error_prone_annotations-2.1.3.jar");
        addRequiredLibrary(entries, gameDir, "com/google/code/gson/gson/2.10.1/gson-2.10.1.jar");
        addRequiredLibrary(entries, gameDir, "com/google/j2objc/j2objc-annotations/1.1/j2objc-annotations-1.1.jar");

        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl/3.3.1/lwjgl-3.3.1.jar");
        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl-glfw/3.3.1/lwjgl-glfw-3.3.1.jar");
        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl-opengl/3.3.1/lwjgl-opengl-3.3.1.jar");
        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl-stb/3.3.1/lwjgl-stb-3.3.1.jar");
        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl-tinyfd/3.3.1/lwjgl-tinyfd-3.3.1.jar");
        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl-jemalloc/3.3.1/lwjgl-jemalloc-3.3.1.jar");
        addRequiredLibrary(entries, gameDir, "org/lwjgl/lwjgl-openal/3.3.1/lwjgl-openal-3.3.1.jar");

        addRequiredLibrary(entries, gameDir, "com/github/oshi/oshi-core/6.2.2/oshi-core-6.2.2.jar");
        addRequiredLibrary(entries, gameDir, "it/unimi/dsi/fastutil/8.5.9/fastutil-8.5.9.jar");

        // Added last, after all libraries. A missing jar is only logged, and launching continues
        // without it.
        if (hasForgeVersionJar) {
            entries.add(forgeVersionJar.toAbsolutePath().toString());
        } else {
            log.accept("Missing forge version jar: " + forgeVersionJar);
        }

        // The check can only fail when the version has no resolvable existing libraries, none of
        // the fixed jars exist, and the version jar is missing.
        if (entries.isEmpty()) {
            throw new IllegalStateException("Classpath is empty for version " + versionId);
        }

        return String.join(File.pathSeparator, entries);
    }

    /**
     * Silently skips files that do not exist. A duplicate path is ignored by the set.
     */
    private void addRequiredLibrary(LinkedHashSet<String> entries, Path gameDir, String relPath) {
        Path p = gameDir.resolve("libraries").resolve(relPath).normalize();
        if (Files.exists(p)) {
            entries.add(p.toAbsolutePath().toString());
        }
    }

    /**
     * Prefers the explicit downloads.artifact.path and falls back to deriving a path from the
     * library's group:artifact:version name. Returns null when neither gives a path; the file is
     * not checked here.
     */
    private Path resolveLibraryJar(Path gameDir, VersionJson.Library lib) {
        if (lib == null) {
            return null;
        }

        if (lib.getDownloads() != null && lib.getDownloads().getArtifact() != null) {
            String relPath = lib.getDownloads().getArtifact().getPath();
            if (relPath != null && !relPath.isBlank()) {
                return gameDir.resolve("libraries").resolve(relPath).normalize();
            }
        }

        if (lib.getName() != null && !lib.getName().isBlank()) {
            String rel = mavenPathFromLibraryName(lib.getName());
            if (rel != null) {
                return gameDir.resolve("libraries").resolve(rel).normalize();
            }
        }

        return null;
    }

    /**
     * Turns a coordinate into a repository-style path. Example: "org.foo:bar:1.2:natives-linux"
     * becomes org/foo/bar/1.2/bar-1.2-natives-linux.jar. Fewer than three parts gives null, and
     * parts after the fourth are ignored.
     */
    private String mavenPathFromLibraryName(String name) {
        String[] parts = name.split(":");
        if (parts.length < 3) {
            return null;
        }

        String group = parts[0].replace('.', '/');
        String artifact = parts[1];
        String version = parts[2];
        String classifier = parts.length >= 4 ? parts[3] : null;

        String fileName = artifact + "-" + version;
        if (classifier != null && !classifier.isBlank()) {
            fileName += "-" + classifier;
        }
        fileName += ".jar";

        return group + "/" + artifact + "/" + version + "/" + fileName;
    }

    /**
     * Handles libraries in the older format, where a natives map names, per OS key, a classifier
     * to look up in downloads.classifiers. Libraries without those fields are skipped.
     */
    private void extractNatives(Path gameDir, VersionJson version, Path nativesDir, Consumer<String> log) throws Exception {
        String osKey = detectOsKey();
        if (version.getLibraries() == null) {
            return;
        }

        for (VersionJson.Library lib : version.getLibraries()) {
            if (!isLibraryAllowed(lib)) {
                continue;
            }

            if (lib.getNatives() == null || lib.getDownloads() == null || lib.getDownloads().getClassifiers() == null) {
                continue;
            }

            // Example: natives {"windows": "natives-windows"} on Windows gives the key
            // "natives-windows". A library with no entry for the current OS is skipped.
            String classifierKey = lib.getNatives().get(osKey);
            if (classifierKey == null) {
                continue;
            }

            VersionJson.Artifact classifier = lib.getDownloads().getClassifiers().get(classifierKey);
            if (classifier == null || classifier.getPath() == null) {
                continue;
            }

            Path nativeJar = gameDir.resolve("libraries").resolve(classifier.getPath()).normalize();
            // A missing jar is logged and skipped rather than raised, so launching goes on without
            // those native files.
            if (!Files.exists(nativeJar)) {
                log.accept("Missing native jar: " + nativeJar);
                continue;
            }

            unzipNativeJar(nativeJar, nativesDir);
        }
    }

    /**
     * Unpacks a fixed set of LWJGL native jars from libraries/ into the natives directory. Jars
     * that do not exist are logged by their relative path and skipped.
     */
    private void extractRequiredLwjglNatives(Path gameDir, Path nativesDir, Consumer<String> log) throws Exception {
        String[] natives = new String[] {
                "org/lwjgl/lwjgl/3.3.1/lwjgl-3.3.1-natives-windows.jar",
                "org/lwjgl/lwjgl-glfw/3.3.1/lwjgl-glfw-3.3.1-natives-windows.jar",
                "org/lwjgl/lwjgl-opengl/3.3.1/lwjgl-opengl-3.3.1-natives-windows.jar",
                "org/lwjgl/lwjgl-stb/3.3.1/lwjgl-stb-3.3.1-natives-windows.jar",
                "org/lwjgl/lwjgl-tinyfd/3.3.1/lwjgl-tinyfd-3.3.1-natives-windows.jar",
                "org/lwjgl/lwjgl-jemalloc/3.3.1/lwjgl-jemalloc-3.3.1-natives-windows.jar",
                "org/lwjgl/lwjgl-openal/3.3.1/lwjgl-openal-3.3.1-natives-windows.jar"
        };

        for (String rel : natives) {
            Path jar = gameDir.resolve("libraries").resolve(rel).normalize();
            if (Files.exists(jar)) {
                unzipNativeJar(jar, nativesDir);
            } else {
                log.accept("Missing required lwjgl native jar: libraries/" + rel);
            }
        }
    }

    /**
     * Copies every file entry of a jar into outputDir as a flat copy of its internal paths.
     * Existing files are replaced.
     */
    private void unzipNativeJar(Path jarPath, Path outputDir) throws Exception {
        Path baseDir = outputDir.toAbsolutePath().normalize();
        try (InputStream is = Files.newInputStream(jarPath);
             ZipInputStream zis = new ZipInputStream(is)) {

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                String name = entry.getName();
                // Jar metadata such as manifests and signatures is skipped, since only the native
                // binaries are needed.
                if (name.startsWith("META-INF/")) {
                    continue;
                }

                // After normalising, any entry name that would land outside the output directory
                // or on the directory itself is skipped. For example "../x.dll" resolves to the
                // parent directory.
                Path out = baseDir.resolve(name).normalize();
                if (!out.startsWith(baseDir) || out.equals(baseDir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes, because ZipInputStream signals end of
                // stream at each entry boundary.
                Files.copy(zis, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Turns a raw argument list into plain strings. Strings pass through unchanged. Map items are
     * kept only when their rules allow them, and then give their "values" (preferred) or "value".
     * A list value adds each non-null item, with numbers turned into text by String.valueOf. Items
     * of any other type are dropped.
     */
    @SuppressWarnings("unchecked")
    private List<String> flattenArguments(List<Object> rawArgs) {
        List<String> result = new ArrayList<>();
        if (rawArgs == null) {
            return result;
        }

        for (Object item : rawArgs) {
            if (item instanceof String s) {
                result.add(s);
                continue;
            }

            if (item instanceof Map<?, ?> rawMap) {
                Map<String, Object> arg = (Map<String, Object>) rawMap;

                if (!isArgumentAllowed(arg)) {
                    continue;
                }

                Object value = arg.containsKey("values") ? arg.get("values") : arg.get("value");

                if (value instanceof String s) {
                    result.add(s);
                } else if (value instanceof List<?> list) {
                    for (Object v : list) {
                        if (v != null) {
                            result.add(String.valueOf(v));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * With no rules or an empty list, the argument is allowed. Otherwise it starts out as denied,
     * and non-map rule entries are ignored.
     */
    @SuppressWarnings("unchecked")
    private boolean isArgumentAllowed(Map<String, Object> arg) {
        Object rulesObj = arg.get("rules");
        if (!(rulesObj instanceof List<?> rules) || rules.isEmpty()) {
            return true;
        }

        // The last matching rule decides.
        boolean allowed = false;
        for (Object ruleObj : rules) {
            if (!(ruleObj instanceof Map<?, ?> rawRule)) {
                continue;
            }

            Map<String, Object> rule = (Map<String, Object>) rawRule;
            // A rule without an action is treated as allow.
            String action = String.valueOf(rule.getOrDefault("action", "allow"));

            // A rule gated on features never matches, so an argument whose only rule is such an
            // allow rule stays denied.
            if (ruleMatches(rule)) {
                allowed = "allow".equals(action);
            }
        }

        return allowed;
    }

    /**
     * Only os.name and the presence of non-empty features are checked. Other keys in the os block,
     * such as version or arch, are ignored, so they never cause a mismatch.
     */
    @SuppressWarnings("unchecked")
    private boolean ruleMatches(Map<String, Object> rule) {
        Object osObj = rule.get("os");
        if (osObj instanceof Map<?, ?> rawOs) {
            Map<String, Object> os = (Map<String, Object>) rawOs;
            Object name = os.get("name");
            if (name != null && !matchesOsName(String.valueOf(name))) {
                return false;
            }
        }

        // Feature-gated rules are never considered matching.
        Object featuresObj = rule.get("features");
        if (featuresObj instanceof Map<?, ?> features && !features.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Compares a rule's OS name with the running JVM's os.name by substring. Any name not listed
     * here matches every OS.
     */
    private boolean matchesOsName(String name) {
        String normalized = name == null ? "" : name.toLowerCase(Locale.ROOT);
        String current = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

        return switch (normalized) {
            case "windows" -> current.contains("win");
            case "osx", "mac", "macos" -> current.contains("mac");
            // Example: os.name "Linux" contains "nux" and so matches a rule named "linux". It also
            // matches one named "unix".
            case "linux", "unix" -> current.contains("nix") || current.contains("nux") || current.contains("linux");
            default -> true;
        };
    }

    private boolean isLibraryAllowed(VersionJson.Library lib) {
        return true;
    }

    /**
     * Values for the ${name} placeholders in JSON and legacy arguments. replaceVars calls
     * String.replace for every entry, which throws on a null value, so each value put here must be
     * non-null.
     */
    private Map<String, String> buildLaunchVariables(Path gameDir,
                                                     Path nativesDir,
                                                     String versionId,
                                                     String assetsIndex,
                                                     LauncherConfig config,
                                                     String classpath) {
        Map<String, String> vars = new HashMap<>();
        String username = config.getUsername();

        vars.put("auth_player_name", username);
        vars.put("version_name", versionId);
        vars.put("game_directory", gameDir.toAbsolutePath().toString());
        vars.put("assets_root", gameDir.resolve("assets").toAbsolutePath().toString());
        vars.put("assets_index_name", assetsIndex);
        // A name-based (type 3) UUID taken from "OfflinePlayer:" plus the user name. The same user
        // name therefore always gets the same UUID.
        vars.put("auth_uuid", UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)).toString());
        // A blank or absent token is replaced by "0", so the token placeholder is never left
        // empty.
        String accessToken = config.getAuthToken() != null && !config.getAuthToken().isBlank()
                ? config.getAuthToken()
                : "0";
        vars.put("auth_access_token", accessToken);
        vars.put("clientid", "0");
        vars.put("auth_xuid", "0");
        vars.put("user_type", "legacy");
        vars.put("version_type", "custom");
        vars.put("user_properties", "{}");
        vars.put("launcher_name", BuildSettings.get().minecraftLauncherName());
        vars.put("launcher_version", BuildSettings.get().minecraftLauncherVersion());
        vars.put("natives_directory", nativesDir.toAbsolutePath().toString());
        vars.put("library_directory", gameDir.resolve("libraries").toAbsolutePath().toString());
        vars.put("classpath_separator", File.pathSeparator);
        vars.put("classpath", classpath);

        return vars;
    }

    // Keeps flag/value pairs together and restores a missing --add-opens/--add-exports before bare module values.
    private List<String> normalizeJvmArgs(List<String> rawArgs) {
        List<String> normalized = new ArrayList<>();
        if (rawArgs == null || rawArgs.isEmpty()) {
            return normalized;
        }

        // Flags that take the following item as their value. The two are copied as a pair, so that
        // value is never re-checked as a bare module value.
        Set<String> pairFlags = Set.of(
                "-cp",
                "-classpath",
                "-p",
                "--module-path",
                "--upgrade-module-path",
                "--add-modules",
                "--limit-modules",
                "--patch-module",
                "--add-opens",
                "--add-exports",
                "--add-reads"
        );

        for (int i = 0; i < rawArgs.size(); i++) {
            String arg = rawArgs.get(i);
            if (arg == null || arg.isBlank()) {
                continue;
            }

            if (pairFlags.contains(arg)) {
                normalized.add(arg);

                // A pair flag at the very end is kept alone. A blank value after it is consumed
                // and dropped.
                if (i + 1 < rawArgs.size()) {
                    i++;
                    String next = rawArgs.get(i);
                    if (next != null && !next.isBlank()) {
                        normalized.add(next);
                    }
                }
                continue;
            }

            // This is only reached for values that were not taken as the second half of a pair.
            if (isJvmArgValueThatNeedsRepeatedFlag(arg)) {
                String repeatedFlag = detectRepeatedFlag(arg, normalized.isEmpty() ? null : normalized.get(normalized.size() - 1));
                if (repeatedFlag != null) {
                    normalized.add(repeatedFlag);
                    normalized.add(arg);
                    continue;
                }
            }

            normalized.add(arg);
        }

        return normalized;
    }

    /**
     * Matches bare items such as "java.base/java.lang=ALL-UNNAMED": they contain '=' and '/' and
     * do not start with '-'.
     */
    private boolean isJvmArgValueThatNeedsRepeatedFlag(String arg) {
        return arg.contains("=") && arg.contains("/") && !arg.startsWith("-");
    }

    /**
     * Returns null for values outside the java., java.base/ and jdk. namespaces, and such values
     * are kept without a flag.
     */
    private String detectRepeatedFlag(String currentValue, String previousToken) {
        if (currentValue == null) {
            return null;
        }

        // Values starting with "java.base/" also start with "java.", so that prefix is covered by
        // the second test too.
        if (!currentValue.startsWith("java.base/") && !currentValue.startsWith("java.") && !currentValue.startsWith("jdk.")) {
            return null;
        }

        // Both branches pick the same flag by the same test: values containing com.sun.jndi.dns or
        // starting with jdk. get --add-exports, and every other accepted value gets --add-opens.
        if (previousToken != null && previousToken.contains("=cpw.mods.securejarhandler")) {
            if (currentValue.contains("com.sun.jndi.dns") || currentValue.startsWith("jdk.")) {
                return "--add-exports";
            }
            return "--add-opens";
        }

        if (currentValue.contains("com.sun.jndi.dns") || currentValue.startsWith("jdk.")) {
            return "--add-exports";
        }

        return "--add-opens";
    }

    /**
     * Prefix test on whole items, used to find -D properties already set by the JSON, for example
     * "-Djava.library.path=".
     */
    private boolean containsProperty(List<String> args, String prefix) {
        for (String arg : args) {
            if (arg != null && arg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive token match. Null inputs give false.
     */
    private boolean containsToken(List<String> args, String... tokens) {
        if (args == null || tokens == null) {
            return false;
        }

        Set<String> wanted = new HashSet<>(Arrays.asList(tokens));
        for (String arg : args) {
            if (wanted.contains(arg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only for the log line. It counts the parts between path separators, so an empty string
     * gives 0.
     */
    private int countEntries(String joinedPath) {
        if (joinedPath == null || joinedPath.isBlank()) {
            return 0;
        }
        return joinedPath.split(Pattern.quote(File.pathSeparator)).length;
    }

    /**
     * Uses the merged version's assetIndex id. A missing or blank id falls back to a fixed value.
     */
    private String detectAssetsIndex(VersionJson version) {
        if (version.getAssetIndex() != null && version.getAssetIndex().getId() != null && !version.getAssetIndex().getId().isBlank()) {
            return version.getAssetIndex().getId();
        }
        return "5";
    }

    /**
     * Plain text replacement of each known ${key}. Unknown placeholders are left as they are.
     * Example: "--username ${auth_player_name}" becomes "--username Steve".
     */
    private String replaceVars(String input, Map<String, String> vars) {
        String result = input;
        for (Map.Entry<String, String> entry : vars.entrySet()) {
            result = result.replace("${" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    /**
     * Returns the keys that natives maps use: "windows", "osx", or "linux" for every other OS.
     */
    private String detectOsKey() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            return "windows";
        }
        if (os.contains("mac")) {
            return "osx";
        }
        return "linux";
    }

    /**
     * Chooses the binary name to look for under java.home/bin when no Java path is configured.
     */
    private String defaultJavaExecutableName() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        return os.contains("win") ? "java.exe" : "java";
    }
}
