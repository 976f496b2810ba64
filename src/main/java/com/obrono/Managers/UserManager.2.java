package com.obrono.Managers;

import android.content.Context;
import android.os.Build;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class UserManager {
	private Context mContext;
	private G9Utility oUtility;
	private G9SharedPreferences oSharedPreferences;
	private ParserManager oParserManager;
	private G9Log oG9Log;


	public String LoginUserID;
	public String LoginUserMethod;

	public String sPhoneNumber;
	public String sPassword;
	public String sEmailAddress;

	public int nErrorCode;


	public String sDeviceLanguage;

	
	public String sAndroidVersion;
	public String sIMEI;
	public String sSerialNumber;
	public String sModelNumber;
	public String sManufacturer;


	public String sBatteryLevel;
	public String sConnectionType;

	
	
	
	/**
	 * Logs in with the stored credentials and device details. The outcome goes into
	 * this.nErrorCode, where 0 means success and other values are app codes. Transport and parse
	 * failures also throw CustomExceptions.
	 */
	public void authenticateAccountForAOS() throws CustomExceptions {
		String sMethodName = "";
		// Any LoginUserMethod other than the Email ordinal string counts as a social login. This
		// check sits outside the try, so a null LoginUserMethod throws a NullPointerException
		// rather than a CustomExceptions.
		if(!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
			sMethodName = "AuthenticateAccountSocial";
		else 
			sMethodName = "AuthenticateAccountWithDeviceInfoNew";
		String sTargetNS = oUtility.getTargetNS(sMethodName);
			
		oG9Log.Log("UserManager : authenticateAccount : Start");
		try {

			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			String sUserPassword = "";
			if (GSUtilities.isNullOrEmpty(this.sEmailAddress)) {
				sUserPassword = GSUtilities.sGetUserPassword(this.sPhoneNumber, sPassword, sTimeStamp);
			} else {
				sUserPassword = GSUtilities.sGetUserPassword(this.sEmailAddress, sPassword, sTimeStamp);
			}
			// A social login hashes the password with LoginUserID, replacing the email or phone
			// value chosen above. The same sTimeStamp must go into both the hash and the request.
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

			// A null response is reported as 102 through the field, not as an exception.
			if (soapObjectResponse == null) {
				nErrorCode = 102;
			} else {
				// This local shadows the field: it holds the raw server code, and this.nErrorCode
				// holds the translated app code the caller reads.
				int nErrorCode = Integer.parseInt(soapObjectResponse.getPropertyAsString(0));

				try {
					String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : authenticateAccount : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
				} catch (Exception ex) {
					oG9Log.Log("UserManager : authenticateAccount : ErrorCode = " + nErrorCode);
				}
				if (nErrorCode != 0) {
					if (nErrorCode == 1000) {
						this.nErrorCode = 1018;
						return;
					} else if (nErrorCode == 1035) {
						this.nErrorCode = 1020;
						
						G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
						
						return;
					} else if (nErrorCode == 1014) {
						this.nErrorCode = 1002;

						// A 1014 from the server becomes 1025 when no email was given, and 1002
						// otherwise.
						if (GSUtilities.isNullOrEmpty(this.sEmailAddress))
							this.nErrorCode = 1025;
						
						try {
							String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
							
							// This runs last, so it overrides 1002 or 1025 with 1030 for any
							// social login, or when the message mentions "deleted". If property 1
							// is missing, the earlier value stays.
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
						this.nErrorCode = 1006;

						try {
							String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
							// The server message is stored as the license error. A failure here is
							// only printed, and the 1006 result stands.
							SharedPrefUtil.setAOSLicenseError(mContext, sErrorMessage);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else if(nErrorCode == 1054) {
						this.nErrorCode = 1029;
						return;
					} else if(nErrorCode == 1055) {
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
					// This class only ever sets isExpired to true; nothing here clears it.
					oSharedPreferences.setPreferences("isExpired", true);
				}
				this.nErrorCode = 0;

				// On success, property 0 is the code, 1 is the message and 2 is the result XML.
				String sXmlResult = soapObjectResponse.getPropertyAsString(2);
				oG9Log.Log("UserManager : authenticateAccount : sXmlResult = " + sXmlResult);
				oParserManager.vParseAuthenticateXML(sXmlResult);
				
				// An empty device list overrides the success value set above with 1008.
				// UserMultipleDevices is still written as false.
				if (this.oParserManager.arDeviceInfo.size() == 0) {
					this.nErrorCode = 1008;
				}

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
			this.nErrorCode = 100;
			throw new CustomExceptions(ex, 1010, "UserManager : authenticateAccount");
		} catch (IOException ex) {
			// The field gets 100 either way. Only the exception code differs: 1000 when the top
			// stack frame mentions ssl, 100 otherwise.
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
	
	public void authenticateAccount() throws CustomExceptions {
		
		authenticateAccountForAOS();
		
	}

	public void authenticateUser() throws CustomExceptions {
		authenticateUser(false);
	}

	public void authenticateUser(boolean forceRefresh) throws CustomExceptions {
		long currentTime = System.currentTimeMillis();
		long lastSuccessAuthenticate = oSharedPreferences.getPreferences("last_success_authenticate", 0l);
		// re-authenticate at most once a day unless forced
		if (forceRefresh || currentTime > lastSuccessAuthenticate + 86400000L) {
			vGetAccountDevices();
			authenticateUser("authenticateUser");
		} else {
			this.nErrorCode = 0;
		}
	}

	/**
	 * Same daily throttle as authenticateUser, but it does not call vGetAccountDevices first.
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
	 * Exceptions are swallowed here. The catch blocks set this.nErrorCode before throwing, so
	 * callers should read the field.
	 */
	public void vAuthenticateChart() {
		try{
			authenticateUser("authenticateUser");
		}catch (Exception e) {

		}
	}
	
	public void vMigrateUser() {
		try{
			authenticateUser("vMigrateUser");
		}catch (Exception e) {

		}
	}

	private void authenticateUser(String sMethodCaller) throws CustomExceptions{
		String sMessage = "UserManager : " + sMethodCaller;
		String sTargetNS = oUtility.getTargetNS("GetAccountInfoXML");

		oG9Log.Log(sMessage + " : Start....");

		try {

			SoapObject oSoapObjectRequest;
			// AOS builds use the default request and add IsNew. Other builds omit the device id.
			if (GSUtilities.isAOSFlavor()) {
				oSoapObjectRequest = oUtility.getSoapObjectDefault("GetAccountInfoXML");
				oSoapObjectRequest.addProperty("IsNew", "true");
			} else {
				oSoapObjectRequest = oUtility.getSoapObjectWithoutDeviceID("GetAccountInfoXML");
			}

			oSoapObjectRequest.addProperty("buildNumber", "6.4.6");
			oSoapObjectRequest.addProperty("getAllDevices", true);
			oUtility.writeRequestLog(sMessage, oG9Log, oSoapObjectRequest);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObjectRequest);

			GSUtilities.getServiceUrl(mContext).call(sTargetNS, envelope);

			SoapObject soapObjectResponse = (SoapObject) envelope.getResponse();

			if (soapObjectResponse == null) {
				this.nErrorCode = 102;
				return;
			}

			int nErrorCode = Integer.parseInt(soapObjectResponse.getPropertyAsString(0));
			try {
				String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
				oG9Log.Log(sMessage + " : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
			} catch (Exception ex) {
				oG9Log.Log(sMessage + " : ErrorCode = " + nErrorCode);
			}

			// Server codes outside the mapped set become 101. The exceptions are 1024, 1056 and
			// 1057, which fall through to the success path below.
			if (nErrorCode != 0) {

				if (nErrorCode == 1000) {
					this.nErrorCode = 1018;
					return;
				} else if (nErrorCode == 1035) {
					// A force-update reply also shows the user a notification before returning
					// 1020.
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

			// Only the "authenticateUser" caller records the success time and parses authenticate
			// XML. "vMigrateUser" parses migrate XML, and any other caller string parses nothing.
			if (sMethodCaller.equals("authenticateUser")) {
				// The timestamp is saved before parsing and before the device check, so a result
				// later turned into 1008 still holds off the next refresh for a day.
				oSharedPreferences.setPreferences("last_success_authenticate", System.currentTimeMillis());
				oParserManager.vParseAuthenticateXML(sXmlResult);
			} else if (sMethodCaller.equals("vMigrateUser")) {
				oParserManager.vParseMigrateXML(sXmlResult);
			}

			oG9Log.Log(sMessage + " : sXmlResult = Done");

			String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			boolean isDeviceExist = false;

			// only the first entry with the main device id decides
			if (oParserManager.arDeviceInfo != null) {
				for (DeviceInfo deviceInfo : oParserManager.arDeviceInfo) {
					if (deviceInfo.getDeviceID().equals(sDeviceID)) {
						// A matching device counts only when its status is Active. A match in
						// another state still yields 1008.
						isDeviceExist = deviceInfo.getDeviceStatus() == Enumeration.DeviceStatus.Active;
						break;
					}
				}
			}

			DeviceInfoUtil.readDevicesList(mContext);

			if (!isDeviceExist) {
				this.nErrorCode = 1008;
			}

			if (oParserManager.arDeviceInfo.size() > 1) {
				oSharedPreferences.setPreferences("UserMultipleDevices", true);
			}else{
				
				oSharedPreferences.setPreferences("UserMultipleDevices", false);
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
			// CustomExceptions raised inside the try with codes 1002, 1003, 1008, 1012, 1025 or
			// 1029 collapse to 1012 and return without rethrowing. Any other failure becomes 101
			// and is rethrown.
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

	public void insertDevice() throws CustomExceptions {

		String sDeviceID = "";
		String sTargetNS = oUtility.getTargetNS("InsertDevice");
		oG9Log.Log("UserManager : insertDevice : Start");

		try {

			SoapObject oSoapObjectRequest = oUtility.getSoapObjectWithoutDeviceID("InsertDevice");

			oSoapObjectRequest.addProperty("buildNumber", "6.4.6");
			// AOS builds prefix the version with "Android ", matching deviceSystemVersion in
			// authenticateAccountForAOS. The caller must fill sAndroidVersion and the other device
			// fields before calling.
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
			// Property 1 is read without a count check. If it is missing, the generic catch
			// reports 101.
			String sErrorMessage = soapObjectResponse.getPropertyAsString(1);
			// The device id is optional in the response. Without it, case 0 stores an empty string
			// as deviceID.
			if (soapObjectResponse.getPropertyCount() > 2) {
				sDeviceID = soapObjectResponse.getPropertyAsString(2);
			}
			try {

				oG9Log.Log("UserManager : insertDevice : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage + " , DeviceID = " + sDeviceID);
			} catch (Exception ex) {
				oG9Log.Log("UserManager : insertDevice : ErrorCode = " + nErrorCode);
			}

			// Small server codes mostly map to 1000 plus the code. The exceptions are 9 to 1019
			// and 14 to 1026, while 1059 passes through unchanged. Anything unlisted becomes 101.
			switch (nErrorCode) {

			case 0:
				this.nErrorCode = 0;
				// A newly inserted device starts with its used space reset to "0".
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

}
