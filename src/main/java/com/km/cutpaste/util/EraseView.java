package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.effects.EffectCache;
import com.km.photo.objecterase.R;

/**
 * The advanced edit canvas. It shows the cut-out fitted to the view; brush strokes erase its
 * pixels or, in adder mode, copy them back from the restore source (the unerased image of the same
 * size). In zoom mode one finger pans and two fingers pinch; strokes are always mapped back to
 * image pixels. Every finished stroke and every effect is a state of an UndoHistory.
 */
public class EraseView extends View {
	/**
	 * Bounds on the user zoom on top of the fit: 1 keeps the fitted size as the smallest and 8 is
	 * the largest.
	 */
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 8f;

	private OnLoadListener loadListener;
	/**
	 * Set once, so loadImages runs once per view even when the size changes later.
	 */
	private boolean loadRequested;

	private Bitmap workBitmap;
	private Canvas workCanvas;
	/**
	 * The caller owns it; this view only drops it and never recycles it.
	 */
	private Bitmap restoreBitmap;
	private UndoHistory history;

	private boolean zoomMode;
	private boolean effectMode;
	private boolean adderMode;
	private boolean effectShown;

	/**
	 * In screen pixels. Strokes divide it by the draw scale so the brush looks the same at any
	 * zoom.
	 */
	private int brushSize = 50;
	private Paint erasePaint;
	private Paint restorePaint;
	private Paint bitmapPaint;
	private Paint outlinePaint;

	/** Fits the image into the view; the user's pan and zoom are applied on top of it. */
	private Matrix fitMatrix = new Matrix();
	/**
	 * drawMatrix is fitMatrix followed by zoomMatrix, and inverseMatrix maps touches back to image
	 * pixels. updateFitMatrix refreshes all three together.
	 */
	private Matrix zoomMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();

	private boolean stroking;
	private float lastImageX, lastImageY;
	private float touchX, touchY;
	private float lastPanX, lastPanY;
	private float lastSpan;
	private boolean pinching;

	private boolean showLoupe;
	private Bitmap glassBitmap;
	private Path loupePath = new Path();
	private Paint loupePaint;
	private Matrix loupeMatrix = new Matrix();

	public EraseView(Context context) {
		super(context);
		init();
	}

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EraseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		// CLEAR makes every pixel under the stroke fully transparent.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Keeps erasePaint's stroke style, cap and join. With the shader, SRC writes the restore
		// source's pixels, alpha included, under the stroke.
		restorePaint = new Paint(erasePaint);
		restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setColor(Color.WHITE);
		loupePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		loupePaint.setStyle(Paint.Style.STROKE);
		loupePaint.setStrokeWidth(4);
		loupePaint.setColor(Color.WHITE);
	}

	/** The listener is asked for the bitmaps once, as soon as the view has a size. */
	public void setLoadListener(OnLoadListener listener) {
		loadListener = listener;
		// onSizeChanged calls this too, so whichever comes last starts the single load.
		requestLoad();
	}

	private void requestLoad() {
		// Before layout the size is 0 and no fit can be built.
		if (!loadRequested && loadListener != null && getWidth() > 0 && getHeight() > 0) {
			loadRequested = true;
			loadListener.loadImages();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size and is built before loadImages runs.
		updateFitMatrix();
		requestLoad();
	}

	/**
	 * Starts an editing run: working is copied (so the caller may recycle its bitmap), restoreSrc
	 * is the restore source (null disables the adder). The effect statics of a previous run are
	 * reset.
	 */
	public void setBitmaps(Bitmap working, Bitmap restoreSrc) {
		setWorkBitmap(working);
		restoreBitmap = restoreSrc;
		updateRestorePaint();
		// Kept as a separate immutable copy, because the working bitmap changes with every stroke.
		CutConfig.sourceBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, false);
		CutConfig.effectBitmap = null;
		EffectCache.bitmap = null;
		effectShown = false;
		// Drops the previous run's undo files before the first state is saved.
		discardChanges();
		// The first state is the untouched image, so undo can return to it.
		history.save(workBitmap);
		// A new image starts unzoomed.
		zoomMatrix.reset();
		updateFitMatrix();
		invalidate();
	}

	private void setWorkBitmap(Bitmap bitmap) {
		workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		workCanvas = new Canvas(workBitmap);
	}

	/** Shows b (an effect result, or the source for "original") as the new working image. */
	public void setEffectBitmap(Bitmap b) {
		if (b == null || b.isRecycled()) {
			return;
		}
		// Copied, so b itself stays unchanged; it may be the shared source or cache bitmap.
		setWorkBitmap(b);
		// Back at the original: the next effect starts from the source again.
		effectShown = b != CutConfig.sourceBitmap;
		if (!effectShown) {
			EffectCache.bitmap = null;
		}
		// An effect can arrive after release(), when history is null.
		if (history == null) {
			history = new UndoHistory(getContext());
		}
		// Each effect is one undo state.
		history.save(workBitmap);
		updateFitMatrix();
		invalidate();
	}

	/** Forgets the undo and redo states; the current image stays. */
	public void discardChanges() {
		if (history != null) {
			history.clear(getContext());
		}
		history = new UndoHistory(getContext());
	}

	/** Replaces the restore source; null disables restoring. */
	public void setOriginalBmp(Bitmap b) {
		restoreBitmap = b;
		updateRestorePaint();
	}

	private void updateRestorePaint() {
		// CLAMP repeats edge pixels outside the source. The canvas works in image pixels, so the
		// shader lines up only when both bitmaps have the same size.
		restorePaint.setShader(restoreBitmap == null ? null
				: new BitmapShader(restoreBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	/** Brush diameter in screen pixels. */
	public void setBrushSize(int size) {
		brushSize = size;
	}

	public void setZoom(boolean zoom) {
		zoomMode = zoom;
	}

	/**
	 * Opening the effect menu before any effect is shown takes the current image (with its
	 * erasures) as the source the effects start from.
	 */
	public void setEffectMode(boolean effect) {
		effectMode = effect;
		// Only an opening with no effect shown takes a new source. While an effect is shown, later
		// effects keep starting from that source.
		if (effect && !effectShown && workBitmap != null) {
			CutConfig.sourceBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, false);
			EffectCache.bitmap = null;
		}
	}

	public void setAdderMode(boolean adder) {
		adderMode = adder;
	}

	public boolean undo() {
		if (history == null || !history.canUndo()) {
			return false;
		}
		return showState(history.undo());
	}

	public boolean redo() {
		if (history == null || !history.canRedo()) {
			return false;
		}
		return showState(history.redo());
	}

	private boolean showState(Bitmap state) {
		if (state == null) {
			return false;
		}
		// The state is copied and then recycled, so history must hand out a bitmap nothing else
		// holds.
		setWorkBitmap(state);
		state.recycle();
		updateFitMatrix();
		invalidate();
		return true;
	}

	/** The working image at its loaded size, with erasures and effects. */
	public Bitmap getErasedBitmap() {
		// This is the live bitmap, not a copy. The next stroke changes it, and an undo, redo or
		// effect replaces it.
		return workBitmap;
	}

	/** Drops the undo files and the loupe bitmap once the edit is saved. */
	public void release() {
		if (history != null) {
			history.clear(getContext());
			history = null;
		}
		// Only dropped; the next loupe decodes it again.
		glassBitmap = null;
	}

	/** Frees everything this view holds; safe to call more than once. */
	public void recycleBitmaps() {
		release();
		if (workBitmap != null && !workBitmap.isRecycled()) {
			workBitmap.recycle();
		}
		workBitmap = null;
		workCanvas = null;
		// The restore source belongs to the caller, so it is only dropped.
		restoreBitmap = null;
		restorePaint.setShader(null);
		// Clears the statics shared with the edit screen and FlipTask so a later run starts
		// without this run's bitmaps.
		CutConfig.sourceBitmap = null;
		CutConfig.effectBitmap = null;
		EffectCache.bitmap = null;
	}

	private void updateFitMatrix() {
		fitMatrix.reset();
		if (workBitmap != null && getWidth() > 0 && getHeight() > 0) {
			RectF src = new RectF(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			// CENTER keeps the aspect ratio. A 1000x500 image in a 1080x1920 view scales by 1.08
			// to 1080x540, 690 px from the top.
			fitMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		drawMatrix.set(fitMatrix);
		// Zoom is applied after the fit, so pan and pinch work in screen pixels.
		drawMatrix.postConcat(zoomMatrix);
		drawMatrix.invert(inverseMatrix);
	}

	private float getDrawScale() {
		float[] values = new float[9];
		drawMatrix.getValues(values);
		// MSCALE_X is the scale because these matrices only scale and translate, never rotate.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are taken but ignored when there is no image or the effect menu is open.
		if (workBitmap == null || effectMode) {
			return true;
		}
		if (zoomMode) {
			handleZoom(event);
			return true;
		}
		// With no restore source, adder strokes do nothing.
		if (adderMode && restoreBitmap == null) {
			return true;
		}
		float[] p = { event.getX(), event.getY() };
		// Strokes are drawn in image pixels, so they land on the same spot whatever the zoom.
		inverseMatrix.mapPoints(p);
		Paint paint = adderMode ? restorePaint : erasePaint;
		// A 50 px brush at draw scale 2 is 25 image pixels wide, which shows as 50 px on screen.
		paint.setStrokeWidth(brushSize / getDrawScale());
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stroking = true;
			showLoupe = FeatureGate.isMagnifyAdvEditEnabled(getContext());
			// The round cap makes a tap alone leave a dot.
			workCanvas.drawPoint(p[0], p[1], paint);
			lastImageX = p[0];
			lastImageY = p[1];
			break;
		case MotionEvent.ACTION_MOVE:
			if (stroking) {
				workCanvas.drawLine(lastImageX, lastImageY, p[0], p[1], paint);
				lastImageX = p[0];
				lastImageY = p[1];
			}
			break;
		case MotionEvent.ACTION_UP:
			if (stroking) {
				workCanvas.drawLine(lastImageX, lastImageY, p[0], p[1], paint);
				stroking = false;
				showLoupe = false;
				// One undo state per finished stroke.
				history.save(workBitmap);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled stroke keeps what it drew and still becomes an undo state.
			if (stroking) {
				stroking = false;
				showLoupe = false;
				history.save(workBitmap);
			}
			break;
		}
		invalidate();
		return true;
	}

	private void handleZoom(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastPanX = event.getX();
			lastPanY = event.getY();
			pinching = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third finger is not tracked.
			if (event.getPointerCount() == 2) {
				lastSpan = span(event);
				lastPanX = (event.getX(0) + event.getX(1)) / 2;
				lastPanY = (event.getY(0) + event.getY(1)) / 2;
				pinching = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only pointers 0 and 1 are used.
			if (pinching && event.getPointerCount() >= 2) {
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				float newSpan = span(event);
				float zoom = currentZoom();
				// A zero span (both fingers on one spot) keeps the zoom.
				float factor = lastSpan > 0 ? newSpan / lastSpan : 1f;
				// Limits the step so the total zoom stays within 1..8: at zoom 7, a factor of 1.5
				// becomes 8/7.
				factor = Math.max(MIN_ZOOM / zoom, Math.min(MAX_ZOOM / zoom, factor));
				// Scales around the previous midpoint, then shifts by the midpoint's travel, so
				// the spot between the fingers follows them.
				zoomMatrix.postScale(factor, factor, lastPanX, lastPanY);
				zoomMatrix.postTranslate(midX - lastPanX, midY - lastPanY);
				lastSpan = newSpan;
				lastPanX = midX;
				lastPanY = midY;
			} else if (!pinching) {
				// One finger pans by its movement since the last event.
				zoomMatrix.postTranslate(event.getX() - lastPanX, event.getY() - lastPanY);
				lastPanX = event.getX();
				lastPanY = event.getY();
			}
			updateFitMatrix();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger pans from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastPanX = event.getX(remaining);
			lastPanY = event.getY(remaining);
			pinching = false;
			break;
		default:
			break;
		}
	}

	private float currentZoom() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (workBitmap == null || workBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(workBitmap, drawMatrix, bitmapPaint);
		if (stroking) {
			// On screen, a circle the brush's diameter around the finger.
			canvas.drawCircle(touchX, touchY, brushSize / 2f, outlinePaint);
			if (showLoupe) {
				drawLoupe(canvas);
			}
		}
	}

	/**
	 * The loupe shows the image around the finger at twice the on-screen size, in a circle docked
	 * at the top left; it moves to the top right while the finger is under it.
	 */
	private void drawLoupe(Canvas canvas) {
		// In a 1080x1920 view, the radius is 180 px and the circle's centre is at (200, 200).
		float radius = Math.min(getWidth(), getHeight()) / 6f;
		float cx = radius + 20;
		float cy = radius + 20;
		// Within 1.5 radii of the centre, the loupe moves to the top right so the finger does not
		// hide it.
		if (Math.hypot(touchX - cx, touchY - cy) < radius * 1.5f) {
			cx = getWidth() - radius - 20;
		}
		loupePath.reset();
		loupePath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(loupePath);
		canvas.drawColor(Color.LTGRAY);
		loupeMatrix.set(drawMatrix);
		// Doubles around the finger, then moves the finger's point to the loupe centre.
		loupeMatrix.postScale(2f, 2f, touchX, touchY);
		loupeMatrix.postTranslate(cx - touchX, cy - touchY);
		canvas.drawBitmap(workBitmap, loupeMatrix, bitmapPaint);
		// The radius is brushSize, which is the brush's on-screen radius doubled like everything
		// else in the loupe.
		canvas.drawCircle(cx, cy, brushSize, outlinePaint);
		if (glassBitmap == null) {
			// Decoded on first use and kept until release().
			glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
		}
		if (glassBitmap != null) {
			canvas.drawBitmap(glassBitmap, null,
					new RectF(cx - radius, cy - radius, cx + radius, cy + radius), null);
		}
		canvas.restore();
		// Drawn after restore, so the clip does not cut the rim in half.
		canvas.drawCircle(cx, cy, radius, loupePaint);
	}

}
