/*
 * Describes one app file as a File, capturing at construction its size, its last-modified time, a
 * virtual path that rewrites the app's data directory prefix, and a Base64 form of that virtual
 * path. The constructor fills every field; the setters later replace single values without
 * recomputing the others.
 */
package com.obrono.Utility;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.Serializable;

public class AppFilesInfo extends File implements Serializable {

    private static final long serialVersionUID = 1L;
    final String UNIQUEID = "@g3ni3@";
    private File Directory;
    private String AppName;
    private String PackageName;
    private String FilePath;
    private Long Length;
    private Long ModificationDate;
    private String FileVirtualPath;
    private String FilePathBase64;

    public AppFilesInfo(String AppName, String PackageName, String FilePath) {
        super(FilePath);

        this.AppName = AppName;
        this.PackageName = PackageName;

        this.FilePath = FilePath;
        this.Directory = new File(FilePath);
        // File.lastModified and File.length return 0 for a missing file, so both fields hold 0 in
        // that case.
        this.ModificationDate = Directory.lastModified();
        this.Length = Directory.length();
        this.FileVirtualPath = FilePath.replace("/data/data/" + PackageName, "/3/" + AppName + UNIQUEID + PackageName);
        // getBytes uses the platform default charset, so for non-ASCII names the Base64 text
        // depends on that charset.
        this.FilePathBase64 = new String(Base64.encodeBase64(FileVirtualPath.getBytes()));
    }

    public File getFile() {
        return Directory;
    }

    public void setFile(File file) {
        this.Directory = file;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    public String getFilePathBase64() {
        return FilePathBase64;
    }

    public void setFilePathBase64(String FilePath) {
        this.FilePathBase64 = new String(Base64.encodeBase64(FilePath.getBytes()));
    }

    public Long getLength() {
        return Length;
    }

    public void setLength(Long Length) {
        this.Length = Length;
    }

    public Long getModificationDate() {
        return ModificationDate;
    }

    public void setModificationDate(Long ModificationDate) {
        this.ModificationDate = ModificationDate;
    }

    public String getFileVirtualPath() {
        return FileVirtualPath;
    }

    public void setFileVirtualPath(String FilePath) {
        this.FileVirtualPath = FilePath.replace("/data/data/" + PackageName, "/3/" + AppName + UNIQUEID + PackageName);
    }
}
