/*
 * Stand-in for the maker's GPU filter library com.draveto.filter.echo (not served anywhere): its
 * renderer is not rebuilt, so this view filters its photo on the CPU (InstaFilter) and draws the
 * result inside its padding, whole (CENTER_INSIDE) or filling it (CENTER_CROP).
 */
package com.draveto.filter.echo.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.draveto.filter.echo.insta.InstaFilter;

public class GPUImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_INSIDE;
    private Bitmap image;
    private Bitmap shown;
    private InstaFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        render();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setFilter(InstaFilter filter) {
        this.filter = filter;
        render();
    }

    /** The shown photo with its filter, at the photo's size. */
    public Bitmap capture() {
        return shown;
    }

    private void render() {
        shown = image == null || filter == null ? image : filter.apply(image);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown == null) {
            return;
        }
        float l = getPaddingLeft(), t = getPaddingTop();
        float w = getWidth() - l - getPaddingRight(), h = getHeight() - t - getPaddingBottom();
        float sx = w / shown.getWidth(), sy = h / shown.getHeight();
        float s = scaleType == GPUImage.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        float dw = shown.getWidth() * s, dh = shown.getHeight() * s;
        canvas.save();
        canvas.clipRect(l, t, l + w, t + h);
        canvas.drawBitmap(shown, null, new RectF(l + (w - dw) / 2, t + (h - dh) / 2, l + (w + dw) / 2, t + (h + dh) / 2), paint);
        canvas.restore();
    }
}
