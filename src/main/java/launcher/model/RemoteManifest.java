/*
 * Bundles launch information with the list of remote files; getFiles returns an empty list rather
 * than null.
 */
package launcher.model;

import java.util.Collections;
import java.util.List;

public class RemoteManifest {
    private LaunchInfo launch;
    private List<RemoteFile> files;

    public LaunchInfo getLaunch() { return launch; }
    public void setLaunch(LaunchInfo launch) { this.launch = launch; }
    public List<RemoteFile> getFiles() { return files == null ? Collections.emptyList() : files; }
    public void setFiles(List<RemoteFile> files) { this.files = files; }
}
