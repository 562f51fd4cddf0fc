package uk.co.fenrera.skimeister;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Opens the edit dialog for one row; the child listeners reach setup and index through this
 * object.
 */
class EditVoiceClickListener implements View.OnClickListener {
    final VoiceSetup setup;
    final Context context;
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
        // Touching outside the dialog does not close it, but the back key still does, without
        // saving.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        final EditText editText = (EditText)dialog.findViewById(R.id.voice_phrase);
        final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.voice_phrase_spoken);
        final CheckBox checkBox2 = (CheckBox)dialog.findViewById(R.id.voice_unit_spoken);
        final RadioButton radioButton = (RadioButton)dialog.findViewById(R.id.voice_edit_on_change);
        final RadioButton radioButton2 = (RadioButton)dialog.findViewById(R.id.voice_edit_max_value);
        final RadioButton radioButton3 = (RadioButton)dialog.findViewById(R.id.voice_edit_repeating);
        final RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.voice_edit_frequency_group);
        final LinearLayout linearLayout = (LinearLayout)dialog.findViewById(R.id.voice_edit_repeat_value_holder);
        final TextView textView = (TextView)dialog.findViewById(R.id.number_picker_value);
        final TextView textView2 = (TextView)dialog.findViewById(R.id.number_picker_increase);
        final TextView textView3 = (TextView)dialog.findViewById(R.id.number_picker_decrease);
        textView.setText(String.valueOf(setup.getFrequencyDuration(index)));
        editText.setText(setup.getPhrase(index));
        checkBox.setChecked(setup.isPhraseSpoken(index));
        // Sets the field's enabled state here, because the listener attached next only reacts to
        // later changes.
        editText.setEnabled(setup.isPhraseSpoken(index));
        checkBox.setOnCheckedChangeListener(new PhraseSpokenChangeListener(this, editText));
        checkBox2.setChecked(setup.isUnitSpoken(index));
        checkBox2.setText("Say Unit (" + Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[index]]) + ")");
        // The interval controls are shown only for code 2; any unknown code is treated as on
        // change.
        switch (setup.getFrequency(index)) {
            default: {
                radioButton.setChecked(true);
                linearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 0: {
                radioButton.setChecked(true);
                linearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                radioButton2.setChecked(true);
                linearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                radioButton3.setChecked(true);
                linearLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Attached after the initial radio choice is made, so setting that choice does not trigger
        // it.
        radioGroup.setOnCheckedChangeListener(new FrequencyGroupChangeListener(this, linearLayout));
        // Both a touch and a click listener are set on each button: the touch listener handles
        // holding it down, and the click listener handles a single tap.
        textView2.setOnTouchListener(new IncreaseTouchListener(this, textView));
        textView3.setOnTouchListener(new DecreaseTouchListener(this, textView));
        textView2.setOnClickListener(new IncreaseClickListener(this, textView));
        textView3.setOnClickListener(new DecreaseClickListener(this, textView));
        ((Button)dialog.findViewById(R.id.voice_edit_save_button)).setOnClickListener(new SaveClickListener(this, checkBox, checkBox2, editText, radioButton, radioButton2, textView, dialog));
        ((Button)dialog.findViewById(R.id.voice_edit_cancel_button)).setOnClickListener(new CancelClickListener(this, dialog));
        ((Button)dialog.findViewById(R.id.voice_edit_reset_button)).setOnClickListener(new ResetClickListener(this, editText, checkBox, checkBox2, radioButton3, textView));
        dialog.show();
    }
}
