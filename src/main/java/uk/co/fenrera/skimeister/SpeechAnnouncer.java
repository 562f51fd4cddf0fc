/*
 * Speaks statistic values aloud through Android text-to-speech, with the wording, speaking rule
 * and pause length read from shared preferences for one selected voice slot. The constructor
 * starts the speech engine and onInit later sets it to UK English, or shows a toast if that fails.
 * Callers must call loadSettings before announce, because the fields hold fixed defaults until
 * then. Each announce call checks the value against the active frequency mode and, on a match,
 * queues a phrase built from the prefix, the value and the unit name that Utils.unitName gives.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

public class SpeechAnnouncer implements TextToSpeech.OnInitListener {

    public static final String TAG = SpeechAnnouncer.class.getSimpleName();
    TextToSpeech tts;
    private int voiceIndex = 0;
    private String phrase = "";
    private int frequencyMode = 0;
    private boolean phraseSpoken = true;
    private boolean unitSpoken = true;
    private int durationSeconds = 10;
    private String lastValue = "0";
    private long lastSpokenTime = 0;
    private Context context;

    /**
     * Static, so every new instance replaces the preferences handle that all instances share.
     */
    private static SharedPreferences prefs;

    public SpeechAnnouncer(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The time starts at construction, so in mode 2 the first announce speaks at once.
        lastSpokenTime = System.currentTimeMillis();
        tts = new TextToSpeech(context, this);
    }

    @SuppressWarnings("deprecation")
    private String loadPhrase(int i) {
        String phraseKey = "uk.co.fenrera.skimeister.VOICE_PARAMETER_PHRASE" + Integer.toString(i);
        return prefs.getString(phraseKey, AppConfig.unitNames[i]);
    }

    /**
     * Each statistic kind reads a fixed slot of AppConfig.defaultStatIndices (speed 0 through ski
     * distance 7), and that slot picks the UnitKind for the spoken name. Any other kind gives an
     * empty name.
     */
    private String unitNameOf(AppConfig.StatisticKind stat) {
        String unitName = "";

        switch (stat) {
            case v_speed:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[0]]);
                break;

            case v_altitude:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[1]]);
                break;

            case v_distance:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[2]]);
                break;

            case v_ski_speed:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[3]]);
                break;

            case v_lift_speed:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[4]]);
                break;

            case v_vertical:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[5]]);
                break;

            case v_ski_vertical:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[6]]);
                break;

            case v_ski_distance:
                unitName = Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[7]]);
                break;
        }

        return unitName;
    }

    /**
     * QUEUE_ADD puts each phrase after any that are still playing, so quick announcements wait
     * their turn and do not cut each other off.
     */
    private void speak(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    @SuppressWarnings("deprecation")
    private int loadVoiceIndex() {
        String voiceKey = "uk.co.fenrera.skimeister.VOICE_PARAMETER";
        return Integer.parseInt(prefs.getString(voiceKey, "0"));
    }

    @SuppressWarnings("deprecation")
    private int loadFrequency(int i) {
        String frequencyKey = "uk.co.fenrera.skimeister.VOICE_PARAMETER_FREQUENCY" + Integer.toString(i);
        return Integer.parseInt(prefs.getString(frequencyKey, "2"));
    }

    @SuppressWarnings("deprecation")
    private boolean isPhraseSpoken(int i) {
        String phraseSpokenKey = "uk.co.fenrera.skimeister.VOICE_PARAMETER_PHRASE_SPOKEN" + Integer.toString(i);
        return prefs.getBoolean(phraseSpokenKey, true);
    }

    @SuppressWarnings("deprecation")
    private boolean isUnitSpoken(int i) {
        String unitSpokenKey = "uk.co.fenrera.skimeister.VOICE_PARAMETER_UNIT_SPOKEN" + Integer.toString(i);
        return prefs.getBoolean(unitSpokenKey, true);
    }

    @SuppressWarnings("deprecation")
    private int loadFrequencyDuration(int i) {
        String durationKey = "uk.co.fenrera.skimeister.VOICE_PARAMETER_FREQUENCY_DURATION" + Integer.toString(i);
        return prefs.getInt(durationKey, 10);
    }

    /**
     * All per-slot values are read with the same voice index. Resetting lastValue and
     * lastSpokenTime means the first call under the new settings is judged from a fresh start.
     */
    public void loadSettings() {
        voiceIndex = loadVoiceIndex();
        phrase = loadPhrase(voiceIndex);
        phraseSpoken = isPhraseSpoken(voiceIndex);
        unitSpoken = isUnitSpoken(voiceIndex);
        frequencyMode = loadFrequency(voiceIndex);
        durationSeconds = loadFrequencyDuration(voiceIndex);
        lastValue = "0";
        lastSpokenTime = System.currentTimeMillis();
    }

    public void announce(String value, AppConfig.StatisticKind stat) {
        String statUnit = unitNameOf(stat);
        Boolean match = false;
        long nowTime = 0;

        // Mode 0 speaks when the text differs from the last spoken value. Mode 1 speaks only on a
        // new numeric high, and commas become dots so "12,5" parses as 12.5. Mode 2 speaks once
        // the earlier deadline has passed and sets the next one durationSeconds later, so 10 s
        // gives now + 10000 ms. Any other mode never speaks.
        switch (frequencyMode) {
            case 0:
                if (!value.equals(lastValue)) {
                    match = true;
                    lastValue = value;
                }
                break;
            case 1:
                if (Double.parseDouble(value.replace(',', '.')) > Double.parseDouble(lastValue.replace(',', '.'))) {
                    match = true;
                    lastValue = value;
                }
                break;
            case 2:
                nowTime = System.currentTimeMillis();
                if (lastSpokenTime <= nowTime) {
                    match = true;
                    lastSpokenTime = nowTime + (durationSeconds * 1000);
                }
                break;
        }

        if (match) {
            // With the phrase "Speed", value "25" and unit "kilometers per hour", the spoken text
            // is "Speed 25 kilometers per hour". Either part drops out when its flag is false.
            speak((phraseSpoken ? phrase + " " : "") + value + (unitSpoken ? " " + statUnit : ""));
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.UK);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(context, "Text to Speech language not supported", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Text to Speech initilisation failed", Toast.LENGTH_LONG).show();
        }
    }
}
