/*
 * Holds one map from string keys to FileInfo entries, which stays null until setListFiles stores
 * one; the getter returns that same map.
 */
package com.obrono.Entity;

import java.util.HashMap;

public class UpdateViews {
	private HashMap<String,FileInfo> listFiles;

	public HashMap<String,FileInfo> getListFiles() {
		return listFiles;
	}

	public void setListFiles(HashMap<String,FileInfo> listFiles) {
		this.listFiles = listFiles;
	}
}
