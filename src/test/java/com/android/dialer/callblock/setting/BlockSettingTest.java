/*
 * Opens the block settings screen, works its preferences the way a user taps rows, and then checks
 * what the screen and the stored settings show. click idles the main looper, finds the
 * preference's adapter position and row view, performs an item click on the list, and idles again
 * so posted work settles. find, list, positionOf and rowOf look preferences and rows up afresh on
 * every call, because the list can rebuild. ProcessState.reset after each test clears the app's
 * singletons.
 */
package com.android.dialer.callblock.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.android.dialer.ProcessState;
import com.android.dialer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class BlockSettingTest {
    private BlockSettingActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void openApp() {
        activity = Robolectric.buildActivity(BlockSettingActivity.class).setup().get();
        // The settings fragment sits in the activity's content container; the cast assumes it is a
        // framework PreferenceFragment.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void settingsScreenTogglesSmsPickerAndExpandsPanel() {
        PreferenceCategory smsCategory = (PreferenceCategory) fragment.findPreference("sms_cate");
        String picker = activity.getString(R.string.setting_sms_content);
        // The SMS text picker is absent from its category until auto SMS is switched on, and it is
        // removed again when auto SMS goes off.
        assertNull(smsCategory.findPreference(picker));

        click(find(R.string.setting_auto_sms_key));
        assertNotNull(smsCategory.findPreference(picker));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.setting_auto_sms_key), false));
        click(find(R.string.setting_auto_sms_key));
        assertNull(smsCategory.findPreference(picker));

        Preference expanded = null;
        // If several rows are ExpandedPreference, the last one is kept; if none is, expanded stays
        // null and the clicks below fail.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (list().getAdapter().getItem(i) instanceof ExpandedPreference) {
                expanded = (Preference) list().getAdapter().getItem(i);
            }
        }
        // Idling lets the list lay out its rows, so the expandable panel's view exists to be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = null;
        // The first row that contains an expanded_layout view gives the panel; if no row has one,
        // panel stays null and the next line throws.
        for (int i = 0; panel == null && i < list().getChildCount(); i++) {
            panel = list().getChildAt(i).findViewById(R.id.expanded_layout);
        }
        assertEquals(View.GONE, panel.getVisibility());
        click(expanded);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(expanded);
        assertEquals(View.GONE, panel.getVisibility());

        click(expanded);
        // Toggling auto SMS rebuilds the list, so the earlier panel view is stale; the row is
        // looked up again to show that the expanded state survived the rebuild.
        click(find(R.string.setting_auto_sms_key)); // the list rebuilds
        assertEquals(View.VISIBLE, rowOf(expanded).findViewById(R.id.expanded_layout).getVisibility());
        click(expanded);
        assertEquals(View.GONE, rowOf(expanded).findViewById(R.id.expanded_layout).getVisibility());
    }

    @Test
    public void lastCallerIdSwitchNeedsConfirmationAndTurnsRealTimeOff() {
        SwitchPreference real = find(R.string.setting_real_time_callerId_key);
        // These three clicks bring up no dialog; the next click, on the unknown-caller switch, is
        // the one that asks for confirmation.
        click(find(R.string.setting_miss_call_key));
        click(find(R.string.setting_completed_call_key));
        click(find(R.string.setting_no_answer_key));
        assertNull(ShadowDialog.getLatestDialog());

        SwitchPreference last = find(R.string.setting_unknown_caller_key);
        click(last);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog shows, the switch stays checked, because the change waits for the
        // answer.
        assertTrue(last.isChecked());

        press(dialog, DialogInterface.BUTTON_POSITIVE); // "NO"
        assertTrue(last.isChecked());
        assertTrue(real.isChecked());

        click(last);
        // Answering with the negative button turns the switch off, turns off real-time caller ID
        // with it, and disables that switch.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE); // "YES"
        assertFalse(last.isChecked());
        assertFalse(real.isChecked());
        assertFalse(real.isEnabled());

        // Advancing the main looper's clock by 500 ms runs work posted with a delay; the next tap
        // then turns the switch back on with no dialog and enables real-time caller ID again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(last);
        assertTrue(last.isChecked());
        assertTrue(real.isEnabled());
    }

    private SwitchPreference find(int keyRes) {
        return (SwitchPreference) fragment.findPreference(activity.getString(keyRes));
    }

    private ListView list() {
        return fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * The match is by identity, so this finds the very object the fragment holds; a preference not
     * in the adapter fails the test.
     */
    private int positionOf(Preference preference) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (list().getAdapter().getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError("not on screen: " + preference);
    }

    private View rowOf(Preference preference) {
        // Child views exist only for visible rows and are indexed from the first visible position,
        // so the adapter position is shifted by it; a row scrolled off the screen gives null.
        return list().getChildAt(positionOf(preference) - list().getFirstVisiblePosition());
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the preference's row, as a user makes it. */
    private void click(Preference preference) {
        // Idling first lets any pending rebuild finish, so the position and row are read from the
        // current list.
        shadowOf(Looper.getMainLooper()).idle();
        int position = positionOf(preference);
        // performItemClick routes the tap through the list's item click listener, as a real tap on
        // the row does.
        list().performItemClick(rowOf(preference), position, list().getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
