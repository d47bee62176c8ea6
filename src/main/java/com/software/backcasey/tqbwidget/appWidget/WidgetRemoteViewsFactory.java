package com.software.backcasey.tqbwidget.appWidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.software.backcasey.tqbwidget.FlagEntry;
import com.software.backcasey.tqbwidget.MyApp;
import com.software.backcasey.tqbwidget.R;
import com.software.backcasey.tqbwidget.ScheduleUtils;
import com.software.backcasey.tqbwidget.TqbContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private SharedPreferences prefs;
    private List<FlagEntry> items = new ArrayList<>();

    /**
     * Decides whether an entry falls on the given date. Headers and other non-zero types never
     * match. Bits of getEnable: bit 0 = monthly day list, bit 1 = weekday mask, bit 2 =
     * week-of-month with weekday. Any one match is enough.
     */
    boolean occursOn(FlagEntry item, Calendar date) {
        if (item.getType() != 0) return false;

        int flag = item.getEnable();
        boolean everyMonth = ((flag >> 0) & 1) == 1;
        boolean everyWeek = ((flag >> 1) & 1) == 1;
        boolean everyNumberWeek = ((flag >> 2) & 1) == 1;

        //Check every month
        if (everyMonth) {
            String days = item.getMonth();
            List<Integer> daysList = ScheduleUtils.parseDayList(days);
            //compare date
            for (Integer i:daysList) {
                if (i == ScheduleUtils.getCalendarField(date, Calendar.DAY_OF_MONTH)) return true;
            }
        }

        //Check every week
        if (everyWeek) {
            for (int i=0; i<7; i++) {
                // Bit i set means the entry occurs where getCalendarField for DAY_OF_WEEK returns
                // i.
                if (((item.getWeek() >> i) & 1) == 1) { //event occurs on this day
                    if (i == ScheduleUtils.getCalendarField(date, Calendar.DAY_OF_WEEK))
                        return true;
                }
            }
        }

        //Check Number week
        if (everyNumberWeek) {
            String numberDays = item.getNumber();
            // The limit -1 keeps trailing empty fields, so "a\t\t\t\t\t\t" still yields seven
            // entries, one per weekday.
            String[] numberDaysArray = numberDays.split("\t",-1);
            // A single field means one week list is shared by all weekdays selected in
            // getNumberWeek.
            if (numberDaysArray.length == 1) {
                //all choice boxes in fragment "same"
                List<Integer> daysList = ScheduleUtils.parseDayList(numberDays);
                for (Integer i : daysList) {
                    if (i == ScheduleUtils.weekOfMonth(ScheduleUtils.getCalendarField(date, Calendar.DAY_OF_MONTH))) {
                        //Matching which week; then compare day of week {Mon,Tue,..}
                        for (int j=0; j<7; j++) {
                            if (((item.getNumberWeek() >> j) & 1) == 1) { //event occurs on this day
                                if (j == ScheduleUtils.getCalendarField(date, Calendar.DAY_OF_WEEK))
                                    return true;
                            }
                        }
                    }
                }
            }
            else {//each day fragment has seperate parameter string
                // Per-day form: field j holds the week list for weekday j, so at least seven
                // fields are required.
                for (int j=0; j<7; j++) {
                    List<Integer> daysList = ScheduleUtils.parseDayList(numberDaysArray[j]);
                    for (Integer i:daysList) {
                        if (i == ScheduleUtils.weekOfMonth(ScheduleUtils.getCalendarField(date, Calendar.DAY_OF_MONTH))
                                && ((item.getNumberWeek() >> j) & 1) == 1) {
                            //matches week of month; check if has this day of week
                            if (j == ScheduleUtils.getCalendarField(date, Calendar.DAY_OF_WEEK))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onDataSetChanged() {
        if (items.size() != 0) items.clear();

        // Clears the widget host's calling identity so the query runs as this app. It is restored
        // after the cursor is closed.
        final long cIdentity=Binder.clearCallingIdentity();
        Uri uri = TqbContract.contentUri;

        Cursor cursor = context.getContentResolver().query(uri,null, null,
                null, TqbContract._ID+" ASC");

        List<FlagEntry> cursorItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column indexes follow the table's column order (query with a null projection) and
            // the constructor's argument order. Both must change together.
            cursorItems.add(new FlagEntry(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getString(6),
                    cursor.getInt(7),
                    cursor.getInt(8)
            ));
        }

        //Get current date as calendar
        Calendar today = Calendar.getInstance();
        // Number of days shown, starting with today. The default 2 means today and tomorrow.
        int loopTimes = prefs.getInt("DAYS_NUM", 2);
        for (int i=0; i<loopTimes; i++) {
            boolean hasEvent = false;
            for (FlagEntry item : cursorItems) {
                if (occursOn(item, today)) {
                    hasEvent = true;
                    items.add(item);
                }
            }
            // A day with no matches gets a type 0 placeholder row so it still appears in the list.
            if (!hasEvent) {
                String noEventLabel = MyApp.getContext().getString(R.string.no_event);
                FlagEntry item = new FlagEntry(
                        0, noEventLabel,0, 0,"", 0,"",
                        0, 0);
                items.add(item);
            }
            //Add header for the next day
            today.add(Calendar.DATE, 1);
            // A header is added before each following day but not after the last. For example, 3
            // days gives: today's rows, the tomorrow header and rows, then the day-after-tomorrow
            // header and rows.
            if (i < loopTimes-1) {
                String offset = "";
                // Labels beyond the second use i+1 as a count. For example, i = 2 gives "3" plus
                // the dayafter text, for today+3, which matches the date already advanced above.
                if (i == 0) offset = MyApp.getContext().getString(R.string.tomorrow);
                else if (i == 1) offset = MyApp.getContext().getString(R.string.dayaftertomorrow);
                else offset = (i+1)+MyApp.getContext().getString(R.string.dayafter);
                FlagEntry dummyItem = new FlagEntry(
                        0, offset + ScheduleUtils.formatDate(today),2, 0,"", 0,"",
                        0, 0);
                items.add(dummyItem);
            }
        }
        cursor.close();
        // We have cleared the calling identity. Restoring it.
        Binder.restoreCallingIdentity(cIdentity);
    }

    @Override
    public void onDestroy() {
        // In onDestroy() you should tear down anything that was setup for your data source
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // Given the position (index) of the item in the data source, return a RemoteViews
    // object/layout that will represent the view shown in this position in the list.
    // The RemoteViews layout returned here will go to the RemoteAdapter (our data source)
    @Override
    public RemoteViews getViewAt(int position) {
        if (position == -1 || items.size() == 0) return null; //Return null if no data
        // Init new remote views from the list item layout.
        // We customize it later with the item data.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_list_item);
        // Update the TextView with the data from the item.
        String s = items.get(position).getName();
        // Header rows share the item layout and differ only in colours and text size.
        if (items.get(position).getType() == 2) {
            //section header color
            views.setTextColor(R.id.widgetItemLabel, Color.BLACK);
            views.setInt(R.id.widgetItemLabel, "setBackgroundColor", Color.parseColor("#dddddd"));
            views.setFloat(R.id.widgetItemLabel, "setTextSize", 10.0f);
        }
        else {
            views.setTextColor(R.id.widgetItemLabel, Color.WHITE);
            views.setInt(R.id.widgetItemLabel, "setBackgroundColor", items.get(position).getColor());
            views.setFloat(R.id.widgetItemLabel, "setTextSize", 12.0f);
            // The leading space indents entries under their headers.
            s = " " + s;
        }
        views.setTextViewText(R.id.widgetItemLabel, s);

        Intent intent = new Intent();
        // Becomes an extra on the MainActivity intent through the template set in onUpdate.
        intent.putExtra("DDD", items.get(position).getName());
        views.setOnClickFillInIntent(R.id.widgetItemContainer, intent);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null; // Use the default loading view
    }

    @Override
    public int getViewTypeCount() {
        return 1; // Treat all items in the list the same
    }

    @Override
    public long getItemId(int position) {
        // the row id of the item; not unique in this list (see hasStableIds)
        return items.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false; // headers and placeholders all have id 0, and an entry may recur.
    }
}
