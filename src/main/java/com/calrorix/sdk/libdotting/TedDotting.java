/*
 * Static entry point of the dotting framework. onEvent hands items to background tasks, and upload
 * starts a DotStartTask. When the interval since the stored timestamp has passed, report posts all
 * stored dots. Posting reads every stored dot, wraps the data with a request header as JSON,
 * encrypts it with AES, and posts it to the configured URL; on HTTP success, the posted keys are
 * deleted from the local database. init loads the URLs and interval from AppConfig into static
 * fields that every caller shares.
 */
package com.calrorix.sdk.libdotting;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.AesUtil;
import com.calrorix.AppDotTask;
import com.calrorix.DesUtil;
import com.calrorix.DotDatabase;
import com.calrorix.DotRecordTask;
import com.calrorix.DotStartTask;
import com.calrorix.DottingPrefs;
import com.calrorix.TeddyLog;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.HeaderParam;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.http.NoneResponseHandler;
import com.calrorix.android.contacts.http.ResponseContent;
import com.calrorix.android.contacts.http.TedHttpClient;
import com.calrorix.sdk.safety.SafeExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Teddy Dotting framework.
 */
public class TedDotting 
{
	public static final String VER = "02";
	static final String TAG = TedDotting.class.getSimpleName();
	
	private static String url;
	private static String altUrl;
		
	/**
	 * Minimum gap between reports in milliseconds; the default is 30 minutes and it can be
	 * replaced from config.
	 */
	private static long interval = 30 * 60 * 1000;

	/** The next report waits a random 0 to 59 minutes beyond the interval. */
	private static final int MAX_GAP_MINUTES = 60;

	/** get the alternate domain */
	public static String getAltUrl() 
	{
		return altUrl;
	}
	
	public static void report(Context context) {
		reportIfDue(context);
	}

	public static void reportTo(Context context, String url, HashMap map) {
		postDots(context, url, map);
	}

	/**
	 * Map holding a single app item's key with count 1, together with the task that produced it.
	 */
	public static class AppDotCount extends HashMap<String, Integer> {

		final AppDotTask appDotTask;

		/**
		 * A map with one entry, the item's key mapped to 1.
		 */
		public AppDotCount(final AppDotTask appDotTask, int initialCapacity) {
			super(initialCapacity);
			this.appDotTask = appDotTask;
			put(appDotTask.appDotItem.buildKey(), 1);
		}
	}
	
	/** Settings to report */
	public static void init(Context context)
	{
		// Uses the application context, falling back to the given context only when that is null.
		context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		
		AppConfig config = new AppConfig(context);
		
		url = config.get("statistics", "url");
		altUrl = config.get("statistics", "iurl");
		String intervalStr = config.get("statistics", "interval");
		
		if (!TextUtils.isEmpty(intervalStr))
		{
			try
			{
				// A non-numeric value keeps the previous interval. The value is in milliseconds
				// because isReportDue compares it with elapsed milliseconds.
				interval = Long.parseLong(intervalStr);	
			}
			catch (NumberFormatException exception)
			{
				// keep the previous interval
			}
		}
	}
	
	/**
	 * onEvent
	 * @param context
	 * @param dot
	 */
	public static void onEvent(Context context, DotItem dot)
	{
		// 打点事件
		SafeExecutor executor = new SafeExecutor(TAG);
		// Returns before the item is recorded; the task runs asynchronously on SafeExecutor.
		executor.asyncExecute(new DotRecordTask(context, dot));
	}
	
	/**
	 * Chosen only when the argument's static type is AppDotItem; an AppDotItem held in a DotItem
	 * variable goes to the overload above.
	 */
	public static void onEvent(Context context, AppDotItem item) {
		// 打点事件
		SafeExecutor executor = new SafeExecutor(TAG);
		executor.asyncExecute(new AppDotTask(context, item));
	}
	
	/**
	 * 是否到达上传时间
	 */
	public static void upload(Context context) {
		
		// 打点事件
		SafeExecutor executor = new SafeExecutor(TAG);
		executor.asyncExecute(new DotStartTask(context));
	}

	private static void reportIfDue(Context context) {
		if (isReportDue(context)) {
			// Loads config lazily when no URL has been set yet.
			if (TextUtils.isEmpty(url)) {
				TedDotting.init(context);
			}
			
			HashMap<String, ?> map = DotDatabase.getInstance(context).queryAll();
			postDots(context, TedDotting.url, map);
			
			// 更新下次上报时间
			Random ra = new Random();
		    int randomTime = ra.nextInt(MAX_GAP_MINUTES);
		    DottingPrefs.setDottingTimestamp(context, System.currentTimeMillis() + randomTime * 60 * 1000);
		}
	}
	
	private static <T> void postDots(Context context, String dottingUrl, HashMap<String, T> map) {
		// While network access is disallowed, nothing is sent and the dots stay stored.
		if (!DataBus.sIsAllowAccessNet) {
			return;
		}
		
		// A missing URL triggers init, but the data is only sent on a later call.
		if (TextUtils.isEmpty(dottingUrl)) {
			TedDotting.init(context);
			return;
		}

		if (null != map && map.size() > 0) {
			// 序列化打点数据
			
			int i = 0;
			// Records exactly which keys were serialized, so the success handler deletes only
			// those.
			String[] keys = new String[map.size()];
			
			JSONObject header = HeaderParam.getHeaderParam(context).toJson();
			JSONObject json = new JSONObject();
			try {
				json.put("header", header);
				
				JSONObject dotting = new JSONObject();
				for (Map.Entry<String, T> entry : map.entrySet()) {
					String key = entry.getKey();
					keys[i++] = key;
					
					T dot = entry.getValue();
					// String values and an app dot's Integer count are sent as they are. DotItem
					// values become an array of count followed by time, so count 3 at time T gives
					// "3" then T.
					if (dot instanceof String || dot instanceof Integer) {
						dotting.put(key, dot);
					} else if (dot instanceof DotItem) {
						DotItem item = (DotItem) dot;
						JSONArray values = new JSONArray();
						for (DotItem.EventTime eventTime : item.getEventTimeList()) {
							values.put(eventTime.getCount() + eventTime.getTime());
						}
						dotting.put(key, values);
					}					
				}
				
				json.put("data", dotting);
			} catch (JSONException ignore) {}
			
			// 加密数据
			String mask = DesUtil.md5Hex(DataBus.FILE_MASK);
			String data = AesUtil.encrypt(json.toString(), mask);
			if (!TextUtils.isEmpty(data))
				postToServer(context, keys, dottingUrl, data);
		}
	}

	/**
	 * With a 30-minute interval, a timestamp 10 minutes old gives 10, which is not due; one 70
	 * minutes in the future gives -70, which is below -60 and so is due.
	 */
	private static boolean isReportDue(Context context) {
		long time = DottingPrefs.getDottingTimestamp(context);
		long elapsedTime = System.currentTimeMillis() - time;
		// A stored time further ahead than the largest random gap means the clock went back, and
		// that also counts as due.
		return elapsedTime >= interval || elapsedTime < -MAX_GAP_MINUTES * 60 * 1000;
	}

	/**
	 * 字符串对齐(如果超长则截取前指定位置, 否则在前填充"0").
	 */
	public static String alignString(String data, int wholeLength)
	{
		// Traces: ("123", 5) pads with "%1$02d" to give "00123"; ("abcdef", 3) gives "abc"; (null,
		// 4) gives "0000".
		String value;
		if (!TextUtils.isEmpty(data)) {
			final int dataLength = data.length();
			if (dataLength >= wholeLength) {
				value = data.substring(0, wholeLength);
			} else {
				StringBuilder buffer = new StringBuilder(String.format("%1$0" + (wholeLength - dataLength) + "d", 0));
				buffer.append(data);
				value = buffer.toString();
			}
		} else {
			value = String.format("%1$0" + wholeLength + "d", 0);
		}		
		return value;
	}
	
	/** post dotting data to server */
	private static void postToServer(final Context context, final String[] allDots, final String url, String data) {			
		// On failure nothing is deleted, so the same dots are posted again at the next report.
		TedHttpClient.post(url, data, new NoneResponseHandler(){
			@Override
			public void onFailure(Call call, IOException error) {
				super.onFailure(call, error);
				TeddyLog.error(TAG, "Upload dots failed.");
			}

			@Override
			public void onSuccess(int statusCode, ResponseContent content) {
				super.onSuccess(statusCode, content);
				// 上传成功，删除本地数据
				boolean deleted = DotDatabase.getInstance(context).delete(allDots);
				if (!deleted) {
					TeddyLog.error(TAG, "Delete dots failed.");
				}
			}			
		});
	}
}
