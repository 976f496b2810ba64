/*
 * Pairs a FileInfo with its duration, which is held as a string.
 */
package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

public class DurationVideoEvent {

    public String duration;
    public FileInfo fileInfo;

    public DurationVideoEvent(FileInfo fileInfo, String duration) {
        this.fileInfo = fileInfo;
        this.duration = duration;
    }
}
