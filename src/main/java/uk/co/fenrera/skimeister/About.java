/*
 * Shows the About screen. onCreate makes this activity the shared click listener for five text
 * rows and writes a fixed version label into a sixth. onClick dispatches on the clicked view's id.
 * Three rows open in-app screens with a scene-transition animation, one composes a support email,
 * and one opens this app's store listing.
 */
package uk.co.fenrera.skimeister;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class About extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = About.class.getSimpleName();

    private TextView featuresView;
    private TextView recentChangesView;
    private TextView contactSupportView;
    private TextView companyInfoView;
    private TextView rateAppView;
    private TextView buildVersionView;

    private void sendSupportEmail() {
        // EmailSender is given this activity as its context, and the request carries an empty
        // string argument.
        EmailSender mailSender = new EmailSender(this);

        mailSender.sendSupportRequest("");
    }

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.about_features:
                Intent featuresIntent = new Intent(this, Features.class);
                // makeSceneTransitionAnimation needs this activity as the source, and its bundle
                // is passed with the start so the transition plays.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(featuresIntent, options.toBundle());
                break;
            case R.id.about_recent_changes:
                Intent recentChangesIntent = new Intent(this, RecentChanges.class);
                startActivity(recentChangesIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;
            case R.id.about_contact_support:
                sendSupportEmail();
                break;
            case R.id.about_company_info:
                Intent companyInfoIntent = new Intent(this, AboutUs.class);
                startActivity(companyInfoIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;
            case R.id.about_rate_app:
                // The market scheme is tried first. The URI uses this app's own package name, so
                // it always points at whatever package is running.
                Uri marketPage = Uri.parse("market://details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketPage);
                // The store activity is kept out of history once left, and it opens as a separate
                // document in its own task instead of on top of About.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market link, startActivity throws
                    // ActivityNotFoundException. The same listing is then opened as a web page on
                    // the store site.
                    Intent webPageIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/" +
                                    "details?id=" + getPackageName()));
                    startActivity(webPageIntent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed on each creation of this screen. It replaces the default handler for every
        // thread in the process, not only for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        setContentView(R.layout.activity_about);

        featuresView = (TextView) findViewById(R.id.about_features);
        recentChangesView = (TextView) findViewById(R.id.about_recent_changes);
        contactSupportView = (TextView) findViewById(R.id.about_contact_support);
        companyInfoView = (TextView) findViewById(R.id.about_company_info);
        rateAppView = (TextView) findViewById(R.id.about_rate_app);
        // The build version row is the only row left out of the click wiring below.
        buildVersionView = (TextView) findViewById(R.id.about_build_version_number);

        featuresView.setOnClickListener(this);
        recentChangesView.setOnClickListener(this);
        contactSupportView.setOnClickListener(this);
        companyInfoView.setOnClickListener(this);
        rateAppView.setOnClickListener(this);

        // The version label is a literal string. It is not read from the package info, so it does
        // not follow the installed package's version.
        buildVersionView.setText("1.1.0" + "\nRelease by Brenwick");
    }
}
