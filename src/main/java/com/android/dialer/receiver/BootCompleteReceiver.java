/*
 * Starts the watchdog service when any broadcast reaches this receiver; that service then
 * registers the call-state receiver.
 */
package com.android.dialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.dialer.service.WatchDogService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
         WatchDogService.sendStartAction(context);
    }
}
