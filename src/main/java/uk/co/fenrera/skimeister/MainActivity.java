/*
 * Main screen that records ski sessions through a bound LocationService. The record and stop
 * buttons and the discard menu item move the session through SessionState values. setSessionState
 * stores the state with sessionId in default shared preferences, updates the buttons and menu, and
 * starts or stops battery monitoring. onCreate restores that state, and an open session is
 * recovered once the service connects. Local broadcasts bring in address, GPS, speech, upgrade and
 * revoke requests and carry out session, restore and map events; a static instance lets static
 * methods reach the live activity's views.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

public class MainActivity extends AppCompatActivity implements LiveGraphFragment.OnGraphVisibilityListener,
        StatsSelectionFragment.OnFragmentInteractionListener, SkiStatsFragment.StatsLoadListener,
        TrackMapFragment.TrackingListener {

    /**
     * Set at the start of onCreate and cleared in onDestroy only if it still points at this
     * activity, so a newer activity keeps its reference. showStatsSelect and hideStatsSelect
     * assume it is set.
     */
    private static MainActivity instance;

    /**
     * Null until the binding connects and again after a disconnect. The record, stop, discard and
     * recovery paths and the battery listener use it directly, so they depend on a connected
     * service.
     */
    private LocationService locationService;
    private NotificationHelper notificationHelper;
    private SessionState sessionState;
    /**
     * Start time in milliseconds of the current or most recent session, restored from preferences
     * in onCreate with 0 as default.
     */
    private long sessionId;

    private ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            locationService = ((LocationService.LocationBinder) binder).getService();
            locationService.setSpeechEnabled(true);
            // The preference holds an index into StatisticKind.values(), stored as a string that
            // defaults to "0". A non-numeric value throws NumberFormatException, and an
            // out-of-range one throws ArrayIndexOutOfBoundsException.
            locationService.setSpeechType(AppConfig.StatisticKind.values()[Integer.parseInt(PreferenceManager
                    .getDefaultSharedPreferences(MainActivity.this).getString("uk.co.fenrera.skimeister.VOICE_PARAMETER", "0"))]);
            // A session still open here was cut off when the app was killed, so it is recovered.
            if (sessionOpen()) {
                recoverSession();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it makes the guarded uses, speechParamReceiver and
            // onRequestPermissionsResult, skip the service.
            locationService = null;
        }
    };

    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String resort = intent.getStringExtra("uk.co.fenrera.skimeister.LOCALITY_NAME_KEY");
            // The locality name is preferred and the feature name is the fallback; if both are
            // missing, null is passed to setText.
            if (resort == null) {
                resort = intent.getStringExtra("uk.co.fenrera.skimeister.FEATURE_NAME_KEY");
            }
            ((TextView) findViewById(R.id.location_text)).setText(resort);
        }
    };

    private BroadcastReceiver locationStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra counts as invalid, which shows the waiting text.
            setGpsWaitingStatus(intent.getBooleanExtra("uk.co.fenrera.skimeister.DISPLAY_VALIDITY_KEY", false));
        }
    };

    private SpeechAnnouncer speechAnnouncer;

    private BroadcastReceiver speechReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Relays the spoken value and its kind; the kind arrives as a Serializable extra and
            // is cast back to StatisticKind.
            speechAnnouncer.announce(intent.getStringExtra("uk.co.fenrera.skimeister.SPEECH_VALUE_KEY"),
                    (AppConfig.StatisticKind) intent.getSerializableExtra("uk.co.fenrera.skimeister.SPEECH_ENUM_KEY"));
        }
    };

    private BroadcastReceiver speechParamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (locationService != null) {
                locationService.setSpeechType((AppConfig.StatisticKind) intent.getSerializableExtra("uk.co.fenrera.skimeister.BROADCAST_SPEECH_PARAM"));
            }
            // The announcer reloads its settings even when no service is bound.
            speechAnnouncer.loadSettings();
        }
    };

    // History and Settings close on this broadcast; an unpaid answer leaves the free version as it is.
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            InAppBilling.purchase(MainActivity.this);
        }
    };

    // RevokeGooglePlus asks for this: the app's Google access is revoked once a sign-in client connects.
    private GoogleApiClient signInClient;

    private BroadcastReceiver revokeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result arrives in onConnected of the callbacks built in onCreate, which revokes
            // access and disconnects again.
            signInClient.connect();
        }
    };

    /**
     * Passed to BatteryMonitor; while battery saver is off, the low threshold is replaced by 0.
     */
    private static final int LOW_BATTERY_LEVEL = 20;
    private static final int CRITICAL_BATTERY_LEVEL = 5;
    private BatteryMonitor batteryMonitor;
    /**
     * Both options start enabled each time the activity is created and live only in these fields;
     * the menu toggles flip them.
     */
    private boolean batterySaver = true;
    private boolean stopOnCriticalBattery = true;

    private BatteryMonitor.BatteryLevelListener batteryListener = new BatteryMonitor.BatteryLevelListener() {
        @Override
        public void onLowLevel(int level) {
            // Balanced power priority with a fix every 10 s instead of high accuracy every second.
            locationService.startTracking(102, 10000L, 5000L);
        }

        @Override
        public void onHighLevel(int level) {
            // Restores the one-second interval that onLowLevel relaxed to ten seconds.
            locationService.startTracking(100, 1000L, 1000L);
        }

        @Override
        public void onCriticalLevel(int level) {
            // Ends the session as if Stop were pressed, and the closed state then stops the
            // monitor through setSessionState.
            stopSession();
        }
    };

    /**
     * Battery saver and stop recording are full-version features, watched while a session is open.
     */
    private void watchBattery() {
        // The null check allows one monitor per open session, and the purchase is checked only
        // here, when it starts. An open session without a purchase matches neither branch and runs
        // without monitoring.
        if (sessionOpen() && batteryMonitor == null && InAppBilling.isPurchased(this)) {
            batteryMonitor = new BatteryMonitor(this, batteryListener);
            batteryMonitor.setLowThreshold(batterySaver ? LOW_BATTERY_LEVEL : 0);
            batteryMonitor.setCriticalThreshold(CRITICAL_BATTERY_LEVEL);
            batteryMonitor.setCriticalEnabled(stopOnCriticalBattery);
            batteryMonitor.start();
        } else if (!sessionOpen() && batteryMonitor != null) {
            batteryMonitor.stop();
            batteryMonitor = null;
        }
    }

    /**
     * The feature name of a menu entry that only the full version opens, or null.
     */
    private String lockedFeature(int itemId) {
        // A purchase unlocks everything. Otherwise the returned display name becomes the
        // UpgradeDetails intent's action.
        if (InAppBilling.isPurchased(this)) {
            return null;
        }
        switch (itemId) {
            case R.id.action_history:
                return getString(R.string.history);
            case R.id.action_battery_saver:
                return getString(R.string.battery_saver);
            case R.id.action_stop_recording:
                return getString(R.string.stop_recording);
            case R.id.action_backup_sd:
                return getString(R.string.Backup_to_SD);
            case R.id.action_restore_sd:
                return getString(R.string.Restore_from_SD);
            case R.id.action_backup_gd:
                return getString(R.string.Backup_to_GD);
            case R.id.action_restore_gd:
                return getString(R.string.Restore_from_GD);
            default:
                return null;
        }
    }

    private DataRetentionManager dataRetention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so static callers can reach this activity.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().replace(R.id.graph_container, LiveGraphFragment.newInstance(this)).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, TrackMapFragment.newInstance(this)).commit();
        TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
        // Each tab's tag is the id of the container it stands for: selecting a tab shows that
        // container and unselecting hides it.
        tabs.addTab(tabs.newTab().setText("Map").setTag(R.id.map_container));
        tabs.addTab(tabs.newTab().setText("Graph").setTag(R.id.graph_container));
        tabs.addTab(tabs.newTab().setText("Stats").setTag(R.id.ski_stats_container));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                findViewById((Integer) tab.getTag()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                findViewById((Integer) tab.getTag()).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.map_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stats_container, new StatsFragment())
                .replace(R.id.ski_stats_container, SkiStatsFragment.newInstance(this))
                .replace(R.id.stats_select_container, new StatsSelectionFragment())
                .commit();
        // Stopped again in onDestroy.
        dataRetention = new DataRetentionManager(SkimeisterDbHelper.getInstance(this), this);
        dataRetention.start();

        notificationHelper = new NotificationHelper(this);
        sessionId = PreferenceManager.getDefaultSharedPreferences(this).getLong("session_id", 0L);
        // Restored before showSessionState below, so the buttons match a session that was still
        // open when the app last closed.
        sessionState = SessionState.parse(PreferenceManager.getDefaultSharedPreferences(this).getString("session_state", null));
        findViewById(R.id.record_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecordPressed();
            }
        });
        findViewById(R.id.stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSession();
            }
        });
        showSessionState();
        LocalBroadcastManager.getInstance(this).registerReceiver(addressReceiver, new IntentFilter("uk.co.fenrera.skimeister.ADDRESS_KEY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(locationStatusReceiver, new IntentFilter("uk.co.fenrera.skimeister.LOCATION_STATUS_KEY"));
        // Created before speechReceiver and speechParamReceiver are registered, since both call
        // it.
        speechAnnouncer = new SpeechAnnouncer(this);
        speechAnnouncer.loadSettings();
        LocalBroadcastManager.getInstance(this).registerReceiver(speechReceiver, new IntentFilter("uk.co.fenrera.skimeister.SPEECH_KEY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(speechParamReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_SPEECH_PARAM_KEY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver, new IntentFilter("uk.co.fenrera.skimeister.UPGRADE_TO_FULL_KEY"));
        // Built but not connected here; it connects only on a revoke broadcast.
        signInClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Auth.GoogleSignInApi.revokeAccess(signInClient);
                        signInClient.disconnect();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }).build();
        LocalBroadcastManager.getInstance(this).registerReceiver(revokeReceiver, new IntentFilter("uk.co.fenrera.skimeister.REVOKE_GOOGLE_PLUS_KEY"));
        // Uses request code 1. The result handler ignores the code and looks only at the first
        // result, the fine location grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        // Binding is asynchronous, so locationService stays null until onServiceConnected runs.
        bindService(new Intent(this, LocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the grant arrives before the service connects, no updates are requested here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && locationService != null) {
            locationService.requestLocationUpdates();
        }
    }

    public static void setGpsWaitingStatus(boolean valid) {
        // Static so a receiver can call it; with no live activity it does nothing.
        if (instance != null) {
            instance.findViewById(R.id.gps_status_text).setVisibility(valid ? View.GONE : View.VISIBLE);
        }
    }

    private boolean sessionOpen() {
        // stopped, discarded and any other state count as closed.
        return sessionState == SessionState.started || sessionState == SessionState.paused || sessionState == SessionState.resumed;
    }

    private void setSessionState(SessionState state) {
        sessionState = state;
        // sessionId is saved with the state so a restart can restore both; apply writes in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("session_state", state.name())
                .putLong("session_id", sessionId)
                .apply();
        showSessionState();
        // Each state change rechecks the battery monitor, starting it when a session opens and
        // stopping it when one closes.
        watchBattery();
    }

    private void showSessionState() {
        // While recording, the button shows the pause icon; paused or closed shows play.
        boolean recording = sessionState == SessionState.started || sessionState == SessionState.resumed;
        ((CustomFloatingActionButton) findViewById(R.id.record_button)).setImageResource(
                recording ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        findViewById(R.id.stop_button).setVisibility(sessionOpen() ? View.VISIBLE : View.GONE);
        // Rebuilds the options menu so that discard appears only while a session is open.
        supportInvalidateOptionsMenu();
    }

    private void sendSessionEvent(int type, long now) {
        Intent intent = new Intent("uk.co.fenrera.skimeister.BROADCAST_EVENT_KEY");
        intent.putExtra("uk.co.fenrera.skimeister.BROADCAST_EVENT_TYPE", type);
        intent.putExtra("uk.co.fenrera.skimeister.BROADCAST_EVENT_TIME", now);
        // Receivers get the session id together with the event type and time.
        intent.putExtra("uk.co.fenrera.skimeister.BROADCAST_EVENT_SESSIONID", sessionId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onRecordPressed() {
        long now = System.currentTimeMillis();
        // started or resumed pauses, paused resumes, and any other state starts a new session.
        // Example: the first press starts, the second pauses, the third resumes.
        switch (sessionState) {
            case started:
            case resumed:
                locationService.onRecordingEvent(AppConfig.RecordingState.PAUSE, now);
                notificationHelper.updateContentText(getString(R.string.paused));
                setSessionState(SessionState.paused);
                break;
            case paused:
                locationService.onRecordingEvent(AppConfig.RecordingState.RESUME, now);
                notificationHelper.updateContentText(getString(R.string.recording));
                setSessionState(SessionState.resumed);
                break;
            default:
                // The session id is the start time.
                sessionId = now;
                // The service gets the new id before the start events, so they are recorded under
                // it.
                locationService.setSessionId(sessionId);
                locationService.onSessionEvent(AppConfig.TrackCommand.START, now);
                locationService.onRecordingEvent(AppConfig.RecordingState.START, now);
                locationService.requestAddressLookup();
                sendSessionEvent(1, now);
                notificationHelper.showNotification(getString(R.string.app_name), getString(R.string.recording));
                notificationHelper.postNotification();
                setSessionState(SessionState.started);
                break;
        }
    }

    private void stopSession() {
        long now = System.currentTimeMillis();
        locationService.onRecordingEvent(AppConfig.RecordingState.STOP, now);
        locationService.onSessionEvent(AppConfig.TrackCommand.STOP, now);
        // Stores the session row with sessionId in the first two slots and the stop time in the
        // third.
        SkimeisterDbHelper.getInstance(this).insertSession(new String[] {Long.toString(sessionId), Long.toString(sessionId), Long.toString(now)});
        sendSessionEvent(3, now);
        notificationHelper.cancelNotification();
        // The closed state makes setSessionState stop the battery monitor.
        setSessionState(SessionState.stopped);
    }

    private void discardSession() {
        long now = System.currentTimeMillis();
        locationService.onSessionEvent(AppConfig.TrackCommand.DISCARD, now);
        // Deletes the session's stored data; unlike stopSession, nothing is inserted.
        SkimeisterDbHelper.getInstance(this).deleteSessionData(sessionId);
        sendSessionEvent(4, now);
        notificationHelper.cancelNotification();
        setSessionState(SessionState.discarded);
    }

    private void showLastSession() {
        Intent intent = new Intent(this, Summary.class);
        Cursor cursor = SkimeisterDbHelper.getInstance(this).getSkiEventsForSession(sessionId);
        while (cursor.moveToNext()) {
            // Only rows whose second column is 5 set the times. With several such rows the last
            // one wins, and with none the Summary gets no StartTime or EndTime extras.
            if (cursor.getInt(1) == 5) {
                intent.putExtra("StartTime", cursor.getLong(2));
                intent.putExtra("EndTime", cursor.getLong(3));
            }
        }
        // Closed before the activity starts, since the intent already holds the values it needs.
        cursor.close();
        intent.putExtra("SessionID", sessionId);
        startActivity(intent);
    }

    private void recoverSession() {
        long now = System.currentTimeMillis();
        locationService.setSessionId(sessionId);
        // Uses the id restored from preferences in onCreate.
        locationService.onRecordingEvent(AppConfig.RecordingState.RECOVER, now);
        Intent intent = new Intent("uk.co.fenrera.skimeister.BROADCAST_RESTORE_KEY");
        intent.putExtra("uk.co.fenrera.skimeister.BROADCAST_RESTORE_SESSION", sessionId);
        intent.putExtra("uk.co.fenrera.skimeister.BROADCAST_RESTORE_TIME", now);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        notificationHelper.showNotification(getString(R.string.app_name), getString(R.string.recording));
        notificationHelper.postNotification();
        // A recovered session always resumes recording, even if it was paused when the app was
        // killed.
        setSessionState(SessionState.resumed);
    }

    public static void showStatsSelect() {
        // No null check, so a live activity is required.
        instance.findViewById(R.id.stats_select_container).setVisibility(View.VISIBLE);
    }

    public static void hideStatsSelect() {
        instance.findViewById(R.id.stats_select_container).setVisibility(View.GONE);
    }

    @Override
    public void onStatsLoaded(boolean day_night) {
    }

    @Override
    public void onGraphVisibilityChanged(boolean visibility) {
        // Only true acts; it selects the second tab, Graph.
        if (visibility) {
            ((TabLayout) findViewById(R.id.main_tabs)).getTabAt(1).select();
        }
    }

    @Override
    public void onTrackingReset() {
    }

    @Override
    public void onSessionRestored(boolean valid, long duration) {
    }

    /**
     * True after a tap on the map container, until the next back press.
     */
    private boolean mapOpen;

    private void sendMapEvent(String action, int topPadding, int bottomPadding) {
        Intent intent = new Intent(action);
        // These keys have no dot after the package name; receivers must use exactly the same
        // strings.
        intent.putExtra("uk.co.fenrera.skimeisterMAP_TOP_PADDING", topPadding);
        intent.putExtra("uk.co.fenrera.skimeisterMAP_BOTTOM_PADDING", bottomPadding);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // The opened map shows its controls above the bottom navigation.
    private void openMap() {
        if (!mapOpen) {
            mapOpen = true;
            // getDimension returns pixels as a float, and the cast drops any fraction.
            sendMapEvent("uk.co.fenrera.skimeisterMAP_CLICKED_KEY", 0, (int) getResources().getDimension(R.dimen.bottom_navigation_height));
        }
    }

    @Override
    public void onBackPressed() {
        if (mapOpen) {
            mapOpen = false;
            // Back with the map open is consumed: it closes the map and sends the midpoint as both
            // top and bottom padding.
            int padding = new LayoutMetrics(this).midY;
            sendMapEvent("uk.co.fenrera.skimeisterMAP_BACK_PRESSED_KEY", padding, padding);
        } else {
            super.onBackPressed();
        }
    }

    public static void onGraphPointCleared() {
    }

    public static void onGraphRangeSelected() {
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: the same six receivers, the speech engine, the battery monitor and the
        // service binding.
        dataRetention.stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(speechReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(speechParamReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(revokeReceiver);
        speechAnnouncer.tts.shutdown();
        if (batteryMonitor != null) {
            batteryMonitor.stop();
        }
        unbindService(locationConnection);
        // A newer activity may already have replaced instance, and it keeps that reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Discard shows only while a session is open; the two check marks mirror the battery
        // fields.
        menu.findItem(R.id.action_discard).setVisible(sessionOpen());
        menu.findItem(R.id.action_battery_saver).setChecked(batterySaver);
        menu.findItem(R.id.action_stop_recording).setChecked(stopOnCriticalBattery);
        // Developer settings and data export appear only when AppConfig.debugEnabled is set.
        menu.findItem(R.id.action_developer_settings).setVisible(AppConfig.debugEnabled);
        menu.findItem(R.id.action_data_export).setVisible(AppConfig.debugEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Locked features are checked first, so a free user reaches UpgradeDetails instead of the
        // feature.
        String feature = lockedFeature(item.getItemId());
        if (feature != null) {
            startActivity(new Intent(this, UpgradeDetails.class).setAction(feature));
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_history:
                startActivity(new Intent(this, History.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class).putExtra("uk.co.fenrera.skimeister.SETTINGS_KEY",
                        InAppBilling.isPurchased(this) ? "user" : "user_free"));
                return true;
            case R.id.action_developer_settings:
                startActivity(new Intent(this, SettingsActivity.class).putExtra("uk.co.fenrera.skimeister.SETTINGS_KEY", "developer"));
                return true;
            case R.id.action_voice_setup:
                startActivity(new Intent(this, VoiceSetup.class));
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, About.class));
                return true;
            case R.id.action_data_export:
                startActivity(new Intent(this, DataExport.class));
                return true;
            case R.id.action_battery_saver:
                batterySaver = !batterySaver;
                item.setChecked(batterySaver);
                if (batteryMonitor != null) {
                    // A running monitor gets the new value at once; otherwise watchBattery applies
                    // it when it starts the next monitor.
                    batteryMonitor.setLowThreshold(batterySaver ? LOW_BATTERY_LEVEL : 0);
                }
                return true;
            case R.id.action_stop_recording:
                stopOnCriticalBattery = !stopOnCriticalBattery;
                item.setChecked(stopOnCriticalBattery);
                if (batteryMonitor != null) {
                    // Same as battery saver: applied now if a monitor runs, otherwise at the next
                    // start.
                    batteryMonitor.setCriticalEnabled(stopOnCriticalBattery);
                }
                return true;
            case R.id.action_discard:
                discardSession();
                return true;
            case R.id.action_last_session:
                showLastSession();
                return true;
            case R.id.action_backup_sd:
                startActivity(new Intent(this, BackupToSD.class));
                return true;
            case R.id.action_restore_sd:
                startActivity(new Intent(this, RestoreFromSD.class));
                return true;
            case R.id.action_restore_deleted:
                startActivity(new Intent(this, RestoreDeletedItems.class));
                return true;
            case R.id.action_backup_gd:
                startActivity(new Intent(this, BackupToGD.class));
                return true;
            case R.id.action_restore_gd:
                startActivity(new Intent(this, RestoreFromGD.class));
                return true;
            case R.id.action_sign_in:
                startActivity(new Intent(this, SignInActivity.class));
                return true;
            case R.id.action_revoke_google:
                startActivity(new Intent(this, RevokeGooglePlus.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
