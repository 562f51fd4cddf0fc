/*
 * Does one decrease step on the touch listener's value view, floored at 1, then posts itself again
 * in 100 ms.
 */
package uk.co.fenrera.skimeister;

class DecreaseRepeatTask implements Runnable {
    final DecreaseTouchListener listener;

    DecreaseRepeatTask(final DecreaseTouchListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        System.out.println("Performing decrease action...");
        final int value = Integer.parseInt(listener.valueView.getText().toString());
        if (value > 1) {
            listener.valueView.setText(String.valueOf(value - 1));
        }
        // The task keeps reposting itself until removeCallbacks on this handler runs when the
        // touch ends.
        listener.handler.postDelayed(this, 100L);
    }
}
