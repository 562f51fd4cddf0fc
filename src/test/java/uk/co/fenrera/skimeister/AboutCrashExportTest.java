/*
 * Drives the app from MainActivity under Robolectric through the About pages, a crash report and
 * the debug data export, checking each screen that is started and what it sends. follow takes the
 * activity that was started last, checks its class and builds it from the same intent, so each
 * click is followed by one follow. The crash test stops System.exit with a SecurityManager. The
 * export test stands in for the export host with a local server socket and reads each table up to
 * its "Bye." line.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** About and its pages, crash reports and the debug data export, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AboutCrashExportTest {

    @After
    public void tearDown() {
        // The export test turns the debug flag on, and the crash path installs a default handler.
        // Both are reset here so neither carries into the next test.
        AppConfig.debugEnabled = false;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // This takes the pending start off the shadow's queue, so a second call sees the next
        // start, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets posted work finish so the new screen is fully set up before it is queried.
        TestSessions.idle();
        return activity;
    }

    private static String pageText(Activity page) {
        LinearLayout holder = (LinearLayout) page.findViewById(R.id.formatted_text_holder);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < holder.getChildCount(); i++) {
            // Each child's visible texts are joined with newlines, so contains() can match a line
            // anywhere on the page.
            text.append(AppLauncher.texts(holder.getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    @Test
    public void aboutOpensEachPageAndStartsContactAndRate() {
        MainActivity main = TestSessions.startApp();
        shadowOf(main).clickMenuItem(R.id.action_about);
        About about = follow(main, About.class);
        assertEquals("1.1.0\nRelease by Brenwick",
                ((TextView) about.findViewById(R.id.about_build_version_number)).getText().toString());

        about.findViewById(R.id.about_features).performClick();
        assertTrue(pageText(follow(about, Features.class)).contains("Automatic run and lift detection"));
        about.findViewById(R.id.about_recent_changes).performClick();
        assertTrue(pageText(follow(about, RecentChanges.class)).contains("Release Version 1.1.0"));
        about.findViewById(R.id.about_company_info).performClick();
        assertTrue(pageText(follow(about, AboutUs.class)).contains(main.getString(R.string.web_address)));

        about.findViewById(R.id.about_contact_support).performClick();
        // Contact starts a chooser; the mail intent itself travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.about_rate_app).performClick();
        assertEquals(Uri.parse("market://details?id=uk.co.fenrera.skimeister"), shadowOf(about).getNextStartedActivity().getData());
    }

    /** The app ends its process with System.exit; the test keeps running. */
    private static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission leaves the test free to run; only exit is blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Turns the app's System.exit into an exception the test can catch, so the JVM keeps
            // running.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void crashShowsErrorDisplayAndYesMailsTheZippedReport() throws Exception {
        MainActivity main = TestSessions.startApp();
        System.setSecurityManager(new NoExit());
        try {
            // An exception nobody catches on a plain thread reaches the default handler, which
            // starts the error screen from MainActivity.
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom in the app");
                }
            });
            crashing.start();
            // Joining waits for the handler to finish before the started intent is read.
            crashing.join();
            Intent report = shadowOf(main).getNextStartedActivity();
            assertTrue(report.getStringExtra("error").contains("boom in the app"));

            // The permission is granted before ErrorDisplay starts, so the report zip can be
            // written to external storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ErrorDisplay display = Robolectric.buildActivity(ErrorDisplay.class, report).setup().get();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work that "Yes" posted, and that work ends with the blocked exit.
            try {
                TestSessions.idle();
            } catch (SecurityException exit) {
                // "Yes" ends the process once the mail chooser is started.
            }
            File zip = new File(Environment.getExternalStorageDirectory(), "Skimeister_errorReport.zip");
            try (ZipFile zipFile = new ZipFile(zip)) {
                // Only the first line of the first entry is read; it must be the report's
                // "DateTime: " header.
                String text = new BufferedReader(new InputStreamReader(
                        zipFile.getInputStream(zipFile.entries().nextElement()))).readLine();
                assertTrue(text.startsWith("DateTime: "));
            }
            Intent mail = shadowOf(display).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The mail attaches the same zip that was just checked.
            assertEquals(Uri.fromFile(zip), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            // The manager is removed in finally, so tests that follow run without it even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
    }

    private static List<String> table(BufferedReader in) throws Exception {
        List<String> lines = new ArrayList<>();
        String line;
        while (!"Bye.".equals(line = in.readLine())) {
            lines.add(line);
        }
        return lines;
    }

    @Test
    public void dataExportSendsEachTableToTheListener() throws Exception {
        AppConfig.debugEnabled = true;
        MainActivity main = TestSessions.startApp();
        long session = TestSessions.recordSession(main);
        // Port 0 takes any free port on loopback, with a backlog of one connection, and the
        // preferences then point the export at it.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                    .putString("data_export_host", "127.0.0.1")
                    .putString("data_export_port", Integer.toString(listener.getLocalPort())).commit();
            // Makes accept fail after ten seconds rather than hang if DataExport never connects.
            listener.setSoTimeout(10000);
            main.invalidateOptionsMenu();
            shadowOf(main).clickMenuItem(R.id.action_data_export);
            DataExport export = follow(main, DataExport.class);
            // The connection is accepted only after DataExport is set up, and the backlog of one
            // holds it until then.
            try (Socket socket = listener.accept()) {
                socket.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                export.findViewById(R.id.btnRunData).performClick();
                List<String> samples = table(in);
                assertEquals("RunData", samples.get(0));
                // Headers end with a comma after the last column; for columns {a, b} the line is
                // "a,b,".
                assertEquals(TextUtils.join(",", AppConfig.sampleColumns) + ",", samples.get(1));
                assertTrue(samples.size() > 2);
                // Data rows start with the session id, so the recorded session must be in the
                // first row.
                assertTrue(samples.get(2).startsWith(session + ","));

                export.findViewById(R.id.btnSessionData).performClick();
                List<String> sessions = table(in);
                assertEquals(TextUtils.join(",", AppConfig.sessionColumns) + ",", sessions.get(1));
                assertTrue(sessions.get(2).startsWith(session + ","));

                // The two arrays are read side by side: the button at index i must send the table
                // whose columns are at index i.
                int[] others = {R.id.btnSkiEvent, R.id.btnLocationData, R.id.btnEventData, R.id.btnDeleteData};
                String[][] headers = {AppConfig.segmentColumns, AppConfig.locationColumns, AppConfig.eventColumns,
                        AppConfig.deletedRangeColumns};
                for (int i = 0; i < others.length; i++) {
                    export.findViewById(others[i]).performClick();
                    assertEquals(TextUtils.join(",", headers[i]) + ",", table(in).get(1));
                }
            }
        }
    }
}
