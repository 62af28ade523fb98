/*
 * Supplies the frame patterns as two fixed sets of drawable resource ids. getPatternObjectList
 * wraps each set in a PatternObject whose thumbnail is the first drawable of that set. A picker
 * can then show one thumbnail per set and open the set's full array when one is chosen. No state
 * changes after class loading, so the method can be called any number of times.
 */
package com.draveto.picturegrid.artframe.resource;

import com.draveto.picturegrid.artframe.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigPattern {

    /**
     * First set, ideal1 through ideal32: 32 drawables, with ideal1 also serving as its thumbnail.
     */
    private static final int[] mPatternSet1 = new int[] { R.drawable.ideal1,
            R.drawable.ideal2,
            R.drawable.ideal3,
            R.drawable.ideal4,
            R.drawable.ideal5,
            R.drawable.ideal6,
            R.drawable.ideal7,
            R.drawable.ideal8,
            R.drawable.ideal9,
            R.drawable.ideal10,
            R.drawable.ideal11,
            R.drawable.ideal12,
            R.drawable.ideal13,
            R.drawable.ideal14,
            R.drawable.ideal15,
            R.drawable.ideal16,
            R.drawable.ideal17,
            R.drawable.ideal18,
            R.drawable.ideal19,
            R.drawable.ideal20,
            R.drawable.ideal21,
            R.drawable.ideal22,
            R.drawable.ideal23,
            R.drawable.ideal24,
            R.drawable.ideal25,
            R.drawable.ideal26,
            R.drawable.ideal27,
            R.drawable.ideal28,
            R.drawable.ideal29,
            R.drawable.ideal30,
            R.drawable.ideal31,
            R.drawable.ideal32
    };
    /**
     * Second set, ideal33 through ideal63: 31 drawables, one fewer than the first set, with
     * ideal33 as its thumbnail.
     */
    private static final int[] mPatternSet2 = new int[] { R.drawable.ideal33,
            R.drawable.ideal34,
            R.drawable.ideal35,
            R.drawable.ideal36,
            R.drawable.ideal37,
            R.drawable.ideal38,
            R.drawable.ideal39,
            R.drawable.ideal40,
            R.drawable.ideal41,
            R.drawable.ideal42,
            R.drawable.ideal43,
            R.drawable.ideal44,
            R.drawable.ideal45,
            R.drawable.ideal46,
            R.drawable.ideal47,
            R.drawable.ideal48,
            R.drawable.ideal49,
            R.drawable.ideal50,
            R.drawable.ideal51,
            R.drawable.ideal52,
            R.drawable.ideal53,
            R.drawable.ideal54,
            R.drawable.ideal55,
            R.drawable.ideal56,
            R.drawable.ideal57,
            R.drawable.ideal58,
            R.drawable.ideal59,
            R.drawable.ideal60,
            R.drawable.ideal61,
            R.drawable.ideal62,
            R.drawable.ideal63

    };


    /**
     * Returns a new list of two entries on each call, in a fixed order: index 0 holds set 1 and
     * index 1 holds set 2. Each PatternObject keeps a reference to the static array itself, so
     * writing into a returned listimages array changes the pattern set seen by every later caller.
     */
    public static List<PatternObject> getPatternObjectList() {
        List<PatternObject> mPatternObjectList = new ArrayList<>();
        mPatternObjectList.add(new PatternObject(R.drawable.ideal1, mPatternSet1));
        mPatternObjectList.add(new PatternObject(R.drawable.ideal33, mPatternSet2));
        return mPatternObjectList;

    }
}
