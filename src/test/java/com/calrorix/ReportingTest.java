/*
 * Exercises reporting against a local server started on the configured port. Usage dots are
 * counted in DotDatabase and posted as statistics, app dots go out at once, dots stay stored when
 * a post fails or the network is off, crash reports are limited, and custom intents and URLs are
 * built. The server records the bodies posted to it in statistics and errors. tearDown stops it
 * before ProcessState.reset clears the singletons, TedDotting's URLs and the dotting preferences,
 * so the next test can bind the port and read its config afresh. Results arrive off the test
 * thread, so they are polled with Await.until, or given a short sleep when nothing is expected.
 */
package com.calrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.android.dialer.ProcessState;
import com.calrorix.sdk.customization.CustomRequirementsEngine;
import com.calrorix.sdk.libdotting.AppDotItem;
import com.calrorix.sdk.libdotting.DotItem;
import com.calrorix.sdk.libdotting.MenuDotItem;
import com.calrorix.sdk.libdotting.TedDotting;
import com.calrorix.sdk.yellow.CtaDataBus;
import com.dalriren.data.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private YellowPageServer server;

    @Before
    public void startServer() throws IOException {
        server = new YellowPageServer(18080).start(); // the port config.ini names
    }

    @After
    public void tearDown() {
        server.stop();
        ProcessState.reset();
    }

    /**
     * Every menu dot here shares function 4, position 2 and business id bank, so dots of the same
     * function type share one generated key and add to one stored entry.
     */
    private static MenuDotItem menuDot(int functionType) {
        return (MenuDotItem) new MenuDotItem.Builder().setFunction(4).setFunctionType(functionType)
                .setPosition(2).setBusinessId("bank").build();
    }

    private HashMap<String, DotItem> stored() {
        HashMap<String, DotItem> all = DotDatabase.getInstance(context).queryAll();
        // queryAll may return null when nothing is stored, and an empty map lets callers check
        // sizes and keys directly.
        return all == null ? new HashMap<>() : all;
    }

    @Test
    public void dotsAreCountedThenReportedAndDeleted() throws Exception {
        MenuDotItem show = menuDot(1);
        TedDotting.onEvent(context, show);
        TedDotting.onEvent(context, menuDot(1));
        // Both events must be stored under one key before upload, so the wait checks for the key
        // and for its two event times.
        Await.until(() -> stored().containsKey(show.getGeneratedKey())
                && stored().get(show.getGeneratedKey()).getEventTimeList().size() == 2);
        assertEquals(1, stored().size());
        // Recording alone posts nothing.
        assertTrue(server.statistics.isEmpty());

        TedDotting.upload(context);
        // After a successful post the stored dots are deleted; the first posted body lists each
        // key with its event times, two here, and carries p1 in its header.
        Await.until(() -> stored().isEmpty());
        JSONObject sent = new JSONObject(server.statistics.get(0));
        assertEquals(2, sent.getJSONObject("data").getJSONArray(show.getGeneratedKey()).length());
        assertEquals("android", sent.getJSONObject("header").getString("p1"));

        // A report 30 minutes of random gap ago is not due again.
        DottingPrefs.setDottingTimestamp(context, System.currentTimeMillis() + 30 * 60 * 1000);
        // With the stored timestamp half an hour ahead, the click is stored but not sent; the
        // sleep gives a post time to arrive if one were made.
        TedDotting.onEvent(context, menuDot(MenuDotItem.FUNC_TYPE_CLICK));
        Await.until(() -> stored().size() == 1);
        Thread.sleep(300);
        assertEquals(1, server.statistics.size());

        DottingPrefs.setDottingTimestamp(context, 0); // due again, whatever next time the upload drew
        TedDotting.onEvent(context, menuDot(MenuDotItem.FUNC_TYPE_CLICK)); // a click reports at once when due
        // Sending deletes the stored dot, so the two conditions together mark the second post as
        // done.
        Await.until(() -> server.statistics.size() == 2 && stored().isEmpty());
    }

    @Test
    public void anAppDotIsReportedAtOnceWithItsCount() throws Exception {
        AppDotItem open = new AppDotItem.Builder().setFunction(AppDotItem.FUNC_MESSAGE_MENU)
                .setFunctionType(AppDotItem.FUNC_TYPE_OPEN).setPosition(2).setBusinessId("bank").build();
        // An app dot is sent as soon as it is recorded, and its entry in data is a count, 1 here,
        // rather than a list of times.
        TedDotting.onEvent(context, open);
        Await.until(() -> server.statistics.size() == 1 && stored().isEmpty());
        JSONObject data = new JSONObject(server.statistics.get(0)).getJSONObject("data");
        assertEquals(1, data.getInt(open.getGeneratedKey()));
    }

    @Test
    public void dotsStayWhenThePostFailsOrNetworkIsOff() throws Exception {
        // With the server stopped, the post fails and the dot stays stored.
        server.stop();
        TedDotting.onEvent(context, menuDot(MenuDotItem.FUNC_TYPE_CLICK));
        Await.until(() -> stored().size() == 1);
        Thread.sleep(300);
        assertEquals(1, stored().size());

        // A second server on another port must receive nothing from a direct reportTo while the
        // network is marked inaccessible, and the dot stays stored.
        server = new YellowPageServer(18081).start();
        CtaDataBus.setNetworkAccessible(false);
        TedDotting.reportTo(context, "http://127.0.0.1:18081/statistics", stored());
        Thread.sleep(300);
        assertTrue(server.statistics.isEmpty());
        assertEquals(1, stored().size());
    }

    @Test
    public void crashReportsAreThrottled() throws Exception {
        // The first report is posted with the exception's class, its message and a stack trace
        // that runs through this test class.
        ExceptionReporter.report(new IllegalStateException("boom"));
        Await.until(() -> server.errors.size() == 1);
        JSONObject report = new JSONObject(server.errors.get(0));
        assertTrue(report.toString().contains("IllegalStateException: boom"));
        assertTrue(report.toString().contains("ReportingTest"));

        // Reported directly with no cause, the body still carries this test class from the
        // exception's own trace.
        CrashReporter.getInstance().report(new IllegalStateException("direct")); // no cause
        Await.until(() -> server.errors.size() == 2);
        assertTrue(server.errors.get(1), server.errors.get(1).contains("ReportingTest"));

        // The repeat of "boom" is dropped, while boom 3 to boom 9 are seven new reports; with the
        // first two, that makes nine posted.
        ExceptionReporter.report(new IllegalStateException("boom")); // same one inside 8 hours
        for (int i = 3; i <= 9; i++) {
            ExceptionReporter.report(new IllegalStateException("boom " + i));
        }
        Await.until(() -> server.errors.size() == 9);
        ExceptionReporter.report(new IllegalStateException("boom 10")); // a tenth in the window
        // The sleep gives a post time to arrive; a count that stays at nine shows the limit holds.
        Thread.sleep(300);
        assertEquals(9, server.errors.size());
    }

    @Test
    public void aDotDatabaseUpgradedFromVersionOneDeletesEventsWithTheirDot() {
        // A version-1 database is made by hand with the old dot table, so that opening it through
        // DotDatabase goes through its upgrade from version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("teddot.db"), null);
        old.execSQL("CREATE TABLE dot (col_key VARCHAR(100) PRIMARY KEY, col_count INTEGER);");
        old.setVersion(1);
        old.close();
        MenuDotItem show = menuDot(1);
        DotDatabase.getInstance(context).save(show);
        DotDatabase.getInstance(context).delete(new String[]{show.getGeneratedKey()});
        DotDatabase.getInstance(context).save(show);
        // Save, delete and save again leaves one event time, which shows the delete also removed
        // the events stored with the dot.
        assertEquals(1, stored().get(show.getGeneratedKey()).getEventTimeList().size());
    }

    @Test
    public void customIntentsFillTheRequestIntoTheUri() throws IOException {
        // The uri's #params# part maps query names to request extras: q takes the number extra,
        // while src maps to from, which the request lacks, so src is left out of the built URI.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "tedcustom.cfg"))) {
            writer.write("{\"version\":2,\"customIntent\":[{\"type\":1,"
                    + "\"uri\":\"http://127.0.0.1/search#params#q=number&src=from\"}]}");
        }
        // Reloading makes the engine read the file just written, not a config it read earlier.
        CustomRequirementsEngine.reloadCustomConfig(context);
        CustomRequirementsEngine engine = CustomRequirementsEngine.getEngine(context);
        Intent request = new Intent().putExtra("number", "10086");
        Intent intent = engine.getCustomIntent(1, request);
        assertEquals("http://127.0.0.1/search?q=10086", intent.getDataString());

        // A configured type starts an activity with the built URI and returns true; an
        // unconfigured type, 2, returns false and runs the fallback passed in.
        assertTrue(engine.doCustomActivity(context, 1, request, null));
        assertEquals(intent.getDataString(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AtomicBoolean called = new AtomicBoolean();
        assertFalse(engine.doCustomActivity(context, 2, request, () -> called.set(true)));
        assertTrue(called.get());
    }

    @Test
    public void filterAndBuiltUrls() {
        String url = UrlFilter.getInstance().buildFilterUrl("http://example.com/a b");
        // The filter URL form-encodes the target, turning a space into + and / into %2F, and then
        // adds the manufacturer and id parameters.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/filter?url=http%3A%2F%2Fexample.com%2Fa+b&manufacturer=0&id="));
        assertNull(UrlFilter.getInstance().buildFilterUrl(""));

        // setParam replaces a parameter that is present in place and appends a new one before the
        // fragment; getParam returns the pair as key=value.
        UrlBuilder builder = new UrlBuilder("http://example.com/p?a=1&b=x y#top");
        builder.setParam("a", "2");
        builder.setParam("c", "3");
        assertEquals("a=2", builder.getParam("a"));
        assertTrue(builder.build(), builder.build().startsWith("http://example.com/p?a=2&b="));
        assertTrue(builder.build().endsWith("&c=3#top"));
        // Encoded characters in a parameter value pass through build unchanged, so %26 and %3D do
        // not split the value into new parameters.
        assertEquals("http://example.com/p?q=a%26b%3Dc&d=1",
                new UrlBuilder("http://example.com/p?q=a%26b%3Dc&d=1").build());
    }
}
