/*
 * Lists every tqb_list row in a RecyclerView backed by TqbListAdapter and keeps that list in step
 * with the database. onCreate opens one writable database, which the adapter also receives for its
 * own writes. It wires an ItemTouchHelper with ReorderCallback for drags and swipes, then loads
 * the rows. Adding or tapping a row starts SettingActivity for a result, and only an OK result
 * reloads the list. Pausing settles any pending delete before broadcasting a widget update, and
 * the database is closed only in onDestroy.
 */
package com.software.backcasey.tqbwidget;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.backcasey.tqbwidget.appWidget.TQBAppWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: every row of tqb_list in _id order, the same order the widget uses. A tap
 * opens the row in SettingActivity; rows are reordered by their handle and deleted by a swipe.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * One request code serves both add and edit, so a single check in onActivityResult covers
     * both.
     */
    private static final int REQUEST_SETTING = 1;

    private SQLiteDatabase database;
    private TqbListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        database = new DatabaseHelper(this).getWritableDatabase();
        // A tap passes the row's id as the ID extra; the add action sends no extra at all, and
        // SettingActivity then saves a new row.
        adapter = new TqbListAdapter() {
            @Override
            protected void onItemClick(int id) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.putExtra("ID", id);
                startActivityForResult(intent, REQUEST_SETTING);
            }
        };
        adapter.setDatabase(database);
        // The helper must be attached to the same RecyclerView the adapter serves, or drags and
        // swipes on its rows are not seen.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ReorderCallback(adapter));
        adapter.setItemTouchHelper(touchHelper);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
        loadItems();
    }

    private void loadItems()
    {
        List<FlagEntry> entries = new ArrayList<>();
        // Ascending _id is the display order, so a new order only survives a reload if the ids
        // themselves are rewritten.
        Cursor c = database.query("tqb_list", null, null, null, null, null, TqbContract._ID + " ASC");
        while (c.moveToNext()) {
            // Columns are read by index, so FlagEntry's argument order must match the table's
            // column order: _id, name, type, enable, month, week, number, the nth-week day mask,
            // color.
            entries.add(new FlagEntry(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3),
                    c.getString(4), c.getInt(5), c.getString(6), c.getInt(7), c.getInt(8)));
        }
        c.close();
        adapter.setItems(entries);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the list as it was.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK)
            loadItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.miAdd:
                startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
                return true;
            case R.id.miDaysNum:
                DaysNumDialogFragment.newInstance().show(getSupportFragmentManager(), "DAYS_NUM");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A pending delete is written before the widget is asked to show the change.
        adapter.dismissSnackbar();
        TQBAppWidgetProvider.sendUpdateBroadcast(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        database.close();
    }
}
