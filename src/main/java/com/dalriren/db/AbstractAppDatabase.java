/*
 * Declares the Room database with two tables, blocked numbers and block records. It uses schema
 * version 1, exports no schema, and exposes one DAO for each table.
 */
package com.dalriren.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.dalriren.db.dao.BlockedPhoneNumberDao;
import com.dalriren.db.dao.BlockedRecordDao;
import com.dalriren.db.entitiy.BlockedRecordEntity;
import com.dalriren.db.entitiy.ContactNumberEntity;

/**
 * 数据库
 */

@Database(entities = {
    ContactNumberEntity.class,
    BlockedRecordEntity.class
}, version = 1, exportSchema = false)
public abstract class AbstractAppDatabase extends RoomDatabase {

  // The file name that DataSource passes to Room.databaseBuilder.
  public static final String DB_FILE_NAME = "dia_app.db";

  public abstract BlockedPhoneNumberDao blockedPhoneNumberDao();
  public abstract BlockedRecordDao blockedRecordDao();
}
