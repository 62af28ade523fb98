/*
 * Drives the photo filter screen under Robolectric. Each test hands a solid 200 by 100 photo to
 * the screen through the Application's shared filter bitmap, opens the screen, and reads results
 * back by drawing views into bitmaps and sampling their centre pixel. The same shared bitmap
 * carries the chosen filter's output back, so it holds the grey result only after Save and still
 * holds the untouched photo after Back. The last test reaches the screen from the collage editor's
 * Filter tab and feeds the result back to the editor by hand.
 */
package com.draveto.picturegrid.artframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draveto.mylibs.AppDataApplication;
import com.draveto.picturegrid.artframe.collageview.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    /**
     * Solid test colour with unequal channels, so it never passes grey() and a grey result is
     * always a visible change.
     */
    private static final int PHOTO = Color.rgb(180, 90, 40);

    private static AppDataApplication app() {
        return (AppDataApplication) RuntimeEnvironment.getApplication();
    }

    // As the editor does: the cell's photo into the Application, then the screen.
    private static FilterActivity open() {
        // A 2:1 photo: on a screen of width W the preview is expected to be W by W/2.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        app().setBitmapFilter(photo);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        TestDevice.idle();
        return filter;
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Renders the view as it would appear into a fresh bitmap of its laid-out size; the view must
     * already be measured and laid out, as a zero width or height cannot make a bitmap.
     */
    private static int centre(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return centre(b);
    }

    /**
     * Finds view id inside the i-th entry of the filter strip; the entries are the direct children
     * of llListFilter, in display order.
     */
    private static View item(Activity a, int i, int id) {
        return ((ViewGroup) a.findViewById(R.id.llListFilter)).getChildAt(i).findViewById(id);
    }

    /**
     * An entry counts as selected when its imgBg background is a ColorDrawable in the accent
     * colour; any other drawable type would make the cast fail.
     */
    private static boolean lit(Activity a, int i) {
        int c = ((ColorDrawable) item(a, i, R.id.imgBg).getBackground()).getColor();
        return c == a.getResources().getColor(R.color.colorAccent);
    }

    /**
     * True when red, green and blue are equal; for example 0xFF808080 passes and PHOTO fails.
     */
    private static boolean grey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    // Taps "Grey 3": the highlight moves to it and the preview turns grey.
    private static int pickGrey(FilterActivity a) {
        ((View) item(a, 2, R.id.imgBg).getParent()).performClick();
        TestDevice.idle();
        // The tap lands on the parent of imgBg, which is the entry itself; afterwards the
        // highlight must have left entry 0 and be on entry 2.
        assertFalse(lit(a, 0));
        assertTrue(lit(a, 2));
        // Returns the preview's centre colour so callers can compare it with what Save writes
        // back.
        int c = centre(a.findViewById(R.id.imageFilter));
        assertTrue(grey(c));
        return c;
    }

    @Test
    public void photoFitsScreenWidthWithEighteenFilters() {
        FilterActivity a = open();
        View preview = a.findViewById(R.id.imageFilter);
        int width = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, preview.getWidth());
        assertEquals(width / 2, preview.getHeight());
        assertEquals(PHOTO, centre(preview));
        // Eighteen entries, and below, eighteen distinct thumbnail centre colours: the HashSet
        // collapses equal colours, so any two filters giving the same result on PHOTO would lower
        // the count.
        assertEquals(18, ((ViewGroup) a.findViewById(R.id.llListFilter)).getChildCount());
        Set<Integer> looks = new HashSet<>();
        for (int i = 0; i < 18; i++) {
            looks.add(centre(item(a, i, R.id.imgBg)));
        }
        assertEquals(18, looks.size());
        assertEquals("NORMAL", ((TextView) item(a, 0, R.id.txtNumber)).getText().toString());
        assertTrue(lit(a, 0));
        assertFalse(lit(a, 1));
    }

    @Test
    public void filterThenSaveHandsItBackAndBackReturnsNothing() {
        FilterActivity a = open();
        int shown = pickGrey(a);
        a.findViewById(R.id.btnSaveFilterMain).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // Save writes the filtered image into the Application's shared bitmap; its centre must
        // equal the grey preview shown before saving.
        assertEquals(shown, centre(app().getBitmapFilter()));

        // open() stores a fresh PHOTO bitmap, so the later check that the shared bitmap is still
        // PHOTO shows that Back wrote nothing.
        FilterActivity b = open();
        pickGrey(b);
        b.findViewById(R.id.btnBackMain).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertNull(shadowOf(b).getResultIntent());
        assertEquals(PHOTO, centre(app().getBitmapFilter()));
    }

    @Test
    public void editorFilterToolFiltersTheTappedCell() throws Exception {
        TestDevice.setUp();
        CollageActivity editor = TestDevice.openEditor(false, Color.RED, Color.BLUE);
        ViewGroup mirror = (ViewGroup) editor.findViewById(R.id.rlMainMirror);
        CollageActivity.CollageView collage = null;
        // Keeps the last CollageView among the mirror layout's children; the tap below is sent to
        // it directly.
        for (int i = 0; i < mirror.getChildCount(); i++) {
            if (mirror.getChildAt(i) instanceof CollageActivity.CollageView) {
                collage = (CollageActivity.CollageView) mirror.getChildAt(i);
            }
        }
        Shape[] cells = collage.shapeLayoutList.get(collage.currentCollageIndex).shapeArr;
        RectF cell = cells[1].bounds;
        // A down and an up at the centre of cell 1 select that cell, which shows the tools tabs.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.centerX(), cell.centerY(), 0));
        }
        TestDevice.idle();
        TabLayout tools = (TabLayout) editor.findViewById(R.id.itemTabsTools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals("Filter", tools.getTabAt(4).getText());
        tools.getTabAt(4).select();
        // Choosing Filter hands over the cell's own bitmap object, as assertSame requires.
        assertSame(cells[1].getBitmap(), app().getBitmapFilter());
        FilterActivity filter = TestDevice.next(editor, FilterActivity.class);
        pickGrey(filter);
        filter.findViewById(R.id.btnSaveFilterMain).performClick();
        // The filter screen's result code and intent are passed to the editor through its shadow,
        // as if the editor had received the activity result.
        shadowOf(editor).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        TestDevice.idle();
        // Only the tapped cell changes: cell 1 turns grey while cell 0 keeps a non-grey colour.
        assertTrue(grey(centre(cells[1].getBitmap())));
        assertFalse(grey(centre(cells[0].getBitmap())));
    }
}
