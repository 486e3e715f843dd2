/*
 * Declares Room access to t_blocked_contact_numbers: a Flowable of all rows sorted by lookup_key,
 * an insert returning the new row id, and deletion by entity, by phone number or by id.
 */
package com.dalriren.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.dalriren.db.entitiy.ContactNumberEntity;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface BlockedPhoneNumberDao {

    @Query("SELECT * FROM t_blocked_contact_numbers ORDER BY lookup_key ASC")
    Flowable<List<ContactNumberEntity>> loadAllRecords();

    @Delete
    void delete(ContactNumberEntity record);

    /**
     * Removes every row with that exact number.
     */
    @Query("DELETE FROM t_blocked_contact_numbers WHERE phone_number = :phoneNumber")
    void deleteByPhone(String phoneNumber);

    @Query("DELETE FROM t_blocked_contact_numbers WHERE id = :id")
    void deleteById(long id);

    @Insert
    long insert(ContactNumberEntity record);
}
