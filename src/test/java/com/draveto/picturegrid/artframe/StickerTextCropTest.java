/*
 * Drives the collage editor's sticker, text and crop tools by sending raw touch events through a
 * window callback and checking what ends up drawn. Stickers are placed from a dialog's grid into
 * the rlMainSticker layer, whose child order is drawing order; find() then locates a sticker in a
 * snapshot of that layer by the exact colour of its pixels. Text is added through a dialog with
 * preset texts, a colour bar and a size slider, and Save writes a PNG whose path the next started
 * intent carries. Crop opens a dialog over the selected cell's photo and replaces that photo with
 * the framed part.
 */
package com.draveto.picturegrid.artframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draveto.picturegrid.artframe.collageview.Shape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs C8 (stickers), C9 (text) and C10's Crop, in the editor opened from the picker. */
@RunWith(RobolectricTestRunner.class)
public class StickerTextCropTest {
    /**
     * Exact ARGB colours looked for in snapshots: SMILE1 after picking from sticker set 0, FOODS1
     * after set 2.
     */
    private static final int SMILE1 = 0xFFFFD700, FOODS1 = 0xFFD81B60;
    private CollageActivity act;

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void iconStickerMovesScalesRotatesGoesOnTopAndIsDeleted() throws Exception {
        act = TestDevice.openEditor(false, Color.BLUE, Color.GRAY);
        ViewGroup layer = act.findViewById(R.id.rlMainSticker);
        // The first sticker of set 0 lands horizontally centred in the layer and is then dragged
        // up by 80 pixels.
        pickSticker(0);
        View a = layer.getChildAt(0);
        Rect r = find(snap(layer), SMILE1);
        float cx = r.exactCenterX(), cy = r.exactCenterY();
        assertEquals(layer.getWidth() / 2f, cx, 2);
        touch(act, layer, cx, cy, cx, cy - 80);
        assertEquals(cy - 80, find(snap(layer), SMILE1).exactCenterY(), 2);

        pickSticker(2);
        // d is half of B's width plus one, so (cx + d, cy + d) falls just past B's bottom right
        // corner.
        float d = find(snap(layer), FOODS1).width() / 2f + 1;
        // B's scale handle (bottom right) dragged 45 degrees round and 1.25 times out
        touch(act, layer, cx + d, cy + d, cx, cy + 1.25f * d * 1.414f);
        Bitmap shot = snap(layer);
        Rect q = find(shot, FOODS1);
        // The handle moves from d*1.414 to 1.25*d*1.414 from the centre and from 45 to 90 degrees,
        // so B grows 1.25 times and turns 45 degrees; a square of side 2.5d turned that way spans
        // about 2.5d * 1.414, within 12 pixels.
        assertEquals(2.5f * d * 1.414f, q.width(), 12);
        // Turned 45 degrees, B leaves its bounding box corner empty, while it now covers the point
        // 30 pixels above the centre, over A.
        assertNotEquals(FOODS1, shot.getPixel(q.left + 10, q.top + 10));
        assertEquals(FOODS1, shot.getPixel((int) cx, (int) cy - 30));

        // a tap on A off B edits A; its to-top handle (top right) raises it, its cross deletes it
        touch(act, layer, cx - 50, cy - 130);
        touch(act, layer, cx + d, cy - 80 - d);
        // Raised to the top, A becomes the last child and so draws over B.
        assertSame(a, layer.getChildAt(1));
        assertEquals(SMILE1, snap(layer).getPixel((int) cx, (int) cy - 30));
        touch(act, layer, cx - d, cy - 80 - d);
        assertEquals(1, layer.getChildCount());
        // The cross removed A, leaving B as the only sticker.
        assertNotSame(a, layer.getChildAt(0));

        // a touch off the stickers selects a cell of the collage beneath
        CollageActivity.CollageView cv = collage();
        Shape cell = cv.shapeLayoutList.get(cv.currentCollageIndex).shapeArr[0];
        // A touch near the cell's top left corner, away from both stickers, reaches the collage
        // and brings up the tools tabs.
        touch(act, cv, cell.bounds.left + 5, cell.bounds.top + 5);
        assertTrue(act.findViewById(R.id.itemTabsTools).isShown());
    }

    @Test
    public void textDialogAddsTextButNotEmptyAndSaveDrawsStickerAndText() throws Exception {
        act = TestDevice.openEditor(false, Color.BLUE);
        ViewGroup layer = act.findViewById(R.id.rlMainSticker);
        pickSticker(2);
        // Tab 7 of the editor's menu opens the text dialog.
        View v = menuDialog(7); // default + 3 fonts
        assertEquals(4, ((TabLayout) v.findViewById(R.id.tabsStyle)).getTabCount());
        // Confirming with no text adds nothing: the layer still holds only the sticker.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, layer.getChildCount());

        menuDialog(7);
        ((ViewGroup) v.findViewById(R.id.llListText)).getChildAt(1).performClick();
        // Preset entry 1 fills the field with #Happy, which is then replaced by HI.
        EditText edt = v.findViewById(R.id.edtMain);
        assertEquals("#Happy", edt.getText().toString());
        edt.setText("HI");
        View bar = v.findViewById(R.id.lineColorPick);
        float h = bar.getHeight() / 2f;
        // The colour bar's usable track runs from h to width - h, half the bar's height in from
        // each end; the touch falls 20 percent along it.
        touch(dialog(), bar, h + (bar.getWidth() - 2 * h) * 0.2f, h); // red on the colour bar
        ((SeekBar) v.findViewById(R.id.sbTextSize)).setProgress(60);
        TestDevice.idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The text becomes a second child of the sticker layer.
        assertEquals(2, layer.getChildCount());

        act.findViewById(R.id.btnSaveMain).performClick();
        TestDevice.idle();
        // Save starts another screen whose URI_BURFER extra is the saved PNG's file path; both the
        // sticker colour and pure red text must appear in that image.
        Bitmap png = BitmapFactory.decodeFile(shadowOf(act).getNextStartedActivity().getStringExtra(Config.URI_BURFER));
        assertNotNull(find(png, FOODS1));
        assertNotNull(find(png, Color.RED));
    }

    @Test
    public void cropReplacesCellPhotoWithFramedPart() throws Exception {
        act = TestDevice.openEditor(false, Color.BLUE, Color.GREEN);
        CollageActivity.CollageView cv = collage();
        Shape cell = cv.shapeLayoutList.get(cv.currentCollageIndex).shapeArr[1];
        Bitmap photo = cell.getBitmap();
        int w = photo.getWidth(), h = photo.getHeight();
        // A touch near the top of cell 1 selects it; tool tab 5 then opens the crop dialog.
        touch(act, cv, cell.bounds.centerX(), cell.bounds.top + 10);
        ((TabLayout) act.findViewById(R.id.itemTabsTools)).getTabAt(5).select();
        TestDevice.idle();
        View crop = dialog().findViewById(R.id.cropImageView);
        // The photo is shown fitted and centred in the crop view: s is the smaller of the two
        // ratios and l, t are the margins. For a 400 by 300 view and a 200 by 100 photo, s = 2, l
        // = 0 and t = 50.
        float s = Math.min(crop.getWidth() / (float) w, crop.getHeight() / (float) h);
        float l = (crop.getWidth() - w * s) / 2, t = (crop.getHeight() - h * s) / 2;
        // the frame's top left corner to the middle: the bottom right quarter
        touch(dialog(), crop, l, t, l + w * s / 2, t + h * s / 2);
        // Confirming replaces the cell's bitmap with the cropped part: half the photo each way,
        // its centre being the photo's point three quarters across and down.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Bitmap part = cell.getBitmap();
        assertEquals(w / 2f, part.getWidth(), 1);
        assertEquals(h / 2f, part.getHeight(), 1);
        assertEquals(photo.getPixel(w * 3 / 4, h * 3 / 4), part.getPixel(part.getWidth() / 2, part.getHeight() / 2));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Selects a tab of the editor's menu and returns the custom view of the dialog it opens.
     */
    private View menuDialog(int tab) {
        ((TabLayout) act.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestDevice.idle();
        return dialog().getCustomView();
    }

    /**
     * Opens the sticker dialog, checks that it has three sets, and taps the first sticker of the
     * given set.
     */
    private void pickSticker(int set) {
        View v = menuDialog(6);
        TabLayout sets = v.findViewById(R.id.tabsEmoticon);
        assertEquals(3, sets.getTabCount());
        sets.getTabAt(set).select();
        TestDevice.tapGrid((GridView) v.findViewById(R.id.gridPageFragment), 0);
    }

    private CollageActivity.CollageView collage() {
        // The collage view is taken as the first child of rlMainMirror.
        return (CollageActivity.CollageView) ((ViewGroup) act.findViewById(R.id.rlMainMirror)).getChildAt(0);
    }

    /** A finger down on v's first point, moved through the rest, up. */
    private static void touch(Window.Callback window, View v, float... xy) {
        // Points are given relative to v and shifted by its position in the window, because the
        // events go to the window and not to v.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // For n points there are n + 1 events: DOWN on the first point, MOVE on each later one,
        // and UP repeating the last, as k is capped at n - 1; a single point gives DOWN then UP at
        // the same spot.
        int n = xy.length / 2;
        for (int i = 0; i <= n; i++) {
            int k = Math.min(i, n - 1) * 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by one millisecond from one shared start time, so the events form
            // one gesture.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, at[0] + xy[k], at[1] + xy[k + 1], 0));
        }
        TestDevice.idle();
    }

    private static Bitmap snap(View v) {
        // Draws v into a bitmap of its laid-out size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The bounds of the pixels of exactly that colour (right and bottom inclusive), or null. */
    private static Rect find(Bitmap b, int color) {
        Rect r = null;
        // Scans row by row: index i maps to x = i % width and y = i / width.
        for (int i = 0; i < b.getWidth() * b.getHeight(); i++) {
            int x = i % b.getWidth(), y = i / b.getWidth();
            if (b.getPixel(x, y) == color) {
                // The first match starts a one-pixel Rect, and union then grows it to take in each
                // later match.
                r = r == null ? new Rect(x, y, x, y) : r;
                r.union(x, y);
            }
        }
        return r;
    }
}
