/*
 * Supplies image streams to the image loader, handing any URI without "ServicePage" to the default
 * downloader and fetching the others itself with a GET that carries the user's credentials and
 * device IDs as request headers. User details come from the userInfo field, set by setUserInfo or
 * looked up once from the context and reused afterwards. A ServicePage request is refused before
 * connecting when IsUploaded is given and not true, and after connecting on an OUT_OF_MEMORY error
 * code or any status but 200.
 */
package com.lantemex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obrono.Utility.UserUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomConnectionSA extends BaseImageDownloader {
    /**
     * Cached across downloads; once non-null, the context lookup below is skipped.
     */
    UserInfo userInfo;

    public CustomConnectionSA(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        if (userInfo == null) {
            userInfo = UserUtil.getUserInfo(context);
            // Without a user only ServicePage URIs fail here; other URIs still reach the default
            // downloader.
            if (userInfo == null && imageUri.contains("ServicePage"))
                throw new IOException("Invalid User");
        }
        BufferedInputStream bis = null;
        InputStream in = null;
        String sEC = null;
        String sEM = null;
        String sURL = imageUri;
        String duration;
        int status = 0;
        URL url = null;
        HttpURLConnection urlConnection = null;
        String deviceID = null;
        // a missing or empty IsUploaded parameter counts as uploaded
        boolean flag = true;
        boolean isGetDuration = false;
        if (!sURL.toString().contains("ServicePage")) {
            return super.getStreamFromNetwork(imageUri, extra);
        } else {
            Uri uri = Uri.parse(imageUri);
            String isUploaded = uri.getQueryParameter(QueryParameterUrl.IS_UPLOADED_TAG);
            if (!TextUtils.isEmpty(isUploaded)) {
                // Boolean.valueOf ignores case, so "TRUE" counts as uploaded while "yes" or "1"
                // gives false and the request is refused.
                flag = Boolean.valueOf(isUploaded);
            }
            if (flag == false)
                throw new IOException("Image dosn't upload");
            deviceID = uri.getQueryParameter(QueryParameterUrl.Device_ID_TAG);
            if (deviceID == null)
                deviceID = userInfo.getDeviceID();
            isGetDuration = isGetDuration(uri);
            int i = sURL.indexOf("&DeviceID");
            // Cuts the URI at the first "&DeviceID", dropping it and every later parameter:
            // "h/ServicePage?id=5&DeviceID=7&IsUploaded=true" becomes "h/ServicePage?id=5"; the
            // device ID travels as a header instead.
            if (i > 0) {
                sURL = sURL.substring(0, i);
            }
            url = new URL(sURL);
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Action", "1");
        urlConnection.setConnectTimeout(20000);
        if (userInfo.getEmail() != null) {
            urlConnection.setRequestProperty("Email", userInfo.getEmail());
        }
        if (userInfo.getGuid() != null) {
            urlConnection.setRequestProperty("Guid", userInfo.getGuid());
        }

        urlConnection.setRequestProperty("Password", userInfo.getPassword());
        urlConnection.setRequestProperty("TimeStamp", userInfo.getTimeStamp());
        if(isGetDuration) {
        	urlConnection.setRequestProperty("GetDuration", "True");
        }

        urlConnection.setRequestProperty("DeviceID", deviceID);
        urlConnection.setRequestProperty("AuthDeviceID", userInfo.getDeviceID());

        urlConnection.connect();
        status = urlConnection.getResponseCode();
        String sResMsg = urlConnection.getResponseMessage();

        sEC = urlConnection.getHeaderField("ErrorCode");
        sEM = urlConnection.getHeaderField("GSErrorMessage");
        duration = urlConnection.getHeaderField("Duration");
        // A server-reported OUT_OF_MEMORY code ends the download as FileNotFoundException before
        // the body is read.
        if (sEC != null && sEC.equals(FailReason.FailType.OUT_OF_MEMORY.name()))
            throw (new FileNotFoundException(sEC));
        bis = new BufferedInputStream(urlConnection.getInputStream());
        in = urlConnection.getInputStream();
        if (status == 200) {
            bis.available();
            Log.d("Connection Status URL", "URL: " + sURL);
            Log.d("Connection Status EC", " sErrorCode = " + sEC + " :: sErrorMessage = " + sEM);
        } else {
            // Any status other than 200 releases both streams and the connection before throwing,
            // so the caller gets no stream to close.
            bis.close();
            in.close();
            urlConnection.disconnect();
            throw new IOException("HttpErrorCode=" + status);
        }
        // The caller owns and must close the returned stream, which wraps the raw connection
        // stream rather than the buffered one.
        return new DataInputStream(in);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public interface QueryParameterUrl {
        String Device_ID_TAG = "DeviceID";
        String IS_UPLOADED_TAG = "IsUploaded";
    }

    /**
     * Unlike IsUploaded, only the exact lowercase "true" asks for a duration; "True" leaves the
     * GetDuration header off.
     */
    private boolean isGetDuration(Uri uri) {
        String duration = uri.getQueryParameter("Duration");
        if (duration != null && duration.equals("true")) {
            return true;
        }
        return false;
    }
}
