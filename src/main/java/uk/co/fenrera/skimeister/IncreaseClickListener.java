/*
 * Raises the number in the dialog's value view by one on each click, never taking it above 200.
 */
package uk.co.fenrera.skimeister;

import android.view.View;
import android.widget.TextView;

class IncreaseClickListener implements View.OnClickListener {
    final EditVoiceClickListener parent;
    final TextView valueView;

    IncreaseClickListener(final EditVoiceClickListener parent, final TextView valueView) {
        this.parent = parent;
        this.valueView = valueView;
    }
    
    @Override
    public void onClick(final View view) {
        final int value = Integer.parseInt(valueView.getText().toString());
        // At 200 or above the text is left unchanged.
        if (value < 200) {
            valueView.setText(String.valueOf(value + 1));
        }
    }
}
