/*
 * Streams the app's stored tables as comma-separated text lines over a TCP socket, one table per
 * button. onCreate queues a SocketConnector on a single-thread executor. Each click in onClick
 * reads a cursor on the main thread, formats the rows and hands every line to log, which queues
 * the write behind the connector. Lines therefore go out in click order once the socket is open.
 * The writer and executor are static and shared by all instances, and onDestroy queues the close
 * behind everything already queued.
 */
package uk.co.fenrera.skimeister;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataExport extends AppCompatActivity implements View.OnClickListener
{
    public static final String TAG = DataExport.class.getSimpleName();
    /**
     * Static, so it outlives this activity instance; it stays null until the connector has
     * connected.
     */
    private static PrintWriter writer = null;
    /**
     * Connects and then writes each line in order, off the main thread.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private Button runButton;
    private Button locationButton;
    private Button eventButton;
    private Button skiEventButton;
    private Button sessionButton;
    private Button deleteButton;

    /**
     * Set by the connector on the sender thread and read by the close task on that same thread;
     * unlike writer, it belongs to one activity instance.
     */
    private Socket socket = null;
    /**
     * Shared helper obtained in onCreate; every query in onClick goes through it on the main
     * thread.
     */
    SkimeisterDbHelper database = null;


    /**
     * Renders epoch milliseconds as year.month.day-hour:minute:second:millisecond in the device's
     * default time zone. A new formatter is made on each call because SimpleDateFormat keeps
     * mutable state between calls.
     */
    private String formatTime(long time)
    {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss:SSS");
        return dateFormat.format(date);
    }

    /**
     * Queued behind the connection; a no-op if the socket could not be opened.
     */
    public void log(final String info)
    {
        sender.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Null when the connector failed with an unknown host or an I/O error; the line is
                // then dropped rather than kept for later.
                if(writer != null)
                {
                    // The writer was built with autoflush on, so println pushes each line through
                    // the BufferedWriter to the socket at once.
                    writer.println(info);
                }
            }
        });
    }

    /**
     * Runs on the sender thread. It is an inner class so that its field initialisers can read
     * preferences through the activity context.
     */
    class SocketConnector implements Runnable
    {
        /**
         * Both settings are read when the connector is constructed in onCreate on the main thread,
         * so a changed preference is only used when the activity is created again.
         */
        private final String host = PreferenceManager.getDefaultSharedPreferences(DataExport.this)
                .getString("data_export_host", "192.168.1.245");
        /**
         * The port is kept as a string preference and parsed here; a non-numeric value throws
         * NumberFormatException from this constructor, inside onCreate.
         */
        private final int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(DataExport.this)
                .getString("data_export_port", "5000"));

        @Override
        public void run()
        {
            try
            {
                // getByName accepts a host name or a literal address; a name is resolved here, off
                // the main thread, where Android does not allow network access.
                InetAddress serverAddr = InetAddress.getByName(host);
                socket = new Socket(serverAddr, port );
                // The writer is published only after the socket is open, and every queued log task
                // runs after this one, so those tasks see either a usable writer or null.
                writer = new PrintWriter( new BufferedWriter( new OutputStreamWriter( socket.getOutputStream() )), true);
            }
            catch ( UnknownHostException e)
            {
                // On either failure the writer stays null, so every later log line is discarded.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Makes CrashReporter the process-wide default handler for uncaught exceptions on any
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_data_export);

        runButton = (Button) findViewById(R.id.btnRunData);
        runButton.setOnClickListener(this);

        locationButton = (Button) findViewById(R.id.btnLocationData);
        locationButton.setOnClickListener(this);

        eventButton = (Button) findViewById(R.id.btnEventData);
        eventButton.setOnClickListener(this);

        skiEventButton = (Button) findViewById(R.id.btnSkiEvent);
        skiEventButton.setOnClickListener(this);

        sessionButton = (Button) findViewById(R.id.btnSessionData);
        sessionButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.btnDeleteData);
        deleteButton.setOnClickListener(this);

        database = SkimeisterDbHelper.getInstance(this);
        // The connection is made asynchronously; lines logged meanwhile wait for it.
        sender.execute(new SocketConnector());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Queued behind the connector and the lines, so a connection still being made is closed
        // too. The writer is closed before the socket so its buffered text is flushed first.
        sender.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Each is checked separately because a socket can exist without a writer if
                    // getOutputStream threw.
                    if(writer != null)
                    {
                        writer.flush();
                        writer.close();
                    }
                    if(socket != null)
                    {
                        socket.close();
                    }
                }
                catch ( IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Every case follows the same order: query, section tag, header, one line per row, close
        // the cursor, then "Bye.". Each section is therefore bracketed by its tag and that closing
        // line.
        int id = v.getId();
        switch (id)
        {
            case R.id.btnRunData:
                Cursor runCursor = database.getAllLocations();
                log("RunData");
                String runHeader = "";
                // Every column name is followed by a comma, so names {"id","time"} give the header
                // "id,time," with a trailing comma.
                for(int i=0; i<AppConfig.sampleColumns.length; i++)
                {
                    runHeader += AppConfig.sampleColumns[i] + ",";
                }
                log(runHeader);
                // A null or empty cursor skips the loop, leaving only the tag, the header and
                // "Bye." for that section.
                if ((runCursor != null) && (runCursor.moveToFirst()))
                {
                    do
                    {
                        // Columns 1 and 12 are epoch-millisecond times passed through formatTime.
                        // Column 11 is written before 9 and 10, so from there the text order
                        // differs from the cursor's column order.
                        String output =
                                (runCursor.getLong(0) +","+
                                formatTime(runCursor.getLong(1)) + ","+
                                runCursor.getDouble(2) + ","+
                                runCursor.getDouble(3) + ","+
                                runCursor.getDouble(4) + ","+
                                runCursor.getDouble(5) + ","+
                                runCursor.getDouble(6) + ","+
                                runCursor.getDouble(7) + ","+
                                runCursor.getDouble(8) + ","+
                                runCursor.getDouble(11) + ","+
                                runCursor.getDouble(9) + ","+
                                runCursor.getDouble(10) + ","+
                                formatTime(runCursor.getLong(12)));
                        log(output);
                    } while (runCursor.moveToNext());
                }
                // Closing here is possible because every row is already a finished string waiting
                // in the sender's queue.
                if (runCursor != null) runCursor.close();
                log("Bye.");
                break;
            case R.id.btnLocationData:
                Cursor locationCursor = database.getAllSkiLocations();
                log("LocationData");
                String locationHeader = "";
                for(int i=0; i<AppConfig.locationColumns.length; i++)
                {
                    locationHeader += AppConfig.locationColumns[i] + ",";
                }
                log(locationHeader);
                if ((locationCursor != null) && (locationCursor.moveToFirst()))
                {
                    do
                    {
                        // Columns 1 to 5 are read as strings, and a null string concatenates as
                        // the text "null".
                        String output =
                                (locationCursor.getLong(0) +","+
                                        locationCursor.getString(1) + ","+
                                        locationCursor.getString(2) + ","+
                                        locationCursor.getString(3) + ","+
                                        locationCursor.getString(4) + ","+
                                        locationCursor.getString(5) + ","+
                                        formatTime(locationCursor.getLong(6)));
                        log(output);
                    } while (locationCursor.moveToNext());
                }
                if (locationCursor != null) locationCursor.close();
                log("Bye.");
                break;
            case R.id.btnEventData:
                Cursor eventCursor = database.getAllEvents();
                log("EventData");
                String eventHeader = "";
                for(int i=0; i<AppConfig.eventColumns.length; i++)
                {
                    eventHeader += AppConfig.eventColumns[i] + ",";
                }
                log(eventHeader);
                if ((eventCursor != null) && (eventCursor.moveToFirst()))
                {
                    do
                    {
                        // In these rows the last four fields are separated by a comma and a space,
                        // unlike the plain commas elsewhere.
                        String output =
                                (eventCursor.getLong(0) +","+
                                        formatTime(eventCursor.getLong(1)) + ","+
                                        eventCursor.getString(2) + ", "+
                                        eventCursor.getString(3) + ", "+
                                        eventCursor.getString(4) + ", "+
                                        eventCursor.getString(5));
                        log(output);
                    } while (eventCursor.moveToNext());
                }
                if (eventCursor != null) eventCursor.close();
                log("Bye.");
                break;
            case R.id.btnSkiEvent:
                Cursor skiCursor = database.getAllSkiEvents();
                log("SkiRun");
                String skiHeader = "";
                for(int i=0; i<AppConfig.segmentColumns.length; i++)
                {
                    skiHeader += AppConfig.segmentColumns[i] + ",";
                }
                log(skiHeader);
                if ((skiCursor != null) && (skiCursor.moveToFirst()))
                {
                    do
                    {
                        // Columns 2 and 3 are timestamps. The integer in column 1 is followed by a
                        // comma and a space, and the last field is a string.
                        String output =
                                (skiCursor.getLong(0) +","+
                                        skiCursor.getInt(1) + ", "+
                                        formatTime(skiCursor.getLong(2)) + ","+
                                        formatTime(skiCursor.getLong(3)) + ","+
                                        skiCursor.getDouble(4) + ","+
                                        skiCursor.getDouble(5) + ","+
                                        skiCursor.getDouble(6) + ","+
                                        skiCursor.getDouble(7) + ","+
                                        skiCursor.getDouble(8) + ","+
                                        skiCursor.getDouble(9) + ","+
                                        skiCursor.getDouble(10) + ","+
                                        skiCursor.getDouble(11) + ","+
                                        skiCursor.getDouble(12) + ","+
                                        skiCursor.getDouble(13) + ","+
                                        skiCursor.getDouble(14) + ","+
                                        skiCursor.getString(15));
                        log(output);
                    } while (skiCursor.moveToNext());
                }
                if (skiCursor != null) skiCursor.close();
                log("Bye.");
                break;
            case R.id.btnSessionData:
                Cursor sessionCursor = database.getAllSessions();
                log("SkiSession");
                String sessionHeader = "";
                for(int i=0; i<AppConfig.sessionColumns.length; i++)
                {
                    sessionHeader += AppConfig.sessionColumns[i] + ",";
                }
                log(sessionHeader);
                if ((sessionCursor != null) && (sessionCursor.moveToFirst()))
                {
                    do
                    {
                        // Each row is an id followed by two formatted timestamps.
                        String output =
                                (sessionCursor.getLong(0) +","+
                                        formatTime(sessionCursor.getLong(1)) + ","+
                                        formatTime(sessionCursor.getLong(2)));
                        log(output);
                    } while (sessionCursor.moveToNext());
                }
                if (sessionCursor != null) sessionCursor.close();
                log("Bye.");
                break;
            case R.id.btnDeleteData:
                Cursor deleteCursor = database.getAllDeleteData();
                log("Delete");
                String deleteHeader = "";
                for(int i=0; i<AppConfig.deletedRangeColumns.length; i++)
                {
                    deleteHeader += AppConfig.deletedRangeColumns[i] + ",";
                }
                log(deleteHeader);
                if ((deleteCursor != null) && (deleteCursor.moveToFirst()))
                {
                    do
                    {
                        // Columns 1 to 4 are all timestamps, and columns 5 and 6 are strings.
                        String output =
                                (deleteCursor.getLong(0) +","+
                                        formatTime(deleteCursor.getLong(1)) + ","+
                                        formatTime(deleteCursor.getLong(2)) + ","+
                                        formatTime(deleteCursor.getLong(3)) + ","+
                                        formatTime(deleteCursor.getLong(4)) + ","+
                                        deleteCursor.getString(5) + ","+
                                        deleteCursor.getString(6));
                        log(output);
                    } while (deleteCursor.moveToNext());
                }
                if (deleteCursor != null) deleteCursor.close();
                log("Bye.");
                break;
            default:
                break;
        }
    }
}
