/*
 * Keeps the number of the current call up to date from two sources: broadcast intents for outgoing
 * and ringing calls, and a PhoneStateListener that each instance subscribes in its constructor.
 * Only the static singleton acts, because every other instance returns early from isContinue, so
 * registration goes through getInstance. An empty number from either path never overwrites a known
 * one. Each broadcast and each registration also calls preloadAds, which is throttled to once per
 * thirty minutes.
 */
package com.android.dialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.dialer.App;
import com.meevii.library.base.TextUtil;
import com.socks.library.KLog;

public class PhoneReceiver extends BroadcastReceiver {
    String TAG = "PhoneReceiver";
    /**
     * Created at class load, so its constructor subscribes to call-state changes before any
     * receiver registration happens.
     */
    private static PhoneReceiver mInstance = new PhoneReceiver();
    private long preloadAdsTime = 0;
    private final static long ADS_PRELOAD_INTERVAL = 1000 * 60 * 30;
    private Context context;


    // The current phone number
    String phoneNumber = "";
    // Whether a call has gone off-hook
    private boolean isCall = false;

    private long callTime;
    // Time the call went off-hook
    private long firstCallTime;


    PhoneStateListener listener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            // Listeners belonging to other instances stay subscribed but ignore every event here.
            if(!isContinue()){
                return;
            }

            KLog.e(TAG, "phone---- " + incomingNumber + " -- " + phoneNumber);
            // Keep the number already known if the listener reports none
                if (!TextUtil.isEmpty(incomingNumber)) {
                    phoneNumber = incomingNumber;
                }


            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    KLog.e(TAG, "action CALL_STATE_IDLE");
                    synchronized (this) {

                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    KLog.e(TAG, "action CALL_STATE_OFFHOOK");
                    isCall = true;
                    // Off-hook covers both an answered incoming call and a dialled outgoing one,
                    // so this time marks either.
                    firstCallTime = System.currentTimeMillis();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    KLog.e(TAG, "action CALL_STATE_RINGING");
                    break;
            }
        }

    };

    public PhoneReceiver() {
        TelephonyManager telMgr = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static PhoneReceiver getInstance() {
        return mInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isContinue()) {
            return;
        }


        this.context = context;
        KLog.e(TAG, "action " + intent.getAction());
        preloadAds(context);
        // Any action other than an outgoing call, including phone-state changes, is read for
        // EXTRA_INCOMING_NUMBER instead; an absent or empty value keeps the stored number.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            //If it is a dialing phone to get the phone number

            String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (!TextUtil.isEmpty(phone)) {
                phoneNumber = phone;
            }
        } else {
            //If it is a call that has a ring made to get the incomingNumber

            String incomingPhone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);


            if (!TextUtil.isEmpty(incomingPhone)) {
                phoneNumber = incomingPhone;
            }
        }

    }

    private boolean isContinue() {
        // Guards both the broadcast path and the listener path, so only getInstance() has effects.
        if (this != getInstance()) {
            return false;

        }


        if (!isPhoneCallMessagesEnabled()) {
            return false;
        }
        return true;
    }


    public static void registerPhoneReceiver() {
        registerPhoneReceiver(App.getContext());
    }

    public static void registerPhoneReceiver(Context context) {
        // A null context is ignored silently, so nothing is registered and no preload happens.
        if (context == null) {
            return;

        }
        PhoneReceiver phoneReceiver = getInstance();
        IntentFilter intentFilter = new IntentFilter();
        // Register phone call status listener
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Register call dialing listener
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Set the priority to the highest
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(phoneReceiver, intentFilter);
        //Prefetch ads
        phoneReceiver.preloadAds(context);
    }

    public static void unRegisterPhoneReceiver() {
        PhoneReceiver phoneReceiver = getInstance();
        // Throws IllegalArgumentException if the singleton is not currently registered, for
        // example when this is called twice in a row.
        App.getContext().unregisterReceiver(phoneReceiver);
    }


    public void preloadAds(Context context) {
        long time = System.currentTimeMillis();
        // The throttle is shared through the singleton, whichever instance calls it. With
        // preloadAdsTime at 0 the first call passes. A call 10 minutes later gives a difference of
        // 600,000, which is not over 1,800,000, so it is skipped.
        if (time - getInstance().preloadAdsTime > ADS_PRELOAD_INTERVAL) {
            mInstance.preloadAdsTime = time;

            KLog.d("preloadAds");
        }
    }

    public void clearAdsPreloadTimer() {
        // Resetting to zero makes the next preloadAds call pass the interval check immediately.
        mInstance.preloadAdsTime = 0;
    }

    boolean  isPhoneCallMessagesEnabled(){
        // Constant true, so isContinue depends only on the singleton check.
        return true;
    }
}
