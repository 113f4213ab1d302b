/*
 * Started service that passes each non-null intent, together with a NotificationIntentHandler
 * built on this service, to g_2.c and then stops itself.
 */
package com.zenvoto.mobileengage.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import push.notification.intent.command.NotificationIntentHandler;

public class NotificationHandlerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            g_2.c(intent, new NotificationIntentHandler(this));
        }
        // Stopping by startId leaves the service running if a newer start arrived in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
