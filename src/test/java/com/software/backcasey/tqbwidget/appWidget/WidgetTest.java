/*
 * Tests TQBAppWidgetProvider's alarm, title and tap intent, the rows MyWidgetRemoteViewsService's
 * factory builds for each shown day, and WidgetRemoteViewsFactory.occursOn on fixed dates in
 * December 2026. setUp swaps the AppWidgetManager's service for a proxy that keeps the arguments
 * of the last call of each method name, so partial updates and data-change notices can be checked.
 * Tests that need particular rows clear tqb_list and insert their own.
 */
package com.software.backcasey.tqbwidget.appWidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.software.backcasey.tqbwidget.DatabaseHelper;
import com.software.backcasey.tqbwidget.FlagEntry;
import com.software.backcasey.tqbwidget.MainActivity;
import com.software.backcasey.tqbwidget.R;
import com.software.backcasey.tqbwidget.ScheduleUtils;
import com.software.backcasey.tqbwidget.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The widget as Robolectric's AppWidgetManager hosts it, its list as the host gets it from the
 * service, and the rule that picks a day's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    /**
     * The action carried by the daily alarm's intent back to the provider.
     */
    private static final String TIMER_UPDATE = "com.software.backcasey.tqbwidget.AppWidget.TIMER_UPDATE";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    /** Last call of each name to the widget service, which Robolectric's manager lacks: partial updates, data changes. */
    private final Map<String, Object[]> hostCalls = new HashMap<>();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp()
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every call to the proxy returns null, whatever the method.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    // A later call with the same name replaces the earlier arguments.
                    hostCalls.put(method.getName(), args);
                    return null;
                }));
        widgets = shadowOf(manager);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    private static String today()
    {
        return ScheduleUtils.formatDate(Calendar.getInstance());
    }

    private static Calendar date(int dayOfDecember2026)
    {
        // Only the year, month and date are set; the time of day stays the current one.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, dayOfDecember2026);
        return c;
    }

    private RemoteViewsService.RemoteViewsFactory loadedFactory()
    {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(MyWidgetRemoteViewsService.class)
                .onGetViewFactory(new Intent(context, MyWidgetRemoteViewsService.class));
        // onCreate and then onDataSetChanged, the order in which a host starts a factory, before
        // any rows are read.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private TextView rowView(RemoteViewsService.RemoteViewsFactory factory, int position)
    {
        return factory.getViewAt(position).apply(context, new FrameLayout(context)).findViewById(R.id.widgetItemLabel);
    }

    private List<String> rows(RemoteViewsService.RemoteViewsFactory factory)
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++)
            rows.add(rowView(factory, i).getText().toString());
        return rows;
    }

    @Test
    public void addingWidgetSetsMidnightAlarmTitleListAndTap()
    {
        int id = widgets.createWidget(TQBAppWidgetProvider.class, R.layout.layout_widget);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        // The next midnight is today's date plus one at 00:00:00.000; Calendar rolls the date over
        // at the end of a month.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE) + 1, 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TIMER_UPDATE, timer.getAction());
        assertEquals(TQBAppWidgetProvider.class.getName(), timer.getComponent().getClassName());

        assertEquals(today(), ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetTitleLabel)).getText().toString());
        ListView list = widgets.getViewFor(id).findViewById(R.id.widgetListView);
        assertNotNull(list.getAdapter());
        // The list's tag holds a PendingIntent, and its last saved intent is the one that opens
        // MainActivity.
        Intent[] tap = shadowOf((PendingIntent) list.getTag()).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
    }

    @Test
    public void listShowsEachDaysEntriesUnderDayHeaders()
    {
        Calendar day = Calendar.getInstance();
        int weekday = ScheduleUtils.getCalendarField(day, Calendar.DAY_OF_WEEK);
        day.add(Calendar.DATE, 2);
        String inTwoDays = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // The seeded rows are removed, so only the three rows below decide the output.
        db.delete("tqb_list", null, null);
        String insert = "INSERT INTO tqb_list VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Values follow the column order _id, name, type, enable, month, week, number, nth-week
        // mask, color. Row 1 matches today's weekday, row 2 is a header covering every month day,
        // and row 3 matches the date two days ahead.
        db.execSQL(insert, new Object[]{1, "Weekly", 0, 2, "", 1 << weekday, "", 0, 0xFF2E7D32});
        db.execSQL(insert, new Object[]{2, "Header", 1, 1, "1-31", 0, "", 0, 0});
        db.execSQL(insert, new Object[]{3, "Monthly", 0, 1, inTwoDays, 0, "", 0, 0xFFC62828});
        db.close();

        RemoteViewsService.RemoteViewsFactory factory = loadedFactory();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        String tomorrow = "Tomorrow " + ScheduleUtils.formatDate(next);
        // With the default two days, today's entries come first without a day header, then
        // tomorrow's header, then " No events" because neither entry matches tomorrow. The header
        // row never appears, and entry labels start with a space.
        assertEquals(Arrays.asList(" Weekly", tomorrow, " No events"), rows(factory));
        assertEquals(0xFF2E7D32, ((ColorDrawable) rowView(factory, 0).getBackground()).getColor());
        // Entry rows take the entry's color as their background, while day headers get a fixed
        // #dddddd.
        assertEquals(Color.parseColor("#dddddd"), ((ColorDrawable) rowView(factory, 1).getBackground()).getColor());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("DAYS_NUM", 4).commit();
        // DAYS_NUM 4 extends the list to today plus three days, and the monthly row falls on the
        // day after tomorrow.
        factory.onDataSetChanged();
        next.add(Calendar.DATE, 1);
        String dayAfter = "Day after tomorrow " + ScheduleUtils.formatDate(next);
        next.add(Calendar.DATE, 1);
        String third = "3 days after " + ScheduleUtils.formatDate(next);
        assertEquals(Arrays.asList(" Weekly", tomorrow, " No events", dayAfter, " Monthly", third, " No events"),
                rows(factory));
    }

    @Test
    public void refreshesUpdateTitleAndReloadSoSavedRowShows()
    {
        int id = widgets.createWidget(TQBAppWidgetProvider.class, R.layout.layout_widget);
        RemoteViewsService.RemoteViewsFactory factory = loadedFactory();
        assertFalse(rows(factory).contains(" Paper"));

        // An entry for every weekday saved in the app, then the main screen is left.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) setting.findViewById(R.id.etName)).setText("Paper");
        setting.findViewById(R.id.swWeek).performClick();
        for (int toggle : new int[]{R.id.weeklySun, R.id.weeklyMon, R.id.weeklyTue, R.id.weeklyWed,
                R.id.weeklyThu, R.id.weeklyFri, R.id.weeklySat})
            setting.findViewById(toggle).performClick();
        // The save writes the row, but the factory keeps its old rows until onDataSetChanged.
        shadowOf(setting).clickMenuItem(R.id.miSave);

        // Three different triggers must each refresh the widget: leaving the main screen, the
        // daily alarm firing, and the system's date change.
        Runnable[] refreshes = {
                () -> main.pause(),
                () -> {
                    try {
                        alarms.peekNextScheduledAlarm().operation.send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new AssertionError(e);
                    }
                },
                () -> context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED))};
        for (Runnable refresh : refreshes) {
            // Cleared for each trigger, so every one must produce both calls itself.
            hostCalls.clear();
            refresh.run();
            // Runs the broadcasts and other work the trigger posted.
            shadowOf(Looper.getMainLooper()).idle();
            Object[] title = hostCalls.get("partiallyUpdateAppWidgetIds");
            // As the assertions read them, argument 1 holds the widget ids and argument 2 the
            // partial RemoteViews, which sets the title to today's date.
            assertArrayEquals(new int[]{id}, (int[]) title[1]);
            TextView label = ((RemoteViews) title[2]).apply(context, new FrameLayout(context)).findViewById(R.id.widgetTitleLabel);
            assertEquals(today(), label.getText().toString());
            Object[] changed = hostCalls.get("notifyAppWidgetViewDataChanged");
            assertArrayEquals(new int[]{id}, (int[]) changed[1]);
            assertEquals(R.id.widgetListView, changed[2]);
        }
        // The host answers the notice by reloading the list.
        factory.onDataSetChanged();
        // The new entry matches every weekday, so with the default two days it is listed under
        // today and under tomorrow: twice.
        assertEquals(2, Collections.frequency(rows(factory), " Paper"));
    }

    @Test
    public void removingLastWidgetCancelsAlarm()
    {
        TQBAppWidgetProvider provider = new TQBAppWidgetProvider();
        // Sent straight to the provider while no widget exists: enabling schedules the one alarm
        // and disabling cancels it.
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(1, alarms.getScheduledAlarms().size());
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // While a widget is still there, the alarm stays.
        widgets.createWidget(TQBAppWidgetProvider.class, R.layout.layout_widget);
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /**
     * Declared after context because field initialisers run in textual order; only occursOn is
     * used, so the second constructor argument is left null.
     */
    private final WidgetRemoteViewsFactory rule = new WidgetRemoteViewsFactory(context, null);

    private boolean occurs(int type, int enable, String month, int week, String number, int numberWeek, int day)
    {
        // id 1, an empty name and colour 0 are fixed, and date(day) gives that day of December
        // 2026.
        return rule.occursOn(new FlagEntry(1, "", type, enable, month, week, number, numberWeek, 0), date(day));
    }

    @Test
    public void occursOnMonthDaysAndWeekdays()
    {
        // December 2026 starts on a Tuesday.
        assertTrue(occurs(0, 1, "8,15-16", 0, "", 0, 15));
        // Month rule, enable 1: the 15th lies in 15-16, while the 14th is neither 8 nor in the
        // range.
        assertFalse(occurs(0, 1, "8,15-16", 0, "", 0, 14));
        // Weekday rule, enable 2 with bit 2: the 15th is a Tuesday and the 16th a Wednesday.
        assertTrue(occurs(0, 2, "", 1 << 2, "", 0, 15));
        assertFalse(occurs(0, 2, "", 1 << 2, "", 0, 16));
        // a rule whose switch is off does not count
        assertFalse(occurs(0, 2, "15", 0, "", 0, 15));
    }

    @Test
    public void occursOnNthWeekday()
    {
        // shared form: the 2nd Friday
        assertTrue(occurs(0, 4, "", 0, "2", 1 << 5, 11));
        // The 11th is the second Friday (days 8-14); the 18th is the third Friday, and the 10th is
        // a Thursday.
        assertFalse(occurs(0, 4, "", 0, "2", 1 << 5, 18));
        assertFalse(occurs(0, 4, "", 0, "2", 1 << 5, 10));
        // per-day form: 3rd Tuesday and 1st Friday; a day's weeks count only while its toggle is on
        String perDay = "\t\t3\t\t\t1\t\t";
        // The tab-separated string holds one field per weekday from Sunday, so field 2 is
        // Tuesday's 3 and field 5 is Friday's 1; the 15th is the third Tuesday and the 4th the
        // first Friday.
        assertTrue(occurs(0, 4, "", 0, perDay, (1 << 2) | (1 << 5), 15));
        assertTrue(occurs(0, 4, "", 0, perDay, (1 << 2) | (1 << 5), 4));
        // The 18th is the third Friday, not the first.
        assertFalse(occurs(0, 4, "", 0, perDay, (1 << 2) | (1 << 5), 18));
        // Without Tuesday's bit its field is ignored, so the 15th no longer counts.
        assertFalse(occurs(0, 4, "", 0, perDay, 1 << 5, 15));
    }

    @Test
    public void headerRowsNeverOccur()
    {
        // Types 1 and 2 never occur, even with every rule enabled and every day and week matching.
        assertFalse(occurs(1, 7, "1-31", 127, "1-5", 127, 15));
        assertFalse(occurs(2, 7, "1-31", 127, "1-5", 127, 15));
    }
}
