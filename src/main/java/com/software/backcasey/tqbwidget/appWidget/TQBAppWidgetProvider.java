package com.software.backcasey.tqbwidget.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.software.backcasey.tqbwidget.MainActivity;
import com.software.backcasey.tqbwidget.R;
import com.software.backcasey.tqbwidget.ScheduleUtils;

import java.util.Calendar;

/**
 * The widget shows the current date and a scrolling list of upcoming entries. It is refreshed by
 * explicit update broadcasts, the daily alarm and date changes.
 */
public class TQBAppWidgetProvider extends AppWidgetProvider {

    /**
     * The explicit component means only this provider receives it. onReceive refreshes every
     * instance even though no widget ids are attached.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, TQBAppWidgetProvider.class));
        context.sendBroadcast(intent);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are checked again so the daily alarm is cancelled only when no instance remains.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                TQBAppWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        if (appWidgetIds.length == 0) { //the last widget
            AlarmScheduler scheduler = new AlarmScheduler(context.getApplicationContext());
            scheduler.cancelDaily();
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        AlarmScheduler scheduler = new AlarmScheduler(context.getApplicationContext());
        // The first instance starts the midnight refresh alarm.
        scheduler.scheduleDaily();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Set up the intent that starts the RemoteViewsService, which will
            // provide the views for the widget list
            Intent svcIntent = new Intent(context, MyWidgetRemoteViewsService.class);
            // Instantiate the RemoteViews object for the widget
            RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                    R.layout.layout_widget);
            // Bind to the RemoteViewsService
            widgetView.setRemoteAdapter(R.id.widgetListView,
                    svcIntent);

            // Setup the pending intent template for each item
            Intent itemIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(itemIntent);
            PendingIntent itemPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Fill-in intents set per row by the factory are merged into this template when a row
            // is tapped.
            widgetView.setPendingIntentTemplate(R.id.widgetListView,
                    itemPendingIntent);

            // Set title
            String titleDate = ScheduleUtils.formatDate(Calendar.getInstance());
            widgetView.setTextViewText(R.id.widgetTitleLabel, titleDate);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The action string must match the one used by AlarmScheduler.
        if (   action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                action.equals("com.software.backcasey.tqbwidget.AppWidget.TIMER_UPDATE") ||
                action.equals(Intent.ACTION_DATE_CHANGED)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cnWidget =
                    new ComponentName(context, TQBAppWidgetProvider.class);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_widget);

            //Set title
            String titleDate = ScheduleUtils.formatDate(Calendar.getInstance());
            // A partial update changes only the title and keeps the adapter and tap template set
            // in onUpdate.
            remoteViews.setTextViewText(R.id.widgetTitleLabel, titleDate);

            //update data
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cnWidget),
                    R.id.widgetListView);

            //Update views
            mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(cnWidget),
                    remoteViews);
        }
        // Always passed on, so the framework still dispatches onUpdate, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }
}
