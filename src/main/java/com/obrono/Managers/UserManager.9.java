package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class UserManager
{
    private G9Utility oUtility;
    private Context mContext;
    private G9Log oG9Log;
    private ParserManager oParserManager;
    private DataStorage oDataStorage;
    private G9SharedPreferences oSharedPreferences;

    public int nErrorCode;
    public String LoginUserMethod, sEmailAddress;

    /**
     * Returns true only when the feed parsed into an offer that ReadSpecialOffer can read back. A
     * failed download, an empty body or any exception gives false.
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
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader bf = new BufferedReader(isr);

            String line;
            // readLine drops line breaks, so the XML is rebuilt as one string with no separators
            // between lines.
            while ((line = bf.readLine()) != null)
            {
                sb.append(line);
            }
            String sXml = sb.toString();
            if (GSUtilities.isNullOrEmpty(sXml))
                return false;

            oParserManager.vParseSpecialOfferXML(sXml);
            SpecialOffer oSpecialOffer = oDataStorage.ReadSpecialOffer();
            if (oSpecialOffer != null)
            {
                bDownloadOk = true;
                // Images are fetched only after the offer has been stored and read back.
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

    public void DownloadSpecialOfferImage(String sUrl, String sTargetPath)
    {
        ByteArrayInputStream fileStream = downloadFile(sUrl);
        // When the download fails, no target file is created.
        if (fileStream == null)
            return;

        try
        {
            OutputStream outputStream = new FileOutputStream(sTargetPath);

            int nbRead;
            byte[] data = new byte[1024];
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
        }
    }

    /**
     * Buffers the whole response in memory. Returns null on any status other than 200 and on any
     * exception, so callers must check for null.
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
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();

            if (urlConnection.getResponseCode() == 200)
            {
                bufferStream = new ByteArrayOutputStream();
                InputStream inputStream = new DataInputStream(urlConnection.getInputStream());

                int nbRead;
                // read returns -1 at end of stream, which ends the loop.
                while ((nbRead = inputStream.read(data)) > 0)
                {
                    bufferStream.write(data, 0, nbRead);
                }
                bufferStream.flush();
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
            // Disconnecting here runs on success and on failure. The returned stream already holds
            // a copy of the bytes, so it does not depend on the connection.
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
                // A null response is reported as 102.
                nErrorCode = 102;
                return;
            }
            // Property 0 holds the server result code. On success, property 1 holds the devices
            // XML rather than a message.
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
     * Sets the field nErrorCode to an app-side code. On transport or parse failures it also throws
     * CustomExceptions, whose own code can differ from the field.
     */
    public void retrieveNotificationCenterItems() throws CustomExceptions
    {
        String methodName = "GetNotifications";
        String targNameSpace = oUtility.getTargetNS(methodName);
        oG9Log.Log("UserManager : GetNotifications" + " : Start");
        try
        {
            // Captured before the request. It is the fallback when no earlier request was saved,
            // and it is stored only after a successful parse, so the next call asks for items
            // since this one started.
            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            SoapObject soapRequest = oUtility.getSoapObjectWithoutDeviceID(methodName);

            String sLastRequestTimeStamp = oSharedPreferences.getPreferences(
                    G9Constant.LastNotificationCenterRequest,
                    sTimeStamp);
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

            // This local holds the raw server code. The switch below maps it to the app code kept
            // in this.nErrorCode. The two code ranges overlap (server 1003 becomes app 1016, while
            // server 1015 becomes app 1003), so values must not be mixed.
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
                    // On success the notifications XML is in property 2, not property 1.
                    String sXmlData = soapResult.getPropertyAsString(2);
                    oG9Log.Log("UserManager : GetNotifications : sXmlResult = " + sXmlData);
                    oParserManager.vParseNotificationCenterXML(sXmlData);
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
                    // The order of checks matters. 1002 is the default, 1025 replaces it when no
                    // email is known, and 1030 overrides both when the message mentions "deleted"
                    // or the login method is not Email. LoginUserMethod must be non-null here, or
                    // the generic handler turns this into 101.
                    this.nErrorCode = 1002;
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
                    // Besides setting 1020, this shows a user-visible force-update notification.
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
                    // Any unlisted server code maps to 101.
                    this.nErrorCode = 101;
                    break;
            }
        } catch (SoapFault e)
        {
            this.nErrorCode = 1009;//soap exception error
            throw new CustomExceptions(e, 1009, "UserManager : GetNotifications");
        } catch (SocketTimeoutException e)
        {
            this.nErrorCode = 100;//connection problem
            // The field gets 100 while the thrown exception carries 1010.
            throw new CustomExceptions(e, 1010, "UserManager : GetNotifications");
        } catch (IOException e)
        {
            // Only the text of the top stack frame is checked. Both branches leave the field at
            // 100; only the thrown code differs (1000 for SSL, 100 otherwise).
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
