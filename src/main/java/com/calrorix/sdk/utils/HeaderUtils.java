/*
 * Fills in request header parameters. buildHeaderParam stamps the SDK version and a map type onto
 * the HeaderParam obtained for the application context. makeHeaderJson stamps a slot index and
 * coordinates onto a HeaderParam and returns its JSON form.
 */
package com.calrorix.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.calrorix.android.contacts.common.HeaderParam;
import com.calrorix.sdk.TedSdk;
import com.calrorix.sdk.yellow.util.NetEnv;

import org.json.JSONObject;

public class HeaderUtils {

	/**
	 * Map type codes for buildHeaderParam, with -1 as the default.
	 */
	public static final int DEFAULT_MAP = -1;
	public static final int MAP_BAIDU = 0;
	public static final int MAP_GAODE = 1;

	/**
	 * The tag is HeaderParam's simple name, so debug output appears under that class's tag rather
	 * than this one's.
	 */
	private static final String TAG = HeaderParam.class.getSimpleName();
	private static final boolean DEBUG = NetEnv.DEBUG;

	public static void buildHeaderParam(Context context,int mapType) {
		buildHeaderParam(context,mapType,true);
	}
	
	public static void buildHeaderParam(Context context,int mapType,boolean writePhone) {
		// Uses the application context when one exists and otherwise keeps the context that was
		// passed in.
		Context appContext = context.getApplicationContext();
		if(appContext != null){
			context = appContext;
		}
		// The method keeps and returns nothing, so its settings live only in the object
		// HeaderParam returns.
		HeaderParam headerParam = HeaderParam.getHeaderParam(context,writePhone);
		headerParam.setTedSdkVersion(TedSdk.getVersion());
		headerParam.setMapType(mapType);
		if (DEBUG) {
			Log.d(TAG, "---------------------------------------------------------------------");
			Log.e(TAG, headerParam.toString());
			Log.d(TAG, "---------------------------------------------------------------------");
		}
	}

	public static JSONObject makeHeaderJson(Context context, float lon, float lat) {
		// Delegates with slot index -1.
		return makeHeaderJson(context, lon, lat, -1);
	}

	public static JSONObject makeHeaderJson(Context context, float lon, float lat, int slotIndex) {
		HeaderParam headerParam = HeaderParam.getHeaderParam(context);
		headerParam.setSlotIndex(slotIndex);
		headerParam.setLongitude(lon);
		headerParam.setLatitude(lat);
		return headerParam.toJson();
	}

}
