package com.obrono.Managers;

import android.content.Context;
import android.os.SystemClock;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;
import com.obrono.timeline.ResponseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each call reports its outcome through public fields that the next call overwrites. nErrorCode
 * holds an app-level code mapped from the server code, so read it right after the call it belongs
 * to.
 */
public class UserManager
{
	private Context mContext;
	private G9Utility oUtility;
	private G9Log oG9Log;
	private ParserManager oParserManager;
	private DataStorage oDataStorage;
	private G9SharedPreferences oSharedPreferences;

	public int nErrorCode;
	public String errorMsg;
	public String sPhoneNumber;
	public String sEmailAddress;
	public String sPassword;
	public String LoginUserID;
	public String LoginUserMethod;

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
				// The message in property 1 is optional. Reading it in its own try keeps a missing
				// message from failing the call. A non-numeric code in property 0 still falls
				// through to the generic catch as 101.
				try
				{
					sResponse = oSoapResponse.getPropertyAsString(1);
					oG9Log.Log("UserManager : vClaimBonusGift : ErrorCode = " + nErrorCode_Resp + " , ErrorMsg = " + sResponse);
				}
				catch (Exception e)
				{
					oG9Log.Log("UserManager : vClaimBonusGift : ErrorCode = " + nErrorCode_Resp);
				}

				// Server code 1046 is handled like success, and the result XML in property 2 is
				// parsed in both cases.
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
			// Only the top stack frame is checked: an I/O failure raised inside SSL code maps to
			// 1000, any other one to 100.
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
					// 1021 and 1048 pass through unchanged. Any other nonzero code becomes 101.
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
					// Unlike the other methods, this one keeps the server message in the public
					// errorMsg. If property 1 is missing, errorMsg keeps its earlier value.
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
					// Server codes 1025 and 1050 are renamed to app codes 1031 and 1004, while
					// 1021 passes through unchanged.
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
			// The password is hashed before writeRequestLog(), so the logged request holds only
			// the SHA-256 value.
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

	public String requestGuid()
	{
		oG9Log.Log("UserManager : requestGuid : Start");

		String oRet = "";
		try
		{
			LoginUserMethod = oSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));
			String sEmailAddress = oSharedPreferences.getPreferences("userName", "");
			String mobile_number = oSharedPreferences.getPreferences("phone_number", "");
			String country_code = oSharedPreferences.getPreferences("country_code", "");
			String sPassword = oSharedPreferences.getPreferences("password", "");
			String sPhoneNumber = null;

			// The literal string "null" stored in preferences counts as no phone number.
			if (mobile_number != null && !mobile_number.isEmpty() && !mobile_number.equals("null"))
			{
				sPhoneNumber = mobile_number;
			}
			else
			{
				sPhoneNumber = "";
			}
			// The default method is the LogInUsing.Email ordinal, and only the value "0" takes the
			// email-or-phone path. Any other method uses LoginId, default "0", and keeps the
			// stored local number without a country prefix.
			if (LoginUserMethod.equals("0"))
			{
				// log in with the e-mail when there is one, otherwise with the full phone number
				if (!GSUtilities.isNullOrEmpty(sEmailAddress))
				{
					sPhoneNumber = null;
				}
				else
				{
					// For example, country code "44" and number "7700900123" give "+447700900123".
					sPhoneNumber =  "+"+country_code+sPhoneNumber;
				}
			}
			else
			{
				LoginUserID = oSharedPreferences.getPreferences("LoginId", "0");
			}

			// These public fields are overwritten on every call, before authentication runs.
			this.sEmailAddress = sEmailAddress;
			this.sPhoneNumber = sPhoneNumber;
			this.sPassword = sPassword;

			// authenticate
			authenticateAccount();

			// Returns "" unless authentication left nErrorCode at 0. An exception here is only
			// logged and does not change nErrorCode.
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

	public String requestDeviceID()
	{
		oG9Log.Log("UserManager : requestDeviceID : Start");

		String oRet = "";
		try
		{
			// Log in
			authenticateUser(true);

			if (nErrorCode == 0)
			{
				oRet = DeviceInfoUtil.getMainDeviceId(mContext);
				ArrayList<DeviceInfo> arDeviceInfo = oDataStorage.arReadDeviceInfoList();
				for (DeviceInfo mDeviceInfo : arDeviceInfo)
				{
					// Only current device ID
					if (mDeviceInfo.getThisDevice())
					{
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
			// nErrorCode is written only when the response is null. On a nonzero server code or an
			// exception it keeps its earlier value, so callers should test the returned token for
			// "".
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
					sAuthToken = oSoapResponse.getPropertyAsString(2);
					oG9Log.Log("UserManager : " + sMethodName + " : AuthToken received");
					// The token is stored only on server code 0, so a failed call leaves any
					// earlier stored token in place.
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
				SystemClock.sleep(30000L);
				iterator++;
			}
			else
			{
				// 1008 and 1012 are the app codes that getAllDevicesPaths() produces for session
				// or account errors, and they log the user out here.
				if (nErrorCode == 1008 || nErrorCode == 1012)
				{
					UserUtil.logout(mContext);
				}		
				betterStopIt = false;
			}
		}
		return listPath;
	}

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
				// The message is in property 2 here, not property 1, and is read only when it
				// exists, which avoids an index error on short responses.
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

						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic element type at
						// runtime, so Gson builds ResponseItem objects instead of maps.
						Type listType = new TypeToken<ArrayList<ResponseItem>>()
						{
						}
						.getType();
						// parsing values using generic casting
						listPath = gson.fromJson(oSoapResponse.getPropertyAsString(1), listType);
						// If the payload parses to null, size() throws, and the catch below turns
						// that into 102, which is retried.
						oG9Log.Log("UserManager : " + sMethodName + " :: SUCCESS :: ListPathSize= " + listPath.size());

						break;
					// These server codes count as "not ready" and share 102 with a null response,
					// so the caller retries them.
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
			// Every exception defaults to 102, so getAllDevicesPath() retries after it. Only these
			// CustomExceptions codes become 1012, which ends the retries and logs the user out.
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
}
