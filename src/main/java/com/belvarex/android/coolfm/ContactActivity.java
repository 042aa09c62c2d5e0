/*
 * Contact screen with four tappable rows: one opens the phone dialer for an advertising line, two
 * open the partner and support screens, and one opens the about screen for the station passed in
 * the launching intent. onCreate sets the layout, then init reads the station extra before wiring
 * the rows and loading a banner ad. Only the about row needs that station. The toolbar's Up action
 * returns to the parent activity.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvarex.android.coolfm.model.Station;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ContactActivity extends AppCompatActivity {

    private static final String TAG = ContactActivity.class.getSimpleName();

    /**
     * Station received under the "station" extra; null when the launching intent lacks it, in
     * which case the about row only logs an error.
     */
    private Station mStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        init();
    }

    private void init() {
        initToolbar();

        // Read before initViews so the about handler sees it; a value that is not a Station would
        // make this cast throw.
        mStation = (Station) getIntent().getSerializableExtra("station");

        initViews();
        initAds();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar can return null, so the Up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void initViews() {
        initAdvertiseRL();
        initPartnerRL();
        initContactSupportRL();
        initAboutRL();
    }

    private void initAdvertiseRL() {
        RelativeLayout advertiseRL = (RelativeLayout) findViewById(R.id.advertise_relative_layout);
        advertiseRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Call advert line.");
                Uri number = Uri.parse("tel:+15555550100");
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed; the chooser lets the user pick which app
                // handles it.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(Intent.createChooser(callIntent, getText(R.string.action_call_studio)));
            }
        });
    }

    private void initPartnerRL() {
        RelativeLayout partnerRL = (RelativeLayout) findViewById(R.id.partner_relative_layout);
        partnerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Send us a mail to become a partner.");
                startActivity(new Intent(ContactActivity.this, PartnerActivity.class));
            }
        });
    }

    private void initContactSupportRL() {
        RelativeLayout contactSupportRL = (RelativeLayout) findViewById(R.id.contact_relative_layout);
        contactSupportRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Send support email.");
                startActivity(new Intent(ContactActivity.this, SupportActivity.class));
            }
        });
    }
    
    private void initAboutRL() {
        RelativeLayout aboutRL = (RelativeLayout) findViewById(R.id.about_relative_layout);
        aboutRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "See information about us.");

                if (mStation != null) {
                    Intent intent = new Intent(ContactActivity.this, AboutActivity.class);
                    // Forwards the same Station under the same key, so AboutActivity reads it the
                    // way this activity did.
                    intent.putExtra("station", mStation);
                    startActivity(intent);
                } else {
                    Log.e(TAG, "mStation is null.");
                }
            }
        });
    }

    private void initAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        // A default request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up button
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared for this one in the manifest and consumes the
            // event; other items fall through to the superclass.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
