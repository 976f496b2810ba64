/*
 * Serializable record of one app holding its package name, display name, backup path list, a
 * selection flag and a package size, with plain getters and setters and no checks.
 */
package com.obrono.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SmartApp implements Serializable {
	private String PackageName;
	private String Name;
	private ArrayList<String> BackupPaths;
	private boolean isSelected;
	private long PackageSize;

	public SmartApp() {
		super();
	}

	/**
	 * Leaves isSelected false and PackageSize 0. The list is stored as passed, not copied, so
	 * later edits by the caller show through getBackupPaths.
	 */
	public SmartApp(String packageName, String name, ArrayList<String> backupPaths) {
		this.PackageName = packageName;
		this.Name = name;
		this.BackupPaths = backupPaths;
	}

	public String getName() {
		return Name;
	}

	public String getPackageName() {
		return PackageName;
	}

	public ArrayList<String> getBackupPaths() {
		return BackupPaths;
	}

	public boolean getIsSelected() {
		return isSelected;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null, and an unset size reads as 0.
	 */
	public Long getPackageSize() {
		return PackageSize;
	}
	
	public void setName(String name) {
		Name = name;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public void setBackupPaths(ArrayList<String> backupPaths) {
		BackupPaths = backupPaths;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setPackageSize(long packageSize) {
		PackageSize = packageSize;
	}
}
