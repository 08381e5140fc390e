package launcher;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import launcher.config.LauncherConfig;
import launcher.model.RemoteManifest;
import launcher.service.MinecraftProcessService;
import launcher.util.PathUtils;

/**
 * The launcher's start: java -jar launcher.jar [gameDir] [username]. Reads the build's
 * manifest.json from the game directory and launches the version it names.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        LauncherConfig config = new LauncherConfig();
        // Arguments are positional, so a username can only be given after a game directory.
        if (args.length > 0) config.setGameDir(args[0]);
        if (args.length > 1) config.setUsername(args[1]);

        // Without a configured game directory the per-user default for this OS is used.
        Path gameDir = config.getGameDir().isBlank() ? PathUtils.detectGameDir() : Paths.get(config.getGameDir());
        RemoteManifest manifest;
        // A game directory without manifest.json makes this throw NoSuchFileException before
        // anything is launched.
        try (Reader reader = Files.newBufferedReader(gameDir.resolve("manifest.json"), StandardCharsets.UTF_8)) {
            manifest = new Gson().fromJson(reader, RemoteManifest.class);
        }
        // Only the manifest's launch section is used here.
        new MinecraftProcessService().launch(gameDir, manifest.getLaunch(), config, System.out::println);
    }
}
