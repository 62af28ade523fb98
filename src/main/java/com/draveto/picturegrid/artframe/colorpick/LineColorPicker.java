/*
 * Draws a row of equal-width colour cells and reports taps. setColors and setSelectedColor change
 * the state that onDraw reads. On a release, onTouchEvent maps x to a cell, selects that cell's
 * colour and then tells the listener.
 */
package com.draveto.picturegrid.artframe.colorpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colours side by side in a strip, the selected one at full height; a tap picks the colour
 * under the finger.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint();
    private int[] colors = {Color.WHITE};
    private int selectedColor;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            // A cell whose colour equals selectedColor is drawn at full height, so repeats of that
            // colour all stand out. Other cells lose a sixth of the height at the top and at the
            // bottom. For example, a height of 60 gives an inset of 10, so the cell spans y 10 to
            // 50.
            float inset = colors[i] == selectedColor ? 0 : getHeight() / 6f;
            paint.setColor(colors[i]);
            canvas.drawRect(i * cw, inset, (i + 1) * cw, getHeight() - inset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The cell index comes from x. With 5 colours and a width of 500, x 230 gives 230 * 5
            // / 500 = 2. The next line keeps a release past either edge on the first or last cell.
            int i = (int) (event.getX() * colors.length / getWidth());
            setSelectedColor(colors[Math.max(0, Math.min(colors.length - 1, i))]);
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
        }
        // Returns true for every event, so the rest of the gesture, up to ACTION_UP, keeps coming
        // here.
        return true;
    }
}
