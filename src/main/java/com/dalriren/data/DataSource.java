/*
 * Holds one process-wide Room database and hands out repositories that use it. getInstance creates
 * the single instance lazily with double-checked locking on LOCK. init must run before
 * blockHistoryRepository or blackListRepository, because both pass mDb, and mDb stays null until
 * init builds it.
 */
package com.dalriren.data;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.android.incallui.Log;
import com.dalriren.data.blacklist.BlackListRepository;
import com.dalriren.data.blockhistory.HistoryRepository;
import com.dalriren.db.AbstractAppDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DataSource {

  private static final Object LOCK = new Object();
  private AbstractAppDatabase mDb;
  private AtomicBoolean isInitialized = new AtomicBoolean(false);

  /**
   * Marked volatile so that the unlocked read in getInstance sees a fully constructed instance.
   */
  private static volatile DataSource dataSource;

  private DataSource() {

  }

  public static DataSource getInstance() {
    if (dataSource == null) {
      synchronized (LOCK) {
        if (dataSource == null) {
          dataSource = new DataSource();
        }
      }
      return dataSource;
    } else {
      return dataSource;
    }

  }


  /**
   * Only the first call builds the database; any later call logs a warning and keeps the existing
   * mDb.
   */
  public void init(Context context) {
    if (!isInitialized.get()) {
      doInitializeInternal(context);
      isInitialized.set(true);
    } else {
      Log.w("DataSource", "DataSource has initialized already.");
    }
  }

  private void doInitializeInternal(Context context) {
    mDb = Room.databaseBuilder(context,
        AbstractAppDatabase.class, AbstractAppDatabase.DB_FILE_NAME).build();
  }

  /**
   * Each call builds a new repository over the shared database.
   */
  public HistoryRepository blockHistoryRepository() {
    return new HistoryRepository(mDb);
  }

  public BlackListRepository blackListRepository() {
    return new BlackListRepository(mDb);
  }

}
