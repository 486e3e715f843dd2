/*
 * Room database class behind AbstractAppDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates and drops the two tables, forwards create and open events to registered
 * callbacks, and checks the table schema after a migration. The factory from the configuration
 * then builds the actual helper. clearAllTables empties both tables in one transaction. Each DAO
 * getter creates its DAO once and then returns that same object. The SQL here must stay in line
 * with the checks in validateMigration, or opening after a migration throws.
 */
package com.dalriren.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalriren.db.dao.BlockedPhoneNumberDao;
import com.dalriren.db.dao.BlockedPhoneNumberDao_Impl;
import com.dalriren.db.dao.BlockedRecordDao;
import com.dalriren.db.dao.BlockedRecordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AbstractAppDatabase_Impl extends com.dalriren.db.AbstractAppDatabase {
  /**
   * Marked volatile so that the unlocked first check in blockedPhoneNumberDao sees a fully built
   * DAO.
   */
  private volatile BlockedPhoneNumberDao _blockedPhoneNumberDao;

  private volatile BlockedRecordDao _blockedRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. RoomOpenHelper compares the hash given at the end with the one
    // stored in room_master_table to detect a schema that does not match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Blocked-number table: id autoincrements, data_id, photo_id and carrier_presence are NOT
        // NULL integers, and the text columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_blocked_contact_numbers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data_id` INTEGER NOT NULL, `display_name` TEXT, `phone_number` TEXT, `lookup_key` TEXT, `photo_id` INTEGER NOT NULL, `carrier_presence` INTEGER NOT NULL)");
        // Block-history table, where each row holds a phone number and the block time in
        // milliseconds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_block_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetime_in_ms` INTEGER NOT NULL, `phone_number` TEXT)");
        // Room's bookkeeping table; a single fixed row holds the identity hash that later opens
        // check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"27b786c5b4f38208729a0feb6f327742\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `t_blocked_contact_numbers`");
        _db.execSQL("DROP TABLE IF EXISTS `t_block_record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the database and sets up the invalidation tracker before the callbacks run, so
        // they already see an opened and tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected columns for t_blocked_contact_numbers. In each Column the boolean means NOT
        // NULL and the last number is the primary-key position: 1 for id, 0 for every other
        // column.
        final HashMap<String, TableInfo.Column> _columnsTBlockedContactNumbers = new HashMap<String, TableInfo.Column>(7);
        _columnsTBlockedContactNumbers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTBlockedContactNumbers.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 0));
        _columnsTBlockedContactNumbers.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsTBlockedContactNumbers.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0));
        _columnsTBlockedContactNumbers.put("lookup_key", new TableInfo.Column("lookup_key", "TEXT", false, 0));
        _columnsTBlockedContactNumbers.put("photo_id", new TableInfo.Column("photo_id", "INTEGER", true, 0));
        _columnsTBlockedContactNumbers.put("carrier_presence", new TableInfo.Column("carrier_presence", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTBlockedContactNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTBlockedContactNumbers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTBlockedContactNumbers = new TableInfo("t_blocked_contact_numbers", _columnsTBlockedContactNumbers, _foreignKeysTBlockedContactNumbers, _indicesTBlockedContactNumbers);
        // Reads the schema actually on disk and throws if it differs in any column, foreign key or
        // index, e.g. a missing carrier_presence column.
        final TableInfo _existingTBlockedContactNumbers = TableInfo.read(_db, "t_blocked_contact_numbers");
        if (! _infoTBlockedContactNumbers.equals(_existingTBlockedContactNumbers)) {
          throw new IllegalStateException("Migration didn't properly handle t_blocked_contact_numbers(com.dalriren.db.entitiy.ContactNumberEntity).\n"
                  + " Expected:\n" + _infoTBlockedContactNumbers + "\n"
                  + " Found:\n" + _existingTBlockedContactNumbers);
        }
        // Same check for t_block_record and its three columns.
        final HashMap<String, TableInfo.Column> _columnsTBlockRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsTBlockRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTBlockRecord.put("datetime_in_ms", new TableInfo.Column("datetime_in_ms", "INTEGER", true, 0));
        _columnsTBlockRecord.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTBlockRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTBlockRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTBlockRecord = new TableInfo("t_block_record", _columnsTBlockRecord, _foreignKeysTBlockRecord, _indicesTBlockRecord);
        final TableInfo _existingTBlockRecord = TableInfo.read(_db, "t_block_record");
        if (! _infoTBlockRecord.equals(_existingTBlockRecord)) {
          throw new IllegalStateException("Migration didn't properly handle t_block_record(com.dalriren.db.entitiy.BlockedRecordEntity).\n"
                  + " Expected:\n" + _infoTBlockRecord + "\n"
                  + " Found:\n" + _existingTBlockRecord);
        }
      }
    }, "27b786c5b4f38208729a0feb6f327742");
    // The helper takes the configured database name, so it opens the file given to the builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes below are blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If either throws, setTransactionSuccessful is skipped
      // and endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_blocked_contact_numbers`");
      _db.execSQL("DELETE FROM `t_block_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose writes the tracker watches, so observers registered on them are
    // notified.
    return new InvalidationTracker(this, "t_blocked_contact_numbers","t_block_record");
  }

  @Override
  public BlockedPhoneNumberDao blockedPhoneNumberDao() {
    // The fast path skips locking once the DAO exists; the recheck inside the lock keeps two
    // threads from each building one.
    if (_blockedPhoneNumberDao != null) {
      return _blockedPhoneNumberDao;
    } else {
      synchronized(this) {
        if(_blockedPhoneNumberDao == null) {
          _blockedPhoneNumberDao = new BlockedPhoneNumberDao_Impl(this);
        }
        return _blockedPhoneNumberDao;
      }
    }
  }

  @Override
  public BlockedRecordDao blockedRecordDao() {
    // Same once-only creation as blockedPhoneNumberDao, also locking on this.
    if (_blockedRecordDao != null) {
      return _blockedRecordDao;
    } else {
      synchronized(this) {
        if(_blockedRecordDao == null) {
          _blockedRecordDao = new BlockedRecordDao_Impl(this);
        }
        return _blockedRecordDao;
      }
    }
  }
}
