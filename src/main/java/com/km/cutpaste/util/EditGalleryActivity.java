/*
 * Shows the PNG images saved under CutConfig.savedImagesPath in a grid, newest first, and opens
 * AdvancedImageDisplayScreen with the path of the tapped image. The list is reloaded and the
 * adapter rebuilt on each onResume so newly saved files appear; if there are none, the screen
 * opens StartScreen and closes itself. The isMirror and isBlend intent extras only choose the
 * heading text, and mirror takes precedence. A promo is shown on create and on back when
 * PromoManager reports it ready.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.promo.PromoManager;
import com.km.photo.objecterase.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends Activity {

	/**
	 * Abbreviated month, day, and 12-hour time with an AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MMM dd hh:mm aaa");
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private GridView gridView;
	private GalleryAdapter adapter;
	 private boolean mirrorMode=false;
	 private boolean blendMode=false;
	 private TextView textView;

	private void loadImages() {
		// Starts a fresh list on each call so that reloading on resume does not duplicate entries.
		items = new ArrayList<ImageItem>();
		File f = new File(CutConfig.savedImagesPath);
		Log.v("KM", "exist :" + f.exists());
		if (f.exists()) {
			// listFiles returns null if the path is not a readable directory; the list then stays
			// empty.
			File[] files = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// Lower-casing first makes ".PNG" and ".png" both match.
					return filename.toLowerCase().endsWith(".png");
				}
			});
			if (files == null) {
				return;
			}
			
			// newest first
			Arrays.sort(files, new Comparator<File>() {
			    public int compareByModified(File f1, File f2) {
			        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			    }

				@Override
				public int compare(File lhs, File rhs) {
					return compareByModified(lhs, rhs);
				}

			});

			for (int i = 0; i < files.length; i++) {
				String date = dateFormat.format(new Date(files[i].lastModified()));
				try {
					date = dateFormat.format(new Date(Long.parseLong(date)));
				} catch (Exception e) {
					Log.v("KM", "error Formatting", e);
				}

				// Each item pairs the display date with the file's absolute path, which is later
				// passed as the "imgPath" extra.
				items.add(new ImageItem(date, files[i].getAbsolutePath()));
			}
		}

	}
	
	public void onBackPressed() {
		if (PromoManager.isReady(getApplication())) {
			PromoManager.show();
		}
		super.onBackPressed();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_editgrid);
		mirrorMode=getIntent().getBooleanExtra("isMirror", false);
		blendMode=getIntent().getBooleanExtra("isBlend", false);
		textView=(TextView)findViewById(R.id.text);
		if(mirrorMode){
		textView.setText(getString(R.string.select_mirror));
		}else if(blendMode){
		textView.setText(getString(R.string.select_image_for_blend));
		}else{
		textView.setText(getString(R.string.select_advanced_edit));
		}
		if (PromoManager.isReady(getApplication())) {
			PromoManager.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The adapter exists only once onResume has found at least one image.
		if(adapter!=null && adapter.imageLoader!=null){
			adapter.imageLoader.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		long start = System.currentTimeMillis();
		loadImages();

		// Runs on every resume and replaces the previous adapter and click listener with ones over
		// the new list.
		gridView = (GridView) findViewById(R.id.gridView);
		TextView textWarn = (TextView) findViewById(R.id.textWarn);
		Log.v("KM", "Total Items = " + items.size());
		if (items.size() > 0) {
			textWarn.setVisibility(View.GONE);
			adapter = new GalleryAdapter(this,
					R.layout.cp_row_grid, items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Log.v("KM", "selected :" + position);
					// Releases the grid's image loader before leaving for the display screen.
					if(adapter.imageLoader!=null){
					adapter.imageLoader.release();
					}
					Intent intent = new Intent(EditGalleryActivity.this,
							AdvancedImageDisplayScreen.class);
					intent.putExtra("imgPath", items.get(position)
							.getImagePath());
					startActivity(intent);
				}
			});
		} else {
			gridView.setVisibility(View.GONE);
			textWarn.setVisibility(View.VISIBLE);
			// With no saved images the grid is hidden and the user is sent to StartScreen; finish
			// keeps this empty screen off the back stack.
			startActivity(new Intent(this, StartScreen.class));
			this.finish();
		}

		Log.v("KM", "Time Taken ms=" + (System.currentTimeMillis() - start));
	}

}
