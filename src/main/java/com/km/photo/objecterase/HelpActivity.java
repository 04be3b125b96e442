/*
 * Shows an animated help screen that finishes from an onClose button handler. It offers an
 * AdManager interstitial on opening and on back.
 */
package com.km.photo.objecterase;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ads.client.AdManager;

public class HelpActivity extends Activity
{

    public void onBackPressed() {
        if (AdManager.isReady(getApplication())) {
            AdManager.show();

        }
        super.onBackPressed();
    }

    public void onClose(View view)
    {
        finish();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpscreen);
        ImageView imageView = (ImageView)findViewById(R.id.imageview);

        // The layout's drawable must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
        animation.setCallback(imageView);
        // Passing restart as true makes the animation begin from its first frame.
        animation.setVisible(true, true);
        animation.start();
        if (AdManager.isReady(getApplication())) {
            AdManager.show();

        }

    }
}
