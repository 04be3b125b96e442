/*
 * Turns MotionEvent gestures into begin and end calls on a GestureCallback. A double tap places
 * the first touch point at the tap, asks the callback for a selection with beginGesture, and
 * passes that selection straight to endGesture. A static block looks up MotionEvent's per-pointer
 * methods and constants by reflection. It sets supportsMultiTouch, which all instances share.
 */
package com.km.photo.objecterase.shape;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MultiTouchController {
	
	/**
	 * The object beginGesture returns is the selection that later comes back to endGesture with
	 * the same point.
	 */
	public static interface GestureCallback {
		Object beginGesture(TouchPoint point);
		void endGesture(Object selectedShape, TouchPoint point);
	}
	
	/**
	 * Holds one pointer's state. The history and id arrays have 20 slots, and the getters return
	 * the arrays themselves, so callers share them rather than get copies.
	 */
	public static class TouchPoint {
		private int pointerId;
		private float x;
		private float[] historicalX = new float[20];
		private float y;
		private float[] historicalY = new float[20];
		private float[] historicalPressure = new float[20];
		private boolean pressed;
		private int[] pointerIds = new int[20];
		private int pointCount;

		public int getPointCount() {
			return pointCount;
		}
		
		public int getPointerId() {
			return pointerId;
		}
		
		public float getX() {
			return x;
		}
		
		public float[] getHistoricalX() {
			return historicalX;
		}
		
		public float getY() {
			return y;
		}
		
		public float[] getHistoricalY() {
			return historicalY;
		}
		
		public float[] getHistoricalPressure() {
			return historicalPressure;
		}
		
		public boolean isPressed() {
			return pressed;
		}
	}
	
	/**
	 * MotionEvent multi-touch methods, looked up by reflection
	 */
	private static Method pointerCountMethod;
	private static Method pointerIdMethod;
	private static Method pressureMethod;
	private static Method historicalXMethod;
	private static Method historicalYMethod;
	private static Method historicalPressureMethod;
	private static Method xMethod;
	private static Method yMethod;
	public static final boolean supportsMultiTouch;
	/**
	 * In Android, a pointer-up for pointer index 1 arrives as action 0x0106. Masking the low byte
	 * gives 6, and shifting right by 8 gives index 1.
	 */
	private static int actionPointerUp = 6;
	private static int actionPointerIndexShift = 8;

	/**
	 * These arrays are static, so every controller instance shares the same 20-slot buffers.
	 */
	private static final float[] touchX;
	private static final float[] touchY;
	private static final float[] touchPressure;
	private static final int[] touchIds;
	
	private Object selectedObject = null;
	private Sticker.Extras extras = new Sticker.Extras();
	
	private int activeCount = 0;

	final GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap is treated as a complete gesture: begin and end are sent back to back
			// using the first touch point, placed at the tap.
			firstPoint.x = e.getX();
			firstPoint.y = e.getY();
			// The selection is also kept in selectedObject, not only passed to endGesture.
			selectedObject = handler.beginGesture(firstPoint);
			handler.endGesture(selectedObject, firstPoint);
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
	};
	
	/**
	 * GestureDetector makes a Handler when constructed, so the controller must be built on a
	 * thread with a Looper, normally the UI thread.
	 */
	final GestureDetector gestureDetector = new GestureDetector(doubleTapListener);

	GestureCallback handler;

	/**
	 * The same TouchPoint is reused for every double tap. A callback that keeps it will see it
	 * change on the next tap.
	 */
	private TouchPoint firstPoint = new TouchPoint();
	private TouchPoint secondPoint = new TouchPoint();

	public MultiTouchController(GestureCallback callback) {
		this(callback, true);
	}
	
	public MultiTouchController(GestureCallback callback, boolean enableMultiTouch) {
		multiEnabled = enableMultiTouch;
		handler = callback;
	}

	private boolean multiEnabled;
	
	static {
		
		// All eight lookups must succeed. Any one failure lands in the catch and clears
		// supportsMultiTouch for the whole class.
		boolean ok = true;
		try {
			pointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
			pointerIdMethod = MotionEvent.class.getMethod("getPointerId", int.class);
			pressureMethod = MotionEvent.class.getMethod("getPressure", int.class);
			historicalXMethod = MotionEvent.class.getMethod("getHistoricalX", int.class, int.class);
			historicalYMethod = MotionEvent.class.getMethod("getHistoricalY", int.class, int.class);
			historicalPressureMethod = MotionEvent.class.getMethod("getHistoricalPressure", int.class, int.class);
			xMethod = MotionEvent.class.getMethod("getX", int.class);
			yMethod = MotionEvent.class.getMethod("getY", int.class);
		} catch (Exception e) {
			Log.e("MultiTouchController", "static initializer failed", e);
			ok = false;
		}
		
		supportsMultiTouch = ok;
		
		// The constants are read only when the methods were found.
		if (supportsMultiTouch) {
			try {
				actionPointerUp = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null); 
				actionPointerIndexShift = MotionEvent.class.getField("ACTION_POINTER_INDEX_SHIFT").getInt(null); 
			} catch (Exception e) { 
				// Assume we've got the right values (6, 8)
			}
		}
		
		touchX = new float[20];
		touchY = new float[20];
		touchPressure = new float[20];
		touchIds = new int[20];
	}
}
