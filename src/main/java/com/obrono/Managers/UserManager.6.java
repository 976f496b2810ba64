package com.obrono.Managers;

import android.content.Context;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.subscribtion.IabHelper;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import vcard.io.ContactInviteInfo;

/**
 * Wraps account-related SOAP calls. Each call reports its outcome through eAuthenticateMessage
 * rather than a return status, so callers read that field right after the call. Calls on one
 * instance share it and overwrite each other's result.
 */
public class UserManager {
	// region Var

	private Context mContext;
	private ParserManager oParserManager;
	private DataStorage oDataStorage;
	private G9Utility oUtility;
	private G9Log oG9Log;
	/**
	 * Outcome of the most recent call. SoapFault and IOException map to NetworkErorr. Anything
	 * else thrown, including a non-numeric error code rejected by parseInt, maps to GeneralErorr.
	 * vUpdateDeviceLocation does not follow this mapping.
	 */
	public Enumeration.AuthenticateMessage eAuthenticateMessage;
	/**
	 * Sent as deviceLanguage, and only by vInviteFriends.
	 */
	public String sDeviceLanguage;

	// endregion Var

	// region Public Methods

	public void UpgradeUserAccountBonusPlan(String sOrderID,
			String sProductId, long lTransactionDate,
			IabHelper.PurchaseState ePurchaseState, String sEmail, String sGoogleProductId) {
		// Sends a bonus plan purchase to the server. The response is read by position: property 0
		// is the error code, 1 an optional message, and 2 the result XML on success.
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
			request.addProperty("purchaseToken", sGoogleProductId);

			oUtility.writeRequestLog(
					"UserManager : UpgradeUserAccountBonusPlan", oG9Log,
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
				// The message is only logged, so a response without it still falls through to the
				// switch.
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
					// If parsing throws, the catch below replaces Success with GeneralErorr. The
					// pending entry is then left in place, so the request can be sent again.
					oParserManager.vParseAuthenticateXML(sXmlResult);

					// The pending entry is cleared only after a successful parse; every other
					// outcome leaves it stored.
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
		// Sends a gift pack purchase. Amazon purchases call AmazonPurchaseGift and omit
		// purchaseToken; all others call PurchaseGift with the token.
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
				// Properties 2 and 3 are read here only for the log. A response without them logs
				// just the code and still reaches the switch.
				try {
					String sErrorMessage = rootResponse
							.getPropertyAsString(1);
					String sGiftURL= rootResponse.getProperty(2).toString();
					String sGiftToken= rootResponse.getProperty(3).toString();
					// The gift token is not written to the log in clear text
					oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : ErrorCode = "
							+ iErrorCode + " , ErrorMsg = " + sErrorMessage + " , GiftURL = " + sGiftURL + " , GiftToken = " + (sGiftToken.isEmpty() ? "" : "***"));
				} catch (Exception e) {
					oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : ErrorCode = "
							+ iErrorCode);
				}
				// Read once before the switch so the three branches that clear the entry share one
				// copy.
				HashMap<String, Object> htPending = oDataStorage
						.sReadPendingRequestsHash();
				switch (iErrorCode) {
				case 0: // Success
					eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
					GiftPurchaseInfo gpiInfo = new GiftPurchaseInfo();
					// Properties 2 and 3 are read again outside the logging try. A success
					// response lacking them throws and ends as GeneralErorr, with nothing stored
					// and the pending entry kept.
					gpiInfo.SetGiftToken(rootResponse.getProperty(3).toString());
					gpiInfo.SetGiftUrl(rootResponse.getProperty(2).toString());
					// Gift info is stored before the pending entry is removed, so a failure while
					// storing keeps the request pending.
					oDataStorage.WriteGiftPurchaseInfo(gpiInfo);
					if (htPending.containsKey("UpgradeUserAccountGiftPlan")) {
						htPending.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(htPending);
						oG9Log.Log("UserManager : UpgradeUserAccountGiftPlan : Pending Request Removed");
					}
					break;

				// 1041 and 1042 also clear the pending entry, since the server already holds this
				// transaction or token and resending cannot succeed. 1006, 1009 and other codes
				// keep the entry for a later retry.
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

	public String vInviteFriends(HashMap<String, String> emailName,
			String sMessage, String sInviteEmailTitle) {
		// Sends one invitation request covering every entry of emailName, keyed by email with the
		// name as value. The outcome is returned as the enum's name, for example "Success".
		final String TARGET_NS = oUtility.getTargetNS("InviteNewFriends");
		oG9Log.Log("UserManager : InviteNewFriends : Start");
		try {
			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID("InviteNewFriends");
			request.addProperty("message", sMessage);
			// Line breaks are stripped from the title before it is sent.
			request.addProperty("name", sInviteEmailTitle.replace("\n", ""));
			request.addProperty("deviceLanguage", sDeviceLanguage);

			// Logged before the emails and names are attached, so the log omits the recipients.
			oUtility.writeRequestLog("UserManager : InviteNewFriends", oG9Log,
					request);

			SoapObject emails = new SoapObject("Genie9", "emails");
			// emails and names are filled by two passes over the same unmodified key set, so entry
			// i of names belongs to entry i of emails. An empty map sends both lists empty.
			Iterator<String> itE = emailName.keySet().iterator();
			while (itE.hasNext()) {
				emails.addProperty("string", (String) itE.next());
			}
			SoapObject names = new SoapObject("Genie9", "names");
			Iterator<String> itN = emailName.keySet().iterator();
			while (itN.hasNext()) {
				String email = (String) itN.next();
				// Names are Base64-encoded; emails are sent as they are.
				names.addProperty("string",
						GSUtilities.sEncBase64(emailName.get(email)));
			}

			request.addSoapObject(emails);
			request.addSoapObject(names);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);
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
		return String.valueOf(eAuthenticateMessage);
	}

	public void vUpdateDeviceLocation(String sLatitude, String sLongitude,
			int iProvider, String sAccuracy, int iBatteryLevel,
			Boolean bGpsEnabled) {

		// Reports the device position, battery level and GPS state. Unlike the other calls here,
		// it builds the request with getSoapObjectDefault and calls getServiceUrl without the
		// second argument.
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
					// On success the result XML goes through the same authenticate parser as the
					// bonus plan upgrade.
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
					// Unknown codes leave eAuthenticateMessage unchanged, and none of the catch
					// blocks below set it either. After a failure it may still hold the result of
					// an earlier call.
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

	public ArrayList<ContactInviteInfo> aGetJoinedFriends() {
		// Fetches the friends who joined. It returns the parser's InvitedFriends on every path, so
		// callers must check eAuthenticateMessage to tell a fresh list from a failed call.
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
					oParserManager.vParseJoinedFriendsXML(sXmlResult);
					break;
				case 1006: // InternalException
					eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
					break;
				case 1009: // DB Error
					eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
					break;
				// Only this call maps 1014 to AuthenticationError; the other calls here would
				// report it as GeneralErorr.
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
}
