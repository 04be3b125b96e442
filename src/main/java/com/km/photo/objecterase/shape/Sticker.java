/*
 * Draws a bitmap stretched into its box, rotated about the box centre, with an optional white
 * border underneath. When clipping is on, the clip rectangle limits drawing and also replaces the
 * box in hit tests.
 */
package com.km.photo.objecterase.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Sticker {
	
	private Bitmap bitmap;
	private Paint paint;
	private float rotation;
	private boolean bordered;
	private boolean clipEnabled;
	private RectF clipRect;
	private float left;
	public int borderWidth;
	private float right;
	private float top;
	private float bottom;
	
	public void draw(Canvas canvas) {
		canvas.save();

		float mx = (right + left)/2;
		float my = (bottom + top)/2;

		// With no bitmap nothing is drawn, and the earlier save is matched.
		if(bitmap == null) {
			canvas.restore();
			return;
		}
		Rect visibleRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
		if(clipEnabled) {
			// The clip is set before rotating, so it stays axis-aligned in canvas coordinates
			// while the bitmap turns.
			canvas.clipRect(clipRect);
		}
			
		canvas.translate(mx, my);
		canvas.rotate((rotation*180)/(float) Math.PI);
		canvas.translate(-mx, -my);

		if(isBordered()) {
			Paint rectBg = new Paint();
			rectBg.setColor(Color.WHITE);
	
			// The border extends borderWidth past each side of the box, and the bitmap drawn next
			// covers its centre.
			canvas.drawRect(new Rect((int)left-borderWidth, (int)top-borderWidth, (int)right+borderWidth, (int)bottom+borderWidth), rectBg);
		}
		canvas.drawBitmap(bitmap, null, visibleRect, paint);
		canvas.restore();
	}
	
	public boolean isBordered() {
		return bordered;
	}
	
	public boolean contains(float x, float y) {
		if(clipEnabled) {
			// Coordinates are truncated first, so (10.7, 5.2) is tested as (10, 5). RectF.contains
			// excludes the right and bottom edges, unlike the inclusive box test below.
			return clipRect.contains((int) x, (int) y);
		} else {
			return x >= left && x <= right && y >= top && y <= bottom;
		}
	}
	
	public static class Extras {
		
	}
	
}
