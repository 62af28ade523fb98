/*
 * Screens extend this activity to get its helpers; it keeps two pieces of state, the current
 * interstitial ad and the current loading dialog. The full-screen ad only shows after
 * loadAdmobFull has run and its ad has loaded, and closing it loads the next one at once. The
 * loading dialog cannot be cancelled by the user, so every showLoading needs a matching
 * dismissLoading. Both image shares build their intent through imageShareIntent, and doBackGround
 * hands its task to an AsyncTask.
 */
package com.draveto.picturegrid.artframe;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.mylibs.asyntask.IDoBackGround;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Random;

/**
 * The helpers every screen shares: banner and interstitial ads, sizes, the storage permission, the
 * album folder, store pages, shares, toasts, the rate and loading dialogs and background work.
 */
public class BaseAppCompat extends AppCompatActivity {
    /**
     * The request code that onRequestPermissionsResult receives for requestStorePermission.
     */
    public static final int REQUEST_STORE_PERMISSION = 100;

    /**
     * Null until loadAdmobFull runs, and replaced by a fresh ad after each one is closed.
     */
    private InterstitialAd interstitialAd;
    /**
     * The one loading dialog held at a time; null when none is shown.
     */
    private MaterialDialog loadingDialog;

    /** Called once a full-screen ad has closed, or when there was none to show. */
    public interface AdLoadListener {
        void onAdFailOrClose();
    }

    /**
     * Passes a listener that does nothing.
     */
    public void addAdmobBaner(int containerId, AdSize adSize) {
        addAdmobBaner(containerId, adSize, new AdListener());
    }

    public void addAdmobBaner(int containerId, AdSize adSize, AdListener adListener) {
        ViewGroup container = findViewById(containerId);
        // A screen whose layout lacks the container simply gets no banner.
        if (container == null) {
            return;
        }
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdListener(adListener);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadAdmobFull() {
        // Each call drops the previous ad object and starts a new load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAdmobFullWithListener(final AdLoadListener listener) {
        // With no loaded ad, or before any loadAdmobFull call, the listener runs at once, so
        // callers always get exactly one callback.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    listener.onAdFailOrClose();
                    // Reloads so the next call has an ad ready.
                    loadAdmobFull();
                }
            });
            interstitialAd.show();
        } else {
            listener.onAdFailOrClose();
        }
    }

    public int dp(int dp) {
        // Rounds to the nearest pixel, e.g. 16 dp at density 2.625 is 42 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public int dpToPx(int dp) {
        return dp(dp);
    }

    public void requestStorePermission() {
        // Asks for both storage permissions together.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORE_PERMISSION);
    }

    /** Makes the folder below external storage, e.g. Config.PATH_FOLDER. */
    public void createFolderLoadData(String folder) {
        File file = new File(Environment.getExternalStorageDirectory(), folder);
        if (!file.isDirectory()) {
            // mkdirs also creates missing parent folders; a failure is ignored.
            file.mkdirs();
        }
    }

    public void shareTextLink(String title, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the store link prefix followed by the package name, the same URL that
        // showDetailApp opens.
        intent.putExtra(Intent.EXTRA_TEXT, ConfigLibs.linkApp + packageName);
        startActivity(Intent.createChooser(intent, title));
    }

    /** The maker's page in the store. */
    public void nextApplicationOther() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigLibs.linkStore + Uri.encode(ConfigLibs.NAME_STORE))));
    }

    public void sentFeedback() {
        // Opens only mail apps, because of the ACTION_SENDTO intent and the mailto URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ConfigLibs.FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(intent);
    }

    /** The store page of that package. */
    public void showDetailApp(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigLibs.linkApp + packageName)));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastCenter(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Asks for a rating once in every {@code oneIn} calls, at random (1: every time). */
    public void showDialogRateRadom(int oneIn) {
        // oneIn must be positive, since Random.nextInt throws on zero or less; with 5, about one
        // call in five shows the dialog.
        if (new Random().nextInt(oneIn) != 0) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.strRateTitle)
                .content(R.string.strRateContent)
                .positiveText(R.string.strRate)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Rating opens this app's own store page.
                        showDetailApp(getPackageName());
                    }
                })
                .show();
    }

    public void showLoading() {
        showLoading(getString(R.string.strLoading));
    }

    public void showLoading(String message) {
        // Closes any dialog still showing so the field never loses track of one.
        dismissLoading();
        loadingDialog = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so this can be called any number of
        // times.
        loadingDialog = null;
    }

    /** onDoBackGround off the main thread, then onCompleted on it. */
    public void doBackGround(final IDoBackGround task) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The task always receives true.
                task.onDoBackGround(true);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread, so the task may update views here.
                task.onCompleted();
            }
        }.execute();
    }

    /** Announces a saved file to the media store. */
    public void updateMedia(String path) {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Scales to the given width, keeping the aspect ratio. */
    public Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // The height keeps the aspect ratio and is never below 1, e.g. 1000x800 at width 500 gives
        // 500x400, and 4000x2 at width 100 gives 100x1.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Shares the image at path with its title and link to the app of that package. */
    public void sentVideoShare(String path, String title, String link, String packageName) {
        Intent intent = imageShareIntent(path, title + " " + link);
        // Targets a single app, such as Config.INSTA; startActivity throws
        // ActivityNotFoundException when no installed app with that package handles the intent.
        intent.setPackage(packageName);
        startActivity(intent);
    }

    /** A chooser with the image at path and the link text. */
    public void shareImageAndText(String path, String packageName, String link) {
        startActivity(Intent.createChooser(imageShareIntent(path, link), getString(R.string.app_name)));
    }

    /** The file goes out through the app's FileProvider, as the manifest's target SDK requires. */
    private Intent imageShareIntent(String path, String text) {
        // The authority must match the provider declared in the manifest, and getUriForFile throws
        // IllegalArgumentException for a path outside that provider's configured folders.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
