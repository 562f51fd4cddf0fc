/*
 * Shows the repeat duration row while the repeating radio button is checked and hides it for any
 * other choice in the group.
 */
package uk.co.fenrera.skimeister;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

class FrequencyGroupChangeListener implements RadioGroup.OnCheckedChangeListener {
    final EditVoiceClickListener parent;
    final LinearLayout repeatLayout;

    FrequencyGroupChangeListener(final EditVoiceClickListener parent, final LinearLayout repeatLayout) {
        this.parent = parent;
        this.repeatLayout = repeatLayout;
    }
    
    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        if (checkedId == R.id.voice_edit_repeating) {
            repeatLayout.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE hides the row but keeps its space in the layout.
            repeatLayout.setVisibility(View.INVISIBLE);
        }
    }
}
