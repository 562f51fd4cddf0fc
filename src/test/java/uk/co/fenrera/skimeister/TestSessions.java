package uk.co.fenrera.skimeister;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shared test helper: starts the app as the device would and feeds it GPS fixes through the
 * platform LocationManager's GPS provider (which the fused-location stand-in listens to).
 */
public class TestSessions {

    /**
     * Robolectric gives each test a new Application. A change of app marks the first startApp call
     * of a test.
     */
    private static Application preparedApp;
    private static ActivityController<MainActivity> activityController;
    private static ServiceController<LocationService> serviceController;

    /**
     * Grants location, starts LocationService (Robolectric binds nothing by itself) and builds
     * MainActivity through its lifecycle. A second call in the same test is a restart of the app
     * with the same database and preferences.
     */
    static MainActivity startApp() {
        return startApp(true);
    }

    static MainActivity startApp(boolean grantLocation) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first call in a test clears the statics, so a later call keeps the database.
        if (preparedApp != app) {
            // The database helper keeps a static connection and the broadcast manager the last
            // test's receivers; each test has a fresh app.
            ReflectionHelpers.setStaticField(SkimeisterDbHelper.class, "instance", null);
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
            preparedApp = app;
        }
        if (grantLocation) {
            // Passing false leaves permissions as they are. A grant from an earlier call in the
            // same test stays.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        Intent serviceIntent = new Intent(app, LocationService.class);
        // Each call builds a new service and replaces the previous controller without destroying
        // it; only closeApp destroys.
        serviceController = Robolectric.buildService(LocationService.class, serviceIntent).create();
        // Any bind to LocationService gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                serviceController.get().onBind(serviceIntent));
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activityController.get();
    }

    /**
     * Closes the app started last: the activity is destroyed and its service unbound and
     * destroyed, whatever the session was doing.
     */
    static void closeApp() {
        // Only the activity and service from the last startApp call are closed.
        activityController.pause().stop().destroy();
        serviceController.unbind().destroy();
        idle();
    }

    /**
     * Geocoder whose every lookup finds the resort set by setResort. Robolectric's own keeps its
     * answers per Geocoder object, and the app makes a new one for each lookup. Use it with
     * {@code @Config(shadows = TestSessions.ResortGeocoder.class)}.
     */
    @Implements(Geocoder.class)
    public static class ResortGeocoder {
        private static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** The geocoder (ResortGeocoder) answers every lookup with this resort. */
    static void setResort(String locality, String country) {
        Address address = new Address(Locale.UK);
        address.setLocality(locality);
        address.setCountryName(country);
        // For example, locality "Zermatt" gives admin area "Zermatt region".
        address.setAdminArea(locality + " region");
        address.setFeatureName(locality + " station");
        ResortGeocoder.addresses = Collections.singletonList(address);
    }

    /**
     * Moves the clock to timeMillis (if ahead) and delivers one GPS fix with 5 m accuracy, then
     * runs what it sets off, including any address lookup it starts.
     */
    static void feedFix(double lat, double lon, double alt, float speed, long timeMillis) {
        // The clock never moves back. A fix timed earlier is still delivered with that time.
        long now = ShadowSystem.currentTimeMillis();
        if (timeMillis > now) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(timeMillis - now));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setSpeed(speed);
        fix.setAccuracy(5f);
        fix.setTime(timeMillis);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        Intent started;
        // Drains every queued started service but runs only the address fetcher; the others are
        // dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FetchAddressIntentService.class.getName().equals(started.getComponent().getClassName())) {
                // Handles the intent synchronously on this thread.
                Robolectric.buildIntentService(FetchAddressIntentService.class, started).create().handleIntent().destroy();
                idle();
            }
        }
    }

    static void pressRecord(MainActivity activity) {
        activity.findViewById(R.id.record_button).performClick();
        idle();
    }

    static void pressStop(MainActivity activity) {
        activity.findViewById(R.id.stop_button).performClick();
        idle();
    }

    /** The id of the session started last. */
    static long sessionId() {
        // 0 when no session id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("session_id", 0L);
    }

    /**
     * Presses record, rides a descent of 300 m, a chairlift back up and a second descent as one
     * fix every 2 s, then presses stop. Returns the session id.
     */
    static long recordSession(MainActivity activity) {
        pressRecord(activity);
        // Latitude goes 46.02 → 46.014 → 46.02 → 46.014 and altitude 2500 → 2200 → 2500 → 2200 m.
        // That is 120 fixes over 240 s.
        long t = ShadowSystem.currentTimeMillis();
        double lat = 46.0200;
        double alt = 2500.0;
        for (int i = 0; i < 30; i++) {
            feedFix(lat -= 0.0002, 7.7500, alt -= 10.0, 12f, t += 2000);
        }
        for (int i = 0; i < 60; i++) {
            feedFix(lat += 0.0001, 7.7510, alt += 5.0, 4f, t += 2000);
        }
        for (int i = 0; i < 30; i++) {
            feedFix(lat -= 0.0002, 7.7520, alt -= 10.0, 12f, t += 2000);
        }
        pressStop(activity);
        return sessionId();
    }

    /** Waits 10 ms of real time, for the app's background tasks (SystemClock.sleep only moves Robolectric's clock). */
    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and every live background looper (the recorder's thread) until idle. */
    static void idle() {
        // Background loopers run first, then main, then both again, so work each side posts to the
        // other is also run. Loopers of finished threads are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
