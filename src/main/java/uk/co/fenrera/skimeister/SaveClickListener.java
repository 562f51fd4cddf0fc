/*
 * Stores the edit dialog's values in the row's preferences, closes the dialog, then redraws that
 * row's frequency label and phrase preview in the VoiceSetup list. The redraw reads the values
 * back through the same getters populateItems uses, so the list and the stored values agree.
 */
package uk.co.fenrera.skimeister;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

class SaveClickListener implements View.OnClickListener {
    final EditVoiceClickListener parent;
    final CheckBox spokenBox;
    final CheckBox unitBox;
    final EditText phraseField;
    final RadioButton onChangeButton;
    final RadioButton maxValueButton;
    final TextView valueView;
    final Dialog dialog;

    SaveClickListener(final EditVoiceClickListener parent, final CheckBox spokenBox, final CheckBox unitBox, final EditText phraseField, final RadioButton onChangeButton, final RadioButton maxValueButton, final TextView valueView, final Dialog dialog) {
        this.parent = parent;
        this.spokenBox = spokenBox;
        this.unitBox = unitBox;
        this.phraseField = phraseField;
        this.onChangeButton = onChangeButton;
        this.maxValueButton = maxValueButton;
        this.valueView = valueView;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        parent.setup.savePhraseSpoken(parent.index, spokenBox.isChecked());
        parent.setup.saveUnitSpoken(parent.index, unitBox.isChecked());
        parent.setup.savePhrase(parent.index, phraseField.getEditableText().toString());
        // The on-change button maps to code 0 and max value to 1; with neither checked the code is
        // 2, which getFrequencyMode reads as every n seconds.
        if (onChangeButton.isChecked()) {
            parent.setup.saveFrequency(parent.index, 0);
        }
        else if (maxValueButton.isChecked()) {
            parent.setup.saveFrequency(parent.index, 1);
        }
        else {
            parent.setup.saveFrequency(parent.index, 2);
        }
        parent.setup.saveFrequencyDuration(parent.index, Integer.parseInt(valueView.getText().toString()));
        dialog.dismiss();
        // apply updates the in-memory preferences at once, so these getters already return the
        // values just saved.
        parent.setup.frequencyViews[parent.index].setText(parent.setup.getFrequencyLabel(parent.setup.getFrequencyMode(parent.setup.getFrequency(parent.index)), parent.index));
        // For example, phrase Speed with both flags on gives "Speed " + decimal pattern + " " +
        // unit name; with the phrase off it starts with a lone space.
        final String phrase = (parent.setup.isPhraseSpoken(parent.index) ? (parent.setup.getPhrase(parent.index) + " ") : " ") +
                Utils.decimalPattern(AppConfig.statUnits[AppConfig.defaultStatIndices[parent.index]]) +
                (parent.setup.isUnitSpoken(parent.index) ? (" " + Utils.unitName(AppConfig.statUnits[AppConfig.defaultStatIndices[parent.index]])) : "");
        parent.setup.phraseViews[parent.index].setText(phrase);
    }
}
