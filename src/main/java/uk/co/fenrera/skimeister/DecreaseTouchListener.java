package uk.co.fenrera.skimeister;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

// Keeps decreasing the value while the button is held down
class DecreaseTouchListener implements View.OnTouchListener {
    Handler handler;
    final EditVoiceClickListener parent;
    final TextView valueView;
    Runnable repeatTask;
    
    DecreaseTouchListener(final EditVoiceClickListener parent, final TextView valueView) {
        this.parent = parent;
        this.valueView = valueView;
        this.repeatTask = new DecreaseRepeatTask(this);
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // 0 is ACTION_DOWN. A non-null handler means the repeat is already running, so a
            // second start is ignored.
            case 0: {
                if (this.handler != null) {
                    return true;
                }
                this.handler = new Handler();
                this.handler.postDelayed(this.repeatTask, 100L);
                break;
            }
            // 1 is ACTION_UP and 3 is ACTION_CANCEL; either stops the repeat.
            case 1:
            case 3: {
                if (this.handler == null) {
                    return true;
                }
                this.handler.removeCallbacks(this.repeatTask);
                this.handler = null;
                break;
            }
            default: {
                break;
            }
        }
        // Returns false so the click listener still gets a single step on each tap.
        return false;
    }
}
