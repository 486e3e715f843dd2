/*
 * Replaces SmsManager.divideMessage under Robolectric with a plain split into parts of at most 160
 * characters, so code that sends a long reply can still split it.
 */
package com.android.dialer.callblock.phonecontroller;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Robolectric's phone has no SMS service to ask for the subscription that divideMessage needs;
 * here a text is split into 160-character parts as a GSM subscription splits it.
 */
@Implements(SmsManager.class)
public class ShadowSmsDivide extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        // For example, a 350-character text gives parts 0–159, 160–319 and 320–349; capping the
        // end at the length keeps the last part short rather than out of range, and an empty text
        // gives an empty list.
        for (int i = 0; i < text.length(); i += 160) {
            parts.add(text.substring(i, Math.min(text.length(), i + 160)));
        }
        return parts;
    }
}
