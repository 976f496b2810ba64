/*
 * Represents one file on the device as a java.io.File, together with the metadata the backup code
 * tracks for it. That metadata covers a rewritten virtual path, a Base64 form of a path, a count
 * of 5 MiB chunks, the modification time, an optional MD5, the owning app and package, and upload,
 * restore and display state. Each constructor derives the virtual path in its own way: it either
 * swaps a storage root for a prefix such as "/3/<package>", or strips the root and lowercases the
 * rest. It then fills the shared fields through the setters. The static getMediaG9File overloads
 * reduce a cursor column, a string or a FileInfo to a File, then pick the storage root and call
 * the root-stripping constructor.
 */
package com.obrono.Entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class G9File extends File implements Serializable, Cloneable {


	private static final long serialVersionUID = 1L;
	/**
	 * Chunk size in bytes, 5 × 1024 × 1024; getNumberOfIteration rounds file lengths up to whole
	 * multiples of it to fill FileChunk.
	 */
	private static final int maximumChunkSize = 5242880;
	private String FileVirtualPath;
	private String FileNameBase64;
	private String LastDateModified;
	private String FileVersion;
	private String FileMD5;
	private long FileLength;
	private String UploadID;
	private int ChunkUploaded;
	private int FileChunk;
	private int FileCount;
	private String MessagesDates;
	private boolean IsFolder;
	/**
	 * The string "-1" marks no owning app or package; isAppFile checks PackageName against it, and
	 * the setters ignore null, so the default survives a null argument.
	 */
	private String AppName = "-1";
	private String PackageName = "-1";
	private boolean IsProcessed = false;
	/**
	 * Stays -1 unless the location-aware constructor stores its 0 to 3 switch value here.
	 */
	private int AppFileLocation = -1;
	private long lFileBackupDate = 0;
	private int nFileType = 0;
	private int nFileFlags = 0;
	private int nDeleteResponse = -1;
	private long lDateCreated = 0;
	private long lDuration = 0;
	private String sLocation;
	private boolean bIsHighlited;
	private String sDeviceId;
	//<editor-fold desc="Constructors">
	public G9File(File oFile, String appName)
	{
		super(oFile.getPath());

		String sSdPath = Environment.getExternalStorageDirectory().getPath();
		String sConvertedPath = "/3/" + appName;
		// String.replace swaps every occurrence of the storage root. With root
		// "/storage/emulated/0", appName "Notes" and file "/storage/emulated/0/a/b.txt", the
		// virtual path becomes "/3/Notes/a/b.txt".
		String sEvictedPath = this.getAbsolutePath().replace(sSdPath, sConvertedPath);

		setFileVirtualPath(sEvictedPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sEvictedPath));
		// The chunk count comes from the on-disk length; this constructor never calls
		// setFileLength, so getFileLength stays 0 for objects built here.
		setFileChunk(getNumberOfIteration(oFile.length()));
		setLastDateModified(String.valueOf(oFile.lastModified()));
		setUploadID("");
		setDuration(0);
		setDateCreated(0);

		IsProcessed = true;
	}

	public G9File(File oFile, String appendFolder, String sSdPath) {
		super(oFile, "");

		// Removes the root and lowercases the remainder with US rules: root "/mnt/sdcard" and
		// "/mnt/sdcard/DCIM/IMG.JPG" give "/dcim/img.jpg", while the File's own path is left as it
		// was.
		String sEvictedPath = this.getAbsolutePath().replace(sSdPath, "").toLowerCase(Locale.US);

		setFileLength(oFile.length());
		setFileVirtualPath(sEvictedPath);
		// appendFolder is prefixed only to the encoded name, not to FileVirtualPath.
		setFileNameBase64(GSUtilities.sEncodeBase64(appendFolder
				+ sEvictedPath));
		setFileChunk(getNumberOfIteration(oFile.length()));
		setLastDateModified(String.valueOf(oFile.lastModified()));
		setUploadID("");
		setDuration(0);
		setDateCreated(0);
		IsFolder = oFile.isDirectory();
	}

	public G9File(File oFile, String appName, String packageName,
				  boolean isProcessed, long length)
	{
		super(oFile.getAbsolutePath());

		// A file under "/data/data/com.x.y/files" gets the virtual path "/3/com.x.y/files"; a path
		// outside that directory keeps its absolute form.
		String sEvictedPath = this.getAbsolutePath().replace("/data/data/" + packageName,
				"/3/" + packageName);

		setFileVirtualPath(sEvictedPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sEvictedPath));
		setFileChunk(getNumberOfIteration(oFile.length()));
		setLastDateModified(String.valueOf(oFile.lastModified()));
		// Only this constructor and the location-aware one fill FileMD5; every other way of
		// building a G9File leaves it null.
		setFileMD5(GSUtilities.sFileToMD5(oFile));
		setUploadID("");

		setAppName(appName);
		// Must run after setFileVirtualPath. setPackageName reads FileVirtualPath and, for any
		// package other than "-1", flags the file as a smart app file when the virtual path does
		// not start with "/3/".
		setPackageName(packageName);
		setIsProcessed(isProcessed);
		// FileLength comes from the caller's length argument, while the chunk count above uses
		// oFile.length(), so the two can disagree.
		setFileLength(length);
		setDuration(0);
		setDateCreated(0);
	}

	public G9File(File oFile, String appName, String packageName,
				  boolean isProcessed, long length, int nApplicationFileLocation,
				  boolean isSDPreload, String sSdPath, String sLegacyPath)
	{
		super(oFile.getAbsolutePath());
		String sEvictedPath = "";

		// the virtual path prefix depends on where the application file is stored
		switch (nApplicationFileLocation) {
			case 0:
				sEvictedPath = this.getAbsolutePath().replace("/data/data/" + packageName, "/3/" + packageName);
				break;
			case 1:
				// Cases 1 and 2 swap sSdPath for "/3/<package>/InternalData" or
				// "/3/<package>/PreInternalData". For example, sSdPath "/sd/x", file "/sd/x/f.db"
				// and package p give "/3/p/InternalData/f.db" in case 1.
				sEvictedPath = this.getAbsolutePath().replace(sSdPath, "/3/" + packageName + File.separator + "InternalData");
				break;
			case 2:
				sEvictedPath = this.getAbsolutePath().replace(sSdPath, "/3/" + packageName + File.separator + "PreInternalData");
				break;
			case 3:
				// Only location 3 sets the flag here. Cases 0 to 2 normally produce a "/3/" path.
				// Any other value leaves sEvictedPath empty, and setPackageName then flags that
				// file as a smart app file unless the package is "-1".
				isSmartAppFile = true;
				// isSDPreload picks both the root that is removed and the prefix: sSdPath becomes
				// "/1/90/<package>", and sLegacyPath becomes "/2/90/<package>".
				if (isSDPreload) {
					sEvictedPath = this.getAbsolutePath().replace(sSdPath, "/1/90/" + packageName);
				} else {
					sEvictedPath = this.getAbsolutePath().replace(sLegacyPath, "/2/90/" + packageName);
				}
		}

		setFileVirtualPath(sEvictedPath);
		setFileNameBase64(GSUtilities.sEncodeBase64(sEvictedPath));
		setFileChunk(getNumberOfIteration(oFile.length()));
		setLastDateModified(String.valueOf(oFile.lastModified()));
		setFileMD5(GSUtilities.sFileToMD5(oFile));
		setUploadID("");

		setAppName(appName);
		setPackageName(packageName);
		setIsProcessed(isProcessed);
		setFileLength(length);
		setAppFileLocation(nApplicationFileLocation);
		setDuration(0);
		setDateCreated(0);
	}

	public G9File(File oFile, String sSdPath, boolean bIsInternalFile,
				  String sSdPreloadPath, String sSdPath2)
	{
		super(oFile, "");

		String sEvictedPath = "";
		// bIsInternalFile selects the root that is removed: sSdPath2 for internal files,
		// sSdPreloadPath otherwise. Either way the rest is lowercased.
		if(bIsInternalFile)
		{
			sEvictedPath = this.getAbsolutePath().replace(sSdPath2, "").toLowerCase(Locale.US);
		}
		else
		{
			sEvictedPath = this.getAbsolutePath().replace(sSdPreloadPath, "").toLowerCase(Locale.US);
		}

		setFileLength(oFile.length());
		setFileVirtualPath(sEvictedPath);
		// The encoded name puts sSdPath, the first argument, in front of the stripped path, rather
		// than whichever root was removed.
		setFileNameBase64(GSUtilities.sEncodeBase64(sSdPath + sEvictedPath));
		setFileChunk(getNumberOfIteration(oFile.length()));
		setLastDateModified(String.valueOf(oFile.lastModified()));
		setUploadID("");
		setDuration(0);
		setDateCreated(0);
		IsFolder = oFile.isDirectory();
	}

	/**
	 * Sets only the path. LastDateModified, FileVirtualPath and the other metadata keep their
	 * defaults until the caller fills them, as getExportedG9File does.
	 */
	public G9File(String sPath) {
		super(sPath);
	}

	//</editor-fold>


	//<editor-fold desc="Get/Set Methods">
	public static int getNumberOfIteration(long lFileSize) {

		int nIterations;

		// Ceiling division: 0 bytes gives 0 chunks, exactly 5242880 gives 1, and 12,000,000 gives
		// 2 with a remainder, so 3.
		if (lFileSize % maximumChunkSize == 0) {
			nIterations = (int) (lFileSize / maximumChunkSize);
		} else {
			nIterations = (int) (lFileSize / maximumChunkSize) + 1;
		}

		return nIterations;
	}

	public void setAppName(String string) {
		if (string != null)
			AppName = string;
	}

	public String getAppName() {
		return AppName;
	}

	public void setPackageName(String string) {
		if (string != null) {
			PackageName = string;
			if (!string.equals("-1"))
			{
				// FileVirtualPath must already be set, or startsWith on null throws
				// NullPointerException. The flag is only ever set to true here, never cleared.
				if(!FileVirtualPath.startsWith("/3/"))
				{
					isSmartAppFile = true;
				}
			}
		}
	}

	public String getPackageName() {
		return PackageName;
	}

	public void setIsProcessed(boolean isProcessed) {
		IsProcessed = isProcessed;
	}

	public boolean getIsProcessed() {
		return IsProcessed;
	}

	public void setFileNameBase64(String sFileNameBase64) {
		FileNameBase64 = sFileNameBase64;
	}

	public String getFileNameBase64() {
		return FileNameBase64;
	}

	public void setChunkUploaded(int nChunks) {
		ChunkUploaded = nChunks;
	}

	public int getChunkUploaded() {
		return ChunkUploaded;
	}

	public void setFileChunk(int nChunks) {
		FileChunk = nChunks;
	}

	public int getFileChunk() {
		return FileChunk;
	}

	public void setFileCount(int nCount) {
		FileCount = nCount;
	}

	public int getFileCount() {
		return FileCount;
	}

	public void setUploadID(String sUploadID) {
		UploadID = sUploadID;
	}

	public String getUploadID() {
		// A null upload ID, as after the path-only constructor, reads as the empty string.
		if (UploadID == null) {
			return "";
		} else {
			return UploadID;
		}
	}

	public void setLastDateModified(String sDate) {
		LastDateModified = sDate;
	}

	public String getLastDateModified() {
		return LastDateModified;
	}

	public String getFileVirtualPath() {
		return FileVirtualPath;
	}

	public void setFileVirtualPath(String FileVirtualPath) {
		this.FileVirtualPath = FileVirtualPath;
	}

	public String getFileVersion() {
		return FileVersion;
	}

	public void setFileVersion(String FileVersion) {
		this.FileVersion = FileVersion;
	}

	public String getFileMD5() {
		return FileMD5;
	}

	public void setFileMD5(String FileMD5) {
		this.FileMD5 = FileMD5;
	}

	public long getFileLength() {
		return FileLength;
	}

	public void setFileLength(long FileLength) {
		this.FileLength = FileLength;
	}

	public boolean getIsFolder() {
		return IsFolder;
	}

	public void setIsFolder(boolean isFolder) {
		IsFolder = isFolder;
	}

	public String getMessagesDates() {
		return MessagesDates;
	}

	public void setMessagesDates(String messagesDates) {
		MessagesDates = messagesDates;
	}

	public long getFileBackupDate() {
		return lFileBackupDate;
	}

	public void setBackupDate(long lFileBackupDate) {
		this.lFileBackupDate = lFileBackupDate;
	}

	public int getAppFileLocation() {
		return AppFileLocation;
	}

	public void setAppFileLocation(int AppFileLocation) {
		this.AppFileLocation = AppFileLocation;
	}

	public int getFileType() {
		return nFileType;
	}

	public void setFileType(int nFileType) {
		this.nFileType = nFileType;
	}

	public int getFileFlags() {
		return nFileFlags;
	}

	public void setFileFlags(int nFileFlags) {
		this.nFileFlags = nFileFlags;
	}

	public int getDeleteResponse() {
		return nDeleteResponse;
	}

	public long getDateCreated() {
		// Zero means no creation time was stored, and every constructor stores 0. The value then
		// falls back to LastDateModified parsed as a long, so that field must hold a decimal
		// number, such as the lastModified millis the constructors write.
		if (lDateCreated != 0) {
			return lDateCreated;
		} else {
			return Long.valueOf(getLastDateModified());
		}
	}

	public void setDateCreated(long lDateCreated) {
		this.lDateCreated = lDateCreated;
	}

	public long getDuration() {
		return lDuration;
	}

	public void setDuration(long lDuration) {
		this.lDuration = lDuration;
	}

	private boolean bIsCamera;

	public void setIsCamera(boolean bIsCamera) {
		this.bIsCamera = bIsCamera;
	}

	public boolean isCamera() {
		return bIsCamera;
	}

	public void setDeleteResponse(int nDeleteResponse) {
		this.nDeleteResponse = nDeleteResponse;
	}

	public boolean isAppFile() {
		// An app file needs a real package (not null and not "-1") and must not be a smart app
		// file; a location-3 file with a package therefore reports false.
		return (getPackageName() != null && !getPackageName().equals("-1") && !isSmartAppFile());
	}

	/**
	 * Field initializers run right after the super call and before the constructor body, so this
	 * false does not undo the true set by the location-aware constructor.
	 */
	private boolean isSmartAppFile = false;

	public boolean isSmartAppFile() {
		return isSmartAppFile;
	}

	public String getLocation() {
		// Null is replaced by "" and stored, so later reads return the same empty string.
		if (sLocation == null)
			sLocation = "";

		return sLocation;
	}

	public void setLocation(String sLocation) {
		this.sLocation = sLocation;
	}

	public boolean getIsHighlited() {
		return bIsHighlited;
	}

	public void setIsHighlited(boolean bIsHighlited) {
		this.bIsHighlited = bIsHighlited;
	}

	public String getDeviceId() {
		return sDeviceId;
	}

	public void setDeviceId(String sDeviceId) {
		this.sDeviceId = sDeviceId;
	}

	//</editor-fold>

	public boolean isEmpty() {
		// Uses File.length(), the on-disk size, not the FileLength field; a missing file also
		// reports length 0 and so counts as empty.
		return (length() <= 0);
	}

	@Override
	public G9File clone() {
		// default implementation
		G9File result = new G9File("");
		try {
			result = (G9File) super.clone();
		} catch (Exception ignored) {

		}

		return result;
	}

	public static G9File getExportedG9File(Context paramContext, String FilePath) {
		File file = new File(FilePath);
		String appendFolder = UserExtensionsUtil.appendFolderTypeAccordingToExtension(paramContext, file);
		G9File g9file = new G9File(file.getPath());
		// Only the name is kept, so "/x/y/report.pdf" gets the virtual path "/report.pdf" and the
		// encoded name appendFolder + "/report.pdf".
		String VirtualPath = "/" + file.getName();
		g9file.setFileLength(file.length());
		g9file.setFileVirtualPath(VirtualPath);
		g9file.setFileNameBase64(GSUtilities.sEncodeBase64(appendFolder + VirtualPath));
		g9file.setFileChunk(G9File.getNumberOfIteration(file.length()));
		g9file.setLastDateModified(String.valueOf(file.lastModified()));
		g9file.setUploadID("");
		g9file.setDuration(0);
		g9file.setDateCreated(0);
		g9file.IsFolder = file.isDirectory();
		g9file.setLocation("");
		g9file.setDeviceId(DeviceInfoUtil.getMainDeviceId(paramContext));
		// Stores the ordinal of the getFolderType enum, so the stored number shifts if that enum's
		// constants are reordered.
		g9file.setFileType(UserExtensionsUtil.getFolderType(paramContext, file).ordinal());
		return g9file;
	}

	public static G9File getMediaG9File(Context paramContext, Cursor paramCursor, int columnIndex) {
		// Reads the path string at columnIndex from the cursor's current row; this method does not
		// move the cursor.
		String path = paramCursor.getString(columnIndex);
		return getMediaG9File(paramContext, path);
	}

	// Takes a full file path
	public static G9File getMediaG9File(Context paramContext, String FilePath) {
		File file = new File(FilePath);
		return getMediaG9File(paramContext, file);
	}

	public static G9File getMediaG9File(Context c, FileInfo fileInfo)
	{
		String path = fileInfo.getFilePath();
		String name = new File(path).getName(); //takes name of the file from path
		// Checks the character after the leading slash: a path beginning "/1" counts as internal
		// SD, and anything else as external.
		boolean isInternalSD = path.substring(1).startsWith("1");
		if(UserExtensionsUtil.isPhoto(c,name) || UserExtensionsUtil.isVideo(c,name))
		{
			// Photos and videos then get a single "/" back, so "/1/90/DCIM/a.jpg" becomes
			// "/DCIM/a.jpg". Other files keep their whole path.
			path = path.substring(6); // drop the leading six-character prefix
			path = "/"+path;
		}
		// The chosen storage root is prefixed, so the example above becomes "<internal
		// root>/DCIM/a.jpg" before the File overload runs.
		path = (isInternalSD ? StorageUtil.getInternalSdcardPath() : StorageUtil.getExternalSdcardPath())+path;

		return getMediaG9File(c, path);
	}

	public static G9File getMediaG9File(Context paramContext, File file) {
		String ex = GSUtilities.sGetFileExtension(file).toLowerCase(Locale.ENGLISH);
		// Any path not starting with the internal root is treated as external, and the chosen root
		// is the one the constructor strips.
		boolean isInternalSD = file.getPath().startsWith(StorageUtil.getInternalSdcardPath());
		String sSdPath = isInternalSD ? StorageUtil.getInternalSdcardPath() : StorageUtil.getExternalSdcardPath();
		// The extension, lowercased with English rules above, selects the folder prefix that goes
		// into the encoded name.
		String appendFolder = UserExtensionsUtil.appendFolderTypeAccordingToExtension(paramContext, isInternalSD, ex);
		G9File g9file = new G9File(file, appendFolder, sSdPath);
		g9file.setLocation("");
		g9file.setDeviceId(DeviceInfoUtil.getMainDeviceId(paramContext));
		g9file.setFileType(UserExtensionsUtil.getFolderType(paramContext, file).ordinal());
		return g9file;
	}
}
