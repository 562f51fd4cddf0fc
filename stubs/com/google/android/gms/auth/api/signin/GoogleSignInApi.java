// Stand-in for Google Sign-In (Play services, not served by any registry). The account chooser is the
// host's (AccountManager's choose-account screen); the account it returns is remembered in the app's
// preferences for silentSignIn until signOut or revokeAccess forgets it.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACCOUNT_KEY = "defaultGoogleSignInAccount";

    private GoogleApiClient signInClient;

    private static SharedPreferences store(GoogleApiClient client) {
        return client.getContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(GoogleApiClient client, String name) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new GoogleSignInAccount(options != null && options.requestEmail ? name : null);
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        signInClient = client;
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || signInClient == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        store(signInClient).edit().putString(ACCOUNT_KEY, name).apply();
        return new GoogleSignInResult(account(signInClient, name), new Status(0));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        String name = store(client).getString(ACCOUNT_KEY, null);
        if (name != null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(account(client, name), new Status(0)), true);
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(4)), false);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        requireConnected(client);
        store(client).edit().remove(ACCOUNT_KEY).apply();
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        // Here revoking only removes the stored account, exactly as signOut does, whereas the Play
        // services call also revokes the access the app was granted.
        return signOut(client);
    }
}
