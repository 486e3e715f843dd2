package com.calrorix.sdk.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.android.dialer.ProcessState;
import com.calrorix.MultiNumQuery;
import com.calrorix.YellowPageResolver;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.BaseItem;
import com.calrorix.yellow.entry.CallerIdItem;
import com.calrorix.yellow.entry.RequestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {
    private YellowPageServer server;

    @Before
    public void startServer() throws IOException {
        server = new YellowPageServer(18080, new File("stubs/standin/numbers.txt")).start();
    }

    @After
    public void tearDown() {
        server.stop();
        ProcessState.reset();
    }

    private static NumAllInfoItem lookUp(String number) {
        RequestData request = new RequestData.Builder().setNumber(number).setAccessNetwork(true)
                .setDataType(0).build();
        return YellowPageEngine.getInstance().getNumInfo(request);
    }

    @Test
    public void numberIsLookedUpOnTheServerThenKept() {
        NumAllInfoItem item = lookUp("02087654321");
        assertEquals("Express Delivery", item.getName());
        CallerIdItem.MarkerData marker = item.getCallerIdItem().getMarkerData();
        assertEquals("delivery", marker.getClassify());
        assertEquals(35, marker.getCounter());
        assertEquals(2, marker.getRiskLevel());

        server.stop();
        assertEquals("Express Delivery", lookUp("02087654321").getName()); // memory cache
        NumItemCache.getInstance().clearAll();
        assertEquals("Express Delivery", lookUp("02087654321").getName()); // local store
        assertNull(lookUp("075500000000"));
    }

    @Test
    public void withoutConsentLookupsStayLocalAndTheDictionaryAnswers() {
        CtaDataBus.setNetworkAccessible(false);
        assertNull(lookUp("02087654321")); // the server knows it, but is not asked
        assertEquals("Bank", lookUp("95555").getName());
        assertTrue(lookUp("95555").isFromNumDic());
        assertNull(lookUp("075512345678"));
    }

    @Test
    public void aChangedMarkEmptiesTheCache() {
        lookUp("02087654321");
        assertNotNull(NumItemCache.getInstance().get("02087654321"));
        ContentValues mark = new ContentValues();
        mark.put("phone", "02087654321");
        mark.put("type", "spam");
        new YellowPageResolver(RuntimeEnvironment.getApplication(), "marker").insert(mark);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NumItemCache.getInstance().get("02087654321"));
    }

    private static List<RequestData> requests(int count) {
        List<RequestData> requests = new ArrayList<>();
        requests.add(new RequestData.Builder().setNumber("02087654321").setAccessNetwork(true).build());
        for (int i = 1; i < count; i++) {
            requests.add(new RequestData.Builder().setNumber("0755000000" + (10 + i)).setAccessNetwork(true).build());
        }
        return requests;
    }

    /** Runs a batch lookup and says which callback it ended in. */
    private static String batch(List<RequestData> requests, Map<String, BaseItem> items) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] outcome = new String[1];
        new MultiNumQuery(RuntimeEnvironment.getApplication(), "batch", requests, new IListCallback() {
            @Override
            public void onSuccess(HashMap<String, ? extends BaseItem> data) {
                items.putAll(data);
                outcome[0] = "success";
                done.countDown();
            }

            @Override
            public void onPartSuccess(HashMap<String, ? extends BaseItem> data) {
                items.putAll(data);
                outcome[0] = "part";
                done.countDown();
            }

            @Override
            public void onFail() {
                outcome[0] = "fail";
                done.countDown();
            }

            @Override
            public void onException(Throwable throwable) {
            }
        }).run();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void batchLookupAsksInPagesOfTwenty() throws InterruptedException {
        Map<String, BaseItem> items = new HashMap<>();
        assertEquals("success", batch(requests(25), items));
        assertEquals(25, items.size());
        assertEquals("Express Delivery", items.get("02087654321").getName());
        assertEquals(2, server.pages);
    }

    @Test
    public void batchPagesThatFail() throws Exception {
        server.stop();
        assertEquals("fail", batch(requests(3), new HashMap<>()));

        server = new YellowPageServer(18080, new File("stubs/standin/numbers.txt")).start();
        lookUp("02087654321"); // now kept on the phone
        server.stop();
        NumItemCache.getInstance().clearAll();
        Map<String, BaseItem> items = new HashMap<>();
        assertEquals("part", batch(requests(3), items));
        assertEquals(1, items.size());
    }
}
