/*
 * Explains one paid upgrade feature and offers the upgrade for sale. The intent action names a
 * feature, and showUpgradeDetails matches it against feature-name string resources to choose a
 * header and body. These go into a TextSectionBuilder that fills the formatted_text layout.
 * onCreate then adds the full feature list, built from HTML string resources, and a price header
 * with a Buy button. Buy sends a local upgrade broadcast and closes the screen, and the home/up
 * button also closes it through onBackPressed.
 */
package uk.co.fenrera.skimeister;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class UpgradeDetails extends AppCompatActivity {
	public static final String TAG = UpgradeDetails.class.getSimpleName();

	/**
	 * Created in onCreate only after setContentView, because it needs the formatted_text_holder
	 * view; every add method uses it, so none can run earlier.
	 */
	private TextSectionBuilder formattedText;
	private String lineSeparator = System.getProperty("line.separator");

	private void showUpgradeDetails(String featureDetail) {
		// Empty defaults mean an action that matches no feature still adds a header and body, both
		// with empty text.
		String upgradeFeatureHeader = "";
		String upgradeFeatureText = "";

		// Matching is against resource strings, so the sender must use the same string as the
		// action; for example, an action equal to getString(R.string.history) selects the history
		// header and body.
		if (featureDetail.equals(getString( R.string.history ))) {
			upgradeFeatureHeader = getString( R.string.history_upgrade_header );
			upgradeFeatureText = getString( R.string.history_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.battery_saver))) {
			upgradeFeatureHeader = getString( R.string.battery_saver_upgrade_header );
			upgradeFeatureText = getString( R.string.battery_saver_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.stop_recording))) {
			upgradeFeatureHeader = getString( R.string.stop_recording_upgrade_header );
			upgradeFeatureText = getString( R.string.stop_recording_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.Backup_to_SD))) {
			upgradeFeatureHeader = getString( R.string.Backup_to_SD_upgrade_header );
			upgradeFeatureText = getString( R.string.Backup_to_SD_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.Restore_from_SD))) {
			upgradeFeatureHeader = getString( R.string.Restore_from_SD_upgrade_header );
			upgradeFeatureText = getString( R.string.Restore_from_SD_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.Backup_to_GD))) {
			upgradeFeatureHeader = getString( R.string.Backup_to_GD_upgrade_header );
			upgradeFeatureText = getString( R.string.Backup_to_GD_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.Restore_from_GD))) {
			upgradeFeatureHeader = getString( R.string.Restore_from_GD_upgrade_header );
			upgradeFeatureText = getString( R.string.Restore_from_GD_upgrade_body );
		} else if (featureDetail.equals(getString(R.string.ski_detection_sensitivity))) {
			upgradeFeatureHeader = getString( R.string.ski_detection_sensitivity_upgrade_header );
			upgradeFeatureText = getString( R.string.ski_detection_sensitivity_upgrade_body );
		} else if (featureDetail.equals(getString( R.string.data_allow_delete))) {
			upgradeFeatureHeader = getString( R.string.data_allow_delete_upgrade_header );
			upgradeFeatureText = getString( R.string.data_allow_delete_upgrade_body );
		}

		formattedText.addHeader( upgradeFeatureHeader );
		formattedText.addBodyText( upgradeFeatureText );
	}

	@SuppressWarnings("deprecation")
	private Spanned toSpanned(String html) {
		Spanned result;
		// From API 24 onward the two-argument form is used, with flag 0 for legacy parsing; older
		// releases only have the one-argument form, which is deprecated, hence the suppression.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, 0);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

	private void addFeatureList() {
		formattedText.addHeader( "Upgrade Features" );

		formattedText.addSpannedItem( toSpanned(getString( R.string.history_upgrade_feature )));
		formattedText.addSpannedItem( toSpanned(getString( R.string.backup_restore_upgrade_feature )));
		formattedText.addSpannedItem( toSpanned(getString( R.string.data_allow_delete_upgrade_feature )));
		formattedText.addSpannedItem( toSpanned(getString( R.string.battery_saver_upgrade_feature )));
		formattedText.addSpannedItem( toSpanned(getString( R.string.stop_recording_upgrade_feature )));
		formattedText.addSpannedItem( toSpanned(getString(
				R.string.ski_detection_sensitivity_upgrade_feature )));
	}

	private void addBuyButton() {
		// addHeaderWithButton returns the button view so the click handler can be attached; the
		// header reads "Upgrade Price: " followed by AppConfig.upgradePrice.
		View buy = formattedText.addHeaderWithButton( "Upgrade Price: " + AppConfig.upgradePrice, "Buy" );
		buy.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast is sent before finish, so any receiver registered in this app is
				// told before the screen closes.
				sendUpgradeBroadcast();
				finish();
			}
		} );
	}

	private void sendUpgradeBroadcast() {
		Intent localIntent1 = new Intent("uk.co.fenrera.skimeister.UPGRADE_TO_FULL_KEY");
		// LocalBroadcastManager delivers only within this app's process; the application context
		// gives the process-wide manager instance.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));			// Allow processing of unexpected crashes

		final ActionBar ab = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar; the close button is
		// then simply not shown.
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled( true );
			ab.setHomeButtonEnabled( true );
			// The up arrow is drawn as a close icon, and its press arrives as android.R.id.home in
			// onOptionsItemSelected.
			ab.setHomeAsUpIndicator( R.drawable.ic_close_white_24dp );
		}

		setContentView(R.layout.formatted_text);
		formattedText = new TextSectionBuilder( (LinearLayout) findViewById(R.id.formatted_text_holder), this);
		// Get the intent that started this activity, and extract the feature details
		Intent intent = this.getIntent();
		if (intent != null) {
			// The action string carries the feature name to match, not a real intent action.
			showUpgradeDetails(intent.getAction());
		}

		// onCreate adds content in this order: the selected feature, then the feature list, then
		// the buy button.
		addFeatureList();
		addBuyButton();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = false;

		int id = item.getItemId();
		// Only the home item is handled; any other item returns false without reaching super.
		switch(id)
		{
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
		}

		return result;
	}

}
