package com.draveto.picturegrid.artframe.emoticondialog;

import com.draveto.picturegrid.artframe.R;

/**
 * The sticker sets of the sticker dialog, one row per set in the order of CollageActivity's
 * listStyleName; entry 2 of a row is its tab's icon.
 */
public class ConfigEmoticon {
    public static final int[][] tabTitles = {
            {R.drawable.emoticon_smile1, R.drawable.emoticon_smile2, R.drawable.emoticon_smile3, R.drawable.emoticon_smile4,
                    R.drawable.emoticon_smile5, R.drawable.emoticon_smile6, R.drawable.emoticon_smile7, R.drawable.emoticon_smile8},
            {R.drawable.animal_sticker1, R.drawable.animal_sticker2, R.drawable.animal_sticker3, R.drawable.animal_sticker4,
                    R.drawable.animal_sticker5, R.drawable.animal_sticker6, R.drawable.animal_sticker7, R.drawable.animal_sticker8},
            {R.drawable.foods_sticker1, R.drawable.foods_sticker2, R.drawable.foods_sticker3, R.drawable.foods_sticker4,
                    R.drawable.foods_sticker5, R.drawable.foods_sticker6, R.drawable.foods_sticker7, R.drawable.foods_sticker8}};
}
