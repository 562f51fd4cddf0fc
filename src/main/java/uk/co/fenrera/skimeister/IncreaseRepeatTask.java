/*
 * Does one increase step on the touch listener's value view, capped at 200, then posts itself
 * again in 100 ms.
 */
package uk.co.fenrera.skimeister;

class IncreaseRepeatTask implements Runnable {
    final IncreaseTouchListener listener;

    IncreaseRepeatTask(final IncreaseTouchListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        System.out.println("Performing increase action...");
        final int value = Integer.parseInt(listener.valueView.getText().toString());
        if (value < 200) {
            listener.valueView.setText(String.valueOf(value + 1));
        }
        // The task keeps reposting itself until removeCallbacks on this handler runs when the
        // touch ends.
        listener.handler.postDelayed(this, 100L);
    }
}
