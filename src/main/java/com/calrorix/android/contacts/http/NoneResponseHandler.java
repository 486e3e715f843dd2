/*
 * Response handler that passes the wrapped response through unparsed and ignores both the success
 * and failure callbacks.
 */
package com.calrorix.android.contacts.http;

public class NoneResponseHandler extends AbsResponseHandler<ResponseContent> {
    @Override
    public ResponseContent parseResponse(ResponseContent response, boolean isFromThread) {
        return response;
    }

    @Override
    public void onSuccess(int statusCode, ResponseContent response) {
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable) {
    }
}
