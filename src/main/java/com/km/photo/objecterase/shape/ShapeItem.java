/*
 * Draws a bitmap stretched into its left, top, right and bottom box, rotated about the box centre,
 * with an optional border drawn underneath. Hit tests use the unrotated box.
 */
package com.km.photo.objecterase.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class ShapeItem {

	private Bitmap bitmap;
	private Paint paint = new Paint();
	private int shapeType;
	private float rotation;
	private boolean bordered;
	private int borderWidth;
	private float left;
	private float right;
	private float top;
	private float bottom;
	private int color;
	private int alpha;


	public void draw(Canvas canvas) {
		// Alpha is applied to the shared paint on each draw, so changes to alpha take effect on
		// the next frame.
		paint.setAlpha(alpha);
		canvas.save();

		float mx = (right + left)/2;
		float my = (bottom + top)/2;

		if(bitmap == null) {
			canvas.restore();
			return;
		}
		Rect visibleRect = new Rect((int) left, (int) top, (int) right, (int) bottom);

		canvas.translate(mx, my);
		// Rotation is stored in radians and converted to degrees, so π/2 becomes 90.
		canvas.rotate((rotation*180)/(float) Math.PI);
		canvas.translate(-mx, -my);

		if(isBordered()) {
			Paint rectBg = new Paint();
			rectBg.setColor(color);
			rectBg.setAlpha(alpha);
			Path path = new Path();
			// shape type 0 gets a rectangular border, any other type draws the path
			if(shapeType == 0) {
				// The border grows the box by borderWidth on each side, so 10–50 with a width of 4
				// becomes 6–54. It is drawn before the bitmap, which covers the middle.
				canvas.drawRect(new Rect((int)left-borderWidth, (int)top-borderWidth, (int)right+borderWidth, (int)bottom+borderWidth), rectBg);
			}
			if(shapeType != 0) {
				canvas.drawPath(path, rectBg);
			}
		}
		canvas.drawBitmap(bitmap, null, visibleRect, paint);
		canvas.restore();
	}

	public boolean isBordered() {
		return bordered;
	}

	public boolean contains(float x, float y) {
			// Edges count as inside, and rotation is ignored.
			return x >= left && x <= right && y >= top && y <= bottom;
	}

}
