/*
 * Decides which scanned media files still need backing up and stores them in the STOREDB table in
 * batches. start opens the database connection and resets the per-type counters and the in-memory
 * pending map. Each addMediaFile call compares the file with pending and already-uploaded entries,
 * then enriches and queues it. finish reports selected types that gained no files and writes
 * whatever is still queued. The uploaded-file map and deleted-file list come from the caller
 * through the setters and must be set before files are added.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.timeline.G9MediaDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingFilesManager {
	
	private Context 									mContext;
	private UploadDataChangedListener 					mListener;
	private DataStorage 								mDataStorage;
	private G9MediaDetails 								mMediaDetails;
	private HashMap<String, G9File> 					mMapUploadedFiles;
	/**
	 * Files queued for the store table, keyed by base64 file name and also checked under the
	 * alternative path key; cleared after each bulk write.
	 */
	private HashMap<String, G9File> 					mMapPendingFiles;
	/**
	 * Files queued per type during one scan; a selected type left at zero triggers
	 * NO_BACKUP_CHANGE in finish.
	 */
	private HashMap<Enumeration.FolderType, Integer> 	mNumberOfScannedFiles;
	private List<G9File> 								listDeletedFiles;
		
	public PendingFilesManager(Context context, UploadDataChangedListener listener) {
		this.mContext = context;
		this.mListener = listener;
		this.mDataStorage = new DataStorage(mContext);
		this.mMediaDetails = G9MediaDetails.getInstance(mContext);
		listDeletedFiles = new ArrayList<G9File>();
	}
	
	/**
	 * Must run before addMediaFile or finish, which use the map and counters created here; calling
	 * it again drops any unflushed pending files without writing them.
	 */
	public void start() {
		mNumberOfScannedFiles = new HashMap<Enumeration.FolderType, Integer>();
		mNumberOfScannedFiles.put(Enumeration.FolderType.Photos, 0);
		mNumberOfScannedFiles.put(Enumeration.FolderType.Video, 0);
		mNumberOfScannedFiles.put(Enumeration.FolderType.Music, 0);
		mNumberOfScannedFiles.put(Enumeration.FolderType.Documents, 0);
		
		mDataStorage.openDBConnection();
		mMapPendingFiles = new HashMap<String, G9File>();
	}
	
	public void addMediaFile(G9File file) {
		if (isMediaFileReadyToBackup(file))

            addFileToUploadStore(file);
	}
	
	public void finish() {
		List<Enumeration.FolderType> folderTypes = BackUpManager.getFolderTypeSelected(mContext);

        // A type is reported as unchanged only if it is selected and no file of that type passed
        // every check in addFileToUploadStore.
        if(mNumberOfScannedFiles.get(Enumeration.FolderType.Photos) == 0 && folderTypes.contains(Enumeration.FolderType.Photos)) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Photos, BackupStatus.NO_BACKUP_CHANGE);
        }

        if(mNumberOfScannedFiles.get(Enumeration.FolderType.Video) == 0 && folderTypes.contains(Enumeration.FolderType.Video)) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Video, BackupStatus.NO_BACKUP_CHANGE);
        }

        if(mNumberOfScannedFiles.get(Enumeration.FolderType.Music) == 0 && folderTypes.contains(Enumeration.FolderType.Music)) {
            if(mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Music, BackupStatus.NO_BACKUP_CHANGE);
        }

        if(mNumberOfScannedFiles.get(Enumeration.FolderType.Documents) == 0 && folderTypes.contains(Enumeration.FolderType.Documents)) {
            if(mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Documents, BackupStatus.NO_BACKUP_CHANGE);
        }

        // The remainder is written only while the service runs; if it has stopped, queued files
        // stay in memory until the next start discards them.
        if(BackupService.isServiceRunning()) {

            if(mMapPendingFiles != null && !mMapPendingFiles.isEmpty()) {
                mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
                mMapPendingFiles.clear();
            }
        }
	}
	
	/**
	 * Returns false to skip the file. A pending entry under the same name is kept if its
	 * modification time matches, otherwise it is replaced. A pending entry under the alternative
	 * path with equal length is dropped. An uploaded entry under the alternative path skips the
	 * file if it is flagged RootChanged, or if virtual path and length match, which also flags it.
	 * An uploaded entry under the same name skips the file if dates or lengths match.
	 */
	private boolean isMediaFileReadyToBackup(G9File file) {
		String key = GSUtilities.getAlternativePath(file);

        if(mMapPendingFiles.containsKey(file.getFileNameBase64())) {

            if(mMapPendingFiles.get(file.getFileNameBase64()).lastModified() == file.lastModified())
                return false;
            else {
                mMapPendingFiles.remove(file.getFileNameBase64());
                // The stale pending row is also deleted from the store table, since an earlier
                // batch may already have flushed it there.
                mDataStorage.vDeleteItem(file, DataBaseHandler.TableType.STOREDB);
            }
        }
        else if(mMapPendingFiles.containsKey(key)) {

            if(file.length() == mMapPendingFiles.get(key).getFileLength()) {
                G9File pendingFile = mMapPendingFiles.remove(key);
                mDataStorage.vDeleteItem(pendingFile, DataBaseHandler.TableType.STOREDB);
            }
        }

		if(mMapUploadedFiles.containsKey(key)) {
            if (mMapUploadedFiles.get(key).getFileFlags() == Enumeration.FileFlags.RootChanged.ordinal())
                return false;
            else {
                // Same virtual path and length: mark the uploaded entry as root-changed
                if (file.getFileVirtualPath().equals(mMapUploadedFiles.get(key).getFileVirtualPath())
                        && file.length() == mMapUploadedFiles.get(key).getFileLength()) {
                    // Only the database row gets the RootChanged flag; the entry in the in-memory
                    // map keeps its old flags.
                    G9File fileToManipulate = mMapUploadedFiles.get(key).clone();
                    fileToManipulate.setFileFlags(Enumeration.FileFlags.RootChanged.ordinal());
                    mDataStorage.vUpdateItem(mMapUploadedFiles.get(key), fileToManipulate, DataBaseHandler.TableType.UPLOADEDFILES);
                    return false;
                }
            }
		}

        if(mMapUploadedFiles.containsKey(file.getFileNameBase64())) {
            G9File uploadedFile = mMapUploadedFiles.get(file.getFileNameBase64());
            // A zero length stored for an uploaded file is filled in from the scanned file, both
            // in the shared map entry and in the table.
            if(uploadedFile.getFileLength() == 0) {
                uploadedFile.setFileLength(file.getFileLength());
                mDataStorage.vUpdateItem(file, uploadedFile, DataBaseHandler.TableType.UPLOADEDFILES);
            }

            // Example: an uploaded entry with a different date but the same length as the scanned
            // file still returns false, so only a change in both date and length queues a
            // re-upload.
            if (mMapUploadedFiles.get(file.getFileNameBase64()).getLastDateModified().equals(String.valueOf(file.lastModified())))
                return false;
            else {
                if (mMapUploadedFiles.get(file.getFileNameBase64()).getFileLength() == file.length())
                    return false;
            }
        }

		return true;
	}
	
	private void addFileToUploadStore(G9File file) {
        // A file the user deleted is skipped only when path, modification date and length all
        // match; any difference lets it through.
        for (G9File deletedFile : listDeletedFiles) {
            if ( (deletedFile.getPath().equals(file.getPath())) &&
                    (deletedFile.getLastDateModified().equals(String.valueOf(file.lastModified()))) &&
                    (deletedFile.getFileLength() == file.length())) {
				return;
			}
		}

        if (file.length() == 0)
            return;

		try {
			mMediaDetails.setFile(file);
			file.setDuration(mMediaDetails.getDuration());
			// Long.parseLong throws on a non-numeric date; the catch below then drops the file
			// without counting or queuing it.
			file.setDateCreated(mMediaDetails.getDate(Long.parseLong(file.getLastDateModified())));
			file.setIsCamera(StorageUtil.isCameraFile(file.getPath()));

			if (UserExtensionsUtil.isPhoto(mContext, file.getName())) {
				String location = mMediaDetails.getLocation();
				location = location == null ? "" : location;
				file.setLocation(location);
			}

            // The file type is used as an ordinal into FolderType, so its numbering must follow
            // the enum order.
            Enumeration.FolderType folderType = Enumeration.FolderType.values()[file.getFileType()];

            mNumberOfScannedFiles.put(folderType, mNumberOfScannedFiles.get(folderType) + 1);

            if (mListener != null)
                mListener.OnScanningCountChanged(folderType, mNumberOfScannedFiles.get(folderType));

            mMapPendingFiles.put(file.getFileNameBase64(), file);

            // Flushes on the eleventh entry: with ten queued, adding one more makes the size 11,
            // which writes all eleven and empties the map.
            if (mMapPendingFiles.size() > 10) {
                mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
                mMapPendingFiles.clear();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setMapUploadedFile(HashMap<String, G9File> mapUploadedFile) {
        this.mMapUploadedFiles = mapUploadedFile;
    }

    public void setListDeletedFiles(List<G9File> deletedFiles) {
        this.listDeletedFiles = deletedFiles;
    }

}
