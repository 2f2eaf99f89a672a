package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.MusicBottomDialog;
import app.dialog.MusicSetSortDialog;
import app.dialog.SortArtistDialog;
import app.fragment.BottomControlFragment;
import app.fragment.PlayControlsFragment;

import model.WidgetInfo;
import player.PlayerManager;
import skin.DialogBinder;
import skin.SkinImageLoader;
import skin.ThemeManager;
import util.ApplicationProvider;
import widget.MusicWidgetProvider;
import widget.TranslucentView;

/**
 * Helpers the app's screens share: the neutral colour of unchecked boxes, web search words,
 * the cache folder, the now-playing panel of the panel screens and their song menus.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * The colour of an unchecked box or icon, the state that shows no accent: Material's
     * secondary black (54 %) for a theme with dark content, secondary white (70 %) otherwise.
     */
    public static int getCheckColor(boolean darkContent) {
        return darkContent ? 0x8A000000 : 0xB3FFFFFF;
    }

    /**
     * Search words for a song: its title, followed by its artist when the artist is known.
     */
    public static String buildKeyword(String title, String artist) {
        String name = title == null ? "" : title.trim();
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            return name;
        }
        return name.isEmpty() ? artist.trim() : name + " " + artist.trim();
    }

    /**
     * The app's private cache folder, for files made to be sent elsewhere (feedback
     * attachments).
     */
    public static String getCachePath() {
        return ApplicationProvider.getInstance().getApplication().getCacheDir().getAbsolutePath();
    }

    /**
     * Fills the now-playing panel of a screen under a sliding-up panel: the mini player bar goes
     * into the first place, the play controls into the second, as on the other panel screens.
     * Called on a fresh start only; after a recreation the fragment manager restores them.
     */
    public static void loadBanner(Activity activity, int... bannerIds) {
        if (!(activity instanceof FragmentActivity) || bannerIds.length < 2) {
            return;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(bannerIds[0], BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                .replace(bannerIds[1], PlayControlsFragment.newInstance(), PlayControlsFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Opens the menu of a song row of a folder list ({@code musics}, the row's folder; {@code
     * anchor}, the row's menu button): the song's bottom sheet, as a song of the music directory.
     */
    public static void showMusicMenu(FragmentActivity activity, List<Music> musics, Music music, View anchor) {
        MusicBottomDialog.newInstance(new MusicSet(MusicSet.DIRECTORY), music)
                .show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The status bar colour of a screen under a sliding-up panel opened by {@code slideOffset}
     * (0 collapsed, 1 expanded): it darkens as the content below is veiled.
     */
    public static int computeStatusBarColor(float slideOffset) {
        return TranslucentView.getVeilColor(slideOffset);
    }

    /**
     * The library changed (songs hidden, folders hidden, ...): the player drops what left it and
     * the open screens reload. May be called off the main thread.
     */
    public static void refresh(Context context) {
        PlayerManager.getInstance().notifyDataChanged();
    }

    /** The app's main screen, which shortcuts and outside requests bring up. */
    public static Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }

    /** Puts the current theme's background picture into view (an ImageView behind a screen). */
    public static void applyBackground(View view) {
        if (view instanceof ImageView) {
            SkinImageLoader.loadSkin((ImageView) view,
                    ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        } else if (view != null) {
            view.setBackground(ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        }
    }

    /**
     * The status bar colour of the multi-select screens: the colour of their title bar, which is
     * the theme's surface over a plain theme and see-through over a picture (so it shows).
     */
    public static int resolveStatusBarColor(Activity activity, DialogBinder theme) {
        return theme.hasSolidBackground() ? theme.getBackgroundColor() : Color.TRANSPARENT;
    }

    /** Opens the sort menu of the songs of {@code set} (the song picker's sort button). */
    public static void showMusicSortMenu(FragmentActivity activity, MusicSet set, View anchor) {
        MusicSetSortDialog.newInstance(set, true).show(activity.getSupportFragmentManager(), null);
    }

    /** The home-screen widgets the app offers, in the order the widget screen lists them. */
    public static List<WidgetInfo> getWidgetList() {
        Context context = ApplicationProvider.getInstance().getApplication();
        List<WidgetInfo> list = new ArrayList<>();
        list.add(new WidgetInfo(MusicWidgetProvider.class,
                context.getString(R.string.widget_music),
                R.drawable.widget_preview_music));
        return list;
    }

    /** Opens the folder sort menu (the song picker's sort button in folder mode). */
    public static void showSetSortMenu(FragmentActivity activity, View anchor) {
        SortArtistDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }
}
