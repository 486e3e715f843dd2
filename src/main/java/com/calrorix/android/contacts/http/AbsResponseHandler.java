package com.calrorix.android.contacts.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Bridges the okhttp Call callback to IResponseHandler. Only a 2xx response that parses reaches
 * onSuccess; a null response, an I/O error, a non-2xx status, or a parse or onSuccess that throws
 * goes to onFailure.
 */
public abstract class AbsResponseHandler<T> implements IResponseHandler<T>, ITedCallback {

    protected static final boolean DEBUG = true;
    private static final String TAG = AbsResponseHandler.class.getSimpleName();

    /**
     * Status passed to onFailure when there is no HTTP status to report.
     */
    private static final int DEFAULT_FAILED_CODE = 0;

    @Override
    public void onResponse(Call call, Response response) {
        if(response == null){
			onFailure(DEFAULT_FAILED_CODE, new Throwable("Response is null!"));
            return;
        }

        if(response.isSuccessful()) {
            try {
                // parseResponse always runs here with isFromThread false.
                onSuccess(response.code(), parseResponse(new ResponseContent(response), false));
            } catch(Throwable e) {
                Log.d(TAG, "parseResponse thrown an problem", e);
                onFailure(response.code(), e);
            }
        } else {
            response.close();
            onFailure(response.code(), new Throwable("Response failed!"));
        }
    }

    @Override
    public void onFailure(Call call, IOException e){
		onFailure(DEFAULT_FAILED_CODE, e);
    }

    public abstract T parseResponse(ResponseContent response, boolean isFromThread) throws IOException;
}
