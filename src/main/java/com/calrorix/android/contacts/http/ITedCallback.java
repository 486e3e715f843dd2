package com.calrorix.android.contacts.http;

import okhttp3.Callback;

/**
 * What TedHttpClient reports a request's outcome to.
 */
public interface ITedCallback extends Callback {
}
