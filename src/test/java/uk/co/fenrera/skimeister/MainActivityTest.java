/*
 * Launches MainActivity through AppLauncher under native graphics mode. It then checks that the
 * window is shown, that the app name appears among its view texts, and that AppLauncher.SCREENSHOT
 * is non-empty.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherStartsMainActivityAndShowsItsScreen() throws Exception {
        MainActivity activity = AppLauncher.launch();
        assertTrue(activity.getWindow().getDecorView().isShown());
        assertTrue(AppLauncher.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.app_name)));
        assertTrue(AppLauncher.SCREENSHOT.length() > 0);
    }
}
