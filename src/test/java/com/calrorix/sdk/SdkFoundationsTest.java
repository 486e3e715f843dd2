/*
 * Exercises the SDK's base pieces under Robolectric. Utilities.commit posts an encrypted report,
 * and TedHttpClient posts a body; both go to a MockWebServer on loopback. Other tests cover the
 * consent switch that stops posting, TedSdk's stored-version check, the header JSON, phone number
 * normalisation with a city code or the Indian prefix, and AppConfig's choice between a delivered
 * file and the bundled asset. The handler helper turns either callback into a status value plus a
 * latch release, so each test can wait up to five seconds for the asynchronous reply.
 * ProcessState.reset runs after every test, because tests change process-wide values such as
 * consent.
 */
package com.calrorix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.android.dialer.ProcessState;
import com.calrorix.AesUtil;
import com.calrorix.DesUtil;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.HeaderParam;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.http.AbsResponseHandler;
import com.calrorix.android.contacts.http.IResponseHandler;
import com.calrorix.android.contacts.http.ResponseContent;
import com.calrorix.android.contacts.http.TedHttpClient;
import com.calrorix.sdk.utils.Utilities;
import com.calrorix.sdk.yellow.CtaDataBus;
import com.calrorix.sdk.yellow.util.PhoneNumberFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SdkFoundationsTest {

    @After
    public void tearDown() {
        // Runs after each test even when it fails, so a changed static value cannot reach the next
        // test.
        ProcessState.reset();
    }

    @Test
    public void commitPostsTheEncryptedBodyWithItsHeader() throws Exception {
        // try-with-resources shuts the server down even when an assertion throws.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            // Port 0 lets the system pick a free port; server.url then carries that port into the
            // posted URL.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            AtomicInteger status = new AtomicInteger();
            CountDownLatch done = new CountDownLatch(1);
            JSONObject data = new JSONObject().put("event", "open");

            Utilities.commit(RuntimeEnvironment.getApplication(), server.url("/report").toString(), data,
                    handler(status, done));

            // takeRequest returns null after the five-second timeout, so a request that never
            // arrives fails here instead of hanging.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // The body arrives as ciphertext. It decrypts with AesUtil using the MD5 hex of
            // DataBus.FILE_MASK, and it must hold the caller's fields plus an added header object.
            JSONObject body = new JSONObject(AesUtil.decrypt(request.getBody().readUtf8(),
                    DesUtil.md5Hex(DataBus.FILE_MASK)));
            assertEquals("open", body.getString("event"));
            JSONObject header = body.getJSONObject("header");
            assertEquals("android", header.getString("p1"));
            assertEquals(Build.VERSION.SDK_INT, header.getInt("p4"));
            assertEquals(Build.MODEL, header.getString("p5"));
            assertEquals(DataBus.DID, header.getString("p2"));
            // No location was set, so p9 carries two zero coordinates, written as strings.
            assertEquals("[\"0.0\",\"0.0\"]", header.getJSONArray("p9").toString());
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // The plain "ok" reply ends in a callback with HTTP status 200.
            assertEquals(200, status.get());
        }
    }

    @Test
    public void withoutConsentNothingIsPosted() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            // Turns off network consent before the call, so commit must answer without touching
            // the server.
            CtaDataBus.setNetworkAccessible(false);
            // Starts at -1, so a reported status of 0 shows that the handler was really called.
            AtomicInteger status = new AtomicInteger(-1);
            CountDownLatch done = new CountDownLatch(1);
            Utilities.commit(RuntimeEnvironment.getApplication(), server.url("/report").toString(),
                    new JSONObject(), handler(status, done));
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // Without consent, commit reports status 0 through the handler and the server records
            // no request.
            assertEquals(0, status.get());
            assertEquals(0, server.getRequestCount());
        }
    }

    @Test
    public void aReplyThatFailsToParseIsAFailure() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            AtomicInteger status = new AtomicInteger();
            CountDownLatch done = new CountDownLatch(1);
            // Reuses the shared handler, so the failure path records its status and releases the
            // latch.
            IResponseHandler<Void> handler = handler(status, done);
            TedHttpClient.post(server.url("/phone").toString(), "body", new AbsResponseHandler<Void>() {
                @Override
                public Void parseResponse(ResponseContent response, boolean isFromThread) throws IOException {
                    // The server answered 200, but parsing throws. The test expects onFailure to
                    // receive that 200 rather than a success.
                    throw new IOException("unreadable");
                }

                @Override
                public void onSuccess(int statusCode, Void response) {
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    handler.onFailure(statusCode, throwable);
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(200, status.get());
        }
    }

    /**
     * Both callbacks store the status and release the latch, so callers tell outcomes apart only
     * by the status value.
     */
    private static IResponseHandler<Void> handler(AtomicInteger status, CountDownLatch done) {
        return new IResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void response) {
                status.set(statusCode);
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                status.set(statusCode);
                done.countDown();
            }
        };
    }

    @Test
    public void sdkVersionCheckSavesTheVersionAndRefusesLowerOnes() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertTrue(TedSdk.isOldVersionLowerThan(context, "v13.7.12"));
        assertFalse(TedSdk.isOldVersionLowerThan(context, "13.7.11"));
        assertTrue(TedSdk.isOldVersionLowerThan(context, "V14.0.0.5"));
        assertFalse(TedSdk.isOldVersionLowerThan(context, "13.7"));
        assertFalse(TedSdk.isOldVersionLowerThan(context, ""));
    }

    @Test
    public void headerLeavesUnsetFieldsOut() throws Exception {
        HeaderParam header = HeaderParam.getHeaderParam(RuntimeEnvironment.getApplication());
        // Longitude is set first, and p9 also lists it first: ["12.5","3.25"].
        header.setLongitude(12.5f);
        header.setLatitude(3.25f);
        header.setMapType(HeaderParam.MAP_GAODE);
        JSONObject json = header.toJson();
        assertEquals("[\"12.5\",\"3.25\"]", json.getJSONArray("p9").toString());
        // MAP_GAODE is written as p10 = 1.
        assertEquals(1, json.getInt("p10"));
        // Fields never set are left out of the JSON entirely rather than written as null or empty.
        assertFalse(json.has("p16"));
        assertFalse(json.has("p23"));
        // p17 always carries the SDK's own version.
        assertEquals(TedSdk.getVersion(), json.getString("p17"));
    }

    @Test
    public void numbersGetTheCityCodeOrTheIndianPrefix() {
        // USER_CITY_CODE is static, so the finally block below puts it back to null whatever
        // fails.
        DataBus.USER_CITY_CODE = "0571";
        try {
            // Spaces are stripped, and a local number gets the city code in front: "8800 1234"
            // becomes "88001234", then "0571" + "88001234" = "057188001234".
            assertEquals("057188001234", PhoneNumberFormat.getFormattedNumber("8800 1234"));
            // For a mobile number, +86 is dropped and no trunk zero is added.
            assertEquals("13800138000", PhoneNumberFormat.getFormattedNumber("+86 138 0013 8000"));
            // For a landline, +86 is replaced by the trunk 0: "27 8765 4321" becomes
            // "02787654321". The 0086 form behaves the same.
            assertEquals("02787654321", PhoneNumberFormat.getFormattedNumber("+86 27 8765 4321"));
            assertEquals("01012345678", PhoneNumberFormat.getFormattedNumber("0086 10 1234 5678"));
            assertEquals("01012345678", PhoneNumberFormat.getFormattedNumber("+86 10 1234 5678"));
            // Service numbers such as 95588 and 400 numbers keep no added zero.
            assertEquals("95588", PhoneNumberFormat.getFormattedNumber("+86 95588"));
            assertEquals("4001234567", PhoneNumberFormat.getFormattedNumber("+86 400 123 4567"));
            // Brackets and hyphens are removed like spaces.
            assertEquals("02787654321", PhoneNumberFormat.getFormattedNumber("(027) 8765-4321"));
            assertEquals("4008001234", PhoneNumberFormat.getFormattedNumber("400-800-1234"));
            // With the second argument true, the Indian form is used. A leading 0 or +91 becomes
            // 0091: "09876543210" becomes "0091" + "9876543210".
            assertEquals("00919876543210", PhoneNumberFormat.getFormattedNumber("09876543210", true));
            assertEquals("00919876543210", PhoneNumberFormat.getFormattedNumber("+91 98765 43210", true));
            // In the Indian form, a short local number gets 0091 and then the city code with its
            // zero: "0091" + "0571" + "234567".
            assertEquals("00910571234567", PhoneNumberFormat.getFormattedNumber("234567", true));
            DataBus.USER_CITY_CODE = null;
            // Without a city code, a local number is returned unchanged.
            assertEquals("1234567", PhoneNumberFormat.getFormattedNumber("1234567"));
            assertEquals("234567", PhoneNumberFormat.getFormattedNumber("234567", true));
            // Empty input gives null.
            assertNull(PhoneNumberFormat.getFormattedNumber("", true));
        } finally {
            DataBus.USER_CITY_CODE = null;
        }
    }

    @Test
    public void configPrefersADeliveredCopyAndFallsBackToTheAsset() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // With no config.ini in the files directory, the value comes from the bundled asset.
        assertEquals("http://127.0.0.1:18080/filter", new AppConfig(context).get("filter", "url"));
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "config.ini"))) {
            // The written file sets a new filter url and leaves the error key empty.
            writer.write("[filter]\nurl=http://127.0.0.1:1/new\n[error]\nerror=\n");
        }
        AppConfig config = new AppConfig(context);
        assertEquals("http://127.0.0.1:1/new", config.get("filter", "url"));
        // An empty value in the delivered file falls back to the asset's value for that key.
        assertEquals("http://127.0.0.1:18080/error", config.get("error", "error"));
    }
}
