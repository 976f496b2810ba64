/*
 * Maps media files to their cached derivatives on disk: image thumbnails, four video frame images
 * and a transcoded mp4. Thumb and frame names come from a thumbnail URL built from the Base64 file
 * name, last-modified value and size, then hashed by MyFileNameGenerator into the image cache
 * directory, so the same inputs always give the same path. Overloads taking FileInfo copy its date
 * and size onto a G9File and defer to the G9File versions. deleteFileCashe uses these same path
 * builders to remove a file's cached entries.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.lantemex.MyFileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileCacheUtility
{
    private Context         mContext;
    /**
     * Single shared instance; it keeps the context passed to the first getInstance call.
     */
    private static FileCacheUtility sFileCacheUtility;
    private File                    mImageDir;
    private File                    mVideoDir;


    public static FileCacheUtility getInstance(Context context){
          // Later calls return the existing instance and ignore their context argument.
          if (sFileCacheUtility == null){
           		sFileCacheUtility = new FileCacheUtility(context);
           	}
           	return sFileCacheUtility;
    }
    private FileCacheUtility(Context context)
    {
        this.mContext = context;
        // The directories are fixed here and stay so until updateCachePaths is called again.
        updateCachePaths();
    }

    public List<String> getFramesVideos( FileInfo fileInfo )
    {
    	G9File g9File = G9File.getMediaG9File(mContext, fileInfo.getFilePath());
    	// Date and size are overwritten from FileInfo because both feed the thumbnail URL, and a
    	// different value would hash to a different file name.
    	g9File.setLastDateModified(String.valueOf(fileInfo.getLastDateModified()));
    	g9File.setFileLength(fileInfo.getFileSize());
    	return getFramesVideos(g9File);
    }
    
    public List<String> getFramesVideos( G9File oSelectedItemG9File )
    {
        final int iFramesNum = 4;
        List<String> aREsultFrameFiles = new ArrayList<String>();

        String sLastDateModified = oSelectedItemG9File.getLastDateModified();
        long   lFileSize         = oSelectedItemG9File.getFileLength();

        List<String> aFrames = new ArrayList<String>( Arrays.asList("_frame1", "_frame2", "_frame3", "_frame4") );
    	try 
    	{
    		String sDecodedFileName = GSUtilities.sDecodeBase64(oSelectedItemG9File.getFileNameBase64());
			// For "trip.mp4" the base is "trip", giving trip_frame1.jpg to trip_frame4.jpg before
			// encoding. A name without a dot makes substring throw, and the catch returns the list
			// as built so far, here empty.
			String sVideoFileBaseName = sDecodedFileName.substring(0, sDecodedFileName.lastIndexOf("."));
            for( int i=0; i<iFramesNum; i++ )
            {
				String sFrameFileEncoded = GSUtilities.sEncodeBase64(sVideoFileBaseName + aFrames.get(i)+ ".jpg");
                // Size "s" is the same one getUriThumb uses for THUMB, so frame names are hashed
                // the same way as small thumbnails.
                String sAddress = GSUtilities.sGenerateThumbUrl(mContext, sFrameFileEncoded, sLastDateModified, lFileSize, "s");
                String sFrameFileHashed = new MyFileNameGenerator().generate( sAddress);
				aREsultFrameFiles.add(mImageDir.getPath() + File.separator + sFrameFileHashed);
			}
		}
    	catch (Exception e)	{}
        return aREsultFrameFiles;
    }	

    public File getUriVideoTranscode( String sVideoName )
    {
        String file = sVideoName.trim();
        file = new File(file).getName();

        String sVideoUri;
        try
        {
            // For "/sdcard/Clip.MOV" this gives "Clip.mp4", then "clip.mp4" after lowercasing.
            // Without a dot, lastIndexOf is -1, substring throws and the plain name is kept.
            sVideoUri = file.substring(0, file.lastIndexOf(".")) + ".mp4";
        }
        catch( Exception e ){ sVideoUri =file; }

        // Lowercasing follows the device's default locale.
        file = sVideoUri.toLowerCase(Locale.getDefault());
        return new File(mVideoDir,file);
    }

    public File getUriThumb( G9File oSelectedItemG9File,Enumeration.PhotoType oPhotoType)
    {
        File   oFile = null;

        try
        {
            String sFileAddress = "";
            // THUMB uses size "s" and LARGE uses "l"; any other type leaves the address empty
            // before hashing.
            if( oPhotoType.equals(Enumeration.PhotoType.THUMB))
                sFileAddress =  GSUtilities.sGenerateThumbUrl(mContext, oSelectedItemG9File.getFileNameBase64(), oSelectedItemG9File.getLastDateModified(), oSelectedItemG9File.getFileLength(), "s");
            else if(oPhotoType.equals(Enumeration.PhotoType.LARGE))
                sFileAddress =  GSUtilities.sGenerateThumbUrl(mContext, oSelectedItemG9File.getFileNameBase64(),oSelectedItemG9File.getLastDateModified(), oSelectedItemG9File.getFileLength(), "l");
            String sFileName = new MyFileNameGenerator().generate(sFileAddress);
            oFile =new File(mImageDir,sFileName);
        }
        catch (Exception e)
        {}
        // Null when URL building or hashing threw.
        return oFile;
    }

    public File getUriThumb( FileInfo fileInfo, Enumeration.PhotoType photoType )
    {
    	G9File g9File = G9File.getMediaG9File(mContext, fileInfo.getFilePath());
    	g9File.setLastDateModified(fileInfo.getLastDateModified()+"");
    	g9File.setFileLength(fileInfo.getFileSize());
    	return getUriThumb(g9File, photoType);
    }
    
    public void deleteFileCashe( FileInfo fileInfo )
    {
    	// Unlike the other FileInfo overloads, this one passes the whole FileInfo to
    	// getMediaG9File and copies no fields itself.
    	G9File g9File = G9File.getMediaG9File(mContext, fileInfo);
    	deleteFileCashe(g9File);
    }
    
	 public void deleteFileCashe( G9File oSelectedItemG9File )
	 {
		 // Any exception, including a null File returned by getUriThumb, ends the deletion without
		 // rethrowing, so later entries may be left in place.
		 try 
		 {
			String sSelectedItemName = oSelectedItemG9File.getName();
			// Photos have two cached images; videos have four frames plus the transcoded file;
			// other types delete nothing.
			if( UserExtensionsUtil.isPhoto(mContext, sSelectedItemName))
			{
				File oImageThumb = getUriThumb(oSelectedItemG9File,Enumeration.PhotoType.THUMB);
		    	if(oImageThumb.exists())oImageThumb.delete();
		    	
		    	File oImageLarge = getUriThumb(oSelectedItemG9File,Enumeration.PhotoType.LARGE);
		    	if(oImageLarge.exists())oImageLarge.delete();
		    }
			else if( UserExtensionsUtil.isVideo(mContext, sSelectedItemName) )
			{
				List<String> attachmentNamesFrames = getFramesVideos(oSelectedItemG9File);
				for(String attachmentNameFrame : attachmentNamesFrames)
				{
                    File oFramesThumb = new File(attachmentNameFrame);
					if(oFramesThumb.exists())oFramesThumb.delete();
				}
				// The transcode path depends only on the file name, so "a.mov" and "a.avi" both
				// map to the same cached "a.mp4".
				File oTranscodefile  = getUriVideoTranscode(oSelectedItemG9File.getPath());
				if(oTranscodefile.exists()) oTranscodefile.delete();
			}		
		 }
		 catch (Exception e) {}
	 }

    public void updateCachePaths()
    {
        try
        {
            mImageDir = CacheUtil.getImageCacheDir( mContext );
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        };
        mVideoDir = CacheUtil.getVideoCacheDir(mContext);

        try
        {
            mImageDir = CacheUtil.getImageCacheDir( mContext );
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        };
        mVideoDir = CacheUtil.getVideoCacheDir(mContext);

        // If this last block throws, each field keeps the value set by the earlier calls.
        try
        {
            mImageDir = CacheUtil.getImageCacheDir( mContext );
            mVideoDir = CacheUtil.getVideoCacheDir(mContext);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
