// Stand-in for Google Drive (Play services, not served by any registry): a Drive file opened for reading or writing.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.UUID;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        File folder = Drive.folder(client);
        File file = new File(folder, driveId.resourceId);
        if (!file.isFile()) {
            return DriveApi.contentsResult(new Status(1502), null);
        }
        // Here any mode but MODE_READ_ONLY is handled as writing. The listener is called once with
        // the whole length, not as bytes download.
        if (mode == MODE_READ_ONLY) {
            if (listener != null) {
                listener.onProgress(file.length(), file.length());
            }
            return DriveApi.contentsResult(new Status(0), new DriveContents(driveId, file, null));
        }
        return DriveApi.contentsResult(new Status(0),
                new DriveContents(driveId, file, new File(folder, ".pending/" + UUID.randomUUID())));
    }
}
