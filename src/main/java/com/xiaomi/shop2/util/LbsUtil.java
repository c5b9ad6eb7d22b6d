/*
 * startLbs stores the callback and asks for network-provider fixes delivered on the main looper.
 * Each fix is reverse-geocoded on ThreadPool, and the result is then posted back to the main
 * thread. stopLbs clears the callback before removing updates, so a lookup still running at that
 * moment finds null and reports nothing. Only the callback from the latest startLbs call is kept.
 */
package com.xiaomi.shop2.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is through Android's network location and turns the position into
 * province, city, district and address with the Geocoder. Each fix is reported to the callback on
 * the main thread until {@link #stopLbs}.
 */
public class LbsUtil implements LocationListener {

    public interface LbsCallbackInterface {
        void locate(String province, String city, String district, String address, double lat, double lng);
    }

    private final Context mContext;
    private final LocationManager mLocationManager;
    private LbsCallbackInterface mCallback;

    public LbsUtil(Context context) {
        // The application context keeps the listener from holding on to an activity.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLbs(LbsCallbackInterface callback) {
        mCallback = callback;
        try {
            // Uses a 60 s minimum time and a 0 m minimum distance. Updates arrive on the main
            // looper whatever thread calls startLbs.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 0, this,
                    Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no location permission or provider: nothing is reported
        }
    }

    public void stopLbs() {
        mCallback = null;
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Geocoder lookups can block on the network, so they run off the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (IOException e) {
                    // no address: the callback gets the position alone
                }
                // Copied into a final local so the inner Runnable can capture it.
                final Address found = address;
                AndroidUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked when the result is delivered, not when the fix
                        // came in, so a stop in between drops the result.
                        if (mCallback == null) {
                            return;
                        }
                        if (found == null) {
                            // When geocoding fails or finds nothing, all four place names are null
                            // but the coordinates are still sent.
                            mCallback.locate(null, null, null, null, location.getLatitude(), location.getLongitude());
                        } else {
                            // Province maps to the admin area, city to the locality, district to
                            // the sub-locality and address to the first address line. Any of these
                            // can itself be null.
                            mCallback.locate(found.getAdminArea(), found.getLocality(), found.getSubLocality(),
                                    found.getAddressLine(0), location.getLatitude(), location.getLongitude());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
