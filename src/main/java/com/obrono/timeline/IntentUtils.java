package com.obrono.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.lantemex.DiscCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.DataSelectionActivity;

import java.io.File;

public class IntentUtils {
	/**
	 * The request code the caller's onActivityResult gets back after an uninstall.
	 */
	private static final int REQUEST_CODE_UNINSTALL = 1002;

	/**
	 * Opens the data selection screen as a new task; a calling activity is finished.
	 */
	public static void startDataSelection(Context context) {
		Intent intent = new Intent(context, DataSelectionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Copies the text to the clipboard and says so.
	 */
	public static void copyText(Context context, String text) {
		new G9Utility(context).copyText(text);
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A share intent for the large image of the file, or null while that image is not in the
	 * loader's disc cache yet.
	 */
	public static Intent getShareIntent(Context context, FileInfo fileInfo, ImageLoader imageLoader) {
		String link = fileInfo.getThumbURL().replace("type=s", "type=l");
		if (!link.contains("DeviceID"))
			link = GSUtilities.getThumbFullUrl(link, fileInfo);
		File cachedImage = DiscCacheUtil.findInCache(link, imageLoader.getDiskCache());
		if (cachedImage == null) {
			return null;
		}
		Uri uri = FileProvider.getUriForFile(context, "com.aos.aosboxpro.fileprovider", cachedImage);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static void uninstall(FragmentActivity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		activity.startActivityForResult(intent, REQUEST_CODE_UNINSTALL);
	}
}
