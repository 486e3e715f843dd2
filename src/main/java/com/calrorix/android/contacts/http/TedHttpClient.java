/*
 * Sends text bodies to a URL through one shared OkHttp client with 10-second connect and read
 * timeouts, either queued (post) or on the caller's thread (syncPost). Both paths build the
 * request through newCall, which returns null while DataBus.sIsAllowAccessNet is false. In that
 * case the callback's onFailure runs at once on the caller's thread with a null Call, so callbacks
 * must accept a null call.
 */
package com.calrorix.android.contacts.http;

import com.calrorix.android.contacts.common.DataBus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the SDK's (already encrypted) bodies. Nothing is sent without the user's consent to
 * network access: the callback gets a failure instead.
 */
public class TedHttpClient {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * One client for every request, so all calls share OkHttp's connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static void post(String url, String body, ITedCallback callback) {
        Call call = newCall(url, body);
        if (call == null) {
            callback.onFailure(null, new IOException("Network access is not allowed"));
            return;
        }
        // The callback later runs on an OkHttp dispatcher thread, not the caller's.
        call.enqueue(callback);
    }

    /** Runs the request on the caller's thread and reports to the callback before returning. */
    public static void syncPost(String url, String body, ITedCallback callback) {
        Call call = newCall(url, body);
        if (call == null) {
            callback.onFailure(null, new IOException("Network access is not allowed"));
            return;
        }
        // The response is closed when onResponse returns, so the callback must read the body
        // inside onResponse.
        try (Response response = call.execute()) {
            callback.onResponse(call, response);
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    private static Call newCall(String url, String body) {
        // The flag is read on every call, so a change takes effect on the next request.
        if (!DataBus.sIsAllowAccessNet) {
            return null;
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body)).build();
        return CLIENT.newCall(request);
    }
}
