/*
 * Serializable record of an uploaded app, keeping package name, display name, size as text, a
 * photo-uploaded flag and a corrupted flag behind plain accessors.
 */
package com.obrono.Entity;

import java.io.Serializable;

public class UploadedSmartApp implements Serializable {
	private String PackageName;
	private String Name;
	/**
	 * Held as a String here, unlike the long size in SmartApp, so any formatting is left to the
	 * caller.
	 */
	private String PackageSize;
	private boolean isPhotoUploaded;
	/**
	 * Starts true, so every new object, whichever constructor built it, reports corrupted until
	 * setIsCorrupted(false) is called.
	 */
	private boolean iscorrupted = true;

	public UploadedSmartApp() {
		super();
	}

	public UploadedSmartApp(String packageName, String name) {
		this.PackageName = packageName;
		this.Name = name;
	}

	public String getName() {
		return Name;
	}

	public String getPackageName() {
		return PackageName;
	}

	public boolean getIsPhotoUploaded() {
		return isPhotoUploaded;
	}
	
	public String getPackageSize() {
		return PackageSize;
	}
	
	public boolean getIsCorrupted() {
		return iscorrupted;
	}
	
	public void setName(String name) {
		Name = name;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public void setIsPhotoUploaded(boolean isPhotoUploaded) {
		this.isPhotoUploaded = isPhotoUploaded;
	}
	
	public void setPackageSize(String packageSize) {
		PackageSize = packageSize;
	}
	
	public void setIsCorrupted(boolean iscorrupted) {
		this.iscorrupted = iscorrupted;
	}
	
}
