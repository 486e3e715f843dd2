/*
 * Tracks each call through the states idle, ringing and off-hook, using events from PhoneStatus.
 * On ringing or off-hook it shows the caller-id window and preloads ads, with each preload
 * throttled to once per 30 minutes. When the call returns to idle, the preferences and the
 * stranger flag decide whether CallReceiveActivity opens with the call's duration. lastStatus,
 * firstCallTime and isStranger carry state between the callbacks. isStranger is assigned whenever
 * a verifyIsStranger result arrives on the main thread, so onIdle reads whatever result came last.
 */
package com.dalriren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.dialer.App;
import com.android.dialer.R;
import com.android.dialer.callreceive.CallReceiveActivity;
import com.android.dialer.util.NumberInfoQuery;
import com.android.dialer.widget.CallerIdWindowManger;
import com.android.dialer.widget.WindowViewAdapter;
import com.dalriren.ad.CallerAdsConfig;
import com.dalriren.ad.abtest.ABTestCallEventExitInterADConfig;
import com.dalriren.ad.abtest.CallInPageShowInterAdControl;
import com.meevii.library.ads.AdsManager;
import com.meevii.library.ads.abtest.ABTestConfigManager;
import com.meevii.library.base.Preferences;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PhoneStatusListener implements PhoneStatus.ICallState {
    private Context context;

    enum CallStatus {
        OFF_HOOK, //通话中
        RINGING, //响铃
        IDLE, //初始
    }

    /**
     * Starting at IDLE means an idle event before any ringing or off-hook only hides the window.
     */
    private CallStatus lastStatus = CallStatus.IDLE;
    /**
     * Stamped on off-hook, so an answered incoming call is timed from the answer, not from the
     * first ring.
     */
    private long firstCallTime;

    /**
     * Defaults to true, so a call is treated as a stranger's until a query result arrives.
     */
    private boolean isStranger = true;

    public PhoneStatusListener(Context context) {
        this.context = context;
    }

    private long callTime;
    /**
     * 60 × 1000 × 30 = 1,800,000 ms, or 30 minutes.
     */
    private static final long ADS_PRELOAD_INTERVAL = (60 * 1000 * 30);

    @Override
    public void onIdle(String phoneNumber) {
        // Hiding the window and restoring the ringer mode run on every idle event, repeated ones
        // included, before the early return.
        CallerIdWindowManger.getInstance().hide(this.context);
        WindowViewAdapter.Default.restoreRingerMode(this.context);
        if (lastStatus == CallStatus.IDLE) {
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            // An empty or null number is replaced with the localized unknown label before it
            // reaches the activity.
            phoneNumber = context.getResources().getString(R.string.unknown_number);
        }
        //Miss call notify
        boolean missCallSwitch = Preferences.getBoolean(context.getString(R.string.setting_miss_call_key), true);
        //Completed call
        boolean completeCallSwitch = Preferences.getBoolean(context.getString(R.string.setting_completed_call_key), true);
        //No answer
        boolean noAnswerSwitch = Preferences.getBoolean(context.getString(R.string.setting_no_answer_key), true);
        //Unknown caller notify
        boolean showUnknownCaller = Preferences.getBoolean(context.getString(R.string.setting_unknown_caller_key), true);
        // Only a call that ended off-hook has a duration; one that ended from ringing has none.
        this.callTime = lastStatus == CallStatus.OFF_HOOK ? System.currentTimeMillis() - firstCallTime : 0;
        KLog.e("Michel", "call time is " + callTime);
        KLog.e("Michel", "isStranger is " + isStranger);
        KLog.e("Michel", "lastStatus is " + lastStatus.name());
        // The switches are checked when the unknown-caller setting is on and the caller is a
        // stranger, or when that setting is off. When it is on and the caller is known, neither
        // branch runs and the activity always opens. For example, with missed-call off, a known
        // caller who rings and then hangs up still opens it.
        if(showUnknownCaller&&isStranger) {
            if (lastStatus == CallStatus.RINGING && !missCallSwitch) {
                lastStatus = CallStatus.IDLE;
                return;
            }
            // An answered call is suppressed only when the completed-call and no-answer switches
            // are both off.
            if (lastStatus == CallStatus.OFF_HOOK && !completeCallSwitch && !noAnswerSwitch) {
                lastStatus = CallStatus.IDLE;
                return;
            }

        }
        else if (!showUnknownCaller) {
            //未开unknown开关
            if (lastStatus == CallStatus.RINGING && !missCallSwitch) {
                lastStatus = CallStatus.IDLE;
                return;
            }
            if (lastStatus == CallStatus.OFF_HOOK && !completeCallSwitch && !noAnswerSwitch) {
                lastStatus = CallStatus.IDLE;
                return;
            }
        }

            // Every path resets lastStatus to IDLE, so further idle events are ignored until the
            // next ringing or off-hook.
            CallReceiveActivity.start(context, phoneNumber, callTime);
        lastStatus = CallStatus.IDLE;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onOffHook(String number) {
        showCallerId(number);
        preloadAds(context);
        // Overwritten by each off-hook event.
        firstCallTime = System.currentTimeMillis();

        // When no ringing came first, as on an outgoing call, this subscription and the one below
        // both assign isStranger as their results arrive.
        if (lastStatus != CallStatus.RINGING) {
            NumberInfoQuery.getInstance()
                    .verifyIsStranger(number)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> isStranger = it);
        }
        // Set before the query completes, so onIdle treats the call as answered even if no result
        // has come yet.
        lastStatus = CallStatus.OFF_HOOK;
        NumberInfoQuery.getInstance()
                .verifyIsStranger(number)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> isStranger = it);

    }

    @SuppressLint("CheckResult")
    @Override
    public void onRinging(String number) {
        // Only ringing tells the window manager about the ring itself.
        CallerIdWindowManger.getInstance().onRinging(this.context);
        showCallerId(number);
        preloadAds(context);
        lastStatus = CallStatus.RINGING;
        NumberInfoQuery.getInstance()
                .verifyIsStranger(number)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> isStranger = it);
    }

    /**
     * The caller-id window opens only while the real-time caller ID setting is on.
     */
    private void showCallerId(String number) {
        // When the preference is unset, it counts as on.
        if (Preferences.getBoolean(context.getString(R.string.setting_real_time_callerId_key), true)) {
            CallerIdWindowManger.getInstance().show(this.context, number);
        }
    }

    @Override
    public boolean isCallback() {
        // PhoneStatus asks this for every state event, so the daily check runs each time.
        // Returning true means this listener never drops an event.
        App.sendDailyCheck(context);
        return true;
    }

    private long preloadAdsTime = 0;
    private long preloadCallExitInter = 0;
    private long preloadCallInPageInterAdTime = 0;

    /**
     * Three separate timestamps throttle three preload groups. With a timestamp of 0, the first
     * call at time T passes, since T − 0 exceeds 1,800,000 ms. A call ten minutes later is
     * skipped.
     */
    public void preloadAds(Context context) {
        long now = System.currentTimeMillis();
        if (now - preloadAdsTime > ADS_PRELOAD_INTERVAL) {
            preloadAdsTime = now;
            KLog.d("preloadAds");
            AdsManager.attachAdView(context.getApplicationContext(), CallerAdsConfig.POSITION_CALL_RECEIVE);
        }

        if (now - preloadCallExitInter > ADS_PRELOAD_INTERVAL) {

            // This return ends the whole method, so the in-page preload below is skipped as well.
            if (CallReceiveActivity.isStart) {
                return;
            }
            ABTestCallEventExitInterADConfig callEventExitInterADConfig = (ABTestCallEventExitInterADConfig) ABTestConfigManager.getInstance().getABTestConfig("ABTestCallEventExitInterADConfig");
            // A missing config preloads nothing here; the in-page preload below still runs.
            boolean isShowCallEventInter = callEventExitInterADConfig != null
                    && callEventExitInterADConfig.isShowCallEventInter();
            if (isShowCallEventInter) {
                KLog.e("preloadCallEventExitInterAD");
                // The timestamp moves only when the config allows the ad, so a disabled config is
                // checked again on the next call.
                preloadCallExitInter = now;
                AdsManager.requestAdBackground(context.getApplicationContext(), CallerAdsConfig.POSITION_CALL_EXIT_INTER);
                AdsManager.attachAdView(context.getApplicationContext(), CallerAdsConfig.POSITION_CALL_EXIT_NATIVE_INTER);
            }
        }

        if (now - preloadCallInPageInterAdTime > ADS_PRELOAD_INTERVAL) {
            // The same activity check guards the in-page preload.
            if (CallReceiveActivity.isStart) {
                return;
            }

            CallInPageShowInterAdControl abTestConfig = (CallInPageShowInterAdControl) ABTestConfigManager.getInstance().getABTestConfig("CallInPageShowInterAdControl");
            if (abTestConfig != null && abTestConfig.isShowCallInter()) {
                KLog.e("preloadCallInPageInterAdTime");
                // As above, the timestamp moves only after the config allows the in-page ad.
                preloadCallInPageInterAdTime = now;
                AdsManager.requestAdBackground(context.getApplicationContext(), CallerAdsConfig.POSITION_CALL_NOTE_IN_PAGE_INTER);
                AdsManager.attachAdView(context.getApplicationContext(), CallerAdsConfig.POSITION_CALL_IN_PAGE_NATIVE_INTER);
            }

        }
    }

    public void clearAdsPreloadTimer() {
        // Resetting to 0 makes the next preloadAds pass this check at once, because now − 0
        // exceeds the interval.
        this.preloadAdsTime = 0;
    }

    public void clearAdsPreloadCallInPageTime() {
        // Clears only the in-page timer; the other two keep their throttle.
        this.preloadCallInPageInterAdTime = 0;
    }

    public void clearCallExitInterPreloadTimer() {
        // Clears only the call-exit timer.
        this.preloadCallExitInter = 0;
    }
}
