/*
 * Gathers helper routines used across the app around one Context: device identity and network
 * queries, screen and density checks, SVG-to-bitmap rendering, image-loader setup, plan and
 * purchase checks, backup schedule timestamps, and SOAP request building. Most methods read or
 * write keys in the shared-preferences wrapper, so their results depend on values written
 * elsewhere in the app. The image loader, its configuration and its downloader are static, so
 * every instance shares them, and each getImageLoader call points that one downloader at the given
 * user. Authenticated SOAP objects first obtain a guid and then a device ID, each under its own
 * static lock. Either step throws CustomExceptions when the service can't supply a valid value.
 */
package com.obrono.Utility;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.caverock.androidsvg.SVG;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.MigrationServices;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Managers.ParserManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.UI.Adapter.MyCloudRecyclerAdapter;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.HandleDeviceActivity;
import com.obrono.gcloudbackup.ImageViewerFragActivity;
import com.obrono.subscribtion.IabResult;
import com.lantemex.CustomBuilder;
import com.lantemex.CustomConnectionSA;
import com.lantemex.MyFileNameGenerator;
import com.lantemex.UserInfo;
import com.lantemex.diskcache.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;

public class G9Utility {
	private final String TAG = "G9Utility";
	/**
	 * Context that every query, preference read and started activity goes through;
	 * handleSameEmailLogin and copyText also treat it as an activity when it is one.
	 */
	private Context mContext;
	private G9SharedPreferences oSharedPreferences;
	private DataStorage oDataStorage;
	
	/**
	 * Static, so the image loader, its configuration and the downloader below are shared by every
	 * instance of this class and outlive any single call.
	 */
	private static ImageLoader imageLoader;
	private static ImageLoaderConfiguration config;
	/**
	 * Downloader plugged into the loader configuration. Its user info is replaced on each
	 * getImageLoader call, so the last caller's user applies to all later downloads.
	 */
	private static CustomConnectionSA customConnectionSA;
	private G9Log oG9Log;

	/**
	 * LOCK guards guid retrieval in requestGuid and LOCK1 guards requestDeviceId. requestGuid may
	 * take LOCK1 while holding LOCK, but requestDeviceId never takes LOCK, so the two are always
	 * acquired in that order.
	 */
	private static final Object LOCK = new Object();
	private static final Object LOCK1 = new Object();

	/**
	 * Reads the shared-preferences singleton for this context and opens a log session tagged with
	 * this class; the logging done by the methods below writes to that session.
	 */
	public G9Utility(Context oContext) {
		this.mContext = oContext;
		this.oSharedPreferences = G9SharedPreferences.getInstance(oContext);
		this.oDataStorage = new DataStorage(oContext);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(G9Utility.class);
	}

	/**
	 * Returns Build.SERIAL. Only when that reports "unknown" does it read the ro.serialno system
	 * property by reflection; if reflection fails, the result stays "unknown".
	 */
	public String sGetPhoneSerialNumber() {
		String serialnumber = Build.SERIAL;

		if (serialnumber.equals("unknown")) {
			serialnumber = "unknown"; // Default
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				serialnumber = (String) (get.invoke(c, "ro.serialno"));
			} catch (final Exception ignored) {
			}
		}
		return serialnumber;
	}

	/**
	 * Encodes the active network as a string code. "0" means no network or not connected, "2"
	 * means Wi-Fi, and "1" means any other connected type such as mobile data.
	 */
	public String sGetConnectionType() {
		String sConnectivityType = "0";

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				sConnectivityType = "2";
			} else {
				sConnectivityType = "1";
			}
		}

		return sConnectivityType;
	}

	/**
	 * From API level 28 onward (SDK_INT above 27) this returns the secure ANDROID_ID instead of
	 * the telephony device ID. The same hardware can therefore report different values on
	 * different OS versions, and bIsSameDevice compares against whichever applies.
	 */
	public String sGetPhoneIMEI(Context context) {
		if (Build.VERSION.SDK_INT > 27) {
			return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * Yields the SIM operator name, or "" when the telephony call throws or the name is blank.
	 */
	public String sGetOperatorName() {
		String sOperatorName = "";
		try {
			TelephonyManager teleMan = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			sOperatorName = teleMan.getSimOperatorName();
		} catch (Exception e) {
		}

		if (!isNullOrEmpty(sOperatorName)) {
			return sOperatorName;
		}
		return "";
	}

	/**
	 * The value comes from a boolean resource, so it follows the resource qualifiers of the
	 * current configuration.
	 */
	public boolean bIsTablet() {
        return mContext.getResources().getBoolean(R.bool.IsTablet);
    }
	
	public boolean isTablet7Inch() {
        return mContext.getResources().getBoolean(R.bool.IsTablet7Inch);
    }
	
	public boolean isTabletInGeneral() {
		return bIsTablet() || isTablet7Inch();
	}

	/**
	 * Treats null, a String that is empty after trimming, an empty List and an empty HashMap as
	 * empty. A non-blank String falls through to the final false. Any other type, including other
	 * Map implementations, is never empty.
	 */
	public boolean isNullOrEmpty(Object s) {

		if (s == null)
			return true;

		if (s instanceof String) {
			if (((String) s).trim().length() == 0)
				return true;
		} else if (s instanceof List<?>) {
			@SuppressWarnings("rawtypes")
			List list = (List) s;
			return list.isEmpty();
		} else if (s instanceof HashMap<?, ?>) {
			@SuppressWarnings("rawtypes")
			HashMap map = (HashMap) s;
			return map.isEmpty();
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Matches when either identifier pair agrees: first this phone's IMEI-or-ANDROID_ID against
	 * sIMEI, then the serial number against sSerialNumber. A blank value on either side skips that
	 * comparison.
	 */
	public Boolean bIsSameDevice(String sIMEI, String sSerialNumber) {
		String sPhoneIMEI = sGetPhoneIMEI(mContext);
        String sDeviceID = sGetPhoneSerialNumber();

        if (!isNullOrEmpty(sPhoneIMEI) && !GSUtilities.isNullOrEmpty(sIMEI)) {
            if (sPhoneIMEI.equals(sIMEI)) {
                return true;
            }
        }

		if (!isNullOrEmpty(sDeviceID) && !isNullOrEmpty(sSerialNumber)) {
			if (sDeviceID.equals(sSerialNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans the stored device list and keeps the last entry that bIsSameDevice accepts. When none
	 * match, it returns a fresh empty DeviceInfo rather than null.
	 */
	public DeviceInfo oGetThisDevice() {
        ArrayList<DeviceInfo> oDeviceList = new ArrayList<>();
        DataStorage ods = new DataStorage(mContext);
		DeviceInfo oDevice = new DeviceInfo();
        oDeviceList = ods.arReadDeviceInfoList();

        for (DeviceInfo _device : oDeviceList) {
        	if (bIsSameDevice(_device.getIMEI(), _device.getSerialNumber())) {
        		oDevice = _device;
        	}
        }
        return oDevice;
    }

	/**
	 * True when the backup timeline table holds no rows for this device ID. The connection is
	 * opened first because the count query needs it.
	 */
	public boolean isFristBackUp(String deviceID) {
		oDataStorage.openDBConnection();
		return oDataStorage.nGetCountTableBakeupTimeLine(deviceID) == 0;
	}

	/**
	 * Prefers the "name" preference. Otherwise it reads the display name of the device owner's
	 * profile contact, but only if the contacts permission is already granted, since no request is
	 * made. Any failure, or a profile cursor with other than exactly one row, yields "".
	 */
	public String GetName() {
		String sName = oSharedPreferences.getPreferences("name", "");
		if (!GSUtilities.isNullOrEmpty(sName)) {
			return sName;
		}
		try {
			PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
			if (!permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName())) {
				return "";
			}

			String[] projection = null;
		    String id = null;
		    String selection = null;
		    String[] selectionArgs = null;
		    String order = null;
			Cursor cursor = mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, projection, id, selectionArgs, order);
			if (cursor != null) {
				
				// moveToFirst positions at row 0 when a row exists; the check below accepts only a
				// single-row result.
				cursor.moveToFirst();
				if (cursor.getCount() == 1 && cursor.getPosition() == 0)
				{
					try {
						if (!isNullOrEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)))) {
							sName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						}
					} catch (Exception e) {
						sName = "";
					}
				}

				GSUtilities.closeRes(cursor);
			}
		} catch (Exception e) {
			sName = "";
		}
		return sName;
	}

	/**
	 * Drops the first two characters of the line number, then strips dashes, parentheses and
	 * spaces: "+99 (12) 3-45" becomes "912345". A null line number or a missing permission throws
	 * and is caught, giving "".
	 */
	public String getUserPhoneNumber() {
		String sPhone = "";
		try {
			sPhone = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().substring(2);
			sPhone = sPhone.replace("-", "");
			sPhone = sPhone.replace("(", "");
			sPhone = sPhone.replace(")", "");
			sPhone = sPhone.replace(" ", "");
		} catch (Exception e) {
				sPhone = "";
		}
		return sPhone;
	}

	/**
	 * Masks screenLayout down to its size bits and compares them with the small bucket;
	 * isNormalScreen does the same for the normal bucket.
	 */
	public boolean isSmallScreen() {
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public boolean isNormalScreen() {
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	/**
	 * True for every small screen, and for normal screens only at 160 or 120 dpi (medium or low
	 * density). Higher densities and larger screens give false.
	 */
	public boolean isMediumDensityOrLowForHandset() {

		if (isSmallScreen())
			return true;

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		boolean isNormalScreen = isNormalScreen();
		if (isNormalScreen && metrics.densityDpi == 160) {
			return true;
		}

		if (isNormalScreen && metrics.densityDpi == 120) {
			return true;
		}

		return false;
	}

	/**
	 * Sets the view to fixedHeight and a width that keeps the original aspect ratio: a 400x200
	 * image at height 100 gets width 200. Zero original dimensions return early to avoid division
	 * by zero. Exceptions while setting layout params, such as a view with no params yet, are
	 * swallowed.
	 */
	public synchronized void scaleImageBasedHeight(float fixedHeight, ImageView imageView, float originalImageWidth, float originalImageHeight) {
		if (originalImageWidth == 0 || originalImageHeight == 0) return;
		int calculatedWidth = (int) ((originalImageWidth * fixedHeight) / originalImageHeight);

		try {
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			para.width = calculatedWidth;
			para.height = (int) fixedHeight;
			imageView.setLayoutParams(para);
		} catch (Exception e) {
		} // Just For Safety
	}

	/**
	 * Mirror of scaleImageBasedHeight: the width is fixed and the height follows the ratio, so a
	 * 400x200 image at width 100 gets height 50.
	 */
	public synchronized void scaleImageBasedWidth(float wantedWidth, ImageView imageView, float originalImageWidth, float originalImageHeight) {
		if (originalImageWidth == 0 || originalImageHeight == 0) return;
		int calculatedHeight = (int) ((originalImageHeight * wantedWidth) / originalImageWidth);

		try {
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			para.width = (int) wantedWidth;
			para.height = calculatedHeight;
			imageView.setLayoutParams(para);
		} catch (Exception e) {
		} // Just For Safety
	}

	/**
	 * Uses the current user's info and the stored main-device flag; every overload ends in the
	 * private getImageLoader below.
	 */
	public ImageLoader getImageLoader() {
		return getImageLoader(UserUtil.getUserInfo(mContext), DeviceInfoUtil.isMainDevice(mContext));
	}
	/**
	 * A null userGUID selects the current user. The main-device flag passed on is read from
	 * DeviceInfoUtil.
	 */
	public ImageLoader getImageLoader(String userGUID, boolean isMainDevice) {
		UserInfo userInfo = (userGUID != null) ? UserUtil.getUserInfo(mContext, userGUID) : UserUtil.getUserInfo(mContext);
		return getImageLoader(userInfo, DeviceInfoUtil.isMainDevice(mContext));
	}
	/**
	 * Treats the caller as the main device.
	 */
	public ImageLoader getImageLoader(UserInfo userInfo) {
		return getImageLoader(userInfo, true);
	}
	public ImageLoader getImageLoader(UserInfo userInfo, boolean isMainDevice) {
		return getImageLoader(userInfo, null, isMainDevice);
	}

	/**
	 * Points the shared downloader at userInfo, creating the downloader on first use. It then
	 * builds or reuses the shared configuration, passes it to the loader singleton's init and
	 * returns that singleton.
	 */
	private ImageLoader getImageLoader(UserInfo userInfo, AdapterView<?> adapterView, boolean isMainDevice) {
		if (customConnectionSA != null) {
			customConnectionSA.setUserInfo(userInfo);
		} else {
			customConnectionSA = new CustomConnectionSA(mContext);
			customConnectionSA.setUserInfo(userInfo);
		}
		config = getDefaultConfig(isMainDevice);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		return imageLoader;
	}

	/**
	 * Copies general_cache_size into previous_general_cache_size when the two differ; when they
	 * match and a configuration already exists, it returns at once. A new configuration is built
	 * only while config is null, so a changed size is recorded here but an existing configuration
	 * is kept.
	 */
	private void InitiateImageLoaderConfigs() {
		// The cache size is stored as text in megabytes; a non-numeric value makes Long.valueOf
		// throw.
		long cacheSize = Long.valueOf(oSharedPreferences.getPreferences("general_cache_size", "0"));
		boolean bCondition2 = !(oSharedPreferences.getPreferences("previous_general_cache_size", "-1")).equals(String.valueOf(cacheSize));

		if (bCondition2) {
			oSharedPreferences.setPreferences("previous_general_cache_size", String.valueOf(cacheSize));
		} else if (config != null)
			return;

		File cacheDir = null;
		File mainCacheDir = null;


		// Cache directories come from CacheUtil. On ClassNotFoundException the same two lookups
		// are tried once more, and a second failure leaves mainCacheDir null.
		try {
			cacheDir = CacheUtil.getImageCacheDir(mContext);
			mainCacheDir = CacheUtil.getMainImageCacheDir(mContext);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			try {
				cacheDir = CacheUtil.getImageCacheDir(mContext);
				mainCacheDir = CacheUtil.getMainImageCacheDir(mContext);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				mainCacheDir = null;
			}

		}

		boolean isMainDevice = oSharedPreferences.getPreferences("UserMultipleDevices", false);

		if (customConnectionSA == null) {
			customConnectionSA = new CustomConnectionSA(mContext);
		}

		if (config == null) {
			BaseImageDecoder decoder = new BaseImageDecoder(false);


			CustomBuilder builder = new CustomBuilder(mContext);
			DiskCache diskCache = null;

			// Only this flavor gets a size-limited LRU cache: a stored 50 means 50 * 1024 * 1024 =
			// 52428800 bytes. If that cache can't be created, or in any other flavor, the
			// unlimited cache over both directories is used.
			if(GSUtilities.isAOSFlavor()) {
				try {
					diskCache = new LruDiskCache(cacheDir, new MyFileNameGenerator("jpg"), cacheSize * 1024 * 1024);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (diskCache == null) {
				diskCache = new UnlimitedDiskCache(cacheDir, mainCacheDir,	new MyFileNameGenerator("jpg"));
			}

			// Uses four loader threads at maximum priority, 6 percent of memory for the memory
			// cache, and the shared downloader, so requests carry the current user's info. The
			// same "jpg" name generator is given to the disk cache and the configuration so cached
			// file names agree.
			config = builder
					.threadPoolSize(4)
					.threadPriority(Thread.MAX_PRIORITY)
					.diskCache(diskCache)
					.diskCacheFileNameGenerator(new MyFileNameGenerator("jpg"))
					.memoryCacheSizePercentage(6).writeDebugLogs()
					.imageDecoder(decoder).imageDownloader(customConnectionSA)
					.build();
		}
	}

	/**
	 * Makes sure the shared configuration exists, then returns it.
	 */
	private ImageLoaderConfiguration getDefaultConfig(boolean isMainDevice) {
		InitiateImageLoaderConfigs();
		return config;
	}

	/**
	 * Caches on disk and in memory, scales to the exact target size, and decodes as RGB_565, which
	 * uses 2 bytes per pixel instead of 4 and has no alpha.
	 */
	public DisplayImageOptions getDefaultOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;

	}

	/**
	 * Like getDefaultOptions, but shows the default thumbnail stub while loading and downsamples
	 * by powers of two. That is cheaper, but it can leave the decoded image larger than the view.
	 */
	public DisplayImageOptions getDestortedOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img_thumbnail)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;

	}

	/**
	 * This method and stopImageLoader act on the loader singleton, so they affect every instance;
	 * exceptions are ignored.
	 */
	public void clearMemoryCache() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
		}
	}

	public void stopImageLoader() {

		try {
			ImageLoader.getInstance().stop();
		} catch (Exception e) {
		}

	}
	
	/**
	 * Converts dp to pixels using the display density: 10 dp at density 2.0 gives 20. The cast
	 * truncates, and negative input stays negative, which the SVG methods read as "use the
	 * document size".
	 */
	public int convertValue(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}
	
	/**
	 * Divides by scaledDensity, which includes the user's font scale: 30 px at 1.5 gives 20. The
	 * cast truncates.
	 */
	public int pixelsToSp(float px) {
		float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px / scaledDensity);
	}
	
	public boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Builds one log text holding the exception followed by every stack frame. The frames are
	 * appended with no separator between them.
	 */
	public String getErrorMessage(Class<?> class1, Exception ex) {
		StringBuilder strTemp = new StringBuilder("@@ErrorMsg= " + ex + " : ErrorStack=\n");
		try {
			StackTraceElement[] arrStack = ex.getStackTrace();
			for (StackTraceElement stackTraceElement : arrStack) {
				strTemp.append(stackTraceElement.toString());
			}

		} catch (Exception e) {
		}
		return strTemp.toString();

	}

	/**
	 * Logs the top stack frame and then the exception text. An exception with an empty stack trace
	 * throws on index 0, and both lines are then skipped.
	 */
	public void writeExceptionLog(G9Log oG9Log, Exception ex, String strPrefix) {
		try {
			oG9Log.Log(strPrefix + " :: Exception :: " + ex.getStackTrace()[0].toString());
			oG9Log.Log(strPrefix + " :: Exception :: " + ex);
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing unless advanced logging is on. Each property is written as "name = value", with
	 * " , " between properties, and the value of a property named "password" is replaced by "***".
	 */
	public void writeRequestLog(String strMethodName, G9Log oG9Log, SoapObject request) {
		try {
			if (!G9Constant.ENABLE_ADVANCED_LOG) return;

			PropertyInfo pi = new PropertyInfo();
			StringBuilder sbRequest = new StringBuilder();

			for (int i = 0; i < request.getPropertyCount(); i++) {
				String sKey = "";
				String sValue = "";
				try {
					request.getPropertyInfo(i, pi);
					sKey = pi.getName();
					sValue = String.valueOf(pi.getValue());
				} catch (ClassCastException e) {
					sKey = String.valueOf(request.getProperty(i));
				}

				// Keep credentials out of the log
				if ("password".equals(sKey)) {
					sValue = "***";
				}

				sbRequest.append(sKey).append(" = ").append(sValue);
				if (i < request.getPropertyCount() - 1) {
					sbRequest.append(" , ");
				}
			}
			oG9Log.Log(strMethodName + " :: REQUEST PARAMETERS : " + sbRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * Advanced logging follows the presence of an "advanced.log" file in a folder on internal
	 * storage, checked each time this runs. writeRequestLog reads the resulting flag.
	 */
	public void CheckIfAdvancedLogEnabled() {
		File file = new File(StorageUtil.getInternalSdcardPath() + File.separator + "AOS Cloud", "advanced.log");
		G9Constant.ENABLE_ADVANCED_LOG = file.exists();
	}

	/**
	 * Composes one diagnostic line of user, build, device, locale and backup selections, with " **
	 * " between the fields.
	 */
	public String getUserInfoText() {
		String sCountryCode = oSharedPreferences.getPreferences("country_code", "");
		String sPhoneNumber = oSharedPreferences.getPreferences("phone_number", "");

		// The country code is prefixed only when both parts are present; otherwise the bare phone
		// number, possibly empty, is used.
		String sFullPhoneNumber;
		if (!TextUtils.isEmpty(sCountryCode) && !TextUtils.isEmpty(sPhoneNumber)) {
			sFullPhoneNumber = sCountryCode + sPhoneNumber;
		} else {
			sFullPhoneNumber = sPhoneNumber;
		}

		String sUserName = oSharedPreferences.getPreferences("userName", " No UserName");
		String sPhone = "" + sFullPhoneNumber;
		String sVersion = "6.4.6";
		String DeviceVersion = Build.VERSION.SDK_INT + "";
		String sManufacturer = Build.MANUFACTURER;
		String sModelNumber = Build.MODEL;
		String sDeviceName = Build.DEVICE;
		String sLang = Locale.getDefault().getDisplayName();
		String sUserSettings = sGenerateUserSetting();

		return "UserName = " + sUserName + " ** PhoneNumber = " + sPhone
				+ " ** GCloud Build Number = " + sVersion
				+ " ** OS Build Number = " + DeviceVersion
				+ " ** Manufacturer = " + sManufacturer
				+ " ** ModelNumber = " + sModelNumber
				+ " ** DeviceName = " + sDeviceName
				+ " ** DeviceLanguage = " +  sLang
				+ " ** UserSelections = " + sUserSettings;
	}

	/**
	 * Recycles the bitmap behind the view's drawable once. The drawable must be a BitmapDrawable,
	 * because any other kind makes the cast throw, and the view must not draw that bitmap
	 * afterwards.
	 */
	public void recycleImageView(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() != null) {
			Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Returns the width in pixels when width is true, otherwise the height. Both come from the
	 * current display metrics, so they swap with orientation.
	 */
	public int getScreenSize(boolean width) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		if (width)
			return dm.widthPixels;
		else
			return dm.heightPixels;
	}

	public long getCurrentTime() {
		return getTimestamp(System.currentTimeMillis());
	}

	/**
	 * Truncates a millisecond time to midnight UTC of its day by formatting only the date and
	 * parsing it back, so 15:30 UTC on some day becomes 00:00 UTC that day. A failure is logged
	 * and 0 is returned.
	 */
	public long getTimestamp(long timestamp) {
		long destinationDate = 0;
		try {
			Date date = new Date(timestamp);
			DateFormat df = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateUTCFormat = df.format(date);
			destinationDate = df.parse(dateUTCFormat).getTime();
		} catch (Exception e) {
			oG9Log.Log("getTimestamp :: Exception :: " + getErrorMessage(getClass(), e));
		}
		return destinationDate;
	}

	/**
	 * Sizes of -1 make the overload below use the SVG's own document size.
	 */
	public void setImageBitmap(ImageView imageView, int resource) {
		setImageBitmap(imageView, resource, -1, -1);
	}
	
	/**
	 * Renders the SVG resource to an ARGB_8888 bitmap and sets it on the view. Requested sizes are
	 * in dp, and one that converts to 0 or less is replaced by the document size in dp: a document
	 * 24 units wide at density 3.0 becomes 72 px. Errors are only logged.
	 */
	public void setImageBitmap(ImageView imageView, int resource, int width2Set, int height2Set) {
		try {
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            SVG svg = SVG.getFromResource(mContext, resource);
            
            int width = convertValue(width2Set);
            int height = convertValue(height2Set);
            
            if (width <= 0)
            	width = convertValue((int) Math.ceil(svg.getDocumentWidth()));
            if (height <= 0)
            	height = convertValue((int) Math.ceil(svg.getDocumentHeight()));
            
            // The display density factor, not densityDpi, is what gets passed as the render DPI.
            float dpi = displayMetrics.density;

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            svg.setRenderDPI(dpi);
            svg.renderToCanvas(canvas);
            
            imageView.setImageBitmap(bmp);
		} catch (Exception e) {
			Log.i("", e.toString() + "");
		}
	}
	
	/**
	 * Uses the same sizing as setImageBitmap, but rendering goes through getBitamp, which shrinks
	 * the bitmap on low memory, and null is returned on failure.
	 */
	public Drawable getImageDrawable(int resource) {
		return getImageDrawable(resource, -1, -1);
	}
	
	public Drawable getImageDrawable(int resource, int width2Set, int height2Set) {
		try {
			Resources resources = mContext.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            SVG svg = SVG.getFromResource(mContext, resource);
            
            int width = convertValue(width2Set);
            int height = convertValue(height2Set);
            
            if (width <= 0)
            	width = convertValue((int) Math.ceil(svg.getDocumentWidth()));
            if (height <= 0)
            	height = convertValue((int) Math.ceil(svg.getDocumentHeight()));
            
            float dpi = displayMetrics.density;
            
            Bitmap bitampReturn = getBitamp(svg, width, height, dpi);

            return new BitmapDrawable(resources, bitampReturn);
		} catch (Exception e) {
			Log.i("", e.toString() + "");
			return null;
		}
	}
	
	/**
	 * On OutOfMemoryError it requests garbage collection and retries at 90 percent of both sides
	 * while each side exceeds 50 px: 1000x800 tries 900x720, then 810x648, and so on. Any other
	 * error, or a side at 50 or below, returns null.
	 */
	private Bitmap getBitamp(SVG svg, int width, int height, float dpi) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            svg.setRenderDPI(dpi);
            svg.renderToCanvas(canvas);
            return bitmap;
		} catch (Throwable t) {
			if (t instanceof OutOfMemoryError) {
				System.gc();
				if (width > 50 && height > 50) {
					return getBitamp(svg, (int) (width * 0.9), (int) (height * 0.9), dpi);
						
				}
			}
			return null;
		}
	}
	
	/**
	 * Fits as many fixed-width cells as possible into gridWidth minus padding, with 3 dp gaps, and
	 * spreads the leftover space over the columns. With 1060 px left after padding, a 300 px cell
	 * and 9 px gaps, that gives 3 columns of (1060 - 18) / 3 = 347 px. The remaining width must be
	 * at least one cell wide, or column is 0 and the division throws ArithmeticException. Returns
	 * the column width, or 0 when gridWidth is 0.
	 */
	public int handleGridViewLayout(int gridWidth, int padding, GridView grdView) {
		if (gridWidth == 0)
			return 0;
		
		int fianlPadding = convertValue(padding);
		int horizontalSpace = convertValue(3);
		gridWidth = gridWidth - fianlPadding;
		
		Resources resources = mContext.getResources();
		
		int column = gridWidth / resources.getDimensionPixelSize(R.dimen.gridview_cell_width);
		// Gaps lie only between columns, so column - 1 of them are subtracted.
		int calculatedColumnWidth = (gridWidth - (horizontalSpace * (column > 1 ? (column - 1) : 0))) / column;
		
		grdView.setNumColumns(column);
		grdView.setColumnWidth(calculatedColumnWidth);
		grdView.setHorizontalSpacing(horizontalSpace);
		grdView.setVerticalSpacing(horizontalSpace);
		grdView.setPadding(0, 0, 0, 0);

		grdView.setBackgroundResource(R.color.gridview_bg_color);
		return calculatedColumnWidth;
	}
	
	/**
	 * Hides the border outside selection mode. Inside it, the border is shown with checked or
	 * unchecked artwork, so the border view must contain ivCheckImg.
	 */
	public void vhandleCellBorder(View cellBorder, boolean isSelectionMode, boolean isItemSelected) {
		if(cellBorder == null)
			return;
		
		if (!isSelectionMode) {
			cellBorder.setVisibility(View.GONE);
		} else {
			cellBorder.setVisibility(View.VISIBLE);
			ImageView imgCheckBox = (ImageView) cellBorder.findViewById(R.id.ivCheckImg);
			
			if (isItemSelected) {
				imgCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_selected));
				cellBorder.setBackgroundResource(R.drawable.checkbox_selected_border);
			} else {
				imgCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_unselected));
				cellBorder.setBackgroundResource(R.drawable.checkbox_unselected_border);
			}
		}
	
	}
	
	/**
	 * Rebuilds the shared GSUtilities.TempList from the files that can be previewed, skipping
	 * header rows, folders and entries without a thumbnail URL. Each kept entry is marked as
	 * uploaded, which changes the caller's objects. position is the index of fileInfo in this
	 * filtered list, 0 if it isn't found, and a later equal entry overwrites an earlier one.
	 */
	public void vShowLargeThumbImg(FileInfo fileInfo, ArrayList<FileInfo> fileInfoList, String sDeviceID, String path, MyCloudActivity activity) {
		if (fileInfo.getThumbURL() == null) {
			return;
		}

		GSUtilities.TempList = new ArrayList<>();
		int position = 0;
		for (FileInfo fi : fileInfoList) {
			if (fi.getId() == MyCloudRecyclerAdapter.TYPE_ITEM_FILES_WITH_HEDER || fi.isFolder() || TextUtils.isEmpty(fi.getThumbURL()))
				continue;

			fi.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
			GSUtilities.TempList.add(fi);
			if (fi.equals(fileInfo)) {
				position = GSUtilities.TempList.size() - 1;
			}
		}
		
		vShowLargeThumbImg(sDeviceID, position, path, activity);
	}
	
	/**
	 * Starts the viewer with the device ID, start index and a title taken from path. A non-null
	 * activity starts it for a result with the delete request code; a null activity falls back to
	 * a plain start from mContext.
	 */
	public void vShowLargeThumbImg(String sDeviceID, int position, String path, MyCloudActivity activity) {
		Intent intent = new Intent(mContext, ImageViewerFragActivity.class);
	    intent.putExtra("DeviceID", sDeviceID);
	    intent.putExtra("pos", position);
		intent.putExtra("title", GetPathName(path));
		
		if (activity instanceof MyCloudActivity) {
			activity.startActivityForResult(intent, MyCloudFrag.REQUEST_CODE_DELETE);
		} else 
			mContext.startActivity(intent);
		
	}
	
	/**
	 * Maps a path to a display title: "1/50" and "2/50" become "Photo"; otherwise the last "/"
	 * segment is used. "*" maps to the app name, and any case of dcim or camera is normalised, so
	 * "0/x/dcim" gives "DCIM". Trailing empty segments are dropped by split, so "a/b/" gives "b".
	 * path must not be null.
	 */
	public String GetPathName(String path) {
		String sName = "";

		if (path.equals("1/50") || path.equals("2/50")) {
			sName = "Photo";
		} else {
			String[] sPathName = path.split("/");
			sName = sPathName[sPathName.length - 1];
		}

		// in case of Root "*"
		if (sName.equals("*")) {
			sName = mContext.getString(R.string.app_name);
		} else if (sName.equalsIgnoreCase("dcim")) {
			sName = "DCIM";
		} else if (sName.equalsIgnoreCase("camera")) {
			sName = "Camera";
		}
		return sName;
	}
	
	/**
	 * A stored plan capacity of "0", or any non-blank license key, counts as unlimited.
	 */
	public Boolean IsUnlimitedUser() {
		String sCurrentPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", "");         
		String sLicenseKey = oSharedPreferences.getPreferences("licenseKey", ""); 
		if (sCurrentPlanCapacity.equals("0") || !GSUtilities.isNullOrEmpty(sLicenseKey)) { 
			return true;
		} else
		{
			return false;
		}		
	}
	
	/**
	 * Capacity is in bytes, and 34359738368 is 32 * 1024^3. An empty value or "0" (unlimited)
	 * returns false. With equal set, exactly that value also counts. A non-numeric capacity makes
	 * parsing throw.
	 */
	public Boolean isLessThan32GBUser(boolean equal) {			
		String sCurrentPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", "");            
		if (GSUtilities.isNullOrEmpty(sCurrentPlanCapacity) || sCurrentPlanCapacity.equals("0")) {
			return false;
		} else {
			if (Long.valueOf(sCurrentPlanCapacity) < 34359738368L) {
				return true;
			} else if (equal && Long.valueOf(sCurrentPlanCapacity) == 34359738368L) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Same rule as isLessThan32GBUser, with 107374182400 = 100 * 1024^3 bytes.
	 */
	public Boolean isLessThan100GBUser(boolean equal) {			
		String sCurrentPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", "");
		if (GSUtilities.isNullOrEmpty(sCurrentPlanCapacity) || sCurrentPlanCapacity.equals("0")) {
			return false;
		} else {
			if (Long.parseLong(sCurrentPlanCapacity) < 107374182400L) {
				return true;
			} else if (equal && Long.parseLong(sCurrentPlanCapacity) == 107374182400L) {
				return true;
			} else {
				return false;
			}				
		}
	}
	
	/**
	 * True only when the capacity equals exactly 100 * 1024^3 bytes; empty or "0" gives false.
	 */
	public Boolean is100GBUser() { 		
		String sCurrentPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", ""); 
		if (GSUtilities.isNullOrEmpty(sCurrentPlanCapacity) || sCurrentPlanCapacity.equals("0")) {
			return false;
		} else {
			if (Long.valueOf(sCurrentPlanCapacity) == 107374182400L) {
				return true;
			} else {
				return false;
			}				
		}
		
	}
	
	/**
	 * An export is due when a backup is forced or when at least 86400000 ms (24 hours) have passed
	 * since the stored time. The default of 0 makes the first check due. A stored time in the
	 * future gives a negative difference and keeps the export not due. The SMS, call-log, calendar
	 * and settings checks below follow the same rule with their own keys.
	 */
	public Boolean IsExportingContacts() {
		if (BackupServiceUtil.isForceBackup(mContext))
			return true;

		long lLastBackupTime = oSharedPreferences.getPreferences("last_contacts_export_time", 0L);
		long lCureentTime = System.currentTimeMillis();
		if ((lCureentTime - lLastBackupTime) < 86400000) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Call after an export to restart its 24-hour window; the other Set methods do the same for
	 * their types.
	 */
	public void SetExportingContactTime() {
		oSharedPreferences.setPreferences("last_contacts_export_time", System.currentTimeMillis());
		return;
	}

	public Boolean IsExportingSMS() {
		if (BackupServiceUtil.isForceBackup(mContext))
			return true;
		long lLastBackupTime = oSharedPreferences.getPreferences("last_sms_export_time", 0L);
		long lCureentTime = System.currentTimeMillis();

		if ((lCureentTime - lLastBackupTime) < 86400000) {
			return false;
		} else {
			return true;
		}
	}

	public void SetExportingSMSTime() {
		oSharedPreferences.setPreferences("last_sms_export_time", System.currentTimeMillis());
		return;
	}

	public Boolean IsExportingCallLogs() {
		if (BackupServiceUtil.isForceBackup(mContext))
			return true;

		long lLastBackupTime = oSharedPreferences.getPreferences("last_calllogs_export_time", 0L);
		long lCureentTime = System.currentTimeMillis();

		if ((lCureentTime - lLastBackupTime) < 86400000) {
			return false;
		} else {
			return true;
		}
	}

	public void SetExportingCallLogsTime() {
		oSharedPreferences.setPreferences("last_calllogs_export_time", System.currentTimeMillis());
		return;
	}

	public Boolean IsExportingCalendar() {
		if (BackupServiceUtil.isForceBackup(mContext))
			return true;

		long lLastBackupTime = oSharedPreferences.getPreferences("last_calendar_export_time", 0L);
		long lCureentTime = System.currentTimeMillis();

		if ((lCureentTime - lLastBackupTime) < 86400000) {
			return false;
		} else {
			return true;
		}
	}

	public void SetExportingCalendarTime() {
		oSharedPreferences.setPreferences("last_calendar_export_time", System.currentTimeMillis());
		return;
	}

	public Boolean IsExportingSettings() {
		if (BackupServiceUtil.isForceBackup(mContext))
			return true;

		long lLastBackupTime = oSharedPreferences.getPreferences("last_settings_export_time", 0L);
		long lCureentTime = System.currentTimeMillis();

		if ((lCureentTime - lLastBackupTime) < 86400000) {
			return false;
		} else {
			return true;
		}
	}

	public void SetExportingSettingsTime() {
		oSharedPreferences.setPreferences("last_settings_export_time", System.currentTimeMillis());
		return;
	}

	/**
	 * Same 24-hour rule, but without the forced-backup override.
	 */
	public Boolean IsExportingBookmarks() {
		long lLastBackupTime = oSharedPreferences.getPreferences("last_bookmarks_export_time", 0L);
		long lCureentTime = System.currentTimeMillis();

		return !((lCureentTime - lLastBackupTime) < 86400000);
	}

	public void SetExportingBookmarksTime() {
		oSharedPreferences.setPreferences("last_bookmarks_export_time",
				System.currentTimeMillis());
	}
	
	/**
	 * Counts the stored app entries whose third field equals "false", ignoring case. Every list
	 * must hold at least three items, or get(2) throws.
	 */
	public int numOfUploadedApps() {
		int numOfUploadedBackups = 0;
		DataStorage dataStorage = new DataStorage(mContext);
		HashMap<String, ArrayList<String>> map = dataStorage.readMyApps();
		
		for (String key : map.keySet()) {
			ArrayList<String> list = map.get(key);
			
			if (list.get(2).equalsIgnoreCase("false")) { //number of uploaded applications.
				numOfUploadedBackups++;
			}
		}
		
		return numOfUploadedBackups;
	}
	
	/**
	 * Requests a new authorization token on a new thread, after a 15-second pause when bSleep is
	 * true. The method returns before the request finishes, and failures are only logged.
	 */
	public void GetAuthorizationToken(final Boolean bSleep) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (bSleep) {
						Thread.sleep(15000);
					}

					UserManager userManager = new UserManager(mContext);
					userManager.GenerateOpenAuthorizationToken();
				} catch (Exception e) {
					oG9Log.Log("MenuListfrag::getAuthorizationToken -> Exception:" + getErrorMessage(G9Utility.class, e));
				}
			}
		}).start();
	}
	
	/**
	 * Returns the document size converted from dp to pixels as {width, height}, or {0, 0} if the
	 * resource can't be read.
	 */
	public int[] getSVGImageSize(int resource) {
		try {
            SVG svg = SVG.getFromResource(mContext, resource);
            
            int width = convertValue((int) Math.ceil(svg.getDocumentWidth()));
            int height = convertValue((int) Math.ceil(svg.getDocumentHeight()));
            
    		return new int[]{width, height};
		} catch (Exception e) {
		}
		return new int[]{0, 0};
	}
	
	/**
	 * False for low, medium and high density, and true for every other value, including tv density
	 * and anything above high.
	 */
	public boolean isLargeScreen() {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		if (densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_HIGH) {
			return false;
		}
		return true;
	}
	
	/**
	 * Adds the five bonus capacities and compares the formatted text of the total with that of the
	 * maximum free capacity. Totals therefore count as maximal whenever they format the same, even
	 * if the byte counts differ slightly. InviteCapacity is stored as text and parsed; the others
	 * are stored as longs.
	 */
	public Boolean IsMaxFreeSpace() {
		Long allWatchedVideoCapacity = oSharedPreferences.getPreferences("WatchedVedioCapacity", 0L); 
		Long inviatableCapacity = Long.parseLong(oSharedPreferences.getPreferences("InviteCapacity", "0"));
		Long tapjoyBonusCapacity = oSharedPreferences.getPreferences("TapjoyBonusCapacity", 0L);
		Long flagBonusCapacity = oSharedPreferences.getPreferences("FlagsCapacity", 0L); 
		Long claimCapacity = oSharedPreferences.getPreferences("BonusGiftCapacity", 0L);
		Long mAXFreeCapacity = G9Constant.MAXFREEAPACITY;			
		long totalFreeCapacity = allWatchedVideoCapacity + inviatableCapacity + tapjoyBonusCapacity + flagBonusCapacity + claimCapacity;
		String totalFreeCapacity2Display = GSUtilities.formatSize(totalFreeCapacity);
		String mAXFreeCapacity2Display = GSUtilities.formatSize(mAXFreeCapacity.longValue());
		if (totalFreeCapacity2Display.equals(mAXFreeCapacity2Display)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a key from the file name and the last-modified value joined by "@", or "" for null.
	 */
	public String getFileTag(FileInfo fileInfo) {
		if (fileInfo == null)
			return "";

		return fileInfo.getFileName() + "@" + fileInfo.getLastDateModified();
	}
	
	/**
	 * Checks only the language code, so any English locale qualifies.
	 */
	public Boolean IsUSLanguage() {
		if (Locale.getDefault().getLanguage().equals("en")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps stored bonus gift info to a status. Nothing stored gives NoOffer and unclaimed gives
	 * NotClaimed. Claimed gives Claimed only while inviting is allowed and invitations are below
	 * the total, otherwise NoOffer.
	 */
	public Enumeration.BonusGiftStatus GetBonusGiftStatus() {
		DataStorage dataStorage = new DataStorage(mContext);
		BonusGiftInfo attached = dataStorage.ReadBonusGiftInfo();
		if (attached != null) {
			if (attached.GetClaimed()) {
				// BonusGift Claimed :)
				if (attached.isCanInvite() && attached.GetInvitations() < attached.GetTotalInvitationCount()) {
		            // This user is able to Invite & he can still claim more
		            // BonusSpace.
					return Enumeration.BonusGiftStatus.Claimed;
		        } else {
		            // This user is not able to Invite for more BonusSpace
					return Enumeration.BonusGiftStatus.NoOffer;

		        }
			} else {
				// bonus gift Not Claimed :(
				return Enumeration.BonusGiftStatus.NotClaimed;
			}
		} else {
			// BonusGift Not Attached :(
			return Enumeration.BonusGiftStatus.NoOffer;
		}
	}
	
	/**
	 * Applies the size from getTextSize to each non-null view; setTextSize with a bare number
	 * reads it in sp.
	 */
	public void handleTextSize(BaseActivity activity, int textSize, TextView... views) {
		int finalTextSize = getTextSize(activity, textSize);
		
		for (TextView textView : views) {
			if (textView != null) {
				textView.setTextSize(finalTextSize);
			}
		}
	}
	
	/**
	 * Adds 5 on tablets and 1 on large-screen phones, with tablet taking precedence, so 14 becomes
	 * 19 on a tablet. Non-positive input returns 0.
	 */
	public int getTextSize(BaseActivity activity, int currentTextSize) {
		if (currentTextSize <= 0)
			return 0;

		if (activity.bIsTabletGeneral) {
			return currentTextSize + 5;
		} else if (activity.bIsLargeScreen) {
			return currentTextSize + 1;
		}

		return currentTextSize;
	}
	
	public long getStoreFlags() {
		// Return the STORE_FLAGS from the Shared Preferences
		return oSharedPreferences.getPreferences("STORE_FLAGS", 0L);
	}
	
	/**
	 * Apps backup counts as active if all bits of its store flag are set or the separate
	 * activation preference is true.
	 */
	public boolean bIsActivated() {
		if ((getStoreFlags() & G9Constant.STORE_APPS_BAKUP) == G9Constant.STORE_APPS_BAKUP) return true;
		if (oSharedPreferences.getPreferences("isAppsBackupAcivated", false)) return true;
		return false;
	}
	
	public boolean bIsRemovingAds() {
		return bIsRemovingAds(true);
	}
	
	/**
	 * The conditions are checked in order, and any true one removes ads: an unlimited plan, the
	 * purchased remove-ads flag, a small screen when bCheckTableMode is set, a false trial
	 * preference, or activated apps backup.
	 */
	public boolean bIsRemovingAds(boolean bCheckTableMode) {
		if (IsUnlimitedUser()) return true;
		if ((getStoreFlags() & G9Constant.STORE_REMOVE_ADS) == G9Constant.STORE_REMOVE_ADS) return true;
		if (bCheckTableMode && isSmallScreen()) return true;
		// A missing isTrail key defaults to true, so this step alone doesn't remove ads.
		if (!oSharedPreferences.getPreferences("isTrail", true)) return true;
		if (bIsActivated()) return true;

		return false;
	}
	
	/**
	 * Unlimited users, or those with every bit of the protect-more-devices flag set, qualify.
	 */
	public boolean bIsProtectingMoreDevice() {
		if (IsUnlimitedUser()) return true;
		if ((getStoreFlags() & G9Constant.STORE_PROTECT_MORE_DEVICES) == G9Constant.STORE_PROTECT_MORE_DEVICES) return true;
		return false;
	}
	
	/**
	 * Counts how many 1 GB purchase flags are fully set in the store flags. The 4 GB and 10 GB
	 * counts below work the same way with their own lists.
	 */
	public int getAdded1GBCount() {
		int counter = 0;
		for (Long lLong : G9Constant.STORE_ADD_1GB_LIST) {
			if ((getStoreFlags() & lLong) == lLong) counter++;
		}
		return counter;
	}
	
	public int getAdded4GBCount() {
		int counter = 0;
		for (Long lLong : G9Constant.STORE_ADD_4GB_LIST) {
			if ((getStoreFlags() & lLong) == lLong) counter++;
		}
		return counter;
	}
	
	public int getAdded10GBCount() {
		int counter = 0;
		for (Long lLong : G9Constant.STORE_ADD_10GB_LIST) {
			if ((getStoreFlags() & lLong) == lLong) counter++;
		}
		return counter;
	}
	
	/**
	 * Logs the purchase outcome and broadcasts it with the response code, message, added capacity
	 * and whether space was added.
	 */
	public void SendPurchaseIntent(IabResult result, long capacity, boolean addSpace){
		oG9Log.Log("G9Utility :: SendPurchaseIntent:: Purchase Ended, Result = "+result.getMessage());
        Intent intent = new Intent("com.aos.aosboxpro.PurchaseDone");
        intent.putExtra("ResponseCode",result.getResponse());
        intent.putExtra("ResponseMessage",result.getMessage());
        intent.putExtra("AddedCapacity",capacity);
        intent.putExtra("AddSpace",addSpace);

        mContext.sendBroadcast(intent);
    }
	
	/**
	 * Expects a SKU of at least six dot-separated parts; the greedy groups make group 4 the third
	 * segment from the end. "unlimited" there gives -1. Otherwise leading digits followed by at
	 * least one non-digit are read as gigabytes, so "a.b.c.50gb.d.e" gives 50 * 1048576 * 1024 =
	 * 53687091200 bytes. Any other shape, including bare digits, returns 0.
	 */
	public long GetPurchaseCapacity(String sku) {
		Pattern p = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)");
        Matcher m = p.matcher(sku);
        if (m.matches())
        {
            String Value = m.group(4);

            if (Value.equals("unlimited"))
                return -1;// Unlimited Space


            p = Pattern.compile("(\\d+)(\\D+)");
            m = p.matcher(Value);
            if (m.matches())
            {
                Value = m.group(1);
                int number = Integer.valueOf(Value);
                return number * 1048576 * 1024L;
            }
        }

        return 0;
    }
	
	/**
	 * Formats a duration in seconds as HH:mm:ss in UTC so no zone offset is added: 3725 gives
	 * "01:02:05". Durations of 24 hours or more wrap, so 90000 gives "01:00:00".
	 */
	public String getConvertedTime(long seconds){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        df.setTimeZone(tz);
        return df.format(new Date(seconds*1000));
    }
	
	/**
	 * Copies src into dst, replacing dst, in 16 KB chunks until read returns no more data. Any
	 * failure is logged and returns false, possibly leaving a partial dst. Both streams are closed
	 * in finally, output first.
	 */
	public boolean copyFile(File src, File dst) {

		FileInputStream inStream = null;
		FileOutputStream outStream = null;

        try {
			inStream = new FileInputStream(src);

			outStream = new FileOutputStream(dst);

            byte[] buffer = new byte[1024 * 16];
            int length;

            while ((length = inStream.read(buffer)) > 0) {
            	outStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
        	oG9Log.Log("G9Utility : copyFile : Exception = " + getErrorMessage(getClass(), e));
            return false;
        } finally {
			GSUtilities.closeRes(outStream);
			GSUtilities.closeRes(inStream);
        }

        return true;
    }

    /**
     * Tests writability by creating a ".temp" file in the directory and then deleting it. An
     * existing ".temp" also counts as writable and is deleted too. A blank path or any exception
     * returns false.
     */
    public boolean canWriteToExternalStorage(String sPath) {
		if (GSUtilities.isNullOrEmpty(sPath))
        	return false;

        try {
            File tempFile = new File(sPath, ".temp");

            tempFile.createNewFile();

            boolean bCanCreate = tempFile.exists();

            tempFile.delete();

            return bCanCreate;
        } catch (Exception e) {
            oG9Log.Log("G9Utility : canWriteToExternalStorage : Exception= " + getErrorMessage(getClass(), e));
            return false;
        }
    }

	public void setGravity(int gravity, TextView... views) {
		for (TextView v : views) {
			if (v != null)
				v.setGravity(gravity);
		}
	}

	/**
	 * Stores the password and the migration flag, then finds the first device marked as this
	 * device and stores its ID, used space and file count. It parses that device's settings or,
	 * when it has none, a default settings element with five backup flags on. is_same_device stays
	 * false if no device matched. Finally it starts the device-handling screen with CLEAR_TOP and
	 * finishes mContext, which must be a FragmentActivity or the cast throws.
	 */
	public void handleSameEmailLogin(String sUserEmail, String sUserPassword) {
        // Save User Password in Shared Preferences.
        oSharedPreferences.setPreferences("password", sUserPassword);
        oSharedPreferences.setPreferences("MultipleDeviceMigration", true);

// Save this device's ID in shared preferences.
        boolean IsThisDevice = false;
        ArrayList<DeviceInfo> devicesList = DeviceInfoUtil.getDevicesList(mContext);
        for (DeviceInfo oDevice : devicesList) {
            IsThisDevice = oDevice.getThisDevice();
            if (IsThisDevice) {
                oSharedPreferences.setPreferences("deviceID", oDevice.getDeviceID());
                oSharedPreferences.setPreferences("DeviceUsedSpace", String.valueOf(oDevice.getUsedSpace()));
                oSharedPreferences.setPreferences("UploadedFile", String.valueOf(oDevice.getTotalCount()));

                ParserManager parserManager = new ParserManager(mContext);
                String sRawSettings;
                if (!GSUtilities.isNullOrEmpty(oDevice.getDeviceSetting())) {
                    sRawSettings = oDevice.getDeviceSetting();
                    parserManager.vParseDeviceSettings(sRawSettings);
                } else {
                    sRawSettings = "";
                    sRawSettings = '<' + "Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"" + "></" + "Settings" + '>';
                    parserManager.vParseDeviceSettings(sRawSettings);
                }
                break;
            }
        }

        oSharedPreferences.setPreferences("is_same_device", IsThisDevice);

        Intent intent = new Intent(mContext, HandleDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        ((FragmentActivity)mContext).finish();
    }

	/**
	 * Broadcasts the backup-finished status through the UI receiver, using mContext.
	 */
	public void handleDahsboardStatusfinally(Context context){

		UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH);

	}

	/**
	 * Measures every adapter item with unconstrained specs and returns the widest, or 0 for an
	 * empty adapter. No convert view is passed, so a new view is built for each position and the
	 * cost grows with the item count.
	 */
	public int measureContentWidth(ListAdapter listAdapter) {
		int maxWidth = 0;
		View itemView = null;

		final int widthMeasureSpec =
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec =
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			itemView = listAdapter.getView(i, null, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);

			final int itemWidth = itemView.getMeasuredWidth();

			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}

		return maxWidth;
	}
	
	/**
	 * Category "2" stores the SMS ID and "4" the call-log ID; any other category is ignored.
	 */
	public void saveLastIdSMSCallLog(String sCat, String nResponseId)
	{
		if (sCat.equals("2")){
			oSharedPreferences.setPreferences("LastIdsmsSaved", nResponseId);
		} else if (sCat.equals("4")){
			oSharedPreferences.setPreferences("LastIdCallLogsSaved", nResponseId);
		}
	}
	
	/**
	 * Returns the stored ID for "2" or "4", or -1 if none was saved. Any other category leaves
	 * sStringId null, and Integer.valueOf then throws NumberFormatException, so only those two may
	 * be passed.
	 */
	public int getLastIdForSmsOrCallLog(String sCatigory)
	{
		String sStringId = null;

		if (sCatigory.equals("2")){
			sStringId = oSharedPreferences.getPreferences("LastIdsmsSaved", "-1");
		}
		else if (sCatigory.equals("4")){
			sStringId = oSharedPreferences.getPreferences("LastIdCallLogsSaved", "-1");
		}
		
		return Integer.valueOf(sStringId);
	}
	
	public boolean isAfterHoneyComb() {
		return true;
	}
	
	/**
	 * Prefixes the method name with the same fixed namespace that getSoapObject uses.
	 */
	public String getTargetNS(String sMethod) {
		return "Genie9/" + sMethod;
	}

	/**
	 * Plain objects carry no credentials. The default form uses the stored main device ID,
	 * getSoapObject(String, String) uses the given ID, and the without-device-ID form adds
	 * credentials but no deviceID.
	 */
	public SoapObject getSoapObjectPlain(String sMethod) throws CustomExceptions {
		return getSoapObject(sMethod, false, null, false);
	}

	public SoapObject getSoapObjectDefault(String sMethod) throws CustomExceptions {
		String sMainDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);

		return getSoapObject(sMethod, sMainDeviceID);
	}
	
	public SoapObject getSoapObject(String sMethod, String sDeviceId) throws CustomExceptions {
		return getSoapObject(sMethod, true, sDeviceId, false);
	}

    public SoapObject getSoapObjectWithoutDeviceID(String sMethod) throws CustomExceptions {
        return getSoapObject(sMethod, true, null, true);
    }
	
	/**
	 * Adds deviceID (unless skipped), guid, password and timeStamp, in that order. The password
	 * property is computed by sGetUserPassword from the guid, the stored password and the
	 * timestamp; if that throws, null is sent. An invalid sDeviceId is resolved through
	 * requestDeviceId, which throws when a non-empty ID differs from the main device ID.
	 */
	private SoapObject getSoapObject(String sMethod, boolean addAuthentication, String sDeviceId, boolean bIsWithoutDeviceID) throws CustomExceptions {
		SoapObject object = new SoapObject("Genie9", sMethod);

		if (addAuthentication) {
			// Fetches the guid without the device-ID step, since the device ID is resolved
			// separately below. Throws CustomExceptions if no guid can be obtained.
			String sGuid = requestGuid(false);
			String sPassword = oSharedPreferences.getPreferences("password", "");
			String sTimestamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			String sPasswordMd5 = null;
			try {
				sPasswordMd5 = GSUtilities.sGetUserPassword(sGuid, sPassword, sTimestamp);
			} catch (Exception e) {
			}

			if (!bIsWithoutDeviceID)
				object.addProperty("deviceID", DeviceInfoUtil.isValidDeviceID(sDeviceId) ? sDeviceId : requestDeviceId(sDeviceId));

			object.addProperty("guid", sGuid);
			object.addProperty("password", sPasswordMd5);
			object.addProperty("timeStamp", sTimestamp);
		}
		return object;
	}
	
	public SoapSerializationEnvelope getSoapEnvelope(SoapObject object) {
		// SOAP 1.1
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(110);
		sse.setOutputSoapObject(object);
		// Switches ksoap2 to its .NET-compatible encoding for this envelope.
		sse.dotNet = true;
		return sse;
	}
	
	public String getGuid() {
		return oSharedPreferences.getPreferences("guid", "");
	}
	
	/**
	 * Returns the stored or fetched guid and also makes sure a device ID exists.
	 */
	public String requestGuid() throws CustomExceptions {
		return requestGuid(true);
	}

	/**
	 * Under LOCK, returns the stored guid if present; otherwise it asks UserManager and throws
	 * CustomExceptions with its error code when the answer is blank. With bRequestDeviceID set,
	 * the device ID is then resolved under LOCK1 while LOCK is still held, and a failure there
	 * propagates.
	 */
	public String requestGuid(boolean bRequestDeviceID) throws CustomExceptions {
		synchronized (LOCK) {
			String sGuid = getGuid();
			if (!GSUtilities.isNullOrEmpty(sGuid)) {
				if (bRequestDeviceID)
					requestDeviceId(null);

				return sGuid;
			} else
				sGuid = null;

			UserManager manager = new UserManager(mContext);
			sGuid = manager.requestGuid();
			
			if (GSUtilities.isNullOrEmpty(sGuid)) {
				String sErrorMessage = "G9Utility : requestGuid : Failed to get Guid : ErrorCode= " + manager.nErrorCode;
				oG9Log.Log(sErrorMessage);
				throw new CustomExceptions(manager.nErrorCode, sErrorMessage);
			}

			if (bRequestDeviceID)
				requestDeviceId(null);

			return sGuid;
		}
	}
	
	/**
	 * Under LOCK1, rejects a non-empty sSavedDeviceId that differs from the main device ID, with
	 * error code -1. A valid main ID is returned as is. Otherwise one is requested from
	 * UserManager, and an invalid reply throws with its error code.
	 */
	public String requestDeviceId(String sSavedDeviceId) throws CustomExceptions {
		synchronized (LOCK1) {
			String sDeviceId = DeviceInfoUtil.getMainDeviceId(mContext);

			if (!TextUtils.isEmpty(sSavedDeviceId) && !sDeviceId.equals(sSavedDeviceId)) {
				String sErrorMessage = "G9Utility : requestDeviceId : Not Same Device : " + sSavedDeviceId;
				oG9Log.Log(sErrorMessage);
				throw new CustomExceptions(-1, sErrorMessage);
			}

			if (DeviceInfoUtil.isValidDeviceID(sDeviceId))
				return sDeviceId;

			UserManager userManger = new UserManager(mContext);
			sDeviceId = userManger.requestDeviceID();

			if (!DeviceInfoUtil.isValidDeviceID(sDeviceId)) {
				String sErrMsg = "G9Utility : requestDeviceId : Failed to get DeviceID : ErrorCode= " + userManger.nErrorCode;
				oG9Log.Log(sErrMsg);
				throw new CustomExceptions(userManger.nErrorCode, sErrMsg);
			}
			return sDeviceId;
		}
	}

	/**
	 * Writes a settings element with an attribute set to "1" for each enabled backup type. Photos
	 * and videos add either a camera-only or an all attribute. Each attribute ends in a space that
	 * deleteCharAt removes; with nothing enabled, it removes the space after the tag name instead.
	 * SMS plus camera-only photos gives <Settings BS="1" BP="1" BPDCIM="1"></Settings>.
	 */
	public String sGenerateUserSetting() {
		StringBuilder sbSettings = new StringBuilder();
		sbSettings.append("<Settings ");

		if (oSharedPreferences.getPreferences("backup_AddressBook", false)) {
			sbSettings.append("BA=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_SMS", false)) {
			sbSettings.append("BS=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_CallLog", false)) {
			sbSettings.append("BC=\"1\" ");
		}
		if (SharedPrefUtil.isBackupPhoto(mContext)) {
			sbSettings.append("BP=\"1\" ");
			if (oSharedPreferences.getPreferences("backup_CameraPhoto", false)) {
				sbSettings.append("BPDCIM=\"1\" ");
			} else {
				sbSettings.append("BPALL=\"1\" ");
			}
		}
		if (SharedPrefUtil.isBackupVideo(mContext)) {
			sbSettings.append("BV=\"1\" ");
			if (oSharedPreferences.getPreferences("backup_CameraMovie", false)) {
				sbSettings.append("BVDCIM=\"1\" ");
			} else {
				sbSettings.append("BVALL=\"1\" ");
			}
		}
		if (oSharedPreferences.getPreferences("backup_Music", false)) {
			sbSettings.append("BM=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_SmartApps", false)) {
			sbSettings.append("BSA=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_Calendars", false)) {
			sbSettings.append("BCL=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_Bookmark", false)) {
			sbSettings.append("BB=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_Settings", false)) {
			sbSettings.append("BQ=\"1\" ");
		}
		if (oSharedPreferences.getPreferences("backup_Documents", false)) {
			sbSettings.append("BD=\"1\" ");
		}
		sbSettings.deleteCharAt(sbSettings.length() - 1);
		sbSettings.append("></");
		sbSettings.append("Settings");
		sbSettings.append('>');

		return sbSettings.toString();
	}

	public boolean isLoggedInUser() {
		return !GSUtilities.isNullOrEmpty(getGuid());
	}

	/**
	 * A stored guid means logged in. Otherwise, without bFromWS, a stored user name is enough.
	 * With bFromWS, the service is asked for a guid and the stored guid is rechecked, and any
	 * exception gives false.
	 */
	public boolean isLoggedInUser(boolean bFromWS) {
		boolean bIsLoggedIn = isLoggedInUser();
		if (bIsLoggedIn)
			return bIsLoggedIn;

		if (!bFromWS)
			return !isNullOrEmpty(oSharedPreferences.getPreferences("userName", ""));

		try {
			requestGuid(false);
			bIsLoggedIn = isLoggedInUser();
		} catch (Exception ignored) {}
		return bIsLoggedIn;
	}

	/**
	 * Check whether user signed in or not.
	 * @return true if signed in.
     */
	public boolean isSingIn() {
		return oSharedPreferences.getPreferences("UserSignedIn", false);
	}

	/**
	 * Starts the migration service with the main-device flag unless it is already running; the
	 * intent uses the application context.
	 */
	public void startMigrationService(boolean isMainDevice) {
		if (isMigrationRunning()) {
			return;
		}
		Intent intent = new Intent(mContext.getApplicationContext(), MigrationServices.class);
		intent.putExtra("extra_is_main_device", isMainDevice);
		mContext.startService(intent);
	}

	public boolean isMigrationRunning() {
		return GSUtilities.bIsServiceRunning(mContext, MigrationServices.class.getName());
	}

	public boolean isCleanUpMyAndroidEnabled() {
		return oSharedPreferences.getPreferences("enable_cleanup_my_android", false)
				|| oSharedPreferences.getPreferences("EnableDeleteCameraPhoto", false);
	}

	/**
	 * The newer period key falls back to the older camera-photo period, which in turn falls back
	 * to 14.
	 */
	public int getCleanUpMyAndroidPeriod() {
		int nCleanUpMyAndroidPeriod = oSharedPreferences.getPreferences("DeleteCameraPhotoPeriod",
				14);
		return oSharedPreferences.getPreferences("enable_cleanup_my_android_period", nCleanUpMyAndroidPeriod);
	}

	/**
	 * Puts the text on the clipboard and confirms with a toast, using the activity's own helper
	 * when mContext is a BaseActivity.
	 */
	public void copyText(String text){
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied text", text);
		clipboard.setPrimaryClip(clip);
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).showToast(R.string.refferals_Copied);
		} else {
			ToastUtil.show(mContext, R.string.refferals_Copied);
		}
	}

	/**
	 * Reads the stream as text in the platform default charset and joins the lines with their line
	 * breaks removed. An IOException is logged and the text read so far is returned. The reader,
	 * and with it the stream, is closed.
	 */
	public String getResponse(InputStream data) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(data));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			oG9Log.Log("G9Utility : getResponse : IOException = "
					+ getErrorMessage(getClass(), e));
		} finally {
			GSUtilities.closeRes(reader);
		}
		return sb.toString();
	}

	/**
	 * Builds the drawable on a new thread and sets it through handler, so the view is touched only
	 * on the handler's thread. The sync variant does both steps on the caller's thread.
	 */
	public void loadThumbFromResource(final Handler handler, final ImageView imageView, final int redId) {

		Thread t = new Thread() {

			@Override
			public void run() {
				final Drawable drawable = getVideoFrameDrawable(redId);
				handler.post(new Runnable() {

					public void run() {
						imageView.setImageDrawable(drawable);
					}
				});
			}
		};
		t.start();
	}
	public void loadThumbFromResourceSync(final ImageView imageView, final int redId) {
		imageView.setImageDrawable(getVideoFrameDrawable(redId));
	}
	
	/**
	 * Scales the resource to a square whose side is the video_frame_dimension in pixels.
	 */
	public Drawable getVideoFrameDrawable(int redId) {
		int wantedDimen = (int) mContext.getResources().getDimension(R.dimen.video_frame_dimension);
		return ApplicationImages.getDrawable(redId,	mContext, wantedDimen, wantedDimen);
	}

	/**
	 * Lists ffmpeg processes with ps and reads the whole output before waitFor, so the child can't
	 * stall on a full pipe. It then kills the PID in the second whitespace-separated column of
	 * each line after the header. Returns true after killing, and false when only the header
	 * appears, when ps exits non-zero, or on any exception.
	 */
	public boolean KillTranscodingProcesses() {
		try {
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 1");
			Process process = Runtime.getRuntime().exec(new String[]{"ps", "ffmpeg"});
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 2");
			InputStreamReader isr = new InputStreamReader(process.getInputStream());
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 3");
			BufferedReader reader = new BufferedReader(isr);
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 4");

			int read;
			char[] buffer = new char[5000];
			StringBuffer output = new StringBuffer();
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 5");
			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 6");
			reader.close();
			oG9Log.Log("G9Utility : KillTranscodingProcesses : 7");

			// Waits for the command to finish.
			if (process.waitFor() == 0) {
				oG9Log.Log("G9Utility : KillTranscodingProcesses : 8");
				String[] sArrOutput = output.toString().split("\n|\r");
				if (sArrOutput.length <= 1) {
					return false;
				}

				oG9Log.Log("G9Utility : KillTranscodingProcesses : 9");
				for (int i = 1; i < sArrOutput.length; i++) {
					String sProcessID = sArrOutput[i].split("\\s+")[1];
					android.os.Process.killProcess(Integer.valueOf(sProcessID));
					oG9Log.Log("G9Utility : KillTranscodingProcesses : ffmpeg process with pid= " + sProcessID + " is killed");
				}

				return true;
			} else {
				oG9Log.Log("G9Utility : KillTranscodingProcesses : Failed listing FFmpeg processes");
				return false;
			}
		} catch (IOException e) {
			oG9Log.Log("G9Utility : KillTranscodingProcesses : IOException = " + e.getMessage());
			return false;
		} catch (InterruptedException e) {
			oG9Log.Log("G9Utility : KillTranscodingProcesses : InterruptedException = " + e.getMessage());
			return false;
		} catch (Exception e) {
			oG9Log.Log("G9Utility : KillTranscodingProcesses : Exception = " + e.getMessage());
			return false;
		}
	}

}
