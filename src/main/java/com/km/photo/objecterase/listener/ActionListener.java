/*
 * Single-method callback that reports an action has happened.
 */
package com.km.photo.objecterase.listener;

public interface ActionListener {
	public void onAction();
}
