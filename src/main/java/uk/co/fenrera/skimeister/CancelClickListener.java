/*
 * Closes the voice edit dialog when its cancel button is clicked, leaving every stored preference
 * for the row untouched.
 */
package uk.co.fenrera.skimeister;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final EditVoiceClickListener parent;
    final Dialog dialog;

    CancelClickListener(final EditVoiceClickListener parent, final Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
