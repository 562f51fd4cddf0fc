/*
 * Writes one session's valid locations as a GPX 1.1 track under Skimeister/Export on external
 * storage, then passes the file to EmailSender. exportTrack fetches a cursor from
 * SkimeisterDbHelper and hands it to writeGpxFile, which writes a header, one trkpt per row and
 * the closing tags. The cursor columns read are 0 (time in ms), 1 (latitude), 2 (longitude) and 4
 * (altitude).
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GpxExporter {
    public static final String logTag = GpxExporter.class.getSimpleName();

    private SkimeisterDbHelper trackDatabase = null;
    private String trackName;
    private long trackId;
    private Context context;

    public GpxExporter(Context context, String trackName, long trackId){
        this.context = context;
        this.trackName = trackName;
        this.trackId = trackId;
    }

    /**
     * Every export writes the same file name, Skimeister_track_export, so each run replaces the
     * last file. The email and the success toast follow only a complete write.
     */
    public void exportTrack() {
        trackDatabase = SkimeisterDbHelper.getInstance(context);
        Cursor cursor = trackDatabase.getValidSessionLocations(false, trackId);
        String gpxPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Skimeister/Export";
        File gpxFolder = new File(gpxPath);
        if (!gpxFolder.exists())
            gpxFolder.mkdirs();

        File trackGpxFile = new File(gpxPath, "Skimeister_track_export");
        boolean result = writeGpxFile(trackGpxFile, trackName, cursor);
        if (result) {
            EmailSender emailSender = new EmailSender(context);
            emailSender.sendSessionTrack(trackGpxFile, trackName);
            Toast.makeText(context, "GPX file created.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Failed to create GPX file - aborting.", Toast.LENGTH_SHORT).show();
        }
        // This close covers the early returns in writeGpxFile, which leave the cursor open.
        cursor.close();
    }

    public boolean writeGpxFile(File file, String trackName, Cursor cursor)
    {
        // The creator attribute is the app name plus a fixed version text.
        String version =  context.getResources().getString(R.string.app_name)+" 1.1.0";

        String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\""
                +" creator=\""+version+"\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                +"  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">"
                +"<trk>\n";
        String trackHeader = "<name>" + trackName + "</name><trkseg>\n";

        FileWriter writer;

        try {
            // false opens the file in overwrite mode, not append.
            writer = new FileWriter(file,false);
            /* Write header to file */
            writer.append(xmlHeader);
            writer.append(trackHeader);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // UTC with a literal Z, as xsd:dateTime needs. Time values are epoch milliseconds read from
        // column 0.
        DateFormat gpxFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        gpxFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        int numberTrackPoints = 0;

        // A null or empty cursor still yields a well-formed file with an empty trkseg.
        if(cursor != null && cursor.moveToFirst()) {
            String trkpt;
            do {
                    // Double.toString keeps full precision; for example, 46.5 is written as
                    // "46.5".
                    String lat = Double.toString(cursor.getDouble(1));
                    String lon = Double.toString(cursor.getDouble(2));
                    // The pattern takes its precision from elevationDecimals. For example, with a
                    // value of 0, an altitude of 1234.6 becomes "1235". The extra altitudeUnit
                    // argument is ignored.
                    String ele = String.format(Locale.US, "%." + DisplaySettings.elevationDecimals + "f", Utils.convertAltitude(cursor.getDouble(4)), DisplaySettings.altitudeUnit);
                    // Milliseconds become a UTC stamp; for example, 0 is written as
                    // 1970-01-01T00:00:00Z.
                    String time = gpxFormat.format(new Date(cursor.getLong(0)));

                    trkpt = "<trkpt lat=\"" + lat+ "\" lon=\"" + lon +"\">"+
                            "<ele>"+ ele + "</ele>"+
                            "<time>" + time + "</time></trkpt>\n";
                    try {
                        writer.append(trkpt);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The writer is closed before returning. The cursor is still closed by
                        // exportTrack.
                        try {
                            writer.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        return false;
                    }
                    numberTrackPoints += 1;
            } while (cursor.moveToNext());
        }
        cursor.close();

        /* Close the document */
        try {
            // The closing tags are written and the writer flushed and closed; a failure here
            // returns false even though all points were written.
            writer.append("</trkseg></trk></gpx>\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

}
