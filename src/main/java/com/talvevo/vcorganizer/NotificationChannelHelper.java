package com.talvevo.vcorganizer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Helpers for creating and opening notification channels.
 */
public class NotificationChannelHelper
{
    /**
     * Create a notification channel if the platform supports it.
     * @param mNotification Notification manager instance.
     * @param channelId Channel identifier to create.
     */
    public static void createChannel(NotificationManager mNotification, String channelId)
    {
        // Channels exist only from Android 8.0. Older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // The id is also used as the visible name and description. Android keeps the importance of
        // a channel that already exists, so only the first call sets it.
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelId);
        mNotification.createNotificationChannel(channel);
    }

    /**
     * Open the notification settings for the specified channel.
     * @param ctx Activity context.
     * @param channelId Channel identifier.
     * @return true if the settings screen was started.
     */
    public static boolean openChannelSettings(Context ctx,String channelId)
    {
        // Older versions have no per-channel settings screen.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
            return false;

        try
        {
            NotificationChannel channel=((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId);

            // A channel that was never created has no settings page, so this returns false.
            if(channel!=null)
            {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());

                ctx.startActivity(intent);

                return true;
            }
        }
        catch (Exception ex)
        {
            // A failure to start the settings screen is only logged, and the method returns false.
            Logger.log("Go To Channel Error:"+ex.getMessage());
        }
        return false;
    }
}
