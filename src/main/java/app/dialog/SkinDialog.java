/*
 * Lets the user pick a color theme from a horizontal list whose tiles preview a theme as soon as
 * it is tapped, by handing it to ThemeManager. The current theme is remembered when the content
 * view is built. OK sets confirmed, and any other way of closing makes onDismiss put the
 * remembered theme back. Themes come from the theme factory's category groups, flattened into one
 * adapter list. Picture themes that need a download show a progress view driven by DownloadHelper
 * events. The dialog listens to ThemeManager from content creation until onDestroyView and
 * restyles itself in onThemeChanged.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import app.config.MusicSetLabelHelper;
import app.theme.ThemeCategory;
import app.theme.ThemePreferenceFactory;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import ui.ActivityCallback;
import ui.StyledDialog;

import image.ImageLoader;

import util.MusicHelper;
import util.ToastUtil;

import skin.DialogBinder;
import skin.OverlayDrawable;
import skin.ThemeManager;

import config.ConfigCallback;
import config.ConfigResult;

import download.DownloadListener;

import data.BackgroundTask;

import fetch.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

public class SkinDialog extends StyledDialog implements View.OnClickListener, ActivityCallback {

    private ThemeAdapter themeAdapter;
    private LinearLayoutManager layoutManager;
    private TextView okButton, cancelButton;
    /**
     * The theme in force when the content view was built, restored on dismissal unless the choice
     * was confirmed.
     */
    private DialogBinder originalTheme;
    /**
     * Set only by the OK button, so any close other than OK leaves it false.
     */
    private boolean confirmed = false;

    /**
     * theme.prepare runs off the UI thread; setTheme is posted back to the UI thread because it
     * restyles views.
     */
    private void applyDownloadedTheme(final DefaultColorTheme theme) {
        // Null themes are ignored. If prepare returns false, a failure toast is shown instead of
        // switching.
        if (theme != null) {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (theme.prepare(activity)) {
                        ((BaseActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().setTheme(theme);
                            }
                        });
                    } else {
                        ToastUtil.show(activity, R.string.failed);
                    }
                }
            });
        }
    }

    /**
     * One tile. Tapping the tile applies its theme, tapping the progress view starts a download,
     * and download callbacks for the bound theme's image path update the progress view.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView themeImage, checkImage;
        private DownloadProgressView progressView;
        private DefaultColorTheme theme;
        /**
         * The adapter index recorded at each bind.
         */
        int position;

        ThemeViewHolder(View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.theme_image);
            checkImage = itemView.findViewById(R.id.theme_check);
            itemView.setOnClickListener(this);
            progressView = itemView.findViewById(R.id.theme_progress);
            progressView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String key, long current, long total) {
            // The key check drops events for any path other than that of the theme currently
            // bound, since a rebound holder can still hear downloads it registered for earlier.
            if (theme instanceof PictureColorTheme && MusicHelper.isEqual(key, theme.getImagePath())) {
                progressView.setState(DownloadHelper.STATE_LOADING);
                // Float division gives the fraction done: 512 of 2048 reads 0.25.
                progressView.setProgress((float) current / (float) total);
            }
        }

        @Override
        public void onDownloadStart(String key) {
            if (theme instanceof PictureColorTheme && MusicHelper.isEqual(key, theme.getImagePath())) {
                progressView.setState(DownloadHelper.STATE_LOADING);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String key, int errorType) {
            if (theme instanceof PictureColorTheme && MusicHelper.isEqual(key, theme.getImagePath())) {
                // Error type 0 marks the view ready with a success toast, and 1 resets it with a
                // failure toast. Any other value resets it and shows the label helper's download
                // error.
                if (errorType == 0) {
                    progressView.setState(DownloadHelper.STATE_READY);
                    ToastUtil.show(activity, R.string.download_succeed);
                } else if (errorType == 1) {
                    progressView.setState(DownloadHelper.STATE_NONE);
                    ToastUtil.show(activity, R.string.download_failed);
                } else {
                    progressView.setState(DownloadHelper.STATE_NONE);
                    MusicSetLabelHelper.showDownloadError(activity);
                }
            }
        }

        void bindTheme(DefaultColorTheme theme, int index) {
            this.position = index;
            this.theme = theme;
            // The styled preview can be a Drawable, a resource id, or any other object, which is
            // passed to ImageLoader.load with a default picture as placeholder.
            Object drawable = theme.getStyledDrawable(1);
            if (drawable instanceof Drawable) {
                ImageLoader.setDrawable(themeImage, (Drawable) drawable);
            } else if (drawable instanceof Integer) {
                ImageLoader.setResource(themeImage, (Integer) drawable);
            } else {
                ImageLoader.load(themeImage, drawable, R.drawable.default_pic_v);
            }
            // The check mark shows only on the tile equal to the current theme, and onThemeChanged
            // rebinds every tile so the mark follows a new choice.
            checkImage.setVisibility(ThemeManager.getInstance().getCurrentTheme().equals(theme) ? View.VISIBLE : View.GONE);
            // A type 2 theme is cast to PictureColorTheme. Only background type 3 takes its state
            // from DownloadHelper and registers this holder for that path; every other theme is
            // marked ready at once.
            if (theme.getType() == 2) {
                PictureColorTheme picture = (PictureColorTheme) theme;
                if (picture.getBackgroundType() == 3) {
                    progressView.setState(DownloadHelper.getState(picture.getImagePath()));
                    DownloadHelper.addListener(picture.getImagePath(), this);
                } else {
                    progressView.setState(DownloadHelper.STATE_READY);
                }
            } else {
                progressView.setState(DownloadHelper.STATE_READY);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == progressView) {
                // A download starts only when the state reads 0, and the state is set to waiting
                // before the request is made.
                if (progressView.getState() == 0) {
                    progressView.setState(DownloadHelper.STATE_WAITING);
                    DownloadHelper.download(theme.getImagePath(), this);
                }
            } else {
                // Applying needs state 3, a live host activity and a theme different from the
                // current one, so tapping the current theme does nothing.
                if (progressView.getState() == 3 && !((BaseActivity) activity).isDestroyed() && !ThemeManager.getInstance().getCurrentTheme().equals(theme)) {
                    applyDownloadedTheme(theme);
                }
            }
        }
    }

    private void loadThemeGroups() {
        ThemePreferenceFactory factory = (ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory();
        factory.loadThemes(activity, true, new ConfigCallback() {
            @Override
            public void onResult(ConfigResult result) {
                // Only result code 1 replaces the groups. Any other code leaves the list as it
                // was, which is empty before the first success.
                if (result.getCode() == 1) {
                    List<ThemeCategory> list = (List<ThemeCategory>) result.getData();
                    SkinDialog.this.themeAdapter.setGroups(list);
                }
            }
        });
    }

    private class ThemeAdapter extends RecyclerView.Adapter {
        /**
         * A flat list of every theme across all groups, in group order. It is final, so clear and
         * addAll refill the same instance.
         */
        private final List themes = new ArrayList();
        private List groups;
        private LayoutInflater inflater;

        ThemeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.dialog_skin_item, parent, false);
            return new ThemeViewHolder(itemView);
        }

        /**
         * Null groups empty the list; otherwise each category's themes are appended in order. For
         * example, categories of 3 and 4 themes give 7 tiles, with the second category starting at
         * index 3.
         */
        public void setGroups(List groups) {
            this.groups = groups;
            List items = new ArrayList();
            if (groups != null) {
                for (ThemeCategory category : (List<ThemeCategory>) groups) {
                    items.addAll(category.getThemes());
                }
            }
            themes.clear();
            themes.addAll(items);
            notifyDataSetChanged();
        }

        public void bindTheme(ThemeViewHolder holder, int index) {
            holder.bindTheme((DefaultColorTheme) themes.get(index), index);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTheme((ThemeViewHolder) holder, position);
        }
    }

    public void onServiceConnected() {
    }

    @Override
    public void onThemeChanged(DialogBinder binder) {
        // Restyles the content, the two buttons and every tile so a preview shows at once, then
        // lets the base class run its own handling.
        applyThemeTo(contentView);
        okButton.setTextColor(binder.getThemeColor());
        cancelButton.setTextColor(binder.getThemeColor());
        themeAdapter.notifyDataSetChanged();
        super.onThemeChanged(binder);
    }

    public void onIndexChanged(int index) {
    }

    @Override
    public void onMusicChanged(Music newMusic) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onEvent(Object event) {

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            confirmed = true;
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            confirmed = false;
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener call in createContentView.
        ThemeManager.getInstance().removeListener(this);
        // The tiles listen for their pictures' downloads from bindTheme on; the theme screen
        // lets its listener go the same way when it closes.
        DownloadHelper.release();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restore the theme shown before the dialog unless the choice was confirmed
        if (originalTheme != null && !confirmed) {
            ThemeManager.getInstance().setTheme(originalTheme);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before any tile can be tapped, so every preview reaches onThemeChanged.
        ThemeManager.getInstance().addListener(this);
        View view = inflater.inflate(R.layout.dialog_skin, null);

        okButton = view.findViewById(R.id.dialog_button_ok);
        cancelButton = view.findViewById(R.id.dialog_button_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Horizontal layout, not reversed.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(themeAdapter = new ThemeAdapter(getLayoutInflater()));

        // Captured before the theme list loads, so no preview can run first.
        originalTheme = ThemeManager.getInstance().getCurrentTheme();
        loadThemeGroups();

        return view;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        DialogBinder binder = ThemeManager.getInstance().getCurrentTheme();
        Drawable original = binder.getBackgroundDrawable();
        OverlayDrawable drawable = new OverlayDrawable(original);
        // A faint white overlay on dark themes and a faint black one on light themes, drawn over
        // the current theme's background.
        drawable.setOverlayColor(binder.isDark() ? 0x1affffff : 0x1a000000);
        return drawable;
    }
}
