package com.obrono.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in part: what the stand-in for the app's web service (see ServiceStandIn) keeps, in memory: accounts, their
 * devices and the files uploaded to each device (bytes in a folder), and the XML the app reads back about them.
 * Callers hold the lock on this object.
 */
public final class ServiceData {
	/** Plan of every account: free, with this capacity; no purchase or licence ever changes it. */
	static final long FREE_CAPACITY = 5L << 30;
	static final long TRIAL_MS = 30L * 24 * 3600 * 1000;
	/** Category names as the account statistics, the device counts and the FilesInfo header use them. */
	static final String[] CATEGORIES = { "Videos", "Photos", "Files", "Music", "Apps", "CallLog", "Contacts", "Messages",
			"Bookmarks", "Settings", "Calendar", "SmartApps" };
	private static final String[] CATEGORY_FOLDERS = { "70", "50", "40", "60", "", "20", "10", "30", "35", "37", "80", "90" };
	private static final List<String> HIDDEN_ROOTS = List.of("4", "5", "11", "21", "31", "100");
	/** Bonus space items: element name, bonus type (bit) and bytes, as the app's account parser counts them. */
	private static final String[] BONUS_NAMES = { "ClickMe", "RateUs", "FacebookLike", "FacebookShare", "TwitterFollow",
			"TwitterTweet", "InstagramTweet", "ZoolzLike", "CloudGalleryInstall", "CloudGalleryRate", "GLockInstall", "GLockRate",
			"ZoolzIntelligentReview", "GooglePlusFollow", "GooglePlus1" };
	private static final long[] BONUS_TYPES = { 1, 2, 16, 4, 32, 8, 2097152, 4194304, 16777216, 33554432, 134217728, 268435456,
			536870912, 4096, 512 };
	/** The types EarnMoreSpaceFrag sends for its social items, each with the item's bit above. */
	private static final Map<Long, Long> SENT_TYPES = Map.of(32768L, 4L, 65536L, 8L, 131072L, 16L, 262144L, 32L, 524288L, 512L,
			1048576L, 4096L);
	/** The app uploads its databases under one name and looks for them in the "100" listing under another. */
	private static final Map<String, String> DB_NAMES = Map.of("uploadedfile", "upload_version5.db", "checkedapps", "checkedapps.db",
			"myapps", "myapps.db", "filetypes", "filetypes.db", "gclouddb_exporteddata", "dataexported.db", "smartappsuploaded",
			"smtartapps.db", "smartappsselected", "selectedsmtartapps.db");

	public static final class Account {
		int nUserID;
		String sGuid, sName = "", sEmail = "", sMobileNo = "", sSocialId = "", sSocialMethod = "0", sPasswordHash, sReferralCode,
				sReferredBy = "";
		long lBonusFlags, lAdsBonus;
		/** The trial's end; past it the account is expired (1020 / 1057) since no purchase is ever recorded. */
		public long lExpiresAt;
		boolean bSubscribe;
		final List<Device> alDevices = new ArrayList<Device>();
		final Map<String, String> hmInvited = new LinkedHashMap<String, String>();
		/** Notifications posted to the account: title, description, action, action data, create time (FILETIME). */
		final List<String[]> alNotifications = new ArrayList<String[]>();

		boolean isExpired() {
			return System.currentTimeMillis() > lExpiresAt;
		}

		Device device(String sDeviceID) {
			for (Device oDevice : alDevices)
				if (oDevice.sDeviceID.equals(sDeviceID))
					return oDevice;
			return null;
		}
	}

	static final class Device {
		String sDeviceID, sIMEI = "", sSN = "", sModelNo = "", sManufacturer = "", sAndroidVersion = "", sLanguage = "",
				sGoogleDeviceID = "", sInternalSD = "", sExternalSD = "", sSelections = "", sOldDeviceID = "";
		boolean bTablet;
		long lCreateDate, lLastAction;
		final Map<String, String> hmSettings = new LinkedHashMap<String, String>();
		/** Lower-case path (no leading "/") to file. */
		final TreeMap<String, StoredFile> tmFiles = new TreeMap<String, StoredFile>();
	}

	static final class StoredFile {
		String sPath;
		long lSize, lModified, lCreated, lUploadedAt;
		File oBlob;
	}

	static final class Upload {
		Device oDevice;
		String sID, sPath;
		long lSize, lReceived, lModified, lCreated;
		File oTemp;
	}

	static final class Link {
		Device oDevice;
		String sKey;
		long lExpiresAt;
	}

	final File oDir;
	final List<Account> alAccounts = new ArrayList<Account>();
	final Map<String, Upload> hmUploads = new HashMap<String, Upload>();
	final Map<String, Link> hmLinks = new HashMap<String, Link>();
	private long lNextDeviceID = 1001;

	ServiceData(File oDir) {
		this.oDir = oDir;
		new File(oDir, "files").mkdirs();
	}

	/** The stored account with this e-mail, for tests that need to look at or age it. */
	public synchronized Account account(String sEmail) {
		return find(0, sEmail);
	}

	/** Posts a notification to the account, as the service's operators do; GetNotifications hands it on. */
	public synchronized void postNotification(Account a, String sTitle, String sDescription, String sAction, String sActionData) {
		a.alNotifications.add(new String[] { sTitle, sDescription, sAction, sActionData, String.valueOf(fileTime(System.currentTimeMillis())) });
	}

	/** The account's notifications created after lSince (FILETIME), numbered by their order. */
	String notificationsXml(Account a, long lSince) {
		StringBuilder x = new StringBuilder("<Notifications>");
		for (int i = 0; i < a.alNotifications.size(); i++) {
			String[] as = a.alNotifications.get(i);
			if (Long.parseLong(as[4]) <= lSince)
				continue;
			x.append("<Notification>");
			tag(x, "ID", i + 1);
			tag(x, "Title", as[0]);
			tag(x, "Description", as[1]);
			tag(x, "Action", as[2]);
			tag(x, "ActionData", as[3]);
			tag(x, "CreateDate", as[4]);
			x.append("</Notification>");
		}
		return x.append("</Notifications>").toString();
	}

	/** Looks an account up by e-mail (0), mobile number (1), social id (2), guid (3) or own referral code (4). */
	Account find(int nBy, String sValue) {
		if (sValue == null || sValue.isEmpty())
			return null;
		for (Account a : alAccounts) {
			String s = nBy == 0 ? a.sEmail : nBy == 1 ? a.sMobileNo : nBy == 2 ? a.sSocialId : nBy == 3 ? a.sGuid : a.sReferralCode;
			if (nBy == 1 ? digits(s).equals(digits(sValue)) : s.equalsIgnoreCase(sValue))
				return a;
		}
		return null;
	}

	Account newAccount(String sEmail, String sPasswordHash) {
		Account a = new Account();
		a.nUserID = alAccounts.size() + 1;
		a.sGuid = UUID.randomUUID().toString();
		a.sEmail = sEmail;
		a.sPasswordHash = sPasswordHash;
		a.sReferralCode = "R" + Integer.toString(1000 + a.nUserID, 36).toUpperCase(Locale.ROOT);
		a.lExpiresAt = System.currentTimeMillis() + TRIAL_MS;
		alAccounts.add(a);
		return a;
	}

	Device newDevice(Account a) {
		Device d = new Device();
		d.sDeviceID = String.valueOf(lNextDeviceID++);
		d.lCreateDate = d.lLastAction = fileTime(System.currentTimeMillis());
		for (String s : new String[] { "BA", "BP", "BPALL", "BS", "BC" })
			d.hmSettings.put(s, "1");
		a.alDevices.add(d);
		return d;
	}

	Device device(String sDeviceID) {
		for (Account a : alAccounts) {
			Device d = a.device(sDeviceID);
			if (d != null)
				return d;
		}
		return null;
	}

	// ---- files ----

	/**
	 * The stored key of a path the app sent: "/1/50/a.jpg" (or "1/50/a.jpg*M<modified>*S<size>" as photo folders list it) ->
	 * "1/50/a.jpg", also a "100" listing name -> its upload name.
	 */
	static String key(Device d, String sPath) {
		String sKey = sPath.replaceAll("^/+", "").replaceAll("\\*M[^*]*\\*S[^*]*$", "").toLowerCase(Locale.ROOT);
		if (sKey.startsWith("100/") && !d.tmFiles.containsKey(sKey))
			for (Map.Entry<String, String> e : DB_NAMES.entrySet())
				if (sKey.equals("100/" + e.getValue()))
					return "100/" + e.getKey();
		return sKey;
	}

	StoredFile store(Device d, String sPath, File oContent, long lModified, long lCreated) throws IOException {
		StoredFile f = new StoredFile();
		f.sPath = sPath.replaceAll("^/+", "");
		f.lSize = oContent.length();
		f.lModified = lModified;
		f.lCreated = lCreated;
		f.lUploadedAt = System.currentTimeMillis();
		f.oBlob = new File(new File(oDir, "files"), UUID.randomUUID().toString());
		Files.move(oContent.toPath(), f.oBlob.toPath());
		StoredFile oOld = d.tmFiles.put(f.sPath.toLowerCase(Locale.ROOT), f);
		if (oOld != null)
			oOld.oBlob.delete();
		return f;
	}

	/** Deletes the file at this path and everything below it; returns whether anything was there. */
	boolean delete(Device d, String sPath) {
		String sKey = key(d, sPath);
		boolean bFound = false;
		for (Iterator<Map.Entry<String, StoredFile>> it = d.tmFiles.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, StoredFile> e = it.next();
			if (sKey.isEmpty() || e.getKey().equals(sKey) || e.getKey().startsWith(sKey + "/")) {
				e.getValue().oBlob.delete();
				it.remove();
				bFound = true;
			}
		}
		return bFound;
	}

	void deleteAccount(Account a) {
		for (Device d : a.alDevices)
			delete(d, "");
		alAccounts.remove(a);
	}

	/** Index into CATEGORIES of a user file, or -1 for system files (databases, icons, differences). */
	static int category(String sKey) {
		String[] seg = sKey.split("/");
		if (seg[0].equals("3") && seg.length > 1)
			return 4;
		if (seg.length < 3 || !(seg[0].equals("1") || seg[0].equals("2")))
			return -1;
		for (int i = 0; i < CATEGORY_FOLDERS.length; i++)
			if (CATEGORY_FOLDERS[i].equals(seg[1]))
				return i;
		return seg[1].equals("999") ? 2 : -1;
	}

	/** Counts [0..11] and sizes [12..23] by category, plus [24] used bytes and [25] user file count. */
	static long[] stats(List<Device> alDevices) {
		long[] l = new long[26];
		for (Device d : alDevices)
			for (Map.Entry<String, StoredFile> e : d.tmFiles.entrySet()) {
				int n = category(e.getKey());
				l[24] += e.getValue().lSize;
				if (n >= 0) {
					l[n]++;
					l[12 + n] += e.getValue().lSize;
					l[25]++;
				}
			}
		return l;
	}

	long usedSpace(Account a) {
		return stats(a.alDevices)[24];
	}

	static long totalCapacity(Account a) {
		long l = FREE_CAPACITY + a.lAdsBonus;
		for (int i = 0; i < BONUS_TYPES.length; i++)
			if ((a.lBonusFlags & BONUS_TYPES[i]) != 0)
				l += BONUS_NAMES[i].equals("RateUs") || BONUS_NAMES[i].equals("ZoolzIntelligentReview") ? 322122547L : 107374182L;
		return l;
	}

	/** The bonus bit a type the app sends stands for, 0 for none. */
	static long bonusFlag(long lType) {
		long lFlag = SENT_TYPES.getOrDefault(lType, lType);
		for (long l : BONUS_TYPES)
			if (l == lFlag)
				return l;
		return 0;
	}

	/** JSON of the account's sizes by category, as the upload's FilesInfo header. */
	String filesInfo(Account a) {
		long[] l = stats(a.alDevices);
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < CATEGORIES.length; i++)
			sb.append(i == 0 ? "" : ",").append('"').append(CATEGORIES[i]).append("Size\":").append(l[12 + i]);
		return sb.append('}').toString();
	}

	// ---- XML the app reads ----

	String accountXml(Account a) {
		long[] l = stats(a.alDevices);
		StringBuilder x = new StringBuilder("<Account>");
		tag(x, "UserID", a.nUserID);
		tag(x, "Guid", a.sGuid);
		tag(x, "Name", a.sName);
		tag(x, "Email", a.sEmail);
		if (!a.sMobileNo.isEmpty())
			tag(x, "MobileNo", a.sMobileNo);
		tag(x, "ReferralCode", a.sReferralCode);
		tag(x, "TotalCapacity", totalCapacity(a));
		tag(x, "Capacity", FREE_CAPACITY);
		tag(x, "UsedSpace", l[24]);
		tag(x, "SocialId", a.sSocialId);
		tag(x, "SocialMethod", a.sSocialMethod);
		tag(x, "IsTrial", true);
		tag(x, "IsAccountExpired", a.isExpired());
		tag(x, "IsAllowMonthlyPlan", false);
		tag(x, "PlanName", "Free");
		tag(x, "IsRooted", false);
		tag(x, "IsSubscribe", a.bSubscribe);
		tag(x, "UserFlags", 0);
		tag(x, "AdsBonusSpace", a.lAdsBonus);
		x.append("<TotalBonusSpace>");
		for (int i = 0; i < BONUS_NAMES.length; i++)
			x.append('<').append(BONUS_NAMES[i]).append(" a=\"").append((a.lBonusFlags & BONUS_TYPES[i]) != 0).append("\"/>");
		x.append("</TotalBonusSpace><AccountStatistics>");
		for (int i = 0; i < 5; i++)
			tag(x, CATEGORIES[i] + "Count", l[i]);
		for (int i = 0; i < CATEGORIES.length; i++)
			tag(x, CATEGORIES[i] + "Size", l[12 + i]);
		return x.append("</AccountStatistics>").append(devicesXml(a)).append("</Account>").toString();
	}

	String devicesXml(Account a) {
		StringBuilder x = new StringBuilder("<Devices>");
		for (Device d : a.alDevices) {
			long[] l = stats(List.of(d));
			x.append("<Device>");
			tag(x, "Status", 0);
			tag(x, "DeviceID", d.sDeviceID);
			tag(x, "GoogleDeviceID", d.sGoogleDeviceID);
			tag(x, "DeviceUsedSpace", l[24]);
			tag(x, "Flags", d.bTablet ? 4 : 0);
			x.append("<Settings");
			for (Map.Entry<String, String> e : d.hmSettings.entrySet())
				x.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			x.append("/>");
			tag(x, "AndroidVersion", d.sAndroidVersion);
			tag(x, "IMEI", d.sIMEI);
			tag(x, "SN", d.sSN);
			tag(x, "ModelNo", d.sModelNo);
			tag(x, "Manufacturer", d.sManufacturer);
			for (int i = 0; i < 5; i++)
				tag(x, "Device" + CATEGORIES[i] + "Count", l[i]);
			for (int i = 0; i < 10; i++)
				tag(x, "Device" + CATEGORIES[i] + "Size", l[12 + i]);
			tag(x, "DeviceTotalCount", l[25]);
			tag(x, "CreateDate", d.lCreateDate);
			tag(x, "LastActionDT", d.lLastAction);
			tag(x, "DisplayName", d.sModelNo);
			tag(x, "OldDeviceID", d.sOldDeviceID);
			x.append("</Device>");
		}
		return x.append("</Devices>").toString();
	}

	/**
	 * One page of a file listing of a device. bLevel: the immediate children of sPath (folders made from
	 * deeper paths); else every file below sPath. sMarker is the offset of the page. Photo folders ("1/50/dcim") list
	 * newest first (by creation, else modification date), their files' paths ending in "*M<modified>*S<size>".
	 */
	String listing(Device d, String sPath, boolean bLevel, int nLimit, String sMarker, String sBase) {
		String[] asWanted = sPath.equals("*") ? new String[0] : sPath.replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT).split("/");
		boolean bPhotos = asWanted.length > 2 && asWanted[1].equals("50");
		List<StoredFile> alFiles = new ArrayList<StoredFile>(d.tmFiles.values());
		if (bPhotos)
			alFiles.sort(Comparator.comparingLong((StoredFile f) -> f.lCreated != 0 ? f.lCreated : f.lModified).reversed());
		Map<String, String> hmItems = new LinkedHashMap<String, String>();
		for (StoredFile f : alFiles) {
			String[] seg = f.sPath.split("/");
			if (seg.length <= asWanted.length || (asWanted.length == 0 && HIDDEN_ROOTS.contains(seg[0])))
				continue;
			boolean bUnder = true;
			for (int i = 0; i < asWanted.length; i++)
				bUnder &= seg[i].toLowerCase(Locale.ROOT).equals(asWanted[i]);
			if (!bUnder)
				continue;
			int n = asWanted.length;
			if (bLevel && seg.length > n + 1) {
				String sFolder = String.join("/", java.util.Arrays.copyOf(seg, n + 1));
				hmItems.putIfAbsent(sFolder.toLowerCase(Locale.ROOT), "<Item Name=\"" + escape(seg[n]) + "\" Path=\"" + escape(sFolder)
						+ "\" IsFolder=\"1\"/>");
				continue;
			}
			String sName = seg[seg.length - 1], sShownPath = f.sPath;
			boolean bSystem = seg[0].equals("100");
			if (bSystem && DB_NAMES.containsKey(sName.toLowerCase(Locale.ROOT))) {
				sName = DB_NAMES.get(sName.toLowerCase(Locale.ROOT));
				sShownPath = "100/" + sName;
			}
			String sLower = f.sPath.toLowerCase(Locale.ROOT);
			String sThumb = sLower.matches("[12]/(50|70)/.*") ? " ThumbURL=\"" + Base64.getUrlEncoder().withoutPadding()
					.encodeToString(f.sPath.getBytes(StandardCharsets.UTF_8)) + "\"" : "";
			if (bPhotos)
				sShownPath += "*M" + f.lModified + "*S" + f.lSize;
			hmItems.put(sLower, "<Item Name=\"" + escape(sName) + "\" Path=\"" + escape(sShownPath) + "\" IsFolder=\"0\" Size=\"" + f.lSize
					+ "\" ModificationDate=\"" + (bSystem ? f.lUploadedAt : f.lModified) + "\" CreateDate=\"" + f.lCreated + "\"" + sThumb + "/>");
		}
		List<String> alItems = new ArrayList<String>(hmItems.values());
		int nFrom = 0;
		try {
			nFrom = Math.max(0, Integer.parseInt(sMarker));
		} catch (NumberFormatException ignored) {
		}
		int nTo = Math.min(alItems.size(), nFrom + (nLimit > 0 ? nLimit : 1000));
		StringBuilder x = new StringBuilder("<Listing><URL>").append(escape(sBase + "ServicePage.aspx")).append("</URL><Prefix>")
				.append(d.sDeviceID).append("</Prefix>");
		for (int i = nFrom; i < nTo; i++)
			x.append(alItems.get(i));
		return x.append("<NextMarker>").append(nTo < alItems.size() ? String.valueOf(nTo) : "").append("</NextMarker></Listing>").toString();
	}

	// ---- helpers ----

	static void tag(StringBuilder x, String sName, Object oValue) {
		x.append('<').append(sName).append('>').append(escape(String.valueOf(oValue))).append("</").append(sName).append('>');
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String sha256(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The per-request password the app sends: sha256hex(id + sha256hex(password) + timeStamp). */
	static boolean passwordMatches(String sId, Account a, String sTimeStamp, String sPassword) {
		return sha256(sId + a.sPasswordHash + sTimeStamp).equals(sPassword);
	}

	/** Windows FILETIME ticks (100 ns since 1601) of a Java time. */
	static long fileTime(long lMillis) {
		return (lMillis + 11644473600000L) * 10000;
	}

	/** Decodes base64 leniently: standard or URL-safe alphabet, padding optional, line breaks ignored. */
	static String decodeBase64(String s) {
		String t = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replace("=", "");
		while (t.length() % 4 != 0)
			t += "=";
		return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
	}

	private static String digits(String s) {
		return s.replaceAll("\\D", "");
	}
}
