package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps the user-related SOAP calls. Each method builds a request, calls the service, and leaves
 * its result in one of the public fields, so read the field right after the call it belongs to.
 */
public class UserManager 
{
	
	private G9Utility oUtility;
	private ParserManager oParserManager;
	private Context mContext;
	private G9Log oG9Log;
    
	//Public Attributes
	public int nErrorCode;
	public Enumeration.AuthenticateMessage eAuthenticateMessage;
	public String sReferralCode;
	public String ErrorMSG;


	/**
	 * Reports the device token to the server. Failures are never thrown: they are logged and left
	 * in eAuthenticateMessage.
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
						// eAuthenticateMessage is not set on this path and keeps its earlier
						// value.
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
     * Sends sReferralCode to the server and maps the server's result code into this.nErrorCode.
     * sReferralCode must be set first: a null value fails here, before the try, so it is not
     * wrapped in CustomExceptions. Transport and parse failures are thrown, never stored in
     * nErrorCode.
     */
    public void vUpdateUserReferralOrGiftCode() throws CustomExceptions
    {
		String WebServiceName = "UpdateUserReferralCode";
		String liveServiceUrl = oUtility.getTargetNS(WebServiceName);
		// 5-character codes are gift tokens, 4-character codes are bonus gift codes
		WebServiceName = sReferralCode.length() == 5 ? "UpdateGiftToken" : WebServiceName;
		WebServiceName = sReferralCode.length() == 4 ? "UpdateBonusGiftCode" : WebServiceName;

		oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : Start");
	    try
	    {
	    	SoapObject request = oUtility.getSoapObjectWithoutDeviceID(WebServiceName);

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
			// A null response is the only case that yields 102.
			if(response == null){ this.nErrorCode = 102; return;}
			// This local shadows the field. It holds the server's code, while this.nErrorCode gets
			// the app's mapped code, e.g. server 1014 becomes 1002.
			int nErrorCode = Integer.parseInt(response.getPropertyAsString(0));

	    	try
	    	{
	    		// Index 1 is an optional message used only for logging. If it is missing, the code
	    		// is logged alone.
	    		String sErrorMsg = response.getPropertyAsString(1);
	    		oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : ErrorCode = " + nErrorCode + " , " + "ErrorMsg = " + sErrorMsg);
	    	}catch(Exception ex){
				oG9Log.Log("UserManager : vUpdateUserReferralOrGiftCode : ErrorCode = " + nErrorCode);
			}

	    	switch(nErrorCode)
			{
				case 0:
					this.nErrorCode = 0;
					// Only on success does index 2 carry the XML passed to the parser.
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
				// Two server codes share one app code.
				case 1031:
				case 1051:
					this.nErrorCode = 1019;
					return;
				case 1035:
					this.nErrorCode = 1020;
					// Besides the mapped code, this case posts a force-update notification to the
					// user.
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
			// The top stack frame's text is searched for "ssl" so that SSL failures get code 1000
			// and other I/O failures get 100.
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
     * Reports device use to the server. Unlike the other calls, every outcome, including success,
     * ends up in eAuthenticateMessage, and nothing is thrown.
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
			// A null response counts as a general error, the same as an unknown code.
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
	 * Returns the raw server code, or -1 when there is no response, while this.nErrorCode holds
	 * the mapped app code. Callers must not mix up the two.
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
					// Extra details for 1034 come only when more than three properties are
					// present. Index 3 is compared to enum ordinals, so reordering
					// AvangateErrorCode changes which branch matches. Index 4 is the message, read
					// only for the first case.
					if (response.getPropertyCount()>3)
					{
						// A non-numeric value here lands in the generic catch, which overwrites
						// 1034 with 101.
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

			return nErrorCode;
		}catch (SoapFault ex) {
			this.nErrorCode = 1009;
			throw new CustomExceptions(ex, 1009, "UserManager : UpgradeAvangate");
		}catch (SocketTimeoutException ex) {
			// On timeout the field is set to 100 while the thrown exception carries 1010.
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
	 * Follows the same reply layout and code mapping as UpgradeAvangate. On success there is no
	 * XML to parse, and the raw server code is returned.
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
						// Same ordinal comparison as in UpgradeAvangate, read through getProperty
						// instead of getPropertyAsString.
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
			// As in UpgradeAvangate, the field gets 100 while the exception carries 1010.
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
}
