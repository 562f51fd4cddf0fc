/*
 * Shows one of three preference screens, chosen by a string extra in the launching intent, and
 * reports each shown or changed value by local broadcast. The activity stores the type in a static
 * field that the nested fragment reads when it loads its XML. It forwards lifecycle and
 * content-view calls to an AppCompatDelegate, so this PreferenceActivity gets the support action
 * bar with an up button. It closes itself when the upgrade broadcast arrives.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class SettingsActivity extends PreferenceActivity {

    public static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Static so SettingsFragment, which is created without arguments, can read it in its own
     * onCreate. The most recent settings screen opened sets it for all.
     */
    private static String settingsType = "";

    /**
     * Registered in onCreate for the upgrade action and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Shows the preference set chosen by the settings type and broadcasts
     * each preference value as it is shown or changed.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        public static final String TAG = SettingsFragment.class.getSimpleName();

        /**
         * Sets the summary for list and text preferences and sends the key with its value as a
         * string. Example: a switch stored as true sends an extra under its key with the value
         * "true". Other preference types still broadcast, with an empty string, and a null
         * preference sends nothing.
         */
        private void updatePreferenceSummary(Preference pref, String key){
            String valueToSend = "";
            if (pref != null) {
                if (pref instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) pref;
                    pref.setSummary(listPref.getEntry());
                    valueToSend = listPref.getValue();
                }
                if (pref instanceof EditTextPreference) {
                    pref.setSummary(((EditTextPreference) pref).getText());
                    valueToSend = ((EditTextPreference) pref).getText();
                }

                if(pref instanceof SwitchPreference) {
                    // Two-state values are read from the stored preferences, not from the widget,
                    // and default to false when unset.
                    valueToSend = Boolean.toString(
                            this.getPreferenceManager().getSharedPreferences().getBoolean(
                                    key, false));
                }
                if(pref instanceof CheckBoxPreference) {
                    valueToSend = Boolean.toString(
                            this.getPreferenceManager().getSharedPreferences().getBoolean(
                                    key, false));
                }
                Intent intent = new Intent("uk.co.fenrera.skimeister.DEVELOPER_PREFERENCE");
                intent.putExtra(key,valueToSend);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A type matching none of the cases adds no preferences and leaves the screen empty.
            switch (settingsType) {
                case "user":
                    addPreferencesFromResource(R.xml.user_settings);
                    break;
                case "developer":
                    addPreferencesFromResource(R.xml.developer_settings);
                    break;
                case "user_free":
                    addPreferencesFromResource(R.xml.user_settings_free);
                    break;
            }


            // Paired with the unregister in onDestroy, which must use the same preferences object
            // and listener.
            this.getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Walks the top-level preferences and one level of groups, so every value is broadcast
         * again each time the screen resumes. A group nested inside a group gets an empty-string
         * broadcast for its own key, and its children are not reached.
         */
        @Override
        public void onResume() {
            super.onResume();

            Preference pref;
            for (int preferenceIndex = 0; preferenceIndex < getPreferenceScreen().getPreferenceCount(); preferenceIndex++) {
                pref = getPreferenceScreen().getPreference(preferenceIndex);

                if (pref instanceof PreferenceGroup) {
                    PreferenceGroup preferenceGroup = (PreferenceGroup) pref;

                    for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                        pref = preferenceGroup.getPreference(i);

                        updatePreferenceSummary(pref, pref.getKey());
                    }
                } else {
                    updatePreferenceSummary(pref, pref.getKey());
                }
            }

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // findPreference returns null for a changed key that is not on this screen, and
            // updatePreferenceSummary then skips it.
            Preference pref = this.findPreference(key);
            updatePreferenceSummary(pref, key);

        }

    }


    private AppCompatDelegate delegate;

    /**
     * Created on first use, so every override below shares one delegate.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate's view factory and onCreate run before the activity's own onCreate.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        // Read before super.onCreate, which recreates a saved SettingsFragment that needs the type.
        Intent intent = getIntent();
        // Read before super.onCreate so the type is already set when a restored fragment loads.
        if(intent != null){
            Bundle extras = intent.getExtras();
            settingsType = extras.getString("uk.co.fenrera.skimeister.SETTINGS_KEY");
        }
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        // Adds a fresh fragment on every creation, replacing whatever occupies the content view.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsActivity.SettingsFragment())
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("uk.co.fenrera.skimeister.UPGRADE_TO_FULL_KEY"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one rather than simply finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

}
