package uk.co.fenrera.skimeister;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes error reports under the external storage root, then zips them and removes the plain text
 * file.
 */
public class ErrorReportWriter {

	public static final String TAG = ErrorReportWriter.class.getSimpleName();

	private Context context;

    /**
     * Constructor. Gets the current context for the error report writer.
     * @param context Current context
     */
    public ErrorReportWriter(Context context) {
		this.context = context;
	}

    /**
     * Creates a folder to hold the error reports. Writes the text file into the folder.
     * @param folderName Name of the error reports folder
     * @param fileName Name of the report file
     * @param fileContent Text file contents
     * @return True on success
     */
    private boolean writeTextFile(String folderName, String fileName, String fileContent) {
		// Returns false if the file cannot be created or written. Any folder-creation failure
		// shows up here.
		boolean success = false;

		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName;

        // Create folder if it does not exist
        File filedir = new File(filepath);
        if (!filedir.exists()) filedir.mkdirs();

        try {
            File file = new File(filedir + "/" + fileName);

            if (!file.exists()) file.createNewFile();

            // An existing report is overwritten, not appended to. The content is encoded with the
            // platform default charset.
            OutputStream fout = new FileOutputStream(file.getPath());
            try {
                fout.write(fileContent.getBytes());
                fout.flush();
            } finally {
                fout.close();
            }
            success = true;
        } catch (FileNotFoundException e) {
    	    e.printStackTrace();
        } catch (IOException e) {
    	    e.printStackTrace();
        }

        return success;
    }

    /**
     * Zips the error report file. Deletes the error report file held inside the folder.
     * @param folderName Name of the error report folder
     * @param fileName Name of the error report file
     * @param zipName Name of the zipped error report file
     */
    private void zipAndDelete(String folderName, String fileName, String zipName) {
        // The zip goes in the storage root, not inside the report folder. The text file is deleted
        // whether or not zipping succeeds.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName;
        File filedir = new File(folderPath);
        ZipUtils.zip(folderPath + "/" + fileName, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + zipName);

        // Delete text file
        File file = new File(filedir + "/" + fileName);
        if (file.exists()) file.delete();
    }

    /**
     * Saves current error and status report to a text file
     * @param errorReport String containing error report details
     * @return True on success
     */
    public boolean saveErrorReport(String errorReport) {
		// The zip step runs only after a successful write, and the method then returns true
		// regardless of the zip result.
		boolean writeOK = writeTextFile("Skimeister/Error", "Skimeister_errorReport", errorReport);
		if (!writeOK) return false;

		zipAndDelete("Skimeister/Error", "Skimeister_errorReport", "Skimeister_errorReport.zip");
		return true;
    }
}
