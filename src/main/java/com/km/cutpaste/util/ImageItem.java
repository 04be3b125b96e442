package com.km.cutpaste.util;

/**
 * One saved image in a grid: its caption (a formatted date) and its file path.
 */
public class ImageItem {
	private String title;
	private String imagePath;

	/**
	 * Both values are fixed once the item is built; there are no setters.
	 */
	public ImageItem(String title, String imagePath) {
		this.title = title;
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}
}
