/*
 * Polls the battery percentage on a Handler loop and turns threshold crossings into one-shot
 * listener callbacks. start runs one poll at once, and each poll reposts itself every
 * pollIntervalMs while running is true. stop removes the pending post and clears the flag. Each
 * poll reads the sticky battery broadcast, scales it to 0–100 and passes it to notifyLevel.
 * notifyLevel checks it against the low, high and critical thresholds and uses the Notified flags
 * so that each event fires once per crossing.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

public class BatteryMonitor {

    public static final String TAG = BatteryMonitor.class.getSimpleName();

    Context context;
    BatteryLevelListener listener;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this monitor; later polls and listener calls run there.
     */
    private Handler handler;

    /**
     * Latest percentage read; -1 before the first poll, or when the broadcast lacks a level or a
     * scale.
     */
    private int batteryLevel = -1;
    /**
     * Level last passed through notifyLevel; equal readings in a row are skipped, so thresholds
     * are only re-checked when the percentage changes.
     */
    private int lastLevel = -1;

    private int pollIntervalMs = 60 * 1000; // poll battery level every minute
    private int lowThreshold = 0; // send low battery level event when battery level is less or equal
    /**
     * High is always low plus 10, which gives a dead band: with low 20 and high 30, readings
     * between 21 and 29 fire nothing.
     */
    private int highThreshold = lowThreshold + 10; // send high battery level event when battery level is more or equal
    private int criticalThreshold = 0; // send critical battery level when battery level is less or equal

    private boolean lowNotified = false;
    /**
     * Starts true, so no high event can fire before a low event has; the low and high flags then
     * alternate.
     */
    private boolean highNotified = true;
    /**
     * Once set, nothing in this class clears it, so the critical event fires at most once per
     * instance.
     */
    private boolean criticalNotified = false;
    private boolean lowEnabled = false;
    private boolean criticalEnabled = false;

    private boolean running = false;

    public BatteryMonitor(Context context, BatteryLevelListener listener) {
        this.context = context;
        this.listener = listener;

        handler = new Handler();
        running = false;
        batteryLevel = -1;
        lastLevel = batteryLevel;
    }

    public interface BatteryLevelListener {
        void onLowLevel(int level);
        void onHighLevel(int level);
        void onCriticalLevel(int level);
    }

    public void start() {
        running = true;
        pollRunnable.run();
    }

    public void stop() {
        // Removes the queued poll; a poll already running sees running false in its finally block
        // and does not repost.
        handler.removeCallbacks(pollRunnable);
        running = false;
    }

    public void setLowThreshold(int threshold) {
        // threshold = 50% -> 'low' level = 50%, 'high' level = 60%
        lowThreshold = threshold;
        highThreshold = lowThreshold + 10;
        lowEnabled = threshold != 0;
    }

    public void setCriticalThreshold(int threshold) {
        criticalThreshold = threshold;
        criticalEnabled = criticalThreshold != 0;
    }

    /**
     * Has effect only after a non-zero critical threshold is set; until then critical events stay
     * off whatever is passed.
     */
    public void setCriticalEnabled(boolean enabled) {
        if (criticalThreshold != 0) {
            criticalEnabled = enabled;
        }
    }

    private void notifyLevel(int level) {
        if (level != lastLevel) {

            if (lowEnabled) {
                // The non-short-circuit & still evaluates both operands, and gives the same result
                // as && here.
                if ((level <= lowThreshold) & (!lowNotified)) {
                    listener.onLowLevel(level);
                    lowNotified = true;
                    highNotified = false;
                }
                // Example with low 20: readings 25, 20, 24, 30 give onLowLevel(20) and then
                // onHighLevel(30); 24 lies inside the band and fires nothing.
                if ((level >= highThreshold) & (!highNotified)) {
                    listener.onHighLevel(level);
                    highNotified = true;
                    lowNotified = false;
                }
            }

            if (criticalEnabled) {
                if ((level <= criticalThreshold)
                        & (!criticalNotified)) {
                    listener.onCriticalLevel(level);
                    criticalNotified = true;
                }
            }

            lastLevel = level;
        }
    }

    /**
     * The finally block reschedules even when reading the level or a listener callback throws, as
     * long as running is still true.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                batteryLevel = readBatteryLevel();
                notifyLevel(batteryLevel);
            } finally {
                if (running) {
                    handler.postDelayed(pollRunnable, pollIntervalMs);
                }
            }
        }
    };

    private int readBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast only returns
        // its last intent; no receiver is installed.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Integer percentage: level 37 on scale 50 gives 74; a missing extra yields -1.
        return level >= 0 && scale > 0 ? level * 100 / scale : -1;
    }
}
