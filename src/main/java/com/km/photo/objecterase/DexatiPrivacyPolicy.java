/*
 * Shows the privacy policy, rendered from an HTML string resource, under a toolbar with an up
 * arrow. It offers an AdManager interstitial both when the screen opens and when it is left.
 */
package com.km.photo.objecterase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

import com.ads.client.AdManager;

public class DexatiPrivacyPolicy extends AppCompatActivity {
    private TextView privacyText;
    /**
     * The ad is offered first and super then finishes the activity. No ad is shown when AdManager
     * reports it isn't ready.
     */
    public void onBackPressed() {
        if (AdManager.isReady(getApplication())) {
            AdManager.show();

        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dexati_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        privacyText=(TextView)findViewById(R.id.txt_privacy);
        // Html.fromHtml turns the resource's markup into styled spans, so tags render as
        // formatting rather than as literal text.
        Spanned spanned= Html.fromHtml(getString(R.string.privacy_html));
        privacyText.setText(spanned);

        if (AdManager.isReady(getApplication())) {
            AdManager.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it gets the same ad check and also
        // finishes the screen.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
