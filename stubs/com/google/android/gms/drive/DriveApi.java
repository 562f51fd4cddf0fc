// Stand-in for Google Drive (Play services, not served by any registry): new contents, the root folder, the file picker.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.UUID;

public class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    static PendingResult<DriveContentsResult> contentsResult(final Status status, final DriveContents contents) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return contents;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /**
     * This always reports success. The bytes go to a fresh file under .pending until createFile
     * moves them into place.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        File pending = new File(Drive.folder(client), ".pending/" + UUID.randomUUID());
        return contentsResult(new Status(0), new DriveContents(null, pending, pending));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        Drive.folder(client);
        return new DriveFolder();
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }
}
