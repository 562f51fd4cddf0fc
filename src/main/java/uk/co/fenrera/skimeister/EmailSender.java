package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.List;
import java.util.Stack;

/**
 * Builds email intents for error reports, session tracks and support requests, and opens each
 * through a chooser limited to apps that handle mailto.
 */
public class EmailSender {

    String errorEmailAddress = "";
    String supportEmailAddress = "";
    Context context;

    //------------------------------------------------------------------------------------------
	public EmailSender(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        errorEmailAddress = resources.getString(R.string.error_report_email_address);
        supportEmailAddress = resources.getString(R.string.support_email_address);
	}

    //------------------------------------------------------------------------------------------
    public Intent createEmailChooser(Intent emailIntent, CharSequence title) {
        // Used only as a list: add appends in discovery order and remove(0) takes the first entry.
        Stack<Intent> emailIntents = new Stack<>();

        // Find all of the installed Activities that can handle ACTION_SENDTO mailto.
        // We define that as the available email apps that the user has.
        Intent sendToIntent = new Intent(android.content.Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", "", null)
        );
        // The mailto SENDTO query only decides which apps are offered; the caller's SEND intent
        // supplies what each app receives.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> availableApps = packageManager.queryIntentActivities(sendToIntent, 0);

        // For each available app, prime the Intent with the contents of the emailIntent.
        for (ResolveInfo resolveInfo : availableApps) {
            // Each app gets its own copy, so setPackage changes neither the caller's intent nor
            // the other entries.
            Intent primedIntent = new Intent(emailIntent);
            primedIntent.setPackage(resolveInfo.activityInfo.packageName);
            emailIntents.add(primedIntent);
        }

        Intent chooserIntent;

        // When no app answers mailto, the chooser gets the unpinned SEND intent, so any app
        // accepting the MIME type may be offered.
        if (!emailIntents.isEmpty()) {
            // Make the first discovered one our fallback
            // (and thus remove it from the list of Intents to add as extras).
            chooserIntent = Intent.createChooser(emailIntents.remove(0), title);

            // Stuff all those primed Intents into the EXTRA_INITIAL_INTENTS.
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    emailIntents.toArray(new Parcelable[emailIntents.size()])
            );
        }
        else {
            // The only way we'll get to here is in the case where there are no available mail
            // clients!
            chooserIntent = Intent.createChooser(emailIntent, title);
        }

        return(chooserIntent);
    }

    //------------------------------------------------------------------------------------------
    public void sendErrorReport(File file) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);   // we want to send an attachment
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{errorEmailAddress});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error Report");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Skimeister Error Report.  " +
                "Please add further information if available...");

        context.startActivity(createEmailChooser(intent, "Send via email"));
    }

    //------------------------------------------------------------------------------------------
    public void sendSessionTrack(File file, String sessionId) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);   // we want to send an attachment
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supportEmailAddress});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Session Track");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Skimeister Track Export in GPX format " +
            "- Session:" + sessionId);

        context.startActivity(createEmailChooser(intent, "Send via email"));
    }

    //------------------------------------------------------------------------------------------
    public void sendSupportRequest(String message) {
        // Text only: no EXTRA_STREAM attachment, unlike the two file senders.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supportEmailAddress});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Skimeister Support Request");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        context.startActivity(createEmailChooser(intent, "Send via email"));
    }

}
