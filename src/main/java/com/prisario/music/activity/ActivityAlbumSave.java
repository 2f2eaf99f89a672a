/*
 * Shows one album image full-screen and lets the user save it to storage. start passes the album
 * URL and a shared-element transition, and initView reads that URL, wires the buttons and calls
 * loadImage. loadImage loads the image through Glide and reports back through onLoadFinished. The
 * int state field is shared by the load callbacks and onClick and gates saving. Clicks do nothing
 * while the image loads or saves, and show a failure toast after a failed load. Otherwise onClick
 * downloads the image on a background task, saves it, and shows a tip with the saved path or the
 * failure text.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import audio.mp3.free.music.player.R;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import tip.TipBuilder;
import tip.TipPosition;
import tip.TipShower;
import tip.TipStyle;

import java.io.File;
import java.util.Arrays;

import com.bumptech.glide.load.DataSource;

import image.ImageFileHelper;

import util.DebugConfig;
import util.ApplicationProvider;
import util.DensityUtil;
import utils.ExceptionUtil;
import util.ToastUtil;
import util.ViewUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import skin.DialogBinder;
import skin.ThemeManager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import player.MusicSetHelper;

import data.BackgroundTask;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private ImageView imageView;
    private View saveButton;
    private View cancelButton;

    /**
     * Set once in initView from the URL suffix; it selects Glide's GIF pipeline in loadImage and
     * is passed to saveAlbumImage when saving.
     */
    private boolean isGif;
    // 0: loading, 1: load failed, 2: loaded, 3: saving
    private int state;

    /**
     * Read from the intent extra in initView; when the extra is absent it is null and isGif stays
     * false.
     */
    private String imageUrl;

    /**
     * Both Glide listeners call this, on success and on failure. The save button is enabled even
     * after a failure, so a click reaches onClick with state 1 and shows the load-failed toast
     * instead of doing nothing.
     */
    private void onLoadFinished(boolean finished) {
        showLoading(false);
        ViewUtil.setGone(progressBar, true);
        // true gives 2 (loaded) and false gives 1 (load failed), the two values onClick branches
        // on.
        state = finished ? 2 : 1;
        saveButton.setEnabled(true);
    }

    /**
     * The transition name must match the one initView sets on imageView, or the shared-element
     * animation has no target view.
     */
    public static void start(Activity activity, View sharedView, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        // The extra key must match the one initView reads; the URL itself comes from
        // ImageFileHelper.getAlbumUrl for this Music.
        intent.putExtra("KEY_IMAGE_URL", ImageFileHelper.getAlbumUrl(music));
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "ActivityAlbumSave").toBundle());
    }

    /**
     * Resets to the loading state before the request starts: the button is disabled, the progress
     * bar is shown and state is 0, so onClick returns early until a listener runs.
     */
    private void loadImage() {
        showLoading(true);
        saveButton.setEnabled(false);
        state = 0;
        ViewUtil.setGone(progressBar, false);
        // asGif makes Glide decode a GifDrawable so the view animates; the other branch uses
        // dontAnimate to skip the fade from the placeholder.
        if (isGif) {
            Glide.with(this).asGif().load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target, boolean b) {
                            onLoadFinished(false);
                            // Returning false lets Glide still put the error drawable into
                            // imageView; true would leave the target untouched.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object o, Target<GifDrawable> target, DataSource dataSource, boolean b) {
                            onLoadFinished(true);
                            // Returning false lets Glide set the loaded resource on imageView as
                            // usual.
                            return false;
                        }
                    }).into(imageView);
        } else {
            Glide.with(this).load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            if (DebugConfig.DEBUG) {
                                Log.e("ActivityAlbumSave", "onLoadFailed :" + ExceptionUtil.getMessage(e));
                            }
                            onLoadFinished(false);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            onLoadFinished(true);
                            return false;
                        }
                    }).into(imageView);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // A plain suffix match, e.g. ".../cover.gif" gives true and ".../cover.jpg" gives false.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (DebugConfig.DEBUG) {
            Log.e("ActivityAlbumSave", "initView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        // Must equal the name start passes to makeSceneTransitionAnimation so the shared element
        // lands on this view.
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // backButton is not declared here; routing it through onBackPressed makes it hide the
        // controls and play the same exit animation as cancel.
        backButton.setOnClickListener(v -> onBackPressed());
        loadImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        // Both buttons get a pill shape: a 1.5dp white stroke over a translucent black fill,
        // wrapped in a white ripple. The ripple's mask uses the same 50dp radius, so the ripple
        // stays inside the rounded outline.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 50.0f);
            int stroke = DensityUtil.dp2px(this, 1.5f);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(stroke, 0xffffffff);
            drawable.setCornerRadius(radius);
            drawable.setColor(0x26000000);

            // RoundRectShape takes eight values, an x and y radius for each corner, so all eight
            // are filled with the same radius.
            float[] radiusArray = new float[8];
            Arrays.fill(radiusArray, radius);
            RoundRectShape shape = new RoundRectShape(radiusArray, null, null);
            ShapeDrawable mask = new ShapeDrawable(shape);

            RippleDrawable rippleDrawable = new RippleDrawable(
                    ColorStateList.valueOf(0x1affffff), drawable, mask);
            view.setBackground(rippleDrawable);
            return true;
        }
        return super.applyTheme(binder, tag, view);
    }

    @Override
    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Hides the progress bar and both buttons before finishing, so only the image shows during
        // the album_save_out exit animation.
        ViewUtil.setGone(progressBar, true);
        ViewUtil.setGone(saveButton, true);
        ViewUtil.setGone(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View v) {
        // Any other view is treated as the save button, since in this file only the save and
        // cancel buttons use this listener.
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
        } else {
            // State 0 means the image is still loading and 3 means a save is running, so repeated
            // taps cannot start a second download; state 1 only reports the failure.
            if (state == 0) {
                return;
            } else if (state == 1) {
                ToastUtil.show(this, R.string.album_load_failed);
                return;
            } else if (state == 3) {
                return;
            }
            // Set before the task is queued, so a second tap while the task waits already sees 3
            // and returns.
            state = 3;
            BackgroundTask.execute(() -> {
                // The task can run after the activity is gone; returning then keeps
                // Glide.with(this) from being called on a destroyed activity, which Glide rejects.
                if (isDestroyed()) {
                    return;
                }
                File file = null;
                try {
                    // downloadOnly fetches the source to a File in Glide's disk cache, and get()
                    // blocks this background thread until it is done; any failure leaves file
                    // null.
                    file = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application application = ApplicationProvider.getInstance().getApplication();
                // A null download or a null result from saveAlbumImage both lead to the
                // load-failed text instead of a saved path.
                String path = file != null ? MusicSetHelper.saveAlbumImage(application, file, isGif) : null;
                String tip = path != null ? getString(R.string.saved_to) + " " + path : getString(R.string.album_load_failed);

                TipShower.show(new TipBuilder(ActivityAlbumSave.this)
                        .setText(tip)
                        .setStyle(new TipStyle()
                                .setBackgroundColor(0xff262626)
                                .setPaddingHorizontal(DensityUtil.dp2px(ActivityAlbumSave.this, 24))
                                .setPaddingVertical(DensityUtil.dp2px(ActivityAlbumSave.this, 6)))
                        .setPosition(new TipPosition()
                                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                                .setOffset(DensityUtil.dp2px(ActivityAlbumSave.this, 92))));
                // Returns to the loaded state so the image can be saved again.
                state = 2;
            });
        }
    }
}
