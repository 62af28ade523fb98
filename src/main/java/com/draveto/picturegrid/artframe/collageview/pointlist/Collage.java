package com.draveto.picturegrid.artframe.collageview.pointlist;

import android.graphics.PointF;

import com.draveto.picturegrid.artframe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The layouts for 1 to 9 photos in a w x h area. A layout is written as "r2 3" (rows of 2 and 3
 * equal cells), "c1 2" (columns of 1 and 2 cells) or as cells in twelfths of the area separated by
 * ';', four numbers being a rectangle x0 y0 x1 y1 and more a polygon's points; "*n" after them draws
 * cell n clearing what lies under it. One photo also gets a layout per mask; scrapbook mode has a
 * single layout of scattered cards.
 */
public class Collage {
    private static final String[][] LAYOUTS = {
            {"r1"},
            {"c1 1", "r1 1", "0 0 12 0 0 12;12 0 12 12 0 12", "0 0 8 0 4 12 0 12;8 0 12 0 12 12 4 12"},
            {"c1 1 1", "r1 1 1", "c1 2", "r1 2"},
            {"r2 2", "c1 1 1 1", "r1 1 1 1", "r1 3"},
            {"r2 3", "r3 2", "0 0 6 6;6 0 12 6;0 6 6 12;6 6 12 12;6 3 9 6 6 9 3 6*4", "c1 4"},
            {"r3 3", "r2 2 2", "0 0 8 8;8 0 12 4;8 4 12 8;0 8 4 12;4 8 8 12;8 8 12 12"},
            {"r3 4", "r4 3", "c1 3 3", "r2 3 2"},
            {"r4 4", "c4 4", "r3 2 3"},
            {"r3 3 3", "r2 3 4", "r4 1 4"}};
    /** The same masks, in the same order, as CollageView's maskResIdList. */
    private static final int[] MASKS = {R.mipmap.ahihi_mask_butterfly, R.mipmap.ahihi_mask_cloud,
            R.mipmap.ahihi_mask_clover, R.mipmap.ahihi_mask_leaf, R.mipmap.ahihi_mask_left_foot,
            R.mipmap.ahihi_mask_diamond, R.mipmap.ahihi_mask_santa, R.mipmap.ahihi_mask_snowman,
            R.mipmap.ahihi_mask_paw, R.mipmap.ahihi_mask_egg, R.mipmap.ahihi_mask_twitter,
            R.mipmap.ahihi_mask_circle, R.mipmap.ahihi_mask_hexagon, R.mipmap.ahihi_mask_heart};
    /** A style tab icon per layout of CreateCollage, for each photo count (index count - 1). */
    public static final int[][] collageIconArray = {
            withMasks(R.drawable.lay1_0),
            {R.drawable.lay2_0, R.drawable.lay2_1, R.drawable.lay2_2, R.drawable.lay2_3},
            {R.drawable.lay3_0, R.drawable.lay3_1, R.drawable.lay3_2, R.drawable.lay3_3},
            {R.drawable.lay4_0, R.drawable.lay4_1, R.drawable.lay4_2, R.drawable.lay4_3},
            {R.drawable.lay5_0, R.drawable.lay5_1, R.drawable.lay5_2, R.drawable.lay5_3},
            {R.drawable.lay6_0, R.drawable.lay6_1, R.drawable.lay6_2},
            {R.drawable.lay7_0, R.drawable.lay7_1, R.drawable.lay7_2, R.drawable.lay7_3},
            {R.drawable.lay8_0, R.drawable.lay8_1, R.drawable.lay8_2},
            {R.drawable.lay9_0, R.drawable.lay9_1, R.drawable.lay9_2}};

    public List<CollageLayout> collageLayoutList = new ArrayList<>();

    public static class CollageLayout {
        public List<PointF[]> shapeList = new ArrayList<>();
        public List<MaskPair> maskPairList = new ArrayList<>();
        private int clearIndex = -1;

        /** No layout here keeps an edge of a cell out of the padding, so there are none. */
        public int[] getexceptionIndex(int index) {
            return null;
        }

        /** The cell drawn clearing the cells under it, or -1. */
        public int getClearIndex() {
            return clearIndex;
        }
    }

    public static Collage CreateCollage(int count, int w, int h, boolean isScrapBook) {
        Collage collage = new Collage();
        if (isScrapBook) {
            // Cards in a loose grid, each a little smaller than its place; Shape tilts them.
            CollageLayout layout = new CollageLayout();
            int cols = count <= 1 ? 1 : count <= 4 ? 2 : 3, rows = (count + cols - 1) / cols;
            float cw = (float) w / cols, ch = (float) h / rows;
            for (int i = 0; i < count; i++) {
                float x = i % cols * cw, y = i / cols * ch;
                layout.shapeList.add(rect(x + cw * 0.08f, y + ch * 0.08f, x + cw * 0.92f, y + ch * 0.92f));
            }
            collage.collageLayoutList.add(layout);
            return collage;
        }
        for (String s : LAYOUTS[count - 1]) {
            collage.collageLayoutList.add(parse(s, w, h));
        }
        if (count == 1) {
            for (int id : MASKS) {
                CollageLayout layout = parse("r1", w, h);
                layout.maskPairList.add(new MaskPair(0, id));
                collage.collageLayoutList.add(layout);
            }
        }
        return collage;
    }

    private static CollageLayout parse(String s, float w, float h) {
        CollageLayout layout = new CollageLayout();
        char kind = s.charAt(0);
        if (kind == 'r' || kind == 'c') {
            String[] lines = s.substring(1).split(" ");
            for (int i = 0; i < lines.length; i++) {
                int k = Integer.parseInt(lines[i]);
                float a0 = (float) i / lines.length, a1 = (float) (i + 1) / lines.length;
                for (int j = 0; j < k; j++) {
                    float b0 = (float) j / k, b1 = (float) (j + 1) / k;
                    layout.shapeList.add(kind == 'r' ? rect(b0 * w, a0 * h, b1 * w, a1 * h) : rect(a0 * w, b0 * h, a1 * w, b1 * h));
                }
            }
            return layout;
        }
        int star = s.indexOf('*');
        if (star > 0) {
            layout.clearIndex = Integer.parseInt(s.substring(star + 1));
            s = s.substring(0, star);
        }
        for (String cell : s.split(";")) {
            String[] v = cell.split(" ");
            PointF[] p = new PointF[v.length / 2];
            for (int i = 0; i < p.length; i++) {
                p[i] = new PointF(Float.parseFloat(v[2 * i]) * w / 12, Float.parseFloat(v[2 * i + 1]) * h / 12);
            }
            layout.shapeList.add(p.length == 2 ? rect(p[0].x, p[0].y, p[1].x, p[1].y) : p);
        }
        return layout;
    }

    private static PointF[] rect(float x0, float y0, float x1, float y1) {
        return new PointF[]{new PointF(x0, y0), new PointF(x1, y0), new PointF(x1, y1), new PointF(x0, y1)};
    }

    private static int[] withMasks(int first) {
        int[] icons = new int[MASKS.length + 1];
        icons[0] = first;
        System.arraycopy(MASKS, 0, icons, 1, MASKS.length);
        return icons;
    }
}
