/*
 * Resolves the launcher activity the way the system does, by querying the package manager with a
 * MAIN/LAUNCHER intent limited to this package. It then runs that activity, checks its visible
 * buttons and drawer menu, and renders its window into a PNG whose path it prints.
 */
package com.km.photo.objecterase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does, through the manifest's launcher, and leaves a picture of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHomeWithButtonsAndDrawer() throws Exception {
        // Limiting the query to this package means only the app's own manifest entries can match,
        // and exactly one is expected.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // The class comes from the resolved manifest entry, not from a hard-coded name.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, main).setup().get();

        List<String> buttons = new ArrayList<>();
        // Texts are gathered depth-first in child order, so the expected string also fixes the
        // buttons' on-screen order.
        collectButtons(home.getWindow().getDecorView(), buttons);
        assertEquals("[Gallery, Cut Paste, Add Cartoon, Help]", buttons.toString());
        assertEquals(5, ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().size());

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, made absolute so the printed location can
        // be opened directly.
        File png = new File("target/home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
        assertTrue(png.length() > 0);
    }

    /**
     * Records the text of each Button whose whole ancestor chain is visible, and recurses into
     * view groups. Hidden buttons are skipped.
     */
    private static void collectButtons(View view, List<String> texts) {
        if (view instanceof Button && view.isShown()) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
