/*
 * Turns phone-state broadcasts into two callbacks for subclasses: a ringing state delivers the
 * incoming number, and an idle state signals that the call is over. Outgoing-call broadcasts are
 * dropped, and so are other states such as off-hook.
 */
package com.android.dialer.callblock.phonecontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 获取 "android.intent.action.PHONE_STATE"广播,用于接收电话达到时触发动作。 (需要requires permissions)
 */
abstract class IncomingPhoneListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            /*app拨打电话触发广播*/
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // This is null when the extra is absent, and it is passed on to onIncomingPhone unchanged.
        String phone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            onIncomingPhone(context, phone);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            onIncallEnd(context);
        }
    }

    public abstract void onIncomingPhone(Context context, String phone);

    public abstract void onIncallEnd(Context context);
}
