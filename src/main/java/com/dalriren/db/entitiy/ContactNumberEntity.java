/*
 * Room entity for one number on the blocked-contacts list, holding the number together with
 * contact details such as the display name, lookup key, photo and data ids, and carrier presence.
 * Column names are kept as constants so the annotations and any query text can share them.
 */
package com.dalriren.db.entitiy;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

@Entity(tableName = ContactNumberEntity.TABLE_NAME)
public class ContactNumberEntity {
    public static final String TABLE_NAME = "t_blocked_contact_numbers";

    public interface Columns {
        String PHONE_NUMBER = "phone_number";
        String DISPLAY_NAME = "display_name";
        String LOOKUP_KEY = "lookup_key";
        String DATA_ID = "data_id";
        String CARRIER_PRESENCE = "carrier_presence";
        String PHOTO_ID = "photo_id";
    }

    /**
     * Room assigns a new id on insert when this field is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = Columns.PHONE_NUMBER)
    public String phoneNumber;

    @ColumnInfo(name = Columns.DISPLAY_NAME)
    public String displayName;

    @ColumnInfo(name = Columns.LOOKUP_KEY)
    public String lookupKey;

    @ColumnInfo(name = Columns.PHOTO_ID)
    public long photoId;

    @ColumnInfo(name = Columns.DATA_ID)
    public long dataId;

    @ColumnInfo(name = Columns.CARRIER_PRESENCE)
    public int carrierPresence;

    @NonNull
    public String getDisplayName() {
        if(TextUtils.isEmpty(displayName)) {
            return phoneNumber;
        }
        return displayName;
    }
}
