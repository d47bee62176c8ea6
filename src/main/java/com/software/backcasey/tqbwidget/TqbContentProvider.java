/*
 * Opens a DatabaseHelper when the provider is created and answers every query from tqb_list,
 * whatever the uri. It passes projection, selection and sort order straight through, with no
 * grouping. The write methods change nothing and report no rows or no uri.
 */
package com.software.backcasey.tqbwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Answers TqbContract.contentUri with the rows of tqb_list, for the widget. It is read-only: the
 * app writes the table through DatabaseHelper.
 */
public class TqbContentProvider extends ContentProvider
{
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate()
    {
        // getContext is already set when onCreate runs; returning true reports the provider as
        // loaded.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {
        return dbHelper.getReadableDatabase().query("tqb_list", projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
