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
            // A non-null handler means the repeat is already running, so a second start is
            // ignored.
            case MotionEvent.ACTION_DOWN: {
                if (this.handler != null) {
                    return true;
                }
                this.handler = new Handler();
                this.handler.postDelayed(this.repeatTask, 100L);
                break;
            }
            // Either ACTION_UP or ACTION_CANCEL stops the repeat.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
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
