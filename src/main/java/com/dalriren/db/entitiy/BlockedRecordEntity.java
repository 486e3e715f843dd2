package com.dalriren.db.entitiy;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = BlockedRecordEntity.TABLE_NAME)
public class BlockedRecordEntity {

    public static final String TABLE_NAME = "t_block_record";

    public interface Columns {
        String PHONE_NUMBER = "phone_number";
        String DATETIME_IN_MS = "datetime_in_ms";
    }

    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = Columns.PHONE_NUMBER)
    public String phoneNumber;

    /**
     * This is a millisecond count in a primitive long, so a row built without setting it stores 0.
     */
    @ColumnInfo(name = Columns.DATETIME_IN_MS)
    public long datetimeInMS;
}
