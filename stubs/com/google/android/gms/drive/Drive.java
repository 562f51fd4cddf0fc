// Stand-in for Google Drive (Play services, not served by any registry): a working Drive kept in a
// folder of the app's own (files/drive), each file's bytes under its id and its metadata beside it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Api<Void> API = new Api<>("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    static File folder(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return folder(client.getContext());
    }

    static File folder(android.content.Context context) {
        File folder = new File(context.getFilesDir(), "drive");
        new File(folder, ".pending").mkdirs();
        return folder;
    }
}
