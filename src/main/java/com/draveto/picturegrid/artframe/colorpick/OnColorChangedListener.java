/*
 * LineColorPicker calls this with the colour chosen when a tap is released.
 */
package com.draveto.picturegrid.artframe.colorpick;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
