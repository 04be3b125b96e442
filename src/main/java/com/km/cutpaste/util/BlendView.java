/*
 * Composites movable stickers onto a source image so that each sticker shows only inside the
 * image's opaque area, and handles the touch gestures that move them. On every draw,
 * getBlendBitmap fits the source bitmap into the view and stamps its alpha into an offscreen
 * bitmap. It then draws the items of the shapes list in order, using a source-in paint for
 * stickers. GestureHandler calls back into findItemAt, fillTransform, applyTransform and
 * bringToFront, which read and update those same items and record the touch state that
 * drawSelection paints. Drawing and hit testing share the list order: the last item is drawn on
 * top and is found first.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.model.BitmapSticker;
import com.km.cutpaste.util.freecollage.model.CollageImageItem;
import com.km.cutpaste.util.freecollage.model.CollageShape;
import com.km.cutpaste.util.freecollage.model.GestureHandler;

import java.util.ArrayList;

public class BlendView extends View implements GestureHandler.CollageCallback {
	/**
	 * Holds CollageImageItem, BitmapSticker and CollageShape objects as plain Objects; every
	 * method that reads it dispatches with instanceof.
	 */
	private ArrayList<Object> shapes = new ArrayList<Object>();

	private GestureHandler touchHandler;
	private int backgroundColor;
	// bit 1: rotation, bit 2: separate x/y scaling
	private int blendFlags;

	private Paint borderPaint;
	private Paint dstInPaint;
	private Paint srcInPaint;
	private Paint selectionPaint;
	private Bitmap sourceBitmap;
	Bitmap blendBitmap ;
	/**
	 * Through the constructor chain initPaints runs three times for this constructor; the View
	 * background set here is painted over by onDraw's backgroundColor fill.
	 */
	public BlendView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
		initPaints();
	}

	public BlendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initPaints();
	}

	public BlendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchHandler = new GestureHandler(this);

		// Copy of the latest touch state, filled by applyTransform and bringToFront and read by
		// drawSelection.
		selectionState = new GestureHandler.StickerCallback();

		showSelection = true;

		// Value 1 enables rotation and keeps scaling uniform (see fillTransform).
		blendFlags = 1;
		
		selectionPaint = new Paint();
		sourceBitmap = null;
		initPaints();
	}

	private boolean showSelection;

	private GestureHandler.StickerCallback selectionState;

	/**
	 * Draws nothing unless a pointer is down. Only the first two pointers are shown, each as a
	 * circle of radius pressure × 40 px, so a pressure of 0.5 gives a 20 px circle; two pointers
	 * are also joined by a line.
	 */
	private void drawSelection(Canvas canvas) {
		if (selectionState.isDown()) {
			selectionPaint.setColor(Color.GREEN);
			selectionPaint.setStrokeWidth(1);
			selectionPaint.setStyle(Style.STROKE);
			selectionPaint.setAntiAlias(true);

			float[] xa = selectionState.getXs();
			float[] ya = selectionState.getYs();
			float[] r = selectionState.getPressures();
			int count = Math.min(selectionState.getPointCount(), 2);
			for (int i = 0; i < count; ++i) {
				canvas.drawCircle(xa[i], ya[i], r[i] * 20f * 2f, selectionPaint);
			}

			if (count == 2) {
				selectionPaint.setStrokeWidth(2);
				canvas.drawLine(xa[0], ya[0], xa[1], ya[1], selectionPaint);
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(backgroundColor);
		// Rebuilds the composite on every frame; the view must already have a nonzero size, since
		// Bitmap.createBitmap rejects a zero width or height.
		canvas.drawBitmap(getBlendBitmap(), 0, 0, null);
		if (showSelection) {
			drawSelection(canvas);
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return touchHandler.onTouchEvent(ev);
	}

	public RectF imageRect = new RectF();
	public Rect destRect;
	/**
	 * Returns a new view-sized ARGB bitmap on each call and recycles the previous one first, so a
	 * bitmap returned earlier must not be used afterwards.
	 */
	private Bitmap getBlendBitmap() {
		if(blendBitmap!=null){
			blendBitmap.recycle();
			blendBitmap=null;
		}
		blendBitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blendBitmap);
		
		{
			if (sourceBitmap != null)
			{
				// fit the source image inside the view, centred, keeping its aspect ratio
				float imgRatio = sourceBitmap.getWidth() * 1.0f
						/ sourceBitmap.getHeight();
				// Example: a 400×200 source (ratio 2) in a 1000×1000 view first gets height 500
				// and top 250, giving destRect (0, 250, 1000, 750).
				float newHeight = getWidth() * 1.0f / imgRatio;
				float newWidth= getWidth();
				imageRect.top =  (getHeight() - newHeight) / 2.0f;
				imageRect.bottom =  (getHeight() - newHeight) / 2.0f;
				imageRect.left =  0.0f;
				imageRect.right = 0.0f;
				// If fitting to the width would be too tall, fit to the height instead: a 200×400
				// source (ratio 0.5) in the same view would need height 2000, so it becomes
				// 500×1000 with left 250, giving destRect (250, 0, 750, 1000).
				if(newHeight > getHeight() * 1.0f)
				{ 
					newHeight = getHeight();
					newWidth = getHeight() * 1.0f * imgRatio;
					imageRect.left =  (getWidth() - newWidth) / 2.0f;
					imageRect.right = (getWidth() - newWidth) / 2.0f;
					imageRect.top =  0.0f;
					imageRect.bottom =  0.0f;
				}
				
				// Only left and top of imageRect are used here; the size comes from newWidth and
				// newHeight.
				destRect = new Rect((int)imageRect.left,
						(int)imageRect.top,
						(int)(newWidth+imageRect.left),
						(int)(imageRect.top+newHeight));
				// borderPaint keeps the Paint default of opaque black, so this fills the image
				// area. The DST_IN draw below then keeps that fill only where the source has
				// alpha, leaving the source's silhouette as a mask.
				canvas.drawRect(destRect, this.borderPaint);
				canvas.drawBitmap(sourceBitmap, null,destRect,dstInPaint);
			}
		}
		int count = shapes.size();
		for (int i = 0; i < count; ++i) {
			if (shapes.get(i) instanceof CollageImageItem) {
				((CollageImageItem) shapes.get(i)).draw(canvas);
			} else if (shapes.get(i) instanceof BitmapSticker) {

				// Without a source the canvas is still transparent and SRC_IN would draw nothing,
				// so stickers are drawn plainly; otherwise they show only over the mask.
				if (null == sourceBitmap) {
					srcInPaint.setXfermode(null);
				} else {
					srcInPaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_IN));
				}
				((BitmapSticker) shapes.get(i)).setPaint(srcInPaint);
				((BitmapSticker) shapes.get(i)).draw(canvas);
			}
		}
		return blendBitmap;
	}
 

	/**
	 * Searches from the end of the list, topmost item first. Image items and stickers are tested
	 * before any CollageShape, so a sticker lying under a shape still wins; null means nothing was
	 * hit.
	 */
	@Override
	public Object findItemAt(GestureHandler.StickerCallback cb) {
		final float x = cb.getX(), y = cb.getY();

		for (int i = shapes.size() - 1; i >= 0; --i) {
			Object shape = shapes.get(i);
			if (shape instanceof CollageImageItem) {
				if (((CollageImageItem) shape).containsPoint(x, y)) {
					return shape;
				}
			} else if (shape instanceof BitmapSticker) {
				if (((BitmapSticker) shape)
						.containsPoint(x, y)) {
					return shape;
				}
			}
		}

		for (int i = shapes.size() - 1; i >= 0; --i) {
			Object shape = shapes.get(i);
			if (shape instanceof CollageShape) {
				if (((CollageShape) shape).containsPoint(x, y)) {
					return shape;
				}
			}
		}

		return null;
	}


	/**
	 * Puts the view on a software layer from API 11 on. Each call replaces all three paints and
	 * resets backgroundColor to black.
	 */
	@SuppressLint("NewApi")
	void initPaints(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.srcInPaint = new Paint();
		this.srcInPaint.setAntiAlias(true);
		this.srcInPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));

		this.backgroundColor = Color.BLACK;
		this.borderPaint = new Paint();
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setDither(true);

		this.dstInPaint = new Paint();
		this.dstInPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
	}
	
	/**
	 * Sets only the colour onDraw fills behind the composite, separate from the View background.
	 */
	public void setColor(int color) {
		this.backgroundColor = color;
		this.invalidate();
	}

	public void setOnActionListener(OnActionListener listener) {
		this.actionListener = listener;
	}
	/**
	 * onItemChanged forwards to this listener directly, so it must be set before GestureHandler
	 * reports a change.
	 */
	private OnActionListener actionListener;

	public interface OnActionListener {
		public void onAction(Object sticker,
				GestureHandler.StickerCallback callback);
	}
	
	/**
	 * Reports an item's current transform to GestureHandler. With blendFlags 1, updateScale and
	 * updateAngle are true and updateScaleXY is false. The uniform scale is the mean of both axes,
	 * so scales 1.2 and 0.8 report 1.0. Anything that is not an image item or sticker is cast to
	 * CollageShape.
	 */
	@Override
	public void fillTransform(Object obj, CollageShape.ItemTransformSink sink) {
		float posX, posY;
		boolean updateScale, updateScaleXY, updateAngle;
		float scale, scaleX, scaleY;
		float rot;

		if (obj instanceof CollageImageItem) {
			CollageImageItem shape = (CollageImageItem) obj;
			posX = shape.getCenterX();
			posY = shape.getCenterY();
			updateScale = (blendFlags & 2) == 0;
			scale = (shape.getScaleX() + shape.getScaleY()) / 2.0f;
			updateScaleXY = (blendFlags & 2) != 0;
			scaleX = shape.getScaleX();
			scaleY = shape.getScaleY();
			updateAngle = (blendFlags & 1) != 0;
			rot = shape.getAngle();
		} else if (obj instanceof BitmapSticker) {
			BitmapSticker shape = (BitmapSticker) obj;
			posX = shape.getCenterX();
			posY = shape.getCenterY();
			updateScale = (blendFlags & 2) == 0;
			scale = (shape.getScaleX() + shape.getScaleY()) / 2.0f;
			updateScaleXY = (blendFlags & 2) != 0;
			scaleX = shape.getScaleX();
			scaleY = shape.getScaleY();
			updateAngle = (blendFlags & 1) != 0;
			rot = shape.getAngle();
		} else {
			CollageShape shape = (CollageShape) obj;
			posX = shape.getCenterX();
			posY = shape.getCenterY();
			updateScale = (blendFlags & 2) == 0;
			scale = (shape.getScaleX() + shape.getScaleY()) / 2.0f;
			updateScaleXY = (blendFlags & 2) != 0;
			scaleX = shape.getScaleX();
			scaleY = shape.getScaleY();
			updateAngle = (blendFlags & 1) != 0;
			rot = shape.getAngle();
		}
		sink.set(posX, posY, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, rot);

	}
	

	/**
	 * Stores the callback's touch state for drawSelection, then lets the item accept or reject the
	 * new transform; only an accepted change triggers a redraw. Objects that are neither a sticker
	 * nor a CollageShape are cast to CollageImageItem.
	 */
	@Override
	public boolean applyTransform(Object obj, CollageShape.ItemTransformSink sink,
			GestureHandler.StickerCallback callback) {
		selectionState.set(callback);
		boolean handleshape = false;
		if (obj instanceof BitmapSticker) {
			handleshape = ((BitmapSticker) obj).setTransform(sink);
		} else if (obj instanceof CollageShape) {
			handleshape = ((CollageShape) obj).setTransform(sink);
		} else {
			handleshape = ((CollageImageItem) obj).setTransform(sink);
		}
		if (handleshape) {
			this.invalidate();
		}
		return handleshape;
	}

	/**
	 * Moving the item to the end of the list makes it drawn last and hit first by findItemAt. With
	 * a null item, only the touch state is stored and the view redraws.
	 */
	@Override
	public void bringToFront(Object sticker, GestureHandler.StickerCallback callback) {
		selectionState.set(callback);
		if (sticker != null) {
			// bring the selected item to the top
			shapes.remove(sticker);
			shapes.add(sticker);
		}
		this.invalidate();
	}

	@Override
	public void onItemChanged(Object sticker, GestureHandler.StickerCallback callback) {
		actionListener.onAction(sticker, callback);
	}
	/**
	 * Returns the live list that is drawn and hit-tested; call invalidate after changing it.
	 */
	public ArrayList<Object> getImages() {
		return shapes;
	}

	/**
	 * Null until a draw has happened with a source bitmap; after that it holds the fitted image
	 * area, in view coordinates, from the last draw.
	 */
	public Rect getDestRect() {
		return destRect;
	}
	/**
	 * The bitmap is drawn scaled into destRect on the next draw.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		this.invalidate();
	}
	public Bitmap getBitmap() {
		if (sourceBitmap == null) {
			return null;
		}
		return sourceBitmap;
	}

}
