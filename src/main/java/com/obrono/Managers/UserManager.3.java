package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.DeviceInfo;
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

/**
 * Issues the device and gift SOAP calls. Each method reports a server-side outcome by setting
 * nErrorCode rather than by returning a value. Transport, SOAP and parse failures are thrown as
 * CustomExceptions instead.
 */
public class UserManager {
    private G9Log oG9Log;
    private Context mContext;
    private G9Utility oUtility;
    private G9SharedPreferences oSharedPreferences;
    private ParserManager oParserManager;
    /**
     * Holds the result of the last call: 0 is success and any other value is a client-side code
     * mapped from the server's reply. In replaceDevice, vCloneDevice and vCopyDevice, a thrown
     * exception leaves this field at its previous value, so read it only after a normal return.
     */
    public int nErrorCode;
    /**
     * These device details are read as they stand when a request is built. A null value is passed
     * into the request unchanged.
     */
    public String sIMEI, sManufacturer, sModelNumber, sSerialNumber, sDeviceLanguage, sAndroidVersion, sBatteryLevel, sConnectionType;



    /**
     * Asks the server to replace a device, identified by the ID in pDeviceInfo. On success it
     * stores the returned device ID, the used space and the upload count, then loads device
     * settings.
     */
    public void replaceDevice(DeviceInfo pDeviceInfo) throws CustomExceptions {
        String TargetNS = oUtility.getTargetNS("ReplaceDeviceNew");
        oG9Log.Log("UserManager : replaceDevice : Start");
        try {
            SoapObject request = oUtility.getSoapObject("ReplaceDeviceNew", pDeviceInfo.getDeviceID());

            // The index of each name here is the order used below. Keep the names and the
            // addProperty calls in step if one is added or removed.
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


            oUtility.writeRequestLog("UserManager : replaceDevice", oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(TargetNS, envelope);
            SoapObject soapResult = (SoapObject) envelope.getResponse();

            // A reply with no body counts as its own outcome, 102, and is not thrown.
            if (soapResult == null) {
                nErrorCode = 102;
                return;
            }

            // A non-numeric code makes parseInt throw. That is caught by the final catch and
            // rethrown with code 101.
            int ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
            String ErrorMsg = soapResult.getPropertyAsString(1);
            String DeviceID = soapResult.getPropertyAsString(2);
            // If logging the full line fails, a shorter line with only the code is logged.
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
                    // A success reply without a device ID is treated as failure 101, and nothing
                    // is stored.
                    if (GSUtilities.isNullOrEmpty(DeviceID)) {
                        nErrorCode = 101;
                        break;
                    }
                    oSharedPreferences.setPreferences("deviceID", DeviceID);
                    oSharedPreferences.setPreferences("DeviceUsedSpace",String.valueOf(pDeviceInfo.getUsedSpace()));
                    oSharedPreferences.setPreferences("UploadedFile",String.valueOf(pDeviceInfo.getTotalCount()));

                    // When the device has no saved settings, a default settings element is parsed
                    // instead, so settings are always loaded after a successful replace.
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
                    // The server's message is kept as the license error. A failure while saving it
                    // is only printed, so nErrorCode stays 1006.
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
                // A server code of 1035 maps to 1020 and also posts a force-update notification to
                // the user.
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
            // An IOException is reported as 1000 when the class of its top stack frame contains
            // "ssl" in any case. Otherwise it is reported as 100.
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
     * Clones the backup device given by BackupDeviceID. On success it stores the returned device
     * ID and resets the stored used space to "0".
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
                // This line logs the requested BackupDeviceID, not the DeviceID from the reply.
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
                    // Unlike replaceDevice, an empty or null DeviceID is stored here without any
                    // check.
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
     * Copies the device using a request built without a device ID, unlike replaceDevice and
     * vCloneDevice. On success it stores the returned ID and resets the used space to "0".
     */
    public void vCopyDevice() throws CustomExceptions {
        String TargetNS = oUtility.getTargetNS("CopyDevice");
        oG9Log.Log("UserManager : vCopyDevice : Start");
        try {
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
     * Fetches the account's gifts as XML and hands it to the parser. This call uses its own table
     * of server codes, unlike the device calls above.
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
            // Property 1 is read inside the try, so a reply without a message still logs its code.
            try {
                String ErrorMsg = soapResult.getPropertyAsString(1);
                oG9Log.Log("UserManager : vGetAccountGiftsXML : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg);
            } catch (Exception e) {
                oG9Log.Log("UserManager : vGetAccountGiftsXML : ErrorCode = " + ErrorCode);
            }

            // The server and client code numbers do not line up here. For example, server code
            // 1003 becomes 1016, while server code 1015 becomes 1003, and server code 1014 becomes
            // 1002. Check this table rather than assuming that equal numbers mean the same thing.
            switch (ErrorCode) {
                case 0:
                    //Success
                    nErrorCode = 0;
                    // The gift XML is read from property 2 only on success. A reply with no third
                    // property throws and ends as 101.
                    String sXmlResult = soapResult.getPropertyAsString(2);
                    oG9Log.Log("UserManager : vGetAccountGiftsXML : sXmlResult = " + sXmlResult);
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
            nErrorCode = 1009;
            throw new CustomExceptions(e, 1009, "UserManager : vGetAccountGiftsXML");
        } catch (SocketTimeoutException e) {
            // The field gets 100 here, while the thrown exception carries 1010.
            nErrorCode = 100;
            throw new CustomExceptions(e, 1010, "UserManager : vGetAccountGiftsXML");
        } catch (IOException e) {
            // This check matches "ssl" against the whole frame text, which includes class, method
            // and file name. The device calls above match against the class name only.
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



}
