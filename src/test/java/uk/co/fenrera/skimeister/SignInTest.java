/*
 * Drives the sign-in screen opened from MainActivity's menu through Robolectric, answering the
 * account chooser by hand and checking the status text and button visibility after sign-in,
 * sign-out, disconnect, revoke and cancel. open builds a new activity each time, so a signed-in
 * state seen on a new instance shows the account was stored and found again, not just held in the
 * old views. Each click that sets off work is followed by TestSessions.idle so its results are in
 * place before the asserts run.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Clicking the menu item only records the start intent. The activity is built from that
     * intent's component class name and taken through setup, so the caller gets a resumed
     * instance. A class that cannot be loaded fails the test as an AssertionError.
     */
    private static Activity open(MainActivity main, int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the sign-in button and answers the host's account chooser with the given result. */
    private static void signIn(Activity screen, int resultCode, Intent answer) {
        screen.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser must have been started with request code 9001, because receiveResult hands
        // the answer back under the same request.
        assertEquals(9001, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, resultCode, answer);
        // Runs the looper work the result sets off before the caller checks the screen.
        TestSessions.idle();
    }

    private static void signIn(Activity screen) {
        signIn(screen, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "skier@example.com"));
    }

    /**
     * Signed in means the status names the account and only the sign-out/disconnect group shows.
     * Signed out means "Signed out" and only the sign-in button shows.
     */
    private static void assertSignedIn(Activity screen, boolean signedIn) {
        assertEquals(signedIn ? "Signed in as: skier@example.com" : "Signed out",
                ((TextView) screen.findViewById(R.id.status)).getText().toString());
        assertEquals(signedIn ? View.GONE : View.VISIBLE, screen.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(signedIn ? View.VISIBLE : View.GONE, screen.findViewById(R.id.sign_out_and_disconnect).getVisibility());
    }

    @Test
    public void aReturnedAccountShowsAsSignedInAndIsFoundSilentlyOnTheNextStart() {
        MainActivity main = TestSessions.startApp();
        Activity screen = open(main, R.id.action_sign_in);
        assertSignedIn(screen, false);
        signIn(screen);
        assertSignedIn(screen, true);
        // A new instance shows signed in without another chooser round, so the account was found
        // silently.
        assertSignedIn(open(main, R.id.action_sign_in), true);
    }

    @Test
    public void signOutAndDisconnectReturnToSignedOut() {
        MainActivity main = TestSessions.startApp();
        Activity screen = open(main, R.id.action_sign_in);
        signIn(screen);
        screen.findViewById(R.id.sign_out_button).performClick();
        TestSessions.idle();
        assertSignedIn(screen, false);
        // After sign-out a new screen must not find the account either. The old screen is then
        // reused to sign in again and try disconnect.
        assertSignedIn(open(main, R.id.action_sign_in), false);

        signIn(screen);
        screen.findViewById(R.id.disconnect_button).performClick();
        TestSessions.idle();
        assertSignedIn(screen, false);
        assertSignedIn(open(main, R.id.action_sign_in), false);
    }

    @Test
    public void revokingFromRevokeGooglePlusForgetsTheAccount() {
        MainActivity main = TestSessions.startApp();
        signIn(open(main, R.id.action_sign_in));
        // The revoke screen must be finishing straight after setup. idle then lets the revoke
        // complete before the account is checked.
        assertTrue(open(main, R.id.action_revoke_google).isFinishing());
        TestSessions.idle();
        assertSignedIn(open(main, R.id.action_sign_in), false);
    }

    @Test
    public void aCancelledSignInStaysSignedOut() {
        MainActivity main = TestSessions.startApp();
        Activity screen = open(main, R.id.action_sign_in);
        // A cancelled chooser gives no answer intent, so there is no account name.
        signIn(screen, Activity.RESULT_CANCELED, null);
        assertSignedIn(screen, false);
        assertSignedIn(open(main, R.id.action_sign_in), false);
    }
}
