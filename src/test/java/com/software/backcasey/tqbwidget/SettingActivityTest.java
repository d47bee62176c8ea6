/*
 * Exercises SettingActivity's validation, header mode, colour picker and about menu through its
 * views, then reads what a save wrote straight from tqb_list. The activity is built without an
 * intent, so every successful save adds a row. With the seven seeded rows already present, the
 * first added row gets _id 8, and savedRow looks up that id.
 */
package com.software.backcasey.tqbwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * SettingActivity opened for a new entry, as the main screen's add action opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
    private final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

    private EditText input(int id)
    {
        return activity.findViewById(id);
    }

    private void click(int id)
    {
        activity.findViewById(id).performClick();
    }

    private boolean save()
    {
        shadowOf(activity).clickMenuItem(R.id.miSave);
        // A save that passes validation finishes the activity, so isFinishing tells a stored row
        // from a rejected one.
        return activity.isFinishing();
    }

    /** The columns type, enable and color of the row with _id 8, the first one added. */
    private int[] savedRow()
    {
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT type, enable, color FROM tqb_list WHERE _id = ?", new String[]{"8"});
        // null while no row with _id 8 exists, that is, before anything has been saved.
        int[] row = c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1), c.getInt(2)} : null;
        c.close();
        db.close();
        return row;
    }

    @Test
    public void invalidInputKeepsScreenOpenWithErrorOnField()
    {
        // An empty name refuses the save and sets the error on the name field.
        assertFalse(save());
        assertNotNull(input(R.id.etName).getError());

        input(R.id.etName).setText("Paper");
        click(R.id.swMonth);
        // Day 0 is rejected, and the error lands on the month field.
        input(R.id.etMonth).setText("0,15");
        assertFalse(save());
        assertNotNull(input(R.id.etMonth).getError());

        // Switched off, the month field is no longer checked; an enabled day's nth week is.
        click(R.id.swMonth);
        click(R.id.swNumber);
        click(R.id.numberFri);
        // Only the checked day's week field is enabled, so Monday's stays disabled.
        assertFalse(input(R.id.etNumberMon).isEnabled());
        input(R.id.etNumberFri).setText("6");
        assertFalse(save());
        assertNotNull(input(R.id.etNumberFri).getError());
        // None of the failed saves wrote a row.
        assertNull(savedRow());

        input(R.id.etNumberFri).setText("2");
        assertTrue(save());
        // enable 4 is the nth-week rule alone, because the month switch was turned off again.
        assertEquals(4, savedRow()[1]);
    }

    @Test
    public void headerHidesRulesAndSavesAsSection()
    {
        click(R.id.cbHeader);
        // Checking the header box hides the rule section, after which a save needs only a name.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_flags).getVisibility());
        input(R.id.etName).setText("Recycling");
        assertTrue(save());
        // Stored type 1 shows up in MainActivity as view type 2 at position 7, the new last row.
        assertEquals(1, savedRow()[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemViewType(7));
    }

    @Test
    public void chosenColourIsPreviewedAndSaved()
    {
        click(R.id.btnColor);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridLayout swatches = findGrid(picker.getWindow().getDecorView());
        // The first swatch is red, and picking it closes the picker.
        swatches.getChildAt(0).performClick();
        assertFalse(picker.isShowing());

        int red = 0xFFC62828;
        // The colour button's background becomes a GradientDrawable in the chosen colour, and the
        // same ARGB int is saved in the color column.
        GradientDrawable preview = (GradientDrawable) activity.findViewById(R.id.btnColor).getBackground();
        assertEquals(red, preview.getColor().getDefaultColor());
        input(R.id.etName).setText("Paper");
        assertTrue(save());
        assertEquals(red, savedRow()[2]);
    }

    private static GridLayout findGrid(View view)
    {
        // Searches depth first, checking a view before its children and the children in index
        // order; it returns the first GridLayout found, or null if there is none.
        if (view instanceof GridLayout)
            return (GridLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridLayout grid = findGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null)
                return grid;
        }
        return null;
    }

    @Test
    public void aboutItemOpensAboutScreen()
    {
        shadowOf(activity).clickMenuItem(R.id.miAbout);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The about text is the app name, a line break, then the version string.
        assertEquals("TQB Widget\nVersion 1.0", ((TextView) about.findViewById(R.id.tvAbout)).getText().toString());
    }
}
