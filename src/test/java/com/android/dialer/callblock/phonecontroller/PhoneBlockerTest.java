/*
 * Drives the call blocker end to end by broadcasting phone-state changes, as the system does when
 * a call rings. It then checks what the app did: which numbers land in the blocked-call history,
 * whether an automatic SMS went out, what the last notification says and how the ringer mode
 * changed. Settings are written straight to the default shared preferences under the keys the app
 * reads, and a fake contacts provider supplies one known contact. ProcessState.reset after each
 * test keeps one test's singletons out of the next, and work that finishes later is waited for
 * with Await.until.
 */
package com.android.dialer.callblock.phonecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.dialer.FakeContacts;
import com.android.dialer.ProcessState;
import com.android.dialer.R;
import com.android.dialer.callblock.blockdhistory.BlockedRecord;
import com.dalriren.data.Await;
import com.dalriren.data.DataSource;
import com.dalriren.data.blacklist.BlackListRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PhoneBlockerTest {
    /**
     * The number that tests put on the blacklist when they need one; the other numbers used are on
     * no list.
     */
    private static final String BLACK = "+15551230001";
    private Context context;
    /**
     * Set in setUp from the history repository's loadAllRecords; blocked reads whatever it holds
     * at that moment, which may still be null.
     */
    private AtomicReference<List<BlockedRecord>> history;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Subscribing before any call rings lets the records the blocker writes later reach
        // history.
        history = Await.latest(DataSource.getInstance().blockHistoryRepository().loadAllRecords());
        // Registers the contacts provider with one contact, which the non-contact rule must let
        // ring through.
        FakeContacts.install("+15550009999", "Ann");
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    /**
     * Only Boolean and String values are handled, and any other type fails the String cast. commit
     * writes synchronously, so the setting is in place before the next broadcast.
     */
    private void setting(int key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(context.getString(key), (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(key), (String) value).commit();
        }
    }

    private void phoneState(String state, String number) {
        // The intent carries what the system sends on a state change: the new state and, when
        // known, the incoming number; a null number stands for a withheld caller.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        context.sendBroadcast(intent);
        // Running the main looper until idle delivers the broadcast to its receivers before the
        // method returns, so tests can assert right after calling it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> blocked() {
        List<String> numbers = new ArrayList<>();
        // The history may not have emitted yet, and in that case nothing counts as blocked.
        if (history.get() != null) {
            for (BlockedRecord record : history.get()) {
                // A record of a withheld caller adds null, which the unknown-number test checks
                // for.
                numbers.add(record.phoneNumber);
            }
        }
        return numbers;
    }

    private String notified() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Only the newest notification counts; its EXTRA_TEXT is what the assertions compare, and
        // null means nothing was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    private void blacklist(String number) {
        BlackListRepository repository = DataSource.getInstance().blackListRepository();
        repository.block(number);
        // block may finish off the calling thread, so the test waits until the repository's cache
        // shows the number before any call rings; otherwise the call could be treated as not
        // blacklisted.
        Await.until(() -> repository.isInBlackListCache(number));
    }

    @Test
    public void blacklistedCallIsRejectedRecordedAndAnswered() {
        blacklist(BLACK);
        setting(R.string.setting_auto_sms_key, true);
        setting(R.string.setting_sms_content, "1");

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, BLACK);

        // The SMS and notification are checked only after the record appears in the history.
        Await.until(() -> blocked().contains(BLACK));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(BLACK, sms.getDestinationAddress());
        // The SMS setting stores the index "1", and the text sent is the entry at that index in
        // the block SMS text array.
        assertEquals(context.getResources().getStringArray(R.array.setting_block_sms_texts)[1], sms.getText());
        // For a known number, the notification text is the blocked number itself.
        assertEquals(BLACK, notified());
    }

    @Test
    public void silenceMethodMutesUntilIdleAndRecordsNothing() {
        blacklist(BLACK);
        // With block method "1" the ringer goes silent while the blacklisted call rings, and it
        // returns to its earlier mode, vibrate here, once the phone is idle.
        setting(R.string.setting_block_methods_key, "1");
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, BLACK);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // With method "0" the same number is rejected and recorded; no SMS goes out because auto
        // SMS was not turned on in this test.
        setting(R.string.setting_block_methods_key, "0");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, BLACK);
        // Exactly one record shows that the silenced ring earlier recorded nothing.
        Await.until(() -> blocked().size() == 1);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void unknownAndNonContactRulesDecideWhatRingsThrough() {
        // With no rule on, a number on no list rings through and leaves no record, which the size
        // check below counts on.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15557770000"); // on no list
        setting(R.string.setting_enable_block_unknown_key, true);
        setting(R.string.setting_auto_sms_key, true); // a withheld number gets no reply
        // A withheld number under the unknown rule is blocked and recorded with a null number, and
        // the notification shows the unknown-number string rather than a number.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        Await.until(() -> blocked().size() == 1);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(context.getString(R.string.unknown_number), notified());

        setting(R.string.setting_auto_sms_key, false);
        setting(R.string.setting_enable_notification_key, false);
        setting(R.string.setting_enable_block_not_contacts_key, true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550009999"); // Ann, a contact
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15557770001");
        Await.until(() -> blocked().contains("+15557770001"));
        // Two records: the withheld call from before and the non-contact number; the contact rang
        // through.
        assertEquals(2, blocked().size());
        assertTrue(blocked().contains(null));
        // The newest notification is still the one from the withheld call, because notifications
        // were switched off before the later block.
        assertEquals(context.getString(R.string.unknown_number), notified()); // none while off
    }

    @Test
    public void internationalCallsAreBlockedOnlyFromAnotherCountry() {
        // International blocking compares the caller's country with the phone's: with SIM country
        // gb, the national number and the +44 number pass, and only the +1 number is blocked.
        setting(R.string.setting_enable_block_international_key, true);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("gb");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "07700900123"); // national
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+447700900124"); // the phone's own country
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15557770002");
        Await.until(() -> blocked().contains("+15557770002"));

        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setNetworkCountryIso("us"); // without a SIM country, the network's
        // With the home country now us, the +1 number passes and the +44 one is blocked; two
        // records in all show that the other calls rang through.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15557770003");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+447700900125");
        Await.until(() -> blocked().contains("+447700900125"));
        assertEquals(2, blocked().size());
    }
}
