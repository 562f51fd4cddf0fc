/*
 * Shows a "Features" heading followed by list items from the feature_list string resource, built
 * through TextSectionBuilder in onCreate.
 */
package uk.co.fenrera.skimeister;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

public class Features extends AppCompatActivity
{
    public static final String TAG = Features.class.getSimpleName();

    private TextSectionBuilder formatter;
    private String lineSeparator = System.getProperty("line.separator");

    private void showFeatures()
    {
        formatter.addHeader("Features");
        formatter.addListItems(getString(R.string.feature_list));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.formatted_text);
        // The builder appends its sections into the formatted_text_holder layout, so the content
        // view must be set before this line.
        formatter = new TextSectionBuilder((LinearLayout)findViewById(R.id.formatted_text_holder), this);
        showFeatures();
    }
}
