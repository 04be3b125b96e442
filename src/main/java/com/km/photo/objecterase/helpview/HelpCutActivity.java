/*
 * Runs a looping tutorial for the cut tool. Once the cut view has been laid out, a first hint
 * shows for one second and then cut mode starts. Each completed cut hides and releases the cut
 * view, then plays three hint images for 1.5 s each before showing the cut view and starting cut
 * mode again. A popup is shown on create and on back press whenever PopupManager reports it is
 * ready.
 */
package com.km.photo.objecterase.helpview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.km.photo.objecterase.R;
import com.km.photo.objecterase.shape.MultiTouchController;
import com.support.popup.PopupManager;

import java.util.List;

@SuppressLint("NewApi")
public class HelpCutActivity extends Activity implements HelpCutView.CutListener {

	public static CutShape shape = CutShape.FREE_FORM;
	private HelpCutView cutView;
	private ImageView hintView0;
	private ImageView hintView2;
	private ImageView hintView3;

	public void onClickMagnifyingSetting(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_help);
		setupViews();
		if(PopupManager.isReady(getApplication()))
			PopupManager.show();
	}

	@Override
	protected void onDestroy() {
		cutView.release();
		super.onDestroy();
	}

	private void setupViews() {
		cutView = (HelpCutView) findViewById(R.id.sticker);
		cutView.setVisibility(View.VISIBLE);
		hintView0 = (ImageView) findViewById(R.id.imageview_0);
		hintView0.setVisibility(View.INVISIBLE);
        hintView2 = (ImageView) findViewById(R.id.imageview_2);
        hintView3 = (ImageView) findViewById(R.id.imageview_3);
        hintView2.setVisibility(View.INVISIBLE);
        hintView3.setVisibility(View.INVISIBLE);
        
        // This activity receives the cut view's onCut and onSelectionChanged events.
        cutView.setOnActionListener(this);
        
        // start the hint sequence once the view has been laid out
        final ViewTreeObserver observer = cutView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The observer captured in onCreate is dead once the view is attached, so the
				// listener is removed from the view's current one.
				cutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Only the first hint is shown during the one-second wait before cut mode starts.
				hintView0.setVisibility(View.VISIBLE);
				// A Handler built with only a callback uses the current thread's looper, which
				// here is the UI thread, so the callback may touch views directly.
				Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						hintView0.setVisibility(View.INVISIBLE);
						hintView2.setVisibility(View.INVISIBLE);
						hintView3.setVisibility(View.INVISIBLE);
						// If the activity finishes during the one-second delay, initCut is
						// skipped, but the view changes above still run.
						if (!isDestroyed())
							cutView.initCut();
						return false;
					}
				});
				handler.sendEmptyMessageDelayed(0, 1000);
				
			}
		};
        observer.addOnGlobalLayoutListener(listener);
        
	}

	enum CutShape {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR 
	}

	@Override
	public void onSelectionChanged(Object selected, MultiTouchController.TouchPoint p) {
	}

	@Override
	public void onCut(RectF selectionRect, Path selectionPath, List<Point> points) {
		// The sequence after a cut is hint 2 at 0 s, hint 3 at 1.5 s, hint 0 at 3.0 s, and the cut
		// view back in cut mode at 4.5 s.
		hintView0.setVisibility(View.INVISIBLE);
		hintView3.setVisibility(View.INVISIBLE);
		hintView2.setVisibility(View.VISIBLE);
		// The cut view stays hidden and released while the hints play. It is shown again and
		// initCut is called only at the end of the chain.
		cutView.setVisibility(View.INVISIBLE);
		cutView.release();
		
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				hintView0.setVisibility(View.INVISIBLE);
				hintView2.setVisibility(View.INVISIBLE);
				hintView3.setVisibility(View.VISIBLE);
				Handler thandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						hintView2.setVisibility(View.INVISIBLE);
						hintView3.setVisibility(View.INVISIBLE);
						hintView0.setVisibility(View.VISIBLE);
						Handler thandler = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								cutView.setVisibility(View.VISIBLE);
								// The destroyed check guards only initCut. Visibility is still
								// reset if the activity finished during the 4.5 s chain.
								if (!isDestroyed())
									cutView.initCut();
								hintView0.setVisibility(View.INVISIBLE);
								hintView2.setVisibility(View.INVISIBLE);
								hintView3.setVisibility(View.INVISIBLE);
								return false;
							}
						});
						thandler.sendEmptyMessageDelayed(0, 1500);
						return false;
					}
				});
				thandler.sendEmptyMessageDelayed(0, 1500);
				return false;
			}
		});
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	@Override
	public void onBackPressed() {
		// The popup is requested before super finishes the activity.
		if(PopupManager.isReady(getApplication()))
			PopupManager.show();
		super.onBackPressed();
	}

}
