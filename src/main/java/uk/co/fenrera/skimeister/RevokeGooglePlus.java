/*
 * Screen with no layout that sends a local broadcast with the REVOKE_GOOGLE_PLUS_KEY action and
 * finishes inside onCreate. Any receiver in this process registered for that action handles it.
 */
package uk.co.fenrera.skimeister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public class RevokeGooglePlus extends AppCompatActivity{

    public static final String TAG = RevokeGooglePlus.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        Intent i = new Intent("uk.co.fenrera.skimeister.REVOKE_GOOGLE_PLUS_KEY");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        finish();
    }
}
