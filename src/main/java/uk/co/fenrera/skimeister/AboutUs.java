/*
 * Builds the About Us page at runtime. onCreate gives the formatted_text_holder layout to a
 * TextSectionBuilder, and setupFormattedText then appends a header, body lines, list items and a
 * footer, all taken from string resources. The footer shows the site address and opens it in a
 * browser when tapped.
 */
package uk.co.fenrera.skimeister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class AboutUs extends AppCompatActivity {

    public static final String TAG = AboutUs.class.getSimpleName();

    private TextSectionBuilder formattedText;
    private String lineSeparator = System.getProperty("line.separator");

    private void openWebsite() {
        String address = getResources().getString(R.string.web_address);
        if (!address.startsWith("https://") && !address.startsWith("http://")) {
            address = "http://" + address;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        startActivity(intent);
    }

    private void setupFormattedText() {
        formattedText.addHeader("About Us");
        formattedText.addBodyLines(getString(R.string.about_us));
        formattedText.addListItems(getString(R.string.about_us_features));
        // addFooter returns the view it added, and that view is the one given the click listener.
        formattedText.addFooter(getResources().getString(R.string.web_address)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        setContentView(R.layout.formatted_text);

        // Must run after setContentView, because the holder is looked up in the inflated layout.
        formattedText = new TextSectionBuilder((LinearLayout) findViewById(R.id.formatted_text_holder), this);

        setupFormattedText();
    }
}
