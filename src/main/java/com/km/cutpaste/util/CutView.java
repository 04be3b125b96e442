/*
 * Shows a bitmap scaled to fit and centred in the view, and lets the user outline part of it
 * either with a finger-drawn path or with a resizable heart, star, circle or square frame; it also
 * draws and moves collage items layered over the picture. onDraw recomputes clippingRect, the
 * on-screen area of the bitmap, and both freehand touches and the magnifier need it, so the view
 * must draw once before cutting works. While active, touches inside clippingRect grow edgePath
 * through beginPath, extendPath and endPath, and an outline that ends near its start goes through
 * finishCut to CutActionListener.onCutCompleted. Frame modes instead move or resize cropRect, from
 * which buildShapePath rebuilds edgePath on every active draw. While inactive, touches go to
 * GestureHandler, which calls back findItemAt, bringToFront, fillTransform and applyTransform to
 * act on the images list.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.cutpaste.util.CutActivity.CutMode;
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

public class CutView extends View implements CollageCallback {

	private static final int PREVIEW_BORDER_COLOR = Color
			.parseColor("#37343b");
	private Context context;
	private Bitmap bitmap;
	private boolean active;
	private Bitmap edgeImage;
	private int drawColor;
	private boolean cutEnabled = true;
	private CutActionListener listener;
	private Path edgePath;
	private Path previewPath;
	private boolean showPreview;
	/**
	 * Last point actually appended to edgePath; extendPath measures movement from it, and endPath
	 * tests it (not the release point) against startPoint.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Latest touch in view pixels, truncated to int; drawPreview and getExactTouchPoint read it,
	 * so the magnifier follows the last handled event.
	 */
	private int touchX;
	private int touchY;
	private Bitmap previewBitmap;
	/**
	 * On-screen square where the magnifier is drawn, moved by drawPreview between the top-right
	 * and bottom-right corners; previewSrcRect is the same square at the origin, the bounds of
	 * previewBitmap.
	 */
	private Rect previewRect;
	private Rect previewSrcRect;
	private Canvas previewCanvas;
	/**
	 * Source square, in bitmap pixels around the touch, that the magnifier enlarges.
	 */
	private Rect zoomRect;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Touch position converted to bitmap pixels by getExactTouchPoint; imageScale is bitmap pixels
	 * per view pixel.
	 */
	private float imageTouchX;
	private float imageTouchY;
	private float imageScale;
	private Paint fillPaint;
	/**
	 * Frame drag state: Move shifts cropRect, Grow resizes it, and None stops onTouchEvent from
	 * dragging.
	 */
	public enum DragMode {
		None, Move, Grow
	}
	/**
	 * Receives touches while the view is inactive and answers through this view's CollageCallback
	 * methods; touchState is updated from the handler's state in bringToFront and applyTransform
	 * and read by drawGuides.
	 */
	private GestureHandler touchHandler = new GestureHandler(this);
	private StickerCallback touchState = new StickerCallback();


	// Create a new path on touch
	private void beginPath(float x, float y) {
		if (FeatureGate.isMagnifyCutEnabled(getContext())) {
			showPreview = true;
		}
		// A non-empty edgePath means an earlier stroke ended without closing, so a new touch joins
		// it with a straight segment from the last kept point, provided it lies at least 4 pixels
		// away, instead of starting over.
		if (!(this.edgePath.isEmpty())) {
			// continuous cropping: continue the previous edgePath
			this.extendPath(x, y);
		} else {
			// Start the first ever edgePath.
			this.points.clear();
			points.add(new Point((int) x, (int) y));
			this.edgePath.reset();
			this.edgePath.moveTo(x, y);
			this.lastX = x;
			this.lastY = y;
			startPoint.x = this.lastX;
			startPoint.y = this.lastY;
			this.previewPath.reset();
		}
	}

	/**
	 * Rebuilds edgePath from cropRect for the frame modes on every active onDraw, so dragging the
	 * frame reshapes the outline at once, while the freehand modes keep what the user drew. Only
	 * heart and star reach close(); circle and square are added as closed shapes and return early.
	 */
	private void buildShapePath() {
		if (this.cutMode != CutMode.FREE_FORM
				&& this.cutMode != CutMode.SMART_CUT) {
			this.edgePath.reset();
		}
		Rect pathRect = new Rect((int) this.cropRect.left,
				(int) this.cropRect.top, (int) this.cropRect.right,
				(int) this.cropRect.bottom);
		if (this.cutMode == CutMode.HEART) {
			// the heart outline is defined on a base size and scaled to the crop rect
			int actualWidth = pathRect.width();
			int actualHeight = pathRect.height();
			// base size
			int baseWidth = 130;
			int baseHeight = 120;
			// Every outline coordinate is a base value times these factors: a 260 by 240 cropRect
			// gives factors 2 and 2, so the notch at base (65, 20) lands 130 right of and 40 below
			// the top-left corner.
			float factorX = actualWidth * 1f / baseWidth;
			float factorY = actualHeight * 1f / baseHeight;
			this.edgePath.moveTo(pathRect.left + 65 * factorX, pathRect.top
					+ 20 * factorY);
			// 1st
			this.edgePath.cubicTo(pathRect.left + 65 * factorX, pathRect.top
					+ 17 * factorY, pathRect.left + 60 * factorX, pathRect.top
					+ 5 * factorY, pathRect.left + 45 * factorX, pathRect.top
					+ 5 * factorY);
			// 2nd
			this.edgePath.cubicTo(pathRect.left + 0 * factorX, pathRect.top
					+ 5 * factorY, pathRect.left + 0 * factorX, pathRect.top
					+ 42.5f * factorY, pathRect.left + 0 * factorX, pathRect.top
					+ 42.5f * factorY);
			// 3rd
			this.edgePath.cubicTo(pathRect.left + 0 * factorX, pathRect.top
					+ 80 * factorY, pathRect.left + 20 * factorX, pathRect.top
					+ 102 * factorY, pathRect.left + 65 * factorX, pathRect.top
					+ 120 * factorY);
			// 4th
			this.edgePath.cubicTo(pathRect.left + 110 * factorX, pathRect.top
					+ 102 * factorY, pathRect.left + 130 * factorX, pathRect.top
					+ 80 * factorY, pathRect.left + 130 * factorX, pathRect.top
					+ 42.5f * factorY);
			// 5th
			this.edgePath.cubicTo(pathRect.left + 130 * factorX, pathRect.top
					+ 42.5f * factorY, pathRect.left + 130 * factorX,
					pathRect.top + 5 * factorY, pathRect.left + 90
							* factorX, pathRect.top + 5 * factorY);
			// 6th
			this.edgePath.cubicTo(pathRect.left + 75 * factorX, pathRect.top
					+ 5 * factorY, pathRect.left + 65 * factorX, pathRect.top
					+ 17 * factorY, pathRect.left + 65 * factorX, pathRect.top
					+ 20 * factorY);
		} else if (this.cutMode == CutMode.STAR) {
			int width = pathRect.width();
			int height = pathRect.height();
			// The star reaches big_radi pixels down from the middle of the top edge, the smaller
			// of the padded width and height. With all pads 0 and a 400 by 400 rect, big_radi is
			// 400 and small_radi is tan 18° times 400, about 130, so the lower points sit about
			// 130 pixels either side of the centre line and 400 pixels down.
			double big_radi = Math.min(width - this.padLeft - this.padRight,
					height - this.padTop - this.padBottom);
			double big_dist = big_radi / Math.cos(Math.toRadians(18));
			double small_radi = Math.tan(Math.toRadians(18)) * big_radi;
			double small_dist = big_dist
					/ (Math.cos(Math.toRadians(72)) + 2 + Math.cos(Math
							.toRadians(72)));
			double c1x = small_dist * Math.cos(Math.toRadians(72));
			double c1y = small_dist * Math.sin(Math.toRadians(72));
			int cx = pathRect.left + width / 2;
			int cy = pathRect.top;
			// Five lines trace the pentagram from the apex: down to the lower right point, across
			// to the left arm, across to the right arm, down to the lower left point, then back to
			// the apex.
			this.edgePath.moveTo(cx, cy);
			this.edgePath.lineTo((int) (cx + small_radi),
					(int) (big_radi + cy));
			this.edgePath.lineTo((int) (cx - c1x - c1y), (int) (cy + c1y));
			this.edgePath.lineTo((int) (c1x + cx + c1y), (int) (cy + c1y));
			this.edgePath.lineTo((int) (cx - small_radi),
					(int) (big_radi + cy));
			this.edgePath.lineTo(cx, cy);
		} else if (this.cutMode == CutMode.CIRCLE) {
			float actualWidth = pathRect.width();
			float actualHeight = pathRect.height();
			// The radius is half the width only, so the circle fits the rect only while width
			// equals height, as it does for the 400 by 400 frame from setCutMode resized with
			// keepAspect and aspectRatio 1.
			this.edgePath.addCircle(pathRect.left + (actualWidth / 2),
					pathRect.top + (actualHeight / 2), (actualWidth / 2),
					Path.Direction.CW);
			return;
		} else if (this.cutMode == CutMode.SQUARE) {
			this.edgePath.addRect(new RectF(pathRect), Path.Direction.CW);
			return;
		} else if (this.cutMode == CutMode.FREE_FORM) {
			// the path is drawn by the user
			return;
		} else {
			// smart cut and any other mode: the path is drawn by the user
			return;
		}
		edgePath.close();
	}

	/**
	 * Continuous cropping, continues the current edgePath
	 */
	private void extendPath(float x, float y) {
		// beginPath and extendPath redirect to each other only on opposite emptiness tests, so at
		// most one hop happens.
		if (this.edgePath.isEmpty()) {
			this.beginPath(x, y);
			return;
		}
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 pixels on both axes are dropped, so jitter adds no vertices: from (100,
		// 100), a touch at (102, 103) is ignored, while (104, 101) is appended.
		if (dx >= 4.0F || dy >= 4.0F) {
			// moved far enough: continue the previous edgePath
			this.edgePath.lineTo(x, y);
			lastX = x;
			lastY = y;
			this.points.add(new Point((int) x, (int) y));
		}
	}

	// Finish the cropping when the path ends near its start point
	private void endPath(float x, float y) {
		showPreview = false;
		lastPoint.x = lastX;
		lastPoint.y = lastY;
		this.edgePath.lineTo(x, y);
		// Both axes must lie strictly within touchSlop of startPoint. For smart cut at 30 dp on a
		// density-2 screen the slop is 60 pixels, so a stroke starting at (200, 300) whose last
		// kept point is (250, 340) closes, while one ending at (270, 300) stays open for the next
		// touch to extend.
		if (lastPoint.x < startPoint.x + CutConfig.touchSlop
				&& lastPoint.x > startPoint.x - CutConfig.touchSlop
				&& lastPoint.y < startPoint.y + CutConfig.touchSlop
				&& lastPoint.y > startPoint.y - CutConfig.touchSlop) {
			this.finishCut();
		}
	}

	/**
	 * startPoint is where the current outline or frame began and where finishCut closes it;
	 * lastPoint is only a copy used by endPath.
	 */
	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();
	/**
	 * In frame modes this is the draggable frame that buildShapePath draws into; after finishCut
	 * it holds the bounds of the closed path handed to the listener.
	 */
	private RectF cropRect = new RectF();
	/**
	 * Integer vertices of the freehand outline in view pixels, cleared whenever a new outline
	 * starts.
	 */
	private List<Point> points = new ArrayList<Point>();

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public Rect getClippingRect() {
		return this.clippingRect;
	}

	public CutMode getCutMode() {
		return this.cutMode;
	}

	public int getDrawColor() {
		return this.drawColor;
	}

	public Path getEdgePath() {
		return this.edgePath;
	}

	private int padLeft = 0;
	private int padRight = 0;
	private int padTop = 0;
	private int padBottom = 0;
	/**
	 * Outline stroke: 30 dp for smart cut, 5 dp otherwise. initialize and setCutMode copy it into
	 * CutConfig.touchSlop, so it also sets how close a stroke must end to its start to close.
	 */
	public float strokeWidth = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
					.getDisplayMetrics());
	/**
	 * On-screen rectangle of the fitted bitmap, recomputed by onDraw and the view-size image
	 * helpers; while it is null, onTouchEvent draws no outline.
	 */
	public Rect clippingRect;
	/**
	 * Translucent yellow for the smart cut stroke, alpha 153 of 255.
	 */
	public final int smartCutColor = Color.argb(153, 255, 255, 0);
	public final int validColor = Color.argb(178, 0, 200, 0);
	public final int invalidColor = Color.argb(178, 200, 0, 0);

	/**
	 * Each constructor in the chain calls this, so a view made with one argument runs it three
	 * times and one made with two arguments twice. Every run rebuilds the paints, paths and
	 * preview bitmap and resets the mode to smart cut, so it must stay repeatable.
	 */
	@SuppressLint("NewApi")
	void initialize() {
		CutConfig.touchSlop = (int) this.strokeWidth;
		this.drawColor = smartCutColor;
		this.screenWidth = context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		this.screenHeight = context.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		this.clearPaint = new Paint();
		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.BLACK);
		this.glassBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.glass);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		this.zoomRect = new Rect();
		// The magnifier is a square two thirds of the screen width, 720 pixels on a
		// 1080-pixel-wide screen, composed in an offscreen bitmap of the same size.
		this.previewRect = new Rect(0, 0, (int) (this.screenWidth / 1.5F),
				(int) (this.screenWidth / 1.5F));
		this.previewSrcRect = new Rect(0, 0, this.previewRect.width(),
				this.previewRect.height());
		this.previewBitmap = Bitmap.createBitmap(this.previewRect.width(),
				this.previewRect.height(), Bitmap.Config.ARGB_8888);
		this.previewCanvas = new Canvas(this.previewBitmap);
		Resources res = this.context.getResources();
		this.widthHandle = res
				.getDrawable(R.drawable.camera_crop_width);
		this.heightHandle = res
				.getDrawable(R.drawable.camera_crop_height);
		this.moveHandle = res.getDrawable(R.drawable.move_icon);
		this.aspectRatio = 1.0F;
		this.keepAspect = false;
		this.cutMode = CutMode.SMART_CUT;
		this.edgePath = new Path();
		this.previewPath = new Path();
		edgePaint.setStrokeWidth(this.strokeWidth);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setAntiAlias(true);
		edgePaint.setDither(true);
		edgePaint.setStrokeJoin(Paint.Join.ROUND);
		edgePaint.setStrokeCap(Paint.Cap.ROUND);
		edgePaint.setColor(this.drawColor);
		this.srcInPaint = new Paint();
		this.srcInPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Three stages run on every event. Freehand strokes are handled only while active, in
	 * free-form or smart cut mode, and inside clippingRect, and a touch outside it hides the
	 * magnifier. Frame modes are handled regardless of active: a press picks a handle with
	 * getHandleAt, each move drags by the change since the last event, and release ends the drag.
	 * Inactive views hand the event to the gesture handler; active ones consume it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.touchX = (int) event.getX();
		this.touchY = (int) event.getY();
		if ((isActive()) && (this.clippingRect != null)
				&& (this.clippingRect.contains(this.touchX, this.touchY))) {
			if ((isActive())
					&& ((cutMode == CutMode.FREE_FORM) || (cutMode == CutMode.SMART_CUT))) {
				if (FeatureGate.isMagnifyCutEnabled(getContext())) {
					showPreview = true;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						beginPath(this.touchX, this.touchY);
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						this.endPath(this.touchX, this.touchY);
						invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						this.extendPath(this.touchX, this.touchY);
						invalidate();
						break;
				}
			}
		} else if ((isActive()) && (this.clippingRect != null)
				&& (!this.clippingRect.contains(this.touchX, this.touchY))) {
			showPreview = false;
			invalidate();
		}
		if ((cutMode == CutMode.CIRCLE) || (cutMode == CutMode.HEART)
				|| (cutMode == CutMode.SQUARE) || (cutMode == CutMode.STAR)) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					edgePath.reset();
					this.edgePath.moveTo(this.touchX, this.touchY);
					this.startPoint.x = this.touchX;
					this.startPoint.y = this.touchY;
					int handle = getHandleAt(event.getX(), event.getY());
					// A press that hits no handle and lands outside the frame leaves dragMode as
					// it was.
					if (handle != 1) {
						this.activeHandle = handle;
						this.lastTouchX = event.getX();
						this.lastTouchY = event.getY();
						// 32 is getHandleAt's code for inside the frame; any edge combination
						// resizes instead.
						if (handle == 32) {
							this.dragMode = DragMode.Move;
						} else {
							this.dragMode = DragMode.Grow;
						}
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					if (this.dragMode != DragMode.None) {
						dragHandle(this.activeHandle, event.getX()
								- this.lastTouchX, event.getY()
								- this.lastTouchY);
						this.lastTouchX = event.getX();
						this.lastTouchY = event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					this.dragMode = DragMode.None;
					break;
			}
		}
		invalidate();
		if (!isActive())
			return touchHandler.onTouchEvent(event);
		return true;
	}

	/**
	 * Grows each side by dx and dy, so the frame widens by twice dx around its centre. With
	 * keepAspect, one delta is derived from the other through aspectRatio. A frame left under 25
	 * pixels is inset by half its negative shortfall, so width 15 is widened 5 on each side back
	 * to 25; the height floor is 25 divided by aspectRatio when the aspect is kept.
	 */
	void resizeCropRect(float dx, float dy) {
		if (this.keepAspect)
			if (dx != 0.0F) {
				dy = dx / this.aspectRatio;
			} else if (dy != 0.0F) {
				dx = dy * this.aspectRatio;
			}
		this.cropRect.inset(-dx, -dy);
		// keep the crop rect at least 25 pixels wide and high
		if (this.cropRect.width() < 25.0F)
			this.cropRect.inset((this.cropRect.width() - 25.0F) / 2.0F, 0.0F);
		float minHeight = this.keepAspect ? 25.0F
				/ this.aspectRatio : 25.0F;
		if (this.cropRect.height() < minHeight)
			this.cropRect
					.inset(0.0F, (this.cropRect.height() - minHeight) / 2.0F);
		invalidate();
	}

	void moveCropRect(float dx, float dy) {
		this.cropRect.offset(dx, dy);
		invalidate();
	}

	// Returns 1 for no handle, 32 for moving, otherwise the edge flags
	// 2 (left), 4 (right), 8 (top) and 16 (bottom) combined with 1
	public int getHandleAt(float x, float y) {
		// An edge counts within 20 pixels of its line and only within 20 pixels of the frame's
		// span on the other axis. A press near the top-left corner gives 1|2|8 = 11, one inside
		// the frame away from the edges gives 32, and anywhere else gives 1.
		boolean inVerticalRange = (y >= this.cropRect.top - 20.0F)
				&& (y < this.cropRect.bottom + 20.0F);
		boolean inHorizontalRange = (x >= this.cropRect.left - 20.0F)
				&& (x < this.cropRect.right + 20.0F);
		int handle = 1;
		if ((Math.abs(this.cropRect.left - x) < 20.0F)
				&& (inVerticalRange)) {
			handle |= 2;
		}
		if ((Math.abs(this.cropRect.right - x) < 20.0F)
				&& (inVerticalRange)) {
			handle |= 4;
		}
		if ((Math.abs(this.cropRect.top - y) < 20.0F)
				&& (inHorizontalRange)) {
			handle |= 8;
		}
		if ((Math.abs(this.cropRect.bottom - y) < 20.0F)
				&& (inHorizontalRange)) {
			handle |= 0x10;
		}
		if ((handle == 1)
				&& (this.cropRect.contains((int) x, (int) y))) {
			handle = 32;
		}
		return handle;
	}

	public void dragHandle(int handle, float dx, float dy) {
		if (handle == 1)
			return;
		if (handle == 32) {
			moveCropRect(dx, dy);
		} else {
			// Signs flip for the left and top edges so that dragging any edge outward grows the
			// frame: for handle 3 (left), a dx of -10 becomes growth of 10 per side. Masks 6 and
			// 0x18 test for any horizontal or vertical edge, so corners resize both axes.
			float sx = (handle & 2) != 0 ? -1.0F : 1.0F;
			float sy = (handle & 8) != 0 ? -1.0F : 1.0F;
			boolean modX = (handle & 6) != 0;
			boolean modY = (handle & 0x18) != 0;
			resizeCropRect(modX ? sx * dx : 0.0F, modY ? sy * dy : 0.0F);
		}
	}

	// Returns 0 for landscape and 1 for portrait images
	public int setBitmap(Bitmap bitmap) {
		// A square bitmap counts as portrait and returns 1.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			this.bitmap = bitmap;
			return 0;
		}
		this.bitmap = bitmap;
		return 1;
	}

	public void setBackgroundTexture(int id) {
		
		// Once set, onDraw tiles this texture over the whole canvas in place of the bitmap and
		// skips the outline, magnifier and handles; nothing in this class clears hasTexture.
		this.hasTexture = true;
		this.backgroundTexture = new BitmapDrawable(this.context.getResources(),
				BitmapFactory.decodeResource(this.getResources(), id));

		backgroundTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.invalidate();
	}

	public void setCutEnable(boolean enable) {
		this.cutEnabled = enable;
	}

	/**
	 * Switching mode discards the current outline. Every mode except free-form gets a 400 by 400
	 * frame centred on clippingRect when that exists, which also replaces smart cut's emptied
	 * cropRect. Smart cut draws a solid translucent yellow 30 dp stroke; the other modes use a
	 * white 5 dp stroke dashed 20 on and 35 off, and the frame modes move startPoint to the frame
	 * centre. touchSlop follows the new stroke width.
	 */
	public void setCutMode(CutMode cutMode) {
		this.cutMode = cutMode;
		this.edgePath.reset();
		if ((cutMode == CutMode.FREE_FORM) || (cutMode == CutMode.SMART_CUT))
			this.cropRect.setEmpty();
		if ((cutMode == CutMode.CIRCLE) || (cutMode == CutMode.HEART)
				|| (cutMode == CutMode.STAR))
			this.keepAspect = true;
		else {
			this.keepAspect = false;
		}
		if (cutMode != CutMode.FREE_FORM && clippingRect != null)
			this.cropRect = new RectF(clippingRect.centerX() - 200,
					clippingRect.centerY() - 200, clippingRect.centerX() + 200,
					clippingRect.centerY() + 200);
		int leftInset;
		if (cutMode == CutMode.SMART_CUT) {

			this.strokeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
			CutConfig.touchSlop = (int) this.strokeWidth;
			this.drawColor = smartCutColor;
			edgePaint.setColor(this.drawColor);
			edgePaint.setPathEffect(null);
			edgePaint.setStrokeWidth(this.strokeWidth);
		} else if (cutMode != CutMode.FREE_FORM) {
			if (cutMode == CutMode.CIRCLE) {
				this.strokeWidth = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
								.getDisplayMetrics());
				CutConfig.touchSlop = (int) this.strokeWidth;
				this.drawColor = getResources().getColor(R.color.white);
				edgePaint.setColor(this.drawColor);
				edgePaint.setPathEffect(new DashPathEffect(
						new float[] { 20, 35 }, 0));
				edgePaint.setStrokeWidth(this.strokeWidth);
				leftInset = (int) this.cropRect.left
						+ (int)cropRect.width()
						/ 2;
				int topInset = (int) this.cropRect.top
						+ (int)cropRect.height()
						/ 2;
				this.edgePath.reset();
				this.edgePath.moveTo(leftInset, topInset);
				this.startPoint.x = leftInset;
				this.startPoint.y = topInset;
			} else {
				this.strokeWidth = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
								.getDisplayMetrics());
				CutConfig.touchSlop = (int) this.strokeWidth;
				this.drawColor = getResources().getColor(R.color.white);
				edgePaint.setColor(this.drawColor);
				edgePaint.setPathEffect(new DashPathEffect(new float[] { 20, 35 },
						0));
				edgePaint.setStrokeWidth(this.strokeWidth);
				int centerX = (int) this.cropRect.left
						+ (int) cropRect.width()
						/ 2;
				int centerY = (int) this.cropRect.top
						+ (int) cropRect.height()
						/ 2;
				this.edgePath.reset();
				this.edgePath.moveTo(centerX, centerY);
				this.startPoint.x = centerX;
				this.startPoint.y = centerY;
			}
		} else {
			this.strokeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
							.getDisplayMetrics());
			CutConfig.touchSlop = (int) this.strokeWidth;
			this.drawColor = getResources().getColor(R.color.white);
			edgePaint.setColor(this.drawColor);
			edgePaint.setPathEffect(new DashPathEffect(new float[] { 20, 35 }, 0));
			edgePaint.setStrokeWidth(this.strokeWidth);
		}
		invalidate();
	}

	/**
	 * Forgets the frame, the outline and its vertices, so the next freehand touch starts a fresh
	 * outline in beginPath.
	 */
	public void clearSelection() {
		this.cropRect.setEmpty();
		this.edgePath.reset();
		this.points.clear();
		invalidate();
	}

	public void setDrawColor(int color) {
		this.drawColor = color;
	}

	/**
	 * From now on onDraw shows only this bitmap at the top-left, skipping the picture, outline and
	 * collage items; useEdgeImage is never reset in this class.
	 */
	public void setEdgeImg(Bitmap edgeImage) {
		this.edgeImage = edgeImage;
		this.useEdgeImage = true;
		invalidate();
	}

	/**
	 * Active means cutting: touches draw outlines and onDraw shows them. Inactive routes touches
	 * to collage item gestures.
	 */
	public void setMode(boolean active) {
		this.active = active;
	}

	public void setOnActionListener(CutActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Renders everything the view draws, collage items and guides included, into a new view-sized
	 * bitmap; the view must be laid out first, since createBitmap rejects zero sizes.
	 */
	public Bitmap getTextureBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		draw(c);
		return b;
	}

	private float aspectRatio;

	private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable moveHandle;

	private BitmapDrawable backgroundTexture;
	private boolean hasTexture;
	private Paint clearPaint;
	private Paint guidePaint = new Paint();
	private Bitmap glassBitmap;
	public RectF imageRect = new RectF();
	private int activeHandle;
	private float lastTouchX;
	private DragMode dragMode;

	private float lastTouchY;

	private boolean keepAspect;

	private CutMode cutMode;

	/**
	 * Collage items in drawing order, last on top: CollageShape, CollageImageItem and
	 * BitmapSticker objects. getImages hands out this same list.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();

	private Paint edgePaint = new Paint();

	private Paint srcInPaint;

	/**
	 * onCutCompleted receives this view's own cropRect, edgePath and points objects, so their
	 * contents change with later touches and redraws.
	 */
	public interface CutActionListener {
		public void onCutCompleted(RectF rect, Path path, List<Point> points);

		public void onItemChanged(Object item, StickerCallback callback);

	}

	private boolean previewAtTop = true;

	/**
	 * Draw order: the edge image alone if one is set; otherwise either the tiled texture or the
	 * fitted bitmap plus, when active, the outline, magnifier and frame handles; then the collage
	 * items clipped to the picture; then the unclipped touch guides.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (this.useEdgeImage) {
			canvas.drawBitmap(this.edgeImage, 0, 0, new Paint());
			return;
		}

		if (this.hasTexture) {

			if (backgroundTexture != null) {
				backgroundTexture.setBounds(new Rect(0, 0, canvas.getWidth(),
						canvas.getHeight()));
				backgroundTexture.draw(canvas);
			}
		} else {

			// Fits by width first and falls back to height if that is too tall. A 2000 by 1000
			// bitmap in a 1080 by 1920 view is 540 high and sits 690 down, giving clippingRect (0,
			// 690, 1080, 1230); a 1000 by 2000 bitmap in a 1080 by 1600 view would be 2160 high,
			// so it becomes 800 by 1600, 140 in from the left. Only imageRect's left and top serve
			// as the offset.
			if (this.bitmap != null) {
				float originalRatio = bitmap.getWidth() * 1f / bitmap
						.getHeight();

				float newHeight = (this.getWidth() * 1f / originalRatio);
				float heightDiff = (this.getHeight() - newHeight) / 2;
				float newWidth = this.getWidth();
				imageRect.top = heightDiff;
				imageRect.bottom = heightDiff;
				imageRect.left = 0.0f;
				imageRect.right = 0.0f;
				if (newHeight > this.getHeight() * 1f) {
					newHeight = this.getHeight();
					newWidth = (this.getHeight() * 1f) * originalRatio;
					float widthDiff = (this.getWidth() - newWidth) / 2;
					imageRect.left = widthDiff;
					imageRect.right = widthDiff;
					imageRect.top = 0.0f;
					imageRect.bottom = 0.0f;
				}

				clippingRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (imageRect.left + newWidth), (int) (imageRect.top +newHeight));
				
				canvas.drawBitmap(this.bitmap, null,
						clippingRect, null);
				this.guidePaint.setColor(Color.BLUE);
			}

			// buildShapePath runs before the stroke, so frame modes always show the outline of the
			// current cropRect.
			if (isActive()) {
				buildShapePath();
				canvas.drawPath(this.edgePath, edgePaint);

				if (this.showPreview == true) {
					getExactTouchPoint();
					drawPreview(canvas);
				}
				// Handles appear only during a drag: width handles at the midpoints of the left
				// and right edges, height handles at the top and bottom edges, and the move icon
				// at the centre only while moving.
				if ((this.dragMode == DragMode.Grow)
						|| (this.dragMode == DragMode.Move)) {
					int l = (int) (this.cropRect.left + 1.0F);
					int r = (int) (this.cropRect.right + 1.0F);
					int t = (int) (this.cropRect.top + 4.0F);
					int b = (int) (this.cropRect.bottom + 3.0F);
					int widthRadius = this.widthHandle.getIntrinsicWidth() / 2;
					int widthHeight = this.widthHandle.getIntrinsicHeight() / 2;
					int heightHeight = this.heightHandle.getIntrinsicHeight() / 2;
					int heightWidth = this.heightHandle.getIntrinsicWidth() / 2;
					int centerX = (int) (this.cropRect.left + (this.cropRect.right - this.cropRect.left) / 2.0F);
					int centerY = (int) (this.cropRect.top + (this.cropRect.bottom - this.cropRect.top) / 2.0F);

					if (this.dragMode == DragMode.Move) {
						this.moveHandle.setBounds(centerX - widthRadius,
								centerY - widthHeight, centerX + widthRadius,
								centerY + widthHeight);
						this.moveHandle.draw(canvas);
					}
					this.widthHandle.setBounds(l - widthRadius, centerY
							- widthHeight, l + widthRadius, centerY
							+ widthHeight);
					this.widthHandle.draw(canvas);
					this.widthHandle.setBounds(r - widthRadius, centerY
							- widthHeight, r + widthRadius, centerY
							+ widthHeight);
					this.widthHandle.draw(canvas);
					this.heightHandle.setBounds(centerX - heightWidth, t
							- heightHeight, centerX + heightWidth, t
							+ heightHeight);
					this.heightHandle.draw(canvas);
					this.heightHandle.setBounds(centerX - heightWidth, b
							- heightHeight, centerX + heightWidth, b
							+ heightHeight);
					this.heightHandle.draw(canvas);
				}
			}
		}

		// Items are clipped to the picture once it is wider than 10 pixels. Shapes are drawn first
		// so image items and stickers cover them, and a shape whose drawing throws is skipped.
		int len = this.images.size();
		canvas.save();
		if(clippingRect!=null && clippingRect.width()>10){
		canvas.clipRect(clippingRect);
		}
		for (int i = 0; i < len; i++) {
			try {
				if (this.images.get(i) instanceof CollageShape) {
					((CollageShape) this.images.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				// a shape that fails to draw is skipped
			}
		}

		for (int i = 0; i < len; i++) {
			if (this.images.get(i) instanceof CollageImageItem) {
				((CollageImageItem) this.images.get(i)).draw(canvas);
			} else if (this.images.get(i) instanceof BitmapSticker) {
				((BitmapSticker) this.images.get(i)).draw(canvas);
			}
		}
		canvas.restore();
		if (showGuides)
			drawGuides(canvas);
	}

	/**
	 * While a finger is down, circles each of up to two pointers with a radius of 40 times its
	 * pressure (16 pixels at pressure 0.4) and joins two pointers with a line.
	 */
	private void drawGuides(Canvas canvas) {
		if (touchState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float xs[] = touchState.getXs();
			float ys[] = touchState.getYs();
			float rs[] = touchState.getPressures();
			int count = Math.min(touchState.getPointCount(), 2);
			for (int i = 0; i < count; i++) {
				canvas.drawCircle(xs[i], ys[i], rs[i] * 20 * 2, guidePaint);
			}
			if (count == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}

	public void drawPreview(Canvas canvas) {
		// previewRect starts at the origin, so the first call parks it 20 pixels in from the
		// top-right corner.
		if (this.previewRect.left == 0) {
			this.previewRect
					.offsetTo(canvas.getWidth()
							- (this.previewRect.width() + 20),
							20);
		}
		// The magnifier jumps to the opposite corner when the touch enters it. With a 720-pixel
		// preview at top 20 in a 1920-pixel view, its bottom 740 lies above the middle 960, so
		// previewAtTop turns false and a covering touch moves it to top 1180; from there its
		// bottom 1900 lies below the middle, so the next covering touch sends it back to 20.
		if (this.getHeight() / 2 < previewRect.bottom) {
			previewAtTop = true;
		} else if (this.getHeight() / 2 > previewRect.top) {
			previewAtTop = false;
		}
		if (this.previewRect.contains(this.touchX, this.touchY)
				&& !previewAtTop) {
			this.previewRect
					.offsetTo(canvas.getWidth()
							- (this.previewRect.width() + 20),
							canvas.getHeight()
									- (this.previewRect.height() + 20));

		}
		if (this.previewRect.contains(this.touchX, this.touchY) && previewAtTop) {
			this.previewRect
					.offsetTo(canvas.getWidth()
							- (this.previewRect.width() + 20),
							20);

		}
		// The source square spans half the preview's width in view pixels, converted to bitmap
		// pixels, so the magnifier always shows the screen image twice as large. A 720 preview
		// covers 360 view pixels; with imageScale 2, zoomRect is 720 bitmap pixels wide, giving a
		// scaleRatio of 1 preview pixel per bitmap pixel.
		int radius = this.previewRect.width() / 4;
		radius *= imageScale;
		this.zoomRect = new Rect((int) this.imageTouchX - radius,
				(int) this.imageTouchY - radius, (int) this.imageTouchX
						+ radius, (int) this.imageTouchY + radius);
		float scaleRatio = this.previewRect.width() / (float) this.zoomRect.width();
		Paint roundPaint = new Paint();
		roundPaint.setAntiAlias(true);
		// Clearing, drawing an opaque disc, then drawing with SRC_IN keeps only the parts of the
		// bitmap and outline that fall inside the disc.
		this.previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.previewCanvas.drawCircle(this.previewSrcRect.centerX(), this.previewSrcRect.centerY(),
				this.previewSrcRect.width() / 2, roundPaint);
		roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		this.previewCanvas.drawBitmap(this.bitmap, this.zoomRect, this.previewSrcRect, roundPaint);
		Paint curPaint = new Paint(edgePaint);
		// Stroke width is converted from view pixels to bitmap pixels to preview pixels, so the
		// magnified outline matches the one on screen.
		curPaint.setStrokeWidth(this.strokeWidth * imageScale * scaleRatio);
		curPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// previewPath stores the outline in scaled bitmap coordinates and gains one vertex per
		// draw, not per kept move.
		float scaledX = this.imageTouchX * scaleRatio;
		float scaledY = this.imageTouchY * scaleRatio;
		if (this.previewPath.isEmpty()) {
			this.previewPath.moveTo(scaledX, scaledY);
		} else {
			this.previewPath.lineTo(scaledX, scaledY);
		}
		// center the preview path on the touch point while drawing it
		this.previewPath.offset(-scaledX, -scaledY);
		this.previewPath.offset(previewRect.width() / 2,
				previewRect.width() / 2);
		this.previewCanvas.drawPath(this.previewPath, curPaint);
		// Undoing both offsets restores the stored coordinates before the next vertex is added.
		this.previewPath.offset(-(previewRect.width() / 2),
				-(previewRect.width() / 2));
		this.previewPath.offset(scaledX, scaledY);
		this.previewCanvas.drawBitmap(glassBitmap, null,
				this.previewSrcRect, null);
		roundPaint.setXfermode(null);
		// The border disc goes on the view canvas, under the preview bitmap.
		roundPaint.setColor(PREVIEW_BORDER_COLOR);
		canvas.drawCircle(this.previewRect.centerX(), this.previewRect.centerY(),
				this.previewRect.width() / 2, roundPaint);
		canvas.drawBitmap(this.previewBitmap, null, this.previewRect, null);
	}

	private boolean useEdgeImage;

	@Override
	public Object findItemAt(StickerCallback touchState) {
		float touchX = touchState.getX();
		float touchY = touchState.getY();

		int len = images.size();
		for (int i = len - 1; i >= 0; i--) {
			Object obj = images.get(i);
			if (obj instanceof CollageImageItem) {
				if (((CollageImageItem) obj).containsPoint(touchX, touchY)) {
					return obj;
				}
			} else if (obj instanceof BitmapSticker) {
				if (((BitmapSticker) obj).containsPoint(touchX, touchY)) {
					return obj;
				}
			}
		}

		for (int i = len - 1; i >= 0; i--) {
			Object obj = images.get(i);
			if (obj instanceof CollageShape) {
				if (((CollageShape) obj).containsPoint(touchX, touchY)) {
					return obj;
				}
			}
		}
		return null;
	}

	private boolean showGuides = true;

	private int alignFlags = 1;

	// bringToFront
	@Override
	public void bringToFront(Object item, StickerCallback state) {
		touchState.set(state);
		if (item != null) {
			images.remove(item);
			images.add(item);
		}
		invalidate();
	}

	@Override
	public void onItemChanged(Object item, StickerCallback state) {
		this.listener.onItemChanged(item, state);
	}

	public ArrayList<Object> getImages() {
		return images;
	}

	/**
	 * Maps the view touch into bitmap pixels and needs bitmap and clippingRect to be set. With a
	 * 2000-pixel-wide bitmap shown 1080 wide at (0, 690), imageScale is about 1.85, and a touch at
	 * (540, 960) maps to (1000, 500).
	 */
	private void getExactTouchPoint() {
		imageScale =((float)bitmap.getWidth()/(float)clippingRect.width());
		this.imageTouchX = this.touchX - clippingRect.left;
		this.imageTouchY = this.touchY - clippingRect.top;
		this.imageTouchX*=imageScale;
		this.imageTouchY*=imageScale;
	}

	// Reports position, scale and rotation of an item
	@Override
	public void fillTransform(Object item, ItemTransformSink sink) {
		float x;
		float y;
		boolean updateScale;
		float scale;
		boolean updateScaleXY;
		float scaleX;
		float scaleY;
		boolean updateAngle;
		float angle;

		// All three item types report the same fields. With alignFlags 1, bit 2 is clear, so a
		// single uniform scale is reported as the mean of both axes (1.2 and 0.8 give 1.0); bit 1
		// is set, so the angle is reported too. Anything that is neither an image item nor a
		// sticker is cast to CollageShape.
		if (item instanceof CollageImageItem) {
			CollageImageItem image = (CollageImageItem) item;
			x = image.getCenterX();
			y = image.getCenterY();
			updateScale = (alignFlags & 2) == 0;
			scale = (image.getScaleX() + image.getScaleY()) / 2.0F;
			updateScaleXY = (alignFlags & 2) != 0;
			scaleX = image.getScaleX();
			scaleY = image.getScaleY();
			updateAngle = (alignFlags & 1) != 0;
			angle = image.getAngle();
		} else if (item instanceof BitmapSticker) {
			BitmapSticker image = (BitmapSticker) item;
			x = image.getCenterX();
			y = image.getCenterY();
			updateScale = (alignFlags & 2) == 0;
			scale = (image.getScaleX() + image.getScaleY()) / 2.0F;
			updateScaleXY = (alignFlags & 2) != 0;
			scaleX = image.getScaleX();
			scaleY = image.getScaleY();
			updateAngle = (alignFlags & 1) != 0;
			angle = image.getAngle();
		} else {
			CollageShape image = (CollageShape) item;
			x = image.getCenterX();
			y = image.getCenterY();
			updateScale = (alignFlags & 2) == 0;
			scale = (image.getScaleX() + image.getScaleY()) / 2.0F;
			updateScaleXY = (alignFlags & 2) != 0;
			scaleX = image.getScaleX();
			scaleY = image.getScaleY();
			updateAngle = (alignFlags & 1) != 0;
			angle = image.getAngle();
		}

		sink.set(x, y, updateScale, scale, updateScaleXY, scaleX,
				scaleY, updateAngle, angle);
	}

	// apply transform
	@Override
	public boolean applyTransform(Object item, ItemTransformSink sink,
			StickerCallback state) {
		boolean modified = false;
		touchState.set(state);

		// Items that are neither stickers nor shapes are treated as CollageImageItem; the view
		// redraws only when the item reports a change, and that result goes back to the caller.
		if (item instanceof BitmapSticker) {
			modified = ((BitmapSticker) item).setTransform(sink);
		}
		else if (item instanceof CollageShape) {
			modified = ((CollageShape) item).setTransform(sink);
		} else {
			modified = ((CollageImageItem) item).setTransform(sink);

		}

		if (modified) {
			invalidate();
		}
		return modified;
	}

	// Finish cutting
	public void finishCut() {
		// Closes the outline back to startPoint and stores its bounds in cropRect. With cutting
		// disabled it stops there silently. The bounds must exceed 10 pixels both ways to reach
		// the listener; an empty or smaller outline shows a toast instead.
		if (this.edgePath != null && !this.edgePath.isEmpty()) {
			this.edgePath.lineTo(startPoint.x, startPoint.y);
			this.edgePath.close();
			this.edgePath.computeBounds(this.cropRect, false);
			previewPath.reset();
			if (cutEnabled == false)
				return;

			if (this.cropRect.width() > 10 && this.cropRect.height() > 10) {
				this.listener.onCutCompleted(this.cropRect, this.edgePath,
						this.points);
				return;
			}
		}
		// 剪切的图片有问题
		Toast.makeText(
				getContext(),
				getContext().getString(
						R.string.msg_select_some_Area), Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * Repeats onDraw's fit into a new view-sized ARGB_4444 bitmap and updates clippingRect and
	 * imageRect as a side effect; without a bitmap, the result is left transparent.
	 */
	public Bitmap getViewSizeImage() {

		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(b);
		if (this.bitmap != null) {
			float originalRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
			float newHeight = (this.getWidth() * 1f / originalRatio);
			float heightDiff = (this.getHeight() - newHeight) / 2;

			float newWidth = this.getWidth();
			imageRect.top = heightDiff;
			imageRect.bottom = heightDiff;
			imageRect.left = 0.0f;
			imageRect.right = 0.0f;
			if (newHeight > this.getHeight() * 1f) {
				newHeight = this.getHeight();
				newWidth = (this.getHeight() * 1f) * originalRatio;
				float widthDiff = (this.getWidth() - newWidth) / 2;
				imageRect.left = widthDiff;
				imageRect.right = widthDiff;
				imageRect.top = 0.0f;
				imageRect.bottom = 0.0f;
			}
			clippingRect = new Rect((int) imageRect.left, (int) imageRect.top,
					(int) (imageRect.left + newWidth),
					(int) (imageRect.top + newHeight));
			c.clipRect(clippingRect);
			c.drawBitmap(bitmap, null, clippingRect, null);
		}
		return b;

	}

	/**
	 * Same as getViewSizeImage but also clipped to edgePath, which is in view pixels like
	 * clippingRect, so only the outlined part of the picture is kept.
	 */
	public Bitmap getViewSizeCroppedImage() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(b);
		if (this.bitmap != null) {
			float originalRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
			float newHeight = (this.getWidth() * 1f / originalRatio);
			float heightDiff = (this.getHeight() - newHeight) / 2;

			float newWidth = this.getWidth();
			imageRect.top = heightDiff;
			imageRect.bottom = heightDiff;
			imageRect.left = 0.0f;
			imageRect.right = 0.0f;
			if (newHeight > this.getHeight() * 1f) {
				newHeight = this.getHeight();
				newWidth = (this.getHeight() * 1f) * originalRatio;
				float widthDiff = (this.getWidth() - newWidth) / 2;
				imageRect.left = widthDiff;
				imageRect.right = widthDiff;
				imageRect.top = 0.0f;
				imageRect.bottom = 0.0f;
			}
			clippingRect = new Rect((int) imageRect.left, (int) imageRect.top,
					(int) (imageRect.left + newWidth),
					(int) (imageRect.top + newHeight));
			c.clipRect(clippingRect);
			c.clipPath(edgePath);
			c.drawBitmap(bitmap, null, clippingRect, null);
		}
		return b;

	}

	public CutView(Context context) {
		this(context, null);
		// Only the one-argument form, used when building the view in code, sets a black
		// background.
		this.setBackgroundColor(Color.BLACK);
		this.context = context;
		initialize();
	}

	public CutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initialize();
	}

	public CutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Root of the chain; context must be stored before initialize, which reads it for the
		// screen size and resources.
		this.context = context;
		initialize();
	}

}
