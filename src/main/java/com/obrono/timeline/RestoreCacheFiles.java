/*
 * Restores backed-up content for a device. It downloads exported contact, message and call-log
 * files through an expiring link from RestoreFilesManager. It also returns a cached transcoded
 * video path and builds four frame thumbnail URLs for a video. The device id comes from the
 * CurrentDeviceID preference, falling back to the main device id.
 */
package com.obrono.timeline;

import android.content.Context;
import android.util.Log;

import com.obrono.Entity.FileInfo;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class RestoreCacheFiles {

	private Context						mContext;
	private G9Log						oG9Log;
	private FileCacheUtility			mFileCacheUtility;
	private G9SharedPreferences			mSharedPreferences;
	private G9Utility					mG9Utility;
	private RestoreFilesManager			mRestoreFilesManager;

	/**
	 * vGetUrlsFromServer reads indices 0 to 3, so this list must keep at least four entries.
	 */
	ArrayList<String>					prefixFrames	= new ArrayList<String>(Arrays.asList("_frame1",
																"_frame2",
																"_frame3",
																"_frame4"));

	public RestoreCacheFiles(Context context) {

		mContext = context;
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);
		mFileCacheUtility = FileCacheUtility.getInstance(mContext);
		mG9Utility = new G9Utility(mContext);
		oG9Log = new G9Log();
		String mDeviceId = mSharedPreferences.getPreferences("CurrentDeviceID",
				DeviceInfoUtil.getMainDeviceId(mContext));

		mRestoreFilesManager = new RestoreFilesManager(mContext, mDeviceId);
	}
	
	/**
	 * The text after the first dot picks the path prefix. For example, "backup.jsonmessages" gives
	 * "/31/backup.jsonmessages", and the request path becomes "31/backup.jsonmessages". A name
	 * without a dot is matched whole, and an unknown suffix leaves an empty path. The result is
	 * false unless the link contains itemName and the download succeeds.
	 */
	public boolean restoreDataExported(String fullPath,String itemName) {
		boolean isDataCopiedSuccess = true ;
		String url = "/";
		String temp = itemName
				.substring(itemName.indexOf(".") + 1);
		if(temp.equals("contacts"))
		{
			url = "/11/"+itemName;
		}else if(temp.equals("jsonmessages"))
		{
			url = "/31/"+itemName;
		}else if(temp.equals("jsoncalllog"))
		{
			url = "/21/"+itemName;
		}
		FileInfo fileInfo = new FileInfo();
		// Drops the leading slash; size, date and empty device id are fixed values.
		fileInfo.setFilePath(url.substring(1));
		fileInfo.setFileSize(100);
		fileInfo.setLastDateModified(1000000);
		fileInfo.setDeviceId("");
		String link = mRestoreFilesManager.oGetExpiryDownloadLinks(fileInfo).getExpiryLink();
		// Returns false when no usable link comes back or when the download fails.
		if(link!=null && link.contains(itemName))
		{
			try {
				downloadFile(link,new File(fullPath));
			} catch (Exception e) {
				e.printStackTrace();
				isDataCopiedSuccess = false;
			}
		}else
			isDataCopiedSuccess = false;
		
		return isDataCopiedSuccess;
	}

	// //////////////////////////////////////
	// video
	// //////////////////////////////////////
	public String vRestoreVideo(String filePath) {
		// Returns an empty string when no transcoded copy is cached, so callers must test for "".
		File cachedFile = mFileCacheUtility.getUriVideoTranscode(filePath);

		if (cachedFile.exists()) {
			return cachedFile.getPath();
		} else {
			return "";
		}

	}

	// //////////////////////////////////////
	// frames
	// //////////////////////////////////////
	public ArrayList<String> vRestoreVideoFrames(final String selectedVideoKey, final long videoLength,
			final String selectedVideoDeviceId, final String selectedVideoFileNameBase64) {

		ArrayList<String> resultListItem = new ArrayList<String>();
		resultListItem = vGetUrlsFromServer(selectedVideoKey, "", videoLength, selectedVideoDeviceId,
				selectedVideoFileNameBase64);

		return resultListItem;
	}

	/**
	 * Decodes the base64 name, cuts it at the last dot, appends each frame suffix plus ".jpg",
	 * re-encodes it and builds a URL. For example, "clip.mp4" yields clip_frame1.jpg through
	 * clip_frame4.jpg. A name without a dot keeps its full text.
	 */
	private ArrayList<String> vGetUrlsFromServer(String selectedVideoKey, String thumbnailArg,
			long videoLength, String selectedVideoDeviceId, String selectedVideoFileNameBase64) {
		ArrayList<String> listUrls = new ArrayList<String>();
		String tempFileString = GSUtilities.sDecodeBase64(selectedVideoFileNameBase64);
		int index = tempFileString.lastIndexOf(".");
		if (index != -1)
			tempFileString = tempFileString.substring(0, index);

		for (int i = 0; i < 4; i++) {

			String temp = tempFileString + prefixFrames.get(i) + ".jpg";
			String result = GSUtilities.sGenerateThumbUrl(mContext, GSUtilities.sEncodeBase64(temp), "" + selectedVideoDeviceId,
					videoLength, "s");
			listUrls.add(result);
		}

		return listUrls;
	}

	public void updateCachePaths() {
		mFileCacheUtility.updateCachePaths();
	}
	
	/**
	 * Overwrites the target file rather than appending. On any exception the partly written file
	 * is deleted and the exception is rethrown.
	 */
	private void downloadFile(String fileURL, File directory) throws Exception {
		  // 32 KiB copy buffer.
		  byte[] buffer = new byte[32 * 1024];
		  HttpURLConnection c = null;
		  FileOutputStream f = null;
		  InputStream in1 = null;
		  try {
		    URL u = new URL(fileURL);
		    c = (HttpURLConnection) u.openConnection();
		    c.setRequestProperty("Keep-Alive", "true");
		    c.connect();
		    f = new FileOutputStream(directory,false);
		    in1 = c.getInputStream();
		    int len1 = 0;
		    // Writes only len1 bytes, since the last read may fill the buffer only partly; -1
		    // marks end of stream.
		    while ((len1 = in1.read(buffer)) != -1) {
		      f.write(buffer, 0, len1);
		    }
		    f.flush();
		    // Closing inside the try means a failed close also deletes the file; the finally block
		    // closes again and ignores errors.
		    f.close();
		    in1.close();
		  }catch (Exception e) {
			  Log.d("RestoreFilesService :: Exception", "Exception");
		    // Despite its name, directory is the target file being written.
		    if (directory != null && directory.exists()) {
		    	directory.delete();
		    }
		    throw e;
		  }finally {
			  if (f != null) {
				  try { f.close(); } catch (Exception ignored) { }
			  }
			  if (in1 != null) {
				  try { in1.close(); } catch (Exception ignored) { }
			  }
			  if (c != null) {
			      c.disconnect(); 
			  }
		  }
	}

}
