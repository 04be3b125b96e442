/*
 * Settings screen for two magnifier toggles and a selected color, all stored through FeatureGate.
 * onCreate shows the stored values and builds a row of color tiles in a container that stays
 * hidden until the current-color preview is tapped. The tiles are a custom picker, transparent and
 * eight presets. Each choice is saved to FeatureGate and then read back to paint the preview.
 * Back, or the close control, hides the open palette before back can leave the screen.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ads.core.BannerAds;
import com.ads.core.InterstitialAds;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.photo.objecterase.R;

public class SettingScreen extends Activity {
	/**
	 * The outer palette container that is toggled between visible and gone. buildColorPalette
	 * fills a different inner layout, held in a local variable with the same name.
	 */
	private LinearLayout colorContainer;
	/**
	 * Parsed with Color.parseColor. Palette tile i uses presetColors[i-2], so tiles 2 to 9 map to
	 * these eight entries.
	 */
	private String[] presetColors = { "#f44236", "#e91d62",
			"#9b27b0", "#3e50b4", "#2095f2",
			"#019587", "#4baf4f", "#fdc006" };
	private int selectedColor;

	@Override
	public void onBackPressed() {
		// If the palette is open, back only closes it; a second back shows a loaded ad and leaves
		// the screen.
		if (colorContainer.getVisibility() == View.VISIBLE) {
			colorContainer.setVisibility(View.GONE);
			return;
		}
		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}
		super.onBackPressed();
	}

	private void setCurrentColorPreview(int color) {
		ImageView currentColorPreview = (ImageView) findViewById(R.id.imageview_current_color);
		currentColorPreview.setBackgroundColor(color);
	}

	/**
	 * Starts the dialog from the stored color, treating 0 as white. Color.TRANSPARENT is also 0,
	 * so after a transparent choice the dialog opens at white.
	 */
	public void showColorPicker() {
		int paintColor = FeatureGate
				.getSelectedColor(SettingScreen.this.getBaseContext());
		if (paintColor == 0) {
			paintColor = Color.WHITE;
		}
		final ColorPickerDialog picker = new ColorPickerDialog(SettingScreen.this, paintColor);
		picker.setTitle(getString(R.string.txt_pick_a_color));
		picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the picked color, then reads it back from FeatureGate to update the
				// preview.
				int selectedColor = picker.getColor();
				FeatureGate
				.setSelectedColor(SettingScreen.this, selectedColor);
				setCurrentColorPreview(FeatureGate
						.getSelectedColor(getApplicationContext()));
			}
		});
		// Cancel leaves the stored color unchanged.
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		picker.show();
	}

	private void buildColorPalette() {
		// getDimension returns pixels as a float, which is cut down to an int for the tile size.
		int colorViewSize = (int) getResources().getDimension(
				R.dimen.color_view_size);

		LinearLayout colorContainer = (LinearLayout) findViewById(R.id.linearLayout_color);
		if (colorContainer != null) {
			// Removing the old children means a rebuild does not duplicate the tiles.
			colorContainer.removeAllViewsInLayout();
		}
		ImageView view;
		// First two entries are the custom picker and transparent, then the presets
		for (int i = 0; i < presetColors.length+2; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					colorViewSize, colorViewSize);
			params.setMargins(5, 5, 5, 5);
			// Uses round tiles from Honeycomb onward and plain ImageViews on older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view = new CircularImageView(this);
			} else {
				view = new ImageView(this);
			}

			view.setLayoutParams(params);

			if (i == 0) {
				view.setImageResource(R.drawable.ic_color);

			} else if (i == 1) {
				view.setImageResource(R.drawable.ic_trans);

			} else {
				view.setImageResource(R.drawable.ic_trans);
				// A preset tile is the transparent drawable tinted with the preset; tile 2, for
				// example, is tinted with "#f44236".
				view.setColorFilter(Color.parseColor(presetColors[i-2]));
			}
			// Each view's id is its index, from 0 to 9, and the click handler reads it back to
			// pick the action and the preset.
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selection = v.getId();
					if (selection == 0) {
						showColorPicker();
					} else if (selection == 1) {
						// Saves 0 and shows the checkered background. refreshCheckboxes also draws
						// a stored 0 this way.
						selectedColor = Color.TRANSPARENT;
						FeatureGate.setSelectedColor(getBaseContext(),
								selectedColor);
						findViewById(R.id.imageview_current_color).setBackgroundResource(R.drawable.bg_transparent);
					} else {
						// For example, selection 9 reads presetColors[7], which is "#fdc006".
						selectedColor=Color.parseColor(presetColors[selection-2]);
						FeatureGate.setSelectedColor(getBaseContext(),
								selectedColor);
						setCurrentColorPreview(FeatureGate.getSelectedColor(getApplicationContext()));
					}
				}
			});

			colorContainer.addView(view);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_activity_setting_screen);
		// Runs before the palette is built, so the toggles and preview show the stored state
		// straight away.
		refreshCheckboxes();
		colorContainer=(LinearLayout)findViewById(R.id.linearLayout_color_container);

		buildColorPalette();
		if (InterstitialAds.isLoaded(getApplication())) {
			InterstitialAds.show();
		}
		BannerAds.load((FrameLayout) findViewById(R.id.adViewBottom), SettingScreen.this);

	}

	private void refreshCheckboxes() {
		if(FeatureGate.isMagnifyCutEnabled(this))
		{
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut);
			i.setImageResource(R.drawable.btn_on);
		}else
		{
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut);
			i.setImageResource(R.drawable.btn_off);	
		}

		if(FeatureGate.isMagnifyAdvEditEnabled(this))
		{
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
			i.setImageResource(R.drawable.btn_on);
		}else
		{
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
			i.setImageResource(R.drawable.btn_off);	
		}

		// A stored 0 is drawn as the transparent pattern instead of being painted as a color.
		if (FeatureGate
				.getSelectedColor(getApplicationContext()) == 0) {
			findViewById(R.id.imageview_current_color).setBackgroundResource(R.drawable.bg_transparent);
		} else {
			setCurrentColorPreview(FeatureGate
					.getSelectedColor(getApplicationContext()));

		}

	}
	/**
	 * Switches on the clicked view's id. Each toggle reads the current setting, stores its
	 * opposite and swaps the icon to match.
	 */
	public void onClickImageView(View v)
	{
		switch (v.getId()) {
		case R.id.imageview_checkbox_mgnify_adv_edit:
		{if(FeatureGate.isMagnifyAdvEditEnabled(SettingScreen.this))
		{
			FeatureGate.setMagnifyAdvEditEnabled(SettingScreen.this,false);
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
			i.setImageResource(R.drawable.btn_off);
		}else
		{
			FeatureGate.setMagnifyAdvEditEnabled(SettingScreen.this,true);
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
			i.setImageResource(R.drawable.btn_on);	
		}}
		break;
		case R.id.imageview_checkbox_mgnify_cut:
		{if(FeatureGate.isMagnifyCutEnabled(SettingScreen.this))
		{
			FeatureGate.setMagnifyCutEnabled(SettingScreen.this,false);
			ImageView i=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut);
			i.setImageResource(R.drawable.btn_off);
		}else
		{
			FeatureGate.setMagnifyCutEnabled(SettingScreen.this,true);
			ImageView i=(ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut);
			i.setImageResource(R.drawable.btn_on);	
		}}
		break;
		
		// Tapping the preview opens the palette; the close control hides it again.
		case R.id.imageview_current_color:
		{
			colorContainer.setVisibility(View.VISIBLE);
			
		}break;
				
		case R.id.close_color_pallete:
		{colorContainer.setVisibility(View.GONE);
		
		}break;
		
		
		default:
			break;
		}
	}
}
