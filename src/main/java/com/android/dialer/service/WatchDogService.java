/*
 * Sticky service that keeps the call-state receiver registered for as long as it lives: onCreate
 * registers the PhoneReceiver singleton on the application context, and onDestroy unregisters it.
 */
package com.android.dialer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.dialer.receiver.PhoneReceiver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WatchDogService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which re-runs
        // onCreate and re-registers the receiver.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerPhoneReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPhoneReceiver();
    }

    public static void sendStartAction(Context context) {
        // Start failures are caught and only printed, so callers such as the boot receiver never
        // see them.
        try {
            Intent service = new Intent(context, WatchDogService.class);
            service.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startService(service);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void registerPhoneReceiver() {
        // Register dialing receiver
        PhoneReceiver.registerPhoneReceiver(this.getApplicationContext());
    }

    private void unregisterPhoneReceiver() {
        PhoneReceiver.unRegisterPhoneReceiver();
    }
}
