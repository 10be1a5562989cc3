/*
 * Reads the device location through the system LocationManager, either as a one-off last known fix
 * or as continuous updates. requestLocation keeps one shared listener and one callback in static
 * fields, so only one callback receives updates at a time. stopLocation unregisters that listener
 * and clears both. Each entry point checks runtime location permission and returns null or nothing
 * when it is missing.
 */
package com.tormero.anlvassistant.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

/**
 * 定位工具
 */

public class LocationUtils {
    private static LocationListener locationListener;
    private static LocationCallback callback;

    /**
     * 获取上次位置信息
     *
     * @param context
     * @return
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = getLocationManager(context);
        // Only coarse permission is checked, and only the network provider is consulted. If that
        // provider is disabled or has no cached fix, the result is null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER );  //通过网络定位
        }
        return location;
    }

    /**
     * 获取定位信息
     *
     * @param criteria 定位条件,如果为null则查找默认的provider
     * @param context
     * @return
     */
    public static Location getLocation(Context context, Criteria criteria) {
        LocationManager locationManager = getLocationManager(context);
        // With enabledOnly set to true, only a currently enabled provider is chosen, and a null
        // criteria accepts any provider. When none is enabled, it falls back to the network's last
        // known fix.
        String bestProvider = locationManager.getBestProvider(criteria != null ? criteria : new Criteria(), true);
        if (TextUtils.isEmpty(bestProvider))
            return getLastKnownLocation(context);
        // Either coarse or fine permission is enough here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return locationManager.getLastKnownLocation(bestProvider);
    }

    /**
     * 请求位置信息
     *
     * @param provider
     * @param minTime  时间间隔，单位：毫秒
     */
    public static void requestLocation(Context context, String provider, long minTime, float minDistance, LocationCallback locationCallback) {
        // A null callback keeps the previously registered one, so a later call can change the
        // interval without replacing the receiver.
        if (locationCallback != null)
            LocationUtils.callback = locationCallback;
        // The listener is created before the permission check, so isListening can report true even
        // when no updates were registered.
        if (locationListener == null)
            locationListener = new CallbackLocationListener();
        LocationManager lm = getLocationManager(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Registering the same listener again replaces its earlier request in LocationManager with
        // the new provider and limits.
        lm.requestLocationUpdates(provider, minTime, minDistance, locationListener);
    }

    /**
     * 请求位置信息
     *
     * @param provider
     */
    public static void requestLocation(Context context, String provider, LocationCallback locationCallback) {
        // Defaults to updates no more than once every 5000 ms, at any distance.
        requestLocation(context, provider, 5000, 0, locationCallback);
    }

    /**
     * 当前是否正在监听位置变化
     *
     * @return
     */
    public static boolean isListening() {
        return locationListener != null;
    }

    /**
     * 关闭定位详细功能
     */
    public static void stopLocation(Context context) {
        if (locationListener != null) {
            LocationManager lm = getLocationManager(context);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without permission it returns before removing updates, so the listener and
                // callback stay set.
                return;
            }
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
        callback = null;
    }

    /**
     * 获取定位管理器
     *
     * @param context 上下文
     * @return
     */
    private static LocationManager getLocationManager(@NonNull Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    private static class CallbackLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Reads the static callback at delivery time, so updates arriving after stopLocation
            // cleared it are ignored.
            if (callback != null) {
                callback.onLocationReceived(location);
            }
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
}
