/*
 * Lets the user edit one schedule row. When started with an "ID" extra it loads that row;
 * otherwise it fills defaults for a new row. Save validates the form, writes the row and returns
 * RESULT_OK. The form maps onto the columns as follows: three switches form enable, two rows of
 * seven toggles form the week and number_week masks, and seven text fields are joined with tabs
 * into number. Listeners keep each input's enabled state in step with its switch and toggle, and
 * that enabled state decides which fields save() validates. The writable database is opened in
 * onCreate, closed by save(), and closed in onDestroy if it is still open.
 */
package com.software.backcasey.tqbwidget;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import petrov.kristiyan.colorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity
{
    /**
     * SQLiteOpenHelper opens nothing until getWritableDatabase is called in onCreate, so creating
     * it in a field initializer is fine.
     */
    private final DatabaseHelper dbHelper = new DatabaseHelper(this);

    /**
     * Index 0 is Sunday through 6 Saturday, matching bit i of the stored masks and element i of
     * the number string.
     */
    private EditText[] numberInputs = new EditText[7];
    private ToggleButton[] weekToggles = new ToggleButton[7];
    private ToggleButton[] numberToggles = new ToggleButton[7];
    private EditText nameInput, monthInput;
    private CheckBox headerCheckBox;
    private Button colorButton;
    private Switch monthSwitch, weekSwitch, numberSwitch;
    private SQLiteDatabase database;
    /**
     * color holds the currently chosen color value. itemId is 0 for a new entry and takes the
     * assigned id once save() inserts the row.
     */
    private int color, itemId;

    /**
     * Header rows skip all checks. For other rows, the name must not be empty, an enabled month
     * field must list days from 1 to 31, and each enabled nth field must list occurrences from 1
     * to 5. The first failure marks its field and returns false. Otherwise the row is written and
     * the database closed.
     */
    private boolean save()
    {
        if (!headerCheckBox.isChecked())
        {
            if (nameInput.getText().toString().length() == 0) {
                nameInput.setError(getString(R.string.err_input_title));
                nameInput.requestFocus();
                return false;
            }

            Integer min = 1, max = 31;
            // Parsed even when the field is disabled, but the result only matters while monthInput
            // is enabled, which follows monthSwitch.
            List<Integer> days = ScheduleUtils.parseDayList(monthInput.getText().toString());
            if (monthInput.isEnabled() && (days.size() == 0 || ScheduleUtils.isOutOfRange(days, min, max))) {
                monthInput.setError(getString(R.string.err_input_month));
                monthInput.requestFocus();
                return false;
            }
            // A weekday occurs 1 to 5 times in a month, matching ScheduleUtils.weekOfMonth. min
            // stays 1.
            max = 5;
            for (int i=0; i<7; i++) {
                days = ScheduleUtils.parseDayList(numberInputs[i].getText().toString());
                // A field is checked only while enabled, which needs both numberSwitch and that
                // day's toggle to be on. For example, "0" or "6" in an enabled field fails.
                if (numberInputs[i].isEnabled() && (days.size() == 0 || ScheduleUtils.isOutOfRange(days, min, max))) {
                    numberInputs[i].setError(getString(R.string.err_input_number));
                    numberInputs[i].requestFocus();
                    return false;
                }
            }
        }

        // Every column is written even when its feature is off, so turning the feature back on
        // later shows the earlier values.
        ContentValues values = new ContentValues();
        values.put("name", nameInput.getText().toString());
        values.put("type", headerCheckBox.isChecked() ? 1:0);
        // bit 0: month, bit 1: week, bit 2: number of week
        values.put("enable", (monthSwitch.isChecked() ? (1):0) |
                (weekSwitch.isChecked() ? (2):0) |
                (numberSwitch.isChecked() ? (4):0));
        values.put("month", monthInput.getText().toString());

        int tmpVal;
        tmpVal = 0;
        // For example, Monday and Thursday toggled set bits 1 and 4, which gives 18.
        for (int i=0; i<7; i++)
            tmpVal |= weekToggles[i].isChecked() ? (1 << i):0;
        values.put("week", tmpVal);

        // A tab follows each of the seven fields, so the stored string has seven tabs and splits
        // back into eight parts, with indexes 0–6 holding the fields.
        StringBuilder tmpStr = new StringBuilder();
        for (int i=0; i<7; i++) {
            tmpStr.append(numberInputs[i].getText().toString());
            tmpStr.append(FlagEntry.VALUE_SEPARATOR);
        }
        values.put("number", tmpStr.toString());

        tmpVal = 0;
        for (int i=0; i<7; i++)
            tmpVal |= numberToggles[i].isChecked() ? (1 << i):0;
        values.put("number_week", tmpVal);
        values.put("color", color);

        // A new row gets max(_id) + 1, and itemId keeps that value. An existing row is updated in
        // place by its id.
        if (itemId == 0) {
            itemId = dbHelper.queryMaxId(database, FlagEntry.KEY_ID);
            values.put("_id", ++itemId);
            database.insert("tqb_list", null, values);
        } else {
            database.update("tqb_list", values, "_id=" + itemId, null);
        }
        // Closed here after the write, so onDestroy checks isOpen before closing it.
        database.close();
        return true;
    }

    /**
     * Fills the button background with a rounded rectangle that has a fixed border and the given
     * color.
     */
    private void setColorPreview(int rgb)
    {
        GradientDrawable d = new GradientDrawable();
        d.setStroke(6, Color.parseColor("#888888"));
        d.setCornerRadius(12);
        d.setColor(rgb);
        colorButton.setBackgroundDrawable(d);
    }

    private void hideKeyboard(View v)
    {
        InputMethodManager imm;
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the whole schedule section for header rows.
     */
    private void setFlagsHidden(boolean flag)
    {
        findViewById(R.id.setting_flags).setVisibility(flag?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_flag);
        Intent intent = getIntent();
        // 0 means a new entry; any other value is the _id to edit.
        itemId = intent.getIntExtra("ID", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        monthSwitch = findViewById(R.id.swMonth);
        weekSwitch = findViewById(R.id.swWeek);
        numberSwitch = findViewById(R.id.swNumber);
        nameInput = findViewById(R.id.etName);
        monthInput = findViewById(R.id.etMonth);
        numberInputs[0] = findViewById(R.id.etNumberSun);
        numberInputs[1] = findViewById(R.id.etNumberMon);
        numberInputs[2] = findViewById(R.id.etNumberTue);
        numberInputs[3] = findViewById(R.id.etNumberWed);
        numberInputs[4] = findViewById(R.id.etNumberThu);
        numberInputs[5] = findViewById(R.id.etNumberFri);
        numberInputs[6] = findViewById(R.id.etNumberSat);
        weekToggles[0] = findViewById(R.id.weeklySun);
        weekToggles[1] = findViewById(R.id.weeklyMon);
        weekToggles[2] = findViewById(R.id.weeklyTue);
        weekToggles[3] = findViewById(R.id.weeklyWed);
        weekToggles[4] = findViewById(R.id.weeklyThu);
        weekToggles[5] = findViewById(R.id.weeklyFri);
        weekToggles[6] = findViewById(R.id.weeklySat);
        numberToggles[0] = findViewById(R.id.numberSun);
        numberToggles[1] = findViewById(R.id.numberMon);
        numberToggles[2] = findViewById(R.id.numberTue);
        numberToggles[3] = findViewById(R.id.numberWed);
        numberToggles[4] = findViewById(R.id.numberThu);
        numberToggles[5] = findViewById(R.id.numberFri);
        numberToggles[6] = findViewById(R.id.numberSat);
        colorButton = findViewById(R.id.btnColor);
        headerCheckBox = findViewById(R.id.cbHeader);

        // These listeners are registered before the stored values are applied below, so the
        // setChecked calls there also run them whenever a state actually changes.
        monthSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthInput.setEnabled(isChecked);
            }
        });
        weekSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i=0; i<7; i++)
                    weekToggles[i].setEnabled(isChecked);
            }
        });
        // Turning the switch on re-enables only the fields whose weekday toggle is checked.
        // Turning it off disables all seven fields.
        numberSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i=0; i<7; i++) {
                    if (isChecked) {
                        numberToggles[i].setEnabled(true);
                        if (numberToggles[i].isChecked())
                            numberInputs[i].setEnabled(true);
                    } else {
                        numberToggles[i].setEnabled(false);
                        numberInputs[i].setEnabled(false);
                    }
                }
            }
        });
        // The tag carries the weekday index, so each listener can find its matching text field.
        for (int i=0; i<7; i++) {
            numberToggles[i].setTag(i);
            numberToggles[i].setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EditText t = numberInputs[(int)buttonView.getTag()];
                    t.setEnabled(isChecked);
                }
            });
        }

        // Stays open for the life of the screen until save() or onDestroy closes it.
        database = dbHelper.getWritableDatabase();
        FlagEntry e;
        if (itemId != 0) {
            Cursor c = null;
            try {
                // Columns are read by position, so this depends on the column order created in
                // DatabaseHelper.onCreate.
                c = database.query("tqb_list", null, "_id=?", new String[]{String.valueOf(itemId)}, null, null, null);
            } catch (Exception ec) {}
            c.moveToFirst();
            e = new FlagEntry(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3),
                    c.getString(4), c.getInt(5), c.getString(6), c.getInt(7), c.getInt(8));
            c.close();
        } else {
            // A new entry starts with every feature off, empty texts and a fixed default color.
            e = new FlagEntry(0, "", 0, 0, "", 0, "", 0, 0xFF757575);
        }

        nameInput.setText(e.getName());
        int tmpVal = e.getEnable();
        monthSwitch.setChecked((tmpVal & 0x1) == 0x1);
        weekSwitch.setChecked(((tmpVal >> 1) & 0x1) == 0x1);
        numberSwitch.setChecked(((tmpVal >> 2) & 0x1) == 0x1);

        StringBuilder tmpStr = new StringBuilder();
        tmpStr.append(e.getMonth());
        // An empty month string leaves the field as it was inflated.
        if (tmpStr.length() > 0)
            monthInput.setText(tmpStr);

        tmpVal = e.getWeek();
        for (int i=0; i<7; i++) {
            weekToggles[i].setChecked(((tmpVal >> i) & 0x1) == 0x1);
        }
        // Split the same way as in FlagEntry.buildSummary. A single element is copied only into
        // the fields whose weekday is selected; otherwise element i fills field i.
        String[] arrayStr = e.getNumber().split(FlagEntry.VALUE_SEPARATOR, -1);
        tmpVal = e.getNumberWeek();
        for (int i=0; i<7; i++) {
            boolean flag = ((tmpVal >> i) & 0x1) == 0x1;
            numberToggles[i].setChecked(flag);
            // Set after setChecked because the toggle's listener enables the field whenever the
            // toggle becomes checked. This line also takes numberSwitch into account.
            numberInputs[i].setEnabled(numberSwitch.isChecked() && flag);
            if (arrayStr.length == 1) {
                if (flag)
                    numberInputs[i].setText(arrayStr[0]);
            } else {
                numberInputs[i].setText(arrayStr[i]);
            }
        }
        // Kept in the field so that save() writes it and the picker can preselect it.
        color = e.getColor();
        setColorPreview(color);

        // The checkbox listener is attached only afterwards, so the visibility is applied
        // explicitly on the next line.
        headerCheckBox.setChecked(e.getType() != 0);
        setFlagsHidden(e.getType() != 0);
        headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFlagsHidden(isChecked);
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers a fixed 20-color palette in five columns. Choosing a color updates both
                // the value to save and the preview.
                ColorPicker colorPickerDialog = new ColorPicker(SettingActivity.this);
                ArrayList<String> colors = new ArrayList<String>();
                colors.add("#c62828");
                colors.add("#ad1457");
                colors.add("#6a1b9a");
                colors.add("#4527a0");
                colors.add("#283593");
                colors.add("#1565c0");
                colors.add("#0277bd");
                colors.add("#0097a7");
                colors.add("#00796b");
                colors.add("#2e7d32");
                colors.add("#689f38");
                colors.add("#827717");
                colors.add("#fbc02d");
                colors.add("#ffa000");
                colors.add("#ef6c00");
                colors.add("#f4511e");
                colors.add("#795548");
                colors.add("#757575");
                colors.add("#607d8b");
                colors.add("#000000");
                colorPickerDialog.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int dialogId, int color) {
                        SettingActivity.this.color = color;
                        setColorPreview(color);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                colorPickerDialog.setDefaultColorButton(color);
                colorPickerDialog.setColors(colors);
                colorPickerDialog.setColumns(5);
                colorPickerDialog.show();
            }
        });

        // Hides the soft keyboard whenever a text field loses focus. The seven number fields share
        // one listener.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }

        });
        monthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }

        });
        View.OnFocusChangeListener onFocusChangeHide = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        };
        for (int i=0; i<7; i++)
            numberInputs[i].setOnFocusChangeListener(onFocusChangeHide);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_set_flag, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // save() may already have closed the database, so it is closed here only if still open.
        if (database.isOpen())
            database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Save finishes with RESULT_OK only when save() succeeds; after a validation error the
        // screen stays open. Up navigation finishes without saving or setting a result.
        switch (item.getItemId()) {
            case R.id.miAbout:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.miSave:
                if (save()) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                    return true;
                }
                return false;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
