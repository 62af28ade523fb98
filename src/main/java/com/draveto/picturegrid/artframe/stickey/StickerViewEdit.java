package com.draveto.picturegrid.artframe.stickey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.draveto.picturegrid.artframe.R;

/**
 * A sticker (an icon or a rendered text) over the collage. It fills its parent and draws its
 * bitmap through a matrix, first centred. In edit mode a frame and three handles sit on the
 * bitmap's corners: delete (top left), to top (top right), scale and rotate about the centre
 * (bottom right). A touch on the bitmap drags it, and calls onEdit when it is not in edit; a
 * touch anywhere else is not consumed, so the views beneath get it.
 */
public class StickerViewEdit extends View {
    private static final int NONE = 0, DRAG = 1, SCALE = 2, DELETE = 3, TOP = 4;
    private final boolean fitToView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Bitmap deleteBitmap, topBitmap, scaleBitmap;
    private Bitmap bitmap;
    private boolean placed, inEdit;
    private int mode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerViewEdit view);

        void onTop(StickerViewEdit view);
    }

    public StickerViewEdit(Context context) {
        this(context, true);
    }

    /**
     * With fitToView (icons) the bitmap is first shrunk to 40% of the view's shorter side; without
     * it (a text) it keeps its own size.
     */
    public StickerViewEdit(Context context, boolean fitToView) {
        super(context);
        this.fitToView = fitToView;
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_top);
        scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_scale);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        float s = 1;
        if (fitToView) {
            s = Math.min(1f, 0.4f * Math.min(getWidth(), getHeight()) / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        placed = true;
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            canvas.drawBitmap(deleteBitmap, p[0] - deleteBitmap.getWidth() / 2f, p[1] - deleteBitmap.getHeight() / 2f, null);
            canvas.drawBitmap(topBitmap, p[2] - topBitmap.getWidth() / 2f, p[3] - topBitmap.getHeight() / 2f, null);
            canvas.drawBitmap(scaleBitmap, p[4] - scaleBitmap.getWidth() / 2f, p[5] - scaleBitmap.getHeight() / 2f, null);
        }
    }

    private boolean near(float[] p, int i, float x, float y) {
        return inEdit && Math.hypot(x - p[i], y - p[i + 1]) <= scaleBitmap.getWidth() * 0.75f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                if (near(p, 0, x, y)) {
                    mode = DELETE;
                } else if (near(p, 2, x, y)) {
                    mode = TOP;
                } else if (near(p, 4, x, y)) {
                    mode = SCALE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    scaleAndRotate(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Delete and to top act on release, once the finger leaves the handle.
                if (operationListener != null && mode == DELETE) {
                    operationListener.onDeleteClick();
                } else if (operationListener != null && mode == TOP) {
                    operationListener.onTop(this);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales by the change of the finger's distance from the bitmap's centre and rotates by the
     * change of its angle there; the bitmap is kept at least a handle wide.
     */
    private void scaleAndRotate(float x, float y) {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        float d0 = (float) Math.hypot(lastX - c[0], lastY - c[1]);
        float d1 = (float) Math.hypot(x - c[0], y - c[1]);
        if (d0 > 0 && d1 >= scaleBitmap.getWidth()) {
            matrix.postScale(d1 / d0, d1 / d0, c[0], c[1]);
            double angle = Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]);
            matrix.postRotate((float) Math.toDegrees(angle), c[0], c[1]);
        }
    }
}
