/*
 * Single-method callback that reports a cancellation.
 */
package com.km.photo.objecterase.listener;

public interface CancelListener {
	public void onCancel();
}
