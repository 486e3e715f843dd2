/*
 * Clears the whole NumItemCache whenever the yellow-page provider reports a change under its
 * marker or corrector URIs. init builds one instance, which takes the content resolver and
 * registers two observers on those URIs. Both observers do the same thing, and their onChange runs
 * on the Handler passed to init. release unregisters both observers and drops the instance, so a
 * later init can register again.
 */
package com.calrorix;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.provider.YellowPageProvider;
import com.calrorix.sdk.yellow.util.NetEnv;

public class CacheInvalidator {

	private static final String TAG = "CacheInvalidator";
	private static final boolean debug = NetEnv.DEBUG;
	private static final Uri markerUri = Uri.withAppendedPath(YellowPageProvider.CONTENT_URI, "marker");
	private static final Uri correctorUri = Uri.withAppendedPath(YellowPageProvider.CONTENT_URI, "corrector");
	private static CacheInvalidator instance;

	private ContentResolver resolver;
	private MarkerObserver markerObserver;
	private CorrectorObserver correctorObserver;

	/**
	 * Does nothing when an instance already exists or the context is null; the second null check
	 * inside the class lock lets only one of several concurrent first calls build the instance.
	 */
	public static void init(Context context, Handler handler) {
		if (instance != null || context == null) {
			return;
		}
		synchronized (CacheInvalidator.class) {
			if (instance == null) {
				// The application context is kept rather than the caller's, because the resolver
				// and observers live as long as the instance.
				context = context.getApplicationContext();
				instance = new CacheInvalidator(context, handler);
			}
		}
	}

	private CacheInvalidator(Context context, Handler handler) {
		resolver = context.getContentResolver();
		markerObserver = new MarkerObserver(handler);
		correctorObserver = new CorrectorObserver(handler);

		// notifyForDescendants is true, so a change to any URI below marker or corrector also
		// fires the observer.
		resolver.registerContentObserver(markerUri, true, markerObserver);
		resolver.registerContentObserver(correctorUri, true, correctorObserver);
	}

	/**
	 * An exception from either unregister call is swallowed and logged only in debug builds.
	 */
	private void unregister() {
		synchronized (CacheInvalidator.class) {
			try {
				resolver.unregisterContentObserver(markerObserver);
				resolver.unregisterContentObserver(correctorObserver);
			} catch (Exception e) {
				if (debug) {
					Log.e(TAG, "" + e.getMessage());
				}
			}
		}
	}

	public static void release() {
		if (instance != null) {
			instance.unregister();
			instance = null;
		}
	}

	static class MarkerObserver extends ContentObserver {

		public MarkerObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			NumItemCache.getInstance().clearAll();
		}

	}

	static class CorrectorObserver extends ContentObserver {

		public CorrectorObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			NumItemCache.getInstance().clearAll();
		}

	}

}
