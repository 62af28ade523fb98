/*
 * Stand-in for the maker's GPU filter library com.draveto.filter.echo (not served anywhere): only
 * the scale types of its image views; the GPU renderer itself is not rebuilt.
 */
package com.draveto.filter.echo.libs;

public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }
}
