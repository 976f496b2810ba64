/*
 * Holds the metadata for one file, folder or app entry: its name, path, size, timestamps,
 * thumbnail links, package name, media duration and several flag fields. Callers fill an entry
 * through a constructor and setters and read it back through getters. sortImages and the
 * DATE_ORDER comparator put lists of entries in a display order, with folders ahead of files and
 * newer files first. equals and hashCode both key on path, modification time and size, so entries
 * can be matched in hash-based collections. A PackageName of "-1" or null marks a plain file,
 * which isAppFile and isFile test.
 */
package com.obrono.Entity;

import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileInfo implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * Sets the creation time as well. AppName and PackageName stay null and bIsPhoneMemory stays
     * false, unlike the no-arg constructor; isFile still reports true because it accepts null.
     */
    public FileInfo(String sFileName, String sFilePath, String sThumbURL,
            long dateCreated, long lFileSize, long lLastDateModified,
            String sUploadedId)
    {
        nDeleteResponse = -1;
        this.sFileName = sFileName;
        this.sFilePath = sFilePath;
        this.sThumbURL = sThumbURL;
        this.lFileSize = lFileSize;
        this.lLastDateModified = lLastDateModified;
        this.dateCreated = dateCreated;
        this.sUploadedId = sUploadedId;
    }

    /**
     * Same as the constructor above, except that dateCreated keeps its default of 0.
     */
    public FileInfo(String sFileName, String sFilePath, String sThumbURL,
            long lFileSize, long lLastDateModified, String sUploadedId)
    {
        nDeleteResponse = -1;
        this.sFileName = sFileName;
        this.sFilePath = sFilePath;
        this.sThumbURL = sThumbURL;
        this.lFileSize = lFileSize;
        this.lLastDateModified = lLastDateModified;
        this.sUploadedId = sUploadedId;
    }

    /**
     * The "-1" package and app names are the marker that isAppFile and isFile read as "not an
     * app". Entries default to phone memory.
     */
    public FileInfo()
    {
        sFileName = null;
        sFilePath = null;
        lLastDateModified = 0;
        lFileSize = 0;
        sPhysicalFilePath = null;
        sExpiryLink = null;
        sThumbURL = null;
        sFilePathBase64 = null;
        bIsFolder = false;
        bIsLatestVersion = false;
        bIsPhoneMemory = true;
        AppName = "-1";
        PackageName = "-1";
        nDeleteResponse = -1;
    }

    public int getFileStorageFlags() {
        return fileStorageFlags;
    }

    public void setFileStorageFlags(int fileStorageFlags) {
        this.fileStorageFlags = fileStorageFlags;
    }

    public void setId(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    public String getsUploadedId() {
        return sUploadedId;
    }

    public void setsUploadedId(String sUploadedId) {
        this.sUploadedId = sUploadedId;
    }

    public int getFileFlags() {
        return nFileFlags;
    }

    public void setFileFlags(int nFileFlags) {
        this.nFileFlags = nFileFlags;
    }

    private int id;
    private int fileStorageFlags;
    private boolean bIsFolder;
    private boolean bIsHighlited;
    private String AppName;
    private String PackageName;
    private boolean bIsLatestVersion;
    /**
     * Every constructor starts this at -1; only setDeleteResponse changes it.
     */
    private int nDeleteResponse;
    private String sFileName;
    private String sFilePath;
    private long lLastDateModified;
    private long lFileSize;
    private String sPhysicalFilePath;
    private String sExpiryLink;
    private String sThumbURL;
    private String sLargeThumbURL;
    private String deviceId;
    private long dateCreated;
    private int nFileType;
    private List<String> videoFrames;


	/**
	 * Package-private, so classes in the same package can read and write it directly. The
	 * initializer block sets it to "", so getRemotePath returns empty rather than null until it is
	 * set.
	 */
	String sRemotePath;
    String sMediaDuration;
    private String sFilePathBase64;
    private String sUploadedId;
    private boolean bIsPhoneMemory;
    private boolean isAppInstalled;
    private String videoTranscodePath;
    private int nFileFlags;

    {
        // Runs before the body of each constructor, so these defaults hold no matter which
        // constructor builds the entry.
        bIsHighlited = false;
        sRemotePath = "";
        sMediaDuration = "";
    }

	/**
	 * Sorts the given list in place. Folders come first, ordered by name; files follow, newest
	 * first. A file dated tomorrow or later sorts below a file from the last seven days.
	 */
	public static void sortImages(ArrayList<FileInfo> fileInfo)
	{
		Date now = new Date();
		// Drops the time of day, leaving local midnight of the current date; tomorrow and thisWeek
		// are offsets of whole days from it.
		final Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
		final Date tomorrow = new Date(today.getTime() + 24 * 60 * 60 * 1000);
		final Date thisWeek = new Date(today.getTime() - 6 * 24 * 60 * 60 * 1000);

		Collections.sort(fileInfo, new Comparator<FileInfo>()
		{

			@Override
			public int compare(FileInfo file1, FileInfo file2)
			{

				// first we want to sort by type (folder or file)
				// then by name if they are both folders
				if (file1.isFolder() && file2.isFolder())
				{
					return compareByName(file1, file2);
				}
				// both are files
				if (!file1.isFolder() && !file2.isFolder())
				{
					// Example: today is the 10th. A file dated the 12th is not before tomorrow,
					// and a file dated the 7th falls inside [thisWeek, tomorrow), so the first
					// check returns 1 and the 12th file goes after the 7th file. Against a file
					// from the 1st, which is older than thisWeek, neither check fires, and
					// compareByDate puts the 12th first.
					Date date1 = new Date(file1.getLastDateModified());
					Date date2 = new Date(file2.getLastDateModified());

					// an item dated after today goes below an item
					// from the past week
					if (!date1.before(tomorrow) && date2.before(tomorrow) && !date2.before(thisWeek))
						return 1;
					if (!date2.before(tomorrow) && date1.before(tomorrow) && !date1.before(thisWeek))
						return -1;

					return compareByDate(file1, file2);
				}
				// finally, then we want to place all folders on top
				if (file1.isFolder())
				{
					// Exactly one of the pair is a folder here, and the folder goes first.
					return -1;
				} else
				{
					return 1;
				}
			}

			// Descending by timestamp. The explicit comparisons avoid casting a long difference to
			// int, which could overflow and flip the sign.
			private int compareByDate(FileInfo file1, FileInfo file2)
			{
				if (file1.getLastDateModified() > file2.getLastDateModified())
				{
					return -1;
				} else if (file1.getLastDateModified() < file2.getLastDateModified())
				{
					return 1;
				} else
				{
					return 0;
				}
			}

			private int compareByName(FileInfo file1, FileInfo file2)
			{
				// Case-insensitive. A null file name on either entry throws NullPointerException.
				return file1.getFileName().compareToIgnoreCase(file2.getFileName());
			}
		});
	}

    public void setFileName(String sFileName)
    {
        this.sFileName = sFileName;
    }

    public String getFileName()
    {
        return this.sFileName;
    }

    public void setIsFolder(boolean bIsFolder)
    {
        this.bIsFolder = bIsFolder;
    }

    /**
     * Returns a boxed Boolean; the comparators unbox it inside their boolean expressions.
     */
    public Boolean isFolder()
    {
        return this.bIsFolder;
    }

    public void setFilePath(String sFilePath)
    {
        this.sFilePath = sFilePath;
    }

    public String getFilePath()
    {
        return this.sFilePath;
    }

    public void setLastDateModified(long lLastDateModified)
    {
        this.lLastDateModified = lLastDateModified;
    }

    public long getLastDateModified()
    {
        return this.lLastDateModified;
    }

    public void setFileSize(long lFileSize)
    {
        this.lFileSize = lFileSize;
    }

    public long getFileSize()
    {
        return this.lFileSize;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Clears a few references once the superclass finalizer returns; this runs only if the
        // garbage collector finalizes the object.
        super.finalize();
        sFileName = null;
        sFilePath = null;
        bIsFolder = false;
    }

    public void setExpiryLink(String sExpiryLink)
    {
        this.sExpiryLink = sExpiryLink;
    }

    public String getExpiryLink()
    {
        return this.sExpiryLink;
    }

    public void setFilePathBase64(String sFilePathBase64)
    {
        this.sFilePathBase64 = sFilePathBase64;
    }

    public String getFilePathBase64()
    {
        // Encodes the current sFilePath on each call; a null path is passed straight through to
        // GSUtilities.
        return GSUtilities.sEncodeBase64(sFilePath);
    }

    public String getFilePathBase64WithFirstSlash()
    {
        // If the path contains '*', only the part before the first '*' is encoded, with a leading
        // slash: "docs/a.txt*2" becomes the encoding of "/docs/a.txt". sFilePath must be non-null.
        if (sFilePath.indexOf("*") > -1)
        {
            return GSUtilities.sEncodeBase64("/" + sFilePath.substring(0, sFilePath.indexOf("*")));
        } else
        {
            return GSUtilities.sEncodeBase64("/" + sFilePath);
        }
    }

    public void setThumbURL(String sThumbURL)
    {
        this.sThumbURL = sThumbURL;
    }

    public void setThumbLargeURL(String sThumbLargeURL)
    {
        this.sLargeThumbURL = sThumbLargeURL;
    }

    public void setThumbLargeURL()
    {
    	// String.replace changes every "type=s" to "type=l", so "...?type=s&id=5" becomes
    	// "...?type=l&id=5". sThumbURL must already be set, or this throws NullPointerException.
    	this.sLargeThumbURL = this.sThumbURL.replace("type=s", "type=l");
    }

    public String getThumbURL()
    {
        return this.sThumbURL;
    }

    public String getLargeThumbURL()
    {
        return this.sLargeThumbURL;
    }

    public boolean getIsLatestVersion()
    {
        return this.bIsLatestVersion;
    }

    public void setIsLatestVersion(boolean bLatestversion)
    {
        this.bIsLatestVersion = bLatestversion;
    }

    public boolean getIsPhoneMemory()
    {
        return this.bIsPhoneMemory;
    }

    public void setIsPhoneMemory(boolean bIsPhoneMemory)
    {
        this.bIsPhoneMemory = bIsPhoneMemory;
    }

    public String getAppName()
    {
        return AppName;
    }

    public void setAppName(String appname)
    {
        // A null argument is ignored, which keeps the previous value, such as the "-1" default.
        if (appname != null)
            this.AppName = appname;
    }

    public String getPackageName()
    {
        return PackageName;
    }

    public void setPackageName(String packagename)
    {
        // Same null rule as setAppName; this value decides the result of isAppFile and isFile.
        if (packagename != null)
            this.PackageName = packagename;
    }

    public String getPhysicalFilePath()
    {
        return sPhysicalFilePath;
    }

    public void setPhysicalFilePath(String sPhysicalFilePath)
    {
        this.sPhysicalFilePath = sPhysicalFilePath;
    }

    public String getRemotePath()
    {
        return sRemotePath;
    }

    public void SetRemotePath(String sRemotePath)
    {
        this.sRemotePath = sRemotePath;
    }

    public String getMediaDuration()
    {
        return this.sMediaDuration;
    }

    /**
     * Takes milliseconds and stores "hh:mm:ss". Example: 3,725,000 ms gives seconds 3725 % 60 = 5,
     * minutes 62 % 60 = 2 and hours 1, so the result is "01:02:05". Hours wrap at 24, so
     * 90,000,000 ms (25 h) gives "01:00:00".
     */
    public void SetMediaDuration(long lDuration)
    {
        // -99 is kept as a marker value
        if (lDuration == -99)
        {
            this.sMediaDuration = "-99";
        } else
        {
            // format duration as hh:mm:ss
            int seconds = (int) ((lDuration / 1000) % 60);
            int minutes = (int) ((lDuration / (1000 * 60)) % 60);
            int hours = (int) ((lDuration / (1000 * 60 * 60)) % 24);

            // Locale.US keeps ASCII digits whatever the device locale. The minimum of two digits
            // pads with a leading zero, and the maximum keeps only the last two digits.
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMaximumIntegerDigits(2);
            formatter.setMinimumIntegerDigits(2);

            this.sMediaDuration = String.format("%s:%s:%s", formatter.format(hours), formatter.format(minutes), formatter.format(seconds));
        }
    }

    public int getDeleteResponse()
    {
        return nDeleteResponse;
    }

    public void setDeleteResponse(int nDeleteResponse)
    {
        this.nDeleteResponse = nDeleteResponse;
    }

    public boolean getIsHighlited()
    {
        return this.bIsHighlited;
    }

    public void setIsHighlited(boolean bIsHighlited)
    {
        this.bIsHighlited = bIsHighlited;
    }

    public boolean isAppFile()
    {
        // Exact complement of isFile for every PackageName value, including null.
        return getPackageName() != null && !getPackageName().equals("-1");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileInfo)){
            return false;
        }
        // If either path is null the result is false, even when o is this same object.
        if(getFilePath()==null||((FileInfo) o).getFilePath()==null)return false;
        // Path, modification time and size must all match; any other field, such as the name, is
        // ignored.
        boolean equal= getFilePath().equals(((FileInfo) o).getFilePath())
                &&getLastDateModified()==((FileInfo) o).getLastDateModified()
                &&getFileSize()==((FileInfo) o).getFileSize();
        if(equal){
            return true;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so entries that are equal also hash alike. Each
        // long is folded as high 32 bits XOR low 32 bits, the way Long.hashCode does.
        int result = getFilePath() == null ? 0 : getFilePath().hashCode();
        result = 31 * result + (int) (getLastDateModified() ^ (getLastDateModified() >>> 32));
        result = 31 * result + (int) (getFileSize() ^ (getFileSize() >>> 32));
        return result;
    }

    public static final transient Comparator<FileInfo> DATE_ORDER = new Comparator<FileInfo>(){
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Only when both sizes are negative are the entries ordered by size, largest first, so
            // -1 comes before -5. Otherwise folders come first, ordered by name, and files newest
            // first.
            if(lhs.getFileSize()<0&&rhs.getFileSize()<0) return compareBySize(lhs,rhs);
            if(lhs.isFolder()&&rhs.isFolder()) return compareByName(lhs, rhs);
            if(!lhs.isFolder()&&!rhs.isFolder()) return compareByDate(lhs, rhs);
            if(lhs.isFolder()) return -1;
            else return 1;
        }
        private int compareBySize(FileInfo lhs, FileInfo rhs) {
            if(lhs.getFileSize()>rhs.getFileSize()) return -1;
            else if(lhs.getFileSize()<rhs.getFileSize()) return 1;
            else return 0;
        }
        private int compareByDate(FileInfo lhs, FileInfo rhs) {
            if(lhs.getLastDateModified()>rhs.getLastDateModified()) return -1;
            else if(lhs.getLastDateModified()<rhs.getLastDateModified()) return 1;
            else return 0;
        }
        private int compareByName(FileInfo lhs, FileInfo rhs) {
            return lhs.getFileName().compareToIgnoreCase(rhs.getFileName());
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public FileInfo clone(){
        FileInfo file=new FileInfo();
        try{
            // Object.clone makes a shallow copy, so the copy shares the videoFrames list and other
            // referenced objects. The class implements Cloneable, so this call succeeds; the fresh
            // FileInfo is only a fallback.
            file= (FileInfo) super.clone();
        }catch (Exception e){
        }
        return file;
    }

    public String getVideoTranscodePath() {
        return videoTranscodePath;
    }

    public void setVideoTranscodePath(String videoTranscodePath) {
        this.videoTranscodePath = videoTranscodePath;
    }

    public List<String> getVideoFrames() {
        return videoFrames;
    }

    public void setVideoFrames(List<String> videoFrames) {
        this.videoFrames = videoFrames;
    }

    public int getFileType() {
        return nFileType;
    }

    public void setFileType(int nFileType) {
        this.nFileType = nFileType;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isFile() {
        return getPackageName() == null || getPackageName().equals("-1");
    }

    public boolean isPhoto() {
        // Compares against the enum's ordinal, so the stored nFileType must use ordinal numbering,
        // and reordering FolderType would change which entries match.
        return nFileType == Enumeration.FolderType.Photos.ordinal();
    }

    public boolean isVideo() {
        return nFileType == Enumeration.FolderType.Video.ordinal();
    }

    public boolean isMusic() {
        return nFileType == Enumeration.FolderType.Music.ordinal();
    }

    public boolean isHighlited(){
        return this.bIsHighlited;
    }

    public boolean isAppInstalled() {
        return isAppInstalled;
    }

    public void setIsAppInstalled(boolean isAppInstalled) {
        this.isAppInstalled = isAppInstalled;
    }

}
