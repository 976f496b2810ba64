package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.IabHelper;
import java.io.IOException;
import java.util.HashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps the account SOAP calls. Each method makes a blocking HTTP call, so it must not run on the
 * Android main thread. Results come back through eAuthenticateMessage and nErrorCode, not return
 * values, so calls sharing one instance overwrite each other's result.
 */
public class UserManager
{
    //region Properties
    public Enumeration.AuthenticateMessage eAuthenticateMessage;
    /**
     * Only vUpdateUserRootedFlag writes this field: 102 when the response is empty and 1020 when
     * the server answers 1035. The other methods declare a local of the same name, which hides
     * this field.
     */
    public int nErrorCode;
    private DataStorage oDataStorage;
    private ParserManager oParserManager;
    private Context mContext;
    private G9Utility oUtility;
    private G9SharedPreferences oSharedPreferences;
    private G9Log oG9Log;

    //endregion
    
    //region WS Methods
    public void vDeleteUser()
    {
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
            // A non-numeric first property throws NumberFormatException. That exception lands in
            // the final catch as GeneralErorr.
            int nErrorCode = Integer.parseInt(mResult.getPropertyAsString(0));
            // The message in property 1 is optional. If it cannot be read, only the code is logged
            // and handling continues.
            try
            {
                String sErrorMessage = mResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : vDeleteUser : ErrorCode = " + nErrorCode + " , ErrorMsg = " + sErrorMessage);
            }
            catch (Exception e)
            {
                oG9Log.Log("UserManager : vDeleteUser : ErrorCode = " + nErrorCode);
            }
            // Codes not listed here leave eAuthenticateMessage holding whatever an earlier call on
            // this instance set.
            switch (nErrorCode)
            {
                case 0:
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                    break;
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

            }
        }
        catch (SoapFault se)
        {

            // In ksoap2, SoapFault extends IOException. Its catch must stay ahead of the
            // IOException catch, or the code will not compile.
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
     * Sends the rooted flag. The outcome is reported only through nErrorCode. A failed call leaves
     * a pending request that a later success clears.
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
            // This local shadows the nErrorCode field, so the field is reached only through
            // this.nErrorCode from here on. The 102 written above goes to the field because the
            // local is not declared yet.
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
                    // The pending entry is removed before authenticateUser runs. If
                    // authenticateUser throws, the catch below writes the entry back.
                    HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();
                    if (oHashToken.containsKey("vUpdateUserRootedFlag"))
                    {
                        oHashToken.remove("vUpdateUserRootedFlag");
                        oDataStorage.vWritePendingRequestsHash(oHashToken);
                        oG9Log.Log("UserManager : vUpdateUserRootedFlag : Pending Request Removed");
                    }
                    authenticateUser(true);
                    break;
                // The server's 1035 is stored in the field as 1020, and a force-update
                // notification is shown. This method never sets eAuthenticateMessage, so callers
                // must read nErrorCode.
                case 1035:
                    // Server reports an outdated app version
                    this.nErrorCode = 1020;
                    G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                    oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;

            }
        }
        catch (Exception ex)
        {
            // Any exception in the try records the flag under the key "vUpdateUserRootedFlag",
            // including a non-numeric code, a storage failure or a throw from authenticateUser.
            // Repeated failures overwrite that one key, so only the most recent bIsRooted value is
            // kept.
            HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();
            oHashToken.put("vUpdateUserRootedFlag", bIsRooted);
            oDataStorage.vWritePendingRequestsHash(oHashToken);
            oUtility.writeExceptionLog(oG9Log, ex, "UserManager : vUpdateUserRootedFlag");
        }
    }
    
    /**
     * Sends a completed purchase to the server. On success the returned account XML is parsed and
     * any pending "vUpdateUserTransactionStatus" request is cleared.
     */
    public void UpgradeUserAccount(String orderId, String ProductId, long TransactionDate, IabHelper.PurchaseState purchaseState, String accountEmail, String PurchaseToken, int type, boolean amazonMarket)
    {
        // Both the operation name and the SOAP action come from this choice, so Amazon and other
        // purchases reach different server operations.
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
                // Only the token's length is logged, never its value.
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
            // 30 * 60 * 1000 = 1,800,000 ms, which is the 30-minute timeout. vDeleteUser and
            // vUpdateUserRootedFlag use getServiceUrl's default.
            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000);
            oG9Log.Log("PURCHASE_FLOW", "Initiating server call to: " + SOAP_ACTION);

            // Time the server call
            long startTime = System.currentTimeMillis();
            androidHttpTransport.call(SOAP_ACTION, mEnvelope);
            long endTime = System.currentTimeMillis();
            // This is a wall-clock duration, so a system clock change during the call skews it.
            long duration = endTime - startTime;
            oG9Log.Log("PURCHASE_FLOW", "Server call completed in " + duration + "ms");

            oG9Log.Log("PURCHASE_FLOW", "Processing server response...");
            SoapObject mResult = (SoapObject) mEnvelope.getResponse();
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
            // The pending hash is read before the switch. A storage failure here sends the call to
            // the general catch even when the server returned 0, and the account XML is then never
            // parsed.
            HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();
            oG9Log.Log("PURCHASE_FLOW", "Pending requests count: " + oHashToken.size());

            oG9Log.Log("PURCHASE_FLOW", "Processing server response based on error code...");
            switch (nErrorCode)
            {
                case 0:
                    oG9Log.Log("PURCHASE_FLOW", "SUCCESS: Purchase upgrade accepted by server");
                    String sXmlResult = mResult.getPropertyAsString(2);
                    oG9Log.Log("PURCHASE_FLOW", "Server XML result length: " + (GSUtilities.isNullOrEmpty(sXmlResult) ? "EMPTY" : sXmlResult.length() + " chars"));
                    oG9Log.Log("UserManager : UpgradeUserAccount : sXmlResult = " + sXmlResult);
                    // Success is set before parsing. If vParseAuthenticateXML throws, the catch
                    // replaces it with GeneralErorr.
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
                    // The token is stored as passed, including for Amazon purchases, where it was
                    // never sent to the server.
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
            // This block only writes the completion log. It runs on every exit, including the
            // early return on a null response.
            oG9Log.Log("PURCHASE_FLOW", "Cleaning up HTTP transport resources...");
            oG9Log.Log("PURCHASE_FLOW", "=== UpgradeUserAccount COMPLETED ===");
        }
    }

    /**
     * Same flow as UpgradeUserAccount, plus the flag, capacity and request status. The pending
     * entry it clears is keyed by the flag value, not by a method name.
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
            // As in UpgradeUserAccount, Amazon requests carry no purchaseToken.
            if (!amazonMarket)
                mRequest.addProperty("purchaseToken", PurchaseToken);
            mRequest.addProperty("flag", Flag);
            mRequest.addProperty("capacity", Capacity);
            mRequest.addProperty("requeststatus", RequestStatus);
            mRequest.addProperty("type", type);

            //Log Request
            oUtility.writeRequestLog("UserManager : UpgradeUserAccountFlags", oG9Log, mRequest);

            SoapSerializationEnvelope mEnvelope = oUtility.getSoapEnvelope(mRequest);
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

            // The read happens before the switch here too, so a storage failure reports
            // GeneralErorr whatever the server answered.
            HashMap<String, Object> oHashToken = oDataStorage.sReadPendingRequestsHash();

            switch (nErrorCode)
            {
                case 0:

                    String sXmlResult = mResult.getProperty(2).toString();
                    oG9Log.Log("UserManager : UpgradeUserAccountFlags : sXmlResult = " + sXmlResult);
                    eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    // The pending entry is keyed by the flag's decimal text. For example, Flag 4
                    // gives "4", so each flag value has its own entry.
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
                    // A duplicate token also clears the entry for this flag, the same as success.
                    // Unlike UpgradeUserAccount, this method does not save the token to
                    // preferences.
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
}
