/*
 * Checks two secondary screens, one rendering an HTML string resource and one showing a frame
 * animation. Both must close when their back or close control is used.
 */
package com.km.photo.objecterase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Privacy policy and the animated help screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void privacyPolicyShowsFormattedPage_upArrowGoesBack() {
        DexatiPrivacyPolicy activity = Robolectric.buildActivity(DexatiPrivacyPolicy.class).setup().get();
        // The shown text must equal the HTML resource rendered by `Html.fromHtml`, with no raw
        // tags left in it.
        String text = ((TextView) activity.findViewById(R.id.txt_privacy)).getText().toString();
        assertEquals(Html.fromHtml(activity.getString(R.string.privacy_html)).toString(), text);
        assertFalse(text.contains("<"));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A menu item with the home id stands in for tapping the up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpActivityPlaysItsAnimation_closeFinishes() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.imageview);
        AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
        assertTrue(animation.isRunning());
        assertTrue(animation.getNumberOfFrames() > 1);

        ((ViewGroup) image.getParent()).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
