/*
 * Keeps the music player's settings in the preference store named "music_preference", as one
 * shared instance reached through getInstance. Each setting pairs a getter, which passes its own
 * default when nothing is stored, with a setter under the same key, mostly built by a private key
 * method. Building the instance first hands a fixed list of keys to remove and then stores an
 * install version, which later decides the default of the search-queue setting. Sort order for a
 * set is resolved from a per-set or shared queue key, falling back through global sort keys, and
 * the scan-folder choice is kept as a JSON array string.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collection;

import preference.BasePreferences;
import util.VersionUtils;

public class MusicPreferences extends BasePreferences {

    /**
     * Volatile so a thread that reads a non-null reference on the unlocked path also sees an
     * instance whose construction and install-version write happened before it was published.
     */
    private static volatile MusicPreferences instance;
    /**
     * Keys handed to remove each time an instance is built, which through getInstance happens once
     * per process.
     */
    private static final String[] preferenceKeys = {
            "preference_music_set",
            "preference_music_id",
            "pref_sort_style",
            "preference_sleep_time",
            "preference_sleep_end_time",
            "pref_show_lyric",
            "preference_widget2x2",
            "preference_widget4x1",
            "preference_widget4x1white",
            "preference_last_sliding_index",
            "xiaomi_default_equalizer",
    };

    /**
     * Private so getInstance is the only way in; the removal runs before any getter can read the
     * store through this instance.
     */
    private MusicPreferences() {
        super("music_preference");
        remove(preferenceKeys);
    }

    public static MusicPreferences getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    // Published only once the install version is stored.
                    MusicPreferences preferences = new MusicPreferences();
                    preferences.ensureInstallVersion();
                    instance = preferences;
                }
            }
        }
        return instance;
    }

    /**
     * Writes 572 only when no install version exists, so a value already stored is never
     * overwritten.
     */
    private void ensureInstallVersion() {
        if (!contains("install_version")) {
            putInt("install_version", 572);
        }
    }

    /**
     * The fallback of 100 is seen only when the key is absent; getInstance stores a value before
     * handing out the instance.
     */
    public int getInstallVersion() {
        return getInt("install_version", 100);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    public boolean isIgnore50KMusic() {
        return getBoolean(ignore50KMusicKey(), true);
    }

    public boolean isIgnore60SecondsMusic() {
        return getBoolean(ignore60SecondsMusicKey(), false);
    }

    public int getDefaultZero() {
        return 0;
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey(), false);
    }

    public void setShortcutPermission(boolean value) {
        putBoolean("preference_shortcut_permission", value);
    }

    /**
     * Each page number has its own key (page 2 reads "preference_gide_2"), and each reads true
     * until set otherwise.
     */
    public boolean isGide(int page) {
        return getBoolean(gideKey(page), true);
    }

    public boolean isSleepOptionSelected() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public void setSleepOptionSelected(boolean value) {
        putBoolean(timerAfterPlayKey(), value);
    }

    /**
     * Reads the "setId&position" string written by setMusicProgress and returns {setId, position},
     * e.g. "7&1200" gives {7, 1200}. With nothing stored, or a value that does not split into
     * exactly two parts such as "7&" (split drops the trailing empty part), the result stays {-1,
     * 0}. A part that is not an integer makes Integer.parseInt throw NumberFormatException, which
     * is not caught here.
     */
    public int[] getMusicProgress() {
        String value = getString(musicProgressKey(), null);
        int[] result = {-1, 0};
        if (value != null) {
            String[] items = value.split("&");
            if (items.length == 2) {
                result[0] = Integer.parseInt(items[0]);
                result[1] = Integer.parseInt(items[1]);
            }
        }
        return result;
    }

    /**
     * The stored per-set or queue value wins; the computed default only applies when that key is
     * absent. For RECENT_ADD the default is taken from "pref_sort_recent_add_reverse" if present,
     * else from the global "pref_sort_reverse", else false; every other set skips the recent-add
     * key.
     */
    public boolean isSortReverse(int setId, boolean isQueue) {
        boolean defaultValue = false;
        if (setId == MusicSet.RECENT_ADD) {
            if (contains("pref_sort_recent_add_reverse")) {
                defaultValue = getBoolean("pref_sort_recent_add_reverse", true);
            } else if (contains("pref_sort_reverse")) {
                defaultValue = getBoolean("pref_sort_reverse", false);
            }
        } else if (contains("pref_sort_reverse")) {
            defaultValue = getBoolean("pref_sort_reverse", false);
        }
        return getBoolean(sortReverseKey(setId, isQueue), defaultValue);
    }

    /**
     * Resolves the per-set style, not the shared queue one.
     */
    public String getSortStyle(int setId) {
        return resolveSortStyle(setId, false);
    }

    /**
     * A stored value under sortStyleKey wins; otherwise the default is chosen in order: for
     * RECENT_ADD the recent-add key, then the global "pref_sort_style", then "date"; for other
     * sets the global key if present, else "track" for ALBUM, "title" for any other id of 0 or
     * below, and "custom" for the remaining positive ids. With isQueue true the same fallback
     * applies, but the stored value is read from the single key shared by all sets.
     */
    public String resolveSortStyle(int setId, boolean isQueue) {
        String defaultStyle = "date";
        if (setId == MusicSet.RECENT_ADD) {
            if (contains("pref_sort_recent_add_style")) {
                defaultStyle = getString("pref_sort_recent_add_style", "date");
            } else if (contains("pref_sort_style")) {
                defaultStyle = getString("pref_sort_style", "title");
            } else {
                defaultStyle = "date";
            }
        } else if (contains("pref_sort_style")) {
            defaultStyle = getString("pref_sort_style", "title");
        } else if (setId == MusicSet.ALBUM) {
            defaultStyle = "track";
        } else if (setId <= 0) {
            defaultStyle = "title";
        } else {
            defaultStyle = "custom";
        }
        return getString(sortStyleKey(setId, isQueue), defaultStyle);
    }

    /**
     * Writes the per-set key only; setSortStyleFor with isQueue true writes the shared queue key
     * instead.
     */
    public void setSortStyle(int setId, String style) {
        setSortStyleFor(setId, style, false);
    }

    /**
     * With isQueue true the key ignores setId, so every set shares one queue style.
     */
    public void setSortStyleFor(int setId, String style, boolean isQueue) {
        putString(sortStyleKey(setId, isQueue), style);
    }

    public void setSortReverse(int setId, boolean reverse, boolean isQueue) {
        putBoolean(sortReverseKey(setId, isQueue), reverse);
    }

    public boolean isLrcGide() {
        return getBoolean(lrcGideKey(), true);
    }

    public void setLrcGide(boolean value) {
        putBoolean(lrcGideKey(), value);
    }

    public void setGide(int page, boolean value) {
        putBoolean(gideKey(page), value);
    }

    public int getSleepOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setSleepOperation(int value) {
        putInt(afterTimerOperationKey(), value);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    public void setAlbumSortStyle(String style) {
        putString(albumSortStyleKey(), style);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(albumSortReverseKey(), reverse);
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String style) {
        putString(artistSortStyleKey(), style);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(artistSortReverseKey(), reverse);
    }

    /**
     * One stored value per set type, 0 until set.
     */
    public int getViewAs(int setType) {
        return getInt(viewAsKey(setType), 0);
    }

    public void setViewAs(int setType, int viewAs) {
        putInt(viewAsKey(setType), viewAs);
    }

    public float getPlaySpeed() {
        return getFloat(playSpeedKey(), 1.0f);
    }

    public void setPlaySpeed(float value) {
        putFloat(playSpeedKey(), value);
    }

    /**
     * With nothing stored, the lock screen is on exactly when VersionUtils.isHighVersion() returns
     * false.
     */
    public boolean isLockScreen() {
        return getBoolean(lockScreenKey(), !VersionUtils.isHighVersion());
    }

    public boolean isDriveWarning() {
        return getBoolean(driveWarningKey(), true);
    }

    public void setDriveWarning(boolean value) {
        putBoolean(driveWarningKey(), value);
    }

    public boolean isClickAddQueue() {
        return getBoolean(clickAddQueueKey(), false);
    }

    public boolean isLockPermission() {
        return getBoolean("preference_lock_permission", true);
    }

    public void setLockPermission(boolean value) {
        putBoolean("preference_lock_permission", value);
    }

    public float getPlayPitch() {
        return getFloat(playPitchKey(), 1.0f);
    }

    public void setPlayPitch(float value) {
        putFloat(playPitchKey(), value);
    }

    /**
     * Uses the stored install version to pick the default: 572, as written by
     * ensureInstallVersion, is above 370 and gives 1, while a stored install version of 370 or
     * below gives 0. A value stored under "queue_for_searching" overrides both.
     */
    public int getQueueForSearching() {
        int defaultValue;
        if (getInstallVersion() > 370) {
            defaultValue = 1;
        } else {
            defaultValue = 0;
        }
        return getInt("queue_for_searching", defaultValue);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    /**
     * Defaults to 60 * 1000 = 60000 when not set.
     */
    public int getExcludeMusicDuration() {
        return getInt(excludeMusicDurationKey(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int value) {
        putInt(excludeMusicDurationKey(), value);
    }

    /**
     * Defaults to 50 * 1024 = 51200 when not set.
     */
    public int getExcludeMusicSize() {
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    public void setExcludeMusicSize(int value) {
        putInt(excludeMusicSizeKey(), value);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean value) {
        putBoolean(slidingSwitchKey(), value);
    }

    public void setLockScreenEnabled(boolean value) {
        putBoolean(lockScreenKey(), value);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    public void setTabId(int value) {
        putInt(tabIdKey(), value);
    }

    public void setTab(String value) {
        putString(tabKey(), value);
    }

    public String getTab() {
        return getString(tabKey(), null);
    }

    public int getTabId() {
        return getInt(tabIdKey(), 1);
    }

    public boolean isThemeSelectDialogEnable() {
        return getBoolean(themeSelectDialogEnableKey(), true);
    }

    public void setThemeSelectDialogEnable(boolean value) {
        putBoolean(themeSelectDialogEnableKey(), value);
    }

    public int getPageEffectIndex() {
        return getInt(pageEffectIndexKey(), 0);
    }

    public void setPageEffectIndex(int page) {
        putInt(pageEffectIndexKey(), page);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey(), 0xFFFFDB65);
    }

    public void setLyricColor(int value) {
        putInt(lyricColorKey(), value);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    public void setLyricTextSize(int value) {
        putInt(lyricTextSizeKey(), value);
    }

    public boolean isFirstShowAddCustomThemeTip() {
        return getBoolean(firstShowAddCustomThemeTipKey(), false);
    }

    public void setFirstShowAddCustomThemeTip(boolean value) {
        putBoolean(firstShowAddCustomThemeTipKey(), value);
    }

    /**
     * Clears both per-set keys and both queue keys; since the queue keys are shared, resetting any
     * one set also resets the queue sort for every set.
     */
    public void resetSortSettings(int setId) {
        remove(sortStyleKey(setId, true), sortStyleKey(setId, false), sortReverseKey(setId, true), sortReverseKey(setId, false));
    }

    /**
     * Public so callers can use the per-set key directly, e.g. set 3 gives
     * "preference_show_shuffle_button_3"; isShowShuffleButton reads it with a default of true.
     */
    public String showShuffleButtonKey(int setId) {
        return ("preference_show_shuffle_button_" + setId);
    }

    public boolean isShowShuffleButton(int setId) {
        return getBoolean(showShuffleButtonKey(setId), true);
    }

    public float getDeskLrcAlpha() {
        return getFloat(deskLrcAlphaKey(), 1.0f);
    }

    public void setDeskLrcAlpha(float value) {
        putFloat(deskLrcAlphaKey(), value);
    }

    public int getDeskLrcCustomCurrentColor() {
        return getInt(deskLrcCustomCurrentColorKey(), 0);
    }

    public void setDeskLrcCustomCurrentColor(int value) {
        putInt(deskLrcCustomCurrentColorKey(), value);
    }

    public int getDeskLrcCustomNormalColor() {
        return getInt(deskLrcCustomNormalColorKey(), 0);
    }

    public void setDeskLrcCustomNormalColor(int value) {
        putInt(deskLrcCustomNormalColorKey(), value);
    }

    public int getDeskLrcPresetColor() {
        return getInt(deskLrcPresetColorKey(), 0);
    }

    public void setDeskLrcPresetColor(int value) {
        putInt(deskLrcPresetColorKey(), value);
    }

    public int getDeskLrcSize() {
        return getInt(deskLrcSizeKey(), 16);
    }

    public void setDeskLrcSize(int value) {
        putInt(deskLrcSizeKey(), value);
    }

    /**
     * The caller's screenHeight is returned until a position has been stored.
     */
    public int getDeskLrcPosition(int screenHeight) {
        return getInt(deskLrcPositionKey(), screenHeight);
    }

    public void setDeskLrcPosition(int value) {
        putInt(deskLrcPositionKey(), value);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean value) {
        putBoolean(deskLrcLockKey(), value);
    }

    public String trackClickOperationKey() {
        return "preference_track_click_operation";
    }

    public boolean isTrackClickOperation() {
        return getBoolean(trackClickOperationKey(), false);
    }

    /**
     * Queue calls share one key whatever the set; otherwise the id is appended with no separator,
     * so set 12 gives "pref_sort_reverse12" and set -3 gives "pref_sort_reverse-3".
     */
    private String sortReverseKey(int setId, boolean isQueue) {
        if (isQueue) {
            return "pref_select_sort_reverse";
        }
        return "pref_sort_reverse" + setId;
    }

    /**
     * Same scheme as sortReverseKey: one shared key for the queue, "pref_sort_style" plus the id
     * otherwise. The bare "pref_sort_style" read in resolveSortStyle as the global fallback is
     * distinct from every per-set key, because those always carry the id.
     */
    private String sortStyleKey(int setId, boolean isQueue) {
        if (isQueue) {
            return "pref_music_select_sort_style";
        }
        return "pref_sort_style" + setId;
    }

    private String lrcGideKey() {
        return "preference_lrc_gide";
    }

    private String gideKey(int page) {
        return "preference_gide_" + page;
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    private String viewAsKey(int setType) {
        return "preference_view_as" + setType;
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    private String playPitchKey() {
        return "preference_play_pitch";
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    private String ignore50KMusicKey() {
        return "pref_ignore_50K_music";
    }

    private String ignore60SecondsMusicKey() {
        return "pref_ignore_60seconds_music";
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    /**
     * The select variant and the plain folder list keep separate reverse flags.
     */
    private String folderSortReverseKey(boolean isSelect) {
        if (isSelect) {
            return "pref_select_folder_sort_reverse";
        }
        return "pref_folder_sort_reverse";
    }

    private String selectFolderSortStyleKey() {
        return "pref_select_folder_sort_style";
    }

    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    private String themeSelectDialogEnableKey() {
        return "preference_theme_select_dialog_enable";
    }

    private String tabKey() {
        return "preference_tab";
    }

    private String tabIdKey() {
        return "preference_tab_id";
    }

    private String playModeKey() {
        return "preference_play_mode";
    }

    private String pageEffectIndexKey() {
        return "preference_page_effect_index";
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    public int getPlayMode() {
        return getInt(playModeKey(), 1);
    }

    public void setPlayMode(int playMode) {
        putInt(playModeKey(), playMode);
    }

    /**
     * Select mode and the plain folder list keep separate styles, both read back with "name" as
     * the default.
     */
    public void setFolderSortStyle(String style, boolean isSelect) {
        putString(isSelect ? selectFolderSortStyleKey() : folderSortStyleKey(), style);
    }

    public String getFolderSortStyle(boolean isSelect) {
        return
                isSelect ? getString(selectFolderSortStyleKey(), "name") : getString(folderSortStyleKey(), "name");
    }

    public void setFolderSortReverse(boolean reverse, boolean isSelect) {
        putBoolean(folderSortReverseKey(isSelect), reverse);
    }

    public boolean isFolderSortReverse(boolean isSelect) {
        return getBoolean(folderSortReverseKey(isSelect), false);
    }

    public void setShakeLevel(float value) {
        putFloat(shakeLevelKey(), value);
    }

    public void setLockTimeFormat(int value) {
        putInt(lockTimeFormatKey(), value);
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    public float getShakeLevel() {
        return getFloat(shakeLevelKey(), 0.5f);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    public void setShakeChangeMusic(boolean value) {
        putBoolean(shakeChangeMusicKey(), value);
    }

    public void setIgnoreRingtone(boolean value) {
        putBoolean(ignoreRingtoneKey(), value);
    }

    public void setIgnore50KMusic(boolean value) {
        putBoolean(ignore50KMusicKey(), value);
    }

    public void setIgnore60SecondsMusic(boolean value) {
        putBoolean(ignore60SecondsMusicKey(), value);
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 0);
    }

    public void setPlaylistAddPosition(int value) {
        putInt(playlistAddPositionKey(), value);
    }

    /**
     * Stored as "setId&position" so getMusicProgress can split it on '&'.
     */
    public void setMusicProgress(int setId, int position) {
        putString(musicProgressKey(), setId + "&" + position);
    }

    public long getMaxPlaylistTime() {
        return getLong(maxPlaylistTimeKey(), 0L);
    }

    public void setMaxPlaylistTime(long value) {
        putLong(maxPlaylistTimeKey(), value);
    }

    public void setShowDesktopLyrics(boolean value) {
        putBoolean(showDesktopLyricsKey(), value);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    public void setVolumeFade(boolean value) {
        putBoolean(volumeFadeKey(), value);
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    private String deskLrcCustomCurrentColorKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String deskLrcCustomNormalColorKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String deskLrcPresetColorKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    private String firstShowAddCustomThemeTipKey() {
        return "preference_first_show_add_custom_theme_tip";
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    public void setFirstStart(boolean value) {
        putBoolean(firstStartKey(), value);
    }

    public boolean isFirstStart() {
        return getBoolean(firstStartKey(), true);
    }

    public boolean isShortcutPermission() {
        return getBoolean("preference_shortcut_permission", true);
    }

    /**
     * The folders last chosen in ScanSettingActivity, in their chosen order; the scan keeps only
     * songs below them. Empty (never chosen, or nothing ticked) means the whole device.
     */
    public ArrayList<String> getScanFolders() {
        ArrayList<String> folders = new ArrayList<>();
        try {
            // An absent key reads as "[]" and yields an empty list; if parsing fails midway,
            // entries already added are dropped by clear, so the result is all or nothing.
            JSONArray array = new JSONArray(getString("preference_scan_folders", "[]"));
            for (int i = 0; i < array.length(); i++) {
                folders.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A damaged value counts as no choice: the whole device is scanned.
            folders.clear();
        }
        return folders;
    }

    /** Keeps the folder choice for the next scans (a JSON array, so any path survives intact). */
    public void setScanFolders(Collection<String> folders) {
        // new JSONArray(Collection) keeps the collection's iteration order, which getScanFolders
        // reads back in the same order.
        putString("preference_scan_folders", new JSONArray(folders).toString());
    }
}
