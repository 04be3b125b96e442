/*
 * Checks the settings screen and the preferences behind it. The first test toggles the cut
 * magnifier and picks a palette colour, then the transparent entry, then a custom colour through
 * the picker dialog, and presses back twice. A new SettingScreen then reads the same values back.
 * The second test writes and reads FeatureGate's three settings directly, starting from a fresh
 * test application's defaults.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.photo.objecterase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the two magnifier switches, the colour palette and back. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tells which switch image is shown by comparing the ImageView's bitmap with the decoded
     * drawable resource, because the view keeps no on/off flag the test can read.
     */
    private boolean shows(SettingScreen s, int id, int drawable) {
        ImageView v = s.findViewById(id);
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(s.getResources(), drawable));
    }

    @Test
    public void switchesAndColourPersist_backClosesPaletteFirst() {
        SettingScreen s = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertTrue(shows(s, R.id.imageview_checkbox_mgnify_cut, R.drawable.btn_off));
        s.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        // The tap must store the value and not only change the image; the new screen built at the
        // end depends on it.
        assertTrue(FeatureGate.isMagnifyCutEnabled(app));
        assertTrue(shows(s, R.id.imageview_checkbox_mgnify_cut, R.drawable.btn_on));

        View palette = s.findViewById(R.id.linearLayout_color_container);
        LinearLayout colours = s.findViewById(R.id.linearLayout_color);
        // Ten palette entries; entry 0 opens a custom picker and entry 1 stands for no colour, as
        // the clicks below show.
        assertEquals(10, colours.getChildCount());
        s.findViewById(R.id.imageview_current_color).performClick();
        assertEquals(View.VISIBLE, palette.getVisibility());
        colours.getChildAt(2).performClick();
        // A palette tap updates both the stored colour and the swatch background.
        assertEquals(Color.parseColor("#f44236"), FeatureGate.getSelectedColor(app));
        assertEquals(Color.parseColor("#f44236"),
                ((ColorDrawable) s.findViewById(R.id.imageview_current_color).getBackground()).getColor());
        colours.getChildAt(1).performClick();
        // Entry 1 stores 0, which is fully transparent.
        assertEquals(0, FeatureGate.getSelectedColor(app));
        // custom colour: the picker opens at white for a transparent setting
        colours.getChildAt(0).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Confirms the picker without a change, so the stored colour is the picker's starting
        // value.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's result is delivered through the main looper and is only stored once it has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, FeatureGate.getSelectedColor(app));

        // The first back press only hides the open palette; the second one finishes the activity.
        s.onBackPressed();
        assertEquals(View.GONE, palette.getVisibility());
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());

        // A fresh instance shows the saved values: cut magnifier on, advanced-edit magnifier still
        // off, colour white.
        SettingScreen again = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertTrue(shows(again, R.id.imageview_checkbox_mgnify_cut, R.drawable.btn_on));
        assertTrue(shows(again, R.id.imageview_checkbox_mgnify_adv_edit, R.drawable.btn_off));
        assertEquals(Color.WHITE,
                ((ColorDrawable) again.findViewById(R.id.imageview_current_color).getBackground()).getColor());
    }

    @Test
    public void featureGateRoundTrip() {
        // On a fresh application the advanced-edit magnifier is off and the colour is 0 before
        // anything is written.
        assertFalse(FeatureGate.isMagnifyAdvEditEnabled(app));
        assertEquals(0, FeatureGate.getSelectedColor(app));
        FeatureGate.setMagnifyAdvEditEnabled(app, true);
        FeatureGate.setMagnifyCutEnabled(app, false);
        FeatureGate.setSelectedColor(app, Color.BLUE);
        assertTrue(FeatureGate.isMagnifyAdvEditEnabled(app));
        assertFalse(FeatureGate.isMagnifyCutEnabled(app));
        assertEquals(Color.BLUE, FeatureGate.getSelectedColor(app));
    }
}
