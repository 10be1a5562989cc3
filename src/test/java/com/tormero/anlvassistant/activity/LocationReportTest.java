/*
 * Checks that the main screen listens for the device position, reports the first fix to the fake
 * server and then stops listening. Location permissions and enabled providers are set up in
 * Robolectric's shadows before the screen starts. A later fix must not produce a second report.
 */
package com.tormero.anlvassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tormero.anlvassistant.host.server.AlServer;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @Before
    public void setUp() {
        TestSupport.startLoggedIn();
    }

    /**
     * Builds a GPS fix at the given point with 10 m accuracy, stamped with the current wall-clock
     * time and elapsed-realtime time.
     */
    private static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theMainScreenReportsThePositionOnceAndStopsListening() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and providers have to be in place before the main screen starts, since it
        // begins listening during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Robolectric.buildActivity(MainActivity_.class, MainActivity_.intentBuilder(app).get()).setup();
        assertTrue(LocationUtils.isListening());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // The server receives the logged-in phone, and the coordinates come through as strings
        // that keep all six decimals.
        shadowOf(locationManager).simulateLocation(fix(116.397128, 39.916527));
        TestSupport.waitUntil("the position report", () -> !AlServer.positions().isEmpty());
        List<Map<String, Object>> positions = AlServer.positions();
        assertEquals(TestSupport.PHONE, positions.get(0).get("phone"));
        assertEquals("116.397128", positions.get(0).get("longitude"));
        assertEquals("39.916527", positions.get(0).get("latitude"));
        // Listening stops in the background after the report; by then AppState.ready is set and no
        // listener remains.
        TestSupport.waitUntil("the updates to stop", () -> !LocationUtils.isListening());
        assertTrue(AppState.ready);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // A later fix with no listener left must not add a report; the pause gives background work
        // time to run before the count is checked.
        shadowOf(locationManager).simulateLocation(fix(121.473701, 31.230416));
        TestSupport.pause();
        TestSupport.waitUntil("nothing more", () -> true);
        assertEquals(1, AlServer.positions().size());
    }
}
