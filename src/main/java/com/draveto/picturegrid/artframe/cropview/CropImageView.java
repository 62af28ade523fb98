/*
 * Keeps two rectangles in view pixels: image, where the photo is fitted, and frame, the crop area.
 * fit recomputes both whenever the bitmap or the view size changes, and it resets frame to the
 * whole photo. onTouchEvent moves frame only within image. getCroppedImage maps frame back to
 * bitmap pixels through the same scale, so it needs a bitmap set and a view that has been laid
 * out.
 */
package com.draveto.picturegrid.artframe.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo fitted into the view with a crop frame over it, first around the whole photo. A
 * drag that starts near a corner moves that corner, one that starts inside the frame moves the
 * frame; the frame stays on the photo and at least two touch radii wide. getCroppedImage returns
 * the photo's pixels inside the frame.
 */
public class CropImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The photo and the frame, in view pixels. */
    private final RectF image = new RectF();
    private final RectF frame = new RectF();
    private final float touchRadius;
    private Bitmap bitmap;
    /** 0 to 3: the corner held (top left, top right, bottom right, bottom left); 4: the frame. */
    private int held = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 20 dp in pixels. Twice this value is also the smallest side the frame can be
        // resized to.
        touchRadius = 20 * getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        // There is nothing to fit until both a bitmap and a measured width exist; onSizeChanged
        // calls this again once layout gives a size.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // This is the largest scale that still shows the whole photo. A 1000x500 photo in a
        // 400x400 view gives s = 0.4 and a 400x200 rectangle whose top is at y 100.
        float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Because the frame is reset here, any crop made so far is lost when the view size
        // changes.
        frame.set(image);
    }

    public Bitmap getCroppedImage() {
        // s is the number of bitmap pixels per view pixel; in the example above it is 1000 / 400 =
        // 2.5.
        float s = bitmap.getWidth() / image.width();
        int l = Math.round((frame.left - image.left) * s);
        int t = Math.round((frame.top - image.top) * s);
        // Rounding can add a pixel past the bitmap's right or bottom edge, which createBitmap does
        // not accept; the min removes it.
        int w = Math.min(bitmap.getWidth() - l, Math.round(frame.width() * s));
        int h = Math.min(bitmap.getHeight() - t, Math.round(frame.height() * s));
        return Bitmap.createBitmap(bitmap, l, t, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, null, image, paint);
        // Shades the parts of the photo outside the frame as four bands: above, below, then left
        // and right between the frame's top and bottom, so no area is darkened twice.
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(frame, paint);
        paint.setStrokeWidth(6);
        // Thick points mark the four corners, in the same order that held uses.
        for (int i = 0; i < 4; i++) {
            canvas.drawPoint(cornerX(i), cornerY(i), paint);
        }
    }

    private float cornerX(int i) {
        return i == 0 || i == 3 ? frame.left : frame.right;
    }

    private float cornerY(int i) {
        return i < 2 ? frame.top : frame.bottom;
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            held = -1;
            // When corner circles overlap on a small frame, the lower index wins. A corner is
            // checked before the frame body.
            for (int i = 0; i < 4 && held < 0; i++) {
                if (Math.hypot(x - cornerX(i), y - cornerY(i)) <= touchRadius) {
                    held = i;
                }
            }
            if (held < 0 && frame.contains(x, y)) {
                held = 4;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && held >= 0) {
            // min is the smallest frame side a corner drag can leave, 2 * touchRadius.
            float dx = x - lastX, dy = y - lastY, min = 2 * touchRadius;
            if (held == 4) {
                // The offset is clamped by the gap on each side so the whole frame stays on the
                // photo. For example, with 10 px to the left edge, a dx of -25 moves the frame
                // only -10.
                frame.offset(clamp(dx, image.left - frame.left, image.right - frame.right),
                        clamp(dy, image.top - frame.top, image.bottom - frame.bottom));
            } else {
                if (held == 0 || held == 3) {
                    // Each moved edge stays inside the photo and at least min away from the
                    // opposite edge.
                    frame.left = clamp(frame.left + dx, image.left, frame.right - min);
                } else {
                    frame.right = clamp(frame.right + dx, frame.left + min, image.right);
                }
                if (held < 2) {
                    frame.top = clamp(frame.top + dy, image.top, frame.bottom - min);
                } else {
                    frame.bottom = clamp(frame.bottom + dy, frame.top + min, image.bottom);
                }
            }
            invalidate();
        }
        // The position is saved for every event, DOWN included, so the first MOVE measures its
        // change from the touch point.
        lastX = x;
        lastY = y;
        // A DOWN on neither a corner nor the frame returns false, so the rest of that gesture is
        // not delivered to this view.
        return held >= 0;
    }
}
