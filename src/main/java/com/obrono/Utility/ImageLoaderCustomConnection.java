/*
 * Replaces the image loader's network download: URLs containing "ServicePage" are fetched with the
 * current device user's credentials sent as request headers, and all other URLs use the default
 * download. The user info is read once in the constructor and reused for every request. Query
 * parameters pick the target device, fail images not marked as uploaded, and ask for a duration
 * header. An out-of-memory error header or a non-200 response ends the load with an exception.
 */
package com.obrono.Utility;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderCustomConnection extends BaseImageDownloader {
    /**
     * Read once at construction, so later changes to the user are not seen by this downloader.
     */
    UserInfo userInfo;
    public ImageLoaderCustomConnection(Context context) {
        super(context);
        userInfo = UserUtil.getUserInfoCurrentDevice(context);
    }

    /**
     * create a custom connection
     */

    @Override
    protected InputStream getStreamFromNetwork(String sImageURI, Object extra) throws IOException {
       
       // Only service-page URLs get the header-authenticated request.
       if(!sImageURI.toString().contains("ServicePage")){
           return super.getStreamFromNetwork(sImageURI, extra);
       }
        
       Uri uri = Uri.parse(sImageURI);
       String isUploaded = uri.getQueryParameter(QueryParameterUrl.IS_UPLOADED_TAG);
       // An IsUploaded value that does not parse as true, such as "yes" or "false", fails the load
       // without a request; an absent or empty parameter proceeds.
       if(!TextUtils.isEmpty(isUploaded) && !Boolean.valueOf(isUploaded)){
           throw new IOException("Image dosn't upload");
       }
       
       String requestedDeviceID = uri.getQueryParameter(QueryParameterUrl.Device_ID_TAG);
       
       // Without a DeviceID parameter the image is requested for the signed-in device.
       if (requestedDeviceID == null) {
           requestedDeviceID = userInfo.getDeviceID();
       }
       
       boolean getDuration = isGetDuration(uri);
       
       // Everything from "&DeviceID" onward is cut off, since the device id travels as a header;
       // for example "...?a=1&DeviceID=x&Duration=true" becomes "...?a=1", with Duration already
       // read above.
       int geniepod9Index = sImageURI.indexOf("&DeviceID");
       if (geniepod9Index > 0) {
           sImageURI = sImageURI.substring(0, geniepod9Index);
       }

        URL sourceUrl = new URL(sImageURI);
        HttpURLConnection uConn = (HttpURLConnection) sourceUrl.openConnection();
        uConn.setDoOutput(true);
        uConn.setDoInput(true);
        uConn.setUseCaches(false);
        uConn.setRequestMethod("GET");
        uConn.setRequestProperty("Connection", "Keep-Alive");
        uConn.setRequestProperty("Action", "1");
        // 20-second connect timeout; no read timeout is set.
        uConn.setConnectTimeout(20000);
        
        if (userInfo.getEmail() != null) {
            uConn.setRequestProperty("Email", userInfo.getEmail());
        }
        if (userInfo.getGuid() != null) {
            uConn.setRequestProperty("Guid", userInfo.getGuid());
        }
        uConn.setRequestProperty("Password", userInfo.getPassword());
        uConn.setRequestProperty("TimeStamp", userInfo.getTimeStamp());
        if (getDuration == true) {
            uConn.setRequestProperty("GetDuration", "True");
        }
        // DeviceID may come from the query, while AuthDeviceID is always the signed-in user's
        // device id.
        uConn.setRequestProperty("DeviceID", requestedDeviceID);
        uConn.setRequestProperty("AuthDeviceID", userInfo.getDeviceID());
        uConn.connect();

        int nResponse = uConn.getResponseCode();
        String sMsg = uConn.getResponseMessage();
        String sErrorCode = uConn.getHeaderField("ErrorCode");
        String sErrorMessage = uConn.getHeaderField("GSErrorMessage");
        String sDuration = uConn.getHeaderField("Duration");
        // An ErrorCode header equal to the loader's OUT_OF_MEMORY name is raised as
        // FileNotFoundException carrying that code.
        if ((sErrorCode != null && sErrorCode.equals(FailReason.FailType.OUT_OF_MEMORY.name()))){
            throw new FileNotFoundException(sErrorCode);
        }
        
        BufferedInputStream input = new BufferedInputStream(uConn.getInputStream());
        InputStream inputskey = uConn.getInputStream();

        // Any status other than 200 closes the stream and the connection and fails the load with
        // the code in the message.
        if (nResponse != 200) {
           input.close();
           uConn.disconnect();
           throw new IOException("HttpErrorCode=" + nResponse);
        }

        int result = input.available();

        Log.d("Connection Status URL", "URL: " + sImageURI);
        Log.d("Connection Status EC", " sErrorCode = " + sErrorCode
                + " :: sErrorMessage = " + sErrorMessage);
        return new DataInputStream(inputskey);
    }

    /**
     * method to check if request contains getDuration
     */
    private boolean isGetDuration(Uri uri) {
        // Only the exact lowercase "true" enables the duration header; "True" does not.
        String duration = uri.getQueryParameter("Duration");
        return (duration != null && duration.equals("true")) ? true : false;
    }

    /**
     * Query-parameter names read from service-page URLs.
     */
    public interface QueryParameterUrl { // keys

        String IS_UPLOADED_TAG = "IsUploaded";// boolean
        String Device_ID_TAG = "DeviceID"; // string
    }
}
