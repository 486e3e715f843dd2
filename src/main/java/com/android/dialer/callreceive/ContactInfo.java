/*
 * A mutable holder that whoever looks up a number fills in: a name, a bitmap head image and an
 * avatar URI, with no checks on the values.
 */
package com.android.dialer.callreceive;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What the phone's contacts know of a number: a stranger until a contact matches.
 */
public class ContactInfo {
    private String name;
    private Bitmap head;
    private Uri avatarUri;
    /**
     * Starts true, so an info that no lookup has filled counts as a stranger. setStranger(false)
     * must be called explicitly when a contact matches.
     */
    private boolean stranger = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getHead() {
        return head;
    }

    public void setHead(Bitmap head) {
        this.head = head;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public boolean isStranger() {
        return stranger;
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }
}
