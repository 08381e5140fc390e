/*
 * Describes one remote file by relative path, SHA-256 hash, size, URL, category and force-update
 * flag.
 */
package launcher.model;

public class RemoteFile {
    private String path;
    private String sha256;
    private long size;
    private String url;
    private String category;
    private boolean forceUpdate;

    public String getPath() { return path; }
    public String getSha256() { return sha256; }
    public long getSize() { return size; }
    public String getUrl() { return url; }
    public String getCategory() { return category; }
    public boolean isForceUpdate() { return forceUpdate; }
    /**
     * Backslashes are normalized first, so "mods\x.jar" still counts as under mods/; a null path
     * counts as neither.
     */
    public boolean isMods() { return path != null && path.replace('\\', '/').startsWith("mods/"); }
    public boolean isConfig() { return path != null && path.replace('\\', '/').startsWith("config/"); }
}
