/*
 * Receives either a parsed result or a failure, each with its status code.
 */
package com.calrorix.android.contacts.http;

public interface IResponseHandler<T> {

    void onSuccess(int statusCode, T response);

    void onFailure(int statusCode, Throwable throwable);
}
