/*
 * Immutable snapshot of one download: its id, a progress value and a file path.
 */
package com.telvaro.tribu.core.api.downloadmanager;

public final class DownloadState {
    private final long downloadId;

    private final int progress;

    private final String path;

    public DownloadState(final long downloadId, final int progress, final String path) {
        this.downloadId = downloadId;
        this.progress = progress;
        this.path = path;
    }

    public final long getDownloadId() {
        return this.downloadId;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getProgress() {
        return this.progress;
    }

    /**
     * Completion depends only on a non-empty path, whatever the progress value, so a null or ""
     * path means not complete.
     */
    public final boolean isComplete() {
        return (this.path != null) && (this.path.length() > 0);
    }
}
