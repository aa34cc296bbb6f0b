/*
 * Posts high-priority notifications on a channel named after the app. The constructor sets
 * fallback channel names and then tries to replace them with the package name and the app label
 * plus "Channel". The caller sets iconRes, largeIconRes and, optionally, accentColor before
 * calling showNotification, which builds the notification, creates the channel on Android O and
 * later, and posts it under a random id.
 */
package app.dialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class NotificationHelper {

    /**
     * All three start at zero; an accentColor of zero means no color is applied.
     */
    public int iconRes, largeIconRes, accentColor;

    public String channelId, channelName;

    public Context context;

    public NotificationHelper(Context context) {
        channelId = "notifChannelId";
        channelName = "notifChannelName";
        iconRes = largeIconRes = accentColor = 0;

        this.context = context;

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // A labelRes of zero means the label is stored as literal text instead of a string
            // resource; if that text is null, the exception falls through to the catch and the
            // fallback names stay.
            String appName = applicationInfo.labelRes == 0 ?
                    applicationInfo.nonLocalizedLabel.toString() :
                    context.getString(applicationInfo.labelRes);

            channelId = context.getApplicationContext().getPackageName();
            // For example, an app labelled "Foo" gets a channel named "FooChannel".
            channelName = appName + "Channel";
        } catch (Exception error) {
        }
    }

    public void showNotification(String title, String body, PendingIntent contentIntent) {
        long when = System.currentTimeMillis();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        notificationBuilder.setSmallIcon(iconRes);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setWhen(when);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes));
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        // A color of zero is treated as "unset" and skipped.
        if (accentColor != 0)
            notificationBuilder.setColor(accentColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = notificationBuilder.build();

        // The defaults are OR-ed in so that any bits already set by the builder are kept while
        // lights, vibration and sound are added.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // With FLAG_ONLY_ALERT_ONCE set, updates to a notification that is already showing do not
        // sound again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel
            try {
                // The channel is recreated on every call; Android leaves an existing channel's
                // user-visible settings unchanged, so these values take effect only the first time
                // the channel is made.
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                //Boolean value to set if lights are enabled for Notifications from this channel
                channel.enableLights(true);
                //Sets the color of Notification Light
                channel.setLightColor(Color.RED);
                //Sets whether notifications from these Channel can appear on Launchers as badges
                channel.setShowBadge(true);
                //Sets visibility of Notification in Lock Screen
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                manager.createNotificationChannel(channel);
            } catch (Exception e) { e.printStackTrace(); }
        }

        // A random id means each call posts a separate notification instead of replacing the
        // previous one.
        manager.notify(new Random().nextInt(), notification);
    }
}
