/*
 * Signs the user in with a Google account that has email scope, and shows either the signed-in
 * address or a signed-out state. onCreate wires the three buttons and builds a GoogleApiClient
 * carrying the Google sign-in API. onStart connects that client and tries a silent sign-in. An
 * interactive sign-in runs in a separate activity, and its result returns through onActivityResult
 * under request code 9001. The silent, interactive, sign-out and revoke paths all end in updateUi,
 * which swaps visibility between the sign-in button and the sign-out/disconnect group.
 */
package uk.co.fenrera.skimeister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener,
															GoogleApiClient.OnConnectionFailedListener
{
	public static final String TAG = SignInActivity.class.getSimpleName();
	/**
	 * Built in onCreate and connected in onStart; every sign-in, sign-out and revoke call goes
	 * through this client.
	 */
	private GoogleApiClient googleApiClient;
	private ProgressDialog progressDialog;

	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		statusText = (TextView) findViewById(R.id.status);
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_out_button).setOnClickListener(this);
		findViewById(R.id.disconnect_button).setOnClickListener(this);

		GoogleSignInOptions googleSignInOptions;
		// requestEmail makes the account's email address available, which handleSignInResult puts
		// into the status text.
		googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().build();

		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
				.build();

		SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
		signInButton.setSize(SignInButton.SIZE_STANDARD);
	}

	@Override
	public void onStart() {
		super.onStart();
		googleApiClient.connect();

		OptionalPendingResult<GoogleSignInResult> optionalPendingResult =
				Auth.GoogleSignInApi.silentSignIn(googleApiClient);

		// isDone is true when the result is already available, so it is handled at once; otherwise
		// the progress dialog stays up until the callback delivers the result.
		if (optionalPendingResult.isDone()) {
			handleSignInResult(optionalPendingResult.get());
		} else {
			showProgress();
			optionalPendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(@NonNull GoogleSignInResult result) {
					// The dialog is hidden before the result is handled, so the UI update is not
					// covered by the dialog.
					hideProgress();
					handleSignInResult(result);
				}
			});

		}
	}

	/**
	 * Any non-success result, whether silent or interactive, leads to the signed-out layout; only
	 * a success reads the account.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();

			statusText.setText(getString(R.string.signed_in_fmt, acct.getEmail()));
			updateUi(true);							// This is what removes the sign in button
		} else {
			updateUi(false);
		}
	}

	// A method to allow update of the UI
	private void updateUi(boolean isSignedIn) {
		if (isSignedIn) {
			findViewById(R.id.sign_in_button).setVisibility(View.GONE);		// Remove sign in button
			findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
		} else {
			statusText.setText("Signed out");
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
		}

	}

	private void signIn() {
		// 9001 must match the request code checked in onActivityResult, or the returned sign-in
		// result is ignored.
		startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
	}

	private void signOut() {
		Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
					// The UI switches to signed-out whatever status comes back.
					updateUi(false);
			}
		});
	}

	private void revokeAccess() {
		Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
				updateUi(false);
			}
		});
	}

	private void showProgress() {
		// The dialog is created once and reused; hideProgress dismisses it, and later calls show
		// the same instance again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading");
			progressDialog.setIndeterminate(true);
		}
		progressDialog.show();
	}

	private void hideProgress() {
		// Guarding on null and isShowing makes a call made before showProgress, or a repeated
		// call, do nothing.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for any other request code are passed to super and otherwise ignored.
		if (requestCode == 9001) {
			handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from views other than the three registered buttons fall through with no effect.
		switch(v.getId()) {
			case R.id.sign_in_button:
				signIn();
				break;
			case R.id.sign_out_button:
				signOut();
				break;
			case R.id.disconnect_button:
				revokeAccess();
				break;
		}
	}
}
