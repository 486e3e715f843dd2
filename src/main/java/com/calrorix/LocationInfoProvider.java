/*
 * Supplies a LocationInfo built from the device's last known position. The constructor reads that
 * position once, from the best enabled provider with fine accuracy. getLocationInfo never
 * refreshes it; it converts the WGS-84 coordinates through LocationInfo to GCJ-02 and then BD-09
 * text and fills the matching fields. Without the fine-location permission, a location service, a
 * provider or a cached fix, every call returns an empty LocationInfo.
 */
package com.calrorix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.url.ILocationParamCallback;
import com.calrorix.android.contacts.common.url.LocationInfo;

@SuppressWarnings("MissingPermission")
public class LocationInfoProvider implements ILocationParamCallback.ILocationParamBaseCallback {
    private static final String TAG = "LocationInfoProvider";
    private LocationManager locationManager;
    private Context context;
    /**
     * Stays null unless every constructor step succeeds; getLocationInfo treats null as having no
     * position.
     */
    private Location lastLocation = null;

    public LocationInfoProvider(Context context) {
        this.context = context;

        if (!hasLocationPermission(context)) {
            TeddyLog.error(TAG, "Don't have android.permission.ACCESS_FINE_LOCATION permission denied!!!");
            return;
        }

        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }
        // Only a cached fix is read and no updates are requested, so the value may be old or null.
        lastLocation = locationManager.getLastKnownLocation(provider);
    }

    private boolean hasLocationPermission(Context context) {
        if (context == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // The check uses the application's own package name, so it reports this app's grant.
            int result = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getApplicationContext().getPackageName());
            return result == PackageManager.PERMISSION_GRANTED;
        }

        return false;
    }

    @Override
    public LocationInfo getLocationInfo() {
        LocationInfo locationInfo = new LocationInfo();

        if (lastLocation == null) {
            return locationInfo;
        }

        // A coordinate within 0.000001 of zero on either axis counts as no real fix and leaves the
        // fields empty. The bound is a float, widened to double for the comparison.
        if (Math.abs(lastLocation.getLatitude()) > 0.000001f && Math.abs(lastLocation.getLongitude()) > 0.000001f) {
            String gcj02Text = LocationInfo.convertWGS84ToGCJ02(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (TextUtils.isEmpty(gcj02Text)) {
                return locationInfo;
            }

            // The converted text is split as "latitude,longitude". The GCJ-02 parts are stored
            // before they are checked, so an empty part still leaves them set while the BD-09
            // fields stay empty.
            String gcj02[] = gcj02Text.split(",");
            locationInfo.mGaoDeLatitude = gcj02[0];
            locationInfo.mGaoDeLongitude = gcj02[1];
            if (TextUtils.isEmpty(gcj02[0]) || TextUtils.isEmpty(gcj02[1])) {
                return locationInfo;
            }

            // BD-09 is derived from the GCJ-02 values rather than from the raw fix, so it depends
            // on the first conversion having worked.
            String bd09[] = LocationInfo.convertGCJ02ToBD09(Double.valueOf(gcj02[0]), Double.valueOf(gcj02[1])).split(",");
            locationInfo.mBaiDuLatitude = bd09[0];
            locationInfo.mBaiDuLongitude = bd09[1];
        }

        return locationInfo;
    }
}
