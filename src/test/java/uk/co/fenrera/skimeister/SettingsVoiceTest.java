/*
 * Each test starts from MainActivity, and open clicks a menu entry and returns the intent it
 * started. That intent is either inspected or handed to Robolectric.buildActivity to build
 * SettingsActivity, VoiceSetup or UpgradeDetails. settings returns the preference screen placed in
 * android.R.id.content. InAppBilling's purchase flag and AppConfig.debugEnabled are static, so
 * tests set them directly and tearDown resets both.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.location.LocationRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Settings screens, voice announcements, battery saver and the free/full licence gate, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVoiceTest {

    /**
     * Intent extra naming which preference screen SettingsActivity shows; the menu sends
     * user_free, user or developer.
     */
    private static final String SETTINGS_KEY = "uk.co.fenrera.skimeister.SETTINGS_KEY";

    /**
     * Both values are static and outlive a test, so they are reset here or one test would change
     * the next.
     */
    @After
    public void tearDown() {
        InAppBilling.setPurchased(false);
        AppConfig.debugEnabled = false;
    }

    /** Opens the screen the menu entry starts and returns the intent it was started with. */
    private static Intent open(MainActivity main, int menuId) {
        shadowOf(main).clickMenuItem(menuId);
        TestSessions.idle();
        // Returns null when the click started no activity, which the battery saver check in
        // freeVersionLocksFeaturesUntilPaid relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static PreferenceFragment settings(Intent intent) {
        // setup runs the lifecycle up to resumed before the fragment is looked up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestSessions.idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsScreensOpenAndSpeedUnitReachesTheTiles() {
        MainActivity main = TestSessions.startApp();
        Intent intent = open(main, R.id.action_settings);
        assertEquals("user_free", intent.getStringExtra(SETTINGS_KEY));
        PreferenceFragment free = settings(intent);
        // The free screen holds the upgrade variant of the delete setting instead of the real one.
        assertNotNull(free.findPreference("data_allow_delete_upgrade"));
        assertNull(free.findPreference("data_allow_delete"));

        ((ListPreference) free.findPreference("speed_units")).setValue("kph");
        TestSessions.idle();
        // A fix one second later makes the tiles refresh, so the unit label can be checked.
        TestSessions.feedFix(46.02, 7.75, 2500, 10f, ShadowSystem.currentTimeMillis() + 1000);
        assertEquals("kph", DisplaySettings.speedUnit);
        assertEquals("kph", ((TextView) main.findViewById(R.id.txtUnit_1)).getText().toString());

        InAppBilling.setPurchased(true);
        AppConfig.debugEnabled = true;
        // Rebuilds the options menu under the new purchase and debug flags before the next clicks.
        main.invalidateOptionsMenu();
        Intent user = open(main, R.id.action_settings);
        assertEquals("user", user.getStringExtra(SETTINGS_KEY));
        assertNotNull(settings(user).findPreference("ski_detection_sensitivity"));
        Intent developer = open(main, R.id.action_developer_settings);
        assertEquals("developer", developer.getStringExtra(SETTINGS_KEY));
        assertNotNull(settings(developer).findPreference("accuracy_threshold"));
    }

    @Test
    public void settingsScreenComesBackAfterTheProcessIsKilled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra(SETTINGS_KEY, "user_free");
        Bundle saved = new Bundle();
        Robolectric.buildActivity(SettingsActivity.class, intent).setup().saveInstanceState(saved);
        // Clearing the static settingsType mimics a killed process, so the free screen can only
        // come back from the saved state or the intent.
        ReflectionHelpers.setStaticField(SettingsActivity.class, "settingsType", "");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup(saved).get();
        TestSessions.idle();
        PreferenceFragment shown = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(shown.findPreference("data_allow_delete_upgrade"));
    }

    @Test
    public void voiceSetupChoiceIsSpokenDuringRecording() {
        // With altitude in feet, fixes at 1000 m are announced as 3281 feet (1000 × 3.28084 ≈
        // 3280.8).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("altitude_units", "ft").commit();
        MainActivity main = TestSessions.startApp();
        VoiceSetup voice = Robolectric.buildActivity(VoiceSetup.class, open(main, R.id.action_voice_setup)).setup().get();
        // Row 1 of the voice list is enabled, its phrase is set to Height with the on-change
        // option, and it is saved before going back.
        View altitudeRow = ((LinearLayout) voice.findViewById(R.id.voice_item_holder)).getChildAt(1);
        altitudeRow.findViewById(R.id.voice_item_checkbox).performClick();
        altitudeRow.findViewById(R.id.voice_item_edit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.voice_phrase)).setText("Height");
        dialog.findViewById(R.id.voice_edit_on_change).performClick();
        dialog.findViewById(R.id.voice_edit_save_button).performClick();
        voice.onBackPressed();
        TestSessions.idle();

        TestSessions.pressRecord(main);
        long t = ShadowSystem.currentTimeMillis();
        // Five fixes one second apart at a constant 1000 m; the last spoken text must be the
        // altitude phrase.
        for (int i = 1; i <= 5; i++) {
            TestSessions.feedFix(46.02, 7.75, 1000.0, 3f, t + i * 1000);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Height 3281 feet", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void heldPickerButtonStopsWhenItsTouchIsCancelled() {
        VoiceSetup voice = Robolectric.buildActivity(VoiceSetup.class).setup().get();
        ((LinearLayout) voice.findViewById(R.id.voice_item_holder)).getChildAt(0).findViewById(R.id.voice_item_edit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView value = (TextView) dialog.findViewById(R.id.number_picker_value);
        // Each button is held 150 ms and then its touch is cancelled. The value must not move in
        // the following second, so the repeat has to stop on cancel, not only on release.
        for (int id : new int[] {R.id.number_picker_increase, R.id.number_picker_decrease}) {
            View button = dialog.findViewById(id);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            String held = value.getText().toString();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(held, value.getText().toString());
        }
        // After one held increase and one held decrease, the value ends at 10.
        assertEquals("10", value.getText().toString());
    }

    /**
     * Sticky broadcast on a scale of 100, so level is a percentage, and receivers registered later
     * still get it.
     */
    private static void batteryAt(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void lowBatteryLowersTheLocationRequestAndCriticalStopsRecording() {
        // Battery saver is locked in the free version, so the purchase is set. The 15% level is
        // sent before startApp so it is present when recording starts.
        InAppBilling.setPurchased(true);
        batteryAt(15);
        MainActivity main = TestSessions.startApp();
        TestSessions.pressRecord(main);
        LocationRequest request = ReflectionHelpers.getStaticField(LocationService.class, "locationRequest");
        // 102 is LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, with one request every 10 s.
        assertEquals(102, request.getPriority());
        assertEquals(10000L, request.getInterval());

        // At 3%, a minute of looper time lets recording stop: the stop button is hidden and
        // session_state is stored as stopped.
        batteryAt(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestSessions.idle();
        assertEquals(View.GONE, main.findViewById(R.id.stop_button).getVisibility());
        assertEquals("stopped", PreferenceManager.getDefaultSharedPreferences(main).getString("session_state", null));
    }

    @Test
    public void freeVersionLocksFeaturesUntilPaid() {
        MainActivity main = TestSessions.startApp();
        // A locked entry starts UpgradeDetails with the feature's name string as the intent
        // action.
        Intent locked = open(main, R.id.action_history);
        assertEquals(UpgradeDetails.class.getName(), locked.getComponent().getClassName());
        assertEquals(main.getString(R.string.history), locked.getAction());
        UpgradeDetails details = Robolectric.buildActivity(UpgradeDetails.class, locked).setup().get();
        LinearLayout holder = (LinearLayout) details.findViewById(R.id.formatted_text_holder);
        assertEquals(main.getString(R.string.history_upgrade_body),
                ((TextView) holder.getChildAt(1).findViewById(R.id.text_body)).getText().toString());
        // The text button finishes the upgrade screen, but history stays locked until a purchase.
        details.findViewById(R.id.text_button).performClick();
        TestSessions.idle();
        assertTrue(details.isFinishing());
        assertEquals(UpgradeDetails.class.getName(), open(main, R.id.action_history).getComponent().getClassName());
        int[] entries = {R.id.action_battery_saver, R.id.action_stop_recording, R.id.action_backup_sd,
                R.id.action_restore_sd, R.id.action_backup_gd, R.id.action_restore_gd};
        int[] features = {R.string.battery_saver, R.string.stop_recording, R.string.Backup_to_SD,
                R.string.Restore_from_SD, R.string.Backup_to_GD, R.string.Restore_from_GD};
        // Each further paid entry must start an intent whose action is its feature's name.
        for (int i = 0; i < entries.length; i++) {
            assertEquals(main.getString(features[i]), open(main, entries[i]).getAction());
        }

        // After the purchase, history and BackupToGD open their own activities, while battery
        // saver starts no activity.
        InAppBilling.setPurchased(true);
        assertEquals("uk.co.fenrera.skimeister.History", open(main, R.id.action_history).getComponent().getClassName());
        assertEquals("uk.co.fenrera.skimeister.BackupToGD", open(main, R.id.action_backup_gd).getComponent().getClassName());
        assertNull(open(main, R.id.action_battery_saver));
    }
}
