package com.km.cutpaste.util.flicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.km.photo.objecterase.R;

/**
 * Shows the licence text that came with an online photo, given in the "license" extra.
 */
public class PhotoLicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_photo_license);
        String license = getIntent().getStringExtra("license");
        TextView licenseText = (TextView) findViewById(R.id.textViewLicense);
        // A missing extra shows an empty text.
        licenseText.setText(license != null ? license : "");
    }

    /**
     * Has the public (View) form that android:onClick requires. Keep its name and parameter if a
     * layout refers to it.
     */
    public void onBackClick(View view) {
        finish();
    }
}
