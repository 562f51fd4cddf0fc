package uk.co.fenrera.skimeister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	public static final String TAG = ZipUtils.class.getSimpleName();
	
	/**
	 * Every entry is written to the same unzipDb path, so with more than one entry only the last
	 * survives. Returns false on IOException or when the file holds no entry; streams opened
	 * before an error are left unclosed.
	 */
	public static boolean unzip(String zipFile, String unzipDb) {
		byte[] buffer = new byte[1024];
		boolean unzipped = false;
		try {
			// Read zip
			ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry zipEntry = zipStream.getNextEntry();
			boolean hasEntry = zipEntry != null;
			
			while (zipEntry != null) {
				// Unzip database
				File newFile = new File(unzipDb);
				FileOutputStream unzippingStream = new FileOutputStream(newFile);
				
				int length;
				// read returns -1 at the end of the entry, which stops the copy. The next
				// getNextEntry then moves on.
				while ((length = zipStream.read(buffer)) > 0) {
					unzippingStream.write(buffer, 0, length);
				}
				unzippingStream.close();
				zipEntry = zipStream.getNextEntry();
			}
			zipStream.closeEntry();
			zipStream.close();
			unzipped = hasEntry;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return unzipped;
	}

	/**
	 * Writes a single entry named after the input file's base name. Returns true only once every
	 * stream has closed without an error.
	 */
	public static boolean zip(String inputFileName, String zipFileName) {
		boolean zipped = false;
		try {
			byte[] buffer = new byte[1024];

			// Create zip
			FileOutputStream outputStream = new FileOutputStream(zipFileName);
			ZipOutputStream zipStream = new ZipOutputStream(outputStream);

			// Add file to zip
			File fileToAdd = new File(inputFileName);
			FileInputStream zippingStream = new FileInputStream(fileToAdd);
			ZipEntry zipEntry = new ZipEntry(fileToAdd.getName());
			zipStream.putNextEntry(zipEntry);

			int length;
			while ((length = zippingStream.read(buffer)) > 0) {
				zipStream.write(buffer, 0, length);
			}

			// Close entries
			zipStream.closeEntry();
			zippingStream.close();
			// Closing the zip stream writes the central directory. Without that close the archive
			// cannot be read.
			zipStream.close();
			zipped = true;
		} catch(IOException ioe) {
			System.out.println("Error creating zip file" + ioe);
		}
		return zipped;
	}
}
