/*
 * Refills the open edit dialog with defaults for the parent's row: that row's AppConfig unit name
 * as phrase, both speak boxes checked, repeating mode and a duration of 10.
 */
package uk.co.fenrera.skimeister;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

class ResetClickListener implements View.OnClickListener {
    final EditVoiceClickListener parent;
    final EditText phraseField;
    final CheckBox spokenBox;
    final CheckBox unitBox;
    final RadioButton repeatingButton;
    final TextView valueView;

    ResetClickListener(final EditVoiceClickListener parent, final EditText phraseField, final CheckBox spokenBox, final CheckBox unitBox, final RadioButton repeatingButton, final TextView valueView) {
        this.parent = parent;
        this.phraseField = phraseField;
        this.spokenBox = spokenBox;
        this.unitBox = unitBox;
        this.repeatingButton = repeatingButton;
        this.valueView = valueView;
    }
    
    @Override
    public void onClick(final View view) {
        phraseField.setText(AppConfig.unitNames[parent.index]);
        spokenBox.setChecked(true);
        unitBox.setChecked(true);
        // Checking this button makes the frequency group listener show the duration row; none of
        // these values is stored until save.
        repeatingButton.setChecked(true);
        valueView.setText(String.valueOf(10));
    }
}
