/*
 * Exercises the home screen through its toolbar, buttons, drawer and back handling. It also covers
 * the storage permission flow with its snackbar and settings link, the share chooser, navigation
 * to other screens and the result of the photo picker. Started activities are read from
 * Robolectric's shadow queues instead of being launched. Permission requests and results are
 * played by hand with `onRequestPermissionsResult`.
 */
package com.km.photo.objecterase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.km.cartoon.StickerActivityCartoon;
import com.km.cutpaste.util.MainActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.helpview.HelpCutActivity;
import com.km.photo.objecterase.view.ObjectEraseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Home screen: toolbar, buttons, drawer, permission flow, share, privacy policy and help. */
@RunWith(RobolectricTestRunner.class)
public class StarterScreenTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * JUnit builds a new test object per test, so each test starts from a freshly set-up home
     * screen.
     */
    private final StarterScreen activity = Robolectric.buildActivity(StarterScreen.class).setup().get();

    /**
     * `findViewsWithText` matches views whose text contains the given text, ignoring case, and the
     * first match is taken. It throws if nothing matches.
     */
    private Button button(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.rootLayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /**
     * Takes the next started activity from the queue, so successive calls see successive starts.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * `performIdentifierAction` fires the drawer's selection handling as a tap on that item would.
     */
    private void drawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void homeShowsToolbarButtonsDrawer_andBackClosesOpenDrawerFirst() {
        assertNotNull(activity.getSupportActionBar());
        for (String word : new String[]{"Gallery", "Cut Paste", "Add Cartoon", "Help"}) {
            assertTrue(button(word).isShown());
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, back closes the drawer and leaves the activity running. A second
        // back then finishes it.
        activity.onBackPressed();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 40 frames of 25 ms advance the clock by one second, and each frame is drawn so the
        // animated close can complete.
        for (int frame = 0; frame < 40; frame++) { // let the close animation run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void featureAsksForStorage_refusedOffersSettings_grantedOpensGallery() {
        ShadowActivity shadow = shadowOf(activity);
        // Without permission, the feature asks for storage with request code 201 before it starts
        // anything.
        button("Gallery").performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Clearing the queue means the next started activity read below is the settings screen.
        shadow.clearNextStartedActivities(); // the system's permission dialog

        // A denial shows a snackbar whose action opens this app's details page in system settings.
        activity.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permissions_not_granted_rw), text.getText().toString());
        Button action = (Button) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.goToPermissionSetting), action.getText().toString());
        action.performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        // The permission is granted in the shadow before the result is delivered, so a recheck in
        // the handler passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once storage is granted, the gallery opens for a result with request code 1 and a title
        // taken from resources.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(1, gallery.requestCode);
        assertEquals(activity.getString(R.string.choose_an_image), gallery.intent.getStringExtra(GalleryExtras.EXTRA_TITLE));
    }

    @Test
    public void drawerShareOpensChooserWithStoreLink() {
        // The share item wraps a plain-text SEND intent in a chooser. Its text joins the share
        // string, a space, the link, the package name and a referrer parameter.
        drawerItem(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.shared_by_dexati) + " "
                + activity.getString(R.string.share_link) + activity.getPackageName() + "&referrer="));
    }

    @Test
    public void drawerPrivacyPolicyAndHelpButtonOpenTheirScreens() {
        drawerItem(R.id.nav_privacy_policy);
        assertEquals(DexatiPrivacyPolicy.class.getName(), started());
        button("Help").performClick();
        assertEquals(HelpCutActivity.class.getName(), started());
    }

    @Test
    public void pickedFileThatIsNoImageKeepsThePhotoAndOpensNoEditor() throws Exception {
        // The file has an image name but text content, so decoding it fails.
        File file = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "not an image".getBytes());
        Bitmap previous = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ObjectEraseView.sourceBitmap = previous;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onGallery(null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker start is also queued as a plain start, so it is cleared here. The null check
        // below then sees only starts made by the result handler.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed decode leaves the previous static bitmap in place and not recycled, and no
        // editor opens.
        assertSame(previous, ObjectEraseView.sourceBitmap);
        assertFalse(previous.isRecycled());
    }

    @Test
    public void cutPasteOpensTheCutMenu_addCartoonPicksAPhotoForTheCartoonScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Storage is already granted, so Cut Paste opens its screen at once.
        button("Cut Paste").performClick();
        assertEquals(MainActivity.class.getName(), started());

        // Add Cartoon opens a picker with code 1001 and passes the returned path on to the cartoon
        // screen as its "url" extra.
        button("Add Cartoon").performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, gallery.requestCode);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.jpg"));
        Intent cartoon = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerActivityCartoon.class.getName(), cartoon.getComponent().getClassName());
        assertEquals("/photo.jpg", cartoon.getStringExtra("url"));
    }
}
