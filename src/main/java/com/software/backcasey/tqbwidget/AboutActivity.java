/*
 * Builds the about screen's single text view from the app name and the installed package's version
 * name, which is read from the package manager when the activity is created.
 */
package com.software.backcasey.tqbwidget;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays empty if the lookup below throws, and the version line is then formatted with it
        // as it is.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView about = findViewById(R.id.tvAbout);
        about.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
    }
}
