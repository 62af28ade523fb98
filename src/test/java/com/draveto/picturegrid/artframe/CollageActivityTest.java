/*
 * Exercises the collage editor under Robolectric by drawing its CollageView into a bitmap and
 * checking colours at fixed points of the geometry in the class comment. Photos are single
 * colours, or the two-colour first photo, so each cell's content is known from its colour, and
 * near allows 29 per channel for JPEG and scaling. Touches are hand-built MotionEvents sent to the
 * view, tabs are clicked through the TabLayout's strip, and dialogs are confirmed with their
 * positive button. The tests cover layouts, backgrounds, blur, spacing, ratios, cell tools,
 * gestures, saving and the scrapbook mode.
 */
package com.draveto.picturegrid.artframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draveto.picturegrid.artframe.util.UtilLibs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The editor (jobs C1-C7, C10 but Filter and Crop, C11, C12, S1, S2), opened from the picker.
 * On the 320 x 470 screen the drawing area is the square x 0-320, y 75-395; with three photos
 * the first layout is three columns, inset 6.4 px by the default padding.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * Each pair of these colours differs by at least 160 in some channel, far beyond near's
     * tolerance of 29, so they are never taken for one another.
     */
    static final int RED = Color.rgb(200, 20, 20), GREEN = Color.rgb(20, 180, 20), BLUE = Color.rgb(20, 20, 200);
    /**
     * GRAY is what the tests find outside the drawing area, for example at y 40 and 400 beyond the
     * 75-395 square.
     */
    static final int WHITE = Color.WHITE, GRAY = 0xFF424242;
    /**
     * Returned by TestDevice.setUp; firstPhoto writes its JPEG into the Editor folder under it.
     */
    private File root;
    private CollageActivity a;

    @Before
    public void setUp() {
        root = TestDevice.setUp();
    }

    /**
     * The newest photo of the album, so the first picked: left a, right b, or stripes across.
     * openEditor then picks it and all but the last of its own photos.
     */
    private void firstPhoto(int left, int right, boolean stripes, boolean turned) throws Exception {
        Bitmap b = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        Paint p = new Paint();
        p.setColor(right);
        for (int y = 0; y < 180; y += 60) {
            // Stripes: rectangles at y 0-30, 60-90 and 120-150 across the full width, giving six
            // 30 px bands that alternate left and right colours. Otherwise the same right half, x
            // 120-240, is drawn three times.
            new Canvas(b).drawRect(stripes ? 0 : 120, y, 240, stripes ? y + 30 : 180, p);
        }
        File f = new File(root, "Editor/first.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (turned) {
            ExifInterface exif = new ExifInterface(f.getPath());
            // EXIF orientation 6 means the picture is shown turned 90 degrees clockwise, so its
            // left half appears on top; c1 sees red above blue in the first cell.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
            exif.saveAttributes();
        }
        // Set last, because compress and saveAttributes both rewrite the file and would change its
        // time.
        f.setLastModified(1_800_000_000_000L);
    }

    private CollageActivity.CollageView view() {
        // The collage view is the first child of rlMainMirror.
        return (CollageActivity.CollageView) ((ViewGroup) a.findViewById(R.id.rlMainMirror)).getChildAt(0);
    }

    /**
     * Coordinates in the shot are the view's own, matching the points passed to see.
     */
    private Bitmap shot() {
        View v = view();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int n = c.save();
        v.draw(c);
        c.restoreToCount(n);
        return b;
    }

    private static boolean near(int want, int got) {
        // Example: RED (200, 20, 20) against GREEN (20, 180, 20) differs by 180 in red, so they
        // are not near.
        return Math.abs(Color.red(want) - Color.red(got)) < 30 && Math.abs(Color.green(want) - Color.green(got)) < 30
                && Math.abs(Color.blue(want) - Color.blue(got)) < 30;
    }

    /** Each pair of numbers after the colour is a point of the collage that must show it. */
    private void see(int color, int... xy) {
        Bitmap b = shot();
        for (int i = 0; i < xy.length; i += 2) {
            int got = b.getPixel(xy[i], xy[i + 1]);
            assertTrue(Integer.toHexString(got) + " at " + xy[i] + "," + xy[i + 1], near(color, got));
        }
    }

    /** A touch event with a pointer per pair of numbers. */
    private static void touch(View v, int action, float... xy) {
        touchFrom(v, action, 0, xy);
    }

    /** The same, the pointers' ids counting from first. */
    private static void touchFrom(View v, int action, int first, float... xy) {
        // Pointer ids start at first; the action is passed unchanged, so callers encode a pointer
        // index with ACTION_POINTER_INDEX_SHIFT themselves.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = first + i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; x and y precision are 1 and the rest of the
        // trailing fields are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(view(), MotionEvent.ACTION_DOWN, x, y);
        touch(view(), MotionEvent.ACTION_UP, x, y);
        TestDevice.idle();
    }

    /** A finger from (x0, y0) to (x1, y1) in steps. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Five moves in equal steps; from x 53 to 93 they fall at 61, 69, 77, 85 and 93.
        for (int i = 1; i <= 5; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        TestDevice.idle();
    }

    /** Slides the bar's thumb to the fraction of its length. */
    private void slide(int id, float to) {
        View bar = a.findViewById(id);
        // Starts at the bar's middle and ends at the fraction of its width: 0 is the left edge, 1
        // the right edge.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, to * bar.getWidth(), bar.getHeight() / 2f);
    }

    private TabLayout tabs(int id) {
        return (TabLayout) a.findViewById(id);
    }

    private void tab(int id, int i) {
        ((ViewGroup) tabs(id).getChildAt(0)).getChildAt(i).performClick();
        TestDevice.idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestDevice.idle();
    }

    private boolean tools() {
        // True only while the cell tools show in place of the main menu tabs.
        return tabs(R.id.itemTabsTools).getVisibility() == View.VISIBLE && tabs(R.id.tabs).getVisibility() != View.VISIBLE;
    }

    @Test
    public void c1_threePhotosOpenTurnedInTheirCellsWithStylesAndMenus() throws Exception {
        firstPhoto(RED, BLUE, false, true);
        a = TestDevice.openEditor(false, GREEN, BLUE, 0);
        // Three photos give 4 style tabs and 8 menu tabs.
        assertEquals(4, tabs(R.id.tabsStyle).getTabCount());
        assertEquals(8, tabs(R.id.tabs).getTabCount());
        // The turned first photo fills the left cell (x 0-106.7, centre 53): red on top and blue
        // below, then GREEN in the middle cell and BLUE in the right one centred at 267.
        see(RED, 53, 150);
        see(BLUE, 53, 320, 267, 235);
        see(GREEN, 160, 235);
        // x 3 lies in the 6.4 px padding and x 106 in the gap at 320 / 3, about 106.7, so both
        // show the white background.
        see(WHITE, 3, 235, 106, 235);
        see(GRAY, 160, 40, 160, 400);
    }

    @Test
    public void c1_onePhotoFillsTheSquareAndItsLastCellIsNotDeleted() throws Exception {
        a = TestDevice.openEditor(false, GREEN);
        assertEquals(15, tabs(R.id.tabsStyle).getTabCount());
        // One photo has 15 styles, and the first fills the square corner to corner with no inset.
        see(GREEN, 1, 76, 318, 393, 160, 235);
        tab(R.id.tabsStyle, 12);
        see(GREEN, 160, 235);
        see(WHITE, 3, 78);
        // Tapping the only cell opens the tools, and deleting it only shows the can-not-delete
        // toast; the photo stays.
        tap(160, 235);
        assertTrue(tools());
        tab(R.id.itemTabsTools, 0);
        assertEquals(a.getString(R.string.strCanNotDel), ShadowToast.getTextOfLatestToast());
        see(GREEN, 160, 235);
    }

    @Test
    public void c1_photosThatNoLongerDecodeShowLoadFailAndClose() throws Exception {
        File photo = TestDevice.photo("Editor", "gone.jpg", RED, 240, 180);
        MainActivity main = TestDevice.launch();
        main.findViewById(R.id.btnCollage).performClick();
        GalleryActivity gallery = TestDevice.next(main, GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        TestDevice.tapGrid(grid, 0);
        TestDevice.tapGrid(grid, 0);
        // Opening a FileOutputStream truncates the picked photo to zero bytes, so it no longer
        // decodes when the editor loads it.
        new FileOutputStream(photo).close();
        gallery.findViewById(R.id.llBtnNext).performClick();
        a = TestDevice.next(gallery, CollageActivity.class);
        assertEquals(a.getString(R.string.strloadFail), ShadowToast.getTextOfLatestToast());
        // The editor both shows the load-fail toast and finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void c2_styleTabShowsItsLayout() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        tab(R.id.tabsStyle, 1);
        // Style 1 stacks three rows of about 106.7 px from y 75: red at y 110, green at 235 and
        // blue at 360, across the width.
        see(RED, 30, 110, 290, 110);
        see(GREEN, 30, 235);
        see(BLUE, 30, 360);
    }

    @Test
    public void c3_patternDialogPickBecomesTheBackground() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        tab(R.id.tabs, 1);
        // Menu tab 1 opens the pattern dialog, whose custom view holds two tabs and a grid of
        // patterns.
        View custom = dialog().getCustomView();
        assertEquals(2, ((TabLayout) custom.findViewById(R.id.tabsEmoticon)).getTabCount());
        TestDevice.tapGrid((GridView) custom.findViewById(R.id.gridPageFragment), 4);
        assertTrue(!dialog().isShowing());
        // The expected colour is the top-left pixel of the ideal5 drawable, read from the padding
        // at both sides.
        int ideal5 = BitmapFactory.decodeResource(a.getResources(), R.drawable.ideal5).getPixel(0, 0);
        see(ideal5, 3, 100, 3, 235, 317, 235);
        see(RED, 53, 235);
    }

    @Test
    public void c4_colourStripPickBecomesTheBackground() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        tab(R.id.tabs, 2);
        View strip = a.findViewById(R.id.lineColorPick);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lineColorPickLL).getVisibility());
        // 7.5 / 12 of the width is the middle of slice 7 if the strip is twelve equal slices,
        // matching index 7 of color_items.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() * 7.5f / 12, 10);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() * 7.5f / 12, 10);
        see(a.getResources().getIntArray(R.array.color_items)[7], 3, 235, 106, 235);
    }

    /** The red-blue stripes of the first photo show in the gap between the two cells, x 150-170. */
    private int stripeContrast() {
        Bitmap b = shot();
        int min = 255, max = 0;
        // Only the red channel is read down the gap, over y 150-320: sharp stripes swing it
        // between 200 and 20, while a blur flattens the swing.
        for (int y = 150; y < 320; y++) {
            int r = Color.red(b.getPixel(160, y));
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        return max - min;
    }

    @Test
    public void c5_blurShowsTheFirstPhotoBlurredAndZeroShowsItSharp() throws Exception {
        firstPhoto(RED, BLUE, true, false);
        a = TestDevice.openEditor(false, GREEN, 0);
        tab(R.id.tabs, 3);
        // Menu tab 3 shows the blur bar, and the background starts blurred: contrast below 60 and
        // a centre pixel mixing red and blue above 70 each.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSeekbarBlur).getVisibility());
        assertTrue(stripeContrast() < 60);
        Bitmap b = shot();
        assertTrue(Color.red(b.getPixel(160, 235)) > 70 && Color.blue(b.getPixel(160, 235)) > 70);
        slide(R.id.seekbarBlur, 0);
        // The bar at 0 shows the stripes sharp, with a red range above 150.
        assertTrue(stripeContrast() > 150);
    }

    @Test
    public void c6_spaceBarsPadRoundAndShrinkTheCollage() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        tab(R.id.tabs, 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSpace).getVisibility());
        see(RED, 30, 235, 44, 120);
        // Full padding pushes white past x 30, while x 53 and the point near the first cell's
        // top-left corner stay red.
        slide(R.id.sb_padding, 1);
        see(WHITE, 30, 235);
        see(RED, 53, 235, 44, 120);
        // Full rounding turns that corner point white.
        slide(R.id.sb_round, 1);
        see(WHITE, 44, 120);
        // Full size change makes x 53 white while red is still at 106.
        slide(R.id.sb_size, 1);
        see(WHITE, 53, 235);
        see(RED, 106, 235);
    }

    @Test
    public void c7_ratioTabsReflowTheDrawingArea() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        tab(R.id.tabs, 5);
        assertEquals(11, tabs(R.id.tabsRatio).getTabCount());
        // Ratio 9 makes the area shorter than the square, so grey shows at y 100 and 370 while
        // green stays in the middle.
        tab(R.id.tabsRatio, 9);
        see(GRAY, 160, 100, 160, 370);
        see(GREEN, 160, 160, 160, 310);
        // Ratio 10 makes it narrower, so grey shows at x 30 and 290 with red and blue moved inward
        // to 100 and 220.
        tab(R.id.tabsRatio, 10);
        see(GRAY, 30, 235, 290, 235);
        see(RED, 100, 235);
        see(BLUE, 220, 235);
    }

    @Test
    public void c10_toolsTurnFlipFitAndZoomTheTappedCell() throws Exception {
        firstPhoto(RED, BLUE, false, false);
        a = TestDevice.openEditor(false, GREEN, GREEN, 0);
        // Tapping the left cell, whose photo is red on the left and blue on the right, selects it
        // and shows the tools.
        tap(53, 235);
        assertTrue(tools());
        // Each tool is checked by where red and blue land: tool 8 swaps left and right, 7 puts
        // blue above red, 9 red on top, and 6 restores red left, blue right.
        tab(R.id.itemTabsTools, 8);
        see(BLUE, 30, 235);
        see(RED, 76, 235);
        tab(R.id.itemTabsTools, 7);
        see(BLUE, 53, 150);
        see(RED, 53, 320);
        tab(R.id.itemTabsTools, 9);
        see(RED, 53, 150);
        tab(R.id.itemTabsTools, 6);
        see(RED, 30, 235);
        see(BLUE, 76, 235);
        // Tool 3 fits the whole photo in, leaving white above and below at y 100 and 273; tool 10
        // zooms so red reaches 273, tool 11 brings the white back, and tool 2 fills the cell
        // again.
        tab(R.id.itemTabsTools, 3);
        see(WHITE, 30, 100, 30, 273);
        see(RED, 30, 235);
        tab(R.id.itemTabsTools, 10);
        see(RED, 30, 273);
        tab(R.id.itemTabsTools, 11);
        see(WHITE, 30, 273);
        tab(R.id.itemTabsTools, 2);
        see(RED, 30, 100);
        // Tapping the selected cell again hides the tools.
        tap(53, 235);
        assertTrue(!tools());
    }

    @Test
    public void c10_swapAndDeleteCells() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        tap(53, 235);
        // Tool 1 starts a swap, shown by a toast; the next tapped cell trades photos with the
        // selected one, so red and blue change places.
        tab(R.id.itemTabsTools, 1);
        assertEquals(a.getString(R.string.strSWAP), ShadowToast.getTextOfLatestToast());
        tap(267, 235);
        see(BLUE, 53, 235);
        see(RED, 267, 235);
        tap(160, 235);
        tab(R.id.itemTabsTools, 0);
        // Deleting the middle cell asks first, then two photos remain in two columns centred at 80
        // and 240, keeping the swapped order.
        assertEquals(a.getString(R.string.strDeleteShape), dialog().getTitleView().getText().toString());
        confirm();
        assertEquals(4, tabs(R.id.tabsStyle).getTabCount());
        see(BLUE, 80, 235);
        see(RED, 240, 235);
        tap(80, 235);
        tab(R.id.itemTabsTools, 1);
        see(RED, 80, 235);
        see(BLUE, 240, 235);
    }

    @Test
    public void c11_dragMovesAndPinchScalesTheCellPhoto() throws Exception {
        firstPhoto(RED, BLUE, false, false);
        a = TestDevice.openEditor(false, GREEN, GREEN, 0);
        tap(53, 235);
        // Before the drag the cell shows the photo's blue half at x 70.
        see(BLUE, 70, 235);
        // Dragging 40 px right moves the photo with the finger, so red reaches x 70 and 90.
        drag(view(), 53, 235, 93, 235);
        see(RED, 70, 235, 90, 235);
        touch(view(), MotionEvent.ACTION_DOWN, 53, 85);
        // A second finger joins at y 385 and moves to 285, bringing the fingers from 300 to 200 px
        // apart; this pinch changes the scale so blue shows at 90 and red at 70.
        touch(view(), MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 53, 85, 53, 385);
        for (int y = 365; y >= 285; y -= 20) {
            touch(view(), MotionEvent.ACTION_MOVE, 53, 85, 53, y);
        }
        touch(view(), MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 53, 85, 53, 285);
        touch(view(), MotionEvent.ACTION_UP, 53, 85);
        see(BLUE, 90, 235);
        see(RED, 70, 235);
        // The first finger lifts, then the touch is cancelled with only the second one down.
        touch(view(), MotionEvent.ACTION_DOWN, 53, 235);
        touch(view(), MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 53, 235, 53, 300);
        // Without an index shift this lifts pointer index 0, the first finger; the cancel then
        // carries only pointer id 1, and the photo must not move.
        touch(view(), MotionEvent.ACTION_POINTER_UP, 53, 235, 53, 300);
        touchFrom(view(), MotionEvent.ACTION_CANCEL, 1, 53, 300);
        see(RED, 70, 235);
    }

    @Test
    public void c12_saveWritesThePngAnnouncesItAndPreviewsThenBackConfirms() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        a.findViewById(R.id.btnSaveMain).performClick();
        TestDevice.idle();
        File[] saved = new File(UtilLibs.getMyAlbum()).listFiles();
        // Exactly one new file is in the album after saving.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The 320 px square is saved at 640 px, so cell centres 53, 160 and 267 land at 106, 320
        // and 534, and x 4 lies in the padding, which grows to 12.8.
        assertEquals(640, png.getWidth());
        assertEquals(640, png.getHeight());
        assertTrue(near(RED, png.getPixel(106, 320)) && near(GREEN, png.getPixel(320, 320)) && near(BLUE, png.getPixel(534, 320)));
        assertTrue(near(WHITE, png.getPixel(4, 320)));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to scan the saved file's URI.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(saved[0].getPath(), preview.getStringExtra(Config.URI_BURFER));
        // Back asks for confirmation, and only the positive button closes the editor.
        a.findViewById(R.id.btnbackMain).performClick();
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void c10_swapWithALaterCellThanTheLayoutCount() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE, GRAY, GREEN);
        // With five photos, the first cell at (80, 155) and the cell at (267, 315) are tapped
        // around the swap tool, and their photos trade places.
        tap(80, 155);
        tab(R.id.itemTabsTools, 1);
        tap(267, 315);
        see(GREEN, 80, 155);
        see(RED, 267, 315);
    }

    @Test
    public void c12_aFailedWriteIsNotTakenForASave() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        // File.delete returns true only if the folder existed and was empty; its absence makes the
        // save's write fail.
        assertTrue(new File(UtilLibs.getMyAlbum()).delete());
        a.findViewById(R.id.btnSaveMain).performClick();
        TestDevice.idle();
        assertEquals(a.getString(R.string.strSaveFail), ShadowToast.getTextOfLatestToast());
        // A failed write shows the fail toast and opens no preview.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The save limit is 1500 px; a wider collage is saved at its own size. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1600dp-h2000dp-mdpi")
    public void c12_aCollageWiderThanTheSaveLimitIsSavedUnscaled() throws Exception {
        a = TestDevice.openEditor(false, RED, GREEN, BLUE);
        a.findViewById(R.id.btnSaveMain).performClick();
        TestDevice.idle();
        Bitmap png = BitmapFactory.decodeFile(new File(UtilLibs.getMyAlbum()).listFiles()[0].getPath());
        assertEquals(1600, png.getWidth());
        assertTrue(near(RED, png.getPixel(267, 800)) && near(GREEN, png.getPixel(800, 800)) && near(BLUE, png.getPixel(1333, 800)));
    }

    /** Where the pixels of that colour lie on the collage: their mean x, mean y and count. */
    private float[] where(int color) {
        Bitmap b = shot();
        float x = 0, y = 0, n = 0;
        for (int j = 0; j < b.getHeight(); j++) {
            for (int i = 0; i < b.getWidth(); i++) {
                if (near(color, b.getPixel(i, j))) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        // With no matching pixel, n is 0 and both means are NaN, so only the count is meaningful;
        // s2 relies on that count to see a card gone.
        return new float[]{x / n, y / n, n};
    }

    private static void assertAt(float x, float y, float[] p) {
        // Each coordinate may miss by up to 3 px.
        assertEquals(x, p[0], 3);
        assertEquals(y, p[1], 3);
    }

    @Test
    public void s1_scrapbookOpensCardsWithShadowSixMenusSevenTools() throws Exception {
        a = TestDevice.openEditor(true, RED, GREEN, BLUE);
        // Scrapbook mode hides the style tabs and has 6 menu tabs and 7 tools.
        assertTrue(tabs(R.id.tabsStyle).getVisibility() != View.VISIBLE);
        assertEquals(6, tabs(R.id.tabs).getTabCount());
        assertEquals(7, tabs(R.id.itemTabsTools).getTabCount());
        see(RED, 80, 155);
        see(GREEN, 240, 155);
        see(BLUE, 80, 315);
        // Cards sit at the quarter points, with the white background between them.
        see(WHITE, 80, 235, 160, 155);
        // Below the red card: its white border, then the shadow, grey on the white background.
        Bitmap b = shot();
        boolean border = false, shadow = false;
        for (int y = 195; y < 230; y++) {
            int c = b.getPixel(80, y);
            border |= c == WHITE;
            // Once a pure white border pixel is seen below the card, a grey pixel with red equal
            // to blue and red below 200 counts as shadow; the red card itself fails red equal to
            // blue.
            shadow |= border && Color.red(c) < 200 && Color.red(c) == Color.blue(c);
        }
        assertTrue(shadow);
    }

    @Test
    public void s2_cardsRaiseMoveTurnScaleAndDelete() throws Exception {
        a = TestDevice.openEditor(true, RED, GREEN, BLUE);
        tap(80, 155);
        assertTrue(tools());
        // The tapped red card follows a 100 px drag right, reaching x 200.
        drag(view(), 80, 155, 180, 155);
        see(RED, 200, 155);
        // Tapping green selects it, and it then covers the overlap at (200, 155).
        tap(290, 155);
        see(GREEN, 200, 155);
        // The handle follows the finger: the card turns 30 degrees and shrinks to 0.7.
        float[] c = where(GREEN), h = where(0xFF1E88E5);
        double t = Math.toRadians(30), dx = h[0] - c[0], dy = h[1] - c[1];
        // The handle's offset from the card centre is rotated 30 degrees with the standard
        // rotation matrix and scaled by 0.7 to give its target.
        float x = c[0] + (float) (0.7 * (dx * Math.cos(t) - dy * Math.sin(t))), y = c[1] + (float) (0.7 * (dx * Math.sin(t) + dy * Math.cos(t)));
        drag(view(), h[0], h[1], x, y);
        assertAt(x, y, where(0xFF1E88E5));
        // Turning and scaling by the handle keeps the card's centre in place.
        assertAt(c[0], c[1], where(GREEN));
        // Two fingers turn it back 30 degrees about its centre.
        touch(view(), MotionEvent.ACTION_DOWN, c[0], c[1]);
        // One finger stays on the centre while the second, 60 px away, turns from 0 to -30 degrees
        // in 5 degree steps.
        for (int i = 0; i <= 6; i++) {
            double r = Math.toRadians(-5 * i);
            touch(view(), i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE,
                    c[0], c[1], c[0] + (float) (60 * Math.cos(r)), c[1] + (float) (60 * Math.sin(r)));
        }
        // (52, -30) is 60 px at -30 degrees (60 cos 30 is about 52, 60 sin 30 is 30); the turn
        // undoes the earlier 30 degrees, leaving the handle at 0.7 of its first offset.
        touch(view(), MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c[0], c[1], c[0] + 52, c[1] - 30);
        touch(view(), MotionEvent.ACTION_UP, c[0], c[1]);
        assertAt(c[0] + (float) (0.7 * dx), c[1] + (float) (0.7 * dy), where(0xFF1E88E5));
        // Its cross deletes it after the dialog.
        float[] cross = where(0xFFE53935);
        tap(cross[0], cross[1]);
        assertEquals(a.getString(R.string.strDeleteShape), dialog().getTitleView().getText().toString());
        confirm();
        // Zero green pixels remain after the confirmed delete, while the red and blue cards stay
        // where they were.
        assertEquals(0, where(GREEN)[2], 0);
        see(RED, 200, 155);
        see(BLUE, 80, 315);
    }
}
