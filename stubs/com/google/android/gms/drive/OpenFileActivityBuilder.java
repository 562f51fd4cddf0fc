// Stand-in for Google Drive (Play services, not served by any registry): builds the request for the Drive file picker.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private String[] mimeTypes = new String[0];

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Drive.folder(client);
        Context context = client.getContext();
        Intent intent = new Intent(context, OpenFileActivity.class).putExtra(OpenFileActivity.EXTRA_MIME_TYPES, mimeTypes);
        // Every build reuses the same PendingIntent, so the latest MIME types replace any earlier
        // ones.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
