/*
 * Opens a dialog to edit one row's voice settings and fills it from VoiceSetup's preferences for
 * that row. It then wires the save, cancel, reset, stepper, checkbox and radio-group listeners.
 * Each click builds a fresh dialog and fresh listeners, which reach the row through their parent's
 * setup and index fields. Nothing is stored until the save listener runs; cancel, back and reset
 * leave preferences alone.
 */
package uk.co.fenrera.skimeister;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

class EditVoiceClickListener implements View.OnClickListener {
    final VoiceSetup setup;
    final Context context;
    /**
     * Row position 0 to 7 from VoiceSetup.bindEditButton, used in every preference key and
     * AppConfig lookup for this dialog.
     */
    final int index;
    
    EditVoiceClickListener(final VoiceSetup setup, final Context context, final int index) {
        this.setup = setup;
        this.context = context;
        this.index = index;
    }
    
    @Override
    public void onClick(final View view) {
        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.voice_edit);
        dialog.setTitle("Edit Voice");
        // Outside touches are ignored, but back still dismisses the dialog without saving.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        final EditText phraseField = (EditText)dialog.findViewById(R.id.voice_phrase);
        final CheckBox phraseSpokenBox = (CheckBox)dialog.findViewById(R.id.voice_phrase_spoken);
        final CheckBox unitSpokenBox = (CheckBox)dialog.findViewById(R.id.voice_unit_spoken);
        final RadioButton onChangeButton = (RadioButton)dialog.findViewById(R.id.voice_edit_on_change);
        final RadioButton maxValueButton = (RadioButton)dialog.findViewById(R.id.voice_edit_max_value);
        final RadioButton repeatingButton = (RadioButton)dialog.findViewById(R.id.voice_edit_repeating);
        final RadioGroup frequencyGroup = (RadioGroup)dialog.findViewById(R.id.voice_edit_frequency_group);
        final LinearLayout repeatValueHolder = (LinearLayout)dialog.findViewById(R.id.voice_edit_repeat_value_holder);
        final TextView valueView = (TextView)dialog.findViewById(R.id.number_picker_value);
        final TextView increaseButton = (TextView)dialog.findViewById(R.id.number_picker_increase);
        final TextView decreaseButton = (TextView)dialog.findViewById(R.id.number_picker_decrease);
        // Starts from the stored duration, default 10; the step listeners then move it by one, not
        // below 1 or above 200.
        valueView.setText(String.valueOf(setup.getFrequencyDuration(index)));
        phraseField.setText(setup.getPhrase(index));
        phraseSpokenBox.setChecked(setup.isPhraseSpoken(index));
        // The field is editable only while the phrase is spoken; PhraseSpokenChangeListener keeps
        // that true after this first setting.
        phraseField.setEnabled(setup.isPhraseSpoken(index));
        phraseSpokenBox.setOnCheckedChangeListener(new PhraseSpokenChangeListener(this, phraseField));
        unitSpokenBox.setChecked(setup.isUnitSpoken(index));
        unitSpokenBox.setText("Say Unit (" + Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[index]]) + ")");
        // Code 0 is on change, 1 max value and 2 repeating; unknown codes fall to default and show
        // on change. Only repeating shows the duration row.
        switch (setup.getFrequency(index)) {
            default: {
                onChangeButton.setChecked(true);
                repeatValueHolder.setVisibility(View.INVISIBLE);
                break;
            }
            case 0: {
                onChangeButton.setChecked(true);
                repeatValueHolder.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                maxValueButton.setChecked(true);
                repeatValueHolder.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                repeatingButton.setChecked(true);
                repeatValueHolder.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Attached after the starting button is checked, so that initial check does not reach it.
        frequencyGroup.setOnCheckedChangeListener(new FrequencyGroupChangeListener(this, repeatValueHolder));
        // Both buttons get a touch listener that repeats the step every 100 ms while held, plus a
        // click listener for single steps.
        increaseButton.setOnTouchListener(new IncreaseTouchListener(this, valueView));
        decreaseButton.setOnTouchListener(new DecreaseTouchListener(this, valueView));
        increaseButton.setOnClickListener(new IncreaseClickListener(this, valueView));
        decreaseButton.setOnClickListener(new DecreaseClickListener(this, valueView));
        dialog.findViewById(R.id.voice_edit_save_button).setOnClickListener(new SaveClickListener(this, phraseSpokenBox, unitSpokenBox, phraseField, onChangeButton, maxValueButton, valueView, dialog));
        dialog.findViewById(R.id.voice_edit_cancel_button).setOnClickListener(new CancelClickListener(this, dialog));
        dialog.findViewById(R.id.voice_edit_reset_button).setOnClickListener(new ResetClickListener(this, phraseField, phraseSpokenBox, unitSpokenBox, repeatingButton, valueView));
        dialog.show();
    }
}
