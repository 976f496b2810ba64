/*
 * Asks the platform media scanner to index file paths. On versions where the KitKat check fails,
 * it ignores the paths and instead broadcasts ACTION_MEDIA_MOUNTED for the internal and external
 * card roots on a background thread. Otherwise scan stores the paths and connects, and
 * onMediaScannerConnected sends them to MediaScannerConnection.scanFile and disconnects.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private Context mContext;
	private MediaScannerConnection mScanner;
	private List<String> mListPaths;

	public MediaScanner(Context context) {
		this.mContext = context;
		this.mScanner = new MediaScannerConnection(mContext, this);
		mListPaths = new ArrayList<String>();
	}

	public void scan(String path) {
		List<String> paths = new ArrayList<String>();
		paths.add(path);
		scan(paths);
	}

	public void scan(List<String> paths) {
		if (!VersionUtil.isKitkat()) {
			sendBroadcast();
			return;
		}
		// Stored before connecting because onMediaScannerConnected reads this list.
		mListPaths = paths;
		// An empty list never opens a connection.
		if (mListPaths.isEmpty()) {
			return;
		}
		mScanner.connect();
	}

	private void sendBroadcast() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String sInternalCard = StorageUtil.getInternalSdcardPath();
					String sExternalCard = StorageUtil.getExternalSdcardPath();
					if (!GSUtilities.isNullOrEmpty(sInternalCard)) {
						Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + sInternalCard));
						mContext.sendBroadcast(intent);
					}
					if (!GSUtilities.isNullOrEmpty(sExternalCard)) {
						Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + sExternalCard));
						mContext.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onMediaScannerConnected() {
		try {
			String[] paths = new String[mListPaths.size()];
            paths = mListPaths.toArray(paths);
			// The static scanFile builds and connects its own connection, so this instance's
			// connection only starts the scan and is closed in finally.
			MediaScannerConnection.scanFile(mContext, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					System.out.println("SCAN COMPLETED: " + path);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mScanner.disconnect();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScanner.disconnect();
	}


}
