package com.km.cutpaste.effects;

/**
 * Direction of a flip: LEFT mirrors left to right (horizontal flip), TOP mirrors top to bottom
 * (vertical flip).
 */
public enum FlipDirection {
	/**
	 * Any value other than LEFT flips vertically in flip().
	 */
	LEFT, TOP
}
