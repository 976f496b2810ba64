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
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps SOAP calls for user settings, selections, subscription and bonus space. Results are
 * reported through the public nErrorCode and eAuthenticateMessage fields, which later calls on the
 * same instance overwrite.
 */
public class UserManager {

	private Context mContext;
	private G9SharedPreferences oSharedPreferences;
	private G9Log oG9Log;
	private G9Utility oUtility;
	private DataStorage oDataStorage;
	public int nErrorCode;
	public Enumeration.AuthenticateMessage eAuthenticateMessage;


	/**
	 * Sends the selection list Base64-encoded. Failures are thrown as CustomExceptions; nErrorCode
	 * is set only for a null response.
	 */
	public void vInsertDataSelections(String strDeviceID, String SelectionList) throws CustomExceptions {
		String TAG = "UserManager : vInsertDataSelections";
		String METHOD_NAME = "InsertDeviceSelections";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG + " : Start");
		try {
			SoapObject request = oUtility.getSoapObject(METHOD_NAME, strDeviceID);
			request.addProperty("buildNumber", "6.4.6");
			request.addProperty("selections", GSUtilities.sEncodeBase64(SelectionList));
			oUtility.writeRequestLog(TAG, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(NAMESPACE, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// A null response sets 102 and returns without throwing, so callers must check
			// nErrorCode as well as catching CustomExceptions.
			if (response == null) {
				nErrorCode = 102;
				return;
			}
			// Property 0 must be a numeric error code. A non-numeric value throws
			// NumberFormatException, which the generic handler reports as 101.
			int nError = Integer.parseInt(response.getPropertyAsString(0));
			String ErrorMessage;
			// The message in property 1 is optional. It is only logged, so a missing one falls
			// back to logging the code alone.
			try
			{
				ErrorMessage = response.getPropertyAsString(1);
				oG9Log.Log(TAG+ " : ErrorCode = "+nError+" , ErrorMsg = "+ErrorMessage);
			}catch(Exception err)
			{
				oG9Log.Log(TAG+ " : ErrorCode = "+nError);
			}
			// Only success clears the SendDataSelection flag and the stored selections. On any
			// other code both are kept, and nErrorCode is left unchanged.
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
	 * Returns nothing and never throws. The outcome is only in nErrorCode.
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
			// IsSubscribe is stored only after the server accepts the change. Server 1014 is
			// reported locally as 1012.
			switch (nError) {
				case 0:
				{
					nErrorCode = 0;
					this.oSharedPreferences.setPreferences("IsSubscribe", isSubscribe);
				}
				break;
				case 1035:
				{
					nErrorCode = 1020;
					// Server 1035 shows the force-update notification and maps to local 1020. The
					// same handling appears in every method that checks this code.
					new G9NotificationManager(mContext).vShowNotification(Enumeration.NotificationType.ForceUpdate , mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				}
				break;
				case 1014:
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
	 * Sends the settings produced by sGenerateUserSetting. nErrorCode carries the mapped server
	 * result.
	 */
	public void vSaveUserSettings() {
		String METHOD_NAME = "InsertDeviceSettings";
		String TAG = "UserManager : vSaveUserSettings";
		String nameSpace = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG +" : Start");
		try {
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
			// Server codes are remapped to local codes. Both 1009 and 1006 map to 1013, so callers
			// cannot tell them apart.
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
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (IOException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (XmlPullParserException e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
		catch (Exception e) {
			eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG);
		}
	}

	/**
	 * Tells the server about ads bonus space and keeps the local capacity in sync, whether the
	 * call succeeds or fails.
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
			// On failure the bonus is added to the locally stored TapjoyBonusCapacity, so the
			// space still counts while the server has not confirmed it. Example: stored 100 and
			// adsBonusSpace 50 gives 150. Property 1 is read first, so a response without it
			// throws and skips this increment.
			if(nError != 0)
			{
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
					// On success the server's total replaces the local value rather than being
					// added to it. Example: stored 150 and a returned "300" gives 300. A
					// non-numeric value throws NumberFormatException, which ends as code 101.
					long TapjoyBonusCapacity = Long.parseLong(response.getPropertyAsString(1));
					nErrorCode = 0;
					this.oSharedPreferences.setPreferences("TapjoyBonusCapacity", TapjoyBonusCapacity);
					// The pending Tapjoy transaction is dropped only after the server has accepted
					// the space. The hash is written back only when the key was present.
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
	 * Claims the bonus of the given type, both on the server and in the local MoreSpace hash.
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
					// Marks this bonus type as granted locally with value 1. This happens only on
					// code 0, and an existing entry is overwritten.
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

}
