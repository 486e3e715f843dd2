/*
 * Copies the id, the number and the call time in milliseconds from a stored blocked-record entity
 * into final fields, so a record never changes after construction.
 */
package com.android.dialer.callblock.blockdhistory;

import com.dalriren.db.entitiy.BlockedRecordEntity;

/**
 * One blocked call of the block history.
 */
public class BlockedRecord {
    public final long id;
    public final String phoneNumber;
    public final long datetimeInMS;

    public BlockedRecord(BlockedRecordEntity entity) {
        id = entity.id;
        phoneNumber = entity.phoneNumber;
        datetimeInMS = entity.datetimeInMS;
    }
}
