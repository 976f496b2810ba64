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

/**
 * Wraps the account SOAP calls. Inputs are read from the public fields and results are written
 * back to nErrorCode and eAuthenticateMessage, so two calls running at once on one instance
 * overwrite each other's results.
 */
public class UserManager
{
	private static final String PURCHASE_LOG_TAG = "PURCHASE_FLOW";
	private final String TAG = "UserManager";
	public String errorMsg;
	public int nErrorCode;
	public Enumeration.AuthenticateMessage eAuthenticateMessage;
	public String ErrorMSG = "";

	public String sEmailAddress;
	public String sPassword;
	public String sFullName;
	public String sPhoneNumber;
	public String sLicenseKey;
	public String sDeviceID;
	public String sCountryCode;
	public String sTimeZone;
	public String sReferralCode;
	public String sReferralCodeSource;

	public String sAndroidVersion;
	public String sIMEI;
	public String sSerialNumber;
	public String sModelNumber;
	public String sManufacturer;
	public String sBatteryLevel;
	public String sConnectionType;
	public String sDeviceLanguage;

	public String sGUID;

	public String LoginUserID;
	public String LoginUserMethod;

	private final String Authenticate1 = "authenticateUser";
	private final String Authenticate3 = "vMigrateUser";

	private Context mContext;
	private G9SharedPreferences oSharedPreferences;
	private ParserManager oParserManager;
	private DataStorage oDataStorage;
	private G9Utility oUtility;
	private G9Log oG9Log;

	public UserManager(Context inContext)
	{
		// The application context is kept so that this object never holds on to an Activity.
		mContext = inContext.getApplicationContext();
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oParserManager = new ParserManager(mContext);
		oDataStorage = new DataStorage(mContext);
		oUtility = new G9Utility(mContext);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
	}

	/**
	 * Never throws: every outcome, including transport and parse failures, is reported only
	 * through nErrorCode. The "name" preference is updated only when the server returns 0. Server
	 * codes are remapped (for example 1003 becomes 1016), so server and client numbers must not be
	 * compared directly.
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
			if (response == null)
			{
				nErrorCode = 102;
				return;
			}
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

			switch (errorCode)
			{
				case 0:
					nErrorCode = 0;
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
				// Gives the same client code, 1020, and the same force-update notification as
				// server code 10 in vAddUser.
				case 1035:
					nErrorCode = 1020;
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
			// Any IOException, timeouts included, becomes 1018, the same client code that server
			// code 1000 maps to.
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
	 * Sends AddAccount using the public fields, which the caller must set first. Server codes are
	 * mapped into nErrorCode. Transport and parse failures are thrown as CustomExceptions with
	 * codes 1009, 1010, 1000 or 100, 1011 or 101, and nErrorCode keeps its previous value in that
	 * case.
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
			// An empty or null sFullName falls back to oUtility.GetName().
			request.addProperty("name",(GSUtilities.isNullOrEmpty(sFullName)?oUtility.GetName():sFullName));
			request.addProperty("email", sEmailAddress);
			request.addProperty("socialId", LoginUserID);
			request.addProperty("socialMethod", LoginUserMethod);
			// Only the SHA-256 hash of sPassword is placed in this request, so the request log
			// shows the hash.
			request.addProperty("password", GSUtilities.sStringToSHA256(sPassword));
			request.addProperty("timezone", sTimeZone);
			request.addProperty("buildNumber", "6.4.6");
			// The AOS flavor prefixes the version, so "10" is sent as "Android 10". Other flavors
			// send the raw value.
			if(GSUtilities.isAOSFlavor()){
			request.addProperty("androidVersion", "Android " + sAndroidVersion);}
			else{request.addProperty("androidVersion",sAndroidVersion);}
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
			request.addProperty("referralCodeSource", sReferralCode);

			oUtility.writeRequestLog(TAG + " : " + MethodName, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			// A null response returns 102 without changing eAuthenticateMessage.
			if (response == null)
			{
				nErrorCode = 102;
				return;
			}
			String ErrorCode = response.getPropertyAsString(0);
			String ErrorMsg = "";
			// A non-numeric code throws NumberFormatException, which the generic catch turns into
			// code 101.
			int errorCode = Integer.parseInt(ErrorCode);

			// Property 1 is optional. When it cannot be read, only the code is logged.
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
				// These six codes share one tail: each sets its own nErrorCode, then property 2 is
				// always parsed as add-user XML. Only 0 and 1056 mark Success, and 1056 is also
				// stored as AOS_STATUS_CODE.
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

					sXmlResult = response.getProperty(2).toString();

					oG9Log.Log(TAG + " : " + MethodName + " : " + "Authenticating XML");
					oParserManager.vParseAddUser(sXmlResult);
					oG9Log.Log(TAG + " : " + MethodName + " : " + "Authenticating XML :" + "Done");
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
				// All four codes map to 1004 except 14, which maps to 1026. This response is
				// parsed as authenticate XML, not add-user XML.
				case 4:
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
				// The message is read in its own try, so a missing message still leaves 1006. The
				// license error is stored only when a message exists.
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
					nErrorCode = 1020;
					
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				case 20:
					nErrorCode = 1029;
					break;
				// Behaviour depends on the flavor. AOS treats this code as success with an expired
				// status (1057, isExpired true) and parses the add-user XML, but leaves
				// eAuthenticateMessage unchanged. Other flavors handle it like code 6.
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
			throw new CustomExceptions(sf, 1009, TAG + " : " + MethodName);
		}
		catch (SocketTimeoutException st)
		{
			throw new CustomExceptions(st, 1010, TAG + " : " + MethodName);
		}
		catch (IOException io)
		{
			// Only the top stack frame is checked. If its text contains "ssl" in any case, the
			// code is 1000; otherwise it is 100. Locale.US keeps the lowercasing independent of
			// the device language.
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
	 * LoginUserMethod must not be null. It is compared with the Email ordinal written as a decimal
	 * string, and a null value throws NullPointerException before the try, outside
	 * CustomExceptions. Non-email logins call AddUserSocial with the social fields through
	 * getServiceUrl. Email logins call AddUser through getServiceUrlPrev.
	 */
	public void vAddUserOLD() throws CustomExceptions
	{

		SoapObject request;
		String MethodName;
		String TargetNS, SubClass;

		MethodName = "AddUser";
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
				// Only 4 and 14 are handled here. Codes 15, 16, 17, 20 and 1056 fall through to
				// default and become 101.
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
}
