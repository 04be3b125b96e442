/*
 * Runs a scripted demonstration of a free-form cut over a built-in image. The image is fitted into
 * the view, and the first draw that sets clippingRect starts a Handler loop. Every 100 ms the loop
 * feeds one fixed point through beginPath or extendPath, which grows edgePath, and then finishCut
 * reports the closed path, its bounds and the points to the CutListener. In the heart, star,
 * circle and square modes, edgePath is instead rebuilt from cutBounds on every draw. The view is
 * also the GestureHandler's CollageCallback for images, stickers and shapes drawn above the
 * picture and clipped to it. initBitmaps must run before the first draw, because it creates the
 * paths and handle drawables that onDraw and the preview use.
 */
package com.km.cutpaste.helpview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.cutpaste.util.CutConfig;
import com.km.cutpaste.util.FeatureGate;
import com.km.cutpaste.util.freecollage.model.BitmapSticker;
import com.km.cutpaste.util.freecollage.model.CollageImageItem;
import com.km.cutpaste.util.freecollage.model.CollageShape;
import com.km.cutpaste.util.freecollage.model.CollageShape.ItemTransformSink;
import com.km.cutpaste.util.freecollage.model.GestureHandler;
import com.km.cutpaste.util.freecollage.model.GestureHandler.CollageCallback;
import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;
import com.km.photo.objecterase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to the GestureHandler in touchHelper, which then calls back here for hit tests,
 * transforms and z-order changes.
 */
public class HelpCutView extends View implements CollageCallback {
	/**
	 * Read by onDraw: Move draws the centre move icon and the four edge handles, Grow draws only
	 * the edge handles, and None draws neither.
	 */
	public enum DragState {
		None, Move, Grow
	}

	private static final int defaultColor = Color.parseColor("#37343b");
	/**
	 * Screen rectangle the image was last drawn into, set by onDraw and getViewSizeImage and null
	 * until then. It maps preview points into view space and clips the item layer.
	 */
	public Rect clippingRect;
	/**
	 * Yellow at alpha 153 of 255, about 60 percent; initBitmaps makes it edgePaint's stroke
	 * colour.
	 */
	public final int highlightColor = Color.argb(153, 255, 255, 0);
	public final int invalidColor = Color.argb(178, 200, 0, 0);
	public final int validColor = Color.argb(178, 0, 200, 0);
	private CutListener actionListener;
	public RectF imageRect = new RectF();
	/**
	 * Mixed list of CollageImageItem, BitmapSticker and CollageShape objects. List order is the
	 * drawing order within each kind, so the last entry is drawn on top.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private GestureHandler touchHelper = new GestureHandler(this);
	/**
	 * Latest gesture state, copied in by applyTransform and bringToFront so that drawTouchPoints
	 * can show the active fingers.
	 */
	private GestureHandler.StickerCallback touchPoint = new GestureHandler.StickerCallback();
	private boolean drawHandles = true;
	/**
	 * Bit 0x01 enables rotation and bit 0x02 switches to separate X and Y scaling; fillTransform
	 * reads both.
	 */
	private int alignFlags = 0x01;
	private Paint strokePaint = new Paint();

	@Override
	public Object findItemAt(StickerCallback touch) {
		// Makes two passes, each from the end of the list backwards. Images and stickers are
		// checked first and shapes second, so a picture wins over a shape even when the shape
		// comes later in the list. Within one kind, the topmost item wins. Returns null when
		// nothing contains the point.
		float px = touch.getX();
		float py = touch.getY();

		for (int i = images.size() - 1; i >= 0; i--) {
			Object obj = images.get(i);
			if (obj instanceof CollageImageItem) {
				if (((CollageImageItem) obj).containsPoint(px, py)) {
					return obj;
				}
			} else if (obj instanceof BitmapSticker) {
				if (((BitmapSticker) obj).containsPoint(px, py)) {
					return obj;
				}
			}
		}
		for (int i = images.size() - 1; i >= 0; i--) {
			Object obj = images.get(i);
			if (obj instanceof CollageShape) {
				if (((CollageShape) obj).containsPoint(px, py)) {
					return obj;
				}
			}
		}
		return null;

	}

	@Override
	public void onItemChanged(Object obj, StickerCallback touch) {
		// Needs setOnActionListener to have been called, because the listener is used without a
		// null check.
		actionListener.onItemMoved(obj, touch);
	}

	/**
	 * Hands the item's current centre, scale and angle to the gesture sink. Bit 0x02 of alignFlags
	 * chooses between the two scale modes updateScale and updateScaleXY, which are always
	 * opposites. Bit 0x01 allows rotation. With the default 0x01, updateScale is true,
	 * updateScaleXY is false and the angle is updated. scale is the mean of the two scales, e.g.
	 * 1.2 and 0.8 give 1.0.
	 */
	@Override
	public void fillTransform(Object obj, ItemTransformSink cb) {
		float px, py;
		boolean updateScale, updateScaleXY, updateAngle;
		float scale, angle;
		float scaleX, scaleY;
		if (obj instanceof CollageImageItem) {
			CollageImageItem item = (CollageImageItem) obj;
			px = item.getCenterX();
			py = item.getCenterY();
			updateScale = (alignFlags & 0x02) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2f;
			updateScaleXY = (alignFlags & 0x02) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			updateAngle = (alignFlags & 0x01) != 0;
			angle = item.getAngle();
		} else if (obj instanceof BitmapSticker) {
			BitmapSticker item = (BitmapSticker) obj;
			px = item.getCenterX();
			py = item.getCenterY();
			updateScale = (alignFlags & 0x02) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2f;
			updateScaleXY = (alignFlags & 0x02) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			updateAngle = (alignFlags & 0x01) != 0;
			angle = item.getAngle();
		} else {
			// Any object that is neither an image nor a sticker is cast to CollageShape, so an
			// object of another type throws ClassCastException.
			CollageShape item = (CollageShape) obj;
			px = item.getCenterX();
			py = item.getCenterY();
			updateScale = (alignFlags & 0x02) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2f;
			updateScaleXY = (alignFlags & 0x02) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			updateAngle = (alignFlags & 0x01) != 0;
			angle = item.getAngle();
		}
		cb.set(px, py, updateScale, scale, updateScaleXY, scaleX, scaleY, updateAngle, angle);
	}

	@Override
	public boolean applyTransform(Object obj, ItemTransformSink cb,
			StickerCallback touch) {
		// Keeps the gesture state for drawTouchPoints before the transform is applied.
		touchPoint.set(touch);
		boolean ret;
		// Objects that are neither stickers nor shapes are cast to CollageImageItem.
		if (obj instanceof BitmapSticker)
			ret = ((BitmapSticker) obj).setTransform(cb);
		else if (obj instanceof CollageShape)
			ret = ((CollageShape) obj).setTransform(cb);
		else
			ret = ((CollageImageItem) obj).setTransform(cb);
		// Redraws only when the item reports that it took the new transform.
		if (ret)
			invalidate();
		return ret;
	}

	public interface CutListener {
		/**
		 * rect and path are in view pixels. The points are raw preview coordinates in the 480-wide
		 * script space, not scaled by scaleFactor.
		 */
		void onCut(RectF rect, Path path, List<Point> points);

		void onItemMoved(Object obj, StickerCallback touch);
	}

	/**
	 * In shape modes, the box the outline is built into; setCutMode sets it to (100, 300, 400,
	 * 600). After finishCut, it holds the bounds of the closed path.
	 */
	private RectF cutBounds = new RectF();
	private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable moveHandle;
	/**
	 * When false, onDraw neither rebuilds nor draws the cut path and its handles.
	 */
	private boolean modeEnabled = true;

	public boolean isModeEnabled() {
		return modeEnabled;
	}

	/**
	 * Recycles each held bitmap at most once and nulls its field; glassBitmap, edgeImage and the
	 * texture are left alone. Because bitmap becomes null, a later initBitmaps call decodes the
	 * images again and resets the path and mode.
	 */
	public void recycleBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (tempBitmap != null && !tempBitmap.isRecycled()) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
			shadowBitmap.recycle();
			shadowBitmap = null;
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}

	}

	/**
	 * Removes the pending preview tick. Without this, the loop reposts itself every 100 ms
	 * indefinitely, even after the cut is finished, and keeps invalidating.
	 */
	public void stopPreview() {
		handler.removeCallbacks(previewRunnable);
	}

	private int touchX;
	private int touchY;
	private float lastX;
	private float lastY;

	private float scale;

	private boolean shapeMode;

	/**
	 * Starts at -1 so that the first tick increments it to 0, which begins the path.
	 */
	private int previewStep = -1;

	/**
	 * When false, finishCut still closes the path and computes its bounds but does not call onCut.
	 */
	private boolean cutEnabled = true;

	private Handler handler = new Handler();

	/**
	 * Delegates to the three-argument constructor and then sets a black background, which the
	 * attribute-set constructors do not do.
	 */
	public HelpCutView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
		this.context = context;

	}

	/**
	 * Ratio from the 480-wide preview script to the drawn image width, set once in onDraw. For
	 * example, a 960 px clippingRect gives 2, so preview x 211 maps to 422 plus clippingRect.left.
	 * While it is 0, every point collapses onto clippingRect's top-left corner.
	 */
	private float scaleFactor = 0;
	PointF startPoint = new PointF();
	/**
	 * View-space start of the outline; finishCut draws a line back to it before closing the path.
	 */
	PointF cursor = new PointF();

	public HelpCutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public HelpCutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * If the path already has content, the point is only appended, so a second start continues the
	 * same outline. Otherwise touchPoints restarts with the raw point, and edgePath restarts at
	 * that point scaled by scaleFactor and shifted by clippingRect's top-left corner.
	 */
	private void beginPath(float x, float y) {
		FeatureGate.isMagnifyCutEnabled(getContext());
		if (!edgePath.isEmpty()) {
			extendPath(x, y);
			return;
		}
		touchPoints.clear();
		touchPoints.add(new Point((int) x, (int) y));

		edgePath.reset();
		edgePath.moveTo((scaleFactor * x + clippingRect.left), scaleFactor * y
				+ clippingRect.top);
		// lastX and lastY hold the last vertex in view space, which extendPath's distance check
		// measures from.
		lastX = (x * scaleFactor + clippingRect.left);
		lastY = (y * scaleFactor + clippingRect.top);
		cursor.x = lastX;
		cursor.y = lastY;

		tempPath.reset();
	}

	private Paint xferPaint;
	/**
	 * Draws a green ring around each of up to two active pointers, with a radius of 40 times the
	 * pressure, so pressure 1.0 gives 40 px. When two pointers are down, it also draws a line
	 * between them. Does nothing when no pointer is down.
	 */
	private void drawTouchPoints(Canvas canvas) {
		if (!touchPoint.isDown())
			return;

		strokePaint.setColor(Color.GREEN);
		strokePaint.setStrokeWidth(1f);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);

		float x[] = touchPoint.getXs();
		float y[] = touchPoint.getYs();
		float r[] = touchPoint.getPressures();

		int n = Math.min(touchPoint.getPointCount(), 2);
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x[i], y[i], 20 * r[i] * 2f, strokePaint);
		}
		if (n == 2) {
			strokePaint.setStrokeWidth(2f);
			canvas.drawLine(x[0], y[0], x[1], y[1], strokePaint);
		}
	}

	/**
	 * Adds a vertex only when the scaled point has moved at least 4 px on either axis from the
	 * last vertex. With scaleFactor 2, a step of 2 preview units is 4 px and is kept, while a step
	 * of 1 unit is dropped. A dropped point is also left out of touchPoints, so touchPoints keeps
	 * one entry per path vertex.
	 */
	private void extendPath(float x, float y) {
		float dx = Math.abs(scaleFactor * x + clippingRect.left - lastX);
		float dy = Math.abs(scaleFactor * y + clippingRect.top - lastY);

		if (dx >= 4 || dy >= 4) {
			edgePath.lineTo((scaleFactor * x + clippingRect.left), scaleFactor
					* y + clippingRect.top);
			lastX = (scaleFactor * x + clippingRect.left);
			lastY = (scaleFactor * y + clippingRect.top);
			touchPoints.add(new Point((int) x, (int) y));
		}
	}

	/**
	 * Returns the live list, so a caller's changes alter what is drawn and hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return images;
	}

	/**
	 * Called on every draw while the mode is enabled. In shape modes it resets edgePath and
	 * rebuilds the outline inside cutBounds, with the box edges truncated to ints. In free-form
	 * mode it leaves the traced path as it is.
	 */
	private void buildCutPath() {
		if (cutMode != HelpCutActivity.CutMode.FREE_FORM)
			edgePath.reset();

		Rect rect = new Rect((int) cutBounds.left, (int) cutBounds.top,
				(int) cutBounds.right, (int) cutBounds.bottom);

		// The heart uses a 130 by 120 grid scaled to the box, with each grid x multiplied by
		// width/130 and each y by height/120. For a 300x300 box, the factors are about 2.31 and
		// 2.5, so the top notch at grid (65, 20) lands 150 and 50 px past the box's top-left
		// corner. Six cubic curves run from the notch around the left lobe to the bottom tip at
		// (65, 120) and back up the right lobe.
		if (cutMode == HelpCutActivity.CutMode.HEART) {
			int w = rect.width();
			int h = rect.height();
			float gridWidth = 130;
			float gridHeight = 120;
			float rateLength = w / gridWidth;
			float rateHeight = h / gridHeight;

			edgePath.moveTo(rect.left + 65 * rateLength, rect.top + 20
					* rateHeight);
			edgePath.cubicTo(rect.left + 65 * rateLength, rect.top
					+ 17 * rateHeight, rect.left + 60 * rateLength, rect.top + 5
					* rateHeight, rect.left + 45 * rateLength, rect.top + 5
					* rateHeight);
			edgePath.cubicTo(rect.left + 0 * rateLength, rect.top + 5
					* rateHeight, rect.left + 0 * rateLength, rect.top + 42.5F
					* rateHeight, rect.left + 0 * rateLength, rect.top + 42.5F
					* rateHeight);
			edgePath.cubicTo(rect.left + 0 * rateLength, rect.top + 80
					* rateHeight, rect.left + 20 * rateLength, rect.top + 102
					* rateHeight, rect.left + 65 * rateLength, rect.top + 120
					* rateHeight);
			edgePath.cubicTo(rect.left + 110 * rateLength, rect.top
					+ 102 * rateHeight, rect.left + 130 * rateLength, rect.top
					+ 80 * rateHeight, rect.left + 130 * rateLength, rect.top
					+ 42.5F * rateHeight);
			edgePath.cubicTo(rect.left + 130 * rateLength, rect.top
					+ 42.5F * rateHeight, rect.left + 130 * rateLength,
					rect.top + 5 * rateHeight, rect.left + 90 * rateLength,
					rect.top + 5 * rateHeight);
			edgePath.cubicTo(rect.left + 75 * rateLength, rect.top + 5
					* rateHeight, rect.left + 65 * rateLength, rect.top + 17
					* rateHeight, rect.left + 65 * rateLength, rect.top + 20
					* rateHeight);
		} else if (cutMode == HelpCutActivity.CutMode.STAR) {
			// The star is sized by z, the smaller box side minus the padding fields, and starts at
			// the top centre. s2 = z·tan 18° is the half-width at depth z, and l = (z/cos 18°)/(2
			// + 2·cos 72°) sets the arm tips at ±(x1 + y1) across and y1 down. For a 300x300 box,
			// s2 is about 97.5, l about 120.5 and the arm tips sit about 152 px either side and
			// 115 px down.
			int w = rect.width();
			int h = rect.height();
			double z = Math.min(w - paddingLeft - paddingRight, h - paddingTop
					- paddingBottom);

			double s1 = z / Math.cos(Math.toRadians(18));
			double s2 = Math.tan(Math.toRadians(18)) * z;
			double l = s1
					/ (2 + Math.cos(Math.toRadians(72)) + Math.cos(Math
							.toRadians(72)));
			double x1 = l * Math.cos(Math.toRadians(72));
			double y1 = l * Math.sin(Math.toRadians(72));

			int cx = rect.left + w / 2;
			int cy = rect.top;
			// Draws point to point in the order top, bottom right, left arm, right arm, bottom
			// left and back to the top, which produces the five-pointed figure.
			edgePath.moveTo(cx, cy);
			edgePath.lineTo((int) (cx + s2), (int) (rect.top + z));
			edgePath.lineTo((int) (cx - x1 - y1),
					(int) (rect.top + y1));
			edgePath.lineTo((int) (cx + x1 + y1),
					(int) (rect.top + y1));
			edgePath.lineTo((int) (cx - s2), (int) (rect.top + z));
			edgePath.lineTo(cx, cy);
		} else if (cutMode == HelpCutActivity.CutMode.CIRCLE) {
			float w = rect.width();
			float h = rect.height();
			edgePath
					.addCircle(rect.left + w / 2, rect.top + h / 2, w / 2,
							Path.Direction.CW);
			return;
		} else if (cutMode == HelpCutActivity.CutMode.SQUARE) {
			RectF rectf = new RectF(rect);
			edgePath.addRect(rectf, Path.Direction.CW);
			return;
		}
		// free-form paths come from the traced points and are left open here
		else {
			return;
		}
		// Only the heart and star branches reach this close.
		edgePath.close();
	}

	/**
	 * Does nothing while bitmap is set, so a repeated call keeps the current path and mode.
	 */
	public void initBitmaps() {
		if (bitmap != null) {
			return;
		}

		// Publishes the stroke width, 30 dp in whole pixels, to the shared CutConfig.
		CutConfig.brushWidth = (int) strokeWidth;
		drawColor = highlightColor;
		screenWidth = context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		screenHeight = context.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		fillPaint = new Paint();
		maskPaint = new Paint();
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setColor(Color.BLACK);
		glassBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.glass);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.model2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		tempRect = new Rect();
		// A square cache two thirds of the screen width on a side; a 720 px wide screen gives
		// 480x480. smallRect has the same size at the origin.
		cacheBounds = new Rect(0, 0, (int) (screenWidth / 1.5F),
				(int) (screenWidth / 1.5F));
		smallRect = new Rect(0, 0, cacheBounds.width(), cacheBounds.height());
		cacheBitmap = Bitmap.createBitmap(cacheBounds.width(),
				cacheBounds.height(), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);

		Resources res = context.getResources();
		widthHandle = res.getDrawable(R.drawable.camera_crop_width);
		heightHandle = res.getDrawable(R.drawable.camera_crop_height);
		moveHandle = res.getDrawable(R.drawable.move_icon);
		scale = 1;
		shapeMode = false;
		// Starts in free-form mode with fresh, empty paths, so the preview's first beginPath
		// begins a new outline.
		cutMode = HelpCutActivity.CutMode.FREE_FORM;
		edgePath = new Path();
		tempPath = new Path();
		edgePaint.setStrokeWidth(strokeWidth);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setAntiAlias(true);
		edgePaint.setDither(true);
		edgePaint.setStrokeJoin(Paint.Join.ROUND);
		edgePaint.setStrokeCap(Paint.Cap.ROUND);
		edgePaint.setColor(drawColor);
		xferPaint = new Paint();
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		invalidate();
	}

	private int drawColor = 0;
	private int screenWidth;
	private Paint fillPaint;
	private Bitmap glassBitmap;
	private int screenHeight;
	private Rect tempRect;
	private Rect cacheBounds;
	private Rect smallRect;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Paint maskPaint;
	private Object dragState;
	/**
	 * Raw preview points in the 480-wide space, one per path vertex, passed to onCut.
	 */
	private List<Point> touchPoints = new ArrayList<Point>();

	/**
	 * With a missing or empty path, shows the select-area message and stops. Otherwise it draws a
	 * line back to cursor, closes the loop and puts the path's bounds in cutBounds. The listener
	 * gets the live cutBounds, edgePath and touchPoints only when cutting is enabled and both
	 * sides exceed 10 px, so a selection exactly 10 px wide is rejected with the same message.
	 */
	public void finishCut() {
		if (edgePath == null || edgePath.isEmpty()) {
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
			return;
		}
		edgePath.lineTo(cursor.x, cursor.y);
		edgePath.close();
		edgePath.computeBounds(cutBounds, false);
		tempPath.reset();

		if (!cutEnabled)
			return;
		if (cutBounds.width() <= 10 || cutBounds.height() <= 10) {
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
			return;
		}
		actionListener.onCut(cutBounds, edgePath, touchPoints);
	}

	@Override
	public void bringToFront(Object obj, StickerCallback touch) {
		touchPoint.set(touch);
		if (obj != null) {
			images.remove(obj);
			images.add(obj);
		}
		invalidate();
	}

	/**
	 * Each tick advances one step and reposts itself 100 ms later. onDraw posts the first tick, so
	 * step 52, which finishes the cut, arrives about 5.2 s later. Only stopPreview ends the loop.
	 */
	private Runnable previewRunnable = new Runnable() {

		@Override
		public void run() {
			previewStep++;
			playPreviewStep();
			handler.postDelayed(previewRunnable, 100);
		}
	};
	/**
	 * The paddings only shrink the star's size and are all 0 here.
	 */
	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int paddingTop = 0;
	private int paddingBottom = 0;
	private boolean pendingInit = true;
	/**
	 * 30 dp converted to pixels and truncated to an int, for example 90 on a screen with density
	 * 3.0.
	 */
	public float strokeWidth = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
	private Bitmap shadowBitmap;
	private Bitmap overlayBitmap;
	private Paint edgePaint = new Paint();
	private Path edgePath;
	private Path tempPath;
	private Bitmap tempBitmap;
	private Bitmap previewBitmap;
	private HelpCutActivity.CutMode cutMode = HelpCutActivity.CutMode.FREE_FORM;
	private BitmapDrawable textureDrawable;
	private Bitmap edgeImage;
	/**
	 * Set by setBackgroundTexture; onDraw then paints the tiled texture in place of the image and
	 * skips the cut path.
	 */
	private boolean useTexture;
	private Bitmap bitmap;
	/**
	 * Once setEdgeImg has been called, onDraw draws only edgeImage at the origin and does not
	 * update clippingRect.
	 */
	private boolean hasEdgeImage = false;
	public Bitmap getBitmap() {
		return bitmap;
	}

	public Rect getClippingRect() {
		return clippingRect;
	}

	public HelpCutActivity.CutMode getCutMode() {
		return cutMode;
	}

	public int getDrawColor() {
		return drawColor;
	}

	/**
	 * Returns the live path, which the preview and buildCutPath keep changing.
	 */
	public Path getEdgePath() {
		return edgePath;
	}
	/**
	 * Ensures scaleFactor and the preview loop are set up only on the first draw that has a
	 * clippingRect.
	 */
	private boolean needsStart = true;

	/**
	 * Plays one frame of a scripted trace. Step 0 starts the path at preview point (211, 56),
	 * steps 1 to 51 extend it around the figure, step 52 closes and reports the cut, and any other
	 * step only redraws. Only getX and getY of each PreviewPoint are read, and beginPath and
	 * extendPath scale them into the view.
	 */
	public void playPreviewStep() {

		switch (previewStep) {
		case 0:
			PreviewPoint point = new PreviewPoint(211, 56, 12, 8);
			beginPath(point.getX(), point.getY());
			invalidate();
			break;

		case 1:
			point = new PreviewPoint(198, 83, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 2:
			point = new PreviewPoint(200, 102, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 3:
			point = new PreviewPoint(204, 126, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 4:
			point = new PreviewPoint(198, 141, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 5:
			point = new PreviewPoint(180, 138, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		// Uses the same point as step 5, so extendPath's 4 px check drops it and the path stays
		// unchanged.
		case 6:
			point = new PreviewPoint(180, 138, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 7:
			point = new PreviewPoint(162, 142, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 8:
			point = new PreviewPoint(145, 171, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 9:
			point = new PreviewPoint(138, 208, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 10:
			point = new PreviewPoint(132, 271, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 11:
			point = new PreviewPoint(132, 288, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 12:
			point = new PreviewPoint(157, 338, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 13:
			point = new PreviewPoint(142, 371, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 14:
			point = new PreviewPoint(144, 402, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 15:
			point = new PreviewPoint(152, 438, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 16:
			point = new PreviewPoint(168, 475, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 17:
			point = new PreviewPoint(190, 506, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 18:
			point = new PreviewPoint(205, 543, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 19:
			point = new PreviewPoint(201, 566, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 20:
			point = new PreviewPoint(200, 608, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 21:
			point = new PreviewPoint(205, 658, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 22:
			point = new PreviewPoint(211, 709, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 23:
			point = new PreviewPoint(195, 745, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 24:
			point = new PreviewPoint(190, 766, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 25:
			point = new PreviewPoint(187, 775, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 26:
			point = new PreviewPoint(202, 811, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 27:
			point = new PreviewPoint(207, 819, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 28:
			point = new PreviewPoint(204, 843, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 29:
			point = new PreviewPoint(251, 839, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 30:
			point = new PreviewPoint(260, 775, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 31:
			point = new PreviewPoint(272, 711, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 32:
			point = new PreviewPoint(291, 645, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 33:
			point = new PreviewPoint(291, 588, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 34:
			point = new PreviewPoint(291, 536, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 35:
			point = new PreviewPoint(307, 482, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 36:
			point = new PreviewPoint(320, 422, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 37:
			point = new PreviewPoint(311, 382, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 38:
			point = new PreviewPoint(317, 323, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 39:
			point = new PreviewPoint(322, 242, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 40:
			point = new PreviewPoint(330, 208, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 41:
			point = new PreviewPoint(322, 192, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 42:
			point = new PreviewPoint(312, 172, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 43:
			point = new PreviewPoint(304, 156, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 44:
			point = new PreviewPoint(300, 132, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 45:
			point = new PreviewPoint(307, 103, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 46:
			point = new PreviewPoint(305, 89, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 47:
			point = new PreviewPoint(292, 56, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 48:
			point = new PreviewPoint(272, 32, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 49:
			point = new PreviewPoint(242, 25, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;

		case 50:
			point = new PreviewPoint(227, 33, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		// Ends near the starting point (210, 63 against 211, 56); finishCut's line back to cursor
		// closes the remaining gap.
		case 51:
			point = new PreviewPoint(210, 63, 12, 8);
			extendPath(point.getX(), point.getY());
			invalidate();
			break;
		case 52:
			finishCut();
			invalidate();
			break;

		default:
			invalidate();
			break;

		}

	}
	private Context context;

	/**
	 * Renders the whole view with all its layers into a new view-sized ARGB_8888 bitmap. This
	 * needs a laid-out view, because createBitmap throws for a zero width or height.
	 */
	public Bitmap getTextureBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		draw(canvas);
		return b;
	}

	/**
	 * Draws only the base image into a view-sized ARGB_4444 bitmap, using the same fit as onDraw,
	 * and updates clippingRect; the area outside the image stays transparent.
	 */
	public Bitmap getViewSizeImage() {

		Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(image);

		if (bitmap != null) {

			// Fits to the view width first. A 1000x500 image in a 720x1280 view gives ratio 2 and
			// height 360, so top is (1280 - 360)/2 = 460 and clippingRect becomes (0, 460, 720,
			// 820).
			float ratio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
			float newHeight = getWidth() / ratio;
			float newWidth = getWidth();
			imageRect.top = (getHeight() - newHeight) / 2;
			imageRect.bottom = (getHeight() - newHeight) / 2;

			// Falls back to fitting the height when the width fit is too tall. A 500x1000 image in
			// a 720x1280 view would be 1440 high, so it gets height 1280, width 640 and left (720
			// - 640)/2 = 40.
			if (newHeight > getHeight()) {
				newHeight = getHeight();
				newWidth = getHeight() * ratio;
				imageRect.left = (getWidth() - newWidth) / 2;
				imageRect.right = (getWidth() - newWidth) / 2;
				imageRect.top = 0;
				imageRect.bottom = 0;
			}

			clippingRect = new Rect((int) imageRect.left,
					(int) imageRect.top, (int) (newWidth + imageRect.left),
					(int) (newHeight + imageRect.top));

			canvas.clipRect(clippingRect);
			canvas.drawBitmap(bitmap, null, clippingRect, null);
		}
		return image;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (hasEdgeImage) {
			canvas.drawBitmap(edgeImage, 0, 0, new Paint());
		} else {
			if (useTexture) {
				if (textureDrawable != null) {
					textureDrawable.setBounds(new Rect(0, 0, canvas.getWidth(),
							canvas.getHeight()));
					textureDrawable.draw(canvas);
				}
			} else {
				if (bitmap != null) {
					// Uses the same width-then-height fit as getViewSizeImage.
					float ratio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
					float newHeight = getWidth() / ratio;
					float newWidth = getWidth();
					imageRect.top = (getHeight() - newHeight) / 2;
					imageRect.bottom = (getHeight() - newHeight) / 2;

					if (newHeight > getHeight()) {
						newHeight = getHeight();
						newWidth = getHeight() * ratio;
						imageRect.left = (getWidth() - newWidth) / 2;
						imageRect.right = (getWidth() - newWidth) / 2;
						imageRect.top = 0;
						imageRect.bottom = 0;

						Log.e("View", getHeight() + " height : newHeight" + newHeight);
					}

					clippingRect = new Rect((int) imageRect.left,
							(int) imageRect.top,
							(int) (newWidth + imageRect.left),
							(int) (newHeight + imageRect.top));
					canvas.drawBitmap(bitmap, null, clippingRect, null);
					strokePaint.setColor(Color.BLUE);
				}

				if (isModeEnabled()) {

					// Rebuilt on every frame so that shape outlines follow the current cutBounds.
					buildCutPath();
					canvas.drawPath(edgePath, edgePaint);

					if (dragState == DragState.Grow
							|| dragState == DragState.Move) {

						// The edge handles sit at the middle of each side of cutBounds, nudged by
						// small fixed pixel offsets. The move icon is sized by widthHandle's half
						// extents rather than its own.
						final int left = (int) (cutBounds.left + 1);
						final int right = (int) (cutBounds.right + 1);
						final int top = (int) (cutBounds.top + 4f);
						final int bottom = (int) (cutBounds.bottom + 3f);

						final int halfW = widthHandle.getIntrinsicWidth() / 2;
						final int halfH = widthHandle.getIntrinsicHeight() / 2;
						final int halfHeightH = heightHandle
								.getIntrinsicHeight() / 2;
						final int halfWidthH = heightHandle
								.getIntrinsicWidth() / 2;

						final int cx = (int) (cutBounds.left + (cutBounds.right - cutBounds.left) / 2);
						final int cy = (int) (cutBounds.top + (cutBounds.bottom - cutBounds.top) / 2);

						if (dragState == DragState.Move) {
							moveHandle.setBounds(cx - halfW, cy - halfH, cx
									+ halfW, cy + halfH);
							moveHandle.draw(canvas);
						}
						widthHandle.setBounds(left - halfW, cy - halfH, left
								+ halfW, cy + halfH);
						widthHandle.draw(canvas);
						widthHandle.setBounds(right - halfW, cy - halfH, right
								+ halfW, cy + halfH);
						widthHandle.draw(canvas);
						heightHandle.setBounds(cx - halfWidthH, top
								- halfHeightH, cx + halfWidthH, top
								+ halfHeightH);
						heightHandle.draw(canvas);
						heightHandle.setBounds(cx - halfWidthH, bottom
								- halfHeightH, cx + halfWidthH, bottom
								+ halfHeightH);
						heightHandle.draw(canvas);
					}
				}
			}

			// Draws shapes first and pictures and stickers after them, so every picture lies above
			// every shape whatever the list order, matching findItemAt's hit order.
			final int N = images.size();
			canvas.save();
			// Clips only when the image rectangle is more than 10 px wide.
			if(clippingRect!=null&&clippingRect.width()>10)
			canvas.clipRect(clippingRect);
			for (int i = 0; i < N; i++) {
				// A shape that throws while drawing is logged and skipped, so the remaining items
				// still draw.
				try {
					if (images.get(i) instanceof CollageShape)
						((CollageShape) (images.get(i))).draw(canvas);
				} catch (Exception e) {
					Log.v("KM", "Error drawing");
				}
			}

			for (int i = 0; i < N; i++) {
				if (images.get(i) instanceof CollageImageItem)
					((CollageImageItem) (images.get(i))).draw(canvas);
				else if (images.get(i) instanceof BitmapSticker)
					((BitmapSticker) (images.get(i))).draw(canvas);
			}

			// Drops the clip so the touch rings can also be drawn outside the image.
			canvas.restore();

			if (drawHandles) {
				drawTouchPoints(canvas);
			}

		}

		// Maps the 480-wide script onto the drawn image; a 720 px wide image gives 1.5.
		if (needsStart && clippingRect != null) {
			scaleFactor = clippingRect.width() / 480f;

			// Initiate the preview animation
			handler.post(previewRunnable);
			needsStart = false;
		}
	}

	/**
	 * Only records the touch position. Because it returns false, the view consumes nothing and
	 * receives no further events of that gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		touchX = (int) event.getX();
		touchY = (int) event.getY();
		return false;
	}

	/**
	 * Decodes the resource and tiles it in both directions over the whole canvas.
	 */
	public void setBackgroundTexture(int texture) {
		useTexture = true;
		textureDrawable = new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(getResources(), texture));
		textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		invalidate();
	}

	public void setCutEnable(boolean isCutEnable) {
		cutEnabled = isCutEnable;
	}

	/**
	 * Clears the traced path. Free-form mode also empties cutBounds, while any shape mode gets a
	 * fixed 300x300 box at (100, 300) that buildCutPath fills on the next draw. This needs
	 * initBitmaps first, because edgePath is null before then.
	 */
	public void setCutMode(HelpCutActivity.CutMode newMode) {
		cutMode = newMode;
		edgePath.reset();
		if (cutMode == HelpCutActivity.CutMode.FREE_FORM)
			cutBounds.setEmpty();
		shapeMode = cutMode == HelpCutActivity.CutMode.CIRCLE || cutMode == HelpCutActivity.CutMode.HEART
				|| cutMode == HelpCutActivity.CutMode.STAR;
		if (cutMode != HelpCutActivity.CutMode.FREE_FORM) {
			cutBounds = new RectF(100, 300, 400, 600);
		}

		invalidate();
	}

	/**
	 * Only stores the value; edgePaint keeps the colour set in initBitmaps.
	 */
	public void setDrawColor(int newdrawColor) {

		drawColor = newdrawColor;
	}

	/**
	 * From now on onDraw paints only this bitmap, with no image, path or items.
	 */
	public void setEdgeImg(Bitmap img) {
		edgeImage = img;
		hasEdgeImage = true;
		invalidate();
	}

	public void setMode(boolean val) {
		modeEnabled = val;
	}

	public void setOnActionListener(CutListener actionListener) {
		this.actionListener = actionListener;
	}

}
