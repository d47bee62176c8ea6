/*
 * Keeps one SQLite table of schedule entries. On first creation it builds the table and inserts
 * seven sample rows in the device language, and an upgrade drops the table and rebuilds it.
 * Callers open it through getWritableDatabase, which runs onCreate or onUpgrade as needed and then
 * onOpen, where write-ahead logging is turned off from API 28 on. queryMaxId lets callers pick the
 * next _id. Readers fetch columns by position, so they depend on the column order set in onCreate.
 */
package com.software.backcasey.tqbwidget;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * TABLE_NAME names the only table, but the same name is also written literally in onCreate,
     * onUpgrade and SettingActivity's queries, so all of them must change together.
     */
    private static final String DATABASE_NAME = "tqb.db", TABLE_NAME = "tqb_list";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards stored
     * entries and reinserts the samples.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the largest value of the given column, which callers use to pick the next id. The
     * column name is spliced into the SQL text, so it must be an existing column name.
     */
    int queryMaxId(SQLiteDatabase db, String column)
    {
        Cursor c = db.rawQuery("SELECT MAX(" + column + ") FROM " + TABLE_NAME, null);
        // An aggregate query without GROUP BY returns exactly one row, so the move is not checked
        // before column 0 is read.
        c.moveToNext();
        int max = c.getInt(0);
        c.close();
        return max;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // type 1 marks a header row. enable is a bit set: 1 for month days, 2 for weekly days, 4
        // for nth-weekday rules. week and number_week are seven-bit weekday masks, with bit 0 for
        // Sunday.
        String query1 = "CREATE TABLE tqb_list(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL," +
                "type INTEGER NOT NULL," +
                "enable INTEGER NOT NULL," +
                "month TEXT," +
                "week INTEGER," +
                "number TEXT," +
                "number_week INTEGER," +
                "color INTEGER)";
        db.execSQL(query1);

        // The sample ids are given explicitly as 1 to 7. For example, row 5 has enable 3 with
        // month '8,18,28' and week 16, which is bit 4 (Thursday). Row 6 has number '2' with
        // number_week 32, which is bit 5 (Friday).
        String insertJPN = "insert into tqb_list values " +
                        "(1,'ゴミ収集日(サンプル)',   1,0,'',0,'',0,-9079435), " +
                        "(2,'燃えるゴミ',   0,2,'',18,'',0,-3790808), " +
                        "(3,'燃やさないゴミ',0,2,'',8,'',0,-12245088), " +
                        "(4,'特売日・発売日',     1,0,'',0,'',0,-9079435)," +
                        "(5,'五日堂全品100円', 0,3,'8,18,28',16,'',0,-16746133)," +
                        "(6,'少年キャベジン発売日',0,5,'3',0,'2',32,-278483)," +
                        "(7,'全て横スワイプで消せます', 1,0,'',0,'',0,-9079435)";
        String insertENG = "insert into tqb_list values " +
                "(1,'Garbage pickup (sample data)',   1,0,'',0,'',0,-9079435), " +
                "(2,'Burnable',   0,2,'',18,'',0,-3790808), " +
                "(3,'Cans',0,2,'',8,'',0,-12245088), " +
                "(4,'Bargain',     1,0,'',0,'',0,-9079435)," +
                "(5,'FLYz ALL-ITEM $5', 0,3,'8,18,28',16,'',0,-16746133)," +
                "(6,'NES magazine',0,5,'3',0,'2',32,-278483)," +
                "(7,'ALL ITEMS CAN BE DELETED by swipe', 1,0,'',0,'',0,-9079435)";
        // The Japanese samples are used only when the default locale equals Locale.JAPAN, meaning
        // both language and country match. Japanese with any other region gets the English rows.
        Boolean isJapanese = Locale.getDefault().equals(Locale.JAPAN);
        db.execSQL(isJapanese?insertJPN:insertENG);

    }

    /**
     * This empty override stops a lower version number from throwing, and it leaves the table
     * unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {}

    @Override
    public void onOpen (SQLiteDatabase db)
    {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= 28) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade throws away every stored row and runs onCreate again. An SQL failure is only
        // printed, and the database stays in whatever state it reached.
        try {
            String delete="DROP TABLE IF EXISTS tqb_list";
            db.execSQL(delete);
            onCreate(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
