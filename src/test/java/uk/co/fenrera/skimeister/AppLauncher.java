package uk.co.fenrera.skimeister;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's host here: starts MainActivity under Robolectric, saves its window as a PNG and prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Relative to the working directory, so the PNG lands in target/ of wherever the tests run.
     */
    public static final File SCREENSHOT = new File("target/MainActivity.png");

    @Test
    public void start() throws IOException {
        MainActivity activity = launch();
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("Screenshot: " + SCREENSHOT.getAbsolutePath());
    }

    /** Creates MainActivity through its lifecycle (binding its service as the device would), lets the loopers run and writes the screenshot. */
    public static MainActivity launch() throws IOException {
        MainActivity activity = TestSessions.startApp();
        screenshot(activity.getWindow().getDecorView(), SCREENSHOT);
        return activity;
    }

    /**
     * Draws the view's current state into a PNG at the given path, replacing any file there.
     */
    public static void screenshot(View view, File file) throws IOException {
        // createBitmap rejects a zero width or height, which a view has before layout; 1×1 keeps
        // the screenshot from throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path must name a parent directory: for a bare file name getParentFile returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its visible children are skipped
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        // Empty texts are left out, so a blank label adds no empty entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(texts(group.getChildAt(i)));
            }
        }
        return result;
    }
}
