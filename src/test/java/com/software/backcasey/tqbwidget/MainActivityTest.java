/*
 * Drives MainActivity under Robolectric with real touch events and checks the screen against
 * tqb_list. JUnit builds a new instance for every test, so each test gets a fresh, set-up activity
 * from the field initialisers. row, touch and drag turn positions and offsets into MotionEvents
 * dispatched to the RecyclerView, advancing the main looper's clock so that ItemTouchHelper and
 * the animations can run. editAndSave plays SettingActivity's part of the add and edit round trip.
 * storedNames reads the table directly, so the tests see what was written and not only what is
 * shown.
 */
package com.software.backcasey.tqbwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.software.backcasey.tqbwidget.appWidget.TQBAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen as the launcher starts it, with SettingActivity opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final RecyclerView list = activity.findViewById(R.id.recyclerView);

    /** The names in tqb_list, in _id order. */
    static List<String> storedNames(Context context)
    {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM tqb_list ORDER BY _id", null);
        while (c.moveToNext())
            names.add(c.getString(0));
        c.close();
        db.close();
        return names;
    }

    static void idle(long millis)
    {
        // Runs every main-looper task that falls due within the next millis, moving the looper's
        // clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RecyclerView.ViewHolder row(int position)
    {
        // A holder exists only for a laid-out row, so the row is scrolled into view and layout is
        // given time to run first; otherwise the lookup returns null.
        list.scrollToPosition(position);
        idle(10);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void touch(int action, float x, float y)
    {
        // Down time and event time are both now; the 20 ms idle after each event lets the touch
        // helper's posted work run before the next event arrives.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(20);
    }

    /** Presses at (x, y) inside the row at position, moves by (dx, dy) in steps and lets go. */
    private void drag(int position, float x, float y, float dx, float dy, int steps)
    {
        View row = row(position).itemView;
        // x and y are given inside the row; adding the row's left and top turns them into the
        // RecyclerView coordinates that dispatchTouchEvent expects.
        x += row.getLeft();
        y += row.getTop();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Moves in equal steps, with the last one at the full offset: dy 120 in 10 steps moves to
        // 12, 24, up to 120.
        for (int i = 1; i <= steps; i++)
            touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void dragByHandle(int position, float dy, int steps)
    {
        View handle = row(position).itemView.findViewById(R.id.imageview_reorder);
        // Presses the centre of the handle, wherever it sits in the row; the following second of
        // idle lets the drop settle before the table is read.
        drag(position, handle.getLeft() + handle.getWidth() / 2f, handle.getTop() + handle.getHeight() / 2f, 0, dy, steps);
        idle(1000);
    }

    private void swipe(int position)
    {
        // Starts 20 px inside the row's top-left corner and moves right by the list's full width
        // in 10 steps, which the test shows is enough for the swipe to complete.
        drag(position, 20, 20, list.getWidth(), 0, 10);
    }

    /** Runs the SettingActivity that the main screen started, lets edit fill it, saves and returns. */
    private void editAndSave(Intent started, Edit edit)
    {
        // Built from the very intent MainActivity started, so an ID extra reaches the editor just
        // as it would on a device.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        edit.fill(setting);
        shadowOf(setting).clickMenuItem(R.id.miSave);
        // The activity only finishes on a save that passed validation.
        assertTrue(setting.isFinishing());
        // Hands SettingActivity's result code and data to MainActivity.onActivityResult, which
        // reloads the list only on RESULT_OK.
        shadowOf(activity).receiveResult(started, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    interface Edit
    {
        void fill(SettingActivity setting);
    }

    @Test
    public void listsSeededRows()
    {
        // Seven rows come from the seeded data; position 0 is bound to a SectionViewHolder.
        assertEquals(7, list.getAdapter().getItemCount());
        SectionViewHolder header = (SectionViewHolder) row(0);
        assertEquals("Garbage pickup (sample data)", header.headerLabel.getText().toString());
        ItemViewHolder item = (ItemViewHolder) row(4);
        assertEquals("FLYz ALL-ITEM $5", item.titleView.getText().toString());
        // The flags line is FlagEntry's summary: month days first, then the weekday rule.
        assertEquals("Days 8,18,28 Every Thu", item.flagsView.getText().toString());
        assertEquals(-16746133, ((ColorDrawable) item.titleView.getBackground()).getColor());
        assertEquals("NES magazine", ((ItemViewHolder) row(5)).titleView.getText().toString());
        assertEquals("Days 3 #2Fri", ((ItemViewHolder) row(5)).flagsView.getText().toString());
    }

    @Test
    public void addActionSavesNewRowAndListsIt()
    {
        shadowOf(activity).clickMenuItem(R.id.miAdd);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // No ID extra means a new entry; it gets the next _id and so is listed last, at position
        // 7.
        assertFalse(started.hasExtra("ID"));
        editAndSave(started, setting -> {
            ((EditText) setting.findViewById(R.id.etName)).setText("Paper");
            // The month rule is switched on before its field is filled.
            setting.findViewById(R.id.swMonth).performClick();
            ((EditText) setting.findViewById(R.id.etMonth)).setText("1,15");
        });

        assertEquals("Paper", storedNames(activity).get(7));
        ItemViewHolder added = (ItemViewHolder) row(7);
        assertEquals("Paper", added.titleView.getText().toString());
        assertEquals("Days 1,15", added.flagsView.getText().toString());
    }

    @Test
    public void tappingRowEditsIt()
    {
        row(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Row 1 is the seeded row with _id 2, and the tap passes that id on.
        assertEquals(2, started.getIntExtra("ID", 0));
        editAndSave(started, setting -> {
            EditText name = setting.findViewById(R.id.etName);
            assertEquals("Burnable", name.getText().toString());
            assertTrue(((CompoundButton) setting.findViewById(R.id.swWeek)).isChecked());
            assertTrue(((CompoundButton) setting.findViewById(R.id.weeklyMon)).isChecked());
            assertTrue(((CompoundButton) setting.findViewById(R.id.weeklyThu)).isChecked());
            assertFalse(((CompoundButton) setting.findViewById(R.id.weeklyTue)).isChecked());
            name.setText("Burnable waste");
        });

        // The count stays 7: an edit updates the row in place and adds none.
        assertEquals("Burnable waste", storedNames(activity).get(1));
        assertEquals(7, storedNames(activity).size());
        assertEquals("Burnable waste", ((ItemViewHolder) row(1)).titleView.getText().toString());
    }

    @Test
    public void draggingHandleSwapsIdsAndOrderSurvivesReload()
    {
        // Moving 1.2 row heights down passes the neighbour; storedNames orders by _id, so the
        // expected list shows that the swap is in the ids themselves.
        dragByHandle(1, row(1).itemView.getHeight() * 1.2f, 10);
        assertEquals(Arrays.asList("Garbage pickup (sample data)", "Cans", "Burnable"), storedNames(activity).subList(0, 3));

        // A quick drag passes two rows in a single move (the first of the two steps only hands the
        // touch to the drag); the rows in between move up one place.
        dragByHandle(1, row(2).itemView.getBottom() - row(1).itemView.getTop() + 2, 2);
        assertEquals(Arrays.asList("Garbage pickup (sample data)", "Burnable", "Bargain", "Cans"), storedNames(activity).subList(0, 4));
        // A fresh activity reads the table again, so Cans at position 3 shows that the new order
        // was stored.
        RecyclerView reloaded = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerView);
        assertEquals("Cans", ((ItemViewHolder) reloaded.findViewHolderForAdapterPosition(3)).titleView.getText().toString());
    }

    @Test
    public void swipeDeletesWithUndo()
    {
        // A tap on a row while it is being removed is ignored.
        View removing = row(1).itemView;
        swipe(1);
        // The removal is animated, and the count drops only after the swipe has finished, which
        // takes a varying number of frames.
        while (list.getAdapter().getItemCount() == 7)
            idle(10);
        removing.performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle(1000);
        assertEquals(6, list.getAdapter().getItemCount());
        // The Snackbar's own view ids from the material library locate its message and its undo
        // action.
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Burnable deleted", message.getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(1000);
        // Undo puts the row back at its old position, and the table still holds 7 rows, so the
        // delete was only pending until then.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Burnable", ((ItemViewHolder) row(1)).titleView.getText().toString());
        assertEquals(7, storedNames(activity).size());

        // The snackbar timing out writes the delete.
        swipe(1);
        // Twelve seconds outlasts the snackbar, and its dismissal writes the delete.
        idle(12000);
        assertFalse(storedNames(activity).contains("Burnable"));

        // Leaving the screen writes a pending delete, then asks the widget to update.
        swipe(1);
        idle(1000);
        // Pausing the controller runs MainActivity.onPause while the snackbar is still showing.
        controller.pause();
        idle(1000);
        assertFalse(storedNames(activity).contains("Cans"));
        // The first broadcast sent is the widget update, addressed explicitly to the provider.
        Intent update = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(TQBAppWidgetProvider.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void daysDialogStoresValueOnOkOnly()
    {
        // Runs twice, OK first and then Cancel, so the second pass opens on the value the first
        // one stored.
        for (boolean ok : new boolean[]{true, false}) {
            shadowOf(activity).clickMenuItem(R.id.miDaysNum);
            idle(10);
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("DAYS_NUM")).getDialog();
            TextView value = dialog.findViewById(R.id.numValue);
            // Progress 3 shows 5 and progress 0 shows 2, so the label is the progress plus 2; on
            // opening it shows the stored value, 2 by default.
            assertEquals(ok ? "2" : "5", value.getText().toString());
            ((SeekBar) dialog.findViewById(R.id.numBar)).setProgress(ok ? 3 : 0);
            assertEquals(ok ? "5" : "2", value.getText().toString());
            dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(10);
            // After Cancel the preference keeps the 5 from the OK pass, although the bar was moved
            // down to 2.
            assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("DAYS_NUM", 2));
        }
    }
}
