/*
 * Shows one station's name and about text, read from the serialized "station" extra of the
 * launching intent, under a toolbar whose Up button returns to the parent activity. onCreate sets
 * the layout before init because init looks up views, and init reads the station before initViews
 * fills the two text views from it.
 */
package com.belvarex.android.coolfm;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvarex.android.coolfm.model.Station;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    private Station mStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    private void init() {
        initToolbar();

        // There is no null check here: the launching intent must carry a "station" extra, or the
        // log line below throws.
        mStation = (Station) getIntent().getSerializableExtra("station");
        Log.i(TAG, "Showing station " + mStation.getName());

        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {
        TextView nameTV = (TextView) findViewById(R.id.station_name);
        nameTV.setText(mStation.getName());
        TextView aboutTV = (TextView) findViewById(R.id.station_about);
        aboutTV.setText(mStation.getAbout());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes to the parent activity declared for this one rather than just finishing it.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
