/*
 * Does no work of its own: onBind returns null, so it cannot be bound, and it has no start
 * handling.
 */
package com.obrono.GService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VideoDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
