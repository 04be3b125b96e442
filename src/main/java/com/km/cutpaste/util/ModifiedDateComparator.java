package com.km.cutpaste.util;

import java.util.Comparator;

/**
 * Orders cut images newest first, by last-modified time.
 */
public class ModifiedDateComparator implements Comparator<CutImageItem> {

    @Override
    public int compare(CutImageItem lhs, CutImageItem rhs) {
        long l = lhs.getLastModified();
        long r = rhs.getLastModified();
        // Compared directly rather than by subtraction, because a long difference cast to int
        // could flip sign. Equal times give 0.
        return l > r ? -1 : (l < r ? 1 : 0);
    }
}
