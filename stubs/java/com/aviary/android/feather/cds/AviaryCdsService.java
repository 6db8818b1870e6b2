// Stand-in for the Aviary photo-editor SDK's content service, which is not served: it is started by
// AviaryIntent.createCdsInitIntent's intent and stops at once, having nothing to fetch.
package com.aviary.android.feather.cds;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AviaryCdsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
