/*
 * A custom view that draws the photo fitted inside it and lets the user either draw a brush stroke
 * around an object or pan and pinch-zoom the image. An erase copies a shifted part of the photo
 * over the stroked area. eraseMode decides whether touches build the stroke path in view
 * coordinates or go to ScaleGestureHelper and handlePan. setEraseType and requestFinish only set
 * flags and invalidate, and onDraw does the work. It maps the stroke to bitmap pixels, checks
 * RoomChecker, swaps in the BitmapExtender result and clears the stroke. It notifies the host only
 * once no erase is pending.
 */
package com.km.photo.objecterase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.km.photo.objecterase.EditingScreen;
import com.km.photo.objecterase.listener.ActionListener;
import com.km.photo.objecterase.listener.CancelListener;
import com.km.photo.objecterase.utils.BitmapExtender;
import com.km.photo.objecterase.utils.RoomChecker;
import com.km.photo.objecterase.utils.ScaleGestureHelper;

public class ObjectEraseView extends View implements ScaleGestureHelper.OnScaleListener {

    private Path strokePath;
    private Paint brushPaint, outlinePaint, framePaint;
    private float lastX, lastY;
    private Context context;
    /**
     * Set by requestFinish and cleared once onDraw has notified the host, or by a new stroke or
     * clearStroke.
     */
    private boolean finishRequested = false;
    /**
     * Set by setEraseType and consumed by the next onDraw, which performs the erase.
     */
    private boolean erasePending = false;
    private int eraseType;
    /**
     * initPaints later replaces this 153 alpha with 127 through setAlpha.
     */
    public final int brushColor = Color.argb(153, 255, 255, 0);

    /**
     * Static, so the bitmap is shared by every instance and replaced in place by each erase.
     */
    public static Bitmap sourceBitmap;
    /**
     * 30 dp converted to pixels for this display and truncated to a whole number.
     */
    public float brushWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    private Uri imageUri = null;
    private RectF imageBounds = new RectF();
    private Rect eraseBounds;

    /**
     * Where the bitmap is drawn in canvas space before zoom and offset apply; recomputed on every
     * draw and used to map strokes to bitmap pixels.
     */
    private Rect displayRect = new Rect();

    private ScaleGestureHelper gestureDetector;

    private EditingScreen callback;

    private boolean eraseMode = true;

    public ObjectEraseView(Context context) {
        super(context);
        this.context = context;
        initPaints(context);
    }

    public ObjectEraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context);
    }


    public ObjectEraseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(context);
    }

    /**
     * Touch filter helper block
     */
    int touchState = 0;
    /**
     * Translation in canvas units before zoom; onDraw scales and then translates, so a screen
     * shift equals offset times zoom.
     */
    private float offsetX = 0f, offsetY = 0f;
    private float zoom = 1.0f;
    private float downX = 0, downY = 0;
    private float deltaX = 0, deltaY = 0;

    private void setZoom(float scale) {
        // Switching to state 2 stops handlePan from moving the image until the next ACTION_DOWN,
        // so a pinch does not also drag.
        touchState = 2;
        zoom = scale;
    }

    private void startStroke(float x, float y) {
        // A new stroke discards the previous one; only the latest stroke is ever erased.
        resetPath();
        finishRequested = false;
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        if (callback != null) {
            callback.showEraseButtons();
        }
    }

    private void initPaints(Context context) {
        // initialize
        gestureDetector = new ScaleGestureHelper(this);
        strokePath = new Path();
        brushPaint = new Paint();
        outlinePaint = new Paint();
        framePaint = new Paint();

        // Dash pattern of 5 on, 10 off, 15 on and 20 off pixels.
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{5, 10, 15, 20}, 0));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.BLUE);

        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStrokeWidth(brushWidth);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(brushColor);
        brushPaint.setAlpha(127);
    }

    private void handlePan(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchState = 1;
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                deltaX = 0;
                deltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    deltaX = event.getX() - downX;
                    deltaY = event.getY() - downY;

                    // onDraw applies the translate after the scale, so the screen-pixel deltas are
                    // divided by the zoom and the image follows the finger.
                    offsetX += deltaX / zoom;
                    offsetY += deltaY / zoom;

                    downX = event.getX();
                    downY = event.getY();
                    invalidate();
                }
                break;
        }
    }

    private void continueStroke(float x, float y) {
        strokePath.lineTo(x, y);
    }

    private void endStroke() {
        // lastX and lastY are set only in startStroke, so this closes the outline back to the
        // first touch point.
        strokePath.lineTo(lastX, lastY);
    }

    private void resetPath() {
        strokePath.reset();
    }

    private void notifyFinish() {
        // The host is reached only through the context; a context without ActionListener gets no
        // notification.
        if (context instanceof ActionListener) {
            ((ActionListener) context).onAction();
        }
    }

    /**
     * Deferred to onDraw so a pending erase finishes before the host is told.
     */
    public void requestFinish() {
        finishRequested = true;
        invalidate();
    }

    /**
     * Codes 1 to 4 pick the side; the erase itself runs in the next onDraw.
     */
    public void setEraseType(int type) {
        eraseType = type;
        erasePending = true;
        invalidate();
    }

    @Override
    public void onScale(ScaleGestureHelper helper) {
        // Zoom follows the pinch only in move mode; in erase mode the helper never receives events
        // anyway.
        if (!getEraseMode()) {
            setZoom(helper.getScale());
            invalidate();
        }
    }

    public void clearStroke() {
        resetPath();
        finishRequested = false;
        invalidate();
    }

    public void recycleBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            // Only reached when a live bitmap was present; the static field is cleared so onDraw
            // stops drawing it.
            System.gc();
        }
    }

    public Rect getClippingRect() {
        // return screen clipping rectangle
        return displayRect;
    }

    public Path getEdgePath() {
        // map coordinates to real image size
        float lessenFactor = (float) sourceBitmap.getWidth() / (displayRect.width() * zoom);
        Matrix lessenMatrix = new Matrix();
        lessenMatrix.postScale(lessenFactor, lessenFactor);
        Path resultPath = new Path(strokePath);
        resultPath.offset((-displayRect.left - offsetX) * zoom, (-displayRect.top - offsetY) * zoom);
        resultPath.transform(lessenMatrix);

        return resultPath;
    }

    public boolean getEraseMode() {
        return eraseMode;
    }

    /**
     * Same mapping as getEdgePath; returns the mapped bounds truncated to ints and also stores the
     * unmapped view-space bounds in eraseBounds.
     */
    public Rect getEraseRect() {
        float lessenFactor = (float) sourceBitmap.getWidth() / (displayRect.width() * zoom);
        Matrix lessenMatrix = new Matrix();
        lessenMatrix.postScale(lessenFactor, lessenFactor);
        Path resultPath = new Path(strokePath);
        resultPath.offset((-displayRect.left - offsetX) * zoom, (-displayRect.top - offsetY) * zoom);
        resultPath.transform(lessenMatrix);
        RectF rectF = new RectF();
        resultPath.computeBounds(rectF, true);
        Rect rect = new Rect((int) (rectF.left), (int) (rectF.top), (int) (rectF.right), (int) (rectF.bottom));
        RectF boundsRect = new RectF();
        this.strokePath.computeBounds(boundsRect, true);
        eraseBounds = new Rect((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right, (int) boundsRect.bottom);
        return rect;
    }

    public Rect getEraseRectWithoutScale() {
        RectF boundsRect = new RectF();
        this.strokePath.computeBounds(boundsRect, true);
        eraseBounds = new Rect((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right, (int) boundsRect.bottom);
        return eraseBounds;
    }

    /**
     * Draws the photo, then the stroke, then handles a pending finish, then a pending erase; a
     * finish waits while an erase is pending.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        /*
         * draw background
         */
        if (sourceBitmap != null) {
            canvas.save();
            canvas.scale(zoom, zoom);
            canvas.translate(offsetX, offsetY);

            // Fits by width first and falls back to height when the fitted height would overflow.
            // Example: a 2000x1000 bitmap in a 1080x1920 view gives height 540 and top (1920 -
            // 540) / 2 = 690, so displayRect is (0, 690, 1080, 1230).
            float wh = ((1.0f * sourceBitmap.getWidth()) / (1.0f * sourceBitmap.getHeight()));

            float newHeight = (1.0f * getWidth()) / wh;
            float newWidth = getWidth();
            imageBounds.left = 0;
            imageBounds.top = (getHeight() - newHeight) / 2.0f;
            imageBounds.bottom = (getHeight() - newHeight) / 2.0f;

            if (newHeight > ((getHeight() * 1.0f))) {

                newHeight = getHeight();
                newWidth = getHeight() * wh;

                imageBounds.left = (getWidth() - newWidth) / 2.0f;
                imageBounds.right = (getWidth() - newWidth) / 2.0f;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }

            displayRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (imageBounds.top + newHeight));
            canvas.drawBitmap(sourceBitmap, null, displayRect, null);
            canvas.restore();
        }
        /*
         * draw brush stroke
         * */
        if (strokePath != null) {
            // Drawn after restore, in plain view coordinates, which is the space the touch points
            // were recorded in.
            canvas.drawPath(strokePath, brushPaint);
        }

        /*
         * finish and fix edit status
         * */
        if (finishRequested) {
            if (!erasePending) { // erasing is not currently in process
                finishRequested = false;
                notifyFinish();
            }
        }

        /*
         * do image editing and preview on canvas
         * */
        if (erasePending) {
            erasePending = false;

            // Computed from the current displayRect and zoom before the path is reset below.
            Rect boundsRect = getEraseRect();

            // 1: left, 2: right, 3: top, 4: bottom
            switch (eraseType) {
                case 1:
                    if (RoomChecker.hasRoomLeft(boundsRect)) {
                        // The extender's result replaces the shared bitmap, and
                        // EditingScreen.resultBitmap is drawn underneath as the fill.
                        sourceBitmap = BitmapExtender.extendRight(context, sourceBitmap, EditingScreen.resultBitmap, boundsRect, false);
                    }
                    break;
                case 2:
                    if (RoomChecker.hasRoomRight(boundsRect, sourceBitmap.getWidth())) {
                        sourceBitmap = BitmapExtender.extendLeft(context, sourceBitmap, EditingScreen.resultBitmap, boundsRect, false);
                    }
                    break;
                case 3:
                    if (RoomChecker.hasRoomTop(boundsRect)) {
                        sourceBitmap = BitmapExtender.extendDown(context, sourceBitmap, EditingScreen.resultBitmap, boundsRect, false);
                    }
                    break;
                case 4:
                    if (RoomChecker.hasRoomBottom(boundsRect, sourceBitmap.getHeight())) {
                        sourceBitmap = BitmapExtender.extendUp(context, sourceBitmap, EditingScreen.resultBitmap, boundsRect, false);
                    }
                    break;
                default:
                    break;
            }

            // now, update canvas
            // ----------------------------------------------------------------------------
            if (sourceBitmap != null) {
                // Redraws the changed bitmap over the frame already painted, so the erase shows in
                // this same pass.
                canvas.save();
                canvas.scale(zoom, zoom);
                canvas.translate(offsetX, offsetY);

                float wh = ((1.0f * sourceBitmap.getWidth()) / (1.0f * sourceBitmap.getHeight()));

                float newHeight = (1.0f * getWidth()) / wh;
                float newWidth = getWidth();
                imageBounds.left = 0;
                imageBounds.top = (getHeight() - newHeight) / 2.0f;
                imageBounds.bottom = (getHeight() - newHeight) / 2.0f;

                if (newHeight > (getHeight() * 1.0f)) {

                    newHeight = getHeight();
                    newWidth = getHeight() * wh;

                    imageBounds.left = (getWidth() - newWidth) / 2.0f;
                    imageBounds.right = (getWidth() - newWidth) / 2.0f;
                    imageBounds.top = 0;
                    imageBounds.bottom = 0;
                    Log.e("View", getHeight() + " height : newHeight" + newHeight);
                }

                displayRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (imageBounds.top + newHeight));
                canvas.drawBitmap(sourceBitmap, null, displayRect, null);
                canvas.restore();
            }
            // Clearing the path removes the brush overlay from the following frames.
            resetPath();
            // A finish that waited for this erase runs on the next draw.
            if (finishRequested) {
                invalidate();
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // When the view gets a real size, the host is told through CancelListener if the context
        // implements it.
        if ((w > 0 && h > 0) && context instanceof CancelListener) {
            ((CancelListener) context).onCancel();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // detect touch handling mode( Erase or Move + Scale )
        if (!getEraseMode()) {
            // In move mode every event feeds both the pinch helper and the pan handler.
            gestureDetector.handleTouch(event);
            handlePan(event);
        } else {
            float touchX = event.getX();
            float touchY = event.getY();
            // getAction is not masked, so secondary-finger events fall to the default case and do
            // not affect the stroke.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
                default:
                    break;
            }
        }

        // Redraws after every event so the stroke or the pan shows at once.
        invalidate();
        return true;
    }

    public void setCallBack(EditingScreen callback) {
        this.callback = callback;
    }

    /**
     * false switches touches to pan and zoom; true, the default, draws strokes.
     */
    public void setEraserMode(boolean mode) {
        eraseMode = mode;
    }

    public void setUri(Uri uri) {
        imageUri = uri;
        // Re-running initPaints also clears the current stroke and resets the pinch helper.
        initPaints(getContext());// reinitialize paint settings such as stroke width
    }
}
