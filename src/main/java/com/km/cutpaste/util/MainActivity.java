/*
 * Home screen of the cut-and-paste flow. The Cut and Paste buttons set mode flags and a title,
 * then open the gallery picker with request code 200. onActivityResult forwards the picked path,
 * the optional licence and the flags to CutActivity in cut mode or to StickerActivity otherwise.
 * Paste and Advanced first check the saved cut-out folder and route to StartScreen when it has no
 * files. onCreate records the screen size in static fields and loads a banner ad; every onResume
 * sets CutActivity.saveIdle to true.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.ads.core.BannerAds;
import com.ads.core.InterstitialAds;
import com.km.cutpaste.helpview.HelpCutActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.R;

import java.io.File;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate from the default display, in pixels. These fields are package-visible
	 * statics, so other classes in the package can read them.
	 */
	static int screenWidth;
	static int screenHeight;
	private String title;
	Uri imageUri = null;
	String imagePath;

	/**
	 * Chooses the destination screen when a picker result arrives, so it must be set by onCut,
	 * onPaste or onClickHelp before the picker opens.
	 */
	private boolean isCut = false;
	private boolean isCollage;
	private boolean isCutSource;
	private String licence;


	/**
	 * Opens the picker with stickers and cropping turned off. The result comes back as request
	 * code 200.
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
	/**
	 * Passes imagePath, which is still null if no image has been picked yet, along with the
	 * current flags.
	 */
	public void openHelp()
	{
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, HelpCutActivity.class);
		intent.putExtra("url",imagePath);
		intent.putExtra("iscut",isCut);
		intent.putExtra("licence",licence);
		intent.putExtra("iscollage",isCollage );
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every result so that a licence from an earlier pick is not passed with a new
		// one; it is set again only when the picker returns one.
		licence=null;
		// Canceled or failed picks do nothing.
		if (resultCode == RESULT_OK) {
			try {
				Log.e("Result", "Ok");
				Intent i;
				switch (requestCode) {
				// Request code 200 comes from both openGallery and onPaste. isCut decides whether
				// CutActivity or StickerActivity opens.
				case 200:
					if(data!=null)
					{
						imagePath=data.getStringExtra("path");
						if(data.getStringExtra("licence")!=null)
							licence=data.getStringExtra("licence");
						i=new Intent();
						if(isCut)
							i.setClass(MainActivity.this, CutActivity.class);
						else
							i.setClass(MainActivity.this, StickerActivity.class);
						i.putExtra("url", imagePath);
						i.putExtra("iscut", isCut);
						i.putExtra("licence",licence);
						i.putExtra("iscollage", isCollage);
						startActivity(i);
					}else
					{
						// Marks the result as canceled, but this screen stays open.
						setResult(RESULT_CANCELED);    
					}
					break;
				// In cut mode, this request code opens HelpCutActivity instead of CutActivity.
				case 300:
					if(data!=null)
					{
						imagePath=data.getStringExtra("path");
						if(data.getStringExtra("licence")!=null)
							licence=data.getStringExtra("licence");
						i=new Intent();
						if(isCut)
							i.setClass(MainActivity.this, HelpCutActivity.class);
						else
							i.setClass(MainActivity.this, StickerActivity.class);
						i.putExtra("url",imagePath);
						i.putExtra("iscut", isCut);
						i.putExtra("licence",licence);
						i.putExtra("iscollage", isCollage);
						startActivity(i);
					}else
					{
						setResult(RESULT_CANCELED);
					}

					break;



				default:
					break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} 

		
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
		super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cp_activity_main);
		// Compute screen size
		Display dpy = getWindowManager().getDefaultDisplay();
		screenWidth = dpy.getWidth();
		screenHeight = dpy.getHeight();

		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}
		// The banner is placed in the bottom FrameLayout of this layout.
		BannerAds.load((FrameLayout) findViewById(R.id.adViewBottom), MainActivity.this);
	}
	public void onClickSetting(View view) {
		startActivity(new Intent(MainActivity.this, SettingScreen.class));
	}
	public void onAdvanced(View view) {
		Intent intent;
		File pastworkPath=new File(CutConfig.pastWorkPath);
		// With no saved past work the start screen is shown; a folder that cannot be listed
		// (listFiles returns null) counts as empty.
		File[] pastWork = pastworkPath.listFiles();
		if(!(pastworkPath.exists() && pastWork!=null && pastWork.length>0))
		{
			intent =new Intent(MainActivity.this, StartScreen.class);
		}else
		{
			intent=new Intent();
			// At least one saved cut-out exists, so the past-work gallery opens instead of the
			// start screen.
			intent.setClass(MainActivity.this, EditGalleryActivity.class);
		}
		startActivity(intent);
	}

	public void onClickHelp(View view) {
		isCut=true;
		isCollage=false;
		isCutSource=true;
		openHelp();

	}
	public void onCut(View view) {
		isCut=true;
		isCollage=false;
		isCutSource=true;
		title=getString(R.string.cut_title);
		openGallery();
	}

	public void onPaste(View view) {
		File pastworkPath=new File(CutConfig.pastWorkPath);
		// Pasting needs at least one saved cut-out; otherwise the user is sent to the start screen
		// to make one. A folder that cannot be listed (listFiles returns null) counts as empty.
		File[] pastWork = pastworkPath.listFiles();
		if(pastworkPath.exists() && pastWork!=null && pastWork.length>0)
		{
			isCut=false;
			isCollage=false;
			isCutSource=false;
			title=getString(R.string.paste_title);
			// Unlike openGallery, this picker enables stickers and cropping. It uses the same
			// request code 200, so with isCut false the result opens StickerActivity.
			Intent intent = new Intent(this,GalleryTabActivity.class);
			intent.putExtra(GalleryExtras.EXTRA_TITLE, title);
			intent.putExtra(GalleryExtras.EXTRA_STICKER_ENABLED, true);
			intent.putExtra(GalleryExtras.EXTRA_CROP_ENABLED, true);
			intent.putExtra(GalleryExtras.EXTRA_SEARCH_ICON, R.drawable.ic_search);
			intent.putExtra(GalleryExtras.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
			intent.putExtra(GalleryExtras.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
			intent.putExtra(GalleryExtras.EXTRA_SEARCH_BAR_BACKGROUND, R.drawable.bg_searchbar);
			intent.putExtra(GalleryExtras.EXTRA_OPTION_FLAG, false);
			startActivityForResult(intent,200);
		}else
		{
			startActivity(new Intent(MainActivity.this, StartScreen.class));
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume on every return to this screen.
		CutActivity.saveIdle=true;
		super.onResume();
	}
}
