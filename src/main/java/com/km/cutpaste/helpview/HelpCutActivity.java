/*
 * Runs the cut help screen. On create it shows only the first hint, registers itself as the demo
 * view's cut listener and prepares the view's bitmaps. When the view reports a finished cut, it
 * hides the demo and steps through the hint images on one shared Handler, then brings the demo
 * view back. onDestroy cancels that handler chain and stops the preview before the view's bitmaps
 * are freed.
 */
package com.km.cutpaste.helpview;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;
import com.km.photo.objecterase.R;
import com.support.popup.PopupManager;

import java.util.List;

/**
 * Cut help: plays the traced demo outline over the demo photo, then shows the hints one after
 * the other and the finished outline again.
 */
public class HelpCutActivity extends Activity implements HelpCutView.CutListener {

    private HelpCutView cutView;
    private View hintView0;
    private View hintView2;
    private View hintView3;
    /**
     * Every hint step is posted on this one handler, so onDestroy can cancel all pending steps
     * with a single call.
     */
    private final Handler handler = new Handler();

    public void onClickMagnifyingSetting(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_cut_help);
        setupViews();
        if (PopupManager.isReady(getApplication()))
            PopupManager.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a hint step still waiting from touching the views after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        // The preview reposts itself every 100 ms until stopped.
        cutView.stopPreview();
        // This runs after stopPreview, so no reposted preview frame is left to draw bitmaps that
        // were just recycled.
        cutView.recycleBitmaps();
        super.onDestroy();
    }

    private void setupViews() {
        cutView = (HelpCutView) findViewById(R.id.sticker);
        cutView.setVisibility(View.VISIBLE);
        hintView0 = findViewById(R.id.imageview_0);
        hintView2 = findViewById(R.id.imageview_2);
        hintView3 = findViewById(R.id.imageview_3);
        // At the start only the first hint shows; the other two wait for onCut.
        hintView0.setVisibility(View.VISIBLE);
        hintView2.setVisibility(View.INVISIBLE);
        hintView3.setVisibility(View.INVISIBLE);

        cutView.setOnActionListener(this);
        // The view's paths and bitmaps must exist before its first draw, which starts the demo.
        cutView.initBitmaps();
    }

    enum CutMode {
        FREE_FORM, SQUARE, CIRCLE, HEART, STAR
    }

    @Override
    public void onItemMoved(Object obj, StickerCallback touch) {
    }

    @Override
    public void onCut(RectF rect, Path path, List<Point> points) {
        // The preview is stopped because the demo view is about to be hidden and would otherwise
        // keep reposting.
        cutView.stopPreview();
        hintView0.setVisibility(View.INVISIBLE);
        hintView3.setVisibility(View.INVISIBLE);
        hintView2.setVisibility(View.VISIBLE);
        cutView.setVisibility(View.INVISIBLE);
        // Each step is posted only from inside the one before it, so the delays add up. At 1.5 s
        // hint 2 gives way to hint 3, at 3 s hint 3 gives way to hint 0, and at 4.5 s hint 0 hides
        // and the demo view returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView2.setVisibility(View.INVISIBLE);
                hintView3.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hintView3.setVisibility(View.INVISIBLE);
                        hintView0.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hintView0.setVisibility(View.INVISIBLE);
                                cutView.setVisibility(View.VISIBLE);
                            }
                        }, 1500);
                    }
                }, 1500);
            }
        }, 1500);
    }

    @Override
    public void onBackPressed() {
        // The popup is shown, if ready, before the default back handling finishes the screen.
        if (PopupManager.isReady(getApplication()))
            PopupManager.show();
        super.onBackPressed();
    }
}
