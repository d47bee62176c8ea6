/*
 * Sets up and removes an inexact daily wall-clock alarm that broadcasts a TIMER_UPDATE action
 * straight to TQBAppWidgetProvider, whose onReceive refreshes the widget title and list for the
 * new day. TQBAppWidgetProvider calls scheduleDaily when the first widget is enabled and
 * cancelDaily when none remain. Both methods build the same action, component and request code 0,
 * so the intent in cancelDaily matches the one the alarm holds.
 */
package com.software.backcasey.tqbwidget.appWidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {

    private Context context;

    /**
     * TQBAppWidgetProvider passes the application context here, so the scheduler does not hold a
     * short-lived receiver context.
     */
    AlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleDaily() {

        final String TIMER_UPDATE = "com.software.backcasey.tqbwidget.AppWidget.TIMER_UPDATE";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // start at the next 00:00
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The time is set back to today's 00:00 and then moved one day ahead. For example, 15:30
        // on day D becomes 00:00 on D+1, and exactly 00:00 on D also gives D+1.
        calendar.add(Calendar.DATE, 1);
        // 24 hours interval
        long intervalMillis = 24*3600*1000L;

        // Specify explicit intent
        final Intent intent = new Intent(TIMER_UPDATE);
        ComponentName componentName = new ComponentName(context, TQBAppWidgetProvider.class);
        // An explicit component means only the widget provider receives the broadcast.
        intent.setComponent(componentName);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
        // intent, so repeated scheduling leaves a single alarm intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm manager.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Setting a repeating alarm that will be invoked daily at midnight.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                intervalMillis, pendingIntent);
    }

    public void cancelDaily() {
        final String TIMER_UPDATE = "com.software.backcasey.tqbwidget.AppWidget.TIMER_UPDATE";

        // Specify the same intent
        final Intent intent = new Intent(TIMER_UPDATE);
        intent.setComponent(new ComponentName(context, TQBAppWidgetProvider.class));
        // AlarmManager.cancel matches alarms by intent, so the action and component must equal
        // those used in scheduleDaily.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
