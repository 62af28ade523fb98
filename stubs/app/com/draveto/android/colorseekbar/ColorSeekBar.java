package com.draveto.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the maker's colour bar (com.draveto.android.colorseekbar), which is not served: a
 * bar over a colour gradient with a thumb. Its position (0 to the max position) picks the colour
 * at that place of the gradient, by touch or by setColorBarPosition; the listener hears each
 * change. There is no alpha bar, so the colour is opaque and the alpha position 0.
 */
public class ColorSeekBar extends View {
    /** Evenly spaced stops: with max 100, position 20 is red, 60 green, 100 white. */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbHeight = 20;
    private int maxPosition = 100;
    private int position;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The thumb's height in dp; the bar is as high as the thumb. */
    public void setThumbHeight(float dp) {
        thumbHeight = dp;
        requestLayout();
    }

    public void setMaxPosition(int max) {
        maxPosition = max;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorBarPosition(int value) {
        position = Math.max(0, Math.min(maxPosition, value));
        invalidate();
        if (listener != null) {
            listener.onColorChangeListener(position, 0, colorAt(position));
        }
    }

    private int colorAt(int pos) {
        float f = (float) pos / maxPosition * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int c = 0xFF000000;
        for (int s = 0; s <= 16; s += 8) {
            int a = (COLORS[i] >> s) & 255;
            int b = (COLORS[i + 1] >> s) & 255;
            c |= Math.round(a + (b - a) * t) << s;
        }
        return c;
    }

    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (thumbHeight * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        paint.setShader(new LinearGradient(r, 0, getWidth() - r, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(r, r / 2, getWidth() - r, r * 3 / 2, paint);
        paint.setShader(null);
        float x = r + (getWidth() - 2 * r) * position / maxPosition;
        paint.setColor(Color.GRAY);
        canvas.drawCircle(x, r, r, paint);
        paint.setColor(colorAt(position));
        canvas.drawCircle(x, r, r * 0.7f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        setColorBarPosition(Math.round((event.getX() - r) / (getWidth() - 2 * r) * maxPosition));
        return true;
    }
}
