/*
 * Plays an animated help demo that traces a free-form cut over a bundled image. initCut has to run
 * before the demo starts, because startStroke and finishCut use the tempPath it creates; it loads
 * the image, sets up the paints and paths, and resets the demo. onDraw fits the image into the
 * view and records that area as clippingRect. On the first draw that has a clippingRect, it
 * derives pixelScale and starts a 200 ms handler loop. Each tick passes one scripted point, given
 * in a 480-unit-wide space, to startStroke or extendStroke, which map it to view pixels and grow
 * edgePath; the last step calls finishCut, which closes the path and hands it to the CutListener.
 */
package com.km.photo.objecterase.helpview;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.photo.objecterase.R;
import com.km.photo.objecterase.shape.ShapeItem;
import com.km.photo.objecterase.shape.Sticker;
import com.km.photo.objecterase.shape.MultiTouchController;
import com.km.photo.objecterase.shape.MultiTouchController.TouchPoint;
import com.km.photo.objecterase.helpview.HelpCutActivity.CutShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The one version-gated call, setLayerType in initCut, sits behind an SDK_INT check.
 */
@SuppressLint("NewApi")
public class HelpCutView extends View implements MultiTouchController.GestureCallback
{
	/**
	 * Holds Sticker and ShapeItem objects together; list order is paint order (back to front), so
	 * beginGesture scans from the end to find the topmost hit.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private MultiTouchController touchHandler = new MultiTouchController(this);
	/**
	 * drawGuides draws markers only while this reports a press.
	 */
	private TouchPoint touchEvent = new TouchPoint();
	private boolean showGuides = true;
	private int strokeCount = 1;
	private Paint guidePaint = new Paint();
	public RectF bitmapBounds = new RectF();
	/**
	 * Accepted stroke points in the unscaled 480-unit demo space, not view pixels; passed to onCut
	 * together with edgePath.
	 */
	private List<Point> cutPoints = new ArrayList<Point>();
	/**
	 * The outline in view pixels; in FREE_FORM it accumulates scripted points, and in the other
	 * modes buildCutPath rebuilds it on each draw.
	 */
	private Path edgePath = new Path();
	private Paint strokePaint = new Paint();
	PointF startPoint = new PointF();
	/**
	 * View-space position of the stroke's first point; finishCut draws a line back to it to close
	 * the loop.
	 */
	PointF endPoint = new PointF();
	/**
	 * In FREE_FORM, finishCut fills this from the closed path; the other modes get a fixed 300x300
	 * box from setCutMode.
	 */
	private RectF cutBounds = new RectF();
	private boolean modeEnabled = true;
	private CutShape cutMode = CutShape.FREE_FORM;
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private boolean drawing = false;
	private boolean firstTouch = true;

	private static final int BORDER_COLOR = Color.parseColor("#37343b");

	private Handler handler = new Handler();

	/**
	 * 20 dp converted to pixels and truncated, e.g. 60 on a density-3 screen; strokePaint takes
	 * this width in initCut.
	 */
	public float strokeWidth = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
					.getDisplayMetrics());

	/**
	 * Alpha 153 is 60% opacity; the two colors below use 178, about 70%.
	 */
	public final int defaultDrawColor = Color.argb(153, 255, 255, 0);
	public final int approveColor = Color.argb(178, 0, 200, 0);
	public final int rejectColor = Color.argb(178, 200, 0, 0);
	private int drawColor = 0;
	
	/**
	 * Replaced in initCut by the truncated strokeWidth in pixels.
	 */
	private int defaultStrokeWidth = 20;

	private Paint pathPaint, fillPaint,xfermodePaint;
	private Bitmap edgeImage;
	private Context context;

	private int screenWidth, screenHeight;

	public Rect clippingRect;
	private Rect viewRect , maxRect ,previewRect ;
	private float touchX;

	private float touchY;

	private Path tempPath;

	private boolean isRegularShape;

	private CutListener cutListener;

	private BitmapDrawable backgroundDrawable;

	private boolean useBackgroundTexture;

	private float scale;

	/**
	 * Last accepted stroke point in view pixels; extendStroke measures movement from here.
	 */
	private float lastX;

	private float lastY;
	
	/**
	 * Set again by initCut so the next draw with a clippingRect recomputes pixelScale and restarts
	 * the demo loop.
	 */
	private boolean firstLayout = true;
	
	
	/**
	 * Ratio of bitmap pixels to on-screen pixels, set by getExactTouchPoint.
	 */
	private float touchScale;
	
	
	private int rawTouchX;

	private int rawTouchY;
	
    private Bitmap sourceBitmap;
    
	/**
	 * Chains through the other constructors, then paints a black background behind the image.
	 */
	public HelpCutView(Context context)
	{
		this(context, null);		
		setBackgroundColor(Color.BLACK);
		this.context = context;
	}
	
	/**
	 * View pixels per demo unit; stays 0 until onDraw first has a clippingRect, which is also when
	 * the demo starts.
	 */
	private float pixelScale = 0;

	public HelpCutView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
	}

	public HelpCutView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	
	
	/**
	 * Starts a new outline only when edgePath is empty; after finishCut the closed path is not
	 * empty, so a later call just extends it.
	 */
	private void startStroke(float x, float y) {
		if (!edgePath.isEmpty()) {
			extendStroke(x, y);
			return;
		}

		cutPoints.clear();
		cutPoints.add(new Point((int) x, (int) y));

		edgePath.reset();

		// Maps demo units to view pixels: with pixelScale 2 and clippingRect at (0, 200), the
		// point (348, 212) lands at (696, 624).
		edgePath.moveTo(x * pixelScale+ clippingRect.left,
				y * pixelScale + clippingRect.top);


		lastX = x * pixelScale + clippingRect.left;
		lastY = y * pixelScale + clippingRect.top;


		endPoint.x = lastX;
		endPoint.y = lastY;
		// tempPath is created in initCut, so this throws if initCut has not run.
		tempPath.reset();
	}
	
	// User interface related stuff
	private void drawGuides(Canvas canvas) {
		if (touchEvent.isPressed()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);
			float[] xpts = touchEvent.getHistoricalX();
			float[] ypts = touchEvent.getHistoricalY();
			float[] pres = touchEvent.getHistoricalPressure();
			// Only the first two pointers are drawn, joined by a line when both are present.
			int touches = Math.min(touchEvent.getPointCount(), 2); // Display info for max 2
														// points
			for (int i = 0; i < touches; i++) {
				// Radius is 40 times the reported pressure, e.g. pressure 0.5 gives a 20 px
				// circle.
				float rad = 20 * pres[i] * 2;
				canvas.drawCircle(xpts[i], ypts[i], rad, guidePaint);
			}
			if (touches == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(xpts[0], ypts[0], xpts[1], ypts[1], guidePaint);
			}
		}
	}

	/**
	 * Appends a segment only when the mapped point has moved far enough from the last accepted
	 * one; rejected points are dropped entirely and never reach cutPoints.
	 */
	private void extendStroke(float x, float y) {
		
		// lastX and lastY are stored in view space, so x and y are mapped the same way before the
		// distance is taken.
		float dx = Math.abs(x * pixelScale + clippingRect.left - lastX);
		float dy = Math.abs(y * pixelScale + clippingRect.top - lastY);
        
	
		// The threshold is 4 view pixels on either axis; with pixelScale 2, a move of 1 demo unit
		// (2 px) on both axes is skipped.
		if (dx >= 4 || dy >= 4) {

			edgePath.lineTo(x * pixelScale + clippingRect.left, y
					* pixelScale + clippingRect.top);

			lastX = x * pixelScale + clippingRect.left;
			lastY = y * pixelScale + clippingRect.top;


			// Stored unscaled, matching the coordinate space of the scripted points.
			cutPoints.add(new Point((int) x, (int) y));
		}
	}

	/**
	 * Rebuilds edgePath inside cutBounds for the fixed shapes; in FREE_FORM it leaves the drawn
	 * stroke untouched.
	 */
	private void buildCutPath() {

		// Fixed shapes are regenerated from scratch, so the reset prevents duplicate outlines
		// piling up across draws.
		if (cutMode != CutShape.FREE_FORM)
			edgePath.reset();

		Rect cutRect = new Rect((int) cutBounds.left, (int) cutBounds.top,
				(int) cutBounds.right, (int) cutBounds.bottom);

		if (cutMode == CutShape.HEART) {

			int w = cutRect.width();
			int h = cutRect.height();

			// The heart is laid out on a 130x120 grid and stretched to the box; with a 300x300
			// box, sw is about 2.31 and sh is 2.5.
			float sw = 1.0f * w / 130;
			float sh = 1.0f * h / 120;

			edgePath.moveTo(cutRect.left + 65 * sw, cutRect.top + 20 * sh);
			edgePath.cubicTo(cutRect.left + 65 * sw, cutRect.top + 17 * sh,
					cutRect.left + 60 * sw, cutRect.top + 5 * sh, cutRect.left
							+ 45 * sw, cutRect.top + 5 * sh);
			edgePath.cubicTo(cutRect.left + 0 * sw, cutRect.top + 5 * sh,
					cutRect.left + 0 * sw, cutRect.top + 42.5f * sh, cutRect.left
							+ 0 * sw, cutRect.top + 42.5f * sh);
			edgePath.cubicTo(cutRect.left + 0 * sw, cutRect.top + 80 * sh,
					cutRect.left + 20 * sw, cutRect.top + 102 * sh, cutRect.left
							+ 65 * sw, cutRect.top + 120 * sh);
			edgePath.cubicTo(cutRect.left + 110 * sw, cutRect.top + 102 * sh,
					cutRect.left + 130 * sw, cutRect.top + 80 * sh, cutRect.left
							+ 130 * sw, cutRect.top + 42.5f * sh);
			edgePath.cubicTo(cutRect.left + 130 * sw, cutRect.top + 42.5f * sh,
					cutRect.left + 130 * sw, cutRect.top + 5 * sh, cutRect.left
							+ 90 * sw, cutRect.top + 5 * sh);
			edgePath.cubicTo(cutRect.left + 75 * sw, cutRect.top + 5 * sh, cutRect.left
					+ 65 * sw, cutRect.top + 17 * sh, cutRect.left + 65 * sw,
					cutRect.top + 20 * sh);
		} else if (cutMode == CutShape.STAR) {
			int w = cutRect.width();
			int h = cutRect.height();

			// The star's height is the smaller box side minus padding, so the star stays inside a
			// non-square box.
			int size = Math.min(w - paddingLeft - paddingTop, h - paddingRight
					- paddingBottom);

			double gama = 18;

			// Star geometry: size 300 gives d about 97.5, b about 120.5, e about 37.2 and g about
			// 114.6, so the side tips sit about 152 px either side of center, 115 px down.
			double longSide = (size / Math.cos(Math.toRadians(gama)));
			double d = size * Math.tan(Math.toRadians(gama));
			double b = longSide
					/ (Math.cos(Math.toRadians(72)) + 2 + Math.cos(Math
							.toRadians(72)));
			double e = b * (Math.cos(Math.toRadians(72)));

			double g = b * (Math.sin(Math.toRadians(72)));

			// The apex is the top-center of the box; the path then zigzags through the five tips
			// in drawing order.
			int x = cutRect.left + w / 2;
			int y = cutRect.top;

			edgePath.moveTo(x, y);
			edgePath.lineTo((int) (x + d), (int) (y + size));
			edgePath.lineTo((int) (x - e - g), (int) (y + g));
			edgePath.lineTo((int) (x + e + g), (int) (y + g));
			edgePath.lineTo((int) (x - d), (int) (y + size));
			edgePath.lineTo(x, y);

		} else if (cutMode == CutShape.CIRCLE) {
			float w = cutRect.width();
			float h = cutRect.height();
			// The radius comes from the width alone, so a non-square box yields a circle whose
			// height matches the width.
			edgePath.addCircle(cutRect.left + w / 2, cutRect.top + h / 2, w / 2,
					Path.Direction.CW);
			return;
		} else if (cutMode == CutShape.SQUARE) {
			edgePath.addRect(new RectF(cutRect), Path.Direction.CW);
			return;
		} else if (cutMode == CutShape.FREE_FORM) {
			// Circle, square and free form return early; only the heart and star reach the close
			// below.
			return;

		}
		edgePath.close();
	}

	

	/**
	 * Converts the last raw touch into source-bitmap pixels: with a 480 px bitmap shown 960 px
	 * wide at (0, 200), a touch at (500, 300) becomes (250, 50).
	 */
	private void getExactTouchPoint() {
		touchScale = (float) sourceBitmap.getWidth() / clippingRect.width();
		touchX = rawTouchX - clippingRect.left;
		touchY = rawTouchY - clippingRect.top;
		touchX = touchX * touchScale;
		touchY = touchY * touchScale;

	}

	/**
	 * Hit-tests every shape item before any sticker, each group from topmost down, so a shape wins
	 * over an overlapping sticker.
	 */
	@Override
	public Object beginGesture(TouchPoint touch) {
		float tx = touch.getX();
		float ty = touch.getY();
		// Try shape items first, flipping through them top down
		int size = images.size();

		for (int i = size - 1; i >= 0; i--) {
			Object entity = images.get(i);

			if (entity instanceof ShapeItem) {
				if (((ShapeItem) entity).contains(tx, ty)) {
					return entity;
				}
			}
		}
		// Then the stickers, also top down
		for (int i = size - 1; i >= 0; i--) {
			Object entity = images.get(i);
			if (entity instanceof Sticker) {
				if (((Sticker) entity).contains(tx, ty)) {
					return entity;
				}
			}
		}

		// A null result means the touch hit no item.
		return null;
	}

	/**
	 * Does nothing while a source bitmap is loaded; after release recycles and clears it, the next
	 * call rebuilds everything.
	 */
	public void initCut() {
		if(sourceBitmap != null)
			return;
		
		// The runnable increments before playing, so -1 makes its first tick play step 0.
		demoStep = -1;
		
		firstLayout = true;
		defaultStrokeWidth = (int) strokeWidth;
		drawColor = defaultDrawColor;
		
		screenWidth = context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		screenHeight = context.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;

		

		pathPaint = new Paint();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLACK);

		sourceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.help_1);

		// setLayerType exists from API 11 onward, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		
		

		viewRect = new Rect();
		
		// A square whose side is two-thirds of the screen width, e.g. 720 px on a 1080 px screen.
		maxRect = new Rect(0, 0, (int) (screenWidth/1.5f), (int) (screenWidth/1.5f));
		
		previewRect = new Rect(0,0,maxRect.width(), maxRect.height());
		
		scale = 1.0f;

		isRegularShape = false;
		cutMode = CutShape.FREE_FORM;

		edgePath = new Path();
		tempPath = new Path();

		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);
		
		xfermodePaint = new Paint();
		// SRC_IN keeps only the source pixels that fall where the destination already has content.
		xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		invalidate();
	}

	/**
	 * Forwards to the listener, which must be set through setOnActionListener beforehand.
	 */
	@Override
	public void endGesture(Object entity, TouchPoint touch) {
		cutListener.onSelectionChanged(entity, touch);

	}

	/**
	 * Closes the stroke, measures it, and reports it unless it is empty, disabled or too small.
	 */
	public void finishCut() {
		if (edgePath == null || edgePath.isEmpty()) {
			Toast.makeText(getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Draws back to the first point so the outline closes where it began.
		edgePath.lineTo(endPoint.x, endPoint.y);
		edgePath.close();
		// Exact control-point bounds are not needed here; false asks for the faster estimate.
		edgePath.computeBounds(cutBounds, false);
		tempPath.reset();
		
		// With cutting disabled, the path is still closed and measured, but no callback or message
		// follows.
		if(!cutEnabled)
			return;
		
		// Both sides must exceed 10 view pixels; anything smaller produces the same message as an
		// empty selection.
		if (cutBounds.width() > 10 && cutBounds.height() > 10) {
			cutListener.onCut(this.cutBounds, this.edgePath, this.cutPoints);
		} else {
			Toast.makeText(getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isModeEnabled() {
		return modeEnabled;
	}

	private boolean useEdgeImage = false;

	/**
	 * Clearing the handler stops the demo loop, because the runnable reposts itself only while the
	 * handler is non-null.
	 */
	public void release() {

		handler = null;
		if (sourceBitmap!=null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		

	}

	public Bitmap getBitmap() {
		return sourceBitmap;
	}

	public Rect getClippingRect(){
		return clippingRect;
	}
	
	public CutShape getCutMode() {
		return cutMode;
	}

	public int getDrawColor() {
		return drawColor;
	}

	public Path getEdgePath() {
		return edgePath;
	}

	public ArrayList<Object> getImages() {
		return images;
	}
	
	/**
	 * Index of the next scripted demo step; -1 means not started.
	 */
	private int demoStep = -1;
	/**
	 * When false, finishCut still closes the path but skips the onCut callback and the size check.
	 */
	private boolean cutEnabled = true;
	
	// Advances the demo one step every 200 ms while the handler is alive
	private Runnable demoRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Each tick advances one step, then reschedules itself 200 ms later.
			demoStep++;
			playPreviewStep();
			if(handler!=null)
				handler.postDelayed(demoRunnable, 200);
		}
	};
	
	/**
	 * Step 0 starts the stroke, steps 1 to 22 extend it, and step 23 closes and reports it.
	 */
	public void playPreviewStep() {

		if (demoStep == 0) {
			// Coordinates are in the 480-unit demo space and are scaled by pixelScale on use.
			CutPoint cp = new CutPoint(348, 212, 12, 8);
			startStroke(cp.getX(), cp.getY());
			invalidate();
		}else{

			CutPoint cp=null;
			
			switch (demoStep) {
			case 1:
				cp = new CutPoint(325, 232, 12, 8);

				break;

			case 2:
				cp = new CutPoint(334, 246, 12, 8);

				break;
			case 3:
				cp = new CutPoint(335, 258, 12, 8);

				break;
			case 4:
				cp = new CutPoint(329, 276, 12, 8);

				break;
			case 5:
				cp = new CutPoint(312, 297, 12, 8);

				break;
			case 6:
				cp = new CutPoint(296, 329, 12, 8);

				break;
			case 7:
				cp = new CutPoint(288, 357, 12, 8);

				break;
			case 8:
				cp = new CutPoint(290, 369, 12, 8);

				break;
			case 9:
				cp = new CutPoint(291, 382, 12, 8);

				break;
			case 10:
				cp = new CutPoint(334, 383, 12, 8);

				break;
			case 11:
				cp = new CutPoint(361, 384, 12, 8);

				break;
			case 12:
				cp = new CutPoint(382, 387, 12, 8);

				break;
			case 13:
				cp = new CutPoint(375, 376, 12, 8);

				break;
			case 14:
				cp = new CutPoint(375, 352, 12, 8);

				break;
			case 15:
				cp = new CutPoint(377, 321, 12, 8);

				break;
			case 16:
				cp = new CutPoint(385, 297, 12, 8);

				break;
			case 17:
				cp = new CutPoint(380, 271, 12, 8);

				break;
			case 18:
				cp = new CutPoint(373, 261, 12, 8);

				break;
			case 19:
				cp = new CutPoint(377, 242, 12, 8);

				break;
			case 20:
				cp = new CutPoint(387, 229, 12, 8);

				break;
			case 21:
				cp = new CutPoint(368, 212, 12, 8);

				break;
			case 22:
				// Step 22 repeats the starting coordinate, so the outline is already back at its
				// origin before finishCut closes it.
				cp = new CutPoint(348, 212, 12, 8);

				break;

			case 23:
				finishCut();
				invalidate();
				return;
			}

			// Steps beyond 23 match no case and leave cp null, so later ticks only redraw.
			if(cp != null){
				extendStroke(cp.getX(), cp.getY());
				invalidate();
				
			}else{
				
				invalidate();
			}
		}
	}

	

	/**
	 * Renders the whole view at its current size; the view must be laid out, since a zero width or
	 * height makes createBitmap throw.
	 */
	public Bitmap getTextureBitmap() {
		Bitmap textureBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(textureBitmap);

		this.draw(canvas);
		return textureBitmap;
	}
	
	/**
	 * Repeats the image fitting from onDraw, so calling it also updates bitmapBounds and
	 * clippingRect.
	 */
	public Bitmap getViewSizeImage() {
		// The result has the same size as the View

		Bitmap viewSizeImage = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(viewSizeImage);

		float bitmapHeight;
		float bitmapWidth;
		float aspectRatio;

		if (sourceBitmap != null) {
			// The image first fills the width: in a 1080x1920 view a 480x640 image becomes
			// 1080x1440, centered 240 px down.
			aspectRatio = (1.0f * sourceBitmap.getWidth()) / sourceBitmap.getHeight();
			bitmapHeight = (1.0f * getWidth()) / aspectRatio;
			bitmapWidth = getWidth();
			bitmapBounds.left = 0;
			bitmapBounds.top = (getHeight() - bitmapHeight) / 2;
			bitmapBounds.bottom = (getHeight() - bitmapHeight) / 2;

			// If the height would overflow, it fills the height instead: in a 1080x1200 view the
			// same image becomes 900x1200 starting 90 px from the left.
			if (bitmapHeight > ((1.0f * getHeight()))) {
				bitmapHeight = getHeight();
				bitmapWidth = bitmapHeight * aspectRatio;
				bitmapBounds.left = (getWidth() - bitmapWidth) / 2;
				bitmapBounds.right = (getWidth() - bitmapWidth) / 2;
				bitmapBounds.top = 0;
				bitmapBounds.bottom = 0;
			}

			clippingRect = new Rect((int) bitmapBounds.left,
					(int) bitmapBounds.top, (int) (bitmapWidth + bitmapBounds.left),
					(int) (bitmapHeight + bitmapBounds.top));

			// Clip to the image area

			canvas.clipRect(clippingRect);

			// Draw the image scaled into the clipping rect
			canvas.drawBitmap(sourceBitmap, null, clippingRect, null);
		}
		return viewSizeImage;
	}


	/**
	 * Draws the edge image, the tiled texture, or the fitted image plus the cut outline; then the
	 * items and guides, except in edge-image mode.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
			// In edge-image mode only that bitmap is drawn; the items and guides are skipped too.
			if (useEdgeImage)
			{
				canvas.drawBitmap(edgeImage, 0, 0, new Paint());

			}
			else
			{
				// The texture branch replaces both the source image and the cut outline.
				if(useBackgroundTexture)
				{
					if (backgroundDrawable != null)
					{
						backgroundDrawable.setBounds(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
						backgroundDrawable.draw(canvas);
					}
				}
				else
				{
					if (sourceBitmap != null)
					{
						
						float bitmapHeight = 0,  bitmapWidth = 0,  aspectRatio ;
						

						
							aspectRatio =  (1.0f*sourceBitmap.getWidth())/sourceBitmap.getHeight();
							
							bitmapHeight =  1.0f*getWidth() / aspectRatio;
							
							bitmapWidth = getWidth();
							bitmapBounds.left = 0;
							bitmapBounds.top = (getHeight()- bitmapHeight)/2;
							bitmapBounds.bottom = (getHeight()- bitmapHeight)/2;

							if(bitmapHeight>((1.0f*getHeight()))){

								bitmapHeight = getHeight();

								bitmapWidth = bitmapHeight*aspectRatio;

								bitmapBounds.left = (getWidth()-bitmapWidth)/2;
								bitmapBounds.right = (getWidth()-bitmapWidth)/2;
								
								
								bitmapBounds.top = 0;
								bitmapBounds.bottom = 0;

							}

							// Recomputed on every draw, so the stroke mapping always follows the
							// current view size.
							clippingRect = new Rect((int)bitmapBounds.left,(int)bitmapBounds.top, (int) (bitmapWidth+bitmapBounds.left),(int) (bitmapHeight+bitmapBounds.top));
							
							
							canvas.drawBitmap(sourceBitmap, null,clippingRect, null);
							guidePaint.setColor(Color.BLUE);
							
						
					}
					

					// The outline is rebuilt and drawn only while edit mode is on.
					if (isModeEnabled())
					{
						buildCutPath();
						canvas.drawPath(edgePath, this.strokePaint);
						
					}
				}

				int size = images.size();
				canvas.save();
				// Clipping is skipped while the image area is 10 px wide or less.
				if(this.clippingRect != null && clippingRect.width() > 10)
						canvas.clipRect(clippingRect);
				// Draw stickers
				for (int i = 0; i < size; i++){ // Back to front
                  // A sticker that throws while drawing is logged and skipped, so one failure does
                  // not stop the rest.
                  try {
					if(images.get(i) instanceof Sticker )
						  ((Sticker) images.get(i)).draw(canvas);
                  } catch (Exception e) {
                	  Log.v("KM", "Error drawing");
				}
                
				}
				// Then shape items
				
				for (int i = 0; i < size; i++){ // Back to front
					
					// Shape items are painted after all stickers, so they appear on top, matching
					// beginGesture's hit-test priority.
					if(images.get(i) instanceof ShapeItem)
						((ShapeItem) images.get(i)).draw(canvas);
				}
				canvas.restore();

				// Guides sit outside the clip, so they can extend beyond the image area.
				if (showGuides)
				{
					drawGuides(canvas);
				}
			}
		
		// The demo needs pixelScale, so it starts only once a draw has produced a clippingRect.
		if(firstLayout && clippingRect != null){
			// The demo script is authored for a 480 px wide image, e.g. a 960 px clip gives
			// pixelScale 2.
			pixelScale = clippingRect.width()/480.0f;
			handler = new Handler();
			handler.post(demoRunnable);
			firstLayout = false;
		}
	}

	/**
	 * Records the touch position only; returning false means the view does not consume the
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		rawTouchX = (int) event.getX();
		rawTouchY = (int) event.getY();
		return false;
	}

	

	/**
	 * Switches onDraw to the texture branch, which hides the source image and the cut outline.
	 */
	public void setBackgroundTexture(int id) {
		useBackgroundTexture = true;
		backgroundDrawable = new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(getResources(), id));
		// Tiles the texture in both directions to cover the whole canvas.
		backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		invalidate();
	}

	

	public void setCutEnable(boolean cutEnabled) {
		this.cutEnabled = cutEnabled;
	}
	
	/**
	 * Discards the current outline whenever the mode changes.
	 */
	public void setCutMode(CutShape mode) {

		this.cutMode = mode;

		edgePath.reset();

		// In FREE_FORM, empty bounds let the next stroke define them.
		if (mode == CutShape.FREE_FORM)
			cutBounds.setEmpty();

		// The square is not counted as a regular shape here.
		isRegularShape = cutMode == CutShape.HEART || cutMode == CutShape.STAR
				|| cutMode == CutShape.CIRCLE;

		// Fixed shapes are placed in a 300x300 box at (100, 300) in view pixels.
		if (mode != CutShape.FREE_FORM)
			cutBounds = new RectF(100, 300, 400, 600);
		invalidate();

	}

	/**
	 * Only the field changes; strokePaint took its color in initCut.
	 */
	public void setDrawColor(int color) {
		this.drawColor = color;

	}

	/**
	 * From now on onDraw shows only this bitmap.
	 */
	public void setEdgeImg(Bitmap e) {
		edgeImage = e;
		useEdgeImage = true;
		invalidate();

	}

	/**
	 * Controls whether onDraw rebuilds and draws the cut outline.
	 */
	public void setMode(boolean editMode) {
		this.modeEnabled = editMode;
	}

	

	/**
	 * Must be set before any gesture ends or a cut finishes, because both call the listener
	 * directly.
	 */
	public void setOnActionListener(CutListener cutListener) {
		this.cutListener = cutListener;
	}



	 /**
	  * onCut receives bounds and the path in view pixels, and the points in unscaled demo units.
	  */
	 public interface CutListener {
		public void onCut(RectF cutBounds, Path cutPath, List<Point> cutPoints);

		public void onSelectionChanged(Object entity, TouchPoint touchPoint);
	}

}
