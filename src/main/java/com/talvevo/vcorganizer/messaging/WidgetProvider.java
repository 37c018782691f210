/*
 * Home-screen widget showing one button whose icon follows a connection state number sent by
 * broadcast. Tapping the button broadcasts ACTION_WIDGET, which this provider turns into an
 * ACTION_TOGGLE request to the message service. System updates ask the service to broadcast its
 * status and redraw without choosing an icon.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.talvevo.vcorganizer.R;

public class WidgetProvider extends AppWidgetProvider
{
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int newState)
    {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast across all widgets
        // and redraws.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(MainService.ACTION_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.chat_appwidget);
        view.setOnClickPendingIntent(R.id.Button, pendingIntent);
        // State 1 shows red, state 3 shows green, and states 2, 4, 5 and 6 show orange. Any other
        // value, such as the -1 from onUpdate or the default extra of 0, sets no image, so the
        // freshly applied layout shows its own default icon.
        switch (newState)
        {
            case 1:
                view.setImageViewResource(R.id.Button, R.drawable.icon_red);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                view.setImageViewResource(R.id.Button, R.drawable.icon_orange);
                break;
            case 3:
                view.setImageViewResource(R.id.Button, R.drawable.icon_green);
                break;
            default:
                break;
        }
        // On every redraw, the label is hidden when a donate signature exists and shown otherwise.
        if (SyncMessageSender.hasDonateSignature(context))
        {
            view.setViewVisibility(R.id.Label, View.GONE);
        }
        else
        {
            view.setViewVisibility(R.id.Label, View.VISIBLE);
        }

        appWidgetManager.updateAppWidget(appWidgetIds, view);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(MainService.ACTION_WIDGET))
        {
            SyncMessageSender.startMessageService(context, MainService.ACTION_TOGGLE);
        }
        else if (action.equals(MainService.ACTION_XMPP_CONNECTION_CHANGED))
        {
            int newState = intent.getIntExtra("new_state", 0);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, WidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

            updateWidget(context, appWidgetManager, appWidgetIds, newState);
        }
        else
        {
            // Other actions go to AppWidgetProvider, which dispatches standard widget broadcasts,
            // such as update requests, to onUpdate.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {

        SyncMessageSender.startMessageService(context, MainService.ACTION_BROADCAST_STATUS);

        updateWidget(context, appWidgetManager, appWidgetIds, -1);
    }
}
