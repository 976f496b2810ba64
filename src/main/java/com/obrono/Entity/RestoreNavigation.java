/*
 * Serializable pair of a FileInfo list and a next-marker string; the setter stores the given list
 * reference as is, so later changes to it show through.
 */
package com.obrono.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RestoreNavigation implements Serializable {

	private String nextMarker;
	private ArrayList<FileInfo> listFiles;

	public String getNextMarker() {
		return nextMarker;
	}

	public void setNextMarker(String nextMarker) {
		this.nextMarker = nextMarker;
	}

	public ArrayList<FileInfo> getListFiles() {
		return listFiles;
	}

	public void setListFiles(ArrayList<FileInfo> listFiles) {
		this.listFiles = listFiles;
	}
}
