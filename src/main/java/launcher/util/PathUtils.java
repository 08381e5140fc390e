/*
 * Resolves operating-system-specific locations for the launcher: the application data directory
 * and the Java executable used to start the game. Java discovery gathers candidates into an
 * insertion-ordered set from the running JVM's home, then JAVA_HOME, then PATH, then OS-specific
 * install roots, so earlier sources come first when the default is chosen. Each candidate is
 * stored as an absolute normalized string, so a path reached through more than one source appears
 * once. Each method reads os.name again to pick the platform. The string helpers turn backslashes
 * into forward slashes and remove a trailing force-update marker.
 */
package launcher.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import launcher.config.BuildSettings;

public class PathUtils {

    /**
     * On Windows the directory sits under APPDATA, or under home/AppData/Roaming when that
     * variable is unset or blank. Other systems place it directly under the user's home, e.g.
     * "/home/u" joined with appDirName.
     */
    public static Path detectGameDir() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home");
        if (os.contains("win")) {
            String appdata = System.getenv("APPDATA");
            if (appdata != null && !appdata.isBlank()) {
                return Paths.get(appdata, BuildSettings.get().appDirName());
            }
            return Paths.get(home, "AppData", "Roaming", BuildSettings.get().appDirName());
        }
        return Paths.get(home, BuildSettings.get().appDirName());
    }

    public static String defaultJavaPath() {
        // Detection checks java.home first, so when the running JVM's executable exists it is
        // normally the default.
        List<String> detected = detectInstalledJavaExecutables();
        if (!detected.isEmpty()) {
            return detected.get(0);
        }
        // Reached only when detection found nothing. The path is built from java.home without
        // checking that the file exists.
        String javaHome = System.getProperty("java.home");
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            return Paths.get(javaHome, "bin", "java.exe").toString();
        }
        return Paths.get(javaHome, "bin", "java").toString();
    }

    /** Находит все java из типичных мест и PATH */
    public static List<String> detectInstalledJavaExecutables() {
        // LinkedHashSet keeps discovery order while dropping paths found by more than one source.
        Set<String> results = new LinkedHashSet<>();
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);

        addJavaFromHome(results, System.getProperty("java.home"));
        addJavaFromHome(results, System.getenv("JAVA_HOME"));
        addJavaFromPathEnv(results);

        if (os.contains("win")) {
            scanWindowsJavaDirs(results);
        } else if (os.contains("mac")) {
            scanMacJavaDirs(results);
        } else {
            scanLinuxJavaDirs(results);
        }

        return new ArrayList<>(results);
    }

    private static void addJavaFromHome(Set<String> results, String javaHome) {
        // Null or blank homes are ignored, so an unset JAVA_HOME adds nothing.
        if (javaHome == null || javaHome.isBlank()) return;
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        Path javaExec = os.contains("win")
                ? Paths.get(javaHome, "bin", "java.exe")
                : Paths.get(javaHome, "bin", "java");
        if (Files.isRegularFile(javaExec)) {
            results.add(javaExec.toAbsolutePath().normalize().toString());
        }
    }

    private static void addJavaFromPathEnv(Set<String> results) {
        String pathEnv = System.getenv("PATH");
        if (pathEnv == null || pathEnv.isBlank()) return;

        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        String execName = os.contains("win") ? "java.exe" : "java";

        // An empty PATH segment becomes a relative path and so checks the working directory.
        // Malformed entries throw InvalidPathException and are skipped.
        for (String dir : pathEnv.split(File.pathSeparator)) {
            try {
                Path javaPath = Paths.get(dir).resolve(execName);
                if (Files.isRegularFile(javaPath)) {
                    results.add(javaPath.toAbsolutePath().normalize().toString());
                }
            } catch (Exception ignored) {
                // invalid PATH entry
            }
        }
    }

    private static void scanWindowsJavaDirs(Set<String> results) {
        // Only immediate children of each root are checked, e.g. "C:/Program
        // Files/Java/jdk-21/bin/java.exe". Deeper layouts are not found.
        List<Path> roots = List.of(
                Paths.get("C:/Program Files/Java"),
                Paths.get("C:/Program Files/Eclipse Adoptium"),
                Paths.get("C:/Program Files/AdoptOpenJDK"),
                Paths.get("C:/Program Files/Microsoft"),
                Paths.get("C:/Program Files/Amazon Corretto"),
                Paths.get("C:/Program Files/Zulu"),
                Paths.get("C:/Program Files (x86)/Java")
        );
        for (Path root : roots) {
            scanJavaDirs(results, root, true);
        }
    }

    private static void scanMacJavaDirs(Set<String> results) {
        List<Path> roots = List.of(
                Paths.get("/Library/Java/JavaVirtualMachines"),
                Paths.get("/System/Library/Java/JavaVirtualMachines"),
                Paths.get(System.getProperty("user.home"), "Library/Java/JavaVirtualMachines")
        );
        for (Path root : roots) {
            // Mac JDKs are bundles, so the executable sits under Contents/Home rather than
            // directly in bin.
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> stream = Files.list(root)) {
                for (Path dir : stream.toList()) {
                    Path javaExec = dir.resolve("Contents/Home/bin/java");
                    if (Files.isRegularFile(javaExec)) {
                        results.add(javaExec.toAbsolutePath().normalize().toString());
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    private static void scanLinuxJavaDirs(Set<String> results) {
        List<Path> roots = List.of(
                Paths.get("/usr/lib/jvm"),
                Paths.get("/usr/java"),
                Paths.get(System.getProperty("user.home"), ".sdkman/candidates/java"),
                Paths.get(System.getProperty("user.home"), ".jdks")
        );
        for (Path root : roots) {
            scanJavaDirs(results, root, false);
        }
    }

    private static void scanJavaDirs(Set<String> results, Path root, boolean windows) {
        if (!Files.isDirectory(root)) return;
        // Listing failures are swallowed, so that root adds no further results instead of stopping
        // detection.
        try (Stream<Path> stream = Files.list(root)) {
            for (Path dir : stream.toList()) {
                Path javaExec = windows
                        ? dir.resolve("bin/java.exe")
                        : dir.resolve("bin/java");
                if (Files.isRegularFile(javaExec)) {
                    results.add(javaExec.toAbsolutePath().normalize().toString());
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static String stripForceSuffix(String path) {
        // Backslashes are converted first so the suffix check works with either separator style. A
        // null path throws NullPointerException.
        String normalized = path.replace('\\', '/');
        // Only one trailing marker is removed: "mods\a.jar_FORCEUPDATE" becomes "mods/a.jar".
        if (normalized.endsWith("_FORCEUPDATE")) {
            return normalized.substring(0, normalized.length() - "_FORCEUPDATE".length());
        }
        return normalized;
    }

    public static String normalize(String path) {
        // The result uses forward slashes and has the marker stripped.
        return stripForceSuffix(path).replace('\\', '/');
    }

}
