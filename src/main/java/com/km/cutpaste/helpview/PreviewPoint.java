package com.km.cutpaste.helpview;

/**
 * One point of the help screen's traced demo outline, given in the 480-wide reference space.
 * The view always passes 12 and 8 as the last two values and never reads them back.
 */
public class PreviewPoint {
    /**
     * Stored as int. The float getters only widen them.
     */
    private final int x;
    private final int y;

    /**
     * width and height are dropped; only x and y are kept.
     */
    public PreviewPoint(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
