/*
 * Settings screen for call blocking. It shows the SMS text choice only while auto-reply is on, and
 * it reports block-method and auto-reply changes to analytics. It also ties the real-time caller
 * ID switch to four caller ID switches held in switchPreferenceList. realSwitch is enabled only
 * while one of them is on, and turning off the last one first asks for confirmation and then turns
 * realSwitch off too.
 */
package com.android.dialer.callblock.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.android.dialer.R;
import com.dalriren.util.AnalyzeUtils;
import com.meevii.library.base.MainHandler;

import java.util.ArrayList;
import java.util.List;

public class BlockSettingFragment extends PreferenceFragment {

    private SwitchPreference mRejectBySms;
    private Preference mSmsSelect;
    private PreferenceCategory category;
    /**
     * These are the four caller ID switches; otherSwitchIsNotCheck relies on there being exactly
     * four.
     */
    private List<SwitchPreference> switchPreferenceList = new ArrayList<>();
    private SwitchPreference realSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.block_settings);
        mRejectBySms = (SwitchPreference) findPreference(getString(R.string.setting_auto_sms_key));
        category = (PreferenceCategory) findPreference("sms_cate");
        mSmsSelect = findPreference(getString(R.string.setting_sms_content));
        // Sets the initial visibility from the saved value, since the change listener fires only
        // on later changes.
        if (mRejectBySms.isChecked()) {
            category.addPreference(mSmsSelect);
        } else {
            category.removePreference(mSmsSelect);
        }
        mRejectBySms.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((Boolean) newValue) {
                AnalyzeUtils.trackUI("auto_reply", "turn_on");
                category.addPreference(mSmsSelect);
            } else {
                AnalyzeUtils.trackUI("auto_reply", "turn_off");
                category.removePreference(mSmsSelect);
            }
            return true;
        });
        ListPreference blockMethodListPref = (ListPreference) findPreference(getString(R.string.setting_block_methods_key));
        blockMethodListPref.setOnPreferenceChangeListener((preference, newValue) -> {
            // ListPreference values are strings, and "0" and "1" are the block methods
            // PhoneBlocker reads. Any other value is still saved but not tracked.
            if (newValue instanceof String) {
                if ("0".equals(newValue)){
                    AnalyzeUtils.trackUI("blocked_settings", "block_method", "reject_automatically");
                }
                if ("1".equals(newValue)){
                    AnalyzeUtils.trackUI("blocked_settings", "block_method", "ring_silent");
                }
            }
            return true;
        });



        SwitchPreference missCall = findSwitchPreference(R.string.setting_miss_call_key);
        SwitchPreference completedCall = findSwitchPreference(R.string.setting_completed_call_key);
        SwitchPreference noAnswerCall = findSwitchPreference(R.string.setting_no_answer_key);
        SwitchPreference unknownCall = findSwitchPreference(R.string.setting_unknown_caller_key);
        listenToSwitchChange(missCall);
        listenToSwitchChange(completedCall);
        listenToSwitchChange(noAnswerCall);
        listenToSwitchChange(unknownCall);
        switchPreferenceList.add(missCall);
        switchPreferenceList.add(completedCall);
        switchPreferenceList.add(noAnswerCall);
        switchPreferenceList.add(unknownCall);

        realSwitch = (SwitchPreference) findPreference(getString(R.string.setting_real_time_callerId_key));
        // This runs after the list is filled; with an empty list realSwitch would always be
        // disabled.
        refreshRealSwitch();
    }

    private void refreshRealSwitch() {
        realSwitch.setEnabled(isRealTimeCallerIdAllowed());
    }

    private void showDialog(SwitchPreference preference) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("Free Caller ID")
                .setMessage("Real-time caller ID can only be active with at least one other caller ID feature activated, Are you sure you want to turn off it?")
                .setNegativeButton("YES", (dialog, which)-> {
                    // Confirming unchecks the switch directly, because the listener returned false
                    // and vetoed the user's change. realSwitch is then turned off and disabled,
                    // since no caller ID switch is left on.
                    preference.setOnPreferenceChangeListener(null);
                    preference.setChecked(false);

                    MainHandler.postDelay(()-> listenToSwitchChange(preference),500L);
                    realSwitch.setChecked(false);
                    realSwitch.setEnabled(false);
                    AnalyzeUtils.trackUI("free_caller_id_show_action","yes");
                })
                .setPositiveButton("NO",(dialog, which)->{
                    AnalyzeUtils.trackUI("free_caller_id_show_action","no");
                }).show();
        AnalyzeUtils.trackUI("free_caller_id_show");
    }

    private void listenToSwitchChange(SwitchPreference preference) {
        preference.setOnPreferenceChangeListener((changedPreference, newValue) -> {
            boolean check = Boolean.parseBoolean(newValue.toString());
            // Turning off the last switch that is on is vetoed by returning false, and the dialog
            // decides instead.
            if (!check) {
                SwitchPreference changedSwitch = (SwitchPreference) changedPreference;
                if (otherSwitchIsNotCheck(changedSwitch)) {
                    showDialog(changedSwitch);
                    return false;
                }
            }
            // The checked states read here do not include this change yet, so false means this is
            // the first switch turned on and realSwitch is enabled again.
            if (check && !isRealTimeCallerIdAllowed()) {
                realSwitch.setEnabled(true);
            }
            return true;
        });
    }

    /**
     * 除了自己一个开关没有其他开关处于开启状态
     */
    private boolean otherSwitchIsNotCheck(SwitchPreference preference) {
        // Counts the unchecked switches other than the given one. With four in the list, three
        // means no other switch is on; for example, turning off missCall while it alone is on
        // gives three.
        int uncheckCount = 0;
        for (SwitchPreference p : switchPreferenceList) {
            if (p != preference) {
                if (!p.isChecked()) {
                    uncheckCount++;
                }
            }
        }
        if (uncheckCount == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True as soon as any switch in the list is checked, and false for an empty list.
     */
    private boolean isRealTimeCallerIdAllowed() {
        for (SwitchPreference p : switchPreferenceList) {
            if (p.isChecked()) {
                return true;
            }
        }
        return false;
    }

    private SwitchPreference findSwitchPreference(int resId) {
        return (SwitchPreference) findPreference(getString(resId));
    }

}
