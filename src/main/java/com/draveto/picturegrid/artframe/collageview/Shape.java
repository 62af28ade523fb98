package com.draveto.picturegrid.artframe.collageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

/**
 * One photo of the collage. In collage mode it is a cell: a polygon in screen pixels (the layout's
 * points moved by the drawing area's offset), inset by the padding, rounded by the corner radius,
 * showing the photo through bitmapMatrix (or through an alpha mask). In scrapbook mode it is a card:
 * the photo with a white border and a shadow, placed, tilted and scaled by bitmapMatrix.
 */
public class Shape {
    private static final float ZOOM = 1.2f;

    public Matrix bitmapMatrix = new Matrix();
    /** The bounds of the cell's polygon as padded. */
    public RectF bounds = new RectF();
    public Region region = new Region();

    private final Path outline = new Path();
    private final Path path = new Path();
    private PointF[] points;
    private Bitmap bitmap;
    private final Bitmap mask;
    private final Bitmap btmDelete;
    private final Bitmap btmScale;
    private final boolean isScrapBook;
    private final int index;
    private final float touchRadius;
    private float border;
    private NinePatchDrawable shadow;
    private CornerPathEffect corner;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint cornerPaint = new Paint();
    private final Paint clearPaint = new Paint();
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cardPaint = new Paint();

    /**
     * fromDelete tells a shape rebuilt after a delete; the editor then restores the scrapbook
     * cards' matrices itself, so both cases start alike.
     */
    public Shape(PointF[] points, Bitmap bitmap, int[] exceptionIndex, int offsetX, int offsetY, Bitmap mask,
                 boolean isScrapBook, int index, boolean fromDelete, Bitmap delete, Bitmap scale, int screenWidth) {
        this.bitmap = bitmap;
        // Drawn with DST_IN, an ALPHA_8 mask would only cover, not clear: its alpha goes into ARGB.
        this.mask = mask == null ? null : mask.copy(Bitmap.Config.ARGB_8888, false);
        this.isScrapBook = isScrapBook;
        this.index = index;
        this.btmDelete = delete;
        this.btmScale = scale;
        this.touchRadius = screenWidth / 12f;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cardPaint.setColor(Color.WHITE);
        changeRatio(points, exceptionIndex, offsetX, offsetY, isScrapBook, index, 0, 0);
    }

    public Shape(PointF[] points, Bitmap bitmap, int[] exceptionIndex, int offsetX, int offsetY,
                 boolean isScrapBook, int index, boolean fromDelete, Bitmap delete, Bitmap scale, int screenWidth) {
        this(points, bitmap, exceptionIndex, offsetX, offsetY, null, isScrapBook, index, fromDelete, delete, scale, screenWidth);
    }

    public void initScrapBook(NinePatchDrawable npd) {
        shadow = npd;
    }

    /** New points (of a w x h area) for this shape: the photo is placed afresh in them. */
    public void changeRatio(PointF[] points, int[] exceptionIndex, int offsetX, int offsetY, boolean isScrapBook,
                            int index, int w, int h) {
        this.points = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new PointF(points[i].x + offsetX, points[i].y + offsetY);
        }
        setPath(outline, this.points);
        setPath(path, this.points);
        if (isScrapBook) {
            placeCard();
        } else {
            fit(true);
        }
    }

    public void setBitmap(Bitmap bitmap, boolean isScrapBook) {
        this.bitmap = bitmap;
        if (!isScrapBook) {
            fit(true);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void setPath(Path p, PointF[] pts) {
        p.reset();
        p.moveTo(pts[0].x, pts[0].y);
        for (int i = 1; i < pts.length; i++) {
            p.lineTo(pts[i].x, pts[i].y);
        }
        p.close();
        if (p == path) {
            p.computeBounds(bounds, true);
            region.setPath(p, new Region((int) bounds.left - 1, (int) bounds.top - 1, (int) bounds.right + 1, (int) bounds.bottom + 1));
        }
    }

    /** Fill: the photo covers the cell; inside: the whole photo shows in it. Both centred. */
    private void fit(boolean fill) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float sx = bounds.width() / bw, sy = bounds.height() / bh;
        float s = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        bitmapMatrix.setScale(s, s);
        bitmapMatrix.postTranslate(bounds.centerX() - bw * s / 2, bounds.centerY() - bh * s / 2);
    }

    /** The card with its border fits its place, centred, tilted a few degrees by its index. */
    private void placeCard() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        border = Math.max(bw, bh) * 0.04f;
        float s = Math.min(bounds.width() / (bw + 2 * border), bounds.height() / (bh + 2 * border));
        bitmapMatrix.setScale(s, s);
        bitmapMatrix.postTranslate(bounds.centerX() - bw * s / 2, bounds.centerY() - bh * s / 2);
        bitmapMatrix.postRotate((index % 2 == 0 ? -1 : 1) * (4 + index % 3 * 3), bounds.centerX(), bounds.centerY());
    }

    /** Insets the cell's polygon (convex) by distance on every side. */
    public void scalePath(float distance, int w, int h) {
        int n = points.length;
        float area = 0;
        for (int i = 0; i < n; i++) {
            PointF a = points[i], b = points[(i + 1) % n];
            area += a.x * b.y - b.x * a.y;
        }
        float sign = area > 0 ? 1 : -1;
        float[] ex = new float[n], ey = new float[n], nx = new float[n], ny = new float[n];
        for (int i = 0; i < n; i++) {
            ex[i] = points[(i + 1) % n].x - points[i].x;
            ey[i] = points[(i + 1) % n].y - points[i].y;
            float len = (float) Math.hypot(ex[i], ey[i]);
            nx[i] = -sign * ey[i] / len * distance;
            ny[i] = sign * ex[i] / len * distance;
        }
        PointF[] inset = new PointF[n];
        for (int i = 0; i < n; i++) {
            int j = (i + n - 1) % n;
            // The lines of edges j and i, each moved inwards, meet at the new corner.
            float ax = points[i].x + nx[j], ay = points[i].y + ny[j];
            float bx = points[i].x + nx[i], by = points[i].y + ny[i];
            float cross = ex[j] * ey[i] - ey[j] * ex[i];
            if (Math.abs(cross) < 1e-6f) {
                inset[i] = new PointF(bx, by);
            } else {
                float t = ((bx - ax) * ey[i] - (by - ay) * ex[i]) / cross;
                inset[i] = new PointF(ax + t * ex[j], ay + t * ey[j]);
            }
        }
        setPath(path, inset);
    }

    /** The shortest distance between two points of the polygon. */
    public float smallestDistance() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            for (int j = i + 1; j < points.length; j++) {
                min = Math.min(min, (float) Math.hypot(points[i].x - points[j].x, points[i].y - points[j].y));
            }
        }
        return min;
    }

    public void setRadius(CornerPathEffect cornerPathEffect) {
        corner = cornerPathEffect;
    }

    /** The tools bar's codes: 1 fill, 0 inside, 3 rotate left, 2 right, 4/5 flip H/V, 8/9 zoom in/out. */
    public void setScaleMatrix(int code) {
        float[] c = center();
        switch (code) {
            case 0:
            case 1:
                fit(code == 1);
                break;
            case 2:
            case 3:
                bitmapMatrix.postRotate(code == 2 ? 90 : -90, c[0], c[1]);
                break;
            case 4:
            case 5:
                bitmapMatrix.postScale(code == 4 ? -1 : 1, code == 5 ? -1 : 1, c[0], c[1]);
                break;
            case 8:
            case 9:
                float s = code == 8 ? ZOOM : 1 / ZOOM;
                bitmapMatrix.postScale(s, s, c[0], c[1]);
                break;
        }
    }

    /** The card's centre on screen, or the cell's. */
    private float[] center() {
        return isScrapBook ? getMappedCenter() : new float[]{bounds.centerX(), bounds.centerY()};
    }

    public void bitmapMatrixScale(float sx, float sy, float px, float py) {
        bitmapMatrix.postScale(sx, sy, px, py);
    }

    public void bitmapMatrixScaleScrapBook(float sx, float sy) {
        float[] c = getMappedCenter();
        bitmapMatrix.postScale(sx, sy, c[0], c[1]);
    }

    public void bitmapMatrixRotate(float degrees) {
        float[] c = center();
        bitmapMatrix.postRotate(degrees, c[0], c[1]);
    }

    public void bitmapMatrixTranslate(float dx, float dy) {
        bitmapMatrix.postTranslate(dx, dy);
    }

    public void bitmapMatrixGetValues(float[] values) {
        bitmapMatrix.getValues(values);
    }

    /** The photo's scale on screen, whatever its rotation. */
    public float getScale() {
        float[] v = new float[9];
        bitmapMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public float[] getMappedCenter() {
        return mapped(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    private float[] mapped(float x, float y) {
        float[] p = {x, y};
        bitmapMatrix.mapPoints(p);
        return p;
    }

    /** Whether the point lies on the card (border included). */
    public boolean isScrapBookSelected(float x, float y) {
        Matrix inverse = new Matrix();
        bitmapMatrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= -border && p[1] >= -border && p[0] <= bitmap.getWidth() + border && p[1] <= bitmap.getHeight() + border;
    }

    /** On the rotate-and-scale handle at the card's bottom right corner. */
    public boolean isInCircle(float x, float y) {
        return near(mapped(bitmap.getWidth() + border, bitmap.getHeight() + border), x, y);
    }

    /** On the delete cross at the card's top left corner. */
    public boolean isOnCross(float x, float y) {
        return near(mapped(-border, -border), x, y);
    }

    private boolean near(float[] p, float x, float y) {
        return Math.hypot(p[0] - x, p[1] - y) <= touchRadius;
    }

    /**
     * The photo clipped to the padded, rounded polygon, or drawn through the mask. In clear mode
     * the unpadded polygon is first cleared from the layer, so the cells under it show a gap.
     */
    public void drawShape(Canvas canvas, int w, int h, int layerId, boolean clearMode) {
        Path p = path;
        if (corner != null) {
            p = new Path();
            cornerPaint.setPathEffect(corner);
            cornerPaint.getFillPath(path, p);
        }
        if (clearMode) {
            canvas.drawPath(outline, clearPaint);
        }
        int count = mask != null ? canvas.saveLayer(bounds, null) : canvas.save();
        canvas.clipPath(p);
        canvas.drawBitmap(bitmap, bitmapMatrix, paint);
        if (mask != null) {
            canvas.drawBitmap(mask, null, bounds, maskPaint);
        }
        canvas.restoreToCount(count);
    }

    /** The card: shadow, white border, photo; when selected, the cross and the handle at its corners. */
    public void drawShapeForScrapBook(Canvas canvas, int w, int h, boolean selected) {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        canvas.save();
        canvas.concat(bitmapMatrix);
        if (shadow != null) {
            // The shadow keeps its width on screen whatever the card's scale.
            float k = getScale();
            canvas.save();
            canvas.scale(1 / k, 1 / k);
            shadow.setBounds((int) (-border * k) - 6, (int) (-border * k) - 6, (int) ((bw + border) * k) + 10, (int) ((bh + border) * k) + 10);
            shadow.draw(canvas);
            canvas.restore();
        }
        canvas.drawRect(-border, -border, bw + border, bh + border, cardPaint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        if (selected) {
            float[] a = mapped(-border, -border), b = mapped(bw + border, bh + border);
            canvas.drawBitmap(btmDelete, a[0] - btmDelete.getWidth() / 2f, a[1] - btmDelete.getHeight() / 2f, null);
            canvas.drawBitmap(btmScale, b[0] - btmScale.getWidth() / 2f, b[1] - btmScale.getHeight() / 2f, null);
        }
    }
}
