package launcher.model;

/**
 * The launch section of a build's manifest.json: the version to start.
 */
public class LaunchInfo {
    /**
     * This is null when the manifest's launch section omits it, and the launch then stops with
     * IllegalStateException.
     */
    private String versionId;

    public String getVersionId() { return versionId; }
}
