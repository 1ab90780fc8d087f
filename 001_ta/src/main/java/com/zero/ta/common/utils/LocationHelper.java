/*
 * Takes a one-time snapshot of the device's last known location when constructed and exposes
 * latitude, longitude and accuracy from it. updateLocation prefers the GPS provider and falls back
 * to the network provider only when GPS gave nothing. Nothing here requests fresh updates, so the
 * values never change after construction and stay 0 when no location was available.
 */
package com.zero.ta.common.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreUtil;

public class LocationHelper {

    private Location lastLocation;
    /**
     * All three stay 0 unless a last known location was found.
     */
    private int accuracy = 0;
    private double longitude;
    private double latitude;
    protected LocationManager locationManager;

    public LocationHelper() {
        updateLocation();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    private void updateLocation() {
        try {
            if (CoreUtil.getContext() != null) {
                locationManager = (LocationManager) CoreUtil.getContext().
                        getSystemService(Context.LOCATION_SERVICE);

                // Is the GPS provider enabled
                boolean isGpsEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // Is the network provider enabled
                boolean isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // No GPS, no network provider
                if (!isGpsEnabled && !isNetworkEnabled) {
                    // With both providers off, the fields keep their zero defaults.
                    return;
                }

                // Positioning through the GPS
                if (isGpsEnabled) {
                    if (locationManager != null) {
                        LogConfig.logger.d("Positioning through the GPS");
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }

                // Positioning through the network
                if (isNetworkEnabled && lastLocation == null) {
                    // Runs when GPS is off or had no cached fix; a GPS fix, once found, is never
                    // replaced by the network one.
                    LogConfig.logger.d("Positioning through the network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        } catch (Throwable exp) {
            // Any Throwable, such as a missing location permission, is swallowed here, and
            // whatever lastLocation was set before it is still applied below.
            LogConfig.logger.d("Location Impossible to connect to LocationManager");
        }
        if (lastLocation != null) {
            applyLocation(lastLocation);
        }
    }

    /**
     * Applying the new position
     * @param location the last known {@link Location}
     */
    private void applyLocation(Location location) {
        if (location == null) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Accuracy in metres is truncated to an int, so 12.7 becomes 12.
        accuracy = (int) location.getAccuracy();
    }
}
