package pager;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.viewpager.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;

/**
 * The large previews of the theme screen, one page per theme: the theme's background with a
 * sketch of the play controls in its accent colour.
 */
public class ThemePagerAdapter extends BasePagerAdapter {

    private final LayoutInflater inflater;
    private final List<DefaultColorTheme> themes = new ArrayList<>();

    public ThemePagerAdapter(Activity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    /** Shows {@code themes} (DefaultColorTheme entries) in place of the previous ones. */
    public void setThemes(List themes) {
        this.themes.clear();
        if (themes != null) {
            this.themes.addAll(themes);
        }
        notifyDataSetChanged();
    }

    /** The theme at {@code position}, or null outside the list. */
    public DefaultColorTheme getTheme(int position) {
        return position >= 0 && position < themes.size() ? themes.get(position) : null;
    }

    /** Redraws the pages the pager holds, e.g. after a theme's accent colour changed. */
    public void refreshItems() {
        for (PageItem item : getPageItems()) {
            DefaultColorTheme theme = getTheme(item.getPosition());
            if (theme != null) {
                bind(item.view, theme);
            }
        }
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are made again after setThemes, since the theme at a position may have changed.
        return POSITION_NONE;
    }

    @Override
    protected View createPageView(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.activity_theme_page, container, false);
        bind(view, themes.get(position));
        return view;
    }

    private void bind(View view, DefaultColorTheme theme) {
        ImageView background = view.findViewById(R.id.theme_page_image);
        // Style 2: the preview's shape with the larger corners.
        Object content = theme.getStyledDrawable(2);
        if (content instanceof Drawable) {
            ImageLoader.setDrawable(background, (Drawable) content);
        } else if (content instanceof Integer) {
            ImageLoader.setResource(background, (Integer) content);
        } else {
            ImageLoader.load(background, content, R.drawable.default_pic_v);
        }
        ColorStateList accent = ColorStateList.valueOf(theme.getThemeColor());
        ImageViewCompat.setImageTintList(view.findViewById(R.id.theme_page_play), accent);
        ProgressBar progress = view.findViewById(R.id.theme_page_progress);
        progress.setProgressTintList(accent);
    }
}
