/*
 * Makes the phrase text field editable exactly when the phrase-spoken checkbox is checked; the
 * enabled argument is the box's new checked state.
 */
package uk.co.fenrera.skimeister;

import android.widget.CompoundButton;
import android.widget.EditText;

class PhraseSpokenChangeListener implements CompoundButton.OnCheckedChangeListener {
    final EditVoiceClickListener parent;
    final EditText phraseField;

    PhraseSpokenChangeListener(final EditVoiceClickListener parent, final EditText phraseField) {
        this.parent = parent;
        this.phraseField = phraseField;
    }
    
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean enabled) {
        phraseField.setEnabled(enabled);
    }
}
