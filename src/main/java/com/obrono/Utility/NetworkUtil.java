/*
 * Classifies the active network as WiFi, Mobile or NotConnected using ConnectivityManager and logs
 * the result. isConnected reduces GSUtilities' IsWiFiConnection to a boolean.
 */
package com.obrono.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static Enumeration.Connection IsWiFiConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        G9Log oLog = new G9Log();
        oLog = oLog.prepareLogSession(NetworkUtil.class);

        // No active network (null info) and a network that is present but not connected both give
        // NotConnected.
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case (ConnectivityManager.TYPE_WIFI): {
                    oLog.Log("GSUtilities :: IsWiFiConnection :: Type = WIFI");
                    return Enumeration.Connection.WiFi;
                }
                case (ConnectivityManager.TYPE_MOBILE): {
                    oLog.Log("GSUtilities :: IsWiFiConnection :: Type = Mobile");
                    return Enumeration.Connection.Mobile;
                }
                // Any other connected type, such as ethernet, is reported as Mobile.
                default: {
                    oLog.Log("GSUtilities :: IsWiFiConnection :: Type = " + info.getType());
                    return Enumeration.Connection.Mobile;
                }
            }

        } else {
            oLog.Log("GSUtilities :: IsWiFiConnection = not Connected");
            return Enumeration.Connection.NotConnected;
        }
    }

    public static boolean isConnected(Context ctx) {
        Enumeration.Connection e = GSUtilities.IsWiFiConnection(ctx);
        return e != Enumeration.Connection.NotConnected;
    }

}
