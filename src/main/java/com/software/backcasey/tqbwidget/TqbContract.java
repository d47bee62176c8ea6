/*
 * Holds the content URI for the provider's "tqb" path, and inherits the _ID column name from
 * BaseColumns for queries and updates.
 */
package com.software.backcasey.tqbwidget;

import android.net.Uri;
import android.provider.BaseColumns;

public class TqbContract implements BaseColumns {

    //Uri section
    static final Uri authorityUri = Uri.parse(
            "content://com.software.backcasey.tqbwidget");
    public static final Uri contentUri = authorityUri.buildUpon().appendPath("tqb").build();
}
