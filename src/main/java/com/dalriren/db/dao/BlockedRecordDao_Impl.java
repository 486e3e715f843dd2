/*
 * Implements the block-record DAO over a RoomDatabase, with each method binding values into
 * statements built once in the constructor and reused. Writes run in their own transaction and
 * commit only when the statement finishes without throwing. loadAllRecords returns a Flowable that
 * requeries t_block_record whenever Room sees that table change, so insert, delete and clear all
 * lead subscribers to receive an updated list.
 */
package com.dalriren.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalriren.db.entitiy.BlockedRecordEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BlockedRecordDao_Impl implements BlockedRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBlockedRecordEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBlockedRecordEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Statement with no parameters that empties the table when executed.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BlockedRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockedRecordEntity = new EntityInsertionAdapter<BlockedRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so the database chooses the key. A nonzero id is
        // inserted as given, and any constraint failure throws under OR ABORT.
        return "INSERT OR ABORT INTO `t_block_record`(`id`,`datetime_in_ms`,`phone_number`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedRecordEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.datetimeInMS);
        if (value.phoneNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneNumber);
        }
      }
    };
    this.__deletionAdapterOfBlockedRecordEntity = new EntityDeletionOrUpdateAdapter<BlockedRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_block_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedRecordEntity value) {
        // Only the id is bound, so the datetime and phone number of the passed record are ignored.
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_block_record WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_block_record";
        return _query;
      }
    };
  }

  @Override
  public long insert(BlockedRecordEntity record) {
    __db.beginTransaction();
    try {
      // Gives the new row id, which callers can keep and later pass to deleteById.
      long _result = __insertionAdapterOfBlockedRecordEntity.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BlockedRecordEntity record) {
    __db.beginTransaction();
    try {
      // handle deletes the row whose id matches, and a record whose id is not in the table removes
      // nothing.
      __deletionAdapterOfBlockedRecordEntity.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the next deleteById can reuse the statement.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // No bind step is needed. Every row is deleted in one statement and one transaction, so a
      // failure leaves all rows in place.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public Flowable<List<BlockedRecordEntity>> loadAllRecords() {
    // Newest first: a record at 2000 ms is listed before one at 1000 ms.
    final String _sql = "SELECT * FROM t_block_record ORDER BY datetime_in_ms DESC";
    // Acquired once and reused for every rerun of the callable, then released in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Callable<List<BlockedRecordEntity>> _callable = new Callable<List<BlockedRecordEntity>>() {
      @Override
      public List<BlockedRecordEntity> call() throws Exception {
        // Each run opens a new cursor and closes it in finally, even when mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow fails fast if the result lacks a column the entity needs.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDatetimeInMS = _cursor.getColumnIndexOrThrow("datetime_in_ms");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
          // An empty table produces an empty list.
          final List<BlockedRecordEntity> _result = new ArrayList<BlockedRecordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BlockedRecordEntity _item;
            _item = new BlockedRecordEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final long _tmpDatetimeInMS;
            _tmpDatetimeInMS = _cursor.getLong(_cursorIndexOfDatetimeInMS);
            _item.datetimeInMS = _tmpDatetimeInMS;
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _item.phoneNumber = _tmpPhoneNumber;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    };
    // Passing the table name subscribes the Flowable to invalidations of t_block_record.
    return RxRoom.createFlowable(__db, new String[]{"t_block_record"}, _callable);
  }
}
