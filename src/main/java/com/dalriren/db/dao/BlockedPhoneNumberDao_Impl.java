/*
 * Implements the blocked-number DAO over a RoomDatabase by binding entity fields into SQLite
 * statements that the constructor builds once and later calls reuse. Every write runs in its own
 * transaction that commits only if setTransactionSuccessful is reached, so a thrown exception
 * leaves the table unchanged. loadAllRecords wraps the SELECT in a Flowable that reruns it
 * whenever Room sees t_blocked_contact_numbers change, so inserts and deletes push a fresh list to
 * subscribers.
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

import com.dalriren.db.entitiy.ContactNumberEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BlockedPhoneNumberDao_Impl implements BlockedPhoneNumberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfContactNumberEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfContactNumberEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPhone;

  public BlockedPhoneNumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactNumberEntity = new EntityInsertionAdapter<ContactNumberEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 passes through nullif as NULL, so the database assigns the key, while any
        // other id is stored as given. OR ABORT makes a constraint clash throw, which rolls back
        // the transaction opened in insert.
        return "INSERT OR ABORT INTO `t_blocked_contact_numbers`(`id`,`data_id`,`display_name`,`phone_number`,`lookup_key`,`photo_id`,`carrier_presence`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactNumberEntity value) {
        // Placeholder numbers follow the column list in the query, from 1 for id to 7 for
        // carrier_presence. The three String columns bind NULL explicitly when the field is null.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.dataId);
        if (value.displayName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.displayName);
        }
        if (value.phoneNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.phoneNumber);
        }
        if (value.lookupKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lookupKey);
        }
        stmt.bindLong(6, value.photoId);
        stmt.bindLong(7, value.carrierPresence);
      }
    };
    this.__deletionAdapterOfContactNumberEntity = new EntityDeletionOrUpdateAdapter<ContactNumberEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed entity play no part in which row
        // is removed.
        return "DELETE FROM `t_blocked_contact_numbers` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactNumberEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_blocked_contact_numbers WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPhone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_blocked_contact_numbers WHERE phone_number = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(ContactNumberEntity record) {
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the new row id, such as the key SQLite chose when record.id was
      // 0. The commit mark follows only if this returns; otherwise endTransaction rolls back.
      long _result = __insertionAdapterOfContactNumberEntity.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ContactNumberEntity record) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactNumberEntity.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(long id) {
    // Acquired before the transaction and released in the finally block even on failure, so the
    // shared statement is handed back for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // An id that is not present changes no rows and raises no error, because the affected-row
      // count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteByPhone(String phoneNumber) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPhone.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null number binds SQL NULL, and because phone_number = NULL is never true in SQL, such a
      // call deletes nothing.
      if (phoneNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, phoneNumber);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPhone.release(_stmt);
    }
  }

  @Override
  public Flowable<List<ContactNumberEntity>> loadAllRecords() {
    // Rows come back in ascending lookup_key order, and SQLite sorts rows with a NULL lookup_key
    // first.
    final String _sql = "SELECT * FROM t_blocked_contact_numbers ORDER BY lookup_key ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Callable<List<ContactNumberEntity>> _callable = new Callable<List<ContactNumberEntity>>() {
      @Override
      public List<ContactNumberEntity> call() throws Exception {
        // This runs again on each emission, so the list reflects the table at that moment. The
        // cursor is closed in finally even if mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once, before the loop, and a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
          final int _cursorIndexOfLookupKey = _cursor.getColumnIndexOrThrow("lookup_key");
          final int _cursorIndexOfPhotoId = _cursor.getColumnIndexOrThrow("photo_id");
          final int _cursorIndexOfCarrierPresence = _cursor.getColumnIndexOrThrow("carrier_presence");
          // Presized to the row count, so an empty table yields an empty list, not null.
          final List<ContactNumberEntity> _result = new ArrayList<ContactNumberEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactNumberEntity _item;
            _item = new ContactNumberEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final long _tmpDataId;
            _tmpDataId = _cursor.getLong(_cursorIndexOfDataId);
            _item.dataId = _tmpDataId;
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            _item.displayName = _tmpDisplayName;
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _item.phoneNumber = _tmpPhoneNumber;
            final String _tmpLookupKey;
            _tmpLookupKey = _cursor.getString(_cursorIndexOfLookupKey);
            _item.lookupKey = _tmpLookupKey;
            final long _tmpPhotoId;
            _tmpPhotoId = _cursor.getLong(_cursorIndexOfPhotoId);
            _item.photoId = _tmpPhotoId;
            final int _tmpCarrierPresence;
            _tmpCarrierPresence = _cursor.getInt(_cursorIndexOfCarrierPresence);
            _item.carrierPresence = _tmpCarrierPresence;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The acquired query is released only when this callable is garbage-collected, because it
      // must stay usable for every rerun of call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    };
    // The table-name array tells Room which invalidations retrigger the callable.
    return RxRoom.createFlowable(__db, new String[]{"t_blocked_contact_numbers"}, _callable);
  }
}
