/*
 * Activity listing eight voice parameter rows, each with a name, a spoken-phrase preview, an
 * update-frequency label, an edit button and a selection checkbox. Every getter and saver goes
 * through the static prefs field, keyed by a fixed prefix plus the row index, so onCreate must
 * assign prefs before the rows are built. Edit dialogs write back through the package-visible save
 * methods and then refresh phraseViews and frequencyViews. Checking a box unchecks the others and
 * stores the choice, and leaving by back or the up arrow broadcasts that row's statistic kind.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VoiceSetup extends AppCompatActivity {

    public static final String TAG = VoiceSetup.class.getSimpleName();

    private static SharedPreferences prefs;

    private LinearLayout itemHolder;
    /**
     * Every row array has length 8, matching both loops over rows; AppConfig arrays read by row
     * index need at least 8 entries too.
     */
    private View[] itemViews = new View[8];
    private TextView[] paramViews = new TextView[8];
    /**
     * Package-visible so SaveClickListener can redraw a row after saving.
     */
    TextView[] phraseViews = new TextView[8];
    TextView[] frequencyViews = new TextView[8];
    private RelativeLayout[] editButtons = new RelativeLayout[8];
    private CheckBox[] checkBoxes = new CheckBox[8];
    /**
     * Row whose box is checked; loaded from prefs in onCreate and broadcast on leaving.
     */
    int selectedIndex = 0;

    final Context context = this;

    private void populateItems(LinearLayout itemHolder, Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < 8; i++) {
            // Each row is inflated without a parent and then appended to itemHolder, so rows
            // appear in index order.
            itemViews[i] = layoutInflater.inflate(R.layout.voice_item, null);
            paramViews[i] = (TextView) itemViews[i].findViewById(R.id.voice_item_param);
            phraseViews[i] = (TextView) itemViews[i].findViewById(R.id.voice_item_param_text);
            frequencyViews[i] = (TextView) itemViews[i].findViewById(R.id.voice_item_frequency_text);
            editButtons[i] = (RelativeLayout) itemViews[i].findViewById(R.id.voice_item_edit_button);
            checkBoxes[i] = (CheckBox) itemViews[i].findViewById(R.id.voice_item_checkbox);
            itemHolder.addView(itemViews[i]);

            paramViews[i].setText(AppConfig.reportUnitNames[i]);
            String phrase = (isPhraseSpoken(i) ? getPhrase(i) + " " : " ") +
                    Utils.decimalPattern(AppConfig.statUnits[AppConfig.defaultStatIndices[i]]) +
                    (isUnitSpoken(i) ? " " + Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[i]]) : "");
            phraseViews[i].setText(phrase);
            frequencyViews[i].setText(getFrequencyLabel(getFrequencyMode(getFrequency(i)), i));
            // Set before bindCheckBox adds the listener, so this first check saves nothing.
            checkBoxes[i].setChecked(i == selectedIndex);
            // Writes the phrase back, which stores the unitNames default for rows that had no
            // saved phrase.
            savePhrase(i, getPhrase(i));
            bindEditButton(i, this);
            bindCheckBox(i, this);
        }

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app registered for this action
     * see the chosen kind.
     */
    private void broadcastSpeechParam(AppConfig.StatisticKind choice) {
        Intent intent = new Intent("uk.co.fenrera.skimeister.BROADCAST_SPEECH_PARAM_KEY");
        intent.putExtra("uk.co.fenrera.skimeister.BROADCAST_SPEECH_PARAM", choice);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Row order matches the kinds listed here; any index outside 0 to 7 falls back to v_speed, as
     * row 0 does.
     */
    private AppConfig.StatisticKind getSpeechParam(int index) {
        AppConfig.StatisticKind choice;

        switch (index) {
            case 0:
                choice = AppConfig.StatisticKind.v_speed;
                break;
            case 1:
                choice = AppConfig.StatisticKind.v_altitude;
                break;
            case 2:
                choice = AppConfig.StatisticKind.v_distance;
                break;
            case 3:
                choice = AppConfig.StatisticKind.v_ski_speed;
                break;
            case 4:
                choice = AppConfig.StatisticKind.v_lift_speed;
                break;
            case 5:
                choice = AppConfig.StatisticKind.v_vertical;
                break;
            case 6:
                choice = AppConfig.StatisticKind.v_ski_vertical;
                break;
            case 7:
                choice = AppConfig.StatisticKind.v_ski_distance;
                break;
            default:
                choice = AppConfig.StatisticKind.v_speed;
                break;
        }
        return choice;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Every exit by back or the up arrow sends the selected row's kind before the activity
        // finishes.
        broadcastSpeechParam(getSpeechParam(selectedIndex));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the handler used by any thread in the process that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Must come before getSelectedIndex and populateItems, which both read through prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        selectedIndex = getSelectedIndex();

        // The content view must be set before findViewById can return the item holder.
        setContentView(R.layout.activity_test_voice_setup);

        itemHolder = (LinearLayout) findViewById(R.id.voice_item_holder);
        populateItems(itemHolder, this);

    }

    /**
     * Only the every-n-seconds mode appends the duration; a stored 10 gives updateModeNames[2] + "
     * 10 seconds". Unknown modes get the on-change name.
     */
    String getFrequencyLabel(AppConfig.UpdateMode updateMode, int index) {
        String result;
        switch (updateMode) {
            case v_on_change:
                result = AppConfig.updateModeNames[0];
                break;
            case v_max_value:
                result = AppConfig.updateModeNames[1];
                break;
            case v_every_n_seconds:
                result = AppConfig.updateModeNames[2] + " " + getFrequencyDuration(index) + " seconds";
                break;
            default:
                result = AppConfig.updateModeNames[0];
                break;
        }
        return result;
    }

    /**
     * Stored as a string, which getSelectedIndex parses back.
     */
    private void saveSelectedIndex(int index) {
        prefs.edit()
                .putString("uk.co.fenrera.skimeister.VOICE_PARAMETER", Integer.toString(index))
                .apply();
    }

    /**
     * The code is kept as a string under prefix plus row number and parsed back by getFrequency.
     */
    void saveFrequency(int index, int value) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_FREQUENCY" + Integer.toString(index);
        prefs.edit()
                .putString(preference, Integer.toString(value))
                .apply();
    }

    void savePhrase(int index, String value) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_PHRASE" + Integer.toString(index);
        prefs.edit()
                .putString(preference, value)
                .apply();
    }

    void savePhraseSpoken(int index, boolean value) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_PHRASE_SPOKEN" + Integer.toString(index);
        prefs.edit()
                .putBoolean(preference, value)
                .apply();
    }

    void saveUnitSpoken(int index, boolean value) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_UNIT_SPOKEN" + Integer.toString(index);
        prefs.edit()
                .putBoolean(preference, value)
                .apply();
    }

    /**
     * Kept as an int, unlike the frequency code, so only getInt reads it back.
     */
    void saveFrequencyDuration(int index, int value) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_FREQUENCY_DURATION" + Integer.toString(index);
        prefs.edit()
                .putInt(preference, value)
                .apply();
    }

    final int getFrequency(int index) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_FREQUENCY" + Integer.toString(index);
        // A row with no stored code defaults to 2, every n seconds.
        return Integer.parseInt(prefs.getString(preference, "2"));
    }

    final boolean isPhraseSpoken(int index) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_PHRASE_SPOKEN" + Integer.toString(index);
        // Both spoken flags default to true.
        return prefs.getBoolean(preference, true);
    }

    final boolean isUnitSpoken(int index) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_UNIT_SPOKEN" + Integer.toString(index);
        return prefs.getBoolean(preference, true);
    }

    String getPhrase(int index) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_PHRASE" + Integer.toString(index);
        // The default is the row's unitNames entry, the same text the reset button restores.
        return prefs.getString(preference, AppConfig.unitNames[index]);
    }

    final int getFrequencyDuration(int index) {
        String preference = "uk.co.fenrera.skimeister.VOICE_PARAMETER_FREQUENCY_DURATION" + Integer.toString(index);
        // Defaults to 10, the same value reset puts back.
        return prefs.getInt(preference, 10);
    }

    /**
     * The argument is the stored frequency code, not a row index; unknown codes map to on change.
     */
    final AppConfig.UpdateMode getFrequencyMode(int frequencyCode) {
        AppConfig.UpdateMode mode = AppConfig.UpdateMode.v_on_change;
        switch (frequencyCode) {
            case 0:
                mode = AppConfig.UpdateMode.v_on_change;
                break;
            case 1:
                mode = AppConfig.UpdateMode.v_max_value;
                break;
            case 2:
                mode = AppConfig.UpdateMode.v_every_n_seconds;
                break;
        }
        return mode;
    }

    private int getSelectedIndex() {
        // With no stored selection row 0 is selected.
        return Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.VOICE_PARAMETER", "0"));
    }

    private void bindEditButton(int index, Context context) {
        // Each row gets its own listener carrying this activity and the row index.
        editButtons[index].setOnClickListener(new EditVoiceClickListener(this, context, index));
    }

    private void bindCheckBox(final int index, Context context) {
        // Only one parameter can be selected at a time
        checkBoxes[index].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking does nothing, so all boxes can end up clear while selectedIndex keeps
                // the last checked row.
                if (isChecked) {
                    for (int i = 0; i < 8; i++) {
                        if (index != i) {
                            // Any box this actually unchecks re-enters this listener with
                            // isChecked false, which returns at once, so the loop does not recurse
                            // further.
                            checkBoxes[i].setChecked(false);
                            saveSelectedIndex(index);
                            selectedIndex = index;
                        }
                    }
                }

            }
        });
    }
}
