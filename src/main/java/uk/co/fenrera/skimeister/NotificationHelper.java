/*
 * Manages one ongoing notification that opens MainActivity when tapped. showNotification only
 * configures the shared builder, postNotification and updateContentText issue the notification,
 * and cancelNotification removes it. All three use id 11, so each call acts on the same
 * notification.
 */
package uk.co.fenrera.skimeister;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class NotificationHelper {

    NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
    }

    public void postNotification() {
        // Posting again under the same id replaces the notification on screen rather than adding
        // another.
        notificationManager.notify(11, builder.build());
    }

    public void updateContentText(String text) {
        builder.setContentText(text);
        // Only the text changes; the title, icon and intent set earlier on the builder are kept.
        notificationManager.notify(11, builder.build());
    }

    public void showNotification(String title, String text) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1 by this one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // build notification
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_statusbar_white_24px);
        builder.setContentIntent(pIntent);
        // An ongoing notification cannot be swiped away by the user, so cancelNotification is the
        // way to remove it.
        builder.setOngoing(true);
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void cancelNotification() {
        notificationManager.cancel(11);
    }

}
