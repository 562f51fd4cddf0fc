/*
 * Turns an uncaught exception into a plain-text crash report and hands it to the ErrorDisplay
 * activity before ending the process. The report holds a UTC-style timestamp from Utils, the full
 * stack trace, a fixed build label, and Build fields for the device and firmware. The text travels
 * only as the "error" extra of the Intent. An instance must be installed as a thread's uncaught
 * exception handler with a live Activity, because that Activity is used both to build the Intent
 * and to start it.
 */
package uk.co.fenrera.skimeister;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Line separator used throughout the report; the first separator after the time line is a
     * literal "\n", which has the same effect.
     */
    private final String lineBreak = "\n";
    private final Activity activity;

    public CrashReporter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        // Get exception error details
        StringWriter error = new StringWriter();
        // printStackTrace into a StringWriter captures the whole trace, including any "Caused by"
        // sections, as one string for the report.
        exception.printStackTrace(new PrintWriter(error));

        // Get current time stamp
        String currentTime = Utils.formatIsoTimestamp(System.currentTimeMillis());
        String errorTime = "DateTime: " + currentTime;

        String errorCause = error.toString();

        // Get device information
        String android_manufacturer = Build.BRAND;
        String android_device = Build.DEVICE;
        String android_model = Build.MODEL;
        String android_id = Build.ID;
        String android_product = Build.PRODUCT;

        // Get firmware information
        String android_sdk = Build.VERSION.SDK;
        String android_release = Build.VERSION.RELEASE;
        String android_incremental = Build.VERSION.INCREMENTAL;

        StringBuilder exposedErrorInfo = new StringBuilder();

        // Sections are written in a fixed order: time, cause, build label, device, firmware, so
        // ErrorDisplay receives the same layout on every crash.
        exposedErrorInfo.append(errorTime)
                .append("\n")
                .append(lineBreak)
                .append("************ CAUSE OF ERROR ************")
                .append(lineBreak)
                .append(lineBreak)
                .append(errorCause)
                .append(lineBreak)
                .append("Build Version=1.1.0 (19)")
                .append(lineBreak)
                .append("************ DEVICE INFORMATION ***********")
                .append(lineBreak)
                .append("Brand: ")
                .append(android_manufacturer)
                .append(lineBreak)
                .append("Device: ")
                .append(android_device)
                .append(lineBreak)
                .append("Model: ")
                .append(android_model)
                .append(lineBreak)
                .append("Id: ")
                .append(android_id)
                .append(lineBreak)
                .append("Product: ")
                .append(android_product)
                .append(lineBreak)
                .append(lineBreak)
                .append("************ FIRMWARE ************")
                .append(lineBreak)
                .append("SDK: ")
                .append(android_sdk)
                .append(lineBreak)
                .append("Release: ")
                .append(android_release)
                .append(lineBreak)
                .append("Incremental: ")
                .append(android_incremental)
                .append(lineBreak);

        String errorReport = exposedErrorInfo.toString();

        // The Intent targets ErrorDisplay through this handler's Activity, so a crash in any
        // thread still opens the report screen.
        Intent intent = new Intent(activity, ErrorDisplay.class);
        intent.putExtra("error", errorReport);
        activity.startActivity(intent);

        // The report screen is started first and the process is ended right after, so control
        // never returns to the thread that threw and no half-failed state keeps running.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
