/*
 * Runs the home screen with a navigation drawer and a bottom banner ad, and routes each launch
 * action through a storage-permission check. Buttons and drawer items pass a request code (201
 * gallery, 301 cut-paste, 401 cartoon) to requestStoragePermission. It launches directly through
 * startPickerForRequest when permission is held, or asks for it, and onRequestPermissionsResult
 * resumes with the same code. A gallery pick returns under code 1, is decoded downsized and
 * upright into the static ObjectEraseView.sourceBitmap, and opens EditingScreen. A cartoon pick
 * returns under code 1001 and opens StickerActivityCartoon with its url and licence.
 */
package com.km.photo.objecterase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.client.AdManager;
import com.ads.client.BannerManager;
import com.km.cartoon.StickerActivityCartoon;
import com.km.cutpaste.util.MainActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.helpview.HelpCutActivity;
import com.km.photo.objecterase.view.ObjectEraseView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StarterScreen extends AppCompatActivity {

    /**
     * Width and height in the current orientation, filled in by updateScreenSize.
     */
    private int screenWidth;

    private int screenHeight;



    private DrawerLayout drawerLayout;


    /**
     * Decodes the file at a power-of-two sample size chosen from the display's short side. It then
     * rotates the result upright according to its EXIF orientation.
     */
    private Bitmap decodeSampledBitmap(String path)throws IOException
    {
        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();

        int height = display.getHeight();

        int rotation = 0;

        File file = new File(path);


        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the image dimensions into options.outWidth and outHeight,
        // without allocating pixels.
        options.inJustDecodeBounds = true;

        FileInputStream boundsStream = new FileInputStream(file);
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();

        try
        {
            ExifInterface exif = new ExifInterface(path);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotation tags change the angle. Any other value, including flipped
            // orientations, and any EXIF read failure leave it at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotation = 90;

            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotation = 180;

            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotation = 270;

        } catch (IOException e)
        {
            rotation = 0;

        }

        // The smaller display dimension is used as the lower bound that both image sides must stay
        // at or above.
        int shortSide = 0;

        if (width < height)
            shortSide = width;

        else
            shortSide = height;


        int scale = 1;
        int i = options.outWidth;

        int j = options.outHeight;

        // Halves while both halves would still be at least shortSide. For a 4000x3000 image on a
        // 1080x1920 display, one halving gives 2000x1500; the next would give 1000, which is below
        // 1080, so scale ends at 2. If the bounds pass failed, the dimensions are -1 and the loop
        // stops at once with scale 1.
        while (true) {
            if ((i / 2 < shortSide) || (j / 2 < shortSide))

                break;

            i /= 2;
            j /= 2;
            scale *= 2;

        }



        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();

        // The second pass decodes the pixels at that scale, dividing each side by the sample size.
        sampleOptions.inSampleSize = scale;
        FileInputStream sampleStream = new FileInputStream(file);
        Bitmap sampledBitmap = BitmapFactory.decodeStream(sampleStream, null,sampleOptions);
        sampleStream.close();

        if (rotation != 0)

        {
            Matrix matrix = new Matrix();

            matrix.postRotate(rotation);

            // The rotation matrix yields a new bitmap, with width and height swapped for 90 and
            // 270 degrees, so the unrotated one is recycled before returning.
            Bitmap rotatedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0,sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);

            sampledBitmap.recycle();
            return rotatedBitmap;

        }

        return sampledBitmap;

    }

    /**
     * Opens the system settings page for this app's package. FLAG_ACTIVITY_NEW_TASK lets the page
     * start as a separate task.
     */
    public static void openAppSettings(final Activity context) {

        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    /**
     * Assigns the larger metric to width in landscape and to height otherwise. A 1080x2340 display
     * in landscape gives width 2340 and height 1080, whichever way round the metrics report it.
     */
    private void updateScreenSize(Resources resources)
    {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        else
            screenWidth = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels);


        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            screenHeight = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels);
        else
            screenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }



    /**
     * The request code travels through the whole permission flow, so the same action can be
     * launched once access is granted.
     */
    private void requestStoragePermission(final int requestCode) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {


            if (ContextCompat.checkSelfPermission(StarterScreen.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // When the system says a rationale is due, the request waits behind an indefinite
                // snackbar whose action asks for the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(StarterScreen.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.rootLayout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(StarterScreen.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                }
                            })
                            .show();
                } else {

                    if (ContextCompat.checkSelfPermission(StarterScreen.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(StarterScreen.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }

                }
            }
            else{
                // Permission is already held, so the chosen action starts at once.
                startPickerForRequest(requestCode);

            }

        }

    }

    public void onGallery(View view){
        requestStoragePermission(201);


    }

    public void onCutPaste(View view){
        requestStoragePermission(301);

    }

    public void onAddCartoon(View view){
        requestStoragePermission(401);
    }



    /**
     * Maps request codes to screens. Any other code starts nothing.
     */
    private void startPickerForRequest(int requestCode){
        switch (requestCode) {
            case 301:
                // Cut-paste opens its screen directly and expects no result.
                startActivity(new Intent(StarterScreen.this, MainActivity.class));
                break;
            case 201:
                // The gallery picker for erasing has its camera, online and sticker tabs turned
                // off and returns under code 1.
                Intent intent = new Intent(StarterScreen.this, GalleryTabActivity.class);
                intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.choose_an_image));
                intent.putExtra(GalleryExtras.EXTRA_SHOW_CAMERA, false);
                intent.putExtra(GalleryExtras.EXTRA_SHOW_ONLINE, false);
                intent.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);

                startActivityForResult(intent, 1);
                break;

            case 401:
                // The cartoon picker adds search and tab styling and returns under code 1001.
                intent= new Intent(StarterScreen.this, GalleryTabActivity.class);

                intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.choose_an_image));
                intent.putExtra(GalleryExtras.EXTRA_SHOW_CAMERA, false);
                intent.putExtra(GalleryExtras.EXTRA_SHOW_ONLINE, false);
                intent.putExtra(GalleryExtras.EXTRA_SEARCH_ICON, R.drawable.ic_search);

                intent.putExtra(GalleryExtras.EXTRA_TAB_SELECTED_BACKGROUND,R.drawable.tab_selectbackground_selected);
                intent.putExtra(GalleryExtras.EXTRA_SUBTAB_BACKGROUND,R.drawable.bg_subtabs);
                intent.putExtra(GalleryExtras.EXTRA_SEARCH_BAR_BACKGROUND,R.drawable.bg_searchbar);
                intent.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS,false);
                startActivityForResult(intent, 1001);
                break;




        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Decides from the current permission state rather than from grantResults. On denial, an
        // indefinite snackbar offers to open the app settings page.
        if (hasStoragePermission()) {

            startPickerForRequest(requestCode);


        } else {

            Snackbar.make(findViewById(R.id.rootLayout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppSettings(StarterScreen.this);
                        }
                    })
                    .show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String ourAppsPackageName = getPackageName();
        sendIntent.setType("text/plain");
        // The shared text is a label string followed by the share_link string, with this package
        // name and a fixed referrer query appended.
        String shareLink = getString(R.string.shared_by_dexati) + " "
                + getString(R.string.share_link)
                + ourAppsPackageName
                + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare"
                ;
        sendIntent.putExtra(Intent.EXTRA_TEXT, " " + shareLink);
        startActivity(Intent.createChooser(sendIntent,
                getString(R.string.lbl_share_app)));
    }

    /**
     * checkCallingOrSelfPermission checks this app's own grant when it is not called from inside
     * an IPC.
     */
    private boolean hasStoragePermission() {
        int selfPermission = checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return selfPermission == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        switch (requestCode) {

            case 1:

                // Only a successful pick with a path extra continues. Cancellations and missing
                // data do nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        path = data.getStringExtra("path");
                        if (path != null) {
                            String filePath = path;
                            if (filePath != null) {
                                try {
                                    Intent editIntent = new Intent(StarterScreen.this, EditingScreen.class);

                                    editIntent.putExtra("image-path", filePath);
                                    // The image is decoded here, before EditingScreen starts,
                                    // because the editor works on ObjectEraseView.sourceBitmap. A
                                    // null decode returns without opening the editor.
                                    Bitmap sampledBitmap = decodeSampledBitmap(filePath);
                                    if (sampledBitmap == null) {
                                        return;
                                    }

                                    // The previous static bitmap is recycled before it is
                                    // replaced, so its pixel memory is released.
                                    if (ObjectEraseView.sourceBitmap != null && ObjectEraseView.sourceBitmap.isRecycled() == false) {
                                        ObjectEraseView.sourceBitmap.recycle();

                                    }

                                    ObjectEraseView.sourceBitmap = sampledBitmap;


                                    startActivity(editIntent);


                                } catch (Exception e) {
                                    // A missing or unreadable file ends here: the error is printed
                                    // and the editor is not opened.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String url = data.getStringExtra("path");

                    String licence=null;

                    // licence stays null when the picker sent none, and it is forwarded either
                    // way.
                    if(data.getStringExtra("licence")!=null){
                        licence= data.getStringExtra("licence");}

                    Intent stickerIntent = new Intent(StarterScreen.this, StickerActivityCartoon.class);
                    stickerIntent.putExtra("url",url);
                    stickerIntent.putExtra("licence",licence);
                    startActivity(stickerIntent);

                }
                break;



        }
    }

    @Override
    public void onBackPressed() {



        // Back first closes an open drawer. Only then does it offer the exit ad, or leave normally
        // when no exit ad is ready.
        if(drawerLayout.isDrawerOpen(findViewById(R.id.nav_view))){
            drawerLayout.closeDrawers();
        }
        else {
            if (AdManager.isExitReady(getApplication())) {
                AdManager.showExit(this);

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_nav);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.updateScreenSize(getResources());

        // AdManager is initialised before the banner is loaded into the bottom frame.
        AdManager.init(getApplication());


        BannerManager.load(StarterScreen.this, (FrameLayout) findViewById(R.id.adViewBottom));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Each item is marked checked and the drawer is closed before acting. The
                        // three launch items reuse the buttons' request codes.
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();


                        //Check to see which item was being clicked and perform appropriate action
                        switch (menuItem.getItemId()) {

                            case R.id.itgallery:
                                requestStoragePermission(201);
                                return true;

                            case R.id.itcutandpaste:
                                requestStoragePermission(301);
                                return true;

                            case R.id.itaddcartoon:
                                requestStoragePermission(401);
                                return true;
                            case R.id.nav_share:
                                shareApp();
                                return true;
                            case R.id.nav_privacy_policy:
                                Intent intent=new Intent(StarterScreen.this,DexatiPrivacyPolicy.class);
                                startActivity(intent);
                                return true;

                            // Unknown items still return true, so the selection highlight stays on
                            // them.
                            default:
                                return true;

                        }


                    }
                });


    }

    /**
     * Opens the same help screen that EditingScreen uses.
     */
    public void onHelp(View view){
        startActivity(new Intent(StarterScreen.this, HelpCutActivity.class));


    }









}
