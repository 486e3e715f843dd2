/*
 * Sets up process-wide state at start-up and offers static lookups over the phone's contacts and
 * call log. onCreate stores the application context in sContext before any other initialisation.
 * The static helpers read sContext, so they work only after onCreate has run. Start-up then
 * initialises the data source, the SDK with its yellow-page, location and custom-engine features,
 * the ads and their A/B test configs, the phone-state listener and the caller-id window, and
 * finally starts the watchdog service. sendDailyCheck keeps its last send time in preferences,
 * which limits the event to one per day.
 */
package com.android.dialer;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.android.dialer.calllog.CallLogQuery;
import com.android.dialer.service.WatchDogService;
import com.android.dialer.widget.CallerIdWindowManger;
import com.android.dialer.widget.WindowViewAdapter;
import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.sdk.TedSdk;
import com.calrorix.sdk.yellow.CtaDataBus;
import com.dalriren.ad.CallerAdsConfig;
import com.dalriren.PhoneStatus;
import com.dalriren.PhoneStatusListener;
import com.dalriren.ad.abtest.ABTestCallEventExitInterADConfig;
import com.dalriren.ad.abtest.CallInPageShowInterAdControl;
import com.dalriren.ad.abtest.FirebaseConfigSource;
import com.dalriren.data.DataSource;
import com.dalriren.util.AnalyzeUtils;
import com.meevii.library.ads.AdsManager;
import com.meevii.library.ads.abtest.ABTestConfigManager;
import com.meevii.library.ads.abtest.ABTestUpdateBtnConfig;
import com.meevii.library.base.DateUtil;
import com.meevii.library.base.Preferences;

public class App extends Application {
    private static final String DAILY_CHECK = "daily_check_time";
    /**
     * Set once in onCreate and null before it, so getContext and the lookups below must not run
     * earlier.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * The contacts matching the number, or null when none does. CONTACT_ID stands after _ID, the
     * position NumberInfoQuery expects.
     */
    public static Cursor getContactCursorOfPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        // The number is URI-encoded so that characters such as '+' or '#' stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = sContext.getContentResolver().query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.CONTACT_ID, PhoneLookup.DISPLAY_NAME},
                null, null, null);
        // An empty result is closed here, so callers need only a null check. A non-null cursor has
        // at least one row, and the caller must close it. A null from the provider is passed on as
        // null.
        if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /** The newest call-log entry of the number, with CallLogQuery's columns. */
    public static Cursor getCallDetail(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        // Only rows whose stored NUMBER equals the argument match. Rows come newest first by DATE,
        // so the first row is the latest call; the caller closes the cursor.
        return sContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CallLogQuery.PROJECTION,
                CallLog.Calls.NUMBER + "=?", new String[]{phone}, CallLog.Calls.DATE + " DESC");
    }

    /** Sends the daily analytics event, once per calendar day. */
    public static void sendDailyCheck(Context context) {
        // The stored time is 0 on the first run. If it falls in today, the event was already sent.
        // Otherwise the time is saved before tracking, so a second call on the same day returns
        // early.
        if (DateUtil.isInToday(Preferences.getLong(DAILY_CHECK, 0L))) {
            return;
        }
        Preferences.setLong(DAILY_CHECK, System.currentTimeMillis());
        AnalyzeUtils.trackService("daily_check");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so every initialisation below and the static helpers can reach the
        // context.
        sContext = this;
        DataSource.getInstance().init(this);
        ComManager.init(this);
        CtaDataBus.setNetworkAccessible(true);
        TedSdk.initialize(this,
                TedSdk.INIT_YELLOW_PAGE | TedSdk.INIT_LOCATION | TedSdk.INIT_CUSTOM_ENGINE);
        AdsManager.init(this, new CallerAdsConfig());
        // Each A/B config is registered under its position name, with the Firebase source
        // supplying its values.
        ABTestConfigManager abTest = ABTestConfigManager.getInstance();
        abTest.addConfig(CallerAdsConfig.POSITION_CALL_RECEIVE, new ABTestUpdateBtnConfig(this),
                FirebaseConfigSource.INSTANCE);
        abTest.addConfig("ABTestCallEventExitInterADConfig", new ABTestCallEventExitInterADConfig(),
                FirebaseConfigSource.INSTANCE);
        abTest.addConfig("CallInPageShowInterAdControl", new CallInPageShowInterAdControl(),
                FirebaseConfigSource.INSTANCE);
        PhoneStatus.init(this, new PhoneStatusListener(this));
        CallerIdWindowManger.getInstance().init(new WindowViewAdapter.Default(), this);
        WatchDogService.sendStartAction(this);
    }
}
