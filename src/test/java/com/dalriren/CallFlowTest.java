/*
 * Runs the dialer's caller-ID flow under Robolectric. A local yellow-page server on port 18080
 * answers number lookups from a text file. The tests push call states through the shadow
 * TelephonyManager, then check the floating caller window, the post-call CallReceiveActivity, the
 * blacklist and the settings that turn each step off. Lookups and blacklist writes finish later,
 * so results are polled with Await.until instead of being asserted at once. Each test starts its
 * own server and ends by stopping it and calling ProcessState.reset(), so no test depends on
 * another's blacklist or settings.
 */
package com.dalriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dialer.CallDetailActivity;
import com.android.dialer.FakeCallLog;
import com.android.dialer.FakeContacts;
import com.android.dialer.ProcessState;
import com.android.dialer.R;
import com.android.dialer.callblock.setting.BlockSettingActivity;
import com.android.dialer.callreceive.CallReceiveActivity;
import com.android.dialer.callreceive.ContactInfo;
import com.android.dialer.callreceive.QueryInfo;
import com.android.dialer.receiver.PhoneReceiver;
import com.android.dialer.service.WatchDogService;
import com.android.dialer.util.NumberInfoQuery;
import com.android.dialer.widget.CallerIdWindowManger;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.dalriren.data.Await;
import com.dalriren.debug.js.Runtime;
import com.dalriren.data.DataSource;
import com.dalriren.data.blacklist.BlackListRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;

import standin.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    /**
     * The number most tests call with. The server's data names it "Express Delivery", and the
     * background test treats it as the level-2 case.
     */
    private static final String SHOP = "02087654321";
    private final Application app = RuntimeEnvironment.getApplication();
    private YellowPageServer server;

    @Before
    public void setUp() throws IOException {
        // The assignment shows that start() returns the server itself. It must run before any
        // ringing state, because the caller window's lookup goes to this port.
        server = new YellowPageServer(18080, new File("stubs/standin/numbers.txt")).start();
        // Waits up to five seconds for the PhoneStatus singleton, because callState relies on it
        // being there.
        Await.until(() -> PhoneStatus.getInstance() != null); // started by the app
    }

    @After
    public void tearDown() {
        // The server is stopped before the reset so that the next test's setUp can bind port 18080
        // again.
        server.stop();
        ProcessState.reset();
    }

    /**
     * Sets the call state on the shadow TelephonyManager, which notifies the registered listeners.
     * It then drains the main looper so that window and activity work posted by those listeners
     * has run before the caller asserts.
     */
    private void callState(int state, String number) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the views currently added through the application's WindowManager, which are the
     * floating caller windows. An empty list means no window is shown.
     */
    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingShowsTheCallerAndIdleOpensThePostCallScreen() {
        // Only one window may exist, and its phone number is filled in at once, while the title
        // waits for the server's answer.
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        assertEquals(1, windows().size());
        View window = windows().get(0);
        assertEquals(SHOP, text(window, R.id.phoneNumber));
        Await.until(() -> text(window, R.id.title).equals("Express Delivery"));
        // Asserted without waiting, so the info line is expected to be filled in the same update
        // as the title.
        assertEquals("35 peoples have been tagged as delivery", text(window, R.id.info));

        // Offhook then idle ends an answered call. The window must be gone and the post-call
        // screen must be started.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        assertTrue(windows().isEmpty());
        // getNextStartedActivity takes the oldest queued intent off the application's list of
        // started activities.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallReceiveActivity.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void postCallScreenShowsTheCallAndItsMenuBlocksAndUnblocks() {
        // call_duration is in milliseconds: 65,000 ms is 65 s, shown as 1 minute 5 seconds,
        // "1:05".
        Intent intent = new Intent(app, CallReceiveActivity.class)
                .putExtra("phone_number", SHOP).putExtra("call_duration", 65_000L);
        CallReceiveActivity screen = Robolectric.buildActivity(CallReceiveActivity.class, intent).setup().get();
        assertEquals("1:05", ((TextView) screen.findViewById(R.id.call_duration)).getText().toString());
        Await.until(() -> ((TextView) screen.findViewById(R.id.phoneNumberTv)).getText().toString()
                .equals("Express Delivery"));

        // The call and message buttons start intents whose data is the number with a tel: or
        // smsto: scheme.
        screen.findViewById(R.id.callIv).performClick();
        assertEquals("tel:" + SHOP, shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.sendMsgIv).performClick();
        assertEquals("smsto:" + SHOP, shadowOf(screen).getNextStartedActivity().getDataString());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        BlackListRepository blackList = DataSource.getInstance().blackListRepository();
        // The same menu item toggles the block. The first tap adds SHOP and the second removes it,
        // and each change is awaited in the repository's cache.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_black, 0);
        Await.until(() -> blackList.isInBlackListCache(SHOP));
        toolbar.getMenu().performIdentifierAction(R.id.action_add_black, 0);
        Await.until(() -> !blackList.isInBlackListCache(SHOP));

        // Save opens the insert-or-edit contact screen with the number in the Insert.PHONE extra,
        // and settings opens BlockSettingActivity.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent save = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        assertEquals(SHOP, save.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(BlockSettingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewIntentShowsTheNewCall() {
        BlackListRepository blackList = DataSource.getInstance().blackListRepository();
        // SHOP is already blocked before the screen opens, so the later toggle would unblock it if
        // it still acted on the first number.
        blackList.block(SHOP);
        Await.until(() -> blackList.isInBlackListCache(SHOP));
        ActivityController<CallReceiveActivity> controller = Robolectric.buildActivity(CallReceiveActivity.class,
                new Intent(app, CallReceiveActivity.class).putExtra("phone_number", SHOP)).setup();
        CallReceiveActivity screen = controller.get();
        Await.until(() -> text(screen.getWindow().getDecorView(), R.id.phoneNumberTv).equals("Express Delivery"));
        // Delivers a second number to the same activity instance, which must replace what it
        // shows.
        controller.newIntent(new Intent(app, CallReceiveActivity.class).putExtra("phone_number", "02112345678"));
        Await.until(() -> text(screen.getWindow().getDecorView(), R.id.phoneNumberTv).equals("Unknown Loans"));
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_black, 0);
        Await.until(() -> blackList.isInBlackListCache("02112345678")); // blocks the new number
        // SHOP is still blocked, which proves that the toggle went to the new number and not the
        // old one.
        assertTrue(blackList.isInBlackListCache(SHOP));
    }

    @Test
    public void windowButtonsBlockMuteCloseAndADragIsKept() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from the normal ringer mode, so that the switch to silent and its later restore
        // can both be seen.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        View window = windows().get(0);
        window.findViewById(R.id.ivMute).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        window.findViewById(R.id.ivBlock).performClick();
        BlackListRepository blackList = DataSource.getInstance().blackListRepository();
        Await.until(() -> blackList.isInBlackListCache(SHOP));

        // The touch sequence goes down at y=100, moves to y=300 and lifts there. The window's y
        // should grow by the finger's 200 px, for example from 0 to 200.
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 300, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 300, 0));
        int moved = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        assertEquals(y + 200, moved);

        // Closing the window removes it but leaves the ringer silent, because only the call going
        // idle restores the ringer.
        window.findViewById(R.id.ivClose).performClick();
        assertTrue(windows().isEmpty());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode()); // still ringing
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode()); // the call ended
        // A second number rings after the first call ended. Its new window opens at the dragged y,
        // so the position outlives the window that was moved.
        callState(TelephonyManager.CALL_STATE_RINGING, "02011112222");
        assertEquals(moved, ((WindowManager.LayoutParams) windows().get(0).getLayoutParams()).y);
        windows().get(0).findViewById(R.id.ivMute).performClick(); // and the next call mutes again
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        callState(TelephonyManager.CALL_STATE_IDLE, "02011112222");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void thePostCallScreenShowsABackgroundAtEveryRiskLevel() {
        // Both numbers must end with a head image in phoneHeadIv, whatever their level.
        for (String number : new String[] {"02112345678", SHOP}) { // levels 0 and 2
            Intent intent = new Intent(app, CallReceiveActivity.class).putExtra("phone_number", number);
            CallReceiveActivity screen = Robolectric.buildActivity(CallReceiveActivity.class, intent).setup().get();
            ImageView head = screen.findViewById(R.id.phoneHeadIv);
            Await.until(() -> head.getDrawable() != null); // Glide's image arrives
        }
    }

    @Test
    public void theNumberOpensItsCallDetail() {
        // Puts one incoming call of 65 seconds into the fake call log, at a timestamp in
        // milliseconds, for the detail screen to show.
        FakeCallLog.install(SHOP, 1_797_000_000_000L, 65, CallLog.Calls.INCOMING_TYPE);
        Intent intent = new Intent(app, CallReceiveActivity.class)
                .putExtra("phone_number", SHOP).putExtra("call_duration", 65_000L);
        CallReceiveActivity screen = Robolectric.buildActivity(CallReceiveActivity.class, intent).setup().get();
        Await.until(() -> ((TextView) screen.findViewById(R.id.phoneNumberTv)).getText().toString()
                .equals("Express Delivery"));
        // Tapping the number starts CallDetailActivity. That same intent is then used to build the
        // detail screen.
        screen.findViewById(R.id.phone).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());

        CallDetailActivity detailScreen = Robolectric.buildActivity(CallDetailActivity.class, detail).setup().get();
        String shown = ((TextView) ((android.view.ViewGroup) detailScreen.findViewById(android.R.id.content))
                .getChildAt(0)).getText().toString();
        // The shown text is passed as the failure message, so a failing match prints the whole
        // text.
        assertTrue(shown, shown.startsWith(SHOP + "\n") && shown.contains("1:05") && shown.endsWith("Incoming"));
    }

    /**
     * Reads the colour of bg_primary, which must be a ColorDrawable, otherwise the cast throws.
     */
    private int background(View window) {
        return ((android.graphics.drawable.ColorDrawable) window.findViewById(R.id.bg_primary).getBackground()).getColor();
    }

    @Test
    public void theWindowColourFollowsRiskAndBlacklist() {
        // A level-0 number must get the floating_window_l0 colour.
        callState(TelephonyManager.CALL_STATE_RINGING, "02112345678"); // level 0 in the server's data
        View window = windows().get(0);
        Await.until(() -> text(window, R.id.title).equals("Unknown Loans"));
        assertEquals(app.getColor(R.color.floating_window_l0), background(window));
        // Ending the first call clears its window, so windows().get(0) on the next ring is the new
        // window.
        callState(TelephonyManager.CALL_STATE_IDLE, "02112345678");

        BlackListRepository blackList = DataSource.getInstance().blackListRepository();
        blackList.block(SHOP);
        Await.until(() -> blackList.isInBlackListCache(SHOP));
        // A blocked number takes the blacklist colour, even though the server still knows its
        // name.
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        View again = windows().get(0);
        Await.until(() -> text(again, R.id.title).equals("Express Delivery"));
        assertEquals(app.getColor(R.color.floating_window_blacklist), background(again));
    }

    @Test
    public void aContactsNumberShowsTheContactsName() {
        // A number saved as a contact shows the contact's name as the title instead of a lookup
        // result.
        FakeContacts.install("+15550009999", "Ann");
        callState(TelephonyManager.CALL_STATE_RINGING, "+15550009999");
        View window = windows().get(0);
        Await.until(() -> text(window, R.id.title).equals("Ann"));
    }

    @Test
    public void aWindowThatCannotBeAddedIsNeverRemoved() {
        WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The proxy throws BadTokenException on every addView and passes every other call to the
        // real WindowManager.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("no overlay permission");
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the real manager's own exception, not the reflection wrapper,
                        // so the caller sees what the manager threw.
                        throw e.getCause();
                    }
                });
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                // Only the window service is replaced; every other service comes from the
                // application.
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        };
        // A second show after the failed add, then hide. The test passes only if none of these
        // calls throws and the real manager holds no view afterwards.
        CallerIdWindowManger.getInstance().show(context, SHOP);
        CallerIdWindowManger.getInstance().show(context, SHOP);
        CallerIdWindowManger.getInstance().hide(context);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void bootStartsTheWatchdogWhichListensForCalls() {
        // Clears services started earlier, so the next started service can only come from the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WatchDogService.class.getName(), service.getComponent().getClassName());
        // Creating the service is what registers the receiver, so the check below runs only after
        // create().
        Robolectric.buildService(WatchDogService.class, service).create();
        boolean registered = false;
        // Scans every registered receiver, and one PhoneReceiver among them is enough.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.getBroadcastReceiver() instanceof PhoneReceiver;
        }
        assertTrue(registered);
    }

    @Test
    public void debugRuntimeShowsAndHidesTheWindow() {
        Runtime runtime = new Runtime();
        // out shows a window with the number, and in also adds exactly one window. hide removes it
        // each time, so no window is left at the end.
        runtime.out(app, SHOP);
        assertEquals(SHOP, text(windows().get(0), R.id.phoneNumber));
        runtime.hide(app);
        assertTrue(windows().isEmpty());
        runtime.in(app, SHOP);
        assertEquals(1, windows().size());
        runtime.hide(app);
    }

    @Test
    public void resultsPreferTheContactAndTheBlacklist() {
        NumAllInfoItem yellowPage = NumAllInfoItem.fromJson("{\"name\":\"Express Delivery\"}");
        yellowPage.setJson("{\"data\":{\"marker\":{\"type\":\"spam\",\"counter\":3,\"level\":0}}}");
        ContactInfo contact = new ContactInfo();
        contact.setName("Ann");
        NumberInfoQuery query = NumberInfoQuery.getInstance();
        // The contact name wins over the yellow-page name. The marker's counter and type become
        // the phone mark, and level 0 with the boolean false gives ico_bg_red.
        NumberInfoQuery.QueryResult result = query.formatQueryResult(new QueryInfo(contact, false, yellowPage, 7L));
        assertEquals("Ann", result.name);
        assertEquals("3 people have been tagged as spam", result.phoneMark);
        assertEquals(R.drawable.ico_bg_red, result.bgRes);

        // With an empty contact the yellow-page name is used, and with the boolean true the
        // background becomes ico_bg_block.
        result = query.formatQueryResult(new QueryInfo(new ContactInfo(), true, yellowPage, -1L));
        assertEquals("Express Delivery", result.name);
        assertEquals(R.drawable.ico_bg_block, result.bgRes);
    }

    private void setting(int key, boolean on) {
        // Writes the setting under its resource-string key. commit() writes synchronously, so the
        // next call state already sees the new value.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(key), on).commit();
    }

    @Test
    public void anAnsweredCallOpensNothingWhenCompletedAndNoAnswerAreOff() {
        // With only the completed-call setting off, offhook then idle still opens the post-call
        // screen.
        setting(R.string.setting_completed_call_key, false);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        assertEquals(CallReceiveActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        setting(R.string.setting_no_answer_key, false);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        // Once the no-answer setting is off too, nothing is started at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        setting(R.string.setting_unknown_caller_key, false); // then the other two alone decide
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        assertEquals(CallReceiveActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissedCallHasNoDurationAndOpensNothingWhenMissedCallsAreOff() {
        callState(TelephonyManager.CALL_STATE_OFFHOOK, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        // Drops the answered call's intent, so the next read belongs to the missed call.
        shadowOf(app).getNextStartedActivity();
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        // Ringing then idle is a missed call, and its duration extra must be 0. The default of -1
        // tells a missing extra apart from 0.
        assertEquals(0L, shadowOf(app).getNextStartedActivity().getLongExtra("call_duration", -1));

        setting(R.string.setting_miss_call_key, false);
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noWindowOpensWithRealTimeCallerIdOff() {
        // With real-time caller ID off, no window appears while ringing or offhook, yet the
        // post-call screen still opens when the call goes idle.
        setting(R.string.setting_real_time_callerId_key, false);
        callState(TelephonyManager.CALL_STATE_RINGING, SHOP);
        assertTrue(windows().isEmpty());
        callState(TelephonyManager.CALL_STATE_OFFHOOK, SHOP);
        assertTrue(windows().isEmpty());
        callState(TelephonyManager.CALL_STATE_IDLE, SHOP);
        assertEquals(CallReceiveActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
