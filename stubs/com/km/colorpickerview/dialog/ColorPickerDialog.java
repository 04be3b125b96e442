// Stands in for the maker's colour picker library (com.km.colorpickerview), which can't be had:
// an AlertDialog with red, green and blue bars and a preview of the chosen colour; getColor()
// returns it (always opaque).
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private SeekBar redBar;
	private SeekBar greenBar;
	private SeekBar blueBar;
	private View preview;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		redBar = addBar(context, layout, "Red", Color.red(initialColor));
		greenBar = addBar(context, layout, "Green", Color.green(initialColor));
		blueBar = addBar(context, layout, "Blue", Color.blue(initialColor));
		updatePreview();
		setView(layout);
	}

	private SeekBar addBar(Context context, LinearLayout layout, String label, int value) {
		TextView text = new TextView(context);
		text.setText(label);
		layout.addView(text);
		SeekBar bar = new SeekBar(context);
		bar.setMax(255);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	private void updatePreview() {
		preview.setBackgroundColor(getColor());
	}

	/** The colour the bars show now. */
	public int getColor() {
		return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (preview != null) {
			updatePreview();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
