/*
 * Sends a JSON payload to a URL. commit adds the HeaderParam JSON under "header" and encrypts the
 * whole object's text with AesUtil, using the MD5 hex of DataBus.FILE_MASK as the key. It then
 * posts the result through TedHttpClient and relays only the outcome status to the caller's
 * handler.
 */
package com.calrorix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.AesUtil;
import com.calrorix.DesUtil;
import com.calrorix.TeddyLog;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.HeaderParam;
import com.calrorix.android.contacts.http.AbsResponseHandler;
import com.calrorix.android.contacts.http.IResponseHandler;
import com.calrorix.android.contacts.http.ResponseContent;
import com.calrorix.android.contacts.http.TedHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Utilities {

	private static final String TAG = "Utilities";

	public static void commit(Context context, String url, final JSONObject data, final IResponseHandler<Void> handler) {
		JSONObject header = HeaderParam.getHeaderParam(context).toJson();
		try {
			// Mutates the caller's object, and any existing "header" value is replaced.
			data.put("header", header);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strEntity = AesUtil.encrypt(data.toString(), DesUtil.md5Hex(DataBus.FILE_MASK));
		// An empty encryption result ends the call with only a debug log, so the handler gets
		// neither success nor failure.
		if(TextUtils.isEmpty(strEntity)){
			TeddyLog.debug(TAG, "New StringEntity failed.");
			return;
		}
		TedHttpClient.post(url, strEntity, new AbsResponseHandler<Void>() {
			@Override
			public Void parseResponse(ResponseContent content, boolean isFromThread) {
				// The response body is ignored, so callers always receive a null model.
				return null;
			}

			public void onSuccess(int statusCode, Void model) {
				// The handler is optional in both callbacks.
				if (handler != null) {
					handler.onSuccess(statusCode, model);
				}
			}

			public void onFailure(int statusCode, Throwable error) {
				if (handler != null) {
					handler.onFailure(statusCode, error);
				}
			}
		});
	}
}
