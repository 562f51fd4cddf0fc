// Stand-in for Google Drive (Play services, not served by any registry): the bytes of a Drive file being read or written.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final DriveId driveId;
    final File readFile;
    final File writeFile;

    DriveContents(DriveId driveId, File readFile, File writeFile) {
        this.driveId = driveId;
        this.readFile = readFile;
        this.writeFile = writeFile;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(readFile);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        if (writeFile == null) {
            throw new IllegalStateException("Contents were opened read-only.");
        }
        try {
            return new FileOutputStream(writeFile);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        File folder = Drive.folder(client);
        // Commit fails here unless the contents were opened for writing on an existing file and
        // something was written. Contents from newDriveContents have no DriveId, so they cannot be
        // committed.
        boolean committed = driveId != null && writeFile != null && writeFile.exists()
                && writeFile.renameTo(new File(folder, driveId.resourceId));
        if (committed && changeSet != null) {
            committed = changeSet.applyTo(new File(folder, driveId.resourceId + ".meta"));
        }
        return new PendingResult<>(new Status(committed ? 0 : 8));
    }
}
