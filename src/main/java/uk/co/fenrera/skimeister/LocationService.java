/*
 * A bound service that owns the Play services location client and hands recording, session, speech
 * and address work to a RecordingTracker. onCreate builds the client and a default request,
 * creates the tracker with them and starts connecting. onConnected then starts updates if either
 * location permission is held. Most public methods forward to the tracker, and update requests are
 * only made while the client is connected.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public static final String TAG = LocationService.class.getSimpleName();

    /**
     * Static, so shared by every instance; onCreate replaces both, and startTracking replaces the
     * request.
     */
    private static GoogleApiClient apiClient;
    private static LocationRequest locationRequest;
    private RecordingTracker tracker;

    private final IBinder binder = new LocationBinder();

    SkimeisterDbHelper database = null;
    AppState appState = AppState.getInstance();

    /**
     * Lets a client in the same process reach the service object directly after binding.
     */
    public class LocationBinder extends Binder
    {
        LocationService getService()
        {
            return LocationService.this;
        }
    }

    private GoogleApiClient buildApiClient()
    {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private LocationRequest createLocationRequest()
    {
        // Priority 100 is LocationRequest.PRIORITY_HIGH_ACCURACY; updates are asked for once per
        // second and no faster.
        return LocationRequest
                .create()
                .setPriority(100)
                .setInterval(1000L)
                .setFastestInterval(1000L);
    }

    public void requestLocationUpdates()
    {
        // Before connection this does nothing; onConnected later requests updates with whatever
        // request is current at that point.
        if (apiClient.isConnected())
        {
            tracker.requestUpdates(locationRequest);
        }
    }

    public void startTracking(int priority, long interval, long fastestInterval)
    {
        // Existing updates are removed first so the new request replaces them rather than adding
        // to them. If the client is not yet connected, onConnected uses the new request.
        stopLocationUpdates();
        locationRequest = LocationRequest
                .create()
                .setPriority(priority)
                .setInterval(interval)
                .setFastestInterval(fastestInterval);
        requestLocationUpdates();
    }

    public void setSessionId(long sessionId)
    {
        tracker.setSessionId(sessionId);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Either fine or coarse permission is enough to start updates.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
            (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            LocationServices.FusedLocationApi.getLastLocation(apiClient);
            tracker.requestUpdates(locationRequest);
        }
    }

    @Override
    public void onConnectionSuspended(int currentCause)
    {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    public void onRecordingEvent(AppConfig.RecordingState recordingState, long now)
    {
        tracker.onRecordingEvent(recordingState, now);
    }

    public void onSessionEvent(AppConfig.TrackCommand command, long now)
    {
        tracker.onSessionEvent(command, now);
    }

    public void setSpeechType(AppConfig.StatisticKind statisticKind)
    {
        tracker.setSpeechType(statisticKind);
    }

    public void setLocationBroadcast(boolean active)
    {
        tracker.setLocationBroadcast(active);
    }

    public void stopLocationUpdates()
    {
        if(apiClient.isConnected())
        {
            tracker.removeLocationUpdates();
        }
    }

    public void setSpeechEnabled(boolean active)
    {
        tracker.setSpeechEnabled(active);
    }

    public void setSensitivity(int level)
    {
        tracker.setSensitivity(level);
    }

    public void requestAddressLookup()
    {
        tracker.requestAddressLookup();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        database = SkimeisterDbHelper.getInstance(this);
        apiClient = buildApiClient();
        locationRequest = createLocationRequest();
        // Built after the client and the request exist, because the tracker receives both.
        tracker = new RecordingTracker(this,
                                       database,
                                       apiClient,
                                       locationRequest);

        // Connecting is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onDestroy()
    {
        if(apiClient.isConnected())
        {
            tracker.removeLocationUpdates();
        }
        // Also ends a connection that is still being made.
        apiClient.disconnect();
        // Ends the tracker's session at the moment of destruction, after updates have been
        // removed.
        tracker.endSession(System.currentTimeMillis());
        tracker.quitLooper();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        stopLocationUpdates();
        tracker.quitLooper();
        stopSelf();
        // Returning false means onRebind is not called for later binds. stopSelf lets the service
        // be destroyed once no client is bound.
        return false;
    }
}
