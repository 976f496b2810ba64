/*
 * Downloads one thumbnail, large or normal by photo type, from a URL held in FileInfo into a given
 * file. start chooses the URL and runs the request. startDownload sends the user's stored values
 * and device ids as request headers, then streams the response body into the file in 32 KB chunks.
 * Failures are logged, and a file this download had opened is deleted. stopDownloads stops further
 * writes.
 */
package com.obrono.Utility;

import android.content.Context;
import android.util.Log;

import com.obrono.Entity.FileInfo;
import com.lantemex.UserInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage {

	private Context mContext;
	private FileInfo mFileInfo;
	private File mOutputFile;
	Enumeration.PhotoType mPhotoType;
	private G9Utility mUtility;

	/**
	 * Set by stopDownloads and checked once per chunk.
	 */
	private boolean stopDownload;
	private FileOutputStream fosFile = null;
	private URL oUrl = null;
	private InputStream isFile = null;
	private final int BUFFER_SIZE = 32768;
	private byte[] buffer = new byte[BUFFER_SIZE];
	private int nBytesRead;
	private G9Log mLog;

	public DownloadImage(Context context, FileInfo fileInfo,
			File outputFile, Enumeration.PhotoType photoType) {

		stopDownload = false;
		this.mContext = context;
		this.mOutputFile = outputFile;
		this.mFileInfo = fileInfo;
		this.mPhotoType = photoType;
		
		this.mUtility = new G9Utility(context);
	}

	public void start() {
		try {

			if (mPhotoType == Enumeration.PhotoType.LARGE)
				this.oUrl = new URL(mFileInfo.getLargeThumbURL());
			else
				this.oUrl = new URL(mFileInfo.getThumbURL());
			startDownload();

		} catch (Exception ex) {
			Log.e("DownloadImage", "Download failed", ex);
			// fosFile is set only after the output file was opened, so the file is deleted only
			// when this download created or truncated it.
			if (fosFile != null)
				mOutputFile.delete();
		}
	}

	private void startDownload() throws Exception {

		UserInfo user = UserUtil.getUserInfo(mContext);

		HttpURLConnection oHttpPost = (HttpURLConnection) this.oUrl
				.openConnection();

		oHttpPost.setDoOutput(true);
		oHttpPost.setDoInput(true);
		oHttpPost.setUseCaches(false);

		oHttpPost.setRequestMethod("GET");
		oHttpPost.setRequestProperty("Connection", "Keep-Alive");
		oHttpPost.setRequestProperty("Action", "1");
		oHttpPost.setRequestProperty("Guid", user.getGuid());
		oHttpPost.setRequestProperty("Password", user.getPassword());
		oHttpPost.setRequestProperty("TimeStamp", user.getTimeStamp());
		oHttpPost.setRequestProperty("DeviceID", mFileInfo.getDeviceId());
		oHttpPost.setRequestProperty("AuthDeviceID", DeviceInfoUtil.getMainDeviceId(mContext));

		
		oHttpPost.connect();

		// The status text is only logged, and the body is read whatever the status; an error
		// status makes getInputStream throw, and start handles that.
		String sHttpStatus = oHttpPost.getResponseMessage();
		oHttpPost.getHeaderField("ErrorCode");
		oHttpPost.getHeaderField("GSErrorMessage");

		Log.e("sHttpStatus", sHttpStatus);
		try {
			// Opening with append false truncates any existing file.
			fosFile = new FileOutputStream(mOutputFile, false);
			isFile = new DataInputStream(oHttpPost.getInputStream());

			// After stopDownloads, reading continues to the end of the stream but the chunks are
			// discarded, so the file keeps only what was written before.
			while ((nBytesRead = isFile.read(buffer)) > 0) {
				if (!stopDownload)
					fosFile.write(buffer, 0, nBytesRead);
			}
		} finally {
			// The streams close and the connection disconnects even on failure, and the exception
			// then reaches start.
			if (isFile != null)
				isFile.close();
			if (fosFile != null)
				fosFile.close();
			oHttpPost.disconnect();
		}

	}

	public File getOutputFile() {
		return mOutputFile;
	}

	
	public void stopDownloads() {
		stopDownload = true;
	}

}
