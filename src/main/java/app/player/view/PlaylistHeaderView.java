/*
 * Inflates the header of the playlist list, with rows for favourites, recently added, recently
 * played and most played, a playlist count and an add button, and handles their taps. Each count
 * setter stores the number and shows it as "(n)". The menu taps copy the stored number into the
 * MusicSet given to MusicSetMenuDialog, so the counts should be set before those taps. The
 * constructor registers this object on all nine tappable views, and onClick dispatches on the view
 * id.
 */
package app.player.view;

import android.view.View;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.dialog.MusicSetMenuDialog;
import app.dialog.PlaylistNameDialog;

import app.config.ActionGuard;
import app.config.MusicSetUtil;

import util.ConnectivityUtil;

public class PlaylistHeaderView implements View.OnClickListener {

    /**
     * Last value from setFavoriteCount, copied into the set for the favourites menu dialog; the
     * other three stored counts serve their own menus the same way.
     */
    private int favoriteCount;

    private BaseActivity activity;

    private View headerView;

    private TextView favoriteCountView;

    private int mostPlayCount;

    private TextView mostPlayCountView;

    private TextView listCountView;

    private int recentAddCount;

    private TextView recentAddCountView;

    private int recentPlayCount;

    private TextView recentPlayCountView;

    /**
     * Inflated with no parent, so the root's layout_ attributes are not applied; the caller adds
     * getHeaderView() to a container.
     */
    public PlaylistHeaderView(BaseActivity activity) {
        this.activity = activity;
        this.headerView = activity.getLayoutInflater().inflate(R.layout.fragment_playlist_header, null);
        this.favoriteCountView = (TextView) headerView.findViewById(R.id.playlist_favorite_count);
        this.recentAddCountView = (TextView) headerView.findViewById(R.id.playlist_recent_add_count);
        this.recentPlayCountView = (TextView) headerView.findViewById(R.id.playlist_recent_play_count);
        this.mostPlayCountView = (TextView) headerView.findViewById(R.id.playlist_most_play_count);
        this.listCountView = (TextView) headerView.findViewById(R.id.playlist_list_count);
        headerView.findViewById(R.id.playlist_favorite).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_favorite_menu).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_recent_add).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_recent_add_menu).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_recent_play).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_recent_play_menu).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_most_play).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_most_play_menu).setOnClickListener(this);
        headerView.findViewById(R.id.playlist_list_add).setOnClickListener(this);
    }

    /**
     * The getters return the stored values, which stay 0 until the matching setter runs.
     */
    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getMostPlayCount() {
        return mostPlayCount;
    }

    public int getRecentAddCount() {
        return recentAddCount;
    }

    public int getRecentPlayCount() {
        return recentPlayCount;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Example: 12 is stored and shown as "(12)"; the text is set at once, so the call belongs on
     * the UI thread.
     */
    public void setFavoriteCount(int count) {
        this.favoriteCount = count;
        this.favoriteCountView.setText("(" + count + ")");
    }

    public void setMostPlayCount(int count) {
        this.mostPlayCount = count;
        this.mostPlayCountView.setText("(" + count + ")");
    }

    /**
     * This count is only shown and not stored, as no menu dialog reads it.
     */
    public void setListCount(int count) {
        this.listCountView.setText("(" + count + ")");
    }

    public void setRecentAddCount(int count) {
        this.recentAddCount = count;
        this.recentAddCountView.setText("(" + count + ")");
    }

    public void setRecentPlayCount(int count) {
        this.recentPlayCount = count;
        this.recentPlayCountView.setText("(" + count + ")");
    }

    /**
     * Row taps go through ActionGuard. Menu and add taps pass ConnectivityUtil.isConnected(), the
     * tap debounce, and a too-quick repeat does nothing.
     */
    @Override
    public void onClick(View view) {
        // A row tap builds a fresh set and opens ActivityRelativeAlbum with it. A menu tap builds
        // the same kind of set, gives it the stored count and shows MusicSetMenuDialog.
        switch (view.getId()) {
            case R.id.playlist_favorite:
                ActionGuard.run(this.activity, true, () -> {
                    BaseActivity baseActivity = this.activity;
                    ActivityRelativeAlbum.open(baseActivity, MusicSetUtil.createFavoriteSet(baseActivity), true);
                });
                return;
            case R.id.playlist_favorite_menu:
                if (ConnectivityUtil.isConnected()) {
                    MusicSet musicSet = MusicSetUtil.createFavoriteSet(this.activity);
                    // The count comes from the last setFavoriteCount call, not from the set
                    // itself.
                    musicSet.setMusicCount(this.favoriteCount);
                    MusicSetMenuDialog.newInstance(musicSet).show(this.activity.getSupportFragmentManager(), null);
                    return;
                }
                return;
            // The add button opens PlaylistNameDialog with target 0 when the check passes; it does
            // not change the shown list count.
            case R.id.playlist_list_add:
                if (ConnectivityUtil.isConnected()) {
                    PlaylistNameDialog.withTarget(0).show(this.activity.getSupportFragmentManager(), null);
                    return;
                }
                return;
            case R.id.playlist_most_play:
                ActionGuard.run(this.activity, true, () -> {
                    BaseActivity baseActivity = this.activity;
                    ActivityRelativeAlbum.open(baseActivity, MusicSetUtil.createMostPlayedSet(baseActivity), true);
                });
                return;
            case R.id.playlist_most_play_menu:
                if (ConnectivityUtil.isConnected()) {
                    MusicSet mostPlayedSet = MusicSetUtil.createMostPlayedSet(this.activity);
                    mostPlayedSet.setMusicCount(this.mostPlayCount);
                    MusicSetMenuDialog.newInstance(mostPlayedSet).show(this.activity.getSupportFragmentManager(), null);
                    return;
                }
                return;
            case R.id.playlist_recent_add:
                ActionGuard.run(this.activity, true, () -> {
                    BaseActivity baseActivity = this.activity;
                    ActivityRelativeAlbum.open(baseActivity, MusicSetUtil.createRecentAddSet(baseActivity), true);
                });
                return;
            case R.id.playlist_recent_add_menu:
                if (ConnectivityUtil.isConnected()) {
                    MusicSet recentAddSet = MusicSetUtil.createRecentAddSet(this.activity);
                    recentAddSet.setMusicCount(this.recentAddCount);
                    MusicSetMenuDialog.newInstance(recentAddSet).show(this.activity.getSupportFragmentManager(), null);
                    return;
                }
                return;
            case R.id.playlist_recent_play:
                ActionGuard.run(this.activity, true, () -> {
                    BaseActivity baseActivity = this.activity;
                    ActivityRelativeAlbum.open(baseActivity, MusicSetUtil.createRecentPlaySet(baseActivity), true);
                });
                return;
            case R.id.playlist_recent_play_menu:
                if (ConnectivityUtil.isConnected()) {
                    MusicSet recentPlaySet = MusicSetUtil.createRecentPlaySet(this.activity);
                    recentPlaySet.setMusicCount(this.recentPlayCount);
                    MusicSetMenuDialog.newInstance(recentPlaySet).show(this.activity.getSupportFragmentManager(), null);
                    return;
                }
                return;
            // Any other id, including views not registered in the constructor, is ignored.
            default:
                return;
        }
    }
}
