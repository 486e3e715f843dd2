/*
 * Blocks, unblocks and deletes blacklist entries, then checks them through two views: the
 * repository's in-memory cache, and the list Flowable that setUp follows with Await.latest. Writes
 * finish on other threads, so every change is awaited in both views before the next step.
 */
package com.dalriren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dialer.callblock.blacklist.BlackItem;
import com.android.dialer.ProcessState;
import com.dalriren.data.blacklist.BlackListRepository;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BlackListRepositoryTest {
    private BlackListRepository repository;
    private AtomicReference<List<BlackItem>> list;

    @Before
    public void setUp() {
        repository = DataSource.getInstance().blackListRepository();
        // The list reads null until the first emission; numbers() then returns an empty list.
        list = Await.latest(repository.loadList());
    }

    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        if (list.get() != null) {
            for (BlackItem item : list.get()) {
                numbers.add(item.getPhoneNumber());
            }
        }
        return numbers;
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void blockStoresNationalNumberAndUnblockRemovesIt() {
        // The number is stored in national form, 6505550100, and cache lookups match both the raw
        // input and that form.
        assertTrue(repository.block("+1 650 555 0100"));
        Await.until(() -> repository.isInBlackListCache("+1 650 555 0100"));
        Await.until(() -> numbers().contains("6505550100"));
        assertTrue(repository.isInBlackListCache("6505550100"));
        // Blocking the same number again without spaces returns false, since it is already stored.
        assertFalse(repository.block("+16505550100"));

        repository.unblock("+1 650 555 0100");
        Await.until(() -> !repository.isInBlackListCache("6505550100"));
        Await.until(() -> !numbers().contains("6505550100"));
    }

    @Test
    public void deleteItemByIdRemovesOnlyThatItem() {
        repository.block("+44 20 7946 0958");
        repository.block("+49 30 901820");
        Await.until(() -> numbers().contains("2079460958") && numbers().contains("30901820"));
        for (BlackItem item : list.get()) {
            if (item.getPhoneNumber().equals("2079460958")) {
                // Deletes by row id, so only the matching entry goes.
                repository.deleteItemById(item.id);
            }
        }
        Await.until(() -> !numbers().contains("2079460958"));
        assertTrue(numbers().contains("30901820"));
    }

    @Test
    public void emptyAndUnparseableNumbers() {
        // Empty input and a null item are refused with false. A short number like 12345 is stored
        // as given, and the list of one entry shows that nothing refused was stored.
        assertFalse(repository.block(""));
        assertFalse(repository.addListItem(null));
        assertTrue(repository.block("12345"));
        Await.until(() -> numbers().contains("12345"));
        Await.until(() -> repository.isInBlackListCache("12345"));
        assertEquals(1, numbers().size());
    }
}
