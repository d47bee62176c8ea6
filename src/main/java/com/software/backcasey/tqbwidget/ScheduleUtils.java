/*
 * Static helpers for calendar fields and typed day lists. parseDayList turns text such as "1,3-5"
 * into a sorted list with no duplicates, isOutOfRange checks the ends of that list, and formatDate
 * renders a date together with its nth-weekday position. The weekday names are loaded from string
 * resources when the class is first initialized, so MyApp's context must be available before any
 * member is used.
 */
package com.software.backcasey.tqbwidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScheduleUtils
{
    /**
     * Index 0 is Sunday and index 6 is Saturday. This matches the DAY_OF_WEEK value from
     * getCalendarField and the bit order of the weekday masks.
     */
    public static final String[] weekdayNames = {
            MyApp.getContext().getString(R.string.Sunday),
            MyApp.getContext().getString(R.string.Monday),
            MyApp.getContext().getString(R.string.Tuesday),
            MyApp.getContext().getString(R.string.Wednesday),
            MyApp.getContext().getString(R.string.Thursday),
            MyApp.getContext().getString(R.string.Friday),
            MyApp.getContext().getString(R.string.Saturday)};
    /**
     * Index 0 is a placeholder so that the 1-based month from getCalendarField indexes the array
     * directly; for example, 1 gives "Jan".
     */
    public static final String[] monthNames = {"-", "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Gives which occurrence of its weekday a date is in its month: dates 1–7 give 1, 8–14 give 2,
     * and 29–31 give 5.
     */
    public static int weekOfMonth(int date)
    {
        return ((date - 1) / 7) + 1;
    }

    private static boolean isInteger(String s)
    {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Compares only the first and last elements, so the list must be sorted and non-empty.
     * parseDayList returns a sorted list, and callers check for emptiness first.
     */
    public static boolean isOutOfRange(List<Integer> days, Integer min, int max)
    {
        return days.get(0) < min || days.get(days.size() - 1) > max;
    }

    public static List<Integer> parseDayList(String days)
    {
        List<Integer> result = new ArrayList<>();
        // Limit 0 drops trailing empty pieces. Empty pieces between commas fail isInteger and are
        // ignored.
        for (String tmp: days.split(FlagEntry.ELEMENT_SEPARATOR, 0)) {
            // A piece made only of dashes splits into nothing and is skipped. "5-3" and "3-5" both
            // add 3, 4 and 5. In "1-2-3" the parts after the second are ignored, and a non-numeric
            // side such as in "-5" drops the whole range.
            String[] range = tmp.split("-", 0);
            if (range.length == 0)
                continue;
            if (range.length > 1) {
                if (isInteger(range[0]) && isInteger(range[1])) {
                    int first = Integer.parseInt(range[0]), second = Integer.parseInt(range[1]);
                    int min = Math.min(first, second);
                    int max = Math.max(first, second);
                    for (; min <= max; min++) {
                        // Values already added by earlier pieces are not added again, so "1,1-2"
                        // gives [1, 2].
                        if (!result.contains(min))
                            result.add(min);
                    }
                }
            } else if (isInteger(range[0])) { // no '-' was found
                int val = Integer.parseInt(range[0]);
                if (!result.contains(val))
                    result.add(val);
            }
        }
        // Sorting puts the minimum first and the maximum last, which is what isOutOfRange reads.
        Collections.sort(result);
        return result;
    }

    /**
     * The adjusted month indexes monthNames and the adjusted weekday indexes weekdayNames without
     * any further offset. Any other field is returned unchanged.
     */
    public static int getCalendarField(Calendar c, int field)
    {
        int val = c.get(field);
        // month becomes 1-based, day of week becomes 0-based
        if (field == Calendar.MONTH) {
            ++val;
        }
        if (field == Calendar.DAY_OF_WEEK) {
            --val;
        }
        return val;
    }

    public static String formatDate(Calendar c)
    {
        // The Japan locale uses month/date order. Other locales use the short English month name.
        // Both then add the occurrence number and weekday name; for example, a Friday on the 9th
        // gives occurrence 2.
        Boolean isJapanese = Locale.getDefault().equals(Locale.JAPAN);
        if (isJapanese)
            return getCalendarField(c, Calendar.MONTH) + "/" + getCalendarField(c, Calendar.DATE) + " (" +
                    MyApp.getContext().getString(R.string.summary_number) +
                    weekOfMonth(getCalendarField(c, Calendar.DATE)) +
                    weekdayNames[getCalendarField(c, Calendar.DAY_OF_WEEK)] + ")";
        else
            return monthNames[getCalendarField(c, Calendar.MONTH)] + " " + getCalendarField(c, Calendar.DATE) + " (" +
                    MyApp.getContext().getString(R.string.summary_number) +
                    weekOfMonth(getCalendarField(c, Calendar.DATE)) + " " +
                    weekdayNames[getCalendarField(c, Calendar.DAY_OF_WEEK)] + ")";

    }

}
