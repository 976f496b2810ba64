package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;
import android.os.Build;
import android.os.SystemClock;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.UserUtil;
import com.obrono.subscribtion.IabHelper;
import com.obrono.timeline.ResponseItem;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.repackage.ksoap2.transport.HttpTransportSE;
import vcard.io.ContactInviteInfo;

public class UserManager
{
	private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";
	/**
	 * Log prefix used by UpdateUserName and vAddUser. Several later methods declare a local TAG of
	 * their own, which hides this field inside those methods and carries the full "UserManager :
	 * method" label instead.
	 */
	private final String TAG = "UserManager";
	/**
	 * Filled only by vUpdateUserEmail, from property 1 of its response, whenever that property can
	 * be read. No other method writes it, so it keeps the text of the last e-mail change until
	 * that call runs again.
	 */
	public String errorMsg;
	/**
	 * Main result channel for most calls: 0 means success and 102 means the service returned no
	 * response object. It is not cleared when a call starts, so a path that never assigns it, such
	 * as a non-zero status in vInsertDataSelections or vGetAccountDevices, leaves the previous
	 * call's value for the caller to read.
	 */
	public int nErrorCode;
	/**
	 * Outcome enum used instead of nErrorCode by the delete, purchase, invite, location,
	 * push-token and last-use calls. vUpdateDeviceLocation leaves it unchanged on exceptions and
	 * on statuses it does not list, so it can still hold an earlier call's outcome.
	 */
	public Enumeration.AuthenticateMessage eAuthenticateMessage;
	/**
	 * Extra server text kept by UpgradeAvangate and SendPurchaseLinkByEmail when status 1034
	 * carries the detail that maps to 1040; the text is read from response property 4.
	 */
	public String ErrorMSG = "";

	/**
	 * Credentials the caller assigns before vAddUser or authenticateAccountForAOS. vAddUser sends
	 * sPassword as its SHA-256 form, while the login path mixes it with an identifier and a
	 * timestamp through GSUtilities.sGetUserPassword. requestGuid overwrites sEmailAddress,
	 * sPhoneNumber and sPassword from stored preferences before logging in.
	 */
	public String sEmailAddress;
	public String sPassword;
	public String sFullName;
	public String sPhoneNumber;
	/**
	 * Sent as licenceKey by the two sign-up methods only.
	 */
	public String sLicenseKey;
	public String sDeviceID;
	public String sCountryCode;
	public String sTimeZone;
	/**
	 * Sent with the sign-up requests and also the code vUpdateUserReferralOrGiftCode redeems;
	 * there its length selects the service, so it must be non-null before that call.
	 */
	public String sReferralCode;
	/**
	 * Forwarded as referralCodeSource alongside sReferralCode in both sign-up requests.
	 */
	public String sReferralCodeSource;

	/**
	 * Device description copied into the sign-up, insertDevice, replaceDevice, vCloneDevice and
	 * vCopyDevice requests; the caller fills these beforehand. vAddUser and insertDevice prefix
	 * sAndroidVersion with "Android " in the AOS flavor, while the replace, clone and copy calls
	 * send it unchanged.
	 */
	public String sAndroidVersion;
	public String sIMEI;
	public String sSerialNumber;
	public String sModelNumber;
	public String sManufacturer;
	public String sBatteryLevel;
	public String sConnectionType;
	public String sDeviceLanguage;

	public String sGUID;

	/**
	 * Social identity. LoginUserMethod is compared with the string form of
	 * Enumeration.LogInUsing.Email.ordinal(); any other value selects the social service variant
	 * and puts LoginUserID in place of the e-mail or phone. Methods that call equals on it need it
	 * non-null, and requestGuid loads both values from preferences.
	 */
	public String LoginUserID;
	public String LoginUserMethod;

	private final String Authenticate1 = "authenticateUser";
	private final String Authenticate3 = "vMigrateUser";

	/**
	 * Collaborators created once in the constructor. oParserManager keeps parsed results such as
	 * arDeviceInfo and InvitedFriends between calls, and later steps of the same method, or a
	 * later method, read those results back from it.
	 */
	private Context mContext;
	private G9SharedPreferences oSharedPreferences;
	private ParserManager oParserManager;
	private DataStorage oDataStorage;
	private G9Utility oUtility;
	private G9Log oG9Log;

	public UserManager(Context inContext)
	{
		// The application context is stored, so this object keeps no reference to whatever
		// shorter-lived context the caller passed in.
		mContext = inContext.getApplicationContext();
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oParserManager = new ParserManager(mContext);
		oDataStorage = new DataStorage(mContext);
		oUtility = new G9Utility(mContext);
		oG9Log = new G9Log();
		// Opens a log session tagged with this class before any method logs through oG9Log.
		oG9Log.prepareLogSession(getClass());
	}

	/**
	 * Sends a new display name and, only on status 0, stores it under the "name" preference.
	 * Errors never leave this method: each failure ends as a code in nErrorCode, for example a
	 * SoapFault as 1009, an IOException as 1018 and a malformed XML reply as 1011.
	 */
	public void UpdateUserName(String sFullName)
	{
		SoapObject soReuqest;
		String MethodName = "UpdateUserName";
		String TargetNS = oUtility.getTargetNS(MethodName);

		oG9Log.Log(TAG + " : " + MethodName + " : Start");

		try
		{
			soReuqest = oUtility.getSoapObjectWithoutDeviceID(MethodName);

			soReuqest.addProperty("name", sFullName);

			oUtility.writeRequestLog(TAG + " : " + MethodName, oG9Log, soReuqest);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(soReuqest);

			GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);

			SoapObject response = (SoapObject)envelope.getResponse();
			// A null response object gets 102 and returns before anything is parsed or stored.
			if (response == null)
			{
				nErrorCode = 102;
				return;
			}
			String ErrorCode = response.getPropertyAsString(0);
			String ErrorMsg = "";
			// Integer.parseInt throws NumberFormatException for a non-numeric status; that
			// exception lands in the generic catch below and yields 101.
			int errorCode = Integer.parseInt(ErrorCode);

			// Property 1 is optional: if reading it fails, only the status is logged and
			// processing continues with the status alone.
			try
			{
				ErrorMsg = response.getPropertyAsString(1);
				oG9Log.Log(TAG + " : " + MethodName + " : " + "ErrorCode = " + errorCode + " , " + "ErrorMsg = " + ErrorMsg);
			}
			catch (Exception ex)
			{
				oG9Log.Log(TAG + " : " + MethodName + " : " + "ErrorCode = " + errorCode);
			}

			// Server statuses are renumbered into app codes, for instance server 1014 becomes
			// 1002, 1015 becomes 1003 and 1000 becomes 1018; anything not listed becomes 101.
			switch (errorCode)
			{
				case 0:
					nErrorCode = 0;
					// The local name changes only after the server accepted it, so a failed call
					// leaves the stored name as it was.
					oSharedPreferences.setPreferences("name", sFullName);
					break;
				case 1003:
					nErrorCode = 1016;
					break;
				case 1004:
					nErrorCode = 1015;
					break;
				case 1005:
					nErrorCode = 1014;
					break;
				case 1006:
					nErrorCode = 1013;
					break;
				case 1007:
					nErrorCode = 1012;
					break;
				case 1000:
					nErrorCode = 1018;
					break;
				case 1023:
					nErrorCode = 1008;
					break;
				case 1014:
					nErrorCode = 1002;
					break;
				case 1015:
					nErrorCode = 1003;
					break;
				case 1035:
					nErrorCode = 1020;
					// Besides setting 1020, status 1035 raises the force-update notification built
					// from the app's string resources.
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
					break;
			}

		}
		catch (SoapFault sf)
		{
			nErrorCode = 1009;
			oUtility.writeExceptionLog(oG9Log, sf, TAG + " : " + MethodName);
		}
		catch (IOException io)
		{
			nErrorCode = 1018;
			oUtility.writeExceptionLog(oG9Log, io, TAG + " : " + MethodName);
		}
		catch (XmlPullParserException xp)
		{
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, xp, TAG + " : " + MethodName);
		}
		catch (Exception ex)
		{
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, ex, TAG + " : " + MethodName);
		}

	}

	/**
	 * Creates the account from the public fields the caller set, then maps the server status.
	 * Unlike UpdateUserName, transport and parse failures are rethrown as CustomExceptions
	 * carrying a code, and nErrorCode is not touched on those paths, so callers must catch the
	 * exception instead of reading the field.
	 */
	public void vAddUser() throws CustomExceptions
	{
		SoapObject request;
		String MethodName = "AddAccount";
		String TargetNS = oUtility.getTargetNS(MethodName);

		oG9Log.Log(TAG + " : " + MethodName + " : Start");

		try
		{
			request = oUtility.getSoapObjectPlain(MethodName);

			request.addProperty("licenceKey", sLicenseKey);
			// A null or empty sFullName is replaced by oUtility.GetName() before sending.
			request.addProperty("name",(GSUtilities.isNullOrEmpty(sFullName)?oUtility.GetName():sFullName));
			request.addProperty("email", sEmailAddress);
			request.addProperty("socialId", LoginUserID);
			request.addProperty("socialMethod", LoginUserMethod);
			// The password is sent as its SHA-256 form, the same transform vUpdateUserPassword
			// applies to a new password.
			request.addProperty("password", GSUtilities.sStringToSHA256(sPassword));
			request.addProperty("timezone", sTimeZone);
			request.addProperty("buildNumber", "6.4.6");
			// The AOS flavor adds the "Android " prefix, so a stored version of 12 is sent as
			// "Android 12"; other flavors send the bare value.
			if(GSUtilities.isAOSFlavor()){
			request.addProperty("androidVersion", "Android " + sAndroidVersion);}
			else{request.addProperty("androidVersion",sAndroidVersion);}
			request.addProperty("imei", sIMEI);
			request.addProperty("sn", sSerialNumber);
			request.addProperty("modelNo", sModelNumber);
			request.addProperty("manufacturer", sManufacturer);
			request.addProperty("batteryLevel", sBatteryLevel);
			request.addProperty("connectionType", sConnectionType);
			// Both storage paths are read from StorageUtil at call time rather than from public
			// fields.
			request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());
			request.addProperty("deviceLanguage", sDeviceLanguage);
			// googleDeviceID is sent empty here; the push token reaches the server separately
			// through UpdateUserGoogleDeviceID.
			request.addProperty("googleDeviceID", "");
			request.addProperty("isTablet", oUtility.isTabletInGeneral());
			request.addProperty("referralCode", sReferralCode);
			request.addProperty("referralCodeSource", sReferralCodeSource);

			oUtility.writeRequestLog(TAG + " : " + MethodName, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			if (response == null)
			{
				nErrorCode = 102;
				return;
			}
			// Property 0 must hold a decimal integer; anything else throws inside the try and is
			// rethrown as CustomExceptions code 101.
			String ErrorCode = response.getPropertyAsString(0);
			String ErrorMsg = "";
			int errorCode = Integer.parseInt(ErrorCode);

			try
			{
				ErrorMsg = response.getPropertyAsString(1);
				oG9Log.Log(TAG + " : " + MethodName + " : " + "ErrorCode = " + errorCode + " , " + "ErrorMsg = " + ErrorMsg);
			}
			catch (Exception ex)
			{
				oG9Log.Log(TAG + " : " + MethodName + " : " + "ErrorCode = " + errorCode);
			}

			String sXmlResult;
			switch (errorCode)
			{
				// Statuses 0, 1056, 9, 11, 12 and 13 share one branch. Each gets its own app code,
				// yet all of them parse the account XML in property 2 through vParseAddUser. For
				// example status 12 sets nErrorCode to 1051 and still parses; only 0 and 1056 also
				// set eAuthenticateMessage to Success.
				case 0:
				case 1056:
				case 11:
				case 12:
				case 13:
				case 9:
					if (errorCode == 0)
					{
						nErrorCode = 0;
						eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					} else if (errorCode == 1056){
						// 1056 is remembered under AOS_STATUS_CODE and otherwise handled like
						// plain success.
						oSharedPreferences.setPreferences("AOS_STATUS_CODE",1056);
						nErrorCode = 0;
						eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					}
					else if (errorCode == 9)
						nErrorCode = 1019;
					else if (errorCode == 11)
						nErrorCode = 1050;
					else if (errorCode == 12)
						nErrorCode = 1051;
					else if (errorCode == 13)
						nErrorCode = 1061;

					// Property 2 is required on this branch; a shorter response throws and is
					// rethrown as code 101 after nErrorCode was already set by the branch above.
					sXmlResult = response.getProperty(2).toString();

					oG9Log.Log(TAG + " : " + MethodName + " : " + "Authenticating XML");
					oParserManager.vParseAddUser(sXmlResult);
					oG9Log.Log(TAG + " : " + MethodName + " : " + "Authenticating XML :" + "Done");
					break;
				// Statuses 1, 2, 3, 5 and 7 map to 1000 plus the status, giving 1001, 1002, 1003,
				// 1005 and 1007, and parse nothing.
				case 1:
					nErrorCode = 1001;
					break;
				case 2:
					nErrorCode = 1002;
					break;
				case 3:
					nErrorCode = 1003;
					break;
				case 4:
				// Statuses 4, 14, 15 and 17 map to 1004, except 14 which maps to 1026, and their
				// property 2 goes through vParseAuthenticateXML rather than vParseAddUser.
				case 14:
				case 15:
				case 17:
					nErrorCode = 1004;
					if (errorCode == 14)
						nErrorCode = 1026;
					sXmlResult = response.getProperty(2).toString();

					oG9Log.Log(TAG + " : " + MethodName + " : " + "USED_EMAIL_ERROR :: sXmlResult = " + sXmlResult);

					oParserManager.vParseAuthenticateXML(sXmlResult);

					oG9Log.Log(TAG + " : " + MethodName + " : " + "USED_EMAIL_ERROR :: sXmlResult = " + "Done");

					break;
				case 5:
					nErrorCode = 1005;
					break;
				// For status 6 the server message is stored with
				// SharedPrefUtil.setAOSLicenseError; a missing message only prints a stack trace
				// and the code stays 1006.
				case 6:
					nErrorCode = 1006;
					try
					{
						ErrorMsg = response.getPropertyAsString(1);
						
			            SharedPrefUtil.setAOSLicenseError(mContext, ErrorMsg);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					break;
				case 7:
					nErrorCode = 1007;
					break;
				case 10:
					// Status 10 maps to 1020 and shows the same force-update notification other
					// methods raise for server status 1035.
					nErrorCode = 1020;
					
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				// Status 20 maps to 1029, the code authenticateAccountForAOS uses for server
				// status 1054.
				case 20:
					nErrorCode = 1029;
					break;
				// Status 16 depends on the flavor: AOS records AOS_STATUS_CODE 1057, sets
				// isExpired, reports 0 and parses the account XML, while other flavors treat it
				// like status 6 with 1006 and the stored license error.
				case 16:
					if (GSUtilities.isAOSFlavor())
					{
						oSharedPreferences.setPreferences("AOS_STATUS_CODE",1057);
						oSharedPreferences.setPreferences("isExpired",true);
						nErrorCode = 0;

						sXmlResult = response.getProperty(2).toString();

						oG9Log.Log(TAG + " : " + MethodName + " : " + "Authenticating XML");
						oParserManager.vParseAddUser(sXmlResult);
						oG9Log.Log(TAG + " : " + MethodName + " : " + "Authenticating XML :" + "Done");
					}
					else {
						nErrorCode = 1006;
						try {
							ErrorMsg = response.getPropertyAsString(1);
							SharedPrefUtil.setAOSLicenseError(mContext, ErrorMsg);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				default:
					nErrorCode = 101;
					break;
			}
		}
		catch (SoapFault sf)
		{
			// On the throwing paths the code inside CustomExceptions carries the failure: 1009 for
			// a SOAP fault, 1010 for a timeout, 1011 for bad XML and 101 for anything else.
			throw new CustomExceptions(sf, 1009, TAG + " : " + MethodName);
		}
		catch (SocketTimeoutException st)
		{
			// SocketTimeoutException is an IOException, so this catch must stay above the
			// IOException one; Java rejects a subclass catch placed after its superclass.
			throw new CustomExceptions(st, 1010, TAG + " : " + MethodName);
		}
		catch (IOException io)
		{
			// The top stack frame's text, which holds class, method and source position, is
			// lower-cased and searched for "ssl": a match gives 1000, anything else 100. Locale.US
			// keeps the lower-casing independent of the device language.
			if (io.getStackTrace()[0].toString().toLowerCase(Locale.US).contains("ssl"))
				throw new CustomExceptions(io, 1000, TAG + " : " + MethodName);
			else
				throw new CustomExceptions(io, 100, TAG + " : " + MethodName);
		}
		catch (XmlPullParserException xp)
		{
			throw new CustomExceptions(xp, 1011, TAG + " : " + MethodName);
		}
		catch (Exception ex)
		{
			throw new CustomExceptions(ex, 101, TAG + " : " + MethodName);
		}

	}

	/**
	 * Sign-up variant that picks between the AddUser and AddUserSocial services by LoginUserMethod
	 * and adds socialId and socialMethod only for non-e-mail logins. Its status table has no
	 * entries for 1056, 15, 17, 16 or 20, so those fall to 101 here, and androidVersion is sent
	 * without the flavor prefix.
	 */
	public void vAddUserOLD() throws CustomExceptions
	{

		SoapObject request;
		String MethodName;
		String TargetNS, SubClass;

		MethodName = "AddUser";
		// LoginUserMethod must be non-null here; equals runs before the try block, so a null would
		// escape as a NullPointerException rather than a CustomExceptions.
		if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
			MethodName = "AddUserSocial";

		SubClass = "UserManager : ";		
		TargetNS = oUtility.getTargetNS(MethodName);
		
		oG9Log.Log(SubClass + MethodName + " : Start");
		
		try
		{
			request = oUtility.getSoapObjectPlain(MethodName);

			request.addProperty("licenceKey", sLicenseKey);
			request.addProperty("name", GSUtilities.isNullOrEmpty(sFullName)?oUtility.GetName():sFullName);
			request.addProperty("email", sEmailAddress);
			if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
			{
				request.addProperty("socialId", LoginUserID);
				request.addProperty("socialMethod", LoginUserMethod);
			}
			request.addProperty("password", GSUtilities.sStringToSHA256(sPassword));
			request.addProperty("timezone", sTimeZone);
			request.addProperty("buildNumber", "6.4.6");
			request.addProperty("androidVersion", sAndroidVersion);
			request.addProperty("imei", sIMEI);
			request.addProperty("sn", sSerialNumber);
			request.addProperty("modelNo", sModelNumber);
			request.addProperty("manufacturer", sManufacturer);
			request.addProperty("batteryLevel", sBatteryLevel);
			request.addProperty("connectionType", sConnectionType);
			request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());
			request.addProperty("deviceLanguage", sDeviceLanguage);
			request.addProperty("googleDeviceID", "");
			request.addProperty("isTablet", oUtility.isTabletInGeneral());
			request.addProperty("referralCode", sReferralCode);
			request.addProperty("referralCodeSource", sReferralCodeSource);

			oUtility.writeRequestLog(SubClass + MethodName, oG9Log, request);
			
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			// The endpoint follows the same test as the method name, so AddUser always goes to the
			// previous service URL and AddUserSocial to the current one.
			if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
				GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
			else
				GSUtilities.getServiceUrlPrev(mContext).call(TargetNS, envelope);

			SoapObject response = (SoapObject)envelope.getResponse();
			if(response==null)
			{
				nErrorCode = 102;
				return ;
			}
			String ErrorCode = response.getPropertyAsString(0);
			String ErrorMsg = "";
			int errorCode = Integer.parseInt(ErrorCode);
			
			try
			{
				ErrorMsg = response.getPropertyAsString(1);
				oG9Log.Log(SubClass + MethodName + " : " +"ErrorCode = " + errorCode + " , " + "ErrorMsg = " + ErrorMsg);
			}
			catch (Exception ex)
			{
				oG9Log.Log(SubClass + MethodName + " : " +"ErrorCode = " + errorCode);
			}

			String sXmlResult;
			switch (errorCode)
			{
				case 0:
				case 11:
				case 12:
				case 13:
				case 9:
					if (errorCode == 0)
					{
						nErrorCode = 0;
						eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					}
					else if (errorCode == 9)
						nErrorCode = 1019;
					else if (errorCode == 11)
						nErrorCode = 1050;
					else if (errorCode == 12)
						nErrorCode = 1051;
					else if (errorCode == 13)
						nErrorCode = 1061;

					sXmlResult = response.getProperty(2).toString();

					oG9Log.Log(SubClass + MethodName + " : " + "Authenticating XML");
					oParserManager.vParseAddUser(sXmlResult);
					oG9Log.Log(SubClass + MethodName + " : " + "Authenticating XML :" + "Done");
					break;
				case 1:
					nErrorCode = 1001;
					break;
				case 2:
					nErrorCode = 1002;
					break;
				case 3:
					nErrorCode = 1003;
					break;
				case 4:
				case 14:
					nErrorCode = 1004;
					if (errorCode == 14)
						nErrorCode = 1026;
					sXmlResult = response.getProperty(2).toString();

					oG9Log.Log(SubClass + MethodName + " : " + "USED_EMAIL_ERROR :: sXmlResult = " + sXmlResult);

					oParserManager.vParseAuthenticateXML(sXmlResult);

					oG9Log.Log(SubClass + MethodName + " : " + "USED_EMAIL_ERROR :: sXmlResult = " + "Done");

					break;
				case 5:
					nErrorCode = 1005;
					break;
				case 6:
					nErrorCode = 1006;
					try
					{
						ErrorMsg = response.getPropertyAsString(1);
						
			            SharedPrefUtil.setAOSLicenseError(mContext, ErrorMsg);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					break;
				case 10:
							nErrorCode = 1020;
							new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				
					break;
				case 7:
					nErrorCode = 1007;
					break;
				default:
					nErrorCode = 101;
					break;
			}

		}
		catch (SoapFault sf)
		{
			throw new CustomExceptions(sf, 1009, SubClass + MethodName);
		}
		catch (SocketTimeoutException st)
		{
			throw new CustomExceptions(st, 1010, SubClass + MethodName);
		}
		catch (IOException io)
		{
			// Same SSL test as in vAddUser, but lower-cased with the device's default locale.
			if (io.getStackTrace()[0].toString().toLowerCase(Locale.getDefault()).contains("ssl"))
				throw new CustomExceptions(io, 1000, SubClass + MethodName);
			else
				throw new CustomExceptions(io, 100, SubClass + MethodName);
		}
		catch (XmlPullParserException xp)
		{
			throw new CustomExceptions(xp, 1011, SubClass + MethodName);
		}
		catch (Exception ex)
		{
			throw new CustomExceptions(ex, 101, SubClass + MethodName);
		}
	}

	
	
	
	/**
	 * Logs in and loads the account XML. E-mail logins call AuthenticateAccountWithDeviceInfoNew
	 * with the mobile number; social logins call AuthenticateAccountSocial with the social ID.
	 * After an accepted status it parses the account and device list, stores whether there is more
	 * than one device, and sets 1008 if the list is empty. Failures go to nErrorCode and, for
	 * transport and parse errors, are also thrown.
	 */
	public void authenticateAccountForAOS() throws CustomExceptions {
		String sMethodName = "";
		if(!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
			sMethodName = "AuthenticateAccountSocial";
		else 
			sMethodName = "AuthenticateAccountWithDeviceInfoNew";
		String sTargetNS = oUtility.getTargetNS(sMethodName);
			
		oG9Log.Log("UserManager : authenticateAccount : Start");
		try {

			// One timestamp value feeds both the password derivation and the timeStamp property;
			// computing them separately could make the two values differ.
			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			String sUserPassword = "";
			// The identifier mixed into the password is the e-mail, or the phone number when no
			// e-mail is set; a social login then replaces it with LoginUserID. Example: an empty
			// e-mail with a stored phone derives sGetUserPassword(phone, password, timestamp).
			if (GSUtilities.isNullOrEmpty(this.sEmailAddress)) {
				sUserPassword = GSUtilities.sGetUserPassword(this.sPhoneNumber, sPassword, sTimeStamp);
			} else {
				sUserPassword = GSUtilities.sGetUserPassword(this.sEmailAddress, sPassword, sTimeStamp);
			}
			if(!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
				sUserPassword = GSUtilities.sGetUserPassword(this.LoginUserID, sPassword, sTimeStamp);
			}

			SoapObject oSoapObjectRequest = oUtility.getSoapObjectPlain(sMethodName);
			if(!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
				oSoapObjectRequest.addProperty("socialId", LoginUserID);
			else 
				oSoapObjectRequest.addProperty("mobileNo", this.sPhoneNumber);
				
			oSoapObjectRequest.addProperty("email", this.sEmailAddress);
			oSoapObjectRequest.addProperty("password", sUserPassword);
			oSoapObjectRequest.addProperty("timeStamp", sTimeStamp);
			
			// Serial number and model come straight from the device here, not from the public
			// sSerialNumber and sModelNumber fields.
			oSoapObjectRequest.addProperty("sn", oUtility.sGetPhoneSerialNumber());
			oSoapObjectRequest.addProperty("modelNo", Build.MODEL);

			oSoapObjectRequest.addProperty("buildNumber", "6.4.6");

			if (GSUtilities.isAOSFlavor()) {
				oSoapObjectRequest.addProperty("deviceSystemVersion", "Android " + Build.VERSION.RELEASE);
			} else {
				oSoapObjectRequest.addProperty("deviceSystemVersion", Build.VERSION.RELEASE);
			}
			oUtility.writeRequestLog("UserManager : authenticateAccount", oG9Log, oSoapObjectRequest);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObjectRequest);
			
			GSUtilities.getServiceUrl(mContext).call(sTargetNS, envelope);

			SoapObject soapObjectResponse = (SoapObject) envelope.getResponse();

			if (soapObjectResponse == null) {
				nErrorCode = 102;
			} else {
				// This local shadows the field: the server status lives in nErrorCode, while every
				// result meant for callers is written through this.nErrorCode.
				int nErrorCode = Integer.parseInt(soapObjectResponse.getPropertyAsString(0));

				try {
					String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : authenticateAccount : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
				} catch (Exception ex) {
					oG9Log.Log("UserManager : authenticateAccount : ErrorCode = " + nErrorCode);
				}
				if (nErrorCode != 0) {
					// Server 1000 becomes 1018 and returns without parsing, the same mapping the
					// account-info and gift calls use.
					if (nErrorCode == 1000) {
						this.nErrorCode = 1018;
						return;
					} else if (nErrorCode == 1035) {
						this.nErrorCode = 1020;
						
						G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
						
						return;
					} else if (nErrorCode == 1014) {
						// Server 1014 starts as 1002, becomes 1025 when no e-mail is set, and
						// becomes 1030 when the message contains "deleted" or the login is social.
						// Example: a social login answered with 1014 ends as 1030 whatever the
						// message says. If property 1 cannot be read, the 1002 or 1025 value
						// stays.
						this.nErrorCode = 1002;

						if (GSUtilities.isNullOrEmpty(this.sEmailAddress))
							this.nErrorCode = 1025;
						
						try {
							String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
							
							// Because of the short-circuit, LoginUserMethod is only read when the
							// message lacks "deleted".
							if( sErrorMessage.toLowerCase().contains("deleted") || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())) )
								this.nErrorCode = 1030;
							
							oG9Log.Log("UserManager : authenticateAccount : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
						} catch (Exception ex) {
							oG9Log.Log("UserManager : authenticateAccount : ErrorCode = " + nErrorCode);
						}
						return;
					} else if (nErrorCode == 1015) {
						this.nErrorCode = 1003;
						return;
					} else if (nErrorCode == 1003) {
						this.nErrorCode = 1016;
						return;
					} else if (nErrorCode == 1004) {
						this.nErrorCode = 1015;
						return;
					} else if (nErrorCode == 1005) {
						this.nErrorCode = 1014;
						return;
					} else if (nErrorCode == 1006) {
						this.nErrorCode = 1013;
						return;
					} else if (nErrorCode == 1007) {
						this.nErrorCode = 1012;
						return;
					} else if (nErrorCode == 1023) {
						this.nErrorCode = 1008;
						return;
					} else if (nErrorCode == 1025) {
						// Server 1025 maps to 1006 and stores the server message as the license
						// error, the same handling vAddUser gives its status 6.
						this.nErrorCode = 1006;

						try {
							String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
							SharedPrefUtil.setAOSLicenseError(mContext, sErrorMessage);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else if(nErrorCode == 1054) {
						this.nErrorCode = 1029;
						return;
					} else if(nErrorCode == 1055) {
						// 1055 is stored under AOS_STATUS_CODE and passed to the caller unchanged
						// as 1055, without parsing the account XML.
						oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1055);
						this.nErrorCode = 1055;
						return;
					} else if (nErrorCode != 1024 && nErrorCode != 1056 && nErrorCode != 1057) {
						this.nErrorCode = 101;
						return;
					}
				}
				// 1024, 1056 and 1057 are account states that still carry a valid result
				if(nErrorCode == 1024) {
					oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1024);
				} else if (nErrorCode == 1056) {
					oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
				} else if (nErrorCode == 1057) {
					oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
					oSharedPreferences.setPreferences("isExpired", true);
				}
				// Reaching here means status 0 or one of the three accepted states; all are
				// reported as 0 unless the device-list check below changes it.
				this.nErrorCode = 0;

				String sXmlResult = soapObjectResponse.getPropertyAsString(2);
				oG9Log.Log("UserManager : authenticateAccount : sXmlResult = " + sXmlResult);
				// The parse fills oParserManager.arDeviceInfo, which the next two checks read.
				oParserManager.vParseAuthenticateXML(sXmlResult);
				
				// An empty device list turns success into 1008, while the multiple-devices flag
				// below is still written, as false.
				if (this.oParserManager.arDeviceInfo.size() == 0) {
					this.nErrorCode = 1008;
				}

				// UserMultipleDevices is rewritten on every accepted response: two parsed devices
				// store true, one or none store false.
				if (this.oParserManager.arDeviceInfo.size() > 1) {
					this.oSharedPreferences.setPreferences("UserMultipleDevices", true);
				}else{
					
					this.oSharedPreferences.setPreferences("UserMultipleDevices", false);
				}
			}
		} catch (SoapFault ex) {
			this.nErrorCode = 1009;
			throw new CustomExceptions(ex, 1009, "UserManager : authenticateAccount");
		} catch (SocketTimeoutException ex) {
			// On a timeout the field records 100 while the thrown exception carries 1010, so
			// callers reading the field and callers catching the exception see different codes.
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 1010, "UserManager : authenticateAccount");
		} catch (IOException ex) {
			if(ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")){
				this.nErrorCode = 100;
				throw new CustomExceptions(ex, 1000, "UserManager : authenticateAccount");
			} else {
				this.nErrorCode = 100;
				throw new CustomExceptions(ex, 100, "UserManager : authenticateAccount");
			}
		} catch (XmlPullParserException ex) {
			this.nErrorCode = 1011;
			throw new CustomExceptions(ex, 1011, "UserManager : authenticateAccount");
		} catch (Exception ex) {
			this.nErrorCode = 101;
			throw new CustomExceptions(ex, 101, "UserManager : authenticateAccount");
		}
	}
	
	/**
	 * Public entry used by requestGuid; it adds nothing beyond the AOS login.
	 */
	public void authenticateAccount() throws CustomExceptions {
		
		authenticateAccountForAOS();
		
	}

	/**
	 * Uses the cached result when the last full authentication is recent enough; see the overload
	 * below.
	 */
	public void authenticateUser() throws CustomExceptions {
		authenticateUser(false);
	}

	/**
	 * The cache window is 86,400,000 ms, which is 24 hours. lastSuccessAuthenticate defaults to 0,
	 * so a device that never authenticated refreshes. Example: success stored at time T and a call
	 * at T plus 3 hours skips the network and sets nErrorCode to 0; a call at T plus 25 hours, or
	 * any forced call, runs vGetAccountDevices and then the account-info request.
	 */
	public void authenticateUser(boolean forceRefresh) throws CustomExceptions {
		long currentTime = System.currentTimeMillis();
		long lastSuccessAuthenticate = oSharedPreferences.getPreferences("last_success_authenticate", 0l);
		// re-authenticate at most once a day unless forced
		if (forceRefresh || currentTime > lastSuccessAuthenticate + 86400000L) {
			// The device list is fetched first; vGetAccountDevices only logs its failures, so the
			// account-info call still runs afterwards.
			vGetAccountDevices();
			authenticateUser("authenticateUser");
		} else {
			this.nErrorCode = 0;
		}
	}

	/**
	 * Same daily cache as authenticateUser(boolean), but the account-info request runs without
	 * fetching the account devices first.
	 */
	public void authenticateUser2(boolean forceRefresh) throws CustomExceptions {
		long currentTime = System.currentTimeMillis();
		long lastSuccessAuthenticate = oSharedPreferences.getPreferences("last_success_authenticate", 0l);
		if (forceRefresh || currentTime > lastSuccessAuthenticate + 86400000L) {
			authenticateUser("authenticateUser");
		} else {
			this.nErrorCode = 0;
		}
	}
	
	/**
	 * Runs the account-info request regardless of the daily cache and drops any exception; the
	 * outcome is visible only in nErrorCode.
	 */
	public void vAuthenticateChart() {
		try{
			authenticateUser("authenticateUser");
		}catch (Exception e) {

		}
	}
	
	/**
	 * The "vMigrateUser" caller name routes the XML to vParseMigrateXML and leaves
	 * last_success_authenticate unchanged; exceptions are dropped, so only nErrorCode reports the
	 * result.
	 */
	public void vMigrateUser() {
		try{
			authenticateUser("vMigrateUser");
		}catch (Exception e) {

		}
	}

	/**
	 * Fetches account info with GetAccountInfoXML, asking for all devices, and checks that this
	 * device is still active. sMethodCaller is both the log label and a switch: "authenticateUser"
	 * parses with vParseAuthenticateXML and may refresh the success time, "vMigrateUser" parses
	 * with vParseMigrateXML, and any other value parses nothing.
	 */
	private void authenticateUser(String sMethodCaller) throws CustomExceptions{
		String sMessage = "UserManager : " + sMethodCaller;
		String sTargetNS = oUtility.getTargetNS("GetAccountInfoXML");

		oG9Log.Log(sMessage + " : Start....");

		try {

			SoapObject oSoapObjectRequest;
			// The AOS flavor builds the request with the default object plus IsNew set to "true";
			// other flavors use the variant without a device ID.
			if (GSUtilities.isAOSFlavor()) {
				oSoapObjectRequest = oUtility.getSoapObjectDefault("GetAccountInfoXML");
				oSoapObjectRequest.addProperty("IsNew", "true");
			} else {
				oSoapObjectRequest = oUtility.getSoapObjectWithoutDeviceID("GetAccountInfoXML");
			}

			oSoapObjectRequest.addProperty("buildNumber", "6.4.6");
			// getAllDevices asks the service to include every device of the account, which the
			// device check below needs in arDeviceInfo.
			oSoapObjectRequest.addProperty("getAllDevices", true);
			oUtility.writeRequestLog(sMessage, oG9Log, oSoapObjectRequest);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObjectRequest);

			GSUtilities.getServiceUrl(mContext).call(sTargetNS, envelope);

			SoapObject soapObjectResponse = (SoapObject) envelope.getResponse();

			if (soapObjectResponse == null) {
				this.nErrorCode = 102;
				return;
			}

			// Local status shadows the field; results for callers are written to this.nErrorCode.
			int nErrorCode = Integer.parseInt(soapObjectResponse.getPropertyAsString(0));
			try {
				String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
				oG9Log.Log(sMessage + " : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
			} catch (Exception ex) {
				oG9Log.Log(sMessage + " : ErrorCode = " + nErrorCode);
			}

			// This table is shorter than the login one: server 1025, 1054 and 1055 are not handled
			// and fall to 101.
			if (nErrorCode != 0) {

				if (nErrorCode == 1000) {
					this.nErrorCode = 1018;
					return;
				} else if (nErrorCode == 1035) {
					this.nErrorCode = 1020;

					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
							mContext.getString(R.string.Notification_ForceUpdate_msg),
							mContext.getString(R.string.Notification_ForceUpdate_Title));

					return;
				} else if (nErrorCode == 1014) {
					this.nErrorCode = 1002;
					return;
				} else if (nErrorCode == 1015) {
					this.nErrorCode = 1003;
					return;
				} else if (nErrorCode == 1023) {
					this.nErrorCode = 1008;
					return;
				} else if (nErrorCode == 1003) {
					this.nErrorCode = 1016;
					return;
				} else if (nErrorCode == 1004) {
					this.nErrorCode = 1015;
					return;
				} else if (nErrorCode == 1005) {
					this.nErrorCode = 1014;
					return;
				} else if (nErrorCode == 1006) {
					this.nErrorCode = 1013;
					return;
				} else if (nErrorCode == 1007) {
					this.nErrorCode = 1012;
					return;
				} else if (nErrorCode != 1024 && nErrorCode != 1056 && nErrorCode != 1057) {
					this.nErrorCode = 101;
					return;
				}
			}
			// 1024, 1056 and 1057 are account states that still carry a valid result
			if (nErrorCode == 1024) {
				oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1024);
			} else if (nErrorCode == 1056) {
				oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
			} else if (nErrorCode == 1057) {
				oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
				oSharedPreferences.setPreferences("isExpired", true);
			}
			this.nErrorCode = 0;

			String sXmlResult = soapObjectResponse.getPropertyAsString(2);
			oG9Log.Log(sMessage + " : sXmlResult = " + sXmlResult);

			if (sMethodCaller.equals("authenticateUser")) {
				oParserManager.vParseAuthenticateXML(sXmlResult);
			} else if (sMethodCaller.equals("vMigrateUser")) {
				oParserManager.vParseMigrateXML(sXmlResult);
			}

			oG9Log.Log(sMessage + " : sXmlResult = Done");

			// The main device ID is matched against each parsed entry; with no matching entry
			// isDeviceExist stays false and the call reports 1008, and a matching but inactive
			// entry gives the same 1008.
			String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			boolean isDeviceExist = false;

			// only the first entry with the main device id decides
			if (oParserManager.arDeviceInfo != null) {
				for (DeviceInfo deviceInfo : oParserManager.arDeviceInfo) {
					if (deviceInfo.getDeviceID().equals(sDeviceID)) {
						isDeviceExist = deviceInfo.getDeviceStatus() == Enumeration.DeviceStatus.Active;
						break;
					}
				}
			}

			// DeviceInfoUtil.readDevicesList runs after parsing, whatever the device check found.
			DeviceInfoUtil.readDevicesList(mContext);

			if (!isDeviceExist) {
				this.nErrorCode = 1008;
			}

			// Same multiple-devices flag as in the login: more than one parsed entry stores true,
			// otherwise false.
			if (oParserManager.arDeviceInfo.size() > 1) {
				oSharedPreferences.setPreferences("UserMultipleDevices", true);
			}else{
				
				oSharedPreferences.setPreferences("UserMultipleDevices", false);
			}

			// The success time is saved only after parsing and the device check have passed.
			if (this.nErrorCode == 0 && sMethodCaller.equals("authenticateUser")) {
				oSharedPreferences.setPreferences("last_success_authenticate", System.currentTimeMillis());
			}

		} catch (SoapFault ex) {

			this.nErrorCode = 1009;
			throw new CustomExceptions(ex, 1009, sMessage);

		} catch (SocketTimeoutException ex) {
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 1010, sMessage);
		} catch (IOException ex) {
			if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
				this.nErrorCode = 100;
				throw new CustomExceptions(ex, 1000, sMessage);
			} else {
				this.nErrorCode = 100;
				throw new CustomExceptions(ex, 100, sMessage);
			}
		} catch (XmlPullParserException ex) {
			this.nErrorCode = 1011;
			throw new CustomExceptions(ex, 1011, sMessage);
		} catch (Exception ex) {
			// A CustomExceptions raised inside the try with 1002, 1003, 1008, 1012, 1025 or 1029
			// is not rethrown: the method sets 1012 and returns normally. Other exceptions set 101
			// and are rethrown wrapped with code 101.
			if(ex instanceof CustomExceptions){
				int errCod = ((CustomExceptions) ex).getErrorCode();
				if(errCod == 1002 || errCod == 1003
						|| errCod == 1008 || errCod == 1012
						|| errCod == 1025 || errCod == 1029){
					this.nErrorCode = 1012;
					return;
				}
			}
			this.nErrorCode = 101;
			throw new CustomExceptions(ex, 101, sMessage);
		}
	}

	/**
	 * Registers this device under the account using the public device fields and, on status 0,
	 * stores the new ID under "deviceID" and resets DeviceUsedSpace to "0". Transport and parse
	 * failures are thrown as CustomExceptions without changing nErrorCode.
	 */
	public void insertDevice() throws CustomExceptions {

		String sDeviceID = "";
		String sTargetNS = oUtility.getTargetNS("InsertDevice");
		oG9Log.Log("UserManager : insertDevice : Start");

		try {

			SoapObject oSoapObjectRequest = oUtility.getSoapObjectWithoutDeviceID("InsertDevice");

			oSoapObjectRequest.addProperty("buildNumber", "6.4.6");
			if (GSUtilities.isAOSFlavor()) {
				oSoapObjectRequest.addProperty("androidVersion", "Android " + this.sAndroidVersion);
			} else {
				oSoapObjectRequest.addProperty("androidVersion", this.sAndroidVersion);
			}
			oSoapObjectRequest.addProperty("imei", this.sIMEI);
			oSoapObjectRequest.addProperty("sn", this.sSerialNumber);
			oSoapObjectRequest.addProperty("modelNo", this.sModelNumber);
			oSoapObjectRequest.addProperty("manufacturer", this.sManufacturer);
			oSoapObjectRequest.addProperty("deviceLanguage", this.sDeviceLanguage);
			oSoapObjectRequest.addProperty("googleDeviceID", "");
			oSoapObjectRequest.addProperty("batteryLevel", this.sBatteryLevel);
			oSoapObjectRequest.addProperty("connectionType", this.sConnectionType);
			oSoapObjectRequest.addProperty("isTablet", this.oUtility.isTabletInGeneral());
			oSoapObjectRequest.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			oSoapObjectRequest.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());
			oUtility.writeRequestLog("UserManager : insertDevice", oG9Log, oSoapObjectRequest);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObjectRequest);

			GSUtilities.getServiceUrl(mContext).call(sTargetNS, envelope);

			SoapObject soapObjectResponse = (SoapObject) envelope.getResponse();
			if (soapObjectResponse == null) {
				this.nErrorCode = 102;
				return;
			}

			int nErrorCode = Integer.parseInt(soapObjectResponse.getPropertyAsString(0));
			// Property 1 is read outside any inner try, so a response carrying only a status is
			// rethrown as code 101.
			String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
			// The device ID is optional: with two or fewer properties sDeviceID stays empty, and a
			// status 0 then stores the empty string as deviceID.
			if (soapObjectResponse.getPropertyCount() > 2) {
				sDeviceID = soapObjectResponse.getPropertyAsString(2);
			}
			try {

				oG9Log.Log("UserManager : insertDevice : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage + " , DeviceID = " + sDeviceID);
			} catch (Exception ex) {
				oG9Log.Log("UserManager : insertDevice : ErrorCode = " + nErrorCode);
			}

			switch (nErrorCode) {

			case 0:
				this.nErrorCode = 0;
				// deviceID is the value later requests read as this device's identity, so it is
				// overwritten only on status 0.
				oSharedPreferences.setPreferences("deviceID", sDeviceID);

				oSharedPreferences.setPreferences("DeviceUsedSpace", "0");
				break;

			case 1:
				this.nErrorCode = 1001;
				break;

			case 14:
				this.nErrorCode = 1026;

				break;

			case 2:
				this.nErrorCode = 1002;

				break;

			case 3:
				this.nErrorCode = 1003;

				break;

			case 4:
				this.nErrorCode = 1004;

				break;

			case 5:
				this.nErrorCode = 1005;

				break;

			case 7:
				this.nErrorCode = 1007;
				break;

			case 9:
				this.nErrorCode = 1019;

				break;

			case 1035:
				this.nErrorCode = 1020;

				G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
				oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
						mContext.getString(R.string.Notification_ForceUpdate_msg),
						mContext.getString(R.string.Notification_ForceUpdate_Title));

				break;
			case 6:
				this.nErrorCode = 1006;

				try{
					sErrorMessage = soapObjectResponse.getPropertyAsString(1);
					SharedPrefUtil.setAOSLicenseError(mContext,sErrorMessage);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 1059 is passed to the caller unchanged, unlike most statuses that are renumbered.
			case 1059: 
				this.nErrorCode = 1059;
				break;
			default:
				this.nErrorCode = 101;
				break;
			}

		} catch (SoapFault ex) {

			throw new CustomExceptions(ex, 1009, "UserManager : insertDevice");

		} catch (SocketTimeoutException ex) {
			throw new CustomExceptions(ex, 1010, "UserManager : insertDevice");
		} catch (IOException ex) {
			// Only the class name of the top frame is searched for "ssl" here, not the whole frame
			// text as in the login methods.
			if (ex.getStackTrace()[0].getClassName().toLowerCase().contains("ssl")) {
				throw new CustomExceptions(ex, 1000, "UserManager : insertDevice");
			} else {
				throw new CustomExceptions(ex, 100, "UserManager : insertDevice");
			}
		} catch (XmlPullParserException ex) {
			throw new CustomExceptions(ex, 1011, "UserManager : insertDevice");
		} catch (Exception ex) {
			throw new CustomExceptions(ex, 101, "UserManager : insertDevice");
		}
	}




    /**
     * Sends this phone's description addressed to an existing device's ID and, on success, takes
     * the returned ID, copies that device's used space and file count into preferences, and
     * applies its stored settings or a fixed default settings XML.
     */
    public void replaceDevice(DeviceInfo pDeviceInfo) throws CustomExceptions {
        String TargetNS = oUtility.getTargetNS("ReplaceDeviceNew");
        oG9Log.Log("UserManager : replaceDevice : Start");
        try {
            // getSoapObject takes the target device ID explicitly, unlike the WithoutDeviceID
            // variant insertDevice uses.
            SoapObject request = oUtility.getSoapObject("ReplaceDeviceNew", pDeviceInfo.getDeviceID());

            // Holds the first nine property names in the order they are added; the remaining
            // properties are added by literal name.
            String[] parameters = {"buildNumber", "androidVersion", "imei", "sn", "modelNo", "manufacturer", "deviceLanguage", "googleDeviceID", "batteryLevel"};
            request.addProperty(parameters[0], "6.4.6");
            // androidVersion is sent as-is, without the AOS-flavor prefix that insertDevice adds.
            request.addProperty(parameters[1], sAndroidVersion);
            request.addProperty(parameters[2], sIMEI);
            request.addProperty(parameters[3], sSerialNumber);
            request.addProperty(parameters[4], sModelNumber);
            request.addProperty(parameters[5], sManufacturer);
            request.addProperty(parameters[6], sDeviceLanguage);
            request.addProperty(parameters[7], "");
            request.addProperty(parameters[8], sBatteryLevel);
            request.addProperty("connectionType", sConnectionType);
            request.addProperty("isTablet",oUtility.isTabletInGeneral());
            request.addProperty("internalSDCard",StorageUtil.getInternalSdcardPath());
            request.addProperty("externalSDCard",StorageUtil.getExternalSdcardPath());


            oUtility.writeRequestLog("UserManager : replaceDevice", oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
            SoapObject soapResult = (SoapObject) envelope.getResponse();

            if (soapResult == null) {
                nErrorCode = 102;
                return;
            }

            int ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
            String ErrorMsg = soapResult.getPropertyAsString(1);
            // Property 2 is read unconditionally; a shorter response throws and is rethrown with
            // code 101.
            String DeviceID = soapResult.getPropertyAsString(2);
            try {
                oG9Log.Log("UserManager : replaceDevice : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg + " , DeviceID = " + DeviceID);
            } catch (Exception e) {
                oG9Log.Log("UserManager : replaceDevice : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 9:
                    nErrorCode = 1019;
                    break;
                case 0:
                    //Success
                    nErrorCode = 0;
                    // A success with an empty device ID is turned into 101 before anything is
                    // stored.
                    if (GSUtilities.isNullOrEmpty(DeviceID)) {
                        nErrorCode = 101;
                        break;
                    }
                    oSharedPreferences.setPreferences("deviceID", DeviceID);
                    // Used space and uploaded-file count come from the DeviceInfo passed in and
                    // are stored as strings, so a used space of 2048 is stored as "2048".
                    oSharedPreferences.setPreferences("DeviceUsedSpace",String.valueOf(pDeviceInfo.getUsedSpace()));
                    oSharedPreferences.setPreferences("UploadedFile",String.valueOf(pDeviceInfo.getTotalCount()));

                    // The device's own settings XML wins; an empty one is replaced by the fixed
                    // default before vParseDeviceSettings runs.
                    if (!GSUtilities.isNullOrEmpty(pDeviceInfo.getDeviceSetting())) {
                        oParserManager.vParseDeviceSettings(pDeviceInfo.getDeviceSetting());
                    } else {
                        oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");
                    }
                    break;
                case 1:
                    nErrorCode = 1001;
                    break;
                case 2:
                    nErrorCode = 1002;
                    break;
                case 3:
                    nErrorCode = 1003;
                    break;
                case 4:
                    nErrorCode = 1004;
                    break;
                case 5:
                    nErrorCode = 1005;
                    break;
                case 6:
                    nErrorCode = 1006;
                    try {
                        String sError = soapResult.getPropertyAsString(1);
                        SharedPrefUtil.setAOSLicenseError(mContext,sError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    nErrorCode = 1007;
                    break;
                case 1035:
                    nErrorCode = 1020;
                    G9NotificationManager notificationManager = new G9NotificationManager(mContext);
                    notificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,mContext.getString(R.string.Notification_ForceUpdate_msg),mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                case 14:
                    nErrorCode = 1026;
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }
        } catch (SoapFault e) {
            throw new CustomExceptions(e, 1009, "UserManager : replaceDevice");
        } catch (SocketTimeoutException e) {
            throw new CustomExceptions(e, 1010, "UserManager : replaceDevice");
        } catch (IOException e) {
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl")) {
                throw new CustomExceptions(e, 1000, "UserManager : replaceDevice");
            }
            throw new CustomExceptions(e, 100, "UserManager : replaceDevice");
        } catch (XmlPullParserException e) {
            throw new CustomExceptions(e, 1011, "UserManager : replaceDevice");
        } catch (Exception e) {
            throw new CustomExceptions(e, 101, "UserManager : replaceDevice");
        }
    }



    /**
     * Like replaceDevice but addressed to BackupDeviceID; on success it stores the returned ID
     * with a used space of "0" instead of copying the source device's figures or settings.
     */
    public void vCloneDevice(String BackupDeviceID) throws CustomExceptions {
        String TargetNS = oUtility.getTargetNS("CloneDevice");
        oG9Log.Log("UserManager : vCloneDevice : Start");
        try {
            SoapObject request = oUtility.getSoapObject("CloneDevice", BackupDeviceID);


            String[] parameters = {"buildNumber", "androidVersion", "imei", "sn", "modelNo", "manufacturer", "deviceLanguage", "googleDeviceID", "batteryLevel"};
            request.addProperty(parameters[0], "6.4.6");
            request.addProperty(parameters[1], sAndroidVersion);
            request.addProperty(parameters[2], sIMEI);
            request.addProperty(parameters[3], sSerialNumber);
            request.addProperty(parameters[4], sModelNumber);
            request.addProperty(parameters[5], sManufacturer);
            request.addProperty(parameters[6], sDeviceLanguage);
            request.addProperty(parameters[7], "");
            request.addProperty(parameters[8], sBatteryLevel);
            request.addProperty("connectionType", sConnectionType);
            request.addProperty("isTablet",oUtility.isTabletInGeneral());
            request.addProperty("internalSDCard",StorageUtil.getInternalSdcardPath());
            request.addProperty("externalSDCard",StorageUtil.getExternalSdcardPath());
            oUtility.writeRequestLog("UserManager : vCloneDevice", oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
            SoapObject soapResult = (SoapObject) envelope.getResponse();

            if (soapResult == null) {
                nErrorCode = 102;
                return;
            }

            int ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
            String ErrorMsg = soapResult.getPropertyAsString(1);
            String DeviceID = soapResult.getPropertyAsString(2);
            try {
                oG9Log.Log("UserManager : vCloneDevice : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg + " , DeviceID = " + BackupDeviceID);
            } catch (Exception e) {
                oG9Log.Log("UserManager : vCloneDevice : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 9:
                    nErrorCode = 1019;
                    break;
                case 0:
                    //Success
                    nErrorCode = 0;
                    // Property 2 is stored without the empty check replaceDevice makes, so an
                    // empty ID would be saved as deviceID.
                    oSharedPreferences.setPreferences("deviceID", DeviceID);
                    oSharedPreferences.setPreferences("DeviceUsedSpace","0");
                    break;
                case 1:
                    nErrorCode = 1001;
                    break;
                case 2:
                    nErrorCode = 1002;
                    break;
                case 3:
                    nErrorCode = 1003;
                    break;
                case 4:
                    nErrorCode = 1004;
                    break;
                case 5:
                    nErrorCode = 1005;
                    break;
                case 6:
                    nErrorCode = 1006;
                    try {
                        String sError = soapResult.getPropertyAsString(1);
                        SharedPrefUtil.setAOSLicenseError(mContext,sError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    nErrorCode = 1007;
                    break;
                case 1035:
                    nErrorCode = 1020;
                    G9NotificationManager notificationManager = new G9NotificationManager(mContext);
                    notificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,mContext.getString(R.string.Notification_ForceUpdate_msg),mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                case 14:
                    nErrorCode = 1026;
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }
        } catch (SoapFault e) {
            throw new CustomExceptions(e, 1009, "UserManager : vCloneDevice");
        } catch (SocketTimeoutException e) {
            throw new CustomExceptions(e, 1010, "UserManager : vCloneDevice");
        } catch (IOException e) {
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl")) {
                throw new CustomExceptions(e, 1000, "UserManager : vCloneDevice");
            }
            throw new CustomExceptions(e, 100, "UserManager : vCloneDevice");
        } catch (XmlPullParserException e) {
            throw new CustomExceptions(e, 1011, "UserManager : vCloneDevice");
        } catch (Exception e) {
            throw new CustomExceptions(e, 101, "UserManager : vCloneDevice");
        }
    }

    /**
     * Same request body and status table as vCloneDevice, but built without a device ID, so no
     * source device is named.
     */
    public void vCopyDevice() throws CustomExceptions {
        String TargetNS = oUtility.getTargetNS("CopyDevice");
        oG9Log.Log("UserManager : vCopyDevice : Start");
        try {
            // All device fields must be set beforehand; the request uses the public fields, not
            // values read from the device here.
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID("CopyDevice");

            String[] parameters = {"buildNumber", "androidVersion", "imei", "sn", "modelNo", "manufacturer", "deviceLanguage", "googleDeviceID", "batteryLevel"};
            request.addProperty(parameters[0], "6.4.6");
            request.addProperty(parameters[1], sAndroidVersion);
            request.addProperty(parameters[2], sIMEI);
            request.addProperty(parameters[3], sSerialNumber);
            request.addProperty(parameters[4], sModelNumber);
            request.addProperty(parameters[5], sManufacturer);
            request.addProperty(parameters[6], sDeviceLanguage);
            request.addProperty(parameters[7], "");
            request.addProperty(parameters[8], sBatteryLevel);
            request.addProperty("connectionType", sConnectionType);
            request.addProperty("isTablet",oUtility.isTabletInGeneral());
            request.addProperty("internalSDCard",StorageUtil.getInternalSdcardPath());
            request.addProperty("externalSDCard",StorageUtil.getExternalSdcardPath());


            oUtility.writeRequestLog("UserManager : vCopyDevice", oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
            SoapObject soapResult = (SoapObject) envelope.getResponse();

            if (soapResult == null) {
                nErrorCode = 102;
                return;
            }

            int ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
            String ErrorMsg = soapResult.getPropertyAsString(1);
            String DeviceID = soapResult.getPropertyAsString(2);
            try {
                oG9Log.Log("UserManager : vCopyDevice : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg + " , DeviceID = " + DeviceID);
            } catch (Exception e) {
                oG9Log.Log("UserManager : vCopyDevice : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 9:
                    nErrorCode = 1019;
                    break;
                case 0:
                    //Success
                    nErrorCode = 0;
                    oSharedPreferences.setPreferences("deviceID", DeviceID);
                    oSharedPreferences.setPreferences("DeviceUsedSpace","0");
                    break;
                case 1:
                    nErrorCode = 1001;
                    break;
                case 2:
                    nErrorCode = 1002;
                    break;
                case 3:
                    nErrorCode = 1003;
                    break;
                case 4:
                    nErrorCode = 1004;
                    break;
                case 5:
                    nErrorCode = 1005;
                    break;
                case 6:
                    nErrorCode = 1006;
                    try {
                        String sError = soapResult.getPropertyAsString(1);
                        SharedPrefUtil.setAOSLicenseError(mContext,sError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    nErrorCode = 1007;
                    break;
                case 1035:
                    nErrorCode = 1020;
                    G9NotificationManager notificationManager = new G9NotificationManager(mContext);
                    notificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,mContext.getString(R.string.Notification_ForceUpdate_msg),mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                case 14:
                    nErrorCode = 1026;
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }
        } catch (SoapFault e) {
            throw new CustomExceptions(e, 1009, "UserManager : vCopyDevice");
        } catch (SocketTimeoutException e) {
            throw new CustomExceptions(e, 1010, "UserManager : vCopyDevice");
        } catch (IOException e) {
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl")) {
                throw new CustomExceptions(e, 1000, "UserManager : vCopyDevice");
            }
            throw new CustomExceptions(e, 100, "UserManager : vCopyDevice");
        } catch (XmlPullParserException e) {
            throw new CustomExceptions(e, 1011, "UserManager : vCopyDevice");
        } catch (Exception e) {
            throw new CustomExceptions(e, 101, "UserManager : vCopyDevice");
        }
    }



    /**
     * Fetches the account's gift list and parses property 2 with vParseGiftXML on status 0. Unlike
     * insertDevice, failures set nErrorCode as well as throwing, so either channel can be read.
     */
    public void vGetAccountGiftsXML() throws CustomExceptions {
        String TargetNS = oUtility.getTargetNS("GetAccountGiftsXML");
        oG9Log.Log("UserManager : vGetAccountGiftsXML : Start");
        try {
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID("GetAccountGiftsXML");

            oUtility.writeRequestLog("UserManager : vGetAccountGiftsXML", oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
            SoapObject soapResult = (SoapObject) envelope.getResponse();

            if (soapResult == null) {
                nErrorCode = 102;
                return;
            }

            int ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
            try {
                String ErrorMsg = soapResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : vGetAccountGiftsXML : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg);
            } catch (Exception e) {
                oG9Log.Log("UserManager : vGetAccountGiftsXML : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    //Success
                    nErrorCode = 0;
                    String sXmlResult = soapResult.getPropertyAsString(2);
                    oG9Log.Log("UserManager : vGetAccountGiftsXML : sXmlResult = " + sXmlResult);
                    // The gift XML is parsed only on status 0; error statuses leave the parser's
                    // previous gift data as it was.
                    oParserManager.vParseGiftXML(sXmlResult);
                    oG9Log.Log("UserManager : vGetAccountGiftsXML : sXmlResult = Done");
                    break;
                case 1003:
                    nErrorCode = 1016;
                    break;
                case 1004:
                    nErrorCode = 1015;
                    break;
                case 1005:
                    nErrorCode = 1014;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1014:
                    nErrorCode = 1002;
                    break;
                case 1000:
                    nErrorCode = 1018;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1035:
                    nErrorCode = 1020;
                    G9NotificationManager notificationManager = new G9NotificationManager(mContext);
                    notificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                default:
                    nErrorCode = 101;
            }
        } catch (SoapFault e) {
            // Each catch writes the field before throwing, and a timeout again records 100 in the
            // field while the exception carries 1010.
            nErrorCode = 1009;
            throw new CustomExceptions(e, 1009, "UserManager : vGetAccountGiftsXML");
        } catch (SocketTimeoutException e) {
            nErrorCode = 100;
            throw new CustomExceptions(e, 1010, "UserManager : vGetAccountGiftsXML");
        } catch (IOException e) {
            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(e, 1000, "UserManager : vGetAccountGiftsXML");
            }
            nErrorCode = 100;
            throw new CustomExceptions(e, 100, "UserManager : vGetAccountGiftsXML");
        } catch (XmlPullParserException e) {
            nErrorCode = 1011;
            throw new CustomExceptions(e, 1011, "UserManager : vGetAccountGiftsXML");
        } catch (Exception e) {
            nErrorCode = 101;
            throw new CustomExceptions(e, 101, "UserManager : vGetAccountGiftsXML");
        }
    }



	/**
	 * Uploads the selection list for the given device. The local TAG shadows the field and is the
	 * full label used in logs and exceptions.
	 */
	public void vInsertDataSelections(String strDeviceID, String SelectionList) throws CustomExceptions {
		String TAG = "UserManager : vInsertDataSelections";
		String METHOD_NAME = "InsertDeviceSelections";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG + " : Start");
		try {
			SoapObject request = oUtility.getSoapObject(METHOD_NAME, strDeviceID);
			request.addProperty("buildNumber", "6.4.6");
			// The selection list is Base64-encoded with GSUtilities.sEncodeBase64 before sending.
			request.addProperty("selections", GSUtilities.sEncodeBase64(SelectionList));
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(NAMESPACE, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			try
			{
				ErrorMessage = response.getPropertyAsString(1);
				oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);
			}catch(Exception err)
			{
				oG9Log.Log(TAG+ " : ErrorCode = "+nError);
			}
			// Only status 0 has an effect: the SendDataSelection flag is cleared and the stored
			// selection removed through vCleanUserDataSelection. Any other status leaves both in
			// place and does not assign nErrorCode.
			if (nError == 0) {
				this.oSharedPreferences.setPreferences("SendDataSelection", false);
				this.oDataStorage.vCleanUserDataSelection();
			}

		}catch (SoapFault e) {
			throw new CustomExceptions(e,1009,TAG);

		}catch (SocketTimeoutException e) {
			throw new CustomExceptions(e,1010,TAG);

		}catch (IOException e) {

			// An SSL class at the top of the stack means the handshake failed
			if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl")) {
				throw new CustomExceptions(e,1000,TAG);
			} else {
				throw new CustomExceptions(e,100,TAG);
			}
		}catch (XmlPullParserException e) {
			throw new CustomExceptions(e,1011,TAG);

		}catch (Exception e) {
			throw new CustomExceptions(e,101,TAG);

		}catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Sends the subscription choice and, on status 0, mirrors it into the IsSubscribe preference.
	 * Exceptions are only logged, with SOAP faults and IO errors both recorded as 100.
	 */
	public void vUpdateUserSubscribe(boolean isSubscribe) {
		String METHOD_NAME = "UpdateUserSubscribeType";
		String TAG = "UserManager : vUpdateUserSubscribe";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG +" : Start");
		try {
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			request.addProperty("isSubscribe",isSubscribe  );
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(NAMESPACE, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			try
			{
				ErrorMessage = response.getPropertyAsString(1);
				oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);
			}catch(Exception err)
			{
				oG9Log.Log(TAG+ " : ErrorCode = "+nError);
			}
			switch (nError) {
				case 0:
				{
					nErrorCode = 0;
					// The preference follows the server only on success, so a failed call keeps
					// the previous choice locally.
					this.oSharedPreferences.setPreferences("IsSubscribe", isSubscribe);
				}
				break;
				case 1035:
				{
					nErrorCode = 1020;
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate , mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				}
				break;
				case 1014:
				{
					// Server 1014 maps to 1012 here, not to 1002 as in the login calls.
					nErrorCode = 1012;
				}
				break;
				default:
				{
					nErrorCode = 101;
				}
				break;
			}

		}catch (SoapFault e) {
			// No exception leaves this method; a caller learns of failure only from nErrorCode.
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (IOException e) {
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (Exception e) {
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
	}

	/**
	 * Sends the settings string built by oUtility.sGenerateUserSetting. Statuses go to nErrorCode;
	 * eAuthenticateMessage is set only on exception paths, as NetworkErorr for SOAP and IO
	 * failures and GeneralErorr otherwise.
	 */
	public void vSaveUserSettings() {
		String METHOD_NAME = "InsertDeviceSettings";
		String TAG = "UserManager : vSaveUserSettings";
		String nameSpace = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG +" : Start");
		try {
			// Built with getSoapObjectDefault, the same variant the location and last-use calls
			// use, unlike the account-level calls that use the WithoutDeviceID variant.
			SoapObject request = oUtility.getSoapObjectDefault(METHOD_NAME);
			request.addProperty("buildNumber", "6.4.6");
			request.addProperty("deviceSettings", oUtility.sGenerateUserSetting());
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(nameSpace, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			try
			{
				ErrorMessage = response.getPropertyAsString(1);
				oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);
			}catch(Exception err)
			{
				oG9Log.Log(TAG+ " : ErrorCode = "+nError);
			}
			switch (nError) {
				case 0:
				{
					nErrorCode = 0;
				}
				break;
				case 1000:
				{
					nErrorCode = 1018;
				}
				break;
				case 1009:
				{
					// Server 1009 maps to 1013, the same app code as server 1006.
					nErrorCode = 1013;
				}
				break;
				case 1023:
				{
					nErrorCode = 1008;
				}
				break;
				case 1035:
				{
					nErrorCode = 1020;
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate , mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				}
				break;
				case 1014:
				{
					nErrorCode = 1002;
				}
				break;
				case 1015:
				{
					nErrorCode = 1003;
				}
				break;
				case 1003:
				{
					nErrorCode = 1016;
				}
				break;
				case 1004:
				{
					nErrorCode = 1015;
				}
				break;
				case 1005:
				{
					nErrorCode = 1014;
				}
				break;
				case 1006:
				{
					nErrorCode = 1013;
				}
				break;
				case 1007:
				{
					nErrorCode = 1012;
				}
				break;
				default:
				{
					nErrorCode = 101;
				}
				break;
			}

		}catch (SoapFault e) {
			nErrorCode = 100;
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (IOException e) {
			nErrorCode = 100;
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (XmlPullParserException e) {
			nErrorCode = 1011;
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (Exception e) {
			nErrorCode = 101;
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
	}

	/**
	 * Reports earned bonus space. On a non-zero status the amount is added to the local
	 * bonus-capacity preference; on status 0 the server's total in property 1 replaces the local
	 * value and the pending bonus entry is removed. Example: a local 100 and a call with 50
	 * answered by status 7 leaves 150 and nErrorCode 101; a later success returning "300" sets
	 * 300.
	 */
	public void UpdateTapjoyBonusSpace(long adsBonusSpace) throws CustomExceptions {
		String TAG = "UserManager : UpdateTapjoyBonusSpace";
		String METHOD_NAME = "UpdateUserAdsSpace";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG+" : Start .......");
		try
		{
			// Create request
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			// Property which holds input parameters
			request.addProperty("adsBonusSpace", adsBonusSpace);
			// Create envelope
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			// call web service
			GSUtilities.getServiceUrl(mContext).call(NAMESPACE, envelope);

			// Get the response
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			if(nError != 0)
			{
				// On the non-zero path property 1 is read without a guard, so a status-only
				// response throws and is rethrown as 101 before the local amount is added.
				ErrorMessage = response.getPropertyAsString(1);
				long TapjoyBonusCapacity = this.oSharedPreferences.getPreferences("TapjoyBonusCapacity", 0l);
				this.oSharedPreferences.setPreferences("TapjoyBonusCapacity", TapjoyBonusCapacity + adsBonusSpace);
				oG9Log.Log(TAG+ " : TapJoyCapacity = "+this.oSharedPreferences.getPreferences("TapjoyBonusCapacity", 0l));
			}
			else
			{
				ErrorMessage = "Success";
			}
			oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);


			switch (nError) {
				case 0:
					// On success property 1 must be a number; Long.parseLong on anything else
					// throws and ends as CustomExceptions 101, leaving the local value unchanged.
					long TapjoyBonusCapacity = Long.parseLong(response.getPropertyAsString(1));
					nErrorCode = 0;
					this.oSharedPreferences.setPreferences("TapjoyBonusCapacity", TapjoyBonusCapacity);
					// The pending hash is rewritten only when the key existed.
					HashMap<String, Object> PendingHash = oDataStorage.sReadPendingRequestsHash();
					if(PendingHash.containsKey("TapJoyPendingTransaction"))
					{
						PendingHash.remove("TapJoyPendingTransaction");
						oDataStorage.vWritePendingRequestsHash(PendingHash);
						oG9Log.Log(TAG+" : Pending Request Removed");
					}
					break;
				case 1035:
					nErrorCode = 1020;
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate , mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
					break;
			}


		}catch (SoapFault e) {
			nErrorCode = 1009;
			oG9Log.Log(TAG+" : EXCEPTION:: SOAP_FAULT_ERROR");
			// The thrown code equals the field value just assigned, so both channels agree in this
			// method; note IO failures use 1018 here.
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (IOException e) {
			nErrorCode = 1018;
			oG9Log.Log(TAG+" : EXCEPTION:: IO_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oG9Log.Log(TAG+" : EXCEPTION:: XMLPULL_PARSER_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (Exception e) {
			nErrorCode = 101;
			oG9Log.Log(TAG+" : EXCEPTION:: GENERAL_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}
	}

	/**
	 * Claims a bonus by type; on status 0 the type is recorded in the more-space map with value 1.
	 * Example: nBonusType 3 puts the entry 3 to 1, replacing any earlier value for 3. Each failure
	 * sets nErrorCode and is rethrown with that same code.
	 */
	public void UpdateBonusSpace(int nBonusType) throws CustomExceptions {
		String TAG = "UserManager : UpdateBonusSpace";
		String METHOD_NAME = "UpdateBonusSpace";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG+" : Start .......");
		try
		{
			// Create request
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			// Property which holds input parameters
			request.addProperty("bonusType", nBonusType);
			// Create envelope
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			// call web service
			GSUtilities.getServiceUrl(mContext).call(NAMESPACE, envelope);

			// Get the response
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			try
			{
				ErrorMessage = response.getPropertyAsString(1);
				oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);
			}catch(Exception err)
			{
				oG9Log.Log(TAG+ " : ErrorCode = "+nError);
			}

			switch (nError) {
				case 0:
					oG9Log.Log(TAG+ " : SUCCESS ....");
					nErrorCode = 0;
					// The map is read, updated and written back as a whole, so the other entries
					// already stored are kept.
					HashMap<Integer, Integer> MoreSpaceHash = this.oDataStorage.sReadMoreSpaceItemHash();
					MoreSpaceHash.put(nBonusType, 1);
					this.oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceHash);
					break;
				case 1035:
					nErrorCode = 1020;
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate , mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
					break;
			}


		}catch (SoapFault e) {
			nErrorCode = 1009;
			oG9Log.Log(TAG+" : EXCEPTION:: SOAP_FAULT_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (IOException e) {
			nErrorCode = 1018;
			oG9Log.Log(TAG+" : EXCEPTION:: IO_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oG9Log.Log(TAG+" : EXCEPTION:: XMLPULL_PARSER_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (Exception e) {
			nErrorCode = 101;
			oG9Log.Log(TAG+" : EXCEPTION:: GENERAL_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}
	}

	/**
	 * Same flow as UpdateBonusSpace, but nBonusType is not sent to the service; it only selects
	 * the map entry marked on success.
	 */
	public void UpdateVideosBonus(int nBonusType) throws CustomExceptions {
		String TAG = "UserManager : UpdateVideosBonus";
		String METHOD_NAME = "UpdateVideosBonus";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG+" : Start .......");
		try
		{
			// Create request
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			// Create envelope
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			// call web service
			GSUtilities.getServiceUrl(mContext).call(NAMESPACE, envelope);

			// Get the response
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			try
			{
				ErrorMessage = response.getPropertyAsString(1);
				oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);
			}catch(Exception err)
			{
				oG9Log.Log(TAG+ " : ErrorCode = "+nError);
			}

			switch (nError) {
				case 0:
					oG9Log.Log(TAG+ " : SUCCESS ....");
					nErrorCode = 0;
					HashMap<Integer, Integer> MoreSpaceHash = this.oDataStorage.sReadMoreSpaceItemHash();
					MoreSpaceHash.put(nBonusType, 1);
					this.oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceHash);
					break;
				case 1035:
					nErrorCode = 1020;
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate , mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
					break;
			}


		}catch (SoapFault e) {
			nErrorCode = 1009;
			oG9Log.Log(TAG+" : EXCEPTION:: SOAP_FAULT_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (IOException e) {
			nErrorCode = 1018;
			oG9Log.Log(TAG+" : EXCEPTION:: IO_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oG9Log.Log(TAG+" : EXCEPTION:: XMLPULL_PARSER_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}catch (Exception e) {
			nErrorCode = 101;
			oG9Log.Log(TAG+" : EXCEPTION:: GENERAL_ERROR");
			throw new CustomExceptions(e,nErrorCode,TAG);
		}
	}


    
    //region WS Methods
    public void vDeleteUser()
    {
        // Deletes the account. Outcomes go only to eAuthenticateMessage, nErrorCode is left
        // unchanged, and exceptions are logged, not thrown.
        String METHOD_NAME = "DeleteUser";
        String SOAP_ACTION = oUtility.getTargetNS("DeleteUser");
        oG9Log.Log("UserManager : vDeleteUser : Start");
        try
        {
            SoapObject mRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
            //Log Request
            oUtility.writeRequestLog("UserManager : vDeleteUser", oG9Log, mRequest);

            SoapSerializationEnvelope mEnvelope = oUtility.getSoapEnvelope(mRequest);
            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext);
            androidHttpTransport.call(SOAP_ACTION, mEnvelope);
            SoapObject mResult = (SoapObject) mEnvelope.getResponse();
            if (mResult == null)
            {
                eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
                return;
            }
            // Local status only; this method never writes the nErrorCode field.
            int nErrorCode = Integer.parseInt(mResult.getPropertyAsString(0));
            try
            {
                String sErrorMessage = mResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : vDeleteUser : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
            }
            catch (Exception e)
            {
                oG9Log.Log("UserManager : vDeleteUser : ErrorCode = " + nErrorCode);
            }
            // Codes not listed here are reported as GeneralErorr.
            switch (nErrorCode)
            {
                case 0:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                    break;
                // 1007 and 1015 share AuthenticationError, and 1023 gives NotLatestDevice.
                case 1007:
                case 1015:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.AuthenticationError;
                    break;
                case 1006:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
                    break;
                case 1023:
                    eAuthenticateMessage=Enumeration.AuthenticateMessage.NotLatestDevice;
                    break;
                default:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
                    break;

            }
        }
        catch (SoapFault se)
        {

            eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
            oUtility.writeExceptionLog(oG9Log, se, "UserManager : vDeleteUser");
        }
        catch (IOException io)
        {
            eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
            oUtility.writeExceptionLog(oG9Log, io, "UserManager : vDeleteUser");
        }
        catch (XmlPullParserException xppe)
        {
            eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
            oUtility.writeExceptionLog(oG9Log, xppe, "UserManager : vDeleteUser");
        }
        catch (Exception e)
        {
            eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
            oUtility.writeExceptionLog(oG9Log, e, "UserManager : vDeleteUser");
        }
    }
    
    /**
     * Reports whether the device is rooted. On status 0 it clears the pending
     * vUpdateUserRootedFlag entry and forces a fresh authentication; any exception, including one
     * thrown by that authentication, stores bIsRooted under the same pending key.
     */
    public void vUpdateUserRootedFlag(boolean bIsRooted)
    {
        String METHOD_NAME = "UpdateUserRootedFlag";
        String SOAP_ACTION = oUtility.getTargetNS("UpdateUserRootedFlag");
        oG9Log.Log("UserManager : vUpdateUserRootedFlag : Start");
        try
        {
            SoapObject mRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
            mRequest.addProperty("isRooted", bIsRooted);

            //Log Request
            oUtility.writeRequestLog("UserManager : vUpdateUserRootedFlag", oG9Log, mRequest);

            SoapSerializationEnvelope mEnvelope = oUtility.getSoapEnvelope(mRequest);
            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext);
            androidHttpTransport.call(SOAP_ACTION, mEnvelope);
            SoapObject mResult = (SoapObject) mEnvelope.getResponse();
            if (mResult == null)
            {
                nErrorCode = 102;
                return;
            }
            // Local status; 1035 and unlisted statuses write this.nErrorCode, while status 0
            // leaves the field to the authentication that follows.
            int nErrorCode = Integer.parseInt(mResult.getPropertyAsString(0));
            String sErrorMessage = "";
            try
            {
                sErrorMessage = mResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : vUpdateUserRootedFlag : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
            }
            catch (Exception e)
            {
                oG9Log.Log("UserManager : vUpdateUserRootedFlag : ErrorCode = " + nErrorCode);
            }
            switch (nErrorCode)
            {
                case 0:
                    HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();
                    if (oHashToken.containsKey("vUpdateUserRootedFlag"))
                    {
                        oHashToken.remove("vUpdateUserRootedFlag");
                        oDataStorage.vWritePendingRequestsHash(oHashToken);
                        oG9Log.Log("UserManager : vUpdateUserRootedFlag : Pending Request Removed");
                    }
                    // authenticateUser(true) bypasses the daily cache. If it throws after the
                    // server accepted the flag, the catch below re-adds the pending entry that was
                    // just removed.
                    authenticateUser(true);
                    break;
                case 1035:
                    // Server reports an outdated app version
                    this.nErrorCode = 1020;
                    G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                    oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                default:
                    this.nErrorCode = 101;
                    break;

            }
        }
        catch (Exception ex)
        {
            // Any failure, from a network error to a non-numeric status, lands here and saves the
            // flag in the pending-request hash under this method's name.
            HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();
            oHashToken.put("vUpdateUserRootedFlag", bIsRooted);
            oDataStorage.vWritePendingRequestsHash(oHashToken);
            oUtility.writeExceptionLog(oG9Log, ex, "UserManager : vUpdateUserRootedFlag");
        }
    }
    
    /**
     * Reports a completed store purchase. amazonMarket selects the alternate service method and
     * omits purchaseToken. Status 0 parses the returned account XML; 1041 and 1042 mark a
     * duplicate token and save it; both clear any pending vUpdateUserTransactionStatus entry, and
     * other outcomes keep it. purchaseState is not sent.
     */
    public void UpgradeUserAccount(String orderId, String ProductId, long TransactionDate, IabHelper.PurchaseState purchaseState, String accountEmail, String PurchaseToken, int type, boolean amazonMarket)
    {
        String METHOD_NAME = amazonMarket ? "AmazonUpgradeUserAccount" : "UpgradeUserAccount";

        String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
        oG9Log.Log("UserManager : UpgradeUserAccount : Start....");
        
        try
        {
            oG9Log.Log("PURCHASE_FLOW", "Creating SOAP request object for method: " + METHOD_NAME);
            SoapObject mRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
            
            oG9Log.Log("PURCHASE_FLOW", "Adding request properties:");
            mRequest.addProperty("accountEmail", accountEmail);
            oG9Log.Log("PURCHASE_FLOW", "  - accountEmail: " + accountEmail);
            mRequest.addProperty("orderID", orderId);
            oG9Log.Log("PURCHASE_FLOW", "  - orderID: " + orderId);
            mRequest.addProperty("productID", ProductId);
            oG9Log.Log("PURCHASE_FLOW", "  - productID: " + ProductId);
            mRequest.addProperty("transactionDate", TransactionDate);
            oG9Log.Log("PURCHASE_FLOW", "  - transactionDate: " + TransactionDate);
            // purchaseToken is not sent for Amazon purchases
            if (!amazonMarket)
            {
                mRequest.addProperty("purchaseToken", PurchaseToken);
                // Only the token's length is logged, not its value.
                oG9Log.Log("PURCHASE_FLOW", "  - purchaseToken: " + (GSUtilities.isNullOrEmpty(PurchaseToken) ? "EMPTY" : "[EXISTS - " + PurchaseToken.length() + " chars]"));
            }
            else
            {
                oG9Log.Log("PURCHASE_FLOW", "  - purchaseToken: SKIPPED (Amazon purchase)");
            }
            mRequest.addProperty("type", type);
            oG9Log.Log("PURCHASE_FLOW", "  - type: " + type);

            // Log Request
            oUtility.writeRequestLog("UserManager : UpgradeUserAccount", oG9Log, mRequest);
            oG9Log.Log("PURCHASE_FLOW", "SOAP request built successfully");

            oG9Log.Log("PURCHASE_FLOW", "Creating SOAP envelope...");
            SoapSerializationEnvelope mEnvelope = oUtility.getSoapEnvelope(mRequest);
            oG9Log.Log("PURCHASE_FLOW", "SOAP envelope created successfully");

            oG9Log.Log("PURCHASE_FLOW", "Establishing HTTP transport with 30-minute timeout...");
            // The transport timeout is 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes, far
            // longer than the default transport used by most calls.
            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000);
            oG9Log.Log("PURCHASE_FLOW", "Initiating server call to: " + SOAP_ACTION);

            // Time the server call
            long startTime = System.currentTimeMillis();
            // The call is bracketed by wall-clock reads so the log records its duration in
            // milliseconds.
            androidHttpTransport.call(SOAP_ACTION, mEnvelope);
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            oG9Log.Log("PURCHASE_FLOW", "Server call completed in " + duration + "ms");

            oG9Log.Log("PURCHASE_FLOW", "Processing server response...");
            SoapObject mResult = (SoapObject) mEnvelope.getResponse();
            // A null response sets GeneralErorr and returns; the finally block below still runs
            // and logs completion.
            if (mResult == null)
            {
                // No response received from server - treat as a general failure
                oG9Log.Log("PURCHASE_FLOW", "ERROR: Server response is null");
                eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
                return;
            }
            oG9Log.Log("PURCHASE_FLOW", "Server response received successfully");

            oG9Log.Log("PURCHASE_FLOW", "Parsing server response...");
            int nErrorCode = Integer.parseInt(mResult.getPropertyAsString(0));
            oG9Log.Log("PURCHASE_FLOW", "Server error code: " + nErrorCode);

            try
            {
                String sErrorMessage = mResult.getPropertyAsString(1);
                oG9Log.Log("PURCHASE_FLOW", "Server error message: " + sErrorMessage);
                oG9Log.Log("UserManager : UpgradeUserAccount : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
            }
            catch (Exception e)
            {
                oG9Log.Log("PURCHASE_FLOW", "No error message in server response");
                oG9Log.Log("UserManager : UpgradeUserAccount : ErrorCode = " + nErrorCode);
            }

            // Read existing pending requests to update/cleanup if needed
            oG9Log.Log("PURCHASE_FLOW", "Reading pending requests from storage...");
            // The pending-request hash is read once before the switch and written back only when
            // an entry is removed.
            HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();
            oG9Log.Log("PURCHASE_FLOW", "Pending requests count: " + oHashToken.size());

            oG9Log.Log("PURCHASE_FLOW", "Processing server response based on error code...");
            switch (nErrorCode)
            {
                case 0:
                    oG9Log.Log("PURCHASE_FLOW", "SUCCESS: Purchase upgrade accepted by server");
                    // The account XML in property 2 is parsed before the pending entry is removed,
                    // so a parse exception leaves the entry in place and ends as GeneralErorr.
                    String sXmlResult = mResult.getPropertyAsString(2);
                    oG9Log.Log("PURCHASE_FLOW", "Server XML result length: " + (GSUtilities.isNullOrEmpty(sXmlResult) ? "EMPTY" : sXmlResult.length() + " chars"));
                    oG9Log.Log("UserManager : UpgradeUserAccount : sXmlResult = " + sXmlResult);
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                    // Persist updated user/account state from server response
                    oG9Log.Log("PURCHASE_FLOW", "Parsing authentication XML from server...");
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    oG9Log.Log("PURCHASE_FLOW", "Authentication XML parsed successfully");
                    // Remove a pending transaction status update, if any
                    if (oHashToken.containsKey("vUpdateUserTransactionStatus"))
                    {
                        oG9Log.Log("PURCHASE_FLOW", "Removing pending transaction status update request");
                        oHashToken.remove("vUpdateUserTransactionStatus");
                        oDataStorage.vWritePendingRequestsHash(oHashToken);
                        oG9Log.Log("UserManager : UpgradeUserAccount : Pending Request Removed");
                        oG9Log.Log("PURCHASE_FLOW", "Pending request removed from storage");
                    }
                    else
                    {
                        oG9Log.Log("PURCHASE_FLOW", "No pending transaction status update request found");
                    }
                    break;
                case 1009:
                    // Database error on server side
                    oG9Log.Log("PURCHASE_FLOW", "ERROR 1009: Database error on server");
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
                    break;
                case 1006:
                    // Server-side internal error
                    oG9Log.Log("PURCHASE_FLOW", "ERROR 1006: Server internal exception");
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
                    break;
                case 1041:
                case 1042:
                    // Duplicate purchase token detected
                    oG9Log.Log("PURCHASE_FLOW", "ERROR " + nErrorCode + ": Duplicate purchase token detected");
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.DuplicateToken;
                    // Save the attempted purchase token
                    oG9Log.Log("PURCHASE_FLOW", "Saving purchase token to preferences: " + (GSUtilities.isNullOrEmpty(PurchaseToken) ? "EMPTY" : "[EXISTS - " + PurchaseToken.length() + " chars]"));
                    // A duplicate-token answer stores the attempted token under the PurchaseToken
                    // preference, overwriting any earlier one.
                    oSharedPreferences.setPreferences("PurchaseToken", PurchaseToken);
                    if (oHashToken.containsKey("vUpdateUserTransactionStatus"))
                    {
                        oG9Log.Log("PURCHASE_FLOW", "Removing pending transaction status update request (duplicate token)");
                        oHashToken.remove("vUpdateUserTransactionStatus");
                        oDataStorage.vWritePendingRequestsHash(oHashToken);
                        oG9Log.Log("UserManager : UpgradeUserAccount : Pending Request Removed");
                        oG9Log.Log("PURCHASE_FLOW", "Pending request removed from storage (duplicate token)");
                    }
                    else
                    {
                        oG9Log.Log("PURCHASE_FLOW", "No pending transaction status update request found (duplicate token)");
                    }
                    break;
                default:
                    // Unknown error code - general failure
                    oG9Log.Log("PURCHASE_FLOW", "ERROR " + nErrorCode + ": Unknown/unhandled error code from server");
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
                    break;
            }
        }
        catch (SoapFault se)
        {
            oG9Log.Log("PURCHASE_FLOW", "SOAP FAULT: Network error during server communication");
            oG9Log.Log("PURCHASE_FLOW", "SOAP Fault details: " + se.getMessage());
            eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
            oUtility.writeExceptionLog(oG9Log, se, "UserManager : UpgradeUserAccount");
        }
        catch (IOException io)
        {
            oG9Log.Log("PURCHASE_FLOW", "IO EXCEPTION: Network connectivity issue during server communication");
            oG9Log.Log("PURCHASE_FLOW", "IOException details: " + io.getMessage());
            eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
            oUtility.writeExceptionLog(oG9Log, io, "UserManager : UpgradeUserAccount");
        }
        catch (XmlPullParserException xppe)
        {
            oG9Log.Log("PURCHASE_FLOW", "XML PARSER EXCEPTION: Failed to parse server response");
            oG9Log.Log("PURCHASE_FLOW", "XmlPullParserException details: " + xppe.getMessage());
            eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
            oUtility.writeExceptionLog(oG9Log, xppe, "UserManager : UpgradeUserAccount");
        }
        catch (Exception ex)
        {
            oG9Log.Log("PURCHASE_FLOW", "GENERAL EXCEPTION: Unexpected error during purchase upgrade");
            oG9Log.Log("PURCHASE_FLOW", "Exception type: " + ex.getClass().getSimpleName() + ", Message: " + ex.getMessage());
            eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
            oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpgradeUserAccount");
        }
        finally
        {
            // Runs on every path, including the early return on a null response, and only writes
            // closing log lines.
            oG9Log.Log("PURCHASE_FLOW", "Cleaning up HTTP transport resources...");
            oG9Log.Log("PURCHASE_FLOW", "=== UpgradeUserAccount COMPLETED ===");
        }
    }

    /**
     * Flag-based variant of the upgrade. The pending entry is keyed by the flag's decimal string,
     * so Flag 4 clears "4" on status 0 or on a duplicate token (1041 or 1042); other outcomes keep
     * it. Capacity and RequestStatus are forwarded unchanged.
     */
    public void UpgradeUserAccountFlags(long Flag, long Capacity, int RequestStatus, String orderID, String ProductId, long TransactionDate, IabHelper.PurchaseState purchaseState, String Email, String PurchaseToken, int type, boolean amazonMarket)
    {
        String METHOD_NAME = "";
        if (amazonMarket)
            METHOD_NAME = "AmazonUpgradeUserAccountFlags";
        else
            METHOD_NAME = "UpgradeUserAccountFlags";

        String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
        oG9Log.Log("UserManager : UpgradeUserAccountFlags : Start....");
        try
        {
            SoapObject mRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
            mRequest.addProperty("accountEmail", Email);
            mRequest.addProperty("orderID", orderID);
            mRequest.addProperty("productID", ProductId);
            mRequest.addProperty("transactionDate", TransactionDate);
            if (!amazonMarket)
                mRequest.addProperty("purchaseToken", PurchaseToken);
            mRequest.addProperty("flag", Flag);
            mRequest.addProperty("capacity", Capacity);
            mRequest.addProperty("requeststatus", RequestStatus);
            mRequest.addProperty("type", type);

            //Log Request
            oUtility.writeRequestLog("UserManager : UpgradeUserAccountFlags", oG9Log, mRequest);

            SoapSerializationEnvelope mEnvelope = oUtility.getSoapEnvelope(mRequest);
            // Same 30-minute transport timeout as UpgradeUserAccount.
            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000);
            androidHttpTransport.call(SOAP_ACTION, mEnvelope);
            SoapObject mResult = (SoapObject) mEnvelope.getResponse();
            if (mResult == null)
            {
                eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
                return;
            }
            int nErrorCode = Integer.parseInt(mResult.getPropertyAsString(0));

            try
            {
                String sErrorMessage = mResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : UpgradeUserAccountFlags : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
            }
            catch (Exception e)
            {
                oG9Log.Log("UserManager : UpgradeUserAccountFlags : ErrorCode = " + nErrorCode);
            }

            // The hash is read before the switch even for statuses that never touch it.
            HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();

            switch (nErrorCode)
            {
                case 0:

                    String sXmlResult = mResult.getProperty(2).toString();
                    oG9Log.Log("UserManager : UpgradeUserAccountFlags : sXmlResult = " + sXmlResult);
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    // The key is derived again from Flag here, so the caller must have saved the
                    // pending request under String.valueOf of the same flag for it to be cleared.
                    String sPendingKey = String.valueOf(Flag);
                    if (oHashToken.containsKey(sPendingKey))
                    {
                        oHashToken.remove(sPendingKey);
                        oDataStorage.vWritePendingRequestsHash(oHashToken);
                        oG9Log.Log("UserManager : UpgradeUserAccountFlags : Pending Request Removed");
                    }

                    break;
                case 1009:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
                    break;
                case 1006:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
                    break;
                case 1041:
                case 1042:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.DuplicateToken;
                    String pendingKey = String.valueOf(Flag);
                    if (oHashToken.containsKey(pendingKey))
                    {
                        oHashToken.remove(pendingKey);
                        oDataStorage.vWritePendingRequestsHash(oHashToken);
                        oG9Log.Log("UserManager : UpgradeUserAccountFlags : Pending Request Removed");
                    }
                    break;
                default:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
                    break;
            }
        }
        catch (SoapFault se)
        {

            eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
            oUtility.writeExceptionLog(oG9Log, se, "UserManager : UpgradeUserAccountFlags");
        }
        catch (IOException io)
        {
            eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
            oUtility.writeExceptionLog(oG9Log, io, "UserManager : UpgradeUserAccountFlags");
        }
        catch (XmlPullParserException xppe)
        {
            eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
            oUtility.writeExceptionLog(oG9Log, xppe, "UserManager : UpgradeUserAccountFlags");
        }
        catch (Exception ex)
        {
            eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
            oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpgradeUserAccountFlags");
        }
    }
    
    //endregion



	// region Public Methods

	public void UpgradeUserAccountBonusPlan(String sOrderID,
			String sProductId, long lTransactionDate,
			IabHelper.PurchaseState ePurchaseState, String sEmail, String sGoogleProductId) {
		// Reports a bonus-plan purchase, sending sGoogleProductId as purchaseToken. Status 0
		// parses the returned account XML and removes the InsertExtraBonusPlanTransaction pending
		// entry; 1006 and 1009 give InternalException and DBError and keep the entry.
		// ePurchaseState is not sent.
		Object oXmlResult = null;
		SoapObject request = null;
		SoapSerializationEnvelope envelope = null;
		final String TARGET_NS = oUtility
				.getTargetNS("UpgradeUserAccountBonusPlan");
		int iErrorCode = 0;
		oG9Log.Log("UserManager : UpgradeUserAccountBonusPlan : Start....");
		try {
			request = oUtility
					.getSoapObjectWithoutDeviceID("UpgradeUserAccountBonusPlan");

			request.addProperty("accountEmail", sEmail);
			request.addProperty("orderID", sOrderID);
			request.addProperty("productID", sProductId);
			request.addProperty("transactionDate", lTransactionDate);
			// Unlike the other purchase calls, the token is sent unconditionally because there is
			// no alternate-market branch.
			request.addProperty("purchaseToken", sGoogleProductId);

			oUtility.writeRequestLog(
					"UserManager : UpgradeUserAccountBonusPlan", oG9Log,
					request);
			envelope = oUtility.getSoapEnvelope(request);
			// 1800000 ms is the same 30-minute timeout used by the other purchase calls.
			GSUtilities.getServiceUrl(mContext, 1800000).call(TARGET_NS, envelope);
			Object response = envelope.getResponse();

			if (response == null) {
				eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			} else {
				SoapObject rootResponse = (SoapObject) response;
				iErrorCode = Integer.parseInt(rootResponse
						.getPropertyAsString(0));
				try {
					String sErrorMessage = rootResponse
							.getPropertyAsString(1);
					oG9Log.Log("UserManager : UpgradeUserAccountBonusPlan : ErrorCode = "
							+ iErrorCode + " , ErrorMsg = " + sErrorMessage);
				} catch (Exception e) {
					oG9Log.Log("UserManager : UpgradeUserAccountBonusPlan : ErrorCode = "
							+ iErrorCode);
				}
				switch (iErrorCode) {
				case 0: // Success
					oXmlResult = rootResponse.getProperty(2);
					String sXmlResult = oXmlResult.toString();
					oG9Log.Log("UserManager : UpgradeUserAccountBonusPlan : sXmlResult = " + sXmlResult);
					eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					oParserManager.vParseAuthenticateXML(sXmlResult);

					// The pending hash is read only on success here, so error statuses never
					// rewrite it.
					HashMap<String, Object> htPending = oDataStorage
							.sReadPendingRequestsHash();
					if (htPending.containsKey("InsertExtraBonusPlanTransaction")) {
						htPending.remove("InsertExtraBonusPlanTransaction");
						oDataStorage.vWritePendingRequestsHash(htPending);
						oG9Log.Log("UserManager : UpgradeUserAccountBonusPlan : Pending Request Removed");
					}
					break;

				case 1006: // Internal exception
					eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
					break;
				case 1009: // DB Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
					break;
				default:
					eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
					break;
				}
			}

		} catch (SoapFault e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountBonusPlan");
		} catch (IOException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountBonusPlan");
		} catch (XmlPullParserException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountBonusPlan");
		} catch (Exception e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountBonusPlan");
		}
	}

	public void UpgradeUserAccountGiftPlan(String sOrderID, String sProductId,
			long lTransactionDate, IabHelper.PurchaseState ePurchaseState, String sEmail,
			String sGoogleProductId, int iPackCount, boolean bAmazonPurchase) {
		// Reports a gift purchase through PurchaseGift or, when bAmazonPurchase is true, its
		// alternate service without purchaseToken. Success stores the gift URL from property 2 and
		// token from property 3 through WriteGiftPurchaseInfo; success and both duplicate codes
		// clear the UpgradeUserAccountGiftPlan pending entry.
		int iErrorCode = 0;
		SoapObject request = null;
		SoapSerializationEnvelope envelope = null;
		String methodName = "";
		if(bAmazonPurchase)
			methodName = "AmazonPurchaseGift";
		else
			methodName = "PurchaseGift";
		final String TARGET_NS = oUtility.getTargetNS(methodName);
		oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : Start....");
		try {
			request = oUtility
					.getSoapObjectWithoutDeviceID(methodName);

			request.addProperty("accountEmail", sEmail);
			request.addProperty("orderID", sOrderID);
			request.addProperty("productID", sProductId);
			request.addProperty("transactionDate", lTransactionDate);
			// The token is omitted for the alternate-market purchase, matching the other purchase
			// calls.
			if(!bAmazonPurchase)
				request.addProperty("purchaseToken", sGoogleProductId);

			oUtility.writeRequestLog(
					"UserManager : UpgradeUserAccountGiftPlan", oG9Log,
					request);
			envelope = oUtility.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext, 1800000).call(TARGET_NS, envelope);
			Object response = envelope.getResponse();

			if (response == null) {
				eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			} else {
				SoapObject rootResponse = (SoapObject) response;
				iErrorCode = Integer.parseInt(rootResponse
						.getPropertyAsString(0));
				try {
					String sErrorMessage = rootResponse
							.getPropertyAsString(1);
					// Properties 2 and 3 are read here only for the log; if either is missing the
					// shorter log line is written, but a status 0 then fails again when storing
					// the gift and ends as GeneralErorr with the pending entry kept.
					String sGiftURL= rootResponse.getProperty(2).toString();
					String sGiftToken= rootResponse.getProperty(3).toString();
					// The gift token is not written to the log in clear text
					oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : ErrorCode = "
							+ iErrorCode + " , ErrorMsg = " + sErrorMessage + " , GiftURL = " + sGiftURL + " , GiftToken = " + (sGiftToken.isEmpty() ? "" : "***"));
				} catch (Exception e) {
					oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : ErrorCode = "
							+ iErrorCode);
				}
				HashMap<String, Object> htPending = oDataStorage
						.sReadPendingRequestsHash();
				switch (iErrorCode) {
				case 0: // Success
					eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					// The stored gift record takes the token and URL straight from the response,
					// in that order of properties 3 and 2.
					GiftPurchaseInfo gpiInfo = new GiftPurchaseInfo();
					gpiInfo.SetGiftToken(rootResponse.getProperty(3).toString());
					gpiInfo.SetGiftUrl(rootResponse.getProperty(2).toString());
					oDataStorage.WriteGiftPurchaseInfo(gpiInfo);
					if (htPending.containsKey("UpgradeUserAccountGiftPlan")) {
						htPending.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(htPending);
						oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : Pending Request Removed");
					}
					break;

				// 1041 and 1042 give different outcomes, DuplicateTransaction and DuplicateToken,
				// but both drop the pending entry.
				case 1041: // Duplicate transaction
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DuplicateTransaction;
					if (htPending.containsKey("UpgradeUserAccountGiftPlan")) {
						htPending.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(htPending);
						oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : Pending Request Removed");

					}
					break;

				case 1042: // Duplicate purchaseToken
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DuplicateToken;
					if (htPending.containsKey("UpgradeUserAccountGiftPlan")) {
						htPending.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(htPending);
						oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : Pending Request Removed");

					}
					break;

				case 1006: // Internal exception
					eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
					break;
				case 1009: // DB Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
					break;					
				default:
					eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
					break;
				}
			}

		} catch (SoapFault e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountGiftPlan");
		} catch (IOException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountGiftPlan");
		} catch (XmlPullParserException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountGiftPlan");
		} catch (Exception e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : UpgradeUserAccountGiftPlan");
		}
	}

	/**
	 * Invites contacts from an e-mail-to-name map and returns the outcome's string form. Every
	 * path assigns eAuthenticateMessage before the return, so the result reflects this call.
	 */
	public String vInviteFriends(HashMap<String, String> emailName,
			String sMessage, String sInviteEmailTitle) {
		final String TARGET_NS = oUtility.getTargetNS("InviteNewFriends");
		oG9Log.Log("UserManager : InviteNewFriends : Start");
		try {
			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID("InviteNewFriends");
			request.addProperty("message", sMessage);
			// Line breaks are removed from the title before it is sent.
			request.addProperty("name", sInviteEmailTitle.replace("\n", ""));
			request.addProperty("deviceLanguage", sDeviceLanguage);

			// The request is logged before the e-mail and name lists are attached, so the log
			// shows only the message fields.
			oUtility.writeRequestLog("UserManager : InviteNewFriends", oG9Log,
					request);

			// E-mails and names go out as two parallel lists. Both are filled by iterating the key
			// set of the same unmodified HashMap, which yields the same order each time, so
			// position i in names belongs to position i in emails. Names are Base64-encoded;
			// e-mails are sent as-is.
			SoapObject emails = new SoapObject("Genie9", "emails");
			Iterator<String> itE = emailName.keySet().iterator();
			while (itE.hasNext()) {
				emails.addProperty("string", itE.next());
			}
			SoapObject names = new SoapObject("Genie9", "names");
			Iterator<String> itN = emailName.keySet().iterator();
			while (itN.hasNext()) {
				String email = itN.next();
				names.addProperty("string",
						GSUtilities.sEncBase64(emailName.get(email)));
			}

			request.addSoapObject(emails);
			request.addSoapObject(names);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);
			// The 1800000 ms timeout is 30 minutes, as in the purchase calls.
			GSUtilities.getServiceUrl(mContext, 1800000).call(TARGET_NS, envelope);
			Object response = envelope.getResponse();
			if (response == null) {
				eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			} else {
				SoapObject rootResponse = (SoapObject) response;
				int iErrorCode = Integer.parseInt(rootResponse
						.getPropertyAsString(0));
				try {
					String sErrorMessage = rootResponse
							.getPropertyAsString(1);
					oG9Log.Log("UserManager : InviteNewFriends : ErrorCode = "
							+ iErrorCode + " , ErrorMsg = " + sErrorMessage);
				} catch (Exception e) {
					oG9Log.Log("UserManager : InviteNewFriends : ErrorCode = "
							+ iErrorCode);
				}
				switch (iErrorCode) {
				case 0: // Success
					eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					break;
				case 1006: // Internal exception
					eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
					break;
				case 1009: // DB Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
					break;
				default:
					eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
					break;
				}
			}
		} catch (SoapFault e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : InviteNewFriends");
		} catch (IOException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : InviteNewFriends");
		} catch (XmlPullParserException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : InviteNewFriends");
		} catch (Exception e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : InviteNewFriends");
		}
		// String.valueOf renders the enum constant's string form, for example the text of Success
		// after a status 0.
		return String.valueOf(eAuthenticateMessage);
	}

	public void vUpdateDeviceLocation(String sLatitude, String sLongitude,
			int iProvider, String sAccuracy, int iBatteryLevel,
			Boolean bGpsEnabled) {

		// Uploads a location sample with accuracy, GPS state and battery level. Success sets
		// Success and parses the returned account XML; 1006 and 1009 set their outcomes; other
		// statuses and every exception leave eAuthenticateMessage and nErrorCode as they were.
		final String TARGET_NS = oUtility.getTargetNS("UpdateDeviceLocation");
		oG9Log.Log("UserManager : vUpdateDeviceLocation : Start");
		try {

			SoapObject request = oUtility
					.getSoapObjectDefault("UpdateDeviceLocation");
			request.addProperty("buildNumber", "6.4.6");
			request.addProperty("latitude", sLatitude);
			request.addProperty("longitude", sLongitude);
			request.addProperty("provider", iProvider);
			request.addProperty("accuracy", sAccuracy);
			request.addProperty("gpsEnabled", bGpsEnabled);
			// The battery level is sent under "batterylevel" in lower case, unlike the
			// "batteryLevel" key of the device calls.
			request.addProperty("batterylevel", iBatteryLevel);

			oUtility.writeRequestLog("UserManager : vUpdateDeviceLocation",
					oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext).call(TARGET_NS, envelope);
			Object response = envelope.getResponse();
			if (response == null) {
				eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			} else {
				SoapObject rootResponse = (SoapObject) response;
				int iErrorCode = Integer.parseInt(rootResponse
						.getPropertyAsString(0));

				try {
					String sErrorMessage = rootResponse
							.getPropertyAsString(1);
					oG9Log.Log("UserManager : vUpdateDeviceLocation : ErrorCode = "
							+ iErrorCode + " , ErrorMsg = " + sErrorMessage);
				} catch (Exception e) {
					oG9Log.Log("UserManager : vUpdateDeviceLocation : ErrorCode = "
							+ iErrorCode);
				}

				switch (iErrorCode) {
				case 0: // Success
					eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					String sXmlResult = rootResponse.getPropertyAsString(2);
					oG9Log.Log("UserManager : vUpdateDeviceLocation : sXmlResult = " + sXmlResult);
					oParserManager.vParseAuthenticateXML(sXmlResult);
					break;
				case 1006: // Internal exception
					eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
					break;
				case 1009: // DB Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
					break;
				default:
					break;
				}
			}
		} catch (SoapFault e) {
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : vUpdateDeviceLocation");
		} catch (SocketTimeoutException e) {
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : vUpdateDeviceLocation");
		} catch (IOException e) {
			if(e.getStackTrace()[0].toString().toLowerCase().contains("ssl")){
				oUtility.writeExceptionLog(oG9Log, e,
						"UserManager : vUpdateDeviceLocation");	
			}else{
				oUtility.writeExceptionLog(oG9Log, e,
						"UserManager : vUpdateDeviceLocation");				
			}
		} catch (XmlPullParserException e) {
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : vUpdateDeviceLocation");
		} catch (Exception e) {
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : vUpdateDeviceLocation");
		}
	}

	/**
	 * Fetches friends who joined and returns oParserManager.InvitedFriends on every path, so after
	 * a failure the caller gets whatever that list held before.
	 */
	public ArrayList<ContactInviteInfo> aGetJoinedFriends() {
		final String TARGET_NS = oUtility.getTargetNS("GetUserFriends");
		oG9Log.Log("UserManager : aGetJoinedFriends : Start");

		try {
			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID("GetUserFriends");

			oUtility.writeRequestLog("UserManager : aGetJoinedFriends", oG9Log,
					request);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext).call(TARGET_NS, envelope);

			Object response = envelope.getResponse();

			if (response == null) {
				eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			} else {
				SoapObject rootResponse = (SoapObject) response;
				int iErrorCode = Integer.parseInt(rootResponse
						.getPropertyAsString(0));
				try {
					String sErrorMessage = rootResponse
							.getPropertyAsString(1);
					oG9Log.Log("UserManager : aGetJoinedFriends : ErrorCode = "
							+ iErrorCode + " , ErrorMsg = " + sErrorMessage);
				} catch (Exception e) {
					oG9Log.Log("UserManager : aGetJoinedFriends : ErrorCode = "
							+ iErrorCode);
				}
				switch (iErrorCode) {
				case 0: // Success
					String sXmlResult = rootResponse.getPropertyAsString(2);
					oG9Log.Log("UserManager : aGetJoinedFriends : sXmlResult = " + sXmlResult);
					eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					// The parser fills InvitedFriends, which the return statement reads after the
					// switch.
					oParserManager.vParseJoinedFriendsXML(sXmlResult);
					break;
				case 1006: // InternalException
					eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
					break;
				case 1009: // DB Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
					break;
				// 1014 maps to AuthenticationError here, a case the other outcome-based calls do
				// not list.
				case 1014: // Authentication Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.AuthenticationError;
					break;
				default:
					eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
					break;
				}
			}
		} catch (SoapFault e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : aGetJoinedFriends");
		} catch (IOException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : aGetJoinedFriends");
		} catch (XmlPullParserException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : aGetJoinedFriends");
		} catch (Exception e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e,
					"UserManager : aGetJoinedFriends");
		}
		return oParserManager.InvitedFriends;
	}



	/**
	 * Sends the push token for this device with a 30-minute transport timeout; results go to
	 * eAuthenticateMessage only, and exceptions are logged.
	 */
	public void UpdateUserGoogleDeviceID(String fcmToken) {
		String liveServiceUrl = oUtility.getTargetNS("UpdateDeviceGoogleDeviceID");
		oG9Log.Log("UserManager : UpdateUserGoogleDeviceID : Start");

		try {
			SoapObject request = oUtility.getSoapObjectDefault("UpdateDeviceGoogleDeviceID");
			request.addProperty("buildNumber", "6.4.6");
			request.addProperty("googleDeviceID", fcmToken);

			oUtility.writeRequestLog("UserManager : UpdateUserGoogleDeviceID", oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			// The token is stored locally only in the status 0 branch below, so a failed update
			// keeps the previously stored token.
			GSUtilities.getServiceUrl(mContext, 1800000).call(liveServiceUrl, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response == null) {
				eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			} else {
				int nErrorCode = Integer.parseInt(response.getPropertyAsString(0));
				try {
					String sErrorMsg = response.getPropertyAsString(1);
					oG9Log.Log("UserManager : UpdateUserGoogleDeviceID : ErrorCode = " + nErrorCode + " , " + "ErrorMsg = " + sErrorMsg);
				} catch (Exception ex) {
					oG9Log.Log("UserManager : UpdateUserGoogleDeviceID : ErrorCode = " + nErrorCode);
				}
				switch (nErrorCode) {
					case 0:
						// The token is stored locally only after the server accepts it.
						eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
						oG9Log.Log("Firebase FCM Token updated successfully");
						SharedPrefUtil.setFCMToken(mContext, fcmToken);
						break;
					case 1006:
						eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
						break;
					case 1009:
						eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
						break;
					default:
						eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
						break;
				}
			}
		} catch (SoapFault ex) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserGoogleDeviceID");
		} catch (IOException ex) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserGoogleDeviceID");
		} catch (XmlPullParserException ex) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserGoogleDeviceID");
		} catch (Exception ex) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserGoogleDeviceID");
		}
	}

    /**
     * Redeems a code whose length picks the service and property name. Example: "AB12C" has 5
     * characters and goes to UpdateGiftToken under giftToken; a 6-character code goes to
     * UpdateUserReferralCode under referralCode. sReferralCode must be set beforehand, since its
     * length is read before the try block. Status 0 parses property 2 with vParseAddUser.
     */
    public void vUpdateUserReferralOrGiftCode() throws CustomExceptions
    {
		String WebServiceName = "UpdateUserReferralCode";
		// 5-character codes are gift tokens, 4-character codes are bonus gift codes
		WebServiceName = sReferralCode.length() == 5 ? "UpdateGiftToken" : WebServiceName;
		// The second test runs after the first, but the two lengths cannot both match, so at most
		// one overrides the default.
		WebServiceName = sReferralCode.length() == 4 ? "UpdateBonusGiftCode" : WebServiceName;
		String liveServiceUrl = oUtility.getTargetNS(WebServiceName);

		oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : Start");
	    try
	    {
	    	SoapObject request = oUtility.getSoapObjectWithoutDeviceID(WebServiceName);

			// The property name follows the same length test as the service name, so a 4-character
			// code is sent as bonusGiftCode.
			if (sReferralCode.length() == 5) {
				request.addProperty("giftToken", sReferralCode);
			} else if(sReferralCode.length() == 4)
			{
				request.addProperty("bonusGiftCode",sReferralCode);
			} else {
				request.addProperty("referralCode",sReferralCode);
			}

	    	oUtility.writeRequestLog("UserManager : vUpdateUserReferralOrGiftCode", oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext, 1800000).call(liveServiceUrl, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			// A null response sets 102 and returns without throwing.
			if(response == null){ this.nErrorCode = 102; return;}
			int nErrorCode = Integer.parseInt(response.getPropertyAsString(0));

	    	try
	    	{
	    		String sErrorMsg = response.getPropertyAsString(1);
	    		oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : ErrorCode = " + nErrorCode + " , " + "ErrorMsg = " + sErrorMsg);
	    	}catch(Exception ex){
				oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : ErrorCode = " + nErrorCode);
			}

	    	switch(nErrorCode)
			{
				case 0:
					this.nErrorCode = 0;
					String sXmlResult = response.getPropertyAsString(2);
					oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : sXmlResult = " + sXmlResult);
					oParserManager.vParseAddUser(sXmlResult);
					return;
				case 1000:
					this.nErrorCode = 1018;
					return;
				case 1023:
					this.nErrorCode = 1008;
					return;
				// 1031 and 1051 both become 1019.
				case 1031:
				case 1051:
					this.nErrorCode = 1019;
					return;
				case 1035:
					this.nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					return;
				case 1047:
					this.nErrorCode = 1061;
					return;
				case 1014:
					this.nErrorCode = 1002;
					return;
				case 1015:
					this.nErrorCode = 1003;
					return;
				case 1003:
					this.nErrorCode = 1016;
					return;
				case 1004:
					this.nErrorCode = 1015;
					return;
				case 1005:
					this.nErrorCode = 1014;
					return;
				case 1006:
					this.nErrorCode = 1013;
					return;
				case 1007:
					this.nErrorCode = 1012;
					return;
				// 1043 becomes 1052, while 1044 and 1045 become 1050 and 1051, the same app codes
				// vAddUser uses for its statuses 11 and 12.
				case 1043:
					this.nErrorCode = 1052;
					return;
				case 1044:
					this.nErrorCode = 1050;
					return;
				case 1045:
					this.nErrorCode = 1051;
					return;
				default:
					this.nErrorCode = 101;
					break;
			}
	    	
	    }catch (SoapFault ex) {
	    	throw new CustomExceptions(ex, 1009, "UserManager : vUpdateUserReferralOrGiftCode");
		}catch (SocketTimeoutException ex) {
			throw new CustomExceptions(ex, 1010, "UserManager : vUpdateUserReferralOrGiftCode");
		}catch (IOException ex) {
			if(ex.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
				throw new CustomExceptions(ex, 1000, "UserManager : vUpdateUserReferralOrGiftCode");
			throw new CustomExceptions(ex, 100, "UserManager : vUpdateUserReferralOrGiftCode");
		}catch (XmlPullParserException ex) {
			throw new CustomExceptions(ex, 1011, "UserManager : vUpdateUserReferralOrGiftCode");
		}catch (Exception ex) {
			throw new CustomExceptions(ex, 101, "UserManager : vUpdateUserReferralOrGiftCode");
		}
    }
	
    /**
     * Marks the current device as just used; results go to eAuthenticateMessage and exceptions are
     * only logged.
     */
    public void UpdateUserDeviceLastUse() 
    {
    	String WebServiceName = "UpdateUserDeviceLastUse";
		String liveServiceUrl = oUtility.getTargetNS(WebServiceName);

		oG9Log.Log("UserManager : UpdateUserDeviceLastUse : Start");
	    try 
	    {
	    	SoapObject request = oUtility.getSoapObjectDefault(WebServiceName);
			request.addProperty("buildNumber", "6.4.6");
	    	
	    	oUtility.writeRequestLog("UserManager : UpdateUserDeviceLastUse", oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext, 1800000).call(liveServiceUrl, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			// A null response sets GeneralErorr instead of the 102 most code-based methods use.
			if(response == null){ this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.GeneralErorr; return;}
	    	
	    	int nErrorCode = Integer.parseInt(response.getPropertyAsString(0));
	    	
	    	try
	    	{
	    		String sErrorMsg = response.getPropertyAsString(1);
	    		oG9Log.Log("UserManager : UpdateUserDeviceLastUse : ErrorCode = " + nErrorCode + " , " + "ErrorMsg = " + sErrorMsg);
	    	}catch(Exception ex){
				oG9Log.Log("UserManager : UpdateUserDeviceLastUse : ErrorCode = " + nErrorCode);
			}
	    	
	    	switch(nErrorCode)
	    	{
	    		case 0:
	    			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.Success;
	    			break;
	    		case 1006:
	    			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.InternalException;
	    			break;
	    		case 1014:
	    			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.AuthenticationError;
	    			break;
	    		case 1009:
	    			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.DBError;
	    			break;
	    		default:
	    			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.GeneralErorr;
	    			break;
	    	}
	    } catch (SoapFault ex) {
			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.NetworkErorr;
	    	oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserDeviceLastUse");
		} catch (IOException ex) {
			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserDeviceLastUse");
		} catch (XmlPullParserException ex) {
			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserDeviceLastUse");
		} catch (Exception ex) {
			this.eAuthenticateMessage =  Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, ex, "UserManager : UpdateUserDeviceLastUse");
		}
    }

	/**
	 * Upgrades the account to a product. The return value is the raw server status, or -1 for a
	 * null response, while nErrorCode receives the mapped app code; for example status 1014
	 * returns 1014 and sets 1002. Status 0 parses the returned account XML.
	 */
	public int UpgradeAvangate(String productID) throws CustomExceptions
	{
		String WebServiceName = "UpgradeAvangateAccount";
		String liveServiceUrl = oUtility.getTargetNS(WebServiceName);

		oG9Log.Log("UserManager : UpgradeAvangate : Start");
		try
		{
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(WebServiceName);

			request.addProperty("productID",productID);
			oUtility.writeRequestLog("UserManager : UpgradeAvangate", oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext,1800000).call(liveServiceUrl, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			// -1 cannot collide with a server status parsed from property 0 in the cases handled
			// here, so callers can test for it.
			if(response == null){ this.nErrorCode = 102; return -1;}

			int nErrorCode = Integer.parseInt(response.getPropertyAsString(0));

			try
			{
				String sErrorMsg = response.getPropertyAsString(1);
				oG9Log.Log("UserManager : UpgradeAvangate : ErrorCode = " + nErrorCode + " , " + "ErrorMsg = " + sErrorMsg);
			}catch(Exception ex){
				oG9Log.Log("UserManager : UpgradeAvangate : ErrorCode = " + nErrorCode);
			}

			switch(nErrorCode)
			{
				case 0:
					this.nErrorCode = 0;
					String sXmlResult = response.getPropertyAsString(2);
					oG9Log.Log("UserManager : UpgradeAvangate : sXmlResult = " + sXmlResult);
					oParserManager.vParseAuthenticateXML(sXmlResult);
					break;
				case 1000:
					this.nErrorCode = 1018;
					break;
				case 1023:
					this.nErrorCode = 1008;
					break;
				case 1027:
					this.nErrorCode = 1027;
					break;
				case 1014:
					this.nErrorCode = 1002;
					break;
				case 1015:
					this.nErrorCode = 1003;
					break;
				case 1033:
					this.nErrorCode = 1033;
					break;
				case 1034:
					this.nErrorCode = 1034;
					// With status 1034 and more than three properties, property 3 is compared
					// against ordinals of Enumeration.AvangateErrorCode: the INVALID_LICENCE
					// ordinal gives 1040 and stores property 4 in ErrorMSG, the
					// INVALID_LICENCE_OPERATION ordinal gives 1041, and any other value keeps
					// 1034.
					if (response.getPropertyCount()>3)
					{
						int errorCodeAvangate = Integer.parseInt(response.getPropertyAsString(3));
						if(errorCodeAvangate == Enumeration.AvangateErrorCode.INVALID_LICENCE.ordinal())
						{
							this.nErrorCode = 1040;
							this.ErrorMSG = response.getPropertyAsString(4);
						}
						else if(errorCodeAvangate == Enumeration.AvangateErrorCode.INVALID_LICENCE_OPERATION.ordinal())
						{
							this.nErrorCode = 1041;
						}
					}
					break;
				case 1003:
					this.nErrorCode = 1016;
					break;
				case 1004:
					this.nErrorCode = 1015;
					break;
				case 1005:
					this.nErrorCode = 1014;
					break;
				case 1006:
					this.nErrorCode = 1013;
					break;
				case 1007:
					this.nErrorCode = 1012;
					break;
				default:
					this.nErrorCode = 101;
					break;
			}

			// The local server status is returned, not this.nErrorCode.
			return nErrorCode;
		}catch (SoapFault ex) {
			this.nErrorCode = 1009;
			throw new CustomExceptions(ex, 1009, "UserManager : UpgradeAvangate");
		}catch (SocketTimeoutException ex) {
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 1010, "UserManager : UpgradeAvangate");
		}catch (IOException ex) {
			if(ex.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
			{
				this.nErrorCode = 100;
				throw new CustomExceptions(ex, 1000, "UserManager : UpgradeAvangate");
			}
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 100, "UserManager : UpgradeAvangate");
		}catch (XmlPullParserException ex) {
			this.nErrorCode = 1011;
			throw new CustomExceptions(ex, 1011, "UserManager : UpgradeAvangate");
		}catch (Exception ex) {
			this.nErrorCode = 101;
			throw new CustomExceptions(ex, 101, "UserManager : UpgradeAvangate");
		}
	}

	/**
	 * Asks the service to e-mail a purchase link for the product to the given address. It returns
	 * the raw server status or -1, with the mapped code in nErrorCode, using the same table and
	 * 1034 detail as UpgradeAvangate.
	 */
	public int SendPurchaseLinkByEmail(String productID, String email) throws CustomExceptions
	{
		String WebServiceName = "SendPurchaseLinkByEmail";
		String liveServiceUrl = oUtility.getTargetNS(WebServiceName);

		oG9Log.Log("UserManager : SendPurchaseLinkByEmail : Start");
		try
		{
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(WebServiceName);

			request.addProperty("productID",productID);
			// The payment type is fixed to "CREDIT"; callers cannot choose another.
			request.addProperty("paymentType","CREDIT");
			request.addProperty("emailTO",email);

			oUtility.writeRequestLog("UserManager : SendPurchaseLinkByEmail", oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext,1800000).call(liveServiceUrl, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			if(response == null){ this.nErrorCode = 102; return -1;}

			int nErrorCode = Integer.parseInt(response.getPropertyAsString(0));

			try
			{
				String sErrorMsg = response.getPropertyAsString(1);
				oG9Log.Log("UserManager : SendPurchaseLinkByEmail : ErrorCode = " + nErrorCode + " , " + "ErrorMsg = " + sErrorMsg);
			}catch(Exception ex){
				oG9Log.Log("UserManager : SendPurchaseLinkByEmail : ErrorCode = " + nErrorCode);
			}
			switch(nErrorCode)
			{
				case 0:
					this.nErrorCode = 0;
					break;
				case 1000:
					this.nErrorCode = 1018;
					break;
				case 1023:
					this.nErrorCode = 1008;
					break;
				case 1027:
					this.nErrorCode = 1027;
					break;
				case 1014:
					this.nErrorCode = 1002;
					break;
				case 1015:
					this.nErrorCode = 1003;
					break;
				case 1033:
					this.nErrorCode = 1033;
					break;
				case 1034:
					this.nErrorCode = 1034;
					if (response.getPropertyCount()>3)
					{
						int errorCodeAvangate = Integer.parseInt(response.getProperty(3).toString());
						if(errorCodeAvangate == Enumeration.AvangateErrorCode.INVALID_LICENCE.ordinal())
						{
							this.nErrorCode = 1040;
							this.ErrorMSG = response.getProperty(4).toString();
						}
						else if(errorCodeAvangate == Enumeration.AvangateErrorCode.INVALID_LICENCE_OPERATION.ordinal())
						{
							this.nErrorCode = 1041;
						}
					}
					break;
				case 1003:
					this.nErrorCode = 1016;
					break;
				case 1004:
					this.nErrorCode = 1015;
					break;
				case 1005:
					this.nErrorCode = 1014;
					break;
				case 1006:
					this.nErrorCode = 1013;
					break;
				case 1007:
					this.nErrorCode = 1012;
					break;
				default:
					this.nErrorCode = 101;
					break;
			}

			return nErrorCode;
		}catch (SoapFault ex) {
			this.nErrorCode = 1009;
			throw new CustomExceptions(ex, 1009, "UserManager : SendPurchaseLinkByEmail");
		}catch (SocketTimeoutException ex) {
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 1010, "UserManager : SendPurchaseLinkByEmail");
		}catch (IOException ex) {
			if(ex.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
			{
				this.nErrorCode = 100;
				throw new CustomExceptions(ex, 1000, "UserManager : SendPurchaseLinkByEmail");
			}
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 100, "UserManager : SendPurchaseLinkByEmail");
		}catch (XmlPullParserException ex) {
			this.nErrorCode = 1011;
			throw new CustomExceptions(ex, 1011, "UserManager : SendPurchaseLinkByEmail");
		}catch (Exception ex) {
			this.nErrorCode = 101;
			throw new CustomExceptions(ex, 101, "UserManager : SendPurchaseLinkByEmail");
		}
	}


	/**
	 * Claims the bonus gift. Statuses 0 and 1046 both count as success and parse the account XML
	 * in property 2; 1006 and 1009 become 1013. Exceptions are logged, not thrown.
	 */
	public void vClaimBonusGift()
	{
		SoapObject oSoapRequest;
		SoapSerializationEnvelope soapEnvelope;
		String sTargetNS, sMethodName, sResponse, sXmlResult;
		SoapObject oSoapResponse;
		int nErrorCode_Resp;

		sMethodName = "ClaimBonusGift";
		sTargetNS = oUtility.getTargetNS(sMethodName);
		oG9Log.Log("UserManager : vClaimBonusGift : Start");

		try
		{
			oSoapRequest = oUtility.getSoapObjectWithoutDeviceID(sMethodName);
			oUtility.writeRequestLog("UserManager : vClaimBonusGift", oG9Log, oSoapRequest);
			soapEnvelope = oUtility.getSoapEnvelope(oSoapRequest);
			GSUtilities.getServiceUrl(mContext, 1800000).call(sTargetNS, soapEnvelope);

			// reading the response
			oSoapResponse = (SoapObject) soapEnvelope.getResponse();
			if (oSoapResponse == null)
				nErrorCode = 102;
			else
			{
				nErrorCode_Resp = Integer.parseInt(oSoapResponse.getPropertyAsString(0));
				try
				{
					sResponse = oSoapResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : vClaimBonusGift : ErrorCode = " + nErrorCode_Resp + " , ErrorMsg = " + sResponse);
				}
				catch (Exception e)
				{
					oG9Log.Log("UserManager : vClaimBonusGift : ErrorCode = " + nErrorCode_Resp);
				}

				// 1046 is accepted alongside 0, so both give nErrorCode 0 and parse property 2.
				if (nErrorCode_Resp == 0 || nErrorCode_Resp == 1046)
				{
					nErrorCode = 0;
					sXmlResult = oSoapResponse.getPropertyAsString(2);
					oG9Log.Log("UserManager : vClaimBonusGift : sXmlResult = " + sXmlResult);

					oParserManager.vParseAuthenticateXML(sXmlResult);
				}
				else if (nErrorCode_Resp == 1006 || nErrorCode_Resp == 1009)
					nErrorCode = 1013;
				else
					nErrorCode = 101;
			}
		}
		catch (SoapFault e)
		{
			nErrorCode = 1009;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vClaimBonusGift");
		}
		catch (SocketTimeoutException e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vClaimBonusGift");
		}
		catch (IOException e)
		{
			// An IO failure whose top frame mentions "ssl" writes 1000 into nErrorCode itself,
			// unlike the throwing methods that put 1000 only in the exception.
			if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
			{
				nErrorCode = 1000;
				oUtility.writeExceptionLog(oG9Log, e, "UserManager : vClaimBonusGift");
			}
			else
			{
				nErrorCode = 100;
				oUtility.writeExceptionLog(oG9Log, e, "UserManager : vClaimBonusGift");
			}
		}
		catch (XmlPullParserException e)
		{
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vClaimBonusGift");
		}
		catch (Exception e)
		{
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vClaimBonusGift");
		}
	}

	/**
	 * Changes the account mobile number. Only nErrorCode changes; no local preference is updated
	 * here.
	 */
	public void vUpdateMobileNumber(String countryCode, String newMobileNumber)
	{
		SoapObject oSoapRequest;
		SoapSerializationEnvelope soapEnvelope;
		String sTargetNS, sMethodName, sResponse;
		SoapObject oSoapResponse;
		int nErrorCode_Resp;

		sMethodName = "UpdateMobileNo";
		sTargetNS = oUtility.getTargetNS(sMethodName);
		oG9Log.Log("UserManager : vUpdateMobileNumber : Start");

		try
		{
			oSoapRequest = oUtility.getSoapObjectWithoutDeviceID(sMethodName);

			// The number is sent in the full form GSUtilities.sGetFullPhoneNum builds from the
			// country code and the local number.
			String newFullMobileNumber = GSUtilities.sGetFullPhoneNum(countryCode, newMobileNumber);
			oSoapRequest.addProperty("mobileNo", newFullMobileNumber);

			oUtility.writeRequestLog("UserManager : vUpdateMobileNumber", oG9Log, oSoapRequest);
			soapEnvelope = oUtility.getSoapEnvelope(oSoapRequest);
			GSUtilities.getServiceUrl(mContext, 1800000).call(sTargetNS, soapEnvelope);

			// reading the response
			oSoapResponse = (SoapObject) soapEnvelope.getResponse();
			if (oSoapResponse == null)
				nErrorCode = 102;
			else
			{
				nErrorCode_Resp = Integer.parseInt(oSoapResponse.getPropertyAsString(0));
				try
				{
					sResponse = oSoapResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : vUpdateMobileNumber : ErrorCode = " + nErrorCode_Resp + " , ErrorMsg = " + sResponse);
				}
				catch (Exception e)
				{
					oG9Log.Log("UserManager : vUpdateMobileNumber : ErrorCode = " + nErrorCode_Resp);
				}

				switch (nErrorCode_Resp)
				{
					case 0:
						nErrorCode = 0;
						break;
					case 1006:
					case 1009:
						nErrorCode = 1013;
						break;
					case 1021:
						nErrorCode = 1021;
						break;
					case 1048:
						nErrorCode = 1048;
						break;
					default:
						nErrorCode = 101;
						break;
				}
			}
		}
		catch (SoapFault e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateMobileNumber");
		}
		catch (IOException e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateMobileNumber");
		}
		catch (XmlPullParserException e)
		{
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateMobileNumber");
		}
		catch (Exception e)
		{
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateMobileNumber");
		}
	}

	/**
	 * Changes the account e-mail and fills the public errorMsg with the server message. Local
	 * preferences are not updated here.
	 */
	public void vUpdateUserEmail(String newEmail)
	{
		SoapObject oSoapRequest;
		SoapSerializationEnvelope soapEnvelope;
		String sTargetNS, sMethodName;
		SoapObject oSoapResponse;
		int nErrorCode_Resp;

		sMethodName = "UpdateUserEmail";
		sTargetNS = oUtility.getTargetNS(sMethodName);
		oG9Log.Log("UserManager : vUpdateUserEmail : Start");

		try
		{
			oSoapRequest = oUtility.getSoapObjectWithoutDeviceID(sMethodName);
			oSoapRequest.addProperty("newEmail", newEmail);

			oUtility.writeRequestLog("UserManager : vUpdateUserEmail", oG9Log, oSoapRequest);
			soapEnvelope = oUtility.getSoapEnvelope(oSoapRequest);
			GSUtilities.getServiceUrl(mContext, 1800000).call(sTargetNS, soapEnvelope);

			// reading the response
			oSoapResponse = (SoapObject) soapEnvelope.getResponse();
			if (oSoapResponse == null)
				nErrorCode = 102;
			else
			{
				nErrorCode_Resp = Integer.parseInt(oSoapResponse.getPropertyAsString(0));
				try
				{
					// errorMsg is assigned only when property 1 can be read; otherwise it keeps
					// its previous text.
					errorMsg = oSoapResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : vUpdateUserEmail : ErrorCode = " + nErrorCode_Resp + " , ErrorMsg = " + errorMsg);
				}
				catch (Exception e)
				{
					oG9Log.Log("UserManager : vUpdateUserEmail : ErrorCode = " + nErrorCode_Resp);
				}

				switch (nErrorCode_Resp)
				{
					case 0:
						nErrorCode = 0;
						break;
					case 1006:
					case 1009:
						nErrorCode = 1013;
						break;
					case 1021:
						nErrorCode = 1021;
						break;
					// 1025 maps to 1031 and 1050 to 1004.
					case 1025:
						nErrorCode = 1031;
						break;
					case 1050:
						nErrorCode = 1004;
						break;

					default:
						nErrorCode = 101;
						break;
				}
			}
		}
		catch (SoapFault e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserEmail");
		}
		catch (IOException e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserEmail");
		}
		catch (XmlPullParserException e)
		{
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserEmail");
		}
		catch (Exception e)
		{
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserEmail");
		}
	}

	/**
	 * Changes the password; only nErrorCode reports the result and no local preference is updated
	 * here.
	 */
	public void vUpdateUserPassword(String newPassword)
	{
		SoapObject oSoapRequest;
		SoapSerializationEnvelope soapEnvelope;
		String sTargetNS, sMethodName, sResponse;
		SoapObject oSoapResponse;
		int nErrorCode_Resp;

		sMethodName = "UpdateUserPassword";
		sTargetNS = oUtility.getTargetNS(sMethodName);
		oG9Log.Log("UserManager : vUpdateUserPassword : Start");

		try
		{
			oSoapRequest = oUtility.getSoapObjectWithoutDeviceID(sMethodName);
			// The new password is hashed with SHA-256 before sending, as vAddUser does at sign-up.
			newPassword = GSUtilities.sStringToSHA256(newPassword);
			oSoapRequest.addProperty("newPassword", newPassword);

			oUtility.writeRequestLog("UserManager : vUpdateUserPassword", oG9Log, oSoapRequest);
			soapEnvelope = oUtility.getSoapEnvelope(oSoapRequest);
			GSUtilities.getServiceUrl(mContext, 1800000).call(sTargetNS, soapEnvelope);

			// reading the response
			oSoapResponse = (SoapObject) soapEnvelope.getResponse();
			if (oSoapResponse == null)
				nErrorCode = 102;
			else
			{
				nErrorCode_Resp = Integer.parseInt(oSoapResponse.getPropertyAsString(0));
				try
				{
					sResponse = oSoapResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : vUpdateUserPassword : ErrorCode = " + nErrorCode_Resp + " , ErrorMsg = " + sResponse);
				}
				catch (Exception e)
				{
					oG9Log.Log("UserManager : vUpdateUserPassword : ErrorCode = " + nErrorCode_Resp);
				}

				switch (nErrorCode_Resp)
				{
					case 0:
						nErrorCode = 0;
						break;
					case 1006:
					case 1009:
						nErrorCode = 1013;
						break;
					case 1021:
						nErrorCode = 1021;
						break;
					default:
						nErrorCode = 101;
						break;
				}
			}
		}
		catch (SoapFault e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserPassword");
		}
		catch (IOException e)
		{
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserPassword");
		}
		catch (XmlPullParserException e)
		{
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserPassword");
		}
		catch (Exception e)
		{
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : vUpdateUserPassword");
		}
	}

	/**
	 * Rebuilds the login fields from stored preferences, logs in through authenticateAccount and
	 * returns oUtility.getGuid() when nErrorCode is 0, otherwise an empty string. Exceptions from
	 * the login are logged and also give an empty string.
	 */
	public String requestGuid()
	{
		oG9Log.Log("UserManager : requestGuid : Start");

		String oRet = "";
		try
		{
			// LoginUserMethod defaults to the e-mail method's ordinal string when no preference is
			// stored.
			LoginUserMethod = oSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));
			String sEmailAddress = oSharedPreferences.getPreferences("userName", "");
			String mobile_number = oSharedPreferences.getPreferences("phone_number", "");
			String country_code = oSharedPreferences.getPreferences("country_code", "");
			String sPassword = oSharedPreferences.getPreferences("password", "");
			String sPhoneNumber = null;

			// A stored phone of "null" text is treated like no phone, as are null and empty
			// values.
			if (mobile_number != null && !mobile_number.isEmpty() && !mobile_number.equals("null"))
			{
				sPhoneNumber = mobile_number;
			}
			else
			{
				sPhoneNumber = "";
			}
			if (LoginUserMethod.equals("0"))
			{
				// log in with the e-mail when there is one, otherwise with the full phone number
				if (!GSUtilities.isNullOrEmpty(sEmailAddress))
				{
					// For LoginUserMethod "0" with an e-mail, the phone is set to null so the
					// e-mail identifies the user; with no e-mail the phone becomes "+" + country
					// code + number, e.g. country code CC and number NNN give "+CCNNN".
					sPhoneNumber = null;
				}
				else
				{
					sPhoneNumber =  "+"+country_code+sPhoneNumber;
				}
			}
			else
			{
				// Other login methods load the social ID, defaulting to "0".
				LoginUserID = oSharedPreferences.getPreferences("LoginId", "0");
			}

			// These assignments overwrite whatever the caller had set, so requestGuid always logs
			// in with the stored credentials.
			this.sEmailAddress = sEmailAddress;
			this.sPhoneNumber = sPhoneNumber;
			this.sPassword = sPassword;

			// authenticate
			authenticateAccount();

			// Every non-throwing path of authenticateAccountForAOS assigns nErrorCode, so the
			// value tested here comes from this login and not an earlier call.
			if (nErrorCode == 0)
			{
				oRet = oUtility.getGuid();
			}

		}
		catch (Exception e)
		{
			oG9Log.Log("UserManager : requestGuid : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		}

		oG9Log.Log("UserManager : requestGuid : End");
		return oRet;
	}

	/**
	 * Forces a fresh authentication, then returns the main device ID and applies the settings of
	 * the first stored device marked as this device, or the fixed default XML when its settings
	 * are empty. Any exception gives an empty string.
	 */
	public String requestDeviceID()
	{
		oG9Log.Log("UserManager : requestDeviceID : Start");

		String oRet = "";
		try
		{
			// Log in
			authenticateUser(true);

			// Only a 0 from the forced authentication, including its device check, leads to a
			// device ID being returned.
			if (nErrorCode == 0)
			{
				oRet = DeviceInfoUtil.getMainDeviceId(mContext);
				ArrayList<DeviceInfo> arDeviceInfo = oDataStorage.arReadDeviceInfoList();
				// The device list is read from DataStorage, not from oParserManager.
				for (DeviceInfo mDeviceInfo : arDeviceInfo)
				{
					// Only current device ID
					if (mDeviceInfo.getThisDevice())
					{
						// A separate ParserManager parses the settings, leaving oParserManager's
						// parsed results untouched.
						ParserManager oParser = new ParserManager(mContext);
						// Save just current device settings
						if (!GSUtilities.isNullOrEmpty(mDeviceInfo.getDeviceSetting()))
							oParser.vParseDeviceSettings(mDeviceInfo.getDeviceSetting());
						else
							oParser.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");
						break;
					}
				}
			}

		}
		catch (Exception e)
		{
			oG9Log.Log("UserManager : requestDeviceID : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		}

		oG9Log.Log("UserManager : requestDeviceID : End");
		return oRet;
	}
	

	/**
	 * Requests an authorization token for this device and returns it, also storing it under
	 * AuthorizationToken on status 0. Any other status returns an empty string without setting
	 * nErrorCode; only a null response sets 102, and exceptions are logged.
	 */
	public String GenerateOpenAuthorizationToken()
	{
		SoapObject oSoapRequest;
		SoapSerializationEnvelope oEnvelope;
		String sTargetNS, sMethodName, sResponse, sAuthToken;
		SoapObject oSoapResponse;
		int nErrorCode_Resp;

		sMethodName = "GenerateOpenAuthorizationToken";
		sTargetNS = oUtility.getTargetNS(sMethodName);
		oG9Log.Log("UserManager : " + sMethodName + " : Start");
		sAuthToken = "";

		try
		{
			// Create SOAP object Request
			oSoapRequest = oUtility.getSoapObjectDefault(sMethodName);
			oSoapRequest.addProperty("buildNumber", "6.4.6");
			oUtility.writeRequestLog("UserManager : " + sMethodName, oG9Log, oSoapRequest);

			// Execute request
			oEnvelope = oUtility.getSoapEnvelope(oSoapRequest);

			GSUtilities.getServiceUrl(mContext, 1800000).call(sTargetNS, oEnvelope);

			// Reading response
			oSoapResponse = (SoapObject) oEnvelope.getResponse();
			// The null case sets 102 but still returns the empty sAuthToken.
			if (oSoapResponse == null)
			{
				nErrorCode = 102;
			}
			else
			{
				nErrorCode_Resp = Integer.parseInt(oSoapResponse.getPropertyAsString(0));
				try
				{
					sResponse = oSoapResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : " + sMethodName + " : ErrorCode = " + nErrorCode_Resp + " , ErrorMsg = " + sResponse);
				}
				catch (Exception e)
				{
					oG9Log.Log("UserManager : " + sMethodName + " : ErrorCode = " + nErrorCode_Resp);
				}

				if (nErrorCode_Resp == 0)
				{
					// Property 2 holds the token; the log only notes that one arrived, without its
					// value.
					sAuthToken = oSoapResponse.getPropertyAsString(2);
					oG9Log.Log("UserManager : " + sMethodName + " : AuthToken received");
					oSharedPreferences.setPreferences("AuthorizationToken", sAuthToken);
				}
			}
		}
		catch (Exception e)
		{
			oUtility.writeExceptionLog(oG9Log, e, "UserManager : " + sMethodName);
		}
		return sAuthToken;
	}

	/**
	 * Calls getAllDevicesPaths until the result is not 102, at most 10 times with a 30-second
	 * sleep after each 102. A service that keeps answering 102 therefore blocks the calling thread
	 * for 10 calls and 300 seconds of sleep and returns the last list, which is null.
	 */
	public ArrayList<ResponseItem> getAllDevicesPath()
	{
		int iterator = 1;
		boolean betterStopIt = true;
		ArrayList<ResponseItem> listPath = null;
		// retry while the server is not ready (102), up to 10 times
		while (betterStopIt && iterator <= 10)
		{
			listPath = getAllDevicesPaths();
			if (nErrorCode == 102)
			{
				// SystemClock.sleep blocks the calling thread for 30,000 ms.
				SystemClock.sleep(30000L);
				iterator++;
			}
			else
			{
				// 1008 and 1012 log the user out through UserUtil.logout before the loop ends;
				// other codes end the loop without logging out.
				if (nErrorCode == 1008 || nErrorCode == 1012)
				{
					UserUtil.logout(mContext);
				}		
				betterStopIt = false;
			}
		}
		return listPath;
	}

	/**
	 * Fetches every device's path list as JSON, with the request addressed to the device stored as
	 * CurrentDeviceID, defaulting to the main device ID. Several server statuses and every
	 * exception become 102 so the wrapper retries; 1014 and 1015 become 1012, which the wrapper
	 * answers with a logout.
	 */
	private ArrayList<ResponseItem> getAllDevicesPaths()
	{
		SoapObject oSoapRequest;
		SoapSerializationEnvelope oEnvelope;
		String sTargetNS, sMethodName;
		SoapObject oSoapResponse;
		int nErrorCode_Resp;

		sMethodName = "GetAllDevicesPath";
		sTargetNS = oUtility.getTargetNS(sMethodName);
		oG9Log.Log("UserManager : " + sMethodName + " : Start");
		ArrayList<ResponseItem> listPath = null;

		try
		{
			// Create SOAP object Request
			oSoapRequest = oUtility.getSoapObject(sMethodName, oSharedPreferences.getPreferences("CurrentDeviceID",
					DeviceInfoUtil.getMainDeviceId(mContext)));
			// The build number goes in after the device-addressed request object is created.
			oSoapRequest.addProperty("buildNumber", "6.4.6");

			oUtility.writeRequestLog("UserManager : " + sMethodName, oG9Log, oSoapRequest);

			// Execute request
			oEnvelope = oUtility.getSoapEnvelope(oSoapRequest);
			GSUtilities.getServiceUrl(mContext, 1800000).call(sTargetNS, oEnvelope);

			// Reading response
			oSoapResponse = (SoapObject) oEnvelope.getResponse();
			if (oSoapResponse == null)
			{
				nErrorCode = 102;
			}
			else
			{
				nErrorCode_Resp = Integer.parseInt(oSoapResponse.getPropertyAsString(0));
				String sError="";
				// Property 2 is treated as error text only when the response has at least three
				// properties.
				if(oSoapResponse.getPropertyCount()>= 3)
				{
					sError=oSoapResponse.getPropertyAsString(2);
				}
				if (!GSUtilities.isNullOrEmpty(sError))
				{
					oG9Log.Log("UserManager : " + sMethodName + " :: FAILED :: Error Code: " + nErrorCode_Resp + ", ErrorMessage: " + sError);
				}
				else
				{
					oG9Log.Log("UserManager : " + sMethodName + " :: FAILED :: Error Code: " + nErrorCode_Resp + ", ErrorMessage: " + "");
				}

				switch (nErrorCode_Resp)
				{
					case 0:
						nErrorCode = 0;

						// Property 1 holds a JSON array of ResponseItem; the anonymous TypeToken
						// subclass keeps the ArrayList element type that erasure would otherwise
						// lose.
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<ResponseItem>>()
						{
						}
						.getType();
						// parsing values using generic casting
						listPath = gson.fromJson(oSoapResponse.getPropertyAsString(1), listType);
						oG9Log.Log("UserManager : " + sMethodName + " :: SUCCESS :: ListPathSize= " + listPath.size());

						break;
					// 1006, 1039 and 1051 become 102, which makes getAllDevicesPath wait and
					// retry.
					case 1006:
					case 1039:
					case 1051:
						nErrorCode = 102;
						break;
					case 1020:
						nErrorCode = 1017;
						break;
					case 1023:
						nErrorCode = 1008;
						break;
					case 1035:
						nErrorCode = 1020;
						new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate,
								mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
						break;
					case 1014:
					case 1015:
						nErrorCode = 1012;
						break;
					default:
						nErrorCode = 101;
						break;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception first becomes 102, making the caller retry, unless it is a
			// CustomExceptions with 1002, 1003, 1008, 1012 or 1025, which becomes 1012 and leads
			// to the logout.
			nErrorCode = 102;
			if (e instanceof CustomExceptions)
			{
				int nError = ((CustomExceptions) e).getErrorCode();

				if (nError == 1002 || nError == 1003 || nError == 1008
						|| nError == 1012 || nError == 1025)
				{
					nErrorCode = 1012;
				}
			}
			oG9Log.Log("UserManager : " + sMethodName + " : " + oUtility.getErrorMessage(this.getClass(), e));
		}

		return listPath;
	}

    /**
     * Downloads special-offer XML, parses it with vParseSpecialOfferXML and returns true when
     * DataStorage then holds a SpecialOffer, in which case the offer images are also downloaded. A
     * failed download, an empty body or any exception returns false.
     */
    public boolean DownloadSpecialOfferXML(String sUrl)
    {
        boolean bDownloadOk = false;
        ByteArrayInputStream stream = null;
        stream = downloadFile(sUrl);
        if (stream == null)
            return false;
        StringBuilder sb = new StringBuilder();
        try
        {
            // The reader uses the platform default charset, and readLine drops line breaks, so
            // text split across lines is joined without a separator.
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader bf = new BufferedReader(isr);

            String line;
            while ((line = bf.readLine()) != null)
            {
                sb.append(line);
            }
            String sXml = sb.toString();
            if (GSUtilities.isNullOrEmpty(sXml))
                return false;

            // The parser stores the offer; the method then reads it back from DataStorage to
            // decide the result.
            oParserManager.vParseSpecialOfferXML(sXml);
            SpecialOffer oSpecialOffer = oDataStorage.ReadSpecialOffer();
            if (oSpecialOffer != null)
            {
                bDownloadOk = true;
                GSUtilities.DownloadOfferImages(mContext, oSpecialOffer);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (stream != null)
                try
                {
                    stream.close();
                } catch (IOException e)
                {
                }
        }
        return bDownloadOk;
    }

    /**
     * Downloads a file into memory and copies it to sTargetPath in 1 KB chunks. Failures print a
     * stack trace; the output stream is closed again in finally, and a second close of a
     * FileOutputStream has no further effect.
     */
    public void DownloadSpecialOfferImage(String sUrl, String sTargetPath)
    {
        ByteArrayInputStream fileStream = downloadFile(sUrl);
        if (fileStream == null)
            return;

        OutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(sTargetPath);

            int nbRead;
            byte[] data = new byte[1024];
            // read on the in-memory stream returns -1 at the end, which ends the copy.
            while ((nbRead = fileStream.read(data)) > 0)
            {
                outputStream.write(data, 0, nbRead);
            }

            fileStream.close();
            outputStream.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (outputStream != null)
                try
                {
                    outputStream.close();
                } catch (IOException e)
                {
                }
        }
    }

    /**
     * Performs a plain GET and returns the whole body as an in-memory stream, or null on any
     * non-200 status or failure. Buffering the full body lets the connection be disconnected in
     * finally before the caller reads, at the cost of holding the whole file in memory.
     */
    public ByteArrayInputStream downloadFile(String sURL)
    {
        ByteArrayInputStream stream = null;
        ByteArrayOutputStream bufferStream = null;
        HttpURLConnection urlConnection = null;
        byte[] data = new byte[1024];

        try
        {
            URL url = new URL(sURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // The Keep-Alive header is set before connect, since request properties cannot be
            // changed once connected.
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();

            // Only exactly 200 is accepted; any other final status returns null.
            if (urlConnection.getResponseCode() == 200)
            {
                bufferStream = new ByteArrayOutputStream();
                InputStream inputStream = new DataInputStream(urlConnection.getInputStream());

                int nbRead;
                while ((nbRead = inputStream.read(data)) > 0)
                {
                    bufferStream.write(data, 0, nbRead);
                }
                bufferStream.flush();
                // The buffer is copied into a new array, so closing bufferStream in finally does
                // not affect the returned stream.
                stream = new ByteArrayInputStream(bufferStream.toByteArray());
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // disconnect runs on every path, including after a non-200 status or an exception.
            if (urlConnection != null)
                urlConnection.disconnect();
            if (bufferStream != null)
                try
                {
                    bufferStream.close();
                } catch (IOException e)
                {
                }
        }
        return stream;
    }

    /**
     * Fetches the account's devices and, on status 0, parses property 1, not property 2 as most
     * calls do, with vParseAllDevicesXML, then calls DeviceInfoUtil.readDevicesList. Other
     * statuses leave nErrorCode as it was, and exceptions are only logged, so
     * authenticateUser(boolean) always proceeds to the account-info call.
     */
    public void vGetAccountDevices()
    {
        String methodName = "GetAccountDevices";
        String targNameSpace = oUtility.getTargetNS(methodName);
        oG9Log.Log("UserManager : vGetAccountDevices : Start");
        try
        {
            SoapObject soapRequest = oUtility.getSoapObjectWithoutDeviceID(methodName);
            oUtility.writeRequestLog("UserManager : vGetAccountDevices",oG9Log, soapRequest);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(soapRequest);
            GSUtilities.getServiceUrl(mContext, 1800000).call(targNameSpace, envelope);

            SoapObject soapResult = (SoapObject) envelope.getResponse();
            if (soapResult == null)
            {
                nErrorCode = 102;
                return;
            }
            // Local status shadows the field; only status 0 writes this.nErrorCode.
            int nErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
            try
            {
                String sErrorMsg = soapResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : vGetAccountDevices : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMsg);
            } catch (Exception e)
            {
                oG9Log.Log("UserManager : vGetAccountDevices : ErrorCode = " + nErrorCode);
            }

            if (nErrorCode == 0)
            {
                // Property 1, which other calls use for the message, carries the device XML here.
                String sXmlData = soapResult.getPropertyAsString(1);
                oParserManager.vParseAllDevicesXML(sXmlData);
                DeviceInfoUtil.readDevicesList(mContext);
                this.nErrorCode = 0;
            }
        } catch (SoapFault e)
        {
            oUtility.writeExceptionLog(oG9Log, e, "UserManager : vGetAccountDevices");
        } catch (IOException e)
        {
            oUtility.writeExceptionLog(oG9Log, e, "UserManager : vGetAccountDevices");
        } catch (XmlPullParserException e)
        {
            oUtility.writeExceptionLog(oG9Log, e, "UserManager : vGetAccountDevices");
        } catch (Exception e)
        {
            oUtility.writeExceptionLog(oG9Log, e, "UserManager : vGetAccountDevices");
        }
    }

    /**
     * Fetches notifications newer than the stored request time and, on status 0, parses property 2
     * with vParseNotificationCenterXML and stores this call's start time. With no stored time, the
     * current time is sent as lastNotificationDT.
     */
    public void retrieveNotificationCenterItems() throws CustomExceptions
    {
        String methodName = "GetNotifications";
        String targNameSpace = oUtility.getTargetNS(methodName);
        oG9Log.Log("UserManager : GetNotifications" + " : Start");
        try
        {
            // The timestamp is captured before the request and saved only after success, so the
            // next call's lastNotificationDT is the moment this request was prepared rather than
            // when its response arrived.
            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            SoapObject soapRequest = oUtility.getSoapObjectWithoutDeviceID(methodName);

            String sLastRequestTimeStamp = oSharedPreferences.getPreferences(
                    G9Constant.LastNotificationCenterRequest,
                    sTimeStamp);
            // The stored value is sent as-is, in whatever format GSUtilities.sGetCurrentTimeStamp
            // produced when it was saved.
            soapRequest.addProperty("lastNotificationDT", sLastRequestTimeStamp);

            oUtility.writeRequestLog("UserManager : GetNotifications", oG9Log, soapRequest);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(soapRequest);
            GSUtilities.getServiceUrl(mContext).call(targNameSpace, envelope);

            SoapObject soapResult = (SoapObject) envelope.getResponse();
            if (soapResult == null)
            {
                nErrorCode = 102;
                return;
            }

            int nErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));

            try
            {
                String sErrorMsg = soapResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : GetNotifications : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMsg);
            } catch (Exception e)
            {
                oG9Log.Log("UserManager : GetNotifications : ErrorCode = " + nErrorCode);
            }

            switch (nErrorCode)
            {
                case 0:
                    this.nErrorCode = 0;
                    String sXmlData = soapResult.getPropertyAsString(2);
                    oG9Log.Log("UserManager : GetNotifications : sXmlResult = " + sXmlData);
                    oParserManager.vParseNotificationCenterXML(sXmlData);
                    // Saving the time only on status 0 means a failed call asks again from the
                    // same point next time.
                    oSharedPreferences.setPreferences(G9Constant.LastNotificationCenterRequest,
                            sTimeStamp);
                    break;
                case 1003:
                    this.nErrorCode = 1016;
                    break;
                case 1015:
                    this.nErrorCode = 1003;
                    break;
                case 1014:
                    this.nErrorCode = 1002;
                    // Server 1014 follows the login rules: 1002, 1025 when sEmailAddress is empty,
                    // and 1030 when the message contains "deleted" or the login is social.
                    // Property 1 is read here without a guard, so a status-only 1014 response is
                    // rethrown as 101; LoginUserMethod is read only when the message lacks
                    // "deleted".
                    if (GSUtilities.isNullOrEmpty(sEmailAddress))
                    {
                        this.nErrorCode = 1025;
                    }
                    if (soapResult.getPropertyAsString(1).toLowerCase().contains("deleted") ||
                        !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
                    {
                        this.nErrorCode = 1030;
                    }
                    break;
                case 1004:
                    this.nErrorCode = 1015;
                    break;
                case 1005:
                    this.nErrorCode = 1014;
                    break;
                case 1000:
                    this.nErrorCode = 1018;
                    break;
                case 1023:
                    this.nErrorCode = 1008;
                    break;
                case 1035:
                {
                    this.nErrorCode = 1020;
                    G9NotificationManager oNotificationManager = new G9NotificationManager(mContext);
                    oNotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
                            mContext.getString(R.string.Notification_ForceUpdate_msg),
                            mContext.getString(R.string.Notification_ForceUpdate_Title));
                }
                break;
                case 1006:
                    this.nErrorCode = 1013;
                    break;
                case 1007:
                    this.nErrorCode = 1012;
                    break;
                case 1054:
                    this.nErrorCode = 1029;
                    break;
                default:
                    this.nErrorCode = 101;
                    break;
            }
        } catch (SoapFault e)
        {
            this.nErrorCode = 1009;//soap exception error
            throw new CustomExceptions(e, 1009, "UserManager : GetNotifications");
        } catch (SocketTimeoutException e)
        {
            // A timeout records 100 in the field but throws code 1010, as in the login methods.
            this.nErrorCode = 100;//connection problem
            throw new CustomExceptions(e, 1010, "UserManager : GetNotifications");
        } catch (IOException e)
        {
            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
            {
                this.nErrorCode = 100;//connection problem
                throw new CustomExceptions(e, 1000, "UserManager : GetNotifications");
            } else
            {
                this.nErrorCode = 100;//connection problem
                throw new CustomExceptions(e, 100, "UserManager : GetNotifications");
            }
        } catch (XmlPullParserException e)
        {
            this.nErrorCode = 1011;//xml parsing error
            throw new CustomExceptions(e, 1011, "UserManager : GetNotifications");
        } catch (Exception e)
        {
            this.nErrorCode = 101;
            throw new CustomExceptions(e, 101, "UserManager : GetNotifications");
        }
    }
}
