/*
 * Carries download progress for a video path, with an optional FileInfo; Status holds integer
 * codes 1 to 5 for download states.
 */
package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

public class DownloadVideoEvent {

    public class Status {
        public static final int DOWNLOADING = 1;
        public static final int PENDING = 2;
        public static final int DOWNLOADED = 3;
        public static final int CANCELLED = 4;
        public static final int DOWNLOADED_ERROR = 5;
    }

    public int progress;
    public String sVideoPath;
    public FileInfo mFileInfo;

    /**
     * This constructor leaves mFileInfo null.
     */
    public DownloadVideoEvent(String sVideoPath, int progress) {
        this.sVideoPath = sVideoPath;
        this.progress = progress;
    }

    public DownloadVideoEvent(String sVideoPath, int progress, FileInfo mFileInfo) {
        this.sVideoPath = sVideoPath;
        this.progress = progress;
        this.mFileInfo = mFileInfo;
    }

}
