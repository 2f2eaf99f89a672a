package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.BasePagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicPreferences;
import audio.mp3.free.music.player.R;
import skin.ThemeManager;

/**
 * The pages of the player bars' song pager: one page per song of the play queue, with its title
 * and artist; a tap on a page opens the now-playing screen. While swiping between songs is on and
 * the user has not yet switched a song by swiping (the "sliding switch" tip), the pages show a
 * hint to swipe in place of the artist.
 */
public class MusicPagerAdapter extends BasePagerAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;
    private final List<Music> musics = new ArrayList<>();
    private boolean swipeEnabled = true;
    private boolean slidingSwitchOn;

    public MusicPagerAdapter(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
        this.slidingSwitchOn = MusicPreferences.getInstance().isSlidingSwitch();
    }

    /** The songs paged through (the play queue). Shown after {@link #refresh()}. */
    public void setMusics(List<Music> list) {
        musics.clear();
        if (list != null) {
            musics.addAll(list);
        }
    }

    /** The song of page {@code position}, or null out of range. */
    public Music getMusic(int position) {
        return position >= 0 && position < musics.size() ? musics.get(position) : null;
    }

    /** Whether swiping switches songs; the swipe hint shows only then. */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /** Whether the swipe hint is still on. */
    public boolean isSlidingSwitchOn() {
        return slidingSwitchOn;
    }

    /** Turns the swipe hint on or off (off once the user has swiped to a song). */
    public void setSlidingEnabled(boolean enabled) {
        if (slidingSwitchOn != enabled) {
            slidingSwitchOn = enabled;
            notifyItemsChanged();
        }
    }

    /** Shows page {@code position} at once (nothing happens for a position out of range). */
    public void bindPager(LoopViewPager pager, int position) {
        if (pager == null || position < 0 || position >= getCount()) {
            return;
        }
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, false);
        }
    }

    /** Makes all pages again from the songs set last. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Fills the live pages again (after a change of the hint or the swipe setting). */
    public void notifyItemsChanged() {
        for (PageItem item : getPageItems()) {
            bind(item.view, item.getPosition());
        }
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The songs may have changed under every page: they are all made again.
        return POSITION_NONE;
    }

    @Override
    protected View createPageView(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_VERTICAL);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(inflater.getContext());
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(15);
        title.setTag("itemTextColor");
        TextView artist = new TextView(inflater.getContext());
        artist.setSingleLine(true);
        artist.setEllipsize(TextUtils.TruncateAt.END);
        artist.setTextSize(12);
        artist.setTag("itemTextExtraColor");
        page.addView(title);
        page.addView(artist);
        page.setOnClickListener(v -> AndroidUtil.start(activity, MusicPlayActivity.class));
        ThemeManager.getInstance().applyTheme(page);
        bind(page, position);
        return page;
    }

    private void bind(View page, int position) {
        Music music = getMusic(position);
        LinearLayout layout = (LinearLayout) page;
        TextView title = (TextView) layout.getChildAt(0);
        TextView artist = (TextView) layout.getChildAt(1);
        title.setText(music == null ? "" : music.getTitle());
        if (swipeEnabled && slidingSwitchOn && musics.size() > 1) {
            artist.setText(activity.getString(R.string.sliding_switch_tip));
        } else {
            artist.setText(music == null ? "" : music.getArtist());
        }
    }
}
