/*
 * Builds the effect menu into a LinearLayout supplied by the caller, replacing whatever the layout
 * held. The icons array sets the item count. Sizes are given in dp and converted with the screen
 * density. Each item's click reports its effect id to the listener.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills the effect menu: one item (icon over its label) per effect. A tap reports the effect's
 * drawable id to the listener. The menu's visibility is left to the activity.
 */
public class EffectMenuBuilder {

	public static void populate(Activity activity, LinearLayout container,
			final OnEffectSelectListener listener, int[] icons, String[] names) {
		// Clearing first means a repeated populate call replaces the items instead of adding
		// duplicates.
		container.removeAllViews();
		float density = activity.getResources().getDisplayMetrics().density;
		// 56 dp icons with 4 dp margins, so a density of 2.0 gives 112 px and 8 px.
		int iconSize = (int) (56 * density);
		int margin = (int) (4 * density);
		for (int i = 0; i < icons.length; i++) {
			// Each item captures its own id in a final local, so a tap reports that item's effect
			// and not the loop's last one.
			final int effectId = icons[i];
			LinearLayout item = new LinearLayout(activity);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(margin, margin, margin, margin);
			item.setLayoutParams(itemParams);

			ImageView icon = new ImageView(activity);
			icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			icon.setImageResource(effectId);
			item.addView(icon);

			TextView label = new TextView(activity);
			// A null or shorter names array gives the extra items an empty label instead of
			// failing.
			label.setText(names != null && i < names.length ? names[i] : "");
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			item.addView(label, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is first used here, at tap time, so it must be non-null by the
					// time an item is tapped.
					listener.onEffectSelected(effectId);
				}
			});
			container.addView(item);
		}
	}
}
