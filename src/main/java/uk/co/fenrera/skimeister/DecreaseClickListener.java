/*
 * Lowers the number in the dialog's value view by one on each click, never taking it below 1.
 */
package uk.co.fenrera.skimeister;

import android.view.View;
import android.widget.TextView;

class DecreaseClickListener implements View.OnClickListener {
    final EditVoiceClickListener parent;
    final TextView valueView;

    DecreaseClickListener(final EditVoiceClickListener parent, final TextView valueView) {
        this.parent = parent;
        this.valueView = valueView;
    }
    
    @Override
    public void onClick(final View view) {
        final int value = Integer.parseInt(valueView.getText().toString());
        // At 1 or below the text is left unchanged.
        if (value > 1) {
            valueView.setText(String.valueOf(value - 1));
        }
    }
}
