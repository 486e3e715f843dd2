/*
 * Records and reads the history of blocked calls through the record DAO of the shared database.
 * newRecord, clearAll and removeById queue their work on a background executor and return at once,
 * without reporting any result. Reads come back as a Flowable of BlockedRecord, mapped on the main
 * thread.
 */
package com.dalriren.data.blockhistory;

import android.support.annotation.NonNull;

import com.android.dialer.callblock.blockdhistory.BlockedRecord;
import com.dalriren.data.BaseRepository;
import com.dalriren.db.AbstractAppDatabase;
import com.dalriren.db.entitiy.BlockedRecordEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meevii.library.base.ExecutorUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HistoryRepository extends BaseRepository {

  private AbstractAppDatabase mDb;

  public HistoryRepository(AbstractAppDatabase mDb) {
    super();
    this.mDb = mDb;
  }


  public void newRecord(@NonNull String phoneNumber) {
    BlockedRecordEntity item = new BlockedRecordEntity();
    // The timestamp is taken when newRecord is called, not when the queued insert runs.
    item.datetimeInMS = System.currentTimeMillis();
    item.phoneNumber = phoneNumber;
    ExecutorUtil.submitNormal(() -> {
      // Insert failures are caught and printed inside the task, so the caller gets no signal of
      // them.
      try {
        mDb.blockedRecordDao().insert(item);
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }
    });
  }

  public void clearAll() {
    ExecutorUtil.submitNormal(() -> {
      // Unlike newRecord, this task does not catch errors from the delete.
      mDb.blockedRecordDao().clear();
    });
  }

  /**
   * Emits the mapped record list on the main thread whenever the DAO's Flowable emits.
   */
  public Flowable<List<BlockedRecord>> loadAllRecords() {
    return mDb.blockedRecordDao().loadAllRecords()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(this::mapper);
  }

  public void removeById(long id) {
    ExecutorUtil.submitNormal(() -> mDb.blockedRecordDao().deleteById(id));
  }

  /**
   * Wraps each entity in a BlockedRecord, keeping the order.
   */
  private List<BlockedRecord> mapper(List<BlockedRecordEntity> list) {
    List<BlockedRecord> records = new ArrayList<>(list.size());
    for (BlockedRecordEntity item : list) {
      records.add(new BlockedRecord(item));
    }
    return records;
  }
}
