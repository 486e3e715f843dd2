package com.android.dialer.logging;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ScreenEvent definitions for logging.
 */
public class ScreenEvent {
    /**
     * Each screen has its own fixed number, and getScreenName looks names up by this number, so
     * the values must stay distinct.
     */
    public static final int UNKNOWN = 0;
    public static final int DIALPAD = 1;
    public static final int SPEED_DIAL = 2;
    public static final int CALL_LOG = 3;
    public static final int VOICEMAIL_LOG = 4;
    public static final int ALL_CONTACTS = 5;
    public static final int REGULAR_SEARCH = 6;
    public static final int SMART_DIAL_SEARCH = 7;
    public static final int CALL_LOG_FILTER = 8;
    public static final int SETTINGS = 9;
    public static final int IMPORT_EXPORT_CONTACTS = 10;
    public static final int CLEAR_FREQUENTS = 11;
    public static final int SEND_FEEDBACK = 12;
    public static final int INCALL = 13;
    public static final int INCOMING_CALL = 14;
    public static final int CONFERENCE_MANAGEMENT = 15;
    public static final int INCALL_DIALPAD = 16;
    public static final int CALL_LOG_CONTEXT_MENU = 17;
    public static final int BLOCKED_NUMBER_MANAGEMENT = 18;
    public static final int BLOCKED_NUMBER_ADD_NUMBER = 19;
    public static final int CALL_BLOCK = 20;

    // Tag and screen name are joined by a separator to create the fully qualified event name.
    public static final String FRAGMENT_TAG_SEPARATOR = "#";

    /**
     * Static, so it is shared by every caller. A screen with no entry here has no name.
     */
    private static final Map<Integer, String> sScreenNameMap = new HashMap<>();

    static {
        sScreenNameMap.put(UNKNOWN, "Unknown");
        sScreenNameMap.put(DIALPAD, "Dialpad");
        sScreenNameMap.put(SPEED_DIAL, "SpeedDial");
        sScreenNameMap.put(CALL_LOG, "CallLog");
        sScreenNameMap.put(VOICEMAIL_LOG, "VoicemailLog");
        sScreenNameMap.put(ALL_CONTACTS, "AllContacts");
        sScreenNameMap.put(REGULAR_SEARCH, "RegularSearch");
        sScreenNameMap.put(SMART_DIAL_SEARCH, "SmartDialSearch");
        sScreenNameMap.put(CALL_LOG_FILTER, "CallLogFilter");
        sScreenNameMap.put(SETTINGS, "Settings");
        sScreenNameMap.put(IMPORT_EXPORT_CONTACTS, "ImportExportContacts");
        sScreenNameMap.put(CLEAR_FREQUENTS, "ClearFrequents");
        sScreenNameMap.put(SEND_FEEDBACK, "SendFeedback");
        sScreenNameMap.put(INCALL, "Incall");
        sScreenNameMap.put(INCOMING_CALL, "IncomingCall");
        sScreenNameMap.put(CONFERENCE_MANAGEMENT, "ConferenceManagement");
        sScreenNameMap.put(INCALL_DIALPAD, "IncallDialpad");
        sScreenNameMap.put(CALL_LOG_CONTEXT_MENU, "CallLogContextMenu");
        sScreenNameMap.put(BLOCKED_NUMBER_MANAGEMENT, "BlockedNumberManagement");
        sScreenNameMap.put(BLOCKED_NUMBER_ADD_NUMBER, "BlockedNumberAddNumber");
        sScreenNameMap.put(CALL_BLOCK, "CallBlock");
    }
    
    /**
     * Returns null when no name is mapped for the given screen number.
     */
    public static String getScreenName(int screen) {
       return sScreenNameMap.get(screen);
    }

    /**
     * Utility function to generate a fully qualified screen name given a fragment tag
     *
     * @param screenName - Coarse level screen name.
     * @param fragmentTag - Fine grained tag describing the state/configuration of the fragment.
     *                    May be null or empty.
     * @return String - Screen name, optionally appended with a tag.
     */
    public static String getScreenNameWithTag(String screenName, String fragmentTag) {
        // A null tag and an empty tag both return here, so "Dialpad" with no tag stays "Dialpad".
        if (TextUtils.isEmpty(fragmentTag)) { // append tag only if it's non-empty
            return screenName;
        }

        // For example, "Dialpad" and "portrait" give "Dialpad#portrait".
        return screenName + FRAGMENT_TAG_SEPARATOR + fragmentTag;
    }
}
