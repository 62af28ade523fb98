package com.draveto.picturegrid.artframe;

/**
 * CollageActivity's base: the same helpers as every other screen.
 */
public class BaseFragmentActivity extends BaseAppCompat {
}
