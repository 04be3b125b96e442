/*
 * Start screen for pasting. When the saved cut-out folder has files, it opens the gallery picker
 * and passes the picked path to StickerActivity in paste mode, marked as coming from the gallery.
 * Otherwise it sends the user to StartScreen to make a cut-out first. After any picker result it
 * finishes. If an interstitial ad is loaded, it is shown on create and on back.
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

import java.io.File;

public class StartScreen2 extends Activity {
	private boolean isCut;
	private boolean isSticker;
	private String title;
	private boolean isPaste = false;

	/**
	 * Uses the same picker settings as StartScreen, with stickers and cropping off. This differs
	 * from the paste picker opened by MainActivity.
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
			// A picked path always opens the sticker screen in paste
			// mode, marked as coming from the gallery.
			if (resultCode == RESULT_OK) {
				if(data!=null)
				{
					String path=data.getStringExtra("path");
					Intent i=new Intent();
					i.setClass(StartScreen2.this, StickerActivity.class);
					i.putExtra("url", path);
					i.putExtra("iscut", false);
					i.putExtra("iscollage", false);
					i.putExtra("isGallery",true);
					startActivity(i);
				}
			} else {
				setResult(RESULT_CANCELED);    
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Finishes after every result, whether it was picked, canceled or failed.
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
		setContentView(R.layout.cp_start2);
		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}

	}
	public void onPaste(View view) {
		// The folder must exist and list at least one file; a listFiles result of null counts as
		// empty.
		File pastworkPath=new File(CutConfig.pastWorkPath);
		// Without saved cut-outs the user is sent to the cut start screen; a folder that cannot be
		// listed (listFiles returns null) counts as empty.
		File[] pastWork = pastworkPath.listFiles();
		if(pastworkPath.exists() && pastWork!=null && pastWork.length>0)
		{
			isPaste =false;
			isCut=false;
			isSticker=false;
			// Set before openGallery reads it for the picker's title.
			title=getString(R.string.paste_title);
			openGallery();
		}else
		{
			// StartScreen is started without finishing this screen, so back from StartScreen
			// returns here.
			startActivity(new Intent(StartScreen2.this, StartScreen.class));
		}
	}
}
