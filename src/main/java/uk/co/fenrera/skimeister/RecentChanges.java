/*
 * Shows a release heading followed by list items from the recent_changes string resource, built
 * through TextSectionBuilder in onCreate.
 */
package uk.co.fenrera.skimeister;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

public class RecentChanges extends AppCompatActivity
{
    public static final String TAG = RecentChanges.class.getSimpleName();

    private TextSectionBuilder formatter;
    private String lineSeparator = System.getProperty("line.separator");

    private void showChanges()
    {
        String releaseLabel = "Release Version 1.1.0";
        formatter.addHeader(releaseLabel);
        formatter.addListItems(getString(R.string.recent_changes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Makes CrashReporter the process-wide default handler for uncaught exceptions before any
        // layout work.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.formatted_text);
        // The builder appends into the formatted_text_holder layout, so the content view must be
        // set first.
        formatter = new TextSectionBuilder((LinearLayout)findViewById(R.id.formatted_text_holder), this);
        showChanges();
    }
}
