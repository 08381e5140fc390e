/*
 * Collects remote files to fetch and local paths to remove; getters return the live lists for
 * callers to fill, and isEmpty needs both lists empty.
 */
package launcher.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SyncPlan {
    private final List<RemoteFile> toDownload = new ArrayList<>();
    private final List<Path> toDelete = new ArrayList<>();

    public List<RemoteFile> getToDownload() { return toDownload; }
    public List<Path> getToDelete() { return toDelete; }
    public boolean isEmpty() { return toDownload.isEmpty() && toDelete.isEmpty(); }
}
