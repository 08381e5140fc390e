/*
 * Reads build-time launcher settings once, when the class initializes, from a UTF-8 properties
 * resource on the classpath. Each setting is exposed through a typed getter with a built-in
 * default. Every getter goes through stringValue, which treats a missing or blank key as absent,
 * so intValue and booleanValue share that fallback rule before they parse. If the resource is
 * absent or fails to load, the properties stay empty and every getter returns its default.
 */
package launcher.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class BuildSettings {
    private static final String RESOURCE_NAME = "/launcher-build.properties";
    /**
     * Built during class initialization, so the resource is read once and every caller shares this
     * instance.
     */
    private static final BuildSettings INSTANCE = load();

    private final Properties properties;

    private BuildSettings(Properties properties) {
        this.properties = properties;
    }

    public static BuildSettings get() {
        return INSTANCE;
    }

    private static BuildSettings load() {
        Properties properties = new Properties();
        try (InputStream in = BuildSettings.class.getResourceAsStream(RESOURCE_NAME)) {
            // A null stream means the resource is not on the classpath; the empty Properties then
            // makes every getter fall back.
            if (in != null) properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
        return new BuildSettings(properties);
    }

    public String appTitle() {
        return stringValue("launcher.appTitle", "Minecraft Launcher");
    }

    public String apiBaseUrl() {
        return stringValue("launcher.apiBaseUrl", "http://127.0.0.1:8000/api/v1");
    }

    public boolean updateEnabled() {
        return booleanValue("launcher.updateEnabled", true);
    }

    public String updateManifestUrl() {
        return stringValue("launcher.updateManifestUrl", "");
    }

    public int playerRefreshMs() {
        // Converts seconds to milliseconds, e.g. 15 yields 15000; an unparsable value falls back
        // to 30, giving 30000.
        return intValue("launcher.playerRefreshSeconds", 30) * 1000;
    }

    public String defaultProfile() {
        return stringValue("launcher.defaultProfile", "standart");
    }

    public int defaultMaxRamMb() {
        return intValue("launcher.defaultMaxRamMb", 4096);
    }

    public String appDirName() {
        return stringValue("launcher.appDirName", ".minetcraft");
    }

    public String buildsDirName() {
        return stringValue("launcher.buildsDirName", "builds");
    }

    public String minecraftLauncherName() {
        return stringValue("minecraft.launcherName", "MinetcraftLauncher");
    }

    public String minecraftLauncherVersion() {
        return stringValue("minecraft.launcherVersion", "1.0");
    }

    public List<String> uiFontFamilies() {
        // Splits the comma list, trims each entry and drops blank ones, so "Inter, ,Arial" yields
        // [Inter, Arial].
        return Arrays.stream(stringValue("ui.fontFamilies", "Chiron GoRound TC,Segoe UI Variable Text,Segoe UI,Inter,Arial")
                .split(","))
                .map(String::trim)
                .filter(value -> !value.isBlank())
                .toList();
    }

    public List<String> uiFontResources() {
        return Arrays.stream(stringValue("ui.fontResources", "/fonts/ChironGoRoundTC-400R.ttf,/fonts/ChironGoRoundTC-700B.ttf")
                .split(","))
                .map(String::trim)
                .filter(value -> !value.isBlank())
                .toList();
    }

    private String stringValue(String key, String fallback) {
        String value = properties.getProperty(key);
        // Present values come back trimmed, so " 2048 " parses as 2048 in intValue.
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    private int intValue(String key, int fallback) {
        try {
            // A non-numeric value such as "4g" throws while parsing, and the catch returns the
            // fallback.
            return Integer.parseInt(stringValue(key, String.valueOf(fallback)));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private boolean booleanValue(String key, boolean fallback) {
        String value = stringValue(key, String.valueOf(fallback));
        // Only true, yes or on (in any case) or 1 count as true; any other present value, such as
        // "2", yields false, and a missing key yields the fallback.
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
    }
}
