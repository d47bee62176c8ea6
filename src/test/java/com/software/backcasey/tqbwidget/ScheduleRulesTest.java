/*
 * Checks ScheduleUtils' parsing and range rules and FlagEntry's summary on fixed inputs, without
 * any screen.
 */
package com.software.backcasey.tqbwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules that the list, the editor's validation and the widget rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest
{
    @Test
    public void parseDayListSortsRangesAndSkipsJunk()
    {
        // The reversed range 10-8 still expands to 8, 9 and 10, the non-number x is skipped, and
        // the result comes back sorted.
        assertEquals(Arrays.asList(3, 8, 9, 10), ScheduleUtils.parseDayList("3,10-8,x"));
        assertEquals(Arrays.asList(1, 2, 3, 5), ScheduleUtils.parseDayList("1-3-5,2,-4,5-"));
        assertEquals(Collections.emptyList(), ScheduleUtils.parseDayList(""));
    }

    @Test
    public void isOutOfRangeComparesBothEnds()
    {
        // Both bounds are inclusive: 1 and 31 pass against 1..31, while 0 or 32 at either end
        // fails.
        assertFalse(ScheduleUtils.isOutOfRange(Arrays.asList(1, 31), 1, 31));
        assertTrue(ScheduleUtils.isOutOfRange(Arrays.asList(0, 5), 1, 31));
        assertTrue(ScheduleUtils.isOutOfRange(Arrays.asList(5, 32), 1, 31));
    }

    @Test
    public void weekOfMonthCountsSevenDayBlocks()
    {
        // Days 1-7 are week 1, 8-14 week 2 and 29-31 week 5, counted in sevens from the 1st.
        assertEquals(1, ScheduleUtils.weekOfMonth(7));
        assertEquals(2, ScheduleUtils.weekOfMonth(8));
        assertEquals(5, ScheduleUtils.weekOfMonth(29));
    }

    @Test
    public void buildSummaryJoinsEnabledRules()
    {
        // month and a shared nth week for Friday
        assertEquals("Days 3 #2Fri", new FlagEntry(6, "", 0, 5, "3", 0, "2", 32, 0).buildSummary());
        // per-day nth weeks, as SettingActivity saves them
        assertEquals("#1Sun#2,4Fri",
                new FlagEntry(9, "", 0, 4, "", 0, "1\t\t\t\t\t2,4\t\t", 33, 0).buildSummary());
        // the week rule without days, and rules whose switch is off, add nothing
        assertEquals("Every Mon", new FlagEntry(9, "", 0, 2, "5", 2, "1", 1, 0).buildSummary());
        // With enable 0 every rule is off, so the summary is empty. In enable, bit 1 is month
        // days, 2 is weekdays and 4 is nth week; the week and numberWeek masks use bit 0 for
        // Sunday, so 32 is Friday and 33 is Sunday plus Friday.
        assertEquals("", new FlagEntry(9, "", 0, 2, "", 0, "", 0, 0).buildSummary());
    }
}
