/*
 * Runs the yellow-page lookups end to end against a YellowPageServer on port 18080, fed from
 * stubs/standin/numbers.txt. A number is fetched from the server and then served from the
 * NumItemCache memory cache or the YellowPageResolver store, and equal lookups in flight share one
 * request through RequestCache. Other tests cover the consent switch that keeps lookups on the
 * phone with the number dictionary, a marker change emptying the cache, SMS lookups fetching
 * menus, item freshness, compose-message parsing with a parcel round trip, and batch paging in
 * MultiNumQuery. The lookUp, heard and batch helpers run the engine, a SingleNumQuery or a
 * MultiNumQuery and report what came back.
 */
package com.calrorix.sdk.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.os.Parcel;

import com.android.dialer.ProcessState;
import com.dalriren.data.Await;
import com.calrorix.MultiNumQuery;
import com.calrorix.RequestCache;
import com.calrorix.SingleNumQuery;
import com.calrorix.SyncItemFetcher;
import com.calrorix.YellowPageResolver;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.util.NetEnv;
import com.calrorix.yellow.entry.BaseItem;
import com.calrorix.yellow.entry.CallerIdItem;
import com.calrorix.yellow.entry.ComposeMessageItem;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {
    private YellowPageServer server;

    @Before
    public void startServer() throws IOException {
        // Port 18080 is the port of the bundled config's server URLs, so the SDK reaches this
        // server without extra setup.
        server = new YellowPageServer(18080, new File("stubs/standin/numbers.txt")).start();
    }

    @After
    public void tearDown() {
        // Stops the server before ProcessState.reset, so no lookup outlives the test's state.
        server.stop();
        ProcessState.reset();
    }

    /** The request the app makes for a number's info. */
    private static RequestData request(String number) {
        // Data type 0 asks for a number's info; the SMS tests use 1 together with a message body.
        return new RequestData.Builder().setNumber(number).setAccessNetwork(true)
                .setDataType(0).build();
    }

    private static NumAllInfoItem lookUp(String number) {
        return YellowPageEngine.getInstance().getNumInfo(request(number));
    }

    /** Runs one single-number query on this thread and lists what its callback heard. */
    private static List<String> heard(String number) {
        List<String> heard = new ArrayList<>();
        // run() is called directly, so all callbacks have fired before heard returns its list.
        new SingleNumQuery(RuntimeEnvironment.getApplication(), "heard", request(number), false, new ISingleCallback() {
            @Override
            public void onSuccess(BaseItem item) {
                heard.add(item.getName());
            }

            @Override
            public void onFail() {
                heard.add("fail");
            }

            @Override
            public void onException(Throwable throwable) {
                heard.add("exception");
            }
        }).run();
        return heard;
    }

    @Test
    public void numberIsLookedUpOnTheServerThenKept() throws IOException {
        assertEquals(NetEnv.URL_PREFIX + "im_menu", NetEnv.URL_IM_MENU); // the configured server
        NumAllInfoItem item = lookUp("02087654321");
        assertEquals("Express Delivery", item.getName());
        CallerIdItem.MarkerData marker = item.getCallerIdItem().getMarkerData();
        assertEquals("delivery", marker.getClassify());
        // Counter 35 and risk level 2 come from the server's numbers file.
        assertEquals(35, marker.getCounter());
        assertEquals(2, marker.getRiskLevel());

        // With the server down, every later answer must come from the phone.
        server.stop();
        assertEquals("Express Delivery", lookUp("02087654321").getName()); // memory cache
        // Emptying the memory cache makes the next lookup read the stored copy.
        NumItemCache.getInstance().clearAll();
        assertEquals("Express Delivery", lookUp("02087654321").getName()); // local store
        // A number never stored, with the server down, gives null.
        assertNull(lookUp("075500000000"));

        server = new YellowPageServer(18080, new File("stubs/standin/numbers.txt")).start();
        ContentValues old = new ContentValues();
        // A received time of 1 second after the epoch makes the stored reply expired.
        old.put("receivedtime", 1); // the kept reply has expired
        new YellowPageResolver(RuntimeEnvironment.getApplication(), "num").update(old, "phone=?",
                new String[]{"02087654321"});
        NumItemCache.getInstance().clearAll();
        // Both caches are emptied, so neither the memory copy nor an old request entry can answer.
        RequestCache.getInstance().evictAll();
        // The callback hears exactly one success, the fresh reply, and is not first told the
        // expired one.
        assertEquals(Arrays.asList("Express Delivery"), heard("02087654321")); // the fresh reply only
    }

    @Test
    public void aLookupThatJoinsOneInFlightGetsItsAnswer() throws Exception {
        // The server holds every lookup reply until this latch is released.
        server.holdLookups = new CountDownLatch(1);
        ExecutorService callers = Executors.newFixedThreadPool(2);
        Future<NumAllInfoItem> asking = callers.submit(() -> lookUp("02087654321"));
        RequestData same = request("02087654321");
        // Waits until the first lookup has registered, so the second one arrives while the first
        // is in flight.
        Await.until(() -> RequestCache.getInstance().get(same) != null);
        Future<NumAllInfoItem> joining = callers.submit(() -> lookUp("02087654321"));
        // Two callbacks under one request show that the second lookup joined the first instead of
        // asking the server itself.
        Await.until(() -> RequestCache.getInstance().get(same).size() == 2);
        // Releasing the latch lets the single reply answer both callers.
        server.holdLookups.countDown();
        assertEquals("Express Delivery", asking.get().getName());
        assertEquals("Express Delivery", joining.get().getName());
        callers.shutdown();
    }

    @Test
    public void aStoredAnswerLeavesTheServerReachable() {
        lookUp("02087654321"); // from the server, then stored
        NumItemCache.getInstance().clearAll();
        lookUp("02087654321"); // from the store
        // Even with a stored answer, SyncItemFetcher is expected to return the server's reply.
        NumAllInfoItem fetched = new SyncItemFetcher(request("02087654321"), YellowPageEngine.getInstance(), null).fetchItem();
        assertEquals("Express Delivery", fetched.getName()); // the server's reply
    }

    @Test
    public void withoutConsentLookupsStayLocalAndTheDictionaryAnswers() {
        CtaDataBus.setNetworkAccessible(false);
        // The server knows this number but is not asked without consent.
        assertNull(lookUp("02087654321")); // the server knows it, but is not asked
        // 95555 is answered from the number dictionary, which works without the network.
        assertEquals("Bank", lookUp("95555").getName());
        assertTrue(lookUp("95555").isFromNumDic());
        assertNull(lookUp("075512345678"));
        // With no local answer, the single query calls onFail exactly once.
        assertEquals(Arrays.asList("fail"), heard("075512345678"));
    }

    @Test
    public void aChangedMarkEmptiesTheCache() {
        lookUp("02087654321");
        assertNotNull(NumItemCache.getInstance().get("02087654321"));
        ContentValues mark = new ContentValues();
        mark.put("phone", "02087654321");
        mark.put("type", "spam");
        // Inserts a marker row for the cached number through the resolver.
        new YellowPageResolver(RuntimeEnvironment.getApplication(), "marker").insert(mark);
        // The cache is emptied by work posted to the main looper, so the queue is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NumItemCache.getInstance().get("02087654321"));
    }

    @Test
    public void anSmsMatchingANameItemAsksForTheMenu() {
        // Data type 1 with a message body asks for the SMS view of the number.
        RequestData sms = new RequestData.Builder().setNumber("95588").setAccessNetwork(true)
                .setDataType(1).setMsgBody("Your card ending 1234: balance 100").build();
        NumAllInfoItem item = YellowPageEngine.getInstance().getNumInfo(sms);
        assertEquals("Bank Service", item.getName());
        // server.menus counts menu requests; a body matching a name item costs exactly one.
        assertEquals(1, server.menus);
        assertEquals("bank95588", item.getCompMessageItem().getShopId());
        // Index 1 is the second menu entry.
        assertEquals("Website", item.getCompMessageItem().getMenuList().get(1).getTitle());
    }

    @Test
    public void anSmsMatchingNoNameItemGetsTheNameItems() {
        RequestData other = new RequestData.Builder().setNumber("95588").setAccessNetwork(true)
                .setDataType(1).setMsgBody("Your code is 4321").build();
        NumAllInfoItem item = YellowPageEngine.getInstance().getNumInfo(other);
        // The body matches no name item's keys, so the item keeps its name items and no menu is
        // requested.
        assertEquals("balance", item.getNames().get(0).getKeys().get(0));
        assertEquals(0, server.menus);
    }

    @Test
    public void itemsAreLegalOnlyWhileFreshAndFromTheServer() {
        // Seconds, the unit that the received time and expires are compared in.
        int now = (int) (System.currentTimeMillis() / 1000);
        NumAllInfoItem item = NumAllInfoItem.fromJson("{\"name\":\"A\",\"updatetime\":5,\"expires\":100}");
        item.setLocalReceivedTime(now);
        assertTrue(item.isLegal());
        // Received 200 seconds ago with expires 100, the item has expired and is not legal.
        // isLegal(true) still accepts it.
        item.setLocalReceivedTime(now - 200);
        assertTrue(item.hasExpired());
        assertFalse(item.isLegal());
        assertTrue(item.isLegal(true));

        // A bare name with no times counts as a dictionary entry, which isLegal(true) still
        // rejects.
        NumAllInfoItem fromDictionary = NumAllInfoItem.fromJson("{\"name\":\"Bank\"}");
        assertTrue(fromDictionary.isFromNumDic());
        assertFalse(fromDictionary.isLegal(true));

        // A server timestamp of -1 makes the item invalid.
        item.setSrvTimestamp(-1); // what the server doesn't know
        assertFalse(item.isValid());
    }

    @Test
    public void composeMessageMenusAreParsedFromAReply() {
        NumAllInfoItem item = new NumAllInfoItem();
        item.setNumber("95555");
        // The menu type maps to a command type: "sms" becomes 2 and "url" becomes 3.
        item.setJson("{\"code\":0,\"data\":{\"phone\":\"95555\",\"shop_id\":\"s1\",\"menus\":{\"sms\":["
                + "{\"name\":\"Balance\",\"type\":\"sms\"},{\"name\":\"Site\",\"type\":\"url\"}]}}}");
        ComposeMessageItem compose = item.getCompMessageItem();
        assertEquals("s1", compose.getShopId());
        assertEquals(2, compose.getMenuList().size());
        assertEquals("Balance", compose.getMenuList().get(0).getTitle());
        assertEquals(2, compose.getMenuList().get(0).getCmdType());
        assertEquals(3, compose.getMenuList().get(1).getCmdType());

        NumAllInfoItem carriers = new NumAllInfoItem();
        // Marker level 0 becomes risk level 0. The menu's sp list has one entry without an "sp"
        // key and one with "cm".
        carriers.setJson("{\"code\":0,\"data\":{\"marker\":{\"type\":\"spam\","
                + "\"counter\":3,\"level\":0,\"score\":80,\"suspopup\":1},\"menus\":{\"sms\":["
                + "{\"name\":\"Top up\",\"data\":{\"sms\":[{\"a\":10086,\"b\":\"CZ\"},{\"sp\":\"cm\",\"a\":\"10086\",\"b\":\"CX\"}]}}]}}}");
        assertEquals(0, carriers.getCallerIdItem().getMarkerData().getRiskLevel());
        compose = carriers.getCompMessageItem();
        assertEquals(2, compose.getMenuList().get(0).getSpList().size());
        Parcel parcel = Parcel.obtain();
        compose.writeToParcel(parcel, 0);
        // Rewinds the parcel; otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        ComposeMessageItem back = ComposeMessageItem.CREATOR.createFromParcel(parcel);
        // The entry without "sp" reads back as NONE, and "cm" reads back as CM.
        assertEquals(ComposeMessageItem.SpItem.SpType.NONE, back.getMenuList().get(0).getSpList().get(0).getSpType());
        assertEquals(ComposeMessageItem.SpItem.SpType.CM, back.getMenuList().get(0).getSpList().get(1).getSpType());
    }

    /**
     * The first number is one the server knows. The rest are "0755000000" + (10 + i): i = 1 gives
     * 075500000011, and i = 24 gives 075500000034.
     */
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
        // The callback may arrive on another thread, so a latch and a one-element array carry the
        // outcome back.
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

            // onException does not release the latch, so an exception shows as the ten-second
            // await failing.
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
        // 25 requests go out as pages of 20, 20 + 5, which gives two pages; every number gets an
        // entry, including ones the server does not know.
        assertEquals("success", batch(requests(25), items));
        assertEquals(25, items.size());
        assertEquals("Express Delivery", items.get("02087654321").getName());
        assertEquals(2, server.pages);
    }

    @Test
    public void batchPagesThatFail() throws Exception {
        server.refusePages = 2;
        // With pages refused and nothing kept on the phone, the batch ends in onFail.
        assertEquals("fail", batch(requests(3), new HashMap<>()));

        lookUp("02087654321"); // now kept on the phone
        NumItemCache.getInstance().clearAll();
        Map<String, BaseItem> items = new HashMap<>();
        // Pages are still refused, but the number now stored is returned through onPartSuccess as
        // the only item.
        assertEquals("part", batch(requests(3), items));
        assertEquals(1, items.size());

        server.refusePages = 1; // the first page to arrive; the other page is answered after it
        // With one of the two pages refused, the answered page makes the outcome partial.
        assertEquals("part", batch(requests(25), new HashMap<>()));
    }
}
