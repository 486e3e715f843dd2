/*
 * Copies the id and phone number out of a stored contact-number entity at construction; neither
 * changes afterwards.
 */
package com.android.dialer.callblock.blacklist;

import com.dalriren.db.entitiy.ContactNumberEntity;

/**
 * One blacklisted number as the screens show it.
 */
public class BlackItem {
    public final long id;
    private final String phoneNumber;

    public BlackItem(ContactNumberEntity entity) {
        id = entity.id;
        phoneNumber = entity.phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
