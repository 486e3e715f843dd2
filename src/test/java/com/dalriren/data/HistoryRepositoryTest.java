/*
 * Checks the block-history repository end to end: it takes the repository's record list before
 * adding anything, then adds, removes and clears records. After each change it waits on
 * Await.until for the list to reach the expected size before asserting. ProcessState is reset
 * after the test.
 */
package com.dalriren.data;

import static org.junit.Assert.assertEquals;
import com.android.dialer.callblock.blockdhistory.BlockedRecord;
import com.android.dialer.ProcessState;
import com.dalriren.data.blockhistory.HistoryRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HistoryRepositoryTest {

    @After
    public void tearDown() {
        // Runs after every test so that state kept by ProcessState doesn't carry into the next
        // test.
        ProcessState.reset();
    }

    @Test
    public void recordsListNewestFirstAndAreRemoved() throws InterruptedException {
        HistoryRepository history = DataSource.getInstance().blockHistoryRepository();
        // The list is taken before any record exists, so the reference may still be null at first;
        // the first wait checks for that.
        AtomicReference<List<BlockedRecord>> records = Await.latest(history.loadAllRecords());
        history.newRecord("5550001");
        Thread.sleep(5); // a later millisecond for the second record
        history.newRecord("5550002");
        Await.until(() -> records.get() != null && records.get().size() == 2);
        // The later record, 5550002, is at index 0, which shows the list is newest first.
        assertEquals("5550002", records.get().get(0).phoneNumber);
        assertEquals("5550001", records.get().get(1).phoneNumber);

        history.removeById(records.get().get(0).id);
        Await.until(() -> records.get().size() == 1);
        assertEquals("5550001", records.get().get(0).phoneNumber);

        history.newRecord("5550003");
        Await.until(() -> records.get().size() == 2);
        // Clearing with two records present means an empty list shows that both were removed.
        history.clearAll();
        Await.until(() -> records.get().isEmpty());
    }
}
