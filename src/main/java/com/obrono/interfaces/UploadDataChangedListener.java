/*
 * Callback set for backup progress. It covers an overall and per-folder-type BackupStatus, plus
 * per-folder scan counts, total upload size, current file size and remaining upload count and
 * size.
 */
package com.obrono.interfaces;

import com.obrono.Entity.BackupStatus;
import com.obrono.Utility.Enumeration;

public interface UploadDataChangedListener 
{
	public void OnStatusChanged(BackupStatus newStatus);
	public void OnScanningCountChanged(Enumeration.FolderType folder, int scannedAmount);
	public void OnTotalUploadSizeChanged(Enumeration.FolderType folder, long newTotalSize);
	public void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType folder, long currentFileSize);
	public void OnUploadingCountChanged(Enumeration.FolderType folder, int remainingCount, long remainingSize);
	public void OnDataTypeStatusChanged(Enumeration.FolderType folder, BackupStatus newStatus);

}
