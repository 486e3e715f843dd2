/*
 * Keeps one process-wide instance that listens for telephony call-state changes and forwards them
 * to an ICallState callback. init starts a thread with its own Looper and builds the instance
 * there, so the PhoneStateListener delivers on that thread. Each event is then handed to
 * MainHandler.post, which calls onIdle, onOffHook or onRinging. getInstance returns null until
 * that thread has run the constructor.
 */
package com.dalriren;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meevii.promotion.MainHandler;
import com.socks.library.KLog;

public class PhoneStatus {
    String TAG = "PhoneStatus";

    /**
     * Set only on the looper thread started by init, so it can still be null just after init
     * returns.
     */
    private static PhoneStatus phoneStatus;
    private Context context;
    String phoneNumber;
    /**
     * Set before the thread starts, so a second init returns early even if the first instance is
     * not yet built.
     */
    private static boolean isInit;


    ICallState callStateCallback;

    public static PhoneStatus getInstance() {
        return phoneStatus;
    }

    /**
     * Built during construction on the looper thread, so the no-argument PhoneStateListener binds
     * to that thread's Looper.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            MainHandler.post(() -> {
                // isCallback is asked on every event, and a false answer drops that event.
                if (callStateCallback == null || !callStateCallback.isCallback()) {
                    return;
                }
                KLog.e(TAG, "phone---- " + incomingNumber + " threadName" + Thread.currentThread().getName());
                // Overwritten on every dispatched event, idle included.
                phoneNumber = incomingNumber;
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        callStateCallback.onIdle(phoneNumber);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        KLog.e(TAG, "action CALL_STATE_OFFHOOK");
                        callStateCallback.onOffHook(phoneNumber);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:

                        callStateCallback.onRinging(phoneNumber);
                        KLog.e(TAG, "action CALL_STATE_RINGING");
                        break;
                    default:
                        break;
                }
            });
        }
    };


    public static void init(Context context, ICallState callStateCallback) {
        KLog.e("phone", "init");
        // Only the first call counts; a later context or callback is ignored.
        if (isInit) {
            return;
        }
        isInit = true;
        // The listener is registered on its own looper thread
        new Thread() {
            @Override
            public void run() {
                // prepare must run before the constructor so the listener finds a Looper; loop
                // then blocks to keep the thread delivering callbacks.
                Looper.prepare();
                phoneStatus = new PhoneStatus(context, callStateCallback);
                Looper.loop();
            }
        }.start();

    }

    public <T extends ICallState> T getCallStateCallback() {
        // Unchecked cast: a T that does not match the stored callback fails with
        // ClassCastException at the caller's assignment.
        return (T) callStateCallback;
    }


    private PhoneStatus(Context context, ICallState callStateCallback) {
        this.callStateCallback = callStateCallback;
        this.context = context;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, nothing is registered and no events ever arrive.
        if (telephonyManager != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        KLog.e(TAG, "init");
    }


    public interface ICallState {

        boolean isCallback();

        void onIdle(String phoneNumber);

        void onOffHook(String phoneNumber);

        void onRinging(String phoneNumber);
    }
}
