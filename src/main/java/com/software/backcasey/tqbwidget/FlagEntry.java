/*
 * Holds one stored schedule row, field for field with the table columns. Only the id can change
 * after construction. buildSummary turns the row into readable text by reading the enable bits and
 * the two weekday masks. It takes its labels from MyApp's context and its day names from
 * ScheduleUtils.weekdayNames.
 */
package com.software.backcasey.tqbwidget;

public class FlagEntry
{
    /**
     * Used for the max-id query. SQLite matches column names without regard to case, so this
     * addresses the _id column.
     */
    static final String KEY_ID = "_ID";
    /**
     * ELEMENT_SEPARATOR splits day lists such as "8,18,28". VALUE_SEPARATOR joins the seven
     * per-weekday strings stored in number.
     */
    static final String ELEMENT_SEPARATOR = ",", VALUE_SEPARATOR = "\t";
    private int id;
    private String name;
    private int type;
    /**
     * Bit 0 turns on month days, bit 1 weekly days, and bit 2 nth-weekday rules.
     */
    private int enable;
    private String month;
    /**
     * Bit 0 is Sunday through bit 6 Saturday, the same order as ScheduleUtils.weekdayNames.
     * numberWeek uses the same layout.
     */
    private int week;
    private String number;
    private int numberWeek;
    private int color;

    public FlagEntry(int id, String name, int type, int enable, String month, int week,
                     String number, int numberWeek, int color)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.enable = enable;
        this.month = month;
        this.week = week;
        this.number = number;
        this.numberWeek = numberWeek;
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Builds up to three parts in a fixed order (month, weekly, nth-weekday), with a space between
     * non-empty parts. A part is skipped when its enable bit is clear, and the weekly and nth
     * parts are also skipped when their mask is 0. For example, enable 5, month "8,18", numberWeek
     * 32 and number "2" give the month label with "8,18", a space, then the nth label, "2" and
     * Friday's name.
     */
    public String buildSummary()
    {
        StringBuilder summary = new StringBuilder();

        if ((enable & 0x1) == 0x1) {
            summary.append(MyApp.getContext().getString(R.string.summary_month));
            summary.append(month);
        }

        if (((enable >> 1) & 0x1) == 0x1 && week != 0) {
            if (summary.length() > 0)
                summary.append(" ");
            summary.append(MyApp.getContext().getString(R.string.summary_week));
            for (int i=0; i<7; i++) {
                if (((week >> i) & 0x1) == 0x1)
                    summary.append(ScheduleUtils.weekdayNames[i]);
            }
        }
        if (((enable >> 2) & 0x1) == 0x1 && numberWeek != 0) {
            if (summary.length() > 0)
                summary.append(" ");
            // Limit -1 keeps trailing empty strings. A value saved by SettingActivity ends with a
            // tab after each of its seven fields, so it splits into eight parts and index i
            // matches weekday i. A single-element result is the sample-data form, and that one
            // value is reused for every selected weekday.
            String[] arrayStr = number.split(VALUE_SEPARATOR, -1);
            for (int i=0; i<7; i++) {
                if (((numberWeek >> i) & 0x1) == 0x1) {
                    summary.append(MyApp.getContext().getString(R.string.summary_number));
                    if (arrayStr.length == 1)
                        summary.append(arrayStr[0]);
                    else
                        summary.append(arrayStr[i]);
                    summary.append(ScheduleUtils.weekdayNames[i]);
                }
            }
        }

        return summary.toString();
    }

    public int getId() {
        return id;
    }

    public String getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getNumberWeek() {
        return numberWeek;
    }

    public int getType() {
        return type;
    }

    public int getWeek() {
        return week;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Copies every field, including the id.
     */
    FlagEntry(FlagEntry src)
    {
        this(src.id, src.name, src.type, src.enable,
                src.month, src.week, src.number, src.numberWeek, src.color);
    }
}
