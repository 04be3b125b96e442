/*
 * Start screen for cutting: it opens the gallery picker and passes the picked path to CutActivity
 * in cut mode, marked as coming from the gallery. After any picker result it finishes, so closing
 * CutActivity does not come back here. If an interstitial ad is loaded, it is shown on create and
 * on back.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ads.core.InterstitialAds;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.R;

public class StartScreen extends Activity {
	private boolean isCut;
	/**
	 * Set by onCut before openGallery reads it for the picker's title.
	 */
	private String title;


	/**
	 * Opens the picker with stickers and cropping turned off, using request code 200.
	 */
	public void openGallery() {
		Intent intent = new Intent(this,GalleryTabActivity.class);
		intent.putExtra(GalleryExtras.EXTRA_TITLE, title);
		intent.putExtra(GalleryExtras.EXTRA_STICKER_ENABLED, false);
		intent.putExtra(GalleryExtras.EXTRA_CROP_ENABLED, false);
		intent.putExtra(GalleryExtras.EXTRA_SEARCH_ICON, R.drawable.ic_search);
		intent.putExtra(GalleryExtras.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
		intent.putExtra(GalleryExtras.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
		intent.putExtra(GalleryExtras.EXTRA_SEARCH_BAR_BACKGROUND, R.drawable.bg_searchbar);
		intent.putExtra(GalleryExtras.EXTRA_OPTION_FLAG, false);
		startActivityForResult(intent,200);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A picked path always opens the cut screen in cut mode,
			// marked as coming from the gallery.
			if (resultCode == RESULT_OK) {
				if(data!=null)
				{
					String path=data.getStringExtra("path");
					Intent i=new Intent();
					i.setClass(StartScreen.this, CutActivity.class);
					i.putExtra("url", path);
					i.putExtra("iscut", true);
					i.putExtra("iscollage", false);
					i.putExtra("isGallery",true);
					startActivity(i);
				}
			} else {
				// Any result other than OK sets a canceled result, and the screen then finishes as
				// well.
				setResult(RESULT_CANCELED);    
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every result, whether it was picked, canceled or failed.
		finish();
	}
	@Override
	public void onBackPressed() {
		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_start);
		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}

	}
	public void onCut(View view) {
		isCut=true;
		title=getString(R.string.cut_title);
		openGallery();
	}
}
