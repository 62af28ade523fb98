/*
 * Runs a photo collage and scrapbook editor. It loads the chosen photos off the main thread,
 * arranges them in a custom view as shapes within switchable layouts, and lets the user restyle
 * the background, ratio, spacing and each photo, and add emoticon or text stickers.
 * BitmapWorkerTask fills mBitmapList and parameterList, then in onPostExecute creates CollageView
 * and the tab menus, so nearly every handler assumes collageView already exists. Activity fields
 * carry the shared state: currentState decides which bottom panel is visible through
 * showHideFunction, shapeIndex names the selected shape that tool actions work on, and mulX and
 * mulY set the aspect ratio that layout, blur cropping and saving all read. savePhoto renders the
 * layout and the sticker container into a PNG in the background and then opens a preview.
 */
package com.draveto.picturegrid.artframe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.draveto.android.colorseekbar.ColorSeekBar;
import com.draveto.filter.echo.libs.GPUImageView;
import com.draveto.libs.blur.StackBlur;
import com.draveto.mylibs.AppDataApplication;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.mylibs.asyntask.IDoBackGround;
import com.draveto.picturegrid.artframe.collageview.Parameter;
import com.draveto.picturegrid.artframe.collageview.RotationGestureDetector;
import com.draveto.picturegrid.artframe.collageview.Shape;
import com.draveto.picturegrid.artframe.collageview.ShapeLayout;
import com.draveto.picturegrid.artframe.collageview.UtilityBitmap;
import com.draveto.picturegrid.artframe.collageview.pointlist.Collage;
import com.draveto.picturegrid.artframe.collageview.pointlist.MaskPair;
import com.draveto.picturegrid.artframe.colorpick.LineColorPicker;
import com.draveto.picturegrid.artframe.colorpick.OnColorChangedListener;
import com.draveto.picturegrid.artframe.cropview.CropImageView;
import com.draveto.picturegrid.artframe.dialog.ConfirmDialogAds;
import com.draveto.picturegrid.artframe.dialog.IConfirm;
import com.draveto.picturegrid.artframe.emoticondialog.ConfigEmoticon;
import com.draveto.picturegrid.artframe.emoticondialog.ImageGridAdapter;
import com.draveto.picturegrid.artframe.resource.ConfigPattern;
import com.draveto.picturegrid.artframe.resource.PatternObject;
import com.draveto.picturegrid.artframe.resource.ResourceGridAdapter;
import com.draveto.picturegrid.artframe.stickey.ItemView;
import com.draveto.picturegrid.artframe.stickey.StickerViewEdit;
import com.draveto.picturegrid.artframe.util.UtilLibs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends BaseFragmentActivity, which supplies the helpers called here such as showToastCenter,
 * dp, doBackGround, scaleBitmap and the ad calls. It listens for clicks on the two header buttons
 * only. Most editor state sits in fields that the inner CollageView reads and writes directly.
 */
public class CollageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = "CollageActivity";
    /**
     * Size bound handed to UtilityBitmap both when photos are decoded for loading and when the
     * output size is chosen for saving.
     */
    private static final float UPPER_SIZE_FOR_LOAD = 1500;
    /**
     * One Parameter per loaded photo, kept parallel to mBitmapList, so swaps and scrapbook
     * reordering move the entries of both arrays together.
     */
    private Parameter[] parameterList;
    /**
     * Number of photo ids in the launch extras, or 1 when the extras carry no id list.
     */
    private int collageSize;
    /**
     * Created only in BitmapWorkerTask.onPostExecute, so it stays null until the photos have been
     * decoded.
     */
    private CollageView collageView;
    /**
     * Decoded source photos, indexed like the shapes of every layout; filter and crop read the
     * original photo from here by shapeIndex, and deleteBitmap replaces the whole array with a
     * compacted copy.
     */
    private Bitmap[] mBitmapList;
    /**
     * Written by the background save and read in its completion callback; an empty string there
     * means the save failed.
     */
    private String filePath;

    /**
     * Panel selector: LAYOUT, COLOR, SPACE, RATIO and BLUR each own a bottom panel, TOOLS shows
     * the per-shape tool bar, and SELECT matches no panel, so setting it hides them all.
     */
    private enum MenuState {LAYOUT, BACKGROUND, COLOR, BLUR, SPACE, ICON, TEXT, RATIO, TOOLS, SELECT}

    private MenuState currentState;
    private TabLayout tabsStyle;
    private int posStyle = 0;
    /**
     * Becomes true after a successful save; the back dialog then finishes directly instead of
     * offering to save again.
     */
    private boolean isSave = false;
    private LinearLayout lineColorPickLL;
    private RelativeLayout mMainView;
    private LinearLayout llSpace;
    private TextView txtPercent;
    private SeekBar seekbarSize;
    private int[] pallete;

    /**
     * Labels for the ratio tabs; a tab's position is the case number that setRatioSize reads, so
     * this order must match that switch.
     */
    private String[] RATIO_STYLE = {"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16",};
    private int mainWidth, mainHeight;
    private TabLayout tabsRatio;
    private TabLayout tabLayoutMenu;
    private TabLayout itemTabsTools;
    private MaterialDialog dialogText, dialogEmoticon, dialogPattern, materialDialogDownload;

    /**
     * Latest colour picked for text in the text dialog.
     */
    private int primaryPreselect = Color.WHITE;
    /**
     * Read from the launch extras in the background task; it chooses the tab sets, how shapes are
     * drawn and how touches select and move them.
     */
    private boolean isScrapBook = false;
    private NinePatchDrawable npd;
    private LinearLayout llSeekbarBlur;
    private ProgressBar progressBar;
    /**
     * Source image for the blurred background: the first photo by default, or a gallery image from
     * request code 200. It is copied before each blur because getScaleBitmap recycles the bitmap
     * it is given.
     */
    private Bitmap bitmapBachGround;
    private RotationGestureDetector mRotationDetector;
    /**
     * Acts only when the thumb is released, so one blur runs per drag rather than one per progress
     * step; a released value of 0 shows the scaled but unblurred background.
     */
    private SeekBar.OnSeekBarChangeListener onBlurChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressBlur = seekBar.getProgress();
            if (bitmapBachGround != null) {
                if (progressBlur <= 0) {
                    collageView.setNoBlurBitmap(false);
                } else {
                    collageView.setBlurBitmap(progressBlur,false);
                }
            }
        }
    };
    /**
     * Last value of the size seekbar, also reset to the default integer resource when layouts are
     * built.
     */
    private int collagePaddingSize = 0;
    private List<PatternObject> patternList;
    /**
     * Drawable ids of the pattern thumbnails in the currently selected pattern tab; a grid
     * position indexes this array.
     */
    private int[] listsCurrentPattern;
    private LinearLayout llListText;
    /**
     * Highlight view of the preset text row chosen last, so that its colour can be reset when
     * another row is tapped.
     */
    private ImageView mViewOLdText;
    private AppDataApplication myApplication;
    /**
     * Menu bar height of 50dp, used for every bar and also by calculateOffset to keep the drawing
     * area between the top and bottom bars.
     */
    private int heightMenu;
    /**
     * Blur radius passed to StackBlur; it starts at 50 and changes when the blur seekbar is
     * released.
     */
    private int progressBlur = 50;

    /**
     * Index of the selected shape in the current layout's shapeArr, or -1 when none is selected;
     * tool actions check it before touching a shape.
     */
    private int shapeIndex = -1;
    /**
     * Delete and resize icons decoded only in scrapbook mode and passed into every Shape; they
     * stay null in collage mode.
     */
    private Bitmap btmDelete = null;
    private Bitmap btmScale = null;
    /**
     * Set when Swap is tapped with more than two shapes; the next tap on a different shape swaps
     * the two photos and clears it.
     */
    private boolean swapMode = false;
    /**
     * mulX and mulY hold the chosen ratio as width:height, for example 16 and 9; getRatio turns
     * them into the fractions xscale and yscale.
     */
    private float mulX = 1.0f;
    /**
     * Request code for FilterActivity; onActivityResult matches it and calls updateFilter.
     */
    public final int FILTER_RESULT = 245;
    private float mulY = 1.0f;
    private CropImageView cropImageView;
    /**
     * Last bitmap produced by crop or filter before it is set on the selected shape.
     */
    private Bitmap bitmapTmp;
    /**
     * Patterns for the two date presets in loadText; DATE_D gives day/month/year and DATE_US1 the
     * month name form.
     */
    String DATE_D = "dd/MM/yyyy";
    String DATE_US1 = "MMMM dd, yyyy";
    /**
     * Typeface chosen in the text dialog; null means the default face, which tab 0 selects.
     */
    private Typeface type;
    private EditText edtMain;

    /**
     * The sticker currently in edit mode; setCurrentEdit switches edit mode off on the previous
     * one, so only one sticker is edited at a time.
     */
    private StickerViewEdit mCurrentView;
    private RelativeLayout rlMainSticker;
    private TabLayout tabsListFont;
    private RelativeLayout rlMainMirror;
    /**
     * Asset name prefixes for the emoticon tabs; a sticker file name is the prefix followed by
     * grid position plus one, so this order must match ConfigEmoticon.tabTitles.
     */
    private String[] listStyleName = {"emoticon_smile", "animal_sticker", "foods_sticker"};
    private ConfirmDialogAds mConfirmDialogAds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ConfigLibs.init runs before anything else; SCREENWIDTH and SCREENHEIGHT are read from
        // ConfigLibs a few lines below.
        ConfigLibs.init(this);
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, so these window calls
        // precede inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_collage);
        myApplication = (AppDataApplication) getApplicationContext();
        heightMenu = dp(50);
        mainWidth = ConfigLibs.SCREENWIDTH;
        mainHeight = ConfigLibs.SCREENHEIGHT;
        Bundle data = getIntent().getExtras();
        // Only the count is taken from the extras here; the bitmaps themselves are decoded by the
        // background task.
        collageSize = getCollageSize(data);
        // The task runs asynchronously, so initView completes before any bitmap exists; views and
        // dialogs built there may refer to collageView only inside listeners that fire later.
        new BitmapWorkerTask().execute(data);
        initView();
    }

    /**
     * Binds every control that does not depend on the loaded photos: header buttons, colour strip,
     * spacing and blur seekbars, ratio tabs, the three dialogs and the ad banner.
     */
    private void initView() {
        findViewById(R.id.btnSaveMain).setOnClickListener(this);
        findViewById(R.id.btnbackMain).setOnClickListener(this);

        tabsStyle = findViewById(R.id.tabsStyle);
        tabsStyle.getLayoutParams().height = heightMenu;

        pallete = getResources().getIntArray(R.array.color_items);
        lineColorPickLL = findViewById(R.id.lineColorPickLL);
        LineColorPicker linePick = lineColorPickLL.findViewById(R.id.lineColorPick);
        linePick.setColors(pallete);
        // Preselects the second palette entry, so the color_items array needs at least two
        // colours.
        linePick.setSelectedColor(pallete[1]);
        linePick.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                Log.d(TAG, "Selected color " + Integer.toHexString(c));
                // Choosing a colour switches the background back to pattern mode, and
                // setPatternPaintColor drops any pattern shader so the area fills with that solid
                // colour.
                setBackgroundMode();
                collageView.setPatternPaintColor(c);
            }
        });

        llSpace = findViewById(R.id.llSpace);

        SeekBar sbPadding = findViewById(R.id.sb_padding);
        sbPadding.setOnSeekBarChangeListener(mSeekBarListener);
        SeekBar sbRound = findViewById(R.id.sb_round);
        sbRound.setOnSeekBarChangeListener(mSeekBarListener);
        seekbarSize = findViewById(R.id.sb_size);
        seekbarSize.setOnSeekBarChangeListener(mSeekBarListener);
        tabsRatio = findViewById(R.id.tabsRatio);
        // One LayoutParams object sized heightMenu square with 3px margins is shared by every
        // ratio tab's child.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = params.height = heightMenu;
        params.setMargins(3, 3, 3, 3);
        if (tabsRatio != null) {
            // Tabs are added in RATIO_STYLE order, so a tab's position equals its index there and
            // its case in setRatioSize.
            for (int i = 0; i < RATIO_STYLE.length; i++) {
                TabLayout.Tab tab = tabsRatio.newTab();
                View view = View.inflate(this, R.layout.custom_tab_style, null);
                RelativeLayout tab_child = view.findViewById(R.id.tab);
                tab_child.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                tab_child.setLayoutParams(params);
                TextView txtRatio = new TextView(this);
                txtRatio.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                txtRatio.setText(RATIO_STYLE[i]);
                tab_child.addView(txtRatio);
                tab.setCustomView(view);
                tabsRatio.addTab(tab);
            }
        }
        tabsRatio.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a ratio resets mulX and mulY and re-lays out every layout; reselecting
                // the same ratio does nothing.
                setRatioSize(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        llSeekbarBlur = findViewById(R.id.llSeekbarBlur);
        SeekBar seekbarBlur = llSeekbarBlur.findViewById(R.id.seekbarBlur);
        seekbarBlur.setOnSeekBarChangeListener(onBlurChangeListener);
        linePick.getLayoutParams().height = heightMenu;
        tabsRatio.getLayoutParams().height = heightMenu;

        mMainView = findViewById(R.id.rlMainALl);
        if (mMainView != null) {
            // The root container is stretched to the full screen size read from ConfigLibs.
            mMainView.getLayoutParams().width = mainWidth;
            mMainView.getLayoutParams().height = mainHeight;
        }
        rlMainSticker = findViewById(R.id.rlMainSticker);
        rlMainMirror = findViewById(R.id.rlMainMirror);
        // Each dialog is built once here and shown again later; buildDialogText also fills edtMain
        // and tabsListFont, which addFont and addText then use.
        buildDialogPattern();
        buildDialogText();
        buildDialogEmotion();
        addAdmobBaner(R.id.admobBannerEdit, AdSize.SMART_BANNER, new AdListener());
        mConfirmDialogAds = new ConfirmDialogAds(this);
        loadAdmobFull();
    }

    /**
     * One listener shared by the padding, corner and size seekbars, told apart by view id; it
     * fires on every progress change, including the programmatic setProgress calls made by the
     * blur methods.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_padding:
                    if (collageView != null) {
                        // Padding progress becomes an inset of progress/250 times the layout's
                        // smallest shape distance inside setPathPadding.
                        collageView.setPathPadding(progress);
                    }
                    break;
                case R.id.sb_round:
                    if (collageView != null) {
                        collageView.setCornerRadius(progress);
                    }
                    break;
                case R.id.sb_size:
                    if (collageView != null) {
                        collagePaddingSize = progress;
                        // Size progress p gives a scale of 1 - p/200, so p = 40 shrinks the
                        // collage to 0.8 about the centre of the drawing area.
                        collageView.setCollageSize(collageView.sizeMatrix, progress);
                    }
                    break;
            }
            collageView.cascadeNumber = (progress + 1);
            // Redraws once after any of the three changes.
            collageView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Builds the main tab bar, and must run after isScrapBook is known, which is why onPostExecute
     * calls it. Collage mode gets eight tabs and scrapbook mode six, without LAYOUT and SPACE;
     * checkStateClickButton relies on exactly these orders.
     */
    private void addTabLayoutMenu() {
        if (!isScrapBook) {
            currentState = MenuState.LAYOUT;
            tabLayoutMenu = findViewById(R.id.tabs);
            tabLayoutMenu.getLayoutParams().height = heightMenu;
            if (tabLayoutMenu != null) {
                tabLayoutMenu.setTabTextColors(ContextCompat.getColor(this, R.color.colorWhite), ContextCompat.getColor(this, R.color.colorWhite));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("LAYOUT").setIcon(R.mipmap.ic_collage_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("BGROUND").setIcon(R.mipmap.ic_pattern_while));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("COLOR").setIcon(R.mipmap.ic_palette_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("BLUR").setIcon(R.mipmap.ic_invert_colors_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("SPACE").setIcon(R.mipmap.ic_tune_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("RATIO").setIcon(R.mipmap.ic_ratio_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("ICON").setIcon(R.mipmap.ic_emoticon_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("TEXT").setIcon(R.mipmap.ic_text_white));
            }
        } else {
            currentState = MenuState.RATIO;
            tabLayoutMenu = findViewById(R.id.tabs);
            if (tabLayoutMenu != null) {
                tabLayoutMenu.setTabTextColors(ContextCompat.getColor(this, R.color.colorWhite), ContextCompat.getColor(this, R.color.colorWhite));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("BGROUND").setIcon(R.mipmap.ic_pattern_while));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("COLOR").setIcon(R.mipmap.ic_palette_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("BLUR").setIcon(R.mipmap.ic_invert_colors_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("RATIO").setIcon(R.mipmap.ic_ratio_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("ICON").setIcon(R.mipmap.ic_emoticon_white));
                tabLayoutMenu.addTab(tabLayoutMenu.newTab().setText("TEXT").setIcon(R.mipmap.ic_text_white));
            }
        }
        // Reselecting the active tab is handled like selecting it, so tapping it again reopens its
        // dialog or shows its panel again.
        tabLayoutMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                checkStateClickButton(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                checkStateClickButton(tab.getPosition());
            }
        });
    }

    /**
     * Maps a tab position to a MenuState and its action: dialog tabs open their dialog, panel tabs
     * call showHideFunction, and BLUR goes through showHideBlur, which may compute a new blur
     * first. The two switches mirror the two tab orders built in addTabLayoutMenu.
     */
    private void checkStateClickButton(int position) {

        if (!isScrapBook) {
            switch (position) {
                case 1:
                    currentState = MenuState.BACKGROUND;
                    showDialogPattern();
                    break;
                case 2:
                    currentState = MenuState.COLOR;
                    showHideFunction();
                    break;
                case 3:
                    currentState = MenuState.BLUR;
                    showHideBlur();
                    break;
                case 4:
                    currentState = MenuState.SPACE;
                    showHideFunction();
                    break;
                case 5:
                    currentState = MenuState.RATIO;
                    showHideFunction();
                    break;
                case 6:
                    currentState = MenuState.ICON;
                    showDialogEmotion();
                    break;
                case 7:
                    currentState = MenuState.TEXT;
                    showDialogText();
                    break;
                case 0:
                    currentState = MenuState.LAYOUT;
                    showHideFunction();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    currentState = MenuState.BACKGROUND;
                    showDialogPattern();
                    break;
                case 1:
                    currentState = MenuState.COLOR;
                    showHideFunction();
                    break;
                case 2:
                    currentState = MenuState.BLUR;
                    showHideBlur();
                    break;
                case 3:
                    currentState = MenuState.RATIO;
                    showHideFunction();
                    break;
                case 4:
                    currentState = MenuState.ICON;
                    showDialogEmotion();
                    break;
                case 5:
                    currentState = MenuState.TEXT;
                    showDialogText();
                    break;
            }
        }
    }

    /**
     * Builds the per-shape tool bar shown while a shape is selected. Scrapbook mode has only seven
     * tools because a scrapbook shape is deleted through its own cross icon and has no fill,
     * inside, swap or crop.
     */
    private void addtabTools() {
        if (!isScrapBook) {
            itemTabsTools = findViewById(R.id.itemTabsTools);
            itemTabsTools.getLayoutParams().height = heightMenu;
            if (itemTabsTools != null) {
                itemTabsTools.setTabTextColors(ContextCompat.getColor(this, R.color.colorWhite), ContextCompat.getColor(this, R.color.colorWhite));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Delete").setIcon(R.mipmap.ic_delete_forever_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Swap").setIcon(R.mipmap.ic_swap_horizontal_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Fill").setIcon(R.mipmap.ic_fullscreen_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Inside").setIcon(R.mipmap.ic_fullscreen_exit_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Filter").setIcon(R.mipmap.ic_filter_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Crop").setIcon(R.mipmap.ic_crop_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Left").setIcon(R.mipmap.ic_rotate_left_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Right").setIcon(R.mipmap.ic_rotate_right_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("horizontal").setIcon(R.mipmap.ic_flip_h_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Vertical").setIcon(R.mipmap.ic_flip_v_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Zoom In").setIcon(R.mipmap.ic_plus_circle_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Zoom Out").setIcon(R.mipmap.ic_minus_circle_white));
            }
        } else {
            itemTabsTools = findViewById(R.id.itemTabsTools);
            if (itemTabsTools != null) {
                itemTabsTools.setTabTextColors(ContextCompat.getColor(this, R.color.colorWhite), ContextCompat.getColor(this, R.color.colorWhite));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Filter").setIcon(R.mipmap.ic_filter_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Left").setIcon(R.mipmap.ic_rotate_left_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Right").setIcon(R.mipmap.ic_rotate_right_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("horizontal").setIcon(R.mipmap.ic_flip_h_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Vertical").setIcon(R.mipmap.ic_flip_v_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Zoom In").setIcon(R.mipmap.ic_plus_circle_white));
                itemTabsTools.addTab(itemTabsTools.newTab().setText("Zoom Out").setIcon(R.mipmap.ic_minus_circle_white));
            }
        }
        itemTabsTools.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                checkStateClickButtonItemTools(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                checkStateClickButtonItemTools(tab.getPosition());

            }
        });
    }

    /**
     * Runs the tool at a tool bar position. The integer codes passed to setShapeScaleMatrix are
     * interpreted by Shape and are the same in both modes, for example Left is 3, Right 2, Zoom In
     * 8 and Zoom Out 9.
     */
    private void checkStateClickButtonItemTools(int position) {
        if (!isScrapBook) {
            switch (position) {
                case 0:
                    createDeleteDialog();
                    break;

                case 1:
                    // With exactly two shapes, Swap exchanges them at once; otherwise it shows a
                    // hint and waits for the user to tap the second shape.
                    if (collageView.shapeLayoutList.get(collageView.currentCollageIndex).shapeArr.length == 2) {
                        collageView.swapBitmaps(0, 1);
                    } else {
                        showToastCenter(getResources().getString(R.string.strSWAP));
                        swapMode = true;
                    }
                    break;

                case 2:
                    collageView.setShapeScaleMatrix(1);
                    break;

                case 3:
                    collageView.setShapeScaleMatrix(0);
                    break;

                case 4:
                    collageView.showDialogFilter();
                    break;

                case 5:
                    showDialogCrop();
                    break;

                case 6:
                    collageView.setShapeScaleMatrix(3);
                    break;

                case 7:
                    collageView.setShapeScaleMatrix(2);
                    break;
                case 8:
                    collageView.setShapeScaleMatrix(4);
                    break;

                case 9:
                    collageView.setShapeScaleMatrix(5);
                    break;

                case 10:
                    collageView.setShapeScaleMatrix(8);
                    break;

                case 11:
                    collageView.setShapeScaleMatrix(9);
                    break;
            }
        } else {
            switch (position) {
                case 1:
                    collageView.setShapeScaleMatrix(3);
                    break;
                case 0:
                    collageView.showDialogFilter();
                    break;

                case 2:
                    collageView.setShapeScaleMatrix(2);
                    break;
                case 3:
                    collageView.setShapeScaleMatrix(4);
                    break;

                case 4:
                    collageView.setShapeScaleMatrix(5);
                    break;

                case 5:
                    collageView.setShapeScaleMatrix(8);
                    break;

                case 6:
                    collageView.setShapeScaleMatrix(9);
                    break;
            }
        }
    }

    /**
     * Only switches the mode; the caller then decides what patternPaint draws, a solid colour or a
     * bitmap shader.
     */
    private void setBackgroundMode() {
        collageView.backgroundMode = CollageView.BACKGROUND_PATTERN;
    }

    @Override
    public void onBackPressed() {
        // onDone saves first if nothing has been saved yet and finishes otherwise; onFinish leaves
        // without saving.
        IConfirm callBack = new IConfirm() {
            @Override
            public void onDone() {
                if (!isSave) {
                    savePhoto();
                } else {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        // The dialog is told whether a save already happened before it is shown.
        mConfirmDialogAds.isExit(isSave);
        mConfirmDialogAds.setmIConfirm(callBack);
        mConfirmDialogAds.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSaveMain:
                savePhoto();
                break;

            case R.id.btnbackMain:
                onBackPressed();
                break;
        }
    }

    /**
     * Adds one thumbnail tab per layout icon; a tab's position is used directly as the layout
     * index. It runs once after loading and again after a deletion, when deleteBitmap first
     * removes all the old tabs.
     */
    private void addTabStyle(int[] mstyleList) {
        if (tabsStyle != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = params.height = heightMenu;
            params.setMargins(5, 5, 5, 5);
            for (int i = 0; i < mstyleList.length; i++) {
                TabLayout.Tab tab = tabsStyle.newTab();
                View view = View.inflate(this, R.layout.custom_tab_style, null);
                RelativeLayout tab_child = view.findViewById(R.id.tab);
                tab_child.setLayoutParams(params);
                ImageView img = new ImageView(this);
                img.setImageResource(mstyleList[i]);
                tab_child.addView(img);
                tab.setCustomView(view);
                tabsStyle.addTab(tab);
            }
            tabsStyle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    posStyle = tab.getPosition();
                    // setCurrentCollageIndex wraps an index outside the layout list and reapplies
                    // the corner radius and padding to the newly shown layout.
                    collageView.setCurrentCollageIndex(posStyle);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            tabsStyle.invalidate();
        }

    }


    /**
     * Stores the ratio picked at a tab position as mulX:mulY and rebuilds the geometry of every
     * layout. For 16:9 getRatio gives xscale 1 and yscale 9/16 = 0.5625; for 9:16 it gives xscale
     * 0.5625 and yscale 1, so the longer side always spans the screen width.
     */
    private void setRatioSize(int position) {

        switch (position) {
            case 0:
                mulX = 1;
                mulY = 1;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 1:
                mulX = 2;
                mulY = 1;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 2:
                mulX = 1;
                mulY = 2;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 3:
                mulX = 3;
                mulY = 2;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 4:
                mulX = 2;
                mulY = 3;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 5:
                mulX = 4;
                mulY = 3;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 6:
                mulX = 3;
                mulY = 4;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 7:
                mulX = 4;
                mulY = 5;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 8:
                mulX = 5;
                mulY = 7;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 9:
                mulX = 16;
                mulY = 9;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;

            case 10:
                mulX = 9;
                mulY = 16;
                collageView.updateShapeListForRatio(mainWidth, mainHeight);
                break;
        }
    }

    /**
     * Shows the text dialog and, through the show listener, asks the input method service to open
     * the keyboard for edtMain.
     */
    private void showDialogText() {
        dialogText.show();
        dialogText.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtMain, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Each helper shows its own panel when currentState matches it and hides it otherwise, so at
     * most one panel is visible; call this after every state change.
     */
    private void showHideFunction() {
        showHideRatio();
        showHideStyle();
        showHideColor();
        showHideSpace();
        showSeekBlur();
    }

    /**
     * Guarded so that a second tap does not show the dialog again while it is open.
     */
    private void showDialogEmotion() {
        if (!dialogEmoticon.isShowing()) {
            dialogEmoticon.show();
        }
    }

    /**
     * The pattern grid is built only when patternList has entries, so an empty list gets a toast
     * instead of an empty dialog.
     */
    private void showDialogPattern() {
        if (patternList.size() > 0) {
            dialogPattern.show();
        } else {
            showToastCenter("Please connect internet to load more Pattern!");
        }
    }

    /**
     * Switches between the main tab bar and the tool bar depending on whether the state is TOOLS;
     * INVISIBLE keeps the hidden bar's space in the layout. It then refreshes the panels as well.
     */
    private void showHideItemTools() {
        if (currentState == MenuState.TOOLS) {
            if (itemTabsTools.getVisibility() != View.VISIBLE) {
                itemTabsTools.setVisibility(View.VISIBLE);
            }
            if (tabLayoutMenu.getVisibility() != View.INVISIBLE) {
                tabLayoutMenu.setVisibility(View.INVISIBLE);
            }
            itemTabsTools.bringToFront();
        } else {
            if (tabLayoutMenu.getVisibility() != View.VISIBLE) {
                tabLayoutMenu.setVisibility(View.VISIBLE);
            }
            if (itemTabsTools.getVisibility() != View.INVISIBLE) {
                itemTabsTools.setVisibility(View.INVISIBLE);
            }
            tabLayoutMenu.bringToFront();
        }
        showHideFunction();
    }

    /**
     * Refuses to delete the last remaining shape; layout 0 is checked because every layout holds
     * the same number of shapes. On OK, deleteBitmap ignores an out-of-range shapeIndex, including
     * -1.
     */
    private void createDeleteDialog() {
        if (collageView.shapeLayoutList.get(0).shapeArr.length == 1) {
            showToastCenter(getString(R.string.strCanNotDel));
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.strDeleteShape)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            collageView.deleteBitmap(shapeIndex, mainWidth, mainHeight);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Layout thumbnails are visible only in LAYOUT state and are raised above the other bars when
     * shown.
     */
    private void showHideStyle() {
        if (currentState == MenuState.LAYOUT) {
            if (tabsStyle.getVisibility() != View.VISIBLE) {
                tabsStyle.setVisibility(View.VISIBLE);
            }
            tabsStyle.bringToFront();
        } else {
            if (tabsStyle.getVisibility() != View.INVISIBLE) {
                tabsStyle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The colour strip is visible only in COLOR state.
     */
    private void showHideColor() {
        if (currentState == MenuState.COLOR) {
            if (lineColorPickLL.getVisibility() != View.VISIBLE) {
                lineColorPickLL.setVisibility(View.VISIBLE);
            }
            lineColorPickLL.bringToFront();
        } else {
            if (lineColorPickLL.getVisibility() != View.INVISIBLE) {
                lineColorPickLL.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The spacing seekbars are visible only in SPACE state.
     */
    private void showHideSpace() {
        if (currentState == MenuState.SPACE) {
            if (llSpace.getVisibility() != View.VISIBLE) {
                llSpace.setVisibility(View.VISIBLE);
            }
            llSpace.bringToFront();
        } else {
            if (llSpace.getVisibility() != View.INVISIBLE) {
                llSpace.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The ratio tabs are visible only in RATIO state.
     */
    private void showHideRatio() {
        if (currentState == MenuState.RATIO) {
            if (tabsRatio.getVisibility() != View.VISIBLE) {
                tabsRatio.setVisibility(View.VISIBLE);
            }
            tabsRatio.bringToFront();
        } else {
            if (tabsRatio.getVisibility() != View.INVISIBLE) {
                tabsRatio.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On first use there is no blur yet, so the first photo becomes the background source and is
     * blurred; setBlurBitmap refreshes the panels itself. Later taps redo the blur only if another
     * background mode is active, then show the blur panel.
     */
    private void showHideBlur() {
        if (collageView.blurBitmap == null) {
            bitmapBachGround = mBitmapList[0];
            collageView.setBlurBitmap(progressBlur,false);
        } else {
            if (collageView.backgroundMode != CollageView.BACKGROUND_BLUR) {
                if (progressBlur <= 0) {
                    collageView.setNoBlurBitmap(false);
                } else {
                    collageView.setBlurBitmap(progressBlur,false);
                }
            }
            showHideFunction();
        }
    }

    /**
     * The blur seekbar is visible only in BLUR state.
     */
    private void showSeekBlur() {
        if (currentState == MenuState.BLUR) {
            if (llSeekbarBlur.getVisibility() != View.VISIBLE) {
                llSeekbarBlur.setVisibility(View.VISIBLE);
            }
            llSeekbarBlur.bringToFront();
        } else {
            if (llSeekbarBlur.getVisibility() != View.INVISIBLE) {
                llSeekbarBlur.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the text dialog once. Its custom view supplies font tabs, the editor, preset text
     * rows, text and shadow colour bars and a size bar; OK renders the editor into a sticker
     * through addSaveText.
     */
    private void buildDialogText() {
        dialogText = new MaterialDialog.Builder(this)
                .title(R.string.strTitleTextDialog)
                .customView(R.layout.layout_text, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        addSaveText();
                        dialogText.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        type = null;
        final View customView = dialogText.getCustomView();
        if (customView != null) {
            tabsListFont = customView.findViewById(R.id.tabsStyle);
            edtMain = customView.findViewById(R.id.edtMain);
            llListText = customView.findViewById(R.id.llListText);
            ColorSeekBar csbTextColor = customView.findViewById(R.id.lineColorPick);
            ColorSeekBar csbShadowColor = customView.findViewById(R.id.lineColorShadow);
            // Both colour bars run from 0 to 100; the text bar starts at 0 and the shadow bar at
            // 100.
            csbTextColor.setThumbHeight(20);
            csbTextColor.setMaxPosition(100);
            csbShadowColor.setThumbHeight(20);
            csbShadowColor.setMaxPosition(100);
            csbTextColor.setColorBarPosition(0);
            csbShadowColor.setColorBarPosition(100);

            ColorSeekBar.OnColorChangeListener textColorListener = new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int position, int alphaValue, int color) {
                    Log.d(TAG, "Selected color " + Integer.toHexString(color));
                    primaryPreselect = color;
                    edtMain.setTextColor(primaryPreselect);

                }
            };
            ColorSeekBar.OnColorChangeListener shadowColorListener = new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int position, int alphaValue, int color) {
                    // Shadow radius is 2px, offset 1px right and 1px down, in the picked colour.
                    edtMain.setShadowLayer(2, 1, 1, color);
                }
            };

            csbTextColor.setOnColorChangeListener(textColorListener);
            csbShadowColor.setOnColorChangeListener(shadowColorListener);

            SeekBar sbTextSize = customView.findViewById(R.id.sbTextSize);
            // The bar starts at the editor's current text size in pixels, and each change sets the
            // size in pixels, so the seekbar value is the pixel size and 0 is allowed.
            sbTextSize.setProgress((int) (edtMain.getTextSize()));
            sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    edtMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        addFont();
        addText();
    }


    /**
     * Tab 0 restores the default face and tab i from 1 on loads fonts_items[i - 1] from the assets
     * font folder. Each tab shows the same label drawn in its own typeface, and the chosen face is
     * loaded again from assets when its tab is selected.
     */
    private void addFont() {
        tabsListFont.getLayoutParams().height = heightMenu;

        final String[] listsFont = getResources().getStringArray(R.array.fonts_items);
        if (listsFont != null) {
            TabLayout.Tab tab = tabsListFont.newTab();
            View view = View.inflate(this, R.layout.col_typeface, null);
            TextView title = (TextView) view;
            title.setText(getResources().getString(R.string.strFont));
            tab.setCustomView(view);
            tabsListFont.addTab(tab);
            for (int i = 0; i < listsFont.length; i++) {
                TabLayout.Tab tabs = tabsListFont.newTab();
                View views = View.inflate(this, R.layout.col_typeface, null);
                TextView titles = (TextView) views;
                titles.setText(getResources().getString(R.string.strFont));
                Typeface fontStyle = Typeface.createFromAsset(getAssets(), "font/" + listsFont[i]);
                titles.setTypeface(fontStyle);
                tabs.setCustomView(views);
                tabsListFont.addTab(tabs);
            }
        }
        tabsListFont.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    edtMain.setTypeface(null);
                    type = null;
                } else {
                    if (listsFont != null && listsFont.length != 0) {
                        type = Typeface.createFromAsset(getAssets(), "font/" + listsFont[tab.getPosition() - 1]);
                        edtMain.setTypeface(type);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Adds one tappable row per preset text. A tap moves the accent highlight from the previous
     * row to this one, fills the editor with the text and places the cursor at the end; tapping
     * the highlighted row again does nothing.
     */
    private void addText() {
        final String[] listText = loadText();
        for (int i = 0; i < listText.length; i++) {
            final int k = i;
            View mView = View.inflate(this, R.layout.item_text, null);
            final ImageView imgBg = mView.findViewById(R.id.imgBg);
            imgBg.getLayoutParams().height = heightMenu * 2 / 3;
            TextView txtList = mView.findViewById(R.id.txtNumber);
            txtList.setText(listText[i]);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mViewOLdText == null) {
                        mViewOLdText = imgBg;
                    } else {
                        if (mViewOLdText == imgBg) {
                            return;
                        }
                    }
                    // On the very first tap the previous row is this row, so it is first reset and
                    // then highlighted.
                    mViewOLdText.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(CollageActivity.this, R.color.colorApp));
                    mViewOLdText = imgBg;
                    mViewOLdText.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(CollageActivity.this, R.color.colorAccent));
                    edtMain.setText(listText[k]);
                    edtMain.setSelection(edtMain.getText().length());
                    // The face chosen earlier is applied again after the text changes.
                    edtMain.setTypeface(type);
                }
            });
            llListText.addView(mView);
        }
    }

    /**
     * Builds the presets when the dialog is built, so the two date entries show the date of that
     * moment in both formats.
     */
    private String[] loadText() {
        Date now = new Date();
        String[] listText = {"#Maple Crafts", "#Happy", DateFormat.format(DATE_D, now).toString(), DateFormat.format(DATE_US1, now).toString(), "So cute", "I Love You", " Me and You"};
        return listText;
    }

    /**
     * Turns the editor's current look into a bitmap sticker. Empty text is ignored. Background,
     * cursor and selection are hidden first so that only the glyphs and shadow are drawn, then
     * restored afterwards.
     */
    private void addSaveText() {
        if (edtMain.getText().toString().length() == 0) {
            return;
        }
        edtMain.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranparent));
        edtMain.setCursorVisible(false);
        edtMain.setSelectAllOnFocus(false);
        edtMain.setError(null);
        edtMain.setSelected(false);
        edtMain.clearComposingText();
        // createBitmap throws for a zero width or height, so the editor must already have been
        // measured, which it is once the dialog has been shown.
        Bitmap mBitmap = Bitmap.createBitmap(edtMain.getWidth(), edtMain.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        edtMain.layout(0, 0, edtMain.getWidth(), edtMain.getHeight());
        edtMain.draw(mCanvas);
        final StickerViewEdit view = new StickerViewEdit(this, false);
        view.setBitmap(mBitmap);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlMainSticker.addView(view, lp);
        // Pairs the sticker view with its bitmap; the delete and top callbacks below use it to
        // find the view.
        final ItemView itemView = new ItemView(view, mBitmap);
        setCurrentEdit(view);
        view.setOperationListener(new StickerViewEdit.OperationListener() {
            @Override
            public void onDeleteClick() {
                rlMainSticker.removeView(itemView.view);
            }

            @Override
            public void onEdit(StickerViewEdit view2) {
                // Moves edit mode to the tapped sticker and clears any shape selection, so
                // stickers and collage shapes are never active at the same time.
                mCurrentView.setInEdit(false);
                mCurrentView = view2;
                mCurrentView.setInEdit(true);
                collageView.unselectShapes();
            }

            @Override
            public void onTop(StickerViewEdit view2) {
                // Removing and re-adding the view puts it last among the children, so it draws
                // above the other stickers.
                rlMainSticker.removeView(itemView.view);
                rlMainSticker.addView(view2, lp);
            }
        });
        edtMain.setBackgroundColor(ContextCompat.getColor(this, R.color.colorApp));
        edtMain.setCursorVisible(true);
        edtMain.setSelectAllOnFocus(true);
    }


    /**
     * Builds the emoticon dialog once: one tab per emoticon set and a four-column grid of the
     * chosen set. Tapping a cell adds that emoticon as a sticker and closes the dialog.
     */
    private void buildDialogEmotion() {
        dialogEmoticon = new MaterialDialog.Builder(this)
                .title(R.string.strTitleEmoticonDialog)
                .titleColor(ContextCompat.getColor(this, R.color.textColorPrimary))
                .customView(R.layout.layout_emoticon, false)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
        // Matches the first tab, which the adapter shows by default.
        styleName = listStyleName[0];

        View customView = dialogEmoticon.getCustomView();
        if (customView != null) {
            final GridView grid = customView.findViewById(R.id.gridPageFragment);
            // Leaves room for five 2dp gaps across the screen; at 1080px wide and 3x density that
            // is (1080 - 30) / 4 = 262px per column.
            int width = (ConfigLibs.SCREENWIDTH - 5 * dp(2)) / 4;
            grid.setNumColumns(4);
            grid.setColumnWidth(width);

            final TabLayout tabsEmoticon = customView.findViewById(R.id.tabsEmoticon);
            ViewGroup.LayoutParams params = tabsEmoticon.getLayoutParams();
            // The tab bar is one and a half menu heights tall to fit the icon tabs.
            params.height = heightMenu + heightMenu / 2;
            final ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this, ConfigEmoticon.tabTitles[0]);
            grid.setAdapter(imageGridAdapter);

            for (int i = 0; i < ConfigEmoticon.tabTitles.length; i++) {

                TabLayout.Tab tab = tabsEmoticon.newTab();
                RelativeLayout tab_style = new RelativeLayout(CollageActivity.this);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relativeLayoutParams.height = heightMenu + heightMenu / 2;
                relativeLayoutParams.width = heightMenu + heightMenu / 2;
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tab_style.setLayoutParams(relativeLayoutParams);
                tab_style.setGravity(RelativeLayout.CENTER_IN_PARENT);
                ImageView imgTab = new ImageView(this);
                relativeLayoutParams.width = relativeLayoutParams.height = heightMenu;
                imgTab.setLayoutParams(relativeLayoutParams);
                imgTab.setImageResource(ConfigEmoticon.tabTitles[i][2]);
                imgTab.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tab_style.addView(imgTab);
                tab.setCustomView(tab_style);
                tabsEmoticon.addTab(tab);

            }
            tabsEmoticon.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int pos = tab.getPosition();
                    // Swaps in the selected set's images and its file prefix; styleName must
                    // follow the tab so that a grid tap names a file of the shown set.
                    imageGridAdapter.setListEmoticonAdapter(ConfigEmoticon.tabTitles[pos]);
                    imageGridAdapter.notifyDataSetChanged();
                    styleName = listStyleName[pos];
                    grid.setAdapter(imageGridAdapter);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Grid position i selects asset file styleName followed by i + 1.
                    addStickerView(styleName, i);
                    dialogEmoticon.dismiss();
                }
            });
        }
    }

    private String styleName = "";

    /**
     * Copies the emoticon asset to a temp file, decodes it, resamples it to at most the screen
     * height and adds it as a new sticker in edit mode. Any failure along the way is logged and no
     * sticker is added, because addView comes after the bitmap work.
     */
    public void addStickerView(String style, int index) {
        final StickerViewEdit view = new StickerViewEdit(CollageActivity.this);
        try {
            String stickerName = style + (index + 1);
            String nameFileCopy = copyFileFromAssets(Config.ICON, stickerName);
            Bitmap bitmap = getBitmapFromFileAsset(nameFileCopy);
            int max = ConfigLibs.SCREENHEIGHT;
            Bitmap bitmapResize = UtilLibs.resampleImage(bitmap, max);
            view.setBitmap(bitmapResize);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlMainSticker.addView(view, lp);
            final ItemView itemView = new ItemView(view, bitmapResize);
            setCurrentEdit(view);
            view.setOperationListener(new StickerViewEdit.OperationListener() {
                @Override
                public void onDeleteClick() {
                    rlMainSticker.removeView(itemView.view);
                }

                @Override
                public void onEdit(StickerViewEdit view2) {
                    mCurrentView.setInEdit(false);
                    mCurrentView = view2;
                    mCurrentView.setInEdit(true);
                    collageView.unselectShapes();
                }

                @Override
                public void onTop(StickerViewEdit view2) {
                    rlMainSticker.removeView(itemView.view);
                    rlMainSticker.addView(view2, lp);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "-- error resize bitmap  in addStickerView function");
        }
    }

    /**
     * Copies an asset to temp.png in the app's data directory and returns that path. Every call
     * writes the same file, so each copy overwrites the previous one. If opening the asset fails,
     * the path is still empty and "" is returned.
     */
    private String copyFileFromAssets(String folder, String name) {
        String fileTmp = "";
        try {
            InputStream in = getAssets().open(folder + name);
            fileTmp = "/data/data/" + this.getPackageName() + "/temp.png";
            OutputStream out = new FileOutputStream(fileTmp);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return fileTmp;
    }

    /**
     * Decodes the temp file as ARGB_8888; BitmapFactory returns null for a missing or unreadable
     * file, and callers receive that null.
     */
    private Bitmap getBitmapFromFileAsset(String fileTmp) {

        File imgFile = new File(fileTmp);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), option);

    }

    /**
     * Keeps the single-edit rule: the previous sticker leaves edit mode before the new one enters
     * it.
     */
    private void setCurrentEdit(StickerViewEdit mCurrentView) {
        if (this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }
        this.mCurrentView = mCurrentView;
        mCurrentView.setInEdit(true);

    }


    /**
     * Builds the pattern dialog. With no patterns only the empty dialog exists and
     * showDialogPattern shows a toast instead. Otherwise tab position indexes patternList, and a
     * grid tap turns the picked drawable id into its resource entry name, copies the asset with
     * that name from the pattern folder and installs it as the background.
     */
    private void buildDialogPattern() {
        patternList = ConfigPattern.getPatternObjectList();
        dialogPattern = new MaterialDialog.Builder(this)
                .title(R.string.strTitlePatternDialog)
                .titleColor(ContextCompat.getColor(this, R.color.textColorPrimary))
                .customView(R.layout.layout_emoticon, false)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        if (patternList.size() > 0) {
            listsCurrentPattern = patternList.get(0).getListimages();
            View customView = dialogPattern.getCustomView();
            if (customView != null) {
                final GridView grid = customView.findViewById(R.id.gridPageFragment);
                int width = (ConfigLibs.SCREENWIDTH - 5 * dp(2)) / 4;

                grid.setNumColumns(4);
                grid.setColumnWidth(width);

                final TabLayout tabsEmoticon = customView.findViewById(R.id.tabsEmoticon);
                // Fixed mode gives every pattern tab the same width with no scrolling.
                tabsEmoticon.setTabMode(TabLayout.MODE_FIXED);
                ViewGroup.LayoutParams params = tabsEmoticon.getLayoutParams();
                params.height = heightMenu + heightMenu / 2;

                final ResourceGridAdapter resourceGridAdapter = new ResourceGridAdapter(this, listsCurrentPattern, width);
                grid.setAdapter(resourceGridAdapter);
                for (int i = 0; i < patternList.size(); i++) {
                    TabLayout.Tab tab = tabsEmoticon.newTab();
                    RelativeLayout tab_style = new RelativeLayout(CollageActivity.this);
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    relativeLayoutParams.height = heightMenu + heightMenu / 2;
                    relativeLayoutParams.width = heightMenu + heightMenu / 2;
                    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    tab_style.setLayoutParams(relativeLayoutParams);
                    tab_style.setGravity(RelativeLayout.CENTER_IN_PARENT);
                    ImageView imgTab = new ImageView(this);
                    relativeLayoutParams.width = relativeLayoutParams.height = heightMenu;
                    imgTab.setLayoutParams(relativeLayoutParams);
                    imgTab.setImageResource(patternList.get(i).getThumbnail());
                    imgTab.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tab_style.addView(imgTab);
                    tab.setCustomView(tab_style);
                    tabsEmoticon.addTab(tab);
                }
                tabsEmoticon.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int pos = tab.getPosition();
                        listsCurrentPattern = patternList.get(pos).getListimages();
                        resourceGridAdapter.setListPatternAdapter(listsCurrentPattern);
                        grid.setAdapter(resourceGridAdapter);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Log.e(TAG, "ideal" + position);
                        // The entry name is the resource name without type or package, and the
                        // asset file is looked up under exactly that name.
                        String resName = getResources().getResourceEntryName(listsCurrentPattern[position]);
                        Log.e(TAG, "name = " + resName);
                        String file = copyFileFromAssets(Config.PATTERN, resName);
                        getBitmapFromFileResource(file);
                        dialogPattern.dismiss();
                    }

                });
            }
        }
    }

    // copy a raw resource into app data so it can be decoded as a file
    private String copyFile(int id) {
        // Same temp.png path as copyFileFromAssets, so the two methods overwrite each other's
        // file; "" is returned only when opening the raw resource fails.
        String fileTmp = "";
        Resources res = this.getResources();
        try {
            InputStream in = res.openRawResource(id);
            fileTmp = "/data/data/" + this.getPackageName() + "/temp.png";
            OutputStream out = new FileOutputStream(fileTmp);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return fileTmp;
    }

    // get bitmap from file resource
    private void getBitmapFromFileResource(String fileTmp) {
        // Scales the decoded pattern to the screen width, switches to pattern mode and installs
        // the image as the patternPaint shader; id 0 is not PATTERN_SENTINEL, so the bitmap path
        // is taken.
        File imgFile = new File(fileTmp);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), option);
        Bitmap scaleBitmap = scaleBitmap(myBitmap, ConfigLibs.SCREENWIDTH);
        setBackgroundMode();
        collageView.setPatternPaint(0, scaleBitmap);
        dialogPattern.dismiss();
    }

    /**
     * Posts to the text view's UI queue so that it can be called from a background thread; it
     * shows "percent/100%" and moves progressBar's secondary progress.
     */
    public void setPercent(final TextView txtPercent, final int percent) {
        txtPercent.post(new Runnable() {
            @Override
            public void run() {
                txtPercent.setText(percent + "/100%");
                progressBar.setSecondaryProgress(percent);
            }
        });
    }

    /**
     * Shows a crop dialog over the original photo of the selected shape; OK replaces that shape's
     * bitmap in the current layout with the crop. It needs shapeIndex >= 0, which holds while the
     * tool bar is showing.
     */
    private void showDialogCrop() {
        MaterialDialog dialog = new MaterialDialog.Builder(CollageActivity.this)
                .title(R.string.strCrop)
                .titleColor(ContextCompat.getColor(CollageActivity.this, R.color.colorPrimary))
                .customView(R.layout.layout_cropview, false)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        bitmapTmp = cropImageView.getCroppedImage();
                        collageView.shapeLayoutList.get(collageView.currentCollageIndex).shapeArr[shapeIndex].setBitmap(bitmapTmp, isScrapBook);
                        collageView.invalidate();
                    }
                })
                .show();
        // cropImageView is assigned after show returns, and the OK callback reads it only later,
        // when the button is pressed.
        final View customView = dialog.getCustomView();
        if (customView != null) {
            cropImageView = customView.findViewById(R.id.cropImageView);
            cropImageView.setImageBitmap(mBitmapList[shapeIndex]);
        }

    }

    /**
     * Shows a progress message, takes the active sticker out of edit mode so its handles are not
     * saved, and renders in the background. On completion an empty path produces a failure toast;
     * otherwise the file is registered with the media store, isSave is set, and after the
     * interstitial ad closes or fails, PreviewActivity opens with the file path.
     */
    private void savePhoto() {
        showLoading("Saving image ...");
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean isSuccess) {
                filePath = collageView.saveBitmap(mainWidth, mainHeight);
            }

            @Override
            public void onCompleted() {
                if (filePath.isEmpty()) {
                    dismissLoading();
                    showToastCenter(getString(R.string.strSaveFail));
                    return;
                }
                isSave = true;
                updateMedia(filePath);
                dismissLoading();
                showAdmobFullWithListener(new BaseAppCompat.AdLoadListener() {
                    @Override
                    public void onAdFailOrClose() {

                        Intent mIntent = new Intent(CollageActivity.this, PreviewActivity.class);
                        mIntent.putExtra(Config.URI_BURFER, filePath);
                        startActivity(mIntent);
                    }
                });
            }
        });
    }

    /**
     * Request code 200 replaces the blur source with a picked gallery image and blurs it;
     * FILTER_RESULT applies the filtered bitmap to the selected shape. Any result other than OK is
     * only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    Uri selectedImage = data.getData();
                    try {
                        // If reading the image fails, bitmapBachGround keeps its previous value
                        // and the blur below uses that.
                        bitmapBachGround = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    collageView.setBlurBitmap(progressBlur,false);
                    break;

                case FILTER_RESULT:
                    collageView.updateFilter();
                    break;

            }
        } else {
            Log.e(TAG, "RESULT_CANLCE");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks that no pointer is being tracked for dragging.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Applies pinch zoom to the selected shape. getScaleFactor is the ratio since the previous
     * event, for example 1.05 when the finger span grows from 200 to 210px, so each event scales
     * the shape a little further. Each step is clamped to 0.1 to 5.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (shapeIndex < 0) {
                return true;
            }
            collageView.mScaleFactor = detector.getScaleFactor();
            collageView.mScaleFactor = Math.max(0.10f, Math.min(collageView.mScaleFactor, 5.0f));
            collageView.scaleShape = collageView.shapeLayoutList.get(collageView.currentCollageIndex).shapeArr[shapeIndex];
            if (isScrapBook) {
                collageView.scaleShape.bitmapMatrixScaleScrapBook(collageView.mScaleFactor, collageView.mScaleFactor);
            } else {
                // Collage shapes scale about the centre of their bounds, while scrapbook shapes
                // use their own scaling method.
                collageView.scaleShape.bitmapMatrixScale(collageView.mScaleFactor, collageView.mScaleFactor, collageView.scaleShape.bounds.centerX(), collageView.scaleShape.bounds.centerY());
            }
            collageView.invalidate();
            collageView.requestLayout();
            return true;
        }
    }

    /**
     * A confirmed single tap only logs; selection happens on the tap-up.
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(DEBUG_TAG, "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(DEBUG_TAG, "onSingleTapUp: ");
            // A tap that started on a scrapbook cross icon is left to ACTION_UP, which opens the
            // delete dialog instead of changing the selection.
            if (!collageView.isOnCross) {
                collageView.selectCurrentShape(e.getX(), e.getY(), true);
            }
            return true;
        }
    }

    /**
     * Draws the background, the shapes of the current layout and an optional frame, and turns
     * touches into selection, dragging, rotating and scaling. It reads the activity's fields
     * directly and is created only after the photos are decoded, because its constructor needs
     * mBitmapList.
     */
    class CollageView extends View {

        /**
         * id that makes setPatternPaint drop the bitmap shader and paint plain white.
         */
        public static final int PATTERN_SENTINEL = -1;
        private static final int UPPER_SIZE_LIMIT = 2048;
        /**
         * Background modes: solid colour or bitmap pattern, cropped blur, or blur with nested
         * inset copies.
         */
        public static final int BACKGROUND_PATTERN = 0;
        public static final int BACKGROUND_BLUR = 1;
        public static final int BACKGROUND_CASCADE = 2;
        /**
         * blurRectSrc is the part of blurBitmap cropped to the chosen ratio; it is drawn into the
         * drawing area.
         */
        public RectF blurRectDst = new RectF();
        public Rect blurRectSrc = new Rect();

        /**
         * A scrapbook shape whose scale is under this value may still grow but not shrink.
         */
        float MIN_ZOOM = 0.1f;
        Paint paint;
        Paint borderPaint;
        RectF topLeft, topRight, bottomLeft, bottomRight;
        Paint patternPaint;
        Bitmap patternBitmap;
        Bitmap frameBitmap;
        RectF frameRect;

        Paint circlePaint;
        /**
         * Strips around the drawing area, repainted gray in scrapbook mode to hide anything
         * dragged outside it.
         */
        RectF left = new RectF(), right = new RectF(), above = new RectF(), bottom = new RectF();
        /**
         * One ShapeLayout per layout variant for the current photo count; every layout has the
         * same number of shapes, and index j refers to the same photo in each of them.
         */
        List<ShapeLayout> shapeLayoutList = new ArrayList<>();
        int currentCollageIndex;
        float mLastTouchX;
        float mLastTouchY;
        /**
         * Pointer id used for drag deltas; it moves to the other finger when the active one lifts.
         */
        private int mActivePointerId = INVALID_POINTER_ID;
        Matrix identityMatrix;
        /**
         * Uniform scale about the centre of the drawing area, taken from the size seekbar and
         * applied to the canvas in collage mode only.
         */
        Matrix sizeMatrix = new Matrix();
        Bitmap blurBitmap;
        RectF drawingAreaRect;
        /**
         * Top-left corner of the drawing area in view pixels, computed by calculateOffset and
         * passed to every Shape.
         */
        int offsetX;
        int offsetY;
        /**
         * Last padding value, applied again after ratio and layout changes.
         */
        float paddingDistance;
        /**
         * Scrapbook handle drag state: the last touch point used for scaling and the last angle
         * used for rotation.
         */
        PointF zoomStart = new PointF();
        float startAngle = 0;
        /**
         * Angle last reported by the two-finger rotation detector; it is reset to 0 when a pointer
         * lifts.
         */
        float finalAngle;
        float cornerRadius = 0.0f;
        Paint paintGray;
        ScaleGestureDetector mScaleDetector;
        GestureDetectorCompat mTouchDetector;

        float mScaleFactor = 1.f;
        /**
         * Smallest shape distance per layout, in the same order as shapeLayoutList; setPathPadding
         * scales its inset by it.
         */
        ArrayList<Float> smallestDistanceList = new ArrayList<>();
        /**
         * Reused buffer for reading a shape's matrix when syncing mScaleFactor.
         */
        float[] matrixValues = new float[9];
        /**
         * shapeIndex at the last ACTION_DOWN; a tap on the already selected shape deselects it.
         */
        int previousIndex;
        public int screenWidth;
        public int screenHeight;
        /**
         * Scale currently in sizeMatrix, 1 when unscaled; onDraw and saveBitmap divide layer
         * bounds by it.
         */
        float sizeScale = 1.0f;
        /**
         * Number of nested blur copies drawn in cascade mode; onDraw and saveBitmap fill
         * cascadeRectArray up to this count.
         */
        public int cascadeNumber = 4;
        RectF[] cascadeRectArray = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};

        final float RATIO_CONSTANT = 1.25f;
        float cascadeOffsetX = 120;
        float cascadeOffsetY = 120;
        int animSizeSeekbarProgress = 0;
        /**
         * animationLimit and animHalfTime shape the triangle wave in animSize: 31 and 31 / 2 + 1 =
         * 16.
         */
        int animationLimit = 31;
        int animHalfTime = animationLimit / 2 + 1;
        int backgroundMode = BACKGROUND_PATTERN;
        boolean isInCircle = false, isOnCross = false;
        Shape scaleShape;
        boolean move = false;
        /**
         * xscale and yscale are written by getRatio; the drawing area is screen width times each.
         */
        float xscale = 1.f;
        float yscale = 1.f;
        private GPUImageView mImageViewFilter;
        private TabLayout tabFilter;
        private float[] pts;
        /**
         * Mask resources a MaskPair can name; a mask's position here also indexes the
         * maskBitmapArray cache.
         */
        int[] maskResIdList = new int[]{R.mipmap.ahihi_mask_butterfly, R.mipmap.ahihi_mask_cloud, R.mipmap.ahihi_mask_clover, R.mipmap.ahihi_mask_leaf,
                R.mipmap.ahihi_mask_left_foot, R.mipmap.ahihi_mask_diamond, R.mipmap.ahihi_mask_santa, R.mipmap.ahihi_mask_snowman, R.mipmap.ahihi_mask_paw,
                R.mipmap.ahihi_mask_egg, R.mipmap.ahihi_mask_twitter, R.mipmap.ahihi_mask_circle, R.mipmap.ahihi_mask_hexagon, R.mipmap.ahihi_mask_heart};

        /**
         * Scrapbook two-finger rotation: each callback rotates the selected shape by the change
         * since the previous callback, then stores the new angle.
         */
        RotationGestureDetector.OnRotationGestureListener rotateListener = new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void OnRotation(RotationGestureDetector rotationDetector) {
                if (shapeIndex >= 0) {
                    float angle = rotationDetector.getAngle();
                    scaleShape = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex];
                    scaleShape.bitmapMatrixRotate(finalAngle - angle);
                    finalAngle = angle;
                    invalidate();
                    requestLayout();
                }
            }
        };

        /**
         * Lazy cache of ALPHA_8 masks, kept across layout rebuilds so each mask is decoded once.
         */
        Bitmap[] maskBitmapArray;


        /**
         * Sets up paints, gesture detectors and offsets, then builds every layout for the loaded
         * photos on a square of side width.
         */
        public CollageView(Context context, final int width, final int height) {
            super(context);
            paint = new Paint();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(ContextCompat.getColor(CollageActivity.this, R.color.colorAccent));
            borderPaint.setStyle(Paint.Style.STROKE);
            // Stroke used to outline the selected shape in collage mode.
            borderPaint.setStrokeWidth(10);
            this.screenWidth = width;
            this.screenHeight = height;
            circlePaint = new Paint();
            circlePaint.setColor(Color.RED);
            identityMatrix = new Matrix();
            identityMatrix.reset();
            topLeft = new RectF(0, 0, width * 0.5f, height * 0.5f);
            topRight = new RectF(width * 0.5f, height * 0.0f, width * 1.0f, height * 0.5f);
            bottomLeft = new RectF(0, height * 0.5f, width * 0.5f, height * 1.0f);
            bottomRight = new RectF(width * 0.5f, height * 0.5f, width * 1.0f, height * 1.0f);


            final Path topLeftPath = new Path();
            final Path topRightPath = new Path();
            final Path bottomLeftPath = new Path();
            final Path bottomRightPath = new Path();

            topLeftPath.addRect(topLeft, Path.Direction.CCW);
            topRightPath.addRect(topRight, Path.Direction.CCW);
            bottomLeftPath.addRect(bottomLeft, Path.Direction.CCW);
            bottomRightPath.addRect(bottomRight, Path.Direction.CCW);

            mTouchDetector = new GestureDetectorCompat(context, new MyGestureListener());
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            mRotationDetector = new RotationGestureDetector(rotateListener);
            // Must run before createShapeList, because each Shape receives offsetX and offsetY
            // when it is built.
            calculateOffset();
            // done with setting offsets

            patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            patternPaint.setColor(Color.WHITE);
            // Layouts start as squares of the screen width; a later ratio change reshapes them
            // through updateShapeListForRatio.
            createShapeList(mBitmapList.length, width, width);
            drawingAreaRect = new RectF();
            paintGray = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintGray.setColor(ContextCompat.getColor(CollageActivity.this, R.color.colorApp));

        }

        /**
         * Centres the drawing area horizontally, and vertically between the top and bottom bars.
         * At 1080x1920 with a 150px bar and ratio 1:1, offsetX = 0 and offsetY = 150 + ((1920 -
         * 300) - 1080) / 2 = 420; with 9:16, xscale 0.5625 gives offsetX = (int)(1080 - 607.5) / 2
         * = 236.
         */
        private void calculateOffset() {
            PointF p = getRatio();
            offsetX = (int) (mainWidth - p.x * mainWidth) / 2;
            offsetY = (int) (heightMenu + ((mainHeight - heightMenu * 2) - p.y * mainWidth) / 2);
        }

        // Converts a mask bitmap to ALPHA_8 and recycles the source
        private Bitmap convertToAlphaMask(Bitmap b) {
            // Copies only the alpha channel into a new bitmap and recycles the source, so the
            // caller must not use the source afterwards.
            Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
            Canvas c = new Canvas(a);
            c.drawBitmap(b, 0.0f, 0.0f, null);
            b.recycle();

            return a;
        }

        /**
         * Fills shapeLayoutList and smallestDistanceList from Collage.CreateCollage for the photo
         * count. The loop makes one extra pass after the last layout to apply default spacing and
         * size, which needs both lists filled because setPathPadding reads them.
         */
        private void createShapeList(int photoSize, int w, int h) {
            // create a list of ShapeLayout to cycle through
            shapeLayoutList.clear();
            smallestDistanceList.clear();
            Collage collage = Collage.CreateCollage(photoSize, w, w, isScrapBook);
            int shapeLayoutSize = collage.collageLayoutList.get(0).shapeList.size();
            int layoutSize = collage.collageLayoutList.size();
            for (int i = 0; i <= layoutSize; i++) {
                Shape[] shapes;

                if (i >= layoutSize) {
                    if (!isScrapBook) {
                        // set default spacing
                        collagePaddingSize = getResources().getInteger(R.integer.default_ssize_value);
                        // With one photo no padding is applied, and the default size applies only
                        // when exactly one bitmap was loaded.
                        if (photoSize != 1) {
                            setPathPadding(getResources().getInteger(R.integer.default_space_value));
                            setCollageSize(sizeMatrix, collagePaddingSize);
                        } else {
                            if (mBitmapList.length == 1) {
                                setCollageSize(sizeMatrix, collagePaddingSize);
                            }
                        }
                    }
                    break;
                }
                shapes = new Shape[shapeLayoutSize];
                for (int j = 0; j < photoSize; j++) {
                    int maskId = 0, maskIndex;
                    boolean maskIsOn = false;
                    List<MaskPair> maskPairList = collage.collageLayoutList.get(i).maskPairList;
                    if (maskPairList != null && !collage.collageLayoutList.get(i).maskPairList.isEmpty()) {
                        // Every MaskPair is checked, so if several name the same shape index, the
                        // last one decides the mask.
                        for (int k = 0; k < maskPairList.size(); k++) {
                            MaskPair maskPair = maskPairList.get(k);
                            if (j == maskPair.index) {
                                maskIsOn = true;
                                maskId = maskPair.id;
                            }
                        }
                    }

                    if (maskIsOn) {
                        Bitmap maskBitmap = null;
                        maskIndex = getMaskIndex(maskId);
                        // A mask id missing from maskResIdList gives index -1, and the shape is
                        // built with a null mask bitmap.
                        if (maskIndex >= 0) {
                            if (maskBitmapArray == null) {
                                maskBitmapArray = new Bitmap[maskResIdList.length];
                            }
                            if (maskBitmapArray[maskIndex] == null) {
                                maskBitmapArray[maskIndex] = loadMaskBitmap(maskId);
                            }
                            maskBitmap = maskBitmapArray[maskIndex];
                        }

                        shapes[j] = new Shape(collage.collageLayoutList.get(i).shapeList.get(j), mBitmapList[j], null, offsetX, offsetY, maskBitmap, isScrapBook, j, false, btmDelete, btmScale, screenWidth);
                        if (isScrapBook) {
                            shapes[j].initScrapBook(npd);
                        }
                    } else {
                        shapes[j] = new Shape(collage.collageLayoutList.get(i).shapeList.get(j), mBitmapList[j], collage.collageLayoutList.get(i).getexceptionIndex(j), offsetX, offsetY, isScrapBook, j, false, btmDelete, btmScale, screenWidth);
                        if (isScrapBook) {
                            shapes[j].initScrapBook(npd);
                        }
                    }
                }
                // Appended in layout order, so the distance at index i belongs to layout i.
                smallestDistanceList.add(smallestDistance(shapes));
                ShapeLayout shapeLayout = new ShapeLayout(shapes);
                shapeLayout.setClearIndex(collage.collageLayoutList.get(i).getClearIndex());
                shapeLayoutList.add(shapeLayout);
            }
        }

        /**
         * Removes the photo at index and rebuilds every layout for one photo fewer. Passes 0 to
         * size - 1 collect the surviving bitmaps in order; the final pass recycles the removed
         * photo's bitmaps, creates layouts for the new count, resets the style tabs and returns.
         */
        private void deleteBitmap(int index, final int w, final int h) {
            Shape[] st = shapeLayoutList.get(0).shapeArr;
            if (index < 0 || index >= shapeLayoutList.get(0).shapeArr.length) {
                return;
            }
            int newNum = shapeLayoutList.get(0).shapeArr.length - 1;
            final Bitmap[] bitmapList = new Bitmap[newNum];
            final Bitmap[] mBitList = new Bitmap[bitmapList.length];
            // size is the shape count before deletion, so removing one of 3 gives newNum 2 and
            // size 3.
            final int size = bitmapList.length + 1;
            int currentPos = 0;
            for (int i = 0; i <= size; i++) {
                Shape[] shapes;
                if (i >= size) {
                    // Move bitmaps
                    mBitmapList[index].recycle();
                    // Both the removed source photo and the removed shape's displayed bitmap are
                    // recycled before the old layouts are discarded.
                    shapeLayoutList.get(0).shapeArr[index].getBitmap().recycle();
                    shapeLayoutList.clear();
                    smallestDistanceList.clear();

                    // Create new views
                    Collage collage = Collage.CreateCollage(newNum, w, w, isScrapBook);
                    // Shapes are built from bitmapList, the displayed bitmaps, so filters and
                    // crops on the surviving shapes carry over.
                    int shapeLayoutListSize = collage.collageLayoutList.get(0).shapeList.size();
                    mBitmapList = mBitList;
                    int layoutSize = collage.collageLayoutList.size();
                    for (int k = 0; k <= layoutSize; k++) {
                        if (k == layoutSize) {
                            currentCollageIndex = 0;
                            // Layout 0 becomes active and the style tabs are replaced with the
                            // icon set for the new count.
                            posStyle = newNum - 1;
                            tabsStyle.removeAllTabs();
                            addTabStyle(Collage.collageIconArray[newNum - 1]);
                            if (!isScrapBook) {
                                updateShapeListForRatio(w, h);
                            }
                            unselectShapes();
                            invalidate();
                            // For a single remaining photo padding drops to 0, and the default
                            // size applies when the user has not scaled the collage.
                            if (newNum == 1) {
                                setPathPadding(0);
                                if (sizeScale == 1.0f && !isScrapBook) {
                                    collagePaddingSize = getResources().getInteger(R.integer.default_ssize_value);
                                    setCollageSize(sizeMatrix, collagePaddingSize);
                                }
                            }
                            return;
                        }
                        shapes = new Shape[shapeLayoutListSize];

                        for (int j = 0; j < size - 1; j++) {
                            int maskId = 0, maskIndex;
                            boolean maskIsOn = false;

                            List<MaskPair> maskPairList = collage.collageLayoutList.get(k).maskPairList;
                            if (maskPairList != null && !collage.collageLayoutList.get(k).maskPairList.isEmpty()) {

                                for (int l = 0; l < maskPairList.size(); ++l) {
                                    MaskPair maskPair = maskPairList.get(l);
                                    if (j == maskPair.index) {
                                        maskIsOn = true;
                                        maskId = maskPair.id;
                                    }
                                }
                            }

                            if (maskIsOn) {
                                Bitmap maskBitmap = null;
                                maskIndex = getMaskIndex(maskId);
                                if (maskIndex >= 0) {
                                    if (maskBitmapArray == null) {
                                        maskBitmapArray = new Bitmap[maskResIdList.length];
                                    }
                                    if (maskBitmapArray[maskIndex] == null) {
                                        maskBitmapArray[maskIndex] = loadMaskBitmap(maskId);
                                    }
                                    maskBitmap = maskBitmapArray[maskIndex];
                                }

                                shapes[j] = new Shape(collage.collageLayoutList.get(k).shapeList.get(j), bitmapList[j], null, offsetX, offsetY, maskBitmap, isScrapBook, j, true, btmDelete, btmScale, screenWidth);
                                if (isScrapBook) {
                                    shapes[j].initScrapBook(npd);
                                }
                            } else {
                                shapes[j] = new Shape(collage.collageLayoutList.get(k).shapeList.get(j), bitmapList[j], collage.collageLayoutList.get(k).getexceptionIndex(j), offsetX, offsetY, isScrapBook, j, true, btmDelete, btmScale, screenWidth);
                                if (isScrapBook) {
                                    shapes[j].initScrapBook(npd);
                                }
                            }
                        }
                        if (isScrapBook) {
                            int msize = st.length;
                            for (int n = 0; n < msize; n++) {
                                // In scrapbook mode every surviving photo keeps its transform:
                                // shapes before the removed index keep their slot and later ones
                                // move down one, so removing index 1 of 3 copies st[0] to
                                // shapes[0] and st[2] to shapes[1].
                                if (n < index) shapes[n].bitmapMatrix.set(st[n].bitmapMatrix);
                                if (n > index) shapes[n - 1].bitmapMatrix.set(st[n].bitmapMatrix);
                            }
                        }
                        ShapeLayout shapeLayout = new ShapeLayout(shapes);
                        shapeLayout.setClearIndex(collage.collageLayoutList.get(k).getClearIndex());
                        shapeLayoutList.add(shapeLayout);

                        smallestDistanceList.add(smallestDistance(shapes));
                    }

                }
                // Collection step: every index except the removed one is copied in order, for both
                // the displayed and the source bitmaps.
                if (i != index) {
                    bitmapList[currentPos] = shapeLayoutList.get(0).shapeArr[i].getBitmap();
                    mBitList[currentPos] = CollageActivity.this.mBitmapList[i];
                    currentPos++;
                }
            }
        }

        /**
         * Dispatches to the scrapbook or collage hit test.
         */
        private void selectCurrentShape(float endX, float endY, boolean isClickAction) {
            if (isScrapBook) {
                selectCurrentShapeScrapBook(endX, endY, isClickAction);
            } else {
                selectCurrentShapeCollage(endX, endY, isClickAction);
            }
        }

        /**
         * Hit-tests the point against each shape's region; when regions overlap the last match
         * wins, and a miss leaves shapeIndex unchanged. In swap mode a hit on a different shape
         * swaps photos with the previous selection; otherwise tapping the selected shape again
         * deselects it and a new hit shows the tool bar.
         */
        private void selectCurrentShapeCollage(float fX, float fY, boolean isFromTouched) {
            int swap = shapeIndex;
            for (int i = 0; i < shapeLayoutList.get(currentCollageIndex).shapeArr.length; ++i) {
                if (shapeLayoutList.get(currentCollageIndex).shapeArr[i].region.contains((int) fX, (int) fY)) {
                    shapeIndex = i;
                }
            }


            if (CollageActivity.this.swapMode) {
                if (swap != shapeIndex && swap > -1 && shapeIndex > -1) {
                    swapBitmaps(shapeIndex, swap);
                    swapMode = false;
                }
            } else {
                if (previousIndex == shapeIndex) {
                    unselectShapes();
                } else {
                    if (shapeLayoutList.get(0).shapeArr.length > 0) {
                        currentState = MenuState.TOOLS;
                        showHideItemTools();
                        if (mCurrentView != null) {
                            mCurrentView.setInEdit(false);
                        }
                    }
                }
            }

            // mScaleFactor is synced from the new selection's matrix x-scale so that pinch zoom
            // continues from its current value.
            if (shapeIndex >= 0) {
                Shape shape = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex];
                shape.bitmapMatrixGetValues(matrixValues);
                mScaleFactor = matrixValues[Matrix.MSCALE_X];
            }
            //Force onDraw() to repaint
            postInvalidate();
        }

        /**
         * Tests from the last shape down, because later shapes draw on top, and takes the first
         * hit. A new hit is moved to the end of shapeArr, mBitmapList and parameterList, so it
         * draws on top and shapeIndex becomes the last index: with four shapes, hitting index 1
         * gives the order 0, 2, 3, 1. A miss clears the selection.
         */
        private void selectCurrentShapeScrapBook(float fX, float fY, boolean isFromTouched) {
            final int size = shapeLayoutList.get(currentCollageIndex).shapeArr.length;
            int latestIndex = size - 1;
            boolean hit = false;
            for (int i = latestIndex; i >= 0; --i) {
                if (shapeLayoutList.get(currentCollageIndex).shapeArr[i].isScrapBookSelected(fX, fY)) {
                    shapeIndex = i;
                    hit = true;
                    break;
                }
            }
            if (previousIndex == shapeIndex) {
                unselectShapes();
            } else {
                if (hit) {
                    if (shapeIndex >= 0 && shapeIndex < size) {
                        Shape shape = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex];
                        Bitmap bitmap = mBitmapList[shapeIndex];
                        Parameter parameter = parameterList[shapeIndex];
                        for (int i = 0; i < size; i++) {
                            if (i >= shapeIndex) {
                                if (i < latestIndex) {
                                    shapeLayoutList.get(currentCollageIndex).shapeArr[i] = shapeLayoutList.get(currentCollageIndex).shapeArr[i + 1];
                                    mBitmapList[i] = mBitmapList[i + 1];
                                    parameterList[i] = parameterList[i + 1];
                                } else {
                                    shapeLayoutList.get(currentCollageIndex).shapeArr[i] = shape;
                                    mBitmapList[i] = bitmap;
                                    parameterList[i] = parameter;
                                }
                            }
                        }
                        shapeIndex = latestIndex;
                        if (shapeLayoutList.get(0).shapeArr.length > 0) {
                            currentState = MenuState.TOOLS;
                            showHideItemTools();
                            if (mCurrentView != null) {
                                mCurrentView.setInEdit(false);
                            }
                        }
                    }
                } else {
                    unselectShapes();
                }
            }
            if (shapeIndex >= 0) {
                Shape shape = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex];
                shape.bitmapMatrixGetValues(matrixValues);
                mScaleFactor = matrixValues[Matrix.MSCALE_X];
            }
            //Force onDraw() to repaint
            postInvalidate();
        }

        /**
         * Rebuilds sizeMatrix as a uniform scale about the centre of the drawing area. At ratio
         * 1:1 with offsets (0, 420) and width 1080 the pivot is (540, 960), and progress 40 gives
         * a scale of 0.8.
         */
        private void setCollageSize(final Matrix sizeMatrix, int progress) {
            sizeMatrix.reset();
            sizeScale = calculateSize(progress);
            float fx = (offsetX + offsetX + mainWidth * xscale) / 2.0f, fy = (offsetY + offsetY + mainWidth * yscale) / 2.0f;
            sizeMatrix.postScale(sizeScale, sizeScale, fx, fy);
            invalidate();
        }

        /**
         * progress is a float, so the division keeps fractions: 0 gives 1.0 and 100 gives 0.5.
         */
        private float calculateSize(float progress) {
            return 1.0f - progress / 200;

        }

        /**
         * One CornerPathEffect is shared by the shapes of the current layout only;
         * setCurrentCollageIndex applies it again after a layout switch.
         */
        private void setCornerRadius(float progress) {
            cornerRadius = progress;
            final CornerPathEffect cornerPathEffect = new CornerPathEffect(progress);
            for (int i = 0; i < shapeLayoutList.get(currentCollageIndex).shapeArr.length; i++) {
                shapeLayoutList.get(currentCollageIndex).shapeArr[i].setRadius(cornerPathEffect);
            }
            postInvalidate();
        }

        private void setPathPadding(float progress) {
            paddingDistance = progress;
            // The inset is progress / 250 of the layout's smallest distance: progress 25 with a
            // smallest distance of 400 gives 40.
            for (int i = 0; i < shapeLayoutList.get(currentCollageIndex).shapeArr.length; i++) {
                // percentage * the smallest distance between two points
                shapeLayoutList.get(currentCollageIndex).shapeArr[i].scalePath((progress / 250) * smallestDistanceList.get(currentCollageIndex), screenWidth, screenWidth);
            }
            postInvalidate();
        }

        /**
         * Does nothing without a selection; Shape interprets the code.
         */
        private void setShapeScaleMatrix(int factor) {
            if (shapeIndex >= 0) {
                Shape currentShape = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex];
                currentShape.setScaleMatrix(factor);
                invalidate();
            }
        }

        /**
         * Exchanges the displayed bitmaps of the two shape slots in every layout, taking them from
         * layout 0, and also swaps the source photos and parameters so that a later filter or crop
         * reads the right photo. The selection is cleared afterwards.
         */
        private void swapBitmaps(int from, int to) {
            Bitmap bm1 = shapeLayoutList.get(0).shapeArr[from].getBitmap();
            Bitmap bm2 = shapeLayoutList.get(0).shapeArr[to].getBitmap();
            for (int i = 0; i < shapeLayoutList.size(); i++) {
                shapeLayoutList.get(i).shapeArr[from].setBitmap(bm2, false);
                shapeLayoutList.get(i).shapeArr[to].setBitmap(bm1, false);
            }
            Bitmap temp = mBitmapList[from];
            mBitmapList[from] = mBitmapList[to];
            mBitmapList[to] = temp;
            Parameter pm = parameterList[from];
            parameterList[from] = parameterList[to];
            parameterList[to] = pm;
            unselectShapes();

        }

        /**
         * Regenerates geometry for the same shape count at the new ratio, p.x * w by p.y * w
         * (1080x810 for 4:3 on a 1080-wide screen), and updates each existing shape in place so
         * its bitmap stays. Distances, corner radius, padding and the blur crop are then derived
         * again.
         */
        private void updateShapeListForRatio(int w, int h) {
            int shapeCount = shapeLayoutList.get(0).shapeArr.length;
            PointF p = getRatio();
            calculateOffset();
            Collage collage = Collage.CreateCollage(shapeCount, (int) (p.x * w), (int) (p.y * w), isScrapBook);
            smallestDistanceList.clear();
            if (collage == null) {
                return;
            }
            for (int i = 0; i < shapeLayoutList.size(); i++) {
                // A single-shape layout takes its geometry from the first shape of each new
                // layout.
                if (shapeCount == 1) {
                    shapeLayoutList.get(i).shapeArr[0].changeRatio(collage.collageLayoutList.get(i).shapeList.get(0), null, offsetX, offsetY, isScrapBook, 0, (int) (p.x * w), (int) (p.y * w));
                } else {
                    for (int j = 0; j < shapeCount; j++) {
                        shapeLayoutList.get(i).shapeArr[j].changeRatio(collage.collageLayoutList.get(i).shapeList.get(j), null, offsetX, offsetY, isScrapBook, j, (int) (p.x * w), (int) (p.y * w));
                    }
                }
                smallestDistanceList.add(smallestDistance(shapeLayoutList.get(i).shapeArr));
            }
            setCornerRadius(this.cornerRadius);
            setPathPadding(this.paddingDistance);
            if (this.blurBitmap != null) {
                setBlurRect2(this.blurBitmap.getWidth(), this.blurBitmap.getHeight());
            }
            postInvalidate();
        }

        /**
         * Triangle wave over 0 to 31: indexes up to 15 rise and later ones mirror as 31 - idx, so
         * idx 20 gives the base plus 22 and the peak, base plus 30, occurs at 15 and 16.
         */
        private int animSize(int idx) {
            if (idx >= animHalfTime) {
                idx = this.animationLimit - idx;
            }
            return animSizeSeekbarProgress + idx * 2;
        }

        /**
         * Linear search of the known mask ids; -1 when the id is not in the list.
         */
        private int getMaskIndex(int id) {
            for (int i = 0; i < maskResIdList.length; i++) {
                if (id == maskResIdList[i]) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Normalises mulX:mulY so that the longer side is 1, relative to the screen width. For
         * 2:3, yscale 1.5 exceeds 1, so xscale becomes 0.667 and yscale 1. It also stores both
         * values in fields that onDraw, saveBitmap and setCollageSize read.
         */
        private PointF getRatio() {
            xscale = 1.f;
            yscale = mulY / mulX;
            if (yscale > 1.f) {
                xscale = 1.f / yscale;
                yscale = 1.f;
            }
            return new PointF(xscale, yscale);
        }

        /**
         * Decodes the mask resource and keeps only its alpha channel.
         */
        private Bitmap loadMaskBitmap(int maskId) {

            return convertToAlphaMask(BitmapFactory.decodeResource(getResources(), maskId));
        }

        /**
         * Paints in layers: gray over the whole view, the pattern or blur background inside the
         * drawing area, then in collage mode the size matrix and an offscreen layer for the
         * shapes, an outline around the selected shape, an optional frame, and in scrapbook mode
         * gray strips that cover anything outside the drawing area.
         */
        @Override
        public void onDraw(Canvas canvas) {
            final int w = getWidth();
            final int h = getHeight();
            canvas.save();
            // The drawing area's height also derives from the view width, matching the way layouts
            // are sized.
            drawingAreaRect.set(offsetX, offsetY, offsetX + xscale * w, offsetY + yscale * w);
            canvas.drawPaint(paintGray);
            if (backgroundMode == BACKGROUND_CASCADE) {
                // Each nested copy is inset by 120 / (n + 1) on every side; with n = 4 each step
                // is 24px.
                float d = cascadeOffsetX / (cascadeNumber + 1);
                float dby = cascadeOffsetY / (cascadeNumber + 1);
                for (int i = 0; i < cascadeNumber; i++) {
                    cascadeRectArray[i].set(offsetX + d * (i + 1), offsetY + dby * (i + 1), offsetX + xscale * w - (d * (i + 1)), offsetY + yscale * w - (dby * (i + 1)));
                }
            }
            if (backgroundMode == BACKGROUND_PATTERN) {
                canvas.drawRect(drawingAreaRect, patternPaint);

            }
            if (blurBitmap != null && !blurBitmap.isRecycled() && (backgroundMode == BACKGROUND_BLUR) || (backgroundMode == BACKGROUND_CASCADE)) {
                blurRectDst.set(drawingAreaRect);
                canvas.drawBitmap(blurBitmap, blurRectSrc, blurRectDst, paint);
                if (backgroundMode == BACKGROUND_CASCADE) {
                    for (int i = 0; i < cascadeNumber; i++) {
                        canvas.drawBitmap(blurBitmap, blurRectSrc, cascadeRectArray[i], paint);
                    }
                }
            }

            if (!isScrapBook) {
                canvas.setMatrix(sizeMatrix);
            }
            // Stays 0 in scrapbook mode, where no layer is opened.
            int layerId = 0; // result returned by saveLayer()
            if (!isScrapBook) {
                layerId = canvas.saveLayer(0, 0, w / sizeScale, h / sizeScale, null, Canvas.ALL_SAVE_FLAG);
            }

            for (int a = 0; a < shapeLayoutList.get(currentCollageIndex).shapeArr.length; ++a) {
                // The layout's clear index marks the one shape drawn in clear mode.
                boolean clearMode = (a == shapeLayoutList.get(currentCollageIndex).getClearIndex());
                if (isScrapBook) {
                    boolean isShapeSelected = (a == shapeIndex);
                    shapeLayoutList.get(currentCollageIndex).shapeArr[a].drawShapeForScrapBook(canvas, w, h, isShapeSelected);
                } else {
                    shapeLayoutList.get(currentCollageIndex).shapeArr[a].drawShape(canvas, w, h, layerId, clearMode);
                }
            }
            // The outline is drawn only when there is more than one shape to choose between.
            if (!isScrapBook && shapeIndex >= 0 && shapeLayoutList.get(0).shapeArr.length > 1) {
                canvas.drawRect(shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].bounds, borderPaint);
            }

            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.drawBitmap(frameBitmap, null, frameRect, paint);
            }
            if (isScrapBook) {
                canvas.restore();
                // surrounding
                above.set(0, 0, canvas.getWidth(), drawingAreaRect.top);
                left.set(0, drawingAreaRect.top, drawingAreaRect.left, drawingAreaRect.bottom);
                right.set(drawingAreaRect.right, drawingAreaRect.top, canvas.getWidth(), drawingAreaRect.bottom);
                bottom.set(0, drawingAreaRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(above, paintGray);
                canvas.drawRect(left, paintGray);
                canvas.drawRect(right, paintGray);
                canvas.drawRect(bottom, paintGray);
            }

        }


        /**
         * Every event goes to the scale, tap and, in scrapbook mode, rotation detectors first,
         * then to the manual drag handling below. The method returns true for every event, so the
         * view receives the whole gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Let the ScaleGestureDetector inspect all events.
            mScaleDetector.onTouchEvent(ev);
            // The tap detector's onSingleTapUp makes selections, so this call can change
            // shapeIndex before the switch below reads it.
            mTouchDetector.onTouchEvent(ev);
            if (isScrapBook) {
                mRotationDetector.onTouchEvent(ev);
            }
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    previousIndex = shapeIndex;
                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Save the ID of this pointer (for dragging)
                    mActivePointerId = ev.getPointerId(0);
                    // On a selected scrapbook shape, the down event records the angle to the
                    // shape's mapped centre and whether it landed on the rotate-and-scale handle
                    // or on the delete cross.
                    if (isScrapBook && shapeIndex >= 0) {
                        zoomStart.set(x, y);
                        pts = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].getMappedCenter();
                        if (pts != null) {
                            startAngle = -UtilityBitmap.pointToAngle(x, y, pts[0], pts[1]);
                        }
                        isInCircle = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].isInCircle(x, y);
                        isOnCross = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].isOnCross(x, y);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:

                    // A drag that began on the delete cross moves nothing.
                    if (isOnCross) {
                        break;
                    }
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // Dragging over empty selection first tries to select the shape under the
                    // finger, so a drag can begin without a tap.
                    if (shapeIndex < 0) {
                        selectCurrentShape(x, y, false);
                    }
                    if (shapeIndex >= 0) {
                        if (isScrapBook && isInCircle) {
                            pts = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].getMappedCenter();
                            float angle = -UtilityBitmap.pointToAngle(x, y, pts[0], pts[1]);
                            shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].bitmapMatrixRotate(startAngle - angle);
                            startAngle = angle;
                            // Scale is the ratio of the finger's current to previous distance from
                            // the centre: with the centre at (500, 500), moving from (600, 500) to
                            // (650, 500) gives 150 / 100 = 1.5.
                            float scale = (float) Math.sqrt((x - pts[0]) * (x - pts[0]) + (y - pts[1]) * (y - pts[1])) / (float) Math.sqrt((zoomStart.x - pts[0]) * (zoomStart.x - pts[0]) + (zoomStart.y - pts[1]) * (zoomStart.y - pts[1]));
                            float sf = shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].getScale();
                            // Below MIN_ZOOM only growth is applied; zoomStart moves only when the
                            // scale is applied, so a shrink that is refused accumulates until it
                            // is allowed.
                            if (sf >= MIN_ZOOM || sf < MIN_ZOOM && scale > 1) {
                                shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].bitmapMatrixScaleScrapBook(scale, scale);
                                zoomStart.set(x, y);
                            }
                            invalidate();
                            break;
                        }
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        // Translates by the movement since the last event, then stores the new
                        // point as the next baseline.
                        shapeLayoutList.get(currentCollageIndex).shapeArr[shapeIndex].bitmapMatrixTranslate(dx, dy);
                        mLastTouchX = x;
                        mLastTouchY = y;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mActivePointerId = INVALID_POINTER_ID;
                    if (isOnCross) {
                        // Releasing a drag that began on the cross opens the delete confirmation.
                        createDeleteDialog();
                    }
                    isInCircle = false;
                    isOnCross = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mActivePointerId = INVALID_POINTER_ID;
                    isInCircle = false;
                    isOnCross = false;
                    // falls through to the pointer-up handling

                case MotionEvent.ACTION_POINTER_UP:
                    // finalAngle is reset so that the next rotation gesture starts from zero.
                    finalAngle = 0;
                    final int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(upPointerIndex);

                    // When the tracked finger lifts, tracking moves to the other finger (index 1
                    // if the lifted one was 0, otherwise 0) and its position becomes the drag
                    // baseline, so the shape does not jump.
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;

            }

            return true;
        }

        /**
         * Copies the background source, scales it to a third and blurs it with radius
         * progressBlur; the progress argument only decides whether a nonzero value switches to
         * blur mode with a fresh ratio crop. It also sets BLUR state and refreshes the panels;
         * with no source image it shows a load-failure toast.
         */
        public void setBlurBitmap(int progress, boolean isCascade) {
            Bitmap tmpBm = getNewBitmapBackground();
            tmpBm = getScaleBitmap(tmpBm);
            if (tmpBm != null) {
                currentState = MenuState.BLUR;
                blurBitmap = StackBlur.blurNatively(tmpBm, progressBlur, true);
                if (isCascade) {
                    backgroundMode = BACKGROUND_CASCADE;
                    if (!isScrapBook) {
                        // Cascade mode pushes the size seekbar to its maximum, which passes
                        // through mSeekBarListener and shrinks the collage.
                        seekbarSize.setProgress(seekbarSize.getMax());
                    }
                }
                if(blurBitmap!=null&&!blurBitmap.isRecycled()){
                    if (progress !=0){
                        setBlurRect2(blurBitmap.getWidth(), blurBitmap.getHeight());
                        postInvalidate();
                        backgroundMode = BACKGROUND_BLUR;
                    }
                }
                showHideFunction();

            } else {
                showToastCenter(getString(R.string.strloadFail));
            }
        }

        /**
         * Like setBlurBitmap, but uses the scaled copy unblurred and always switches to blur mode
         * when the copy exists.
         */
        public void setNoBlurBitmap(boolean isCascade) {
            Bitmap tmpBm = getNewBitmapBackground();
            blurBitmap = getScaleBitmap(tmpBm);
            if (blurBitmap != null) {
                if (isCascade) {
                    backgroundMode = BACKGROUND_CASCADE;
                    if (!isScrapBook) {
                        seekbarSize.setProgress(seekbarSize.getMax());
                    }
                }

                if(blurBitmap!=null&&!blurBitmap.isRecycled()){
                        setBlurRect2(blurBitmap.getWidth(), blurBitmap.getHeight());
                        postInvalidate();
                        backgroundMode = BACKGROUND_BLUR;
                    }
                showHideFunction();

            } else {
                showToastCenter(getString(R.string.strloadFail));
            }
        }

        /**
         * Reads the filtered bitmap from the application object into the shape at shapeIndex;
         * mBitmapList keeps the unfiltered photo, so filtering again starts from the original.
         */
        public void updateFilter() {
            bitmapTmp = myApplication.getBitmapFilter();
            shapeLayoutList.get(collageView.currentCollageIndex).shapeArr[shapeIndex].setBitmap(bitmapTmp, false);
            invalidate();
        }

        /**
         * Passes the selected original photo to FilterActivity through the application object; the
         * result arrives in onActivityResult, and updateFilter applies it to the same shapeIndex.
         */
        public void showDialogFilter() {
            Intent intent = new Intent(CollageActivity.this, FilterActivity.class);
            myApplication.setBitmapFilter(mBitmapList[shapeIndex]);
            CollageActivity.this.startActivityForResult(intent, FILTER_RESULT); // not View's hidden one, whose result is lost
        }

        /**
         * Centre-crops a width x height image to mulX:mulY. For 900x600 at 1:1 the image ratio 1.5
         * is wider, so w becomes 600, ow = 150, and the crop is (150, 0, 750, 600).
         */
        private void setBlurRect(float width, float height) {
            float w = width;
            float h = height;
            float desiredRatio = mulX / mulY;
            float imageRatio = w / h;
            if (imageRatio > desiredRatio) {
                w = h * desiredRatio;
            } else {
                h = w / desiredRatio;
            }
            int ow = (int) (width - w) / 2;
            int oh = (int) (height - h) / 2;
            blurRectSrc.set(ow, oh, ow + (int) w, oh + (int) h);
        }

        /**
         * Centre-crops to mulX:mulY starting from the height that the full width would need. For
         * 16:9 on 360x480 that height is 202.5 < 480, so w = 360, oh = (int)(277.5) / 2 = 138, and
         * the crop is (0, 138, 360, 340).
         */
        private void setBlurRect2(float width, float height) {
            float w, h;
            float revRatio = mulY * width / mulX;


            if (revRatio < height) {
                h = revRatio;
                w = width;
            } else {

                w = mulX * height / mulY;
                h = height;
            }

            int ow = (int) (width - w) / 2;
            int oh = (int) (height - h) / 2;
            blurRectSrc.set(ow, oh, ow + (int) w, oh + (int) h);

        }

        /**
         * Wraps an out-of-range index to the other end of the layout list, then applies the corner
         * radius and padding again because those apply only to the current layout's shapes.
         */
        private void setCurrentCollageIndex(int position) {
            this.currentCollageIndex = position;
            if (this.currentCollageIndex >= shapeLayoutList.size()) this.currentCollageIndex = 0;
            if (this.currentCollageIndex < 0)
                this.currentCollageIndex = shapeLayoutList.size() - 1;
            setCornerRadius(this.cornerRadius);
            setPathPadding(this.paddingDistance);
        }

        /**
         * Creates a screen-width square frame rectangle once and recycles any current frame
         * bitmap; a nonzero id only requests a redraw here.
         */
        public void setFrame(int id) {
            if (frameRect == null) {
                frameRect = new RectF(0, 0, screenWidth, screenWidth);
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            if (id != 0) {
                postInvalidate();
            }
        }


        /**
         * Fits a w x h image so that it covers the drawing area and is centred. For a 1080 square
         * and a 2000x1000 image, sX = 0.54 and sY = 1.08, so s = 1.08 gives 2160x1080 and ox =
         * offsetX - 540.
         */
        private void setMatrixCenterEx(Matrix matrix, float w, float h) {
            matrix.reset();
            float sX = (mainWidth * xscale / w), sY = (mainWidth * yscale / h);
            float s = Math.max(sX, sY);
            float ox = offsetX + (mainWidth * xscale - w * s) / 2.0f, oy = offsetY + (mainWidth * yscale - h * s) / 2.0f;
            matrix.postScale(s, s);
            matrix.postTranslate(ox, oy);
        }

        /**
         * PATTERN_SENTINEL resets to plain white; any other id installs the bitmap as a CLAMP
         * shader, so the edge pixels extend past the image. Without a local matrix the shader
         * starts at the canvas origin, not at the drawing area's corner.
         */
        private void setPatternPaint(int id, Bitmap bitmap) {
            if (patternPaint == null) {
                patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                patternPaint.setColor(Color.WHITE);
            }
            if (id == PATTERN_SENTINEL) {
                patternPaint.setShader(null);
                patternPaint.setColor(Color.WHITE);
            } else {
                patternBitmap = bitmap;

                Shader patternShader = new BitmapShader(patternBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                patternPaint.setShader(patternShader);
            }
            postInvalidate();
        }

        /**
         * Removes any pattern shader so that the solid colour shows.
         */
        private void setPatternPaintColor(int c) {
            if (patternPaint == null) {
                patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            patternPaint.setShader(null);
            patternPaint.setColor(c);
            postInvalidate();
        }

        /**
         * Minimum of every shape's own smallest distance; shapes[0] is read first, so the array
         * must not be empty.
         */
        public float smallestDistance(Shape[] shapes) {
            float currentSmallestDistance = shapes[0].smallestDistance();
            for (int i = 0; i < shapes.length; i++) {
                float distance = shapes[i].smallestDistance();
                if (distance < currentSmallestDistance) {
                    currentSmallestDistance = distance;
                }
            }
            return currentSmallestDistance;
        }

        /**
         * SELECT matches no panel, so this hides the tool bar and every panel, shows the main tabs
         * and clears the selection.
         */
        void unselectShapes() {
            currentState = MenuState.SELECT;
            showHideItemTools();
            shapeIndex = -1;
            postInvalidate();
        }

        /**
         * Renders the current layout off-screen at a multiple of the on-screen size and writes it
         * as a PNG. It returns the file path, or "" if writing fails. The scale factor newMaxDim
         * is an integer quotient, at least 1. For example, with a maxDimension of 2048 and a
         * 1080-pixel square, newMaxDim is 1. A 3000-pixel square is saved unscaled, also with 1.
         */
        private String saveBitmap(final int customWidth, final int customHeight) {
            String pathfile = "";
            int maxDimension = UtilityBitmap.maxSizeForSave(CollageActivity.this, UPPER_SIZE_FOR_LOAD);
            // Both output sides are derived from the width, in on-screen units, as on screen: 1080
            // at 4:3 gives 1080x810.
            int tmpW = (int) (xscale * customWidth);
            int tmpH = (int) (yscale * customWidth);
            int newMaxDim = Math.max(1, maxDimension / Math.max(tmpW, tmpH));
            final int justW = tmpW * newMaxDim;
            final int justH = tmpH * newMaxDim;
            // Falls back to the unscaled size if a product is not positive.
            final int wid = (justW > 0) ? justW : tmpW;
            final int hei = (justH > 0) ? justH : tmpH;
            Bitmap collageBitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(collageBitmap);
            ShapeLayout layout = shapeLayoutList.get(currentCollageIndex);
            Matrix ma = new Matrix();
            // The canvas starts scaled by newMaxDim, so the backgrounds below are drawn in
            // on-screen units.
            ma.preScale(newMaxDim, newMaxDim);
            canvas.setMatrix(ma);
            if (backgroundMode == BACKGROUND_PATTERN) {
                canvas.drawRect(0, 0, tmpW, tmpH, patternPaint);
            }

            if (blurBitmap != null && !blurBitmap.isRecycled() && (backgroundMode == BACKGROUND_BLUR) || (backgroundMode == BACKGROUND_CASCADE)) {
                if (backgroundMode == BACKGROUND_CASCADE) {
                    // Cascade insets here use integer division of a quarter of each side: 1080
                    // wide with four copies gives 270 / 5 = 54px per step.
                    float dw = tmpW / 4 / (cascadeNumber + 1);
                    float dh = tmpH / 4 / (cascadeNumber + 1);
                    for (int i = 0; i < cascadeNumber; i++) {
                        cascadeRectArray[i].set(dw * (i + 1), dh * (i + 1), tmpW - (dw * (i + 1)), tmpH - (dh * (i + 1)));
                    }
                }
                RectF dstrect = new RectF(0, 0, tmpW, tmpH);
                if (blurBitmap != null && !blurBitmap.isRecycled())
                    canvas.drawBitmap(blurBitmap, blurRectSrc, dstrect, paint);
                if (backgroundMode == BACKGROUND_CASCADE) {
                    for (int i = 0; i < cascadeNumber; i++) {
                        if (blurBitmap != null && !blurBitmap.isRecycled()) {
                            canvas.drawBitmap(blurBitmap, blurRectSrc, cascadeRectArray[i], paint);
                        }
                    }
                }

            }

            // After the background, the size scale is applied about the output centre and the
            // screen offsets are subtracted first, so a point at (offsetX, offsetY) on screen maps
            // to the scaled output's origin.
            ma.postScale(sizeScale, sizeScale, wid / 2, hei / 2);
            ma.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(ma);

            int layerId = canvas.saveLayer(-customWidth / sizeScale, -customHeight / sizeScale, (offsetX + customWidth / sizeScale), offsetY + customHeight / sizeScale, null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < layout.shapeArr.length; i++) {
                boolean clearMode = (i == layout.getClearIndex());
                if (isScrapBook) {
                    layout.shapeArr[i].drawShapeForScrapBook(canvas, wid, hei, false);
                } else {
                    layout.shapeArr[i].drawShape(canvas, wid, hei, layerId, clearMode);
                }
            }

            // Renders the full-screen container into a bitmap of its size and draws it over the
            // shapes under the current canvas matrix.
            if (rlMainSticker != null && rlMainSticker.getChildCount() != 0) {
                Bitmap mBitmapMainSticker = Bitmap.createBitmap(mMainView.getWidth(), mMainView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvasMainView = new Canvas(mBitmapMainSticker);
                mMainView.draw(mCanvasMainView);
                if (!mBitmapMainSticker.isRecycled()) {
                    canvas.drawBitmap(mBitmapMainSticker, 0, 0, null);
                }
            }
            // Restores the canvas, layer included, to the state before saveLayer.
            canvas.restoreToCount(layerId);

            // Names the file with the current time in milliseconds so that each save gets a new
            // PNG under the configured folder.
            pathfile = Environment.getExternalStorageDirectory()
                    + Config.PATH_FOLDER + "/" + Config.FOLDER_NAME
                    + System.currentTimeMillis() + ".png";
            try {
                File mfile = new File(pathfile);

                FileOutputStream fos = new FileOutputStream(mfile);
                collageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // The output bitmap is recycled after writing; on an IOException the empty path
                // tells onCompleted that the save failed.
                collageBitmap.recycle();

            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                pathfile = "";
            }

            return pathfile;
        }


    }

    /**
     * Returns a filtered copy at a third of the size, roughly 1000x667 for a 3000x2000 input, and
     * recycles the input, so callers pass a copy such as the one from getNewBitmapBackground. null
     * in gives null out.
     */
    protected Bitmap getScaleBitmap(Bitmap tmpBackgroundBitmap) {
        if (tmpBackgroundBitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postScale(1.f / 3, 1.f / 3, 0.f, 0.f);
        Bitmap resizedBitmap = Bitmap.createBitmap(tmpBackgroundBitmap, 0, 0, tmpBackgroundBitmap.getWidth(), tmpBackgroundBitmap.getHeight(), matrix, true);
        tmpBackgroundBitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Blurs the bitmap in place with the platform's intrinsic blur and returns the same object;
     * the intrinsic accepts radii above 0 up to 25.
     */
    protected Bitmap blurRenderScript(Bitmap smallBitmap, int radius) {
        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(rs, smallBitmap);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(input);
        input.copyTo(smallBitmap);
        rs.destroy();
        return smallBitmap;
    }

    /**
     * Returns a mutable copy in the source's pixel config, so that later scaling and recycling
     * leave bitmapBachGround untouched.
     */
    protected Bitmap getNewBitmapBackground() {
        if (bitmapBachGround == null) {
            return null;
        } else {
            return bitmapBachGround.copy(bitmapBachGround.getConfig(), true);
        }
    }


    /**
     * Number of selected photo ids, or 1 when the extras carry no id list.
     */
    private int getCollageSize(Bundle data) {
        long[] idList = data.getLongArray(GalleryActivity.GALLERY_PHOTO_ID_LIST);

        return idList != null ? idList.length : 1;
    }

    /**
     * Decodes the selected photos in the background behind a non-cancelable progress dialog, then
     * builds CollageView and the menus on the main thread. The fields written in doInBackground
     * are read in onPostExecute, which AsyncTask runs after doInBackground completes.
     */
    private class BitmapWorkerTask extends AsyncTask<Bundle, Void, Void> {
        private ProgressDialog progressDialog;
        private Bundle data;
        private int arraySize;


        @Override
        protected Void doInBackground(Bundle... params) {
            // Get from Bundle
            data = params[0];

            // The scrapbook flag is set here, before any view depends on it.
            isScrapBook = data.getBoolean(GalleryActivity.IS_SCRAP_BOOK, false);
            long[] selectedItems = data.getLongArray(GalleryActivity.GALLERY_PHOTO_ID_LIST);
            int[] orientationList = data.getIntArray(GalleryActivity.GALLERY_PHOTO_ORIENTATION_LIST);

            arraySize = 0;

            if (selectedItems != null) {

                arraySize = selectedItems.length;

                mBitmapList = new Bitmap[arraySize];

                // The photo count with a floor of 3 is passed to the size calculation: 2 photos
                // use 3, 5 photos use 5.
                int multiplier = mBitmapList.length >= 3 ? mBitmapList.length : 3;

                int customSize = UtilityBitmap.maxSizeForDimension(CollageActivity.this, multiplier, UPPER_SIZE_FOR_LOAD);
                int fails = 0;
                for (int i = 0; i < arraySize; i++) {

                    // orientationList is indexed in parallel with the ids, so both arrays must
                    // have the same length.
                    final Bitmap bitmap = UtilityBitmap.getScaledBitmapFromId(CollageActivity.this, selectedItems[i], orientationList[i], customSize, isScrapBook);

                    if (bitmap != null) {
                        mBitmapList[i] = bitmap;
                    } else {
                        fails++;
                    }
                }
                // Photos that failed to decode are dropped and the rest compacted in order: 5
                // selected with 1 failure leaves 4.
                if (fails > 0) {
                    Bitmap[] tmpArray = new Bitmap[arraySize - fails];
                    int pos = 0;

                    for (int i = 0; i < arraySize; i++) {
                        if (mBitmapList[i] != null) {
                            tmpArray[pos++] = mBitmapList[i];
                        }
                    }
                    arraySize = arraySize - fails;
                    mBitmapList = tmpArray;
                }
            } else {
                // Without an id list, a single file path from the extras is decoded instead.
                String imagePath = data.getString("selected_image_path");
                if (imagePath != null) {
                    arraySize = 1;
                    mBitmapList = new Bitmap[arraySize];
                    arraySize = 3;
                    int customSize = UtilityBitmap.maxSizeForDimension(CollageActivity.this, arraySize, UPPER_SIZE_FOR_LOAD);
                    mBitmapList[0] = UtilityBitmap.decodeFile(imagePath, customSize, isScrapBook);
                }

            }
            // One fresh Parameter per entry counted in arraySize.
            parameterList = new Parameter[arraySize];
            for (int i = 0; i < parameterList.length; i++) {
                parameterList[i] = new Parameter();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CollageActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();//Show the new progressdialog
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissal sits in a try so that a failure here does not stop the UI setup below.
                progressDialog.dismiss();//Hide progressdialog if it is showing
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No decoded photo, whether from failures or from missing extras, ends the activity
            // with a toast.
            if (arraySize <= 0) {
                showToastCenter(getResources().getString(R.string.strloadFail));
                CollageActivity.this.finish();

            } else {


                // Scrapbook assets are loaded before CollageView is created, because its
                // constructor hands them to every Shape, and the layout thumbnails are hidden
                // since scrapbook mode has no layout tab.
                if (isScrapBook) {
                    tabsStyle.setVisibility(View.GONE);
                    btmDelete = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_delete);
                    btmScale = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_resize);
                    npd = (NinePatchDrawable) ContextCompat.getDrawable(CollageActivity.this, R.mipmap.shadow8);
                }

                collageView = new CollageView(CollageActivity.this, mainWidth, mainHeight);
                rlMainMirror.addView(collageView);
                findViewById(R.id.rlMainMainViewEdit).bringToFront();
                RelativeLayout actionbarCustom = findViewById(R.id.actionbarCustom);
                actionbarCustom.getLayoutParams().height = heightMenu;
                actionbarCustom.bringToFront();
                // The icon set matches the decoded photos, the count the layouts were built for.
                addTabStyle(Collage.collageIconArray[mBitmapList.length - 1]);
                AppBarLayout appbar = findViewById(R.id.appBarLayout);
                appbar.bringToFront();
                addTabLayoutMenu();
                addtabTools();
                findViewById(R.id.admobBannerEdit).bringToFront();
                if (!isScrapBook) {
                    currentState = MenuState.LAYOUT;
                } else {
                    currentState = MenuState.RATIO;
                }
                showHideFunction();
            }

        }

    }
}
