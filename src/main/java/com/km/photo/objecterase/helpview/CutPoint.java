package com.km.photo.objecterase.helpview;

/**
 * One point of the traced help demo, in the demo's 480-wide image units. The demo reads only x
 * and y; the last two arguments are not used.
 */
public class CutPoint {
    private int x;
    private int y;

    /**
     * Only x and y are kept. Points differing only in the last two arguments behave the same.
     */
    public CutPoint(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
