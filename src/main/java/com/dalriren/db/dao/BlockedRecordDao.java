/*
 * Declares Room access to t_block_record: a Flowable of all rows ordered by datetime_in_ms newest
 * first, an insert returning the row id, and deletion by entity, by id, or of every row via clear.
 */
package com.dalriren.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.dalriren.db.entitiy.BlockedRecordEntity;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface BlockedRecordDao {

    @Query("SELECT * FROM t_block_record ORDER BY datetime_in_ms DESC")
    Flowable<List<BlockedRecordEntity>> loadAllRecords();

    @Delete
    void delete(BlockedRecordEntity record);

    @Query("DELETE FROM t_block_record WHERE id = :id")
    void deleteById(long id);

    @Query("DELETE FROM t_block_record")
    void clear();

    @Insert
    long insert(BlockedRecordEntity record);
}
