/*
 * Sorts the album list in place, newest file first.
 */
package com.draveto.picturegrid.artframe.album;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the album's files.
 */
public class ImageUtil {

    /** Newest first, by last-modified time. */
    public static void sort(List<ImageModern> list) {
        Collections.sort(list, new Comparator<ImageModern>() {
            @Override
            public int compare(ImageModern a, ImageModern b) {
                // The arguments are swapped to get descending order, e.g. times 200 and 100 put
                // 200 first; Long.compare avoids the overflow of subtracting.
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
    }
}
