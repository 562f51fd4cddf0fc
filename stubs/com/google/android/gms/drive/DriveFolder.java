// Stand-in for Google Drive (Play services, not served by any registry): the root folder new files are created in.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.UUID;

public class DriveFolder {

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    DriveFolder() {
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        File folder = Drive.folder(client);
        final DriveId driveId = new DriveId(UUID.randomUUID().toString());
        File file = new File(folder, driveId.resourceId);
        // The new file takes the pending bytes if any were written, and otherwise starts empty.
        // Its id is a random UUID, not a real Drive resource id.
        boolean created = contents.writeFile.exists() ? contents.writeFile.renameTo(file) : createEmpty(file);
        created = created && changeSet.applyTo(new File(folder, driveId.resourceId + ".meta"));
        final Status status = new Status(created ? 0 : 8);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return status.isSuccess() ? driveId.asDriveFile() : null;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private static boolean createEmpty(File file) {
        try {
            return file.createNewFile();
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
