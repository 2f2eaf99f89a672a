/*
 * Finds songs whose file contents are identical and tracks which of them the user has selected.
 * startScan runs Md5ScanTask in the background, which hashes every song in the library with MD5
 * and groups songs that share a digest. Progress and the final groups are posted as DuplicateState
 * through stateLiveData. The selection methods read the posted groups and keep a set of selected
 * songs in selectedLiveData, plus the allChecked flag. They do nothing while the state is still
 * loading, so a scan must finish before selection works.
 */
package app.player.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.DuplicateGroup;
import util.DebugConfig;
import util.ApplicationProvider;
import util.IoUtils;
import util.VersionUtils;
import util.ByteUtils;
import util.CancelSignal;
import data.BackgroundTask;
import data.MusicManager;

public class DuplicateMusicViewModel extends ViewModel {
    /**
     * Starts in the loading state, so observers see loading until a scan posts its result.
     */
    private final MutableLiveData stateLiveData = new MutableLiveData(new DuplicateState(true, null, 0, 0, null));
    private final MutableLiveData selectedLiveData = new MutableLiveData(new LinkedHashSet());
    /**
     * Signal of the latest scan. It is only assigned in startScan, so isScanning reports true from
     * the first scan on.
     */
    private CancelSignal scanTask;
    private boolean allChecked;

    public static final class DuplicateState {
        public final boolean loading;
        public final Music currentMusic;
        public final int progress;
        public final int total;
        public final List<DuplicateGroup> groups;

        DuplicateState(boolean loading, Music currentMusic, int progress, int total, List<DuplicateGroup> groups) {
            this.loading = loading;
            this.currentMusic = currentMusic;
            this.progress = progress;
            this.total = total;
            this.groups = groups;
        }
    }

    private final class Md5ScanTask implements Runnable {
        private final CancelSignal cancelSignal;

        private Md5ScanTask(CancelSignal cancelSignal) {
            this.cancelSignal = cancelSignal;
        }

        /**
         * Under scoped storage the file is read through a MediaStore content URI built from the
         * song id, otherwise through its path. Its bytes go into the digest in 8 KB chunks. Any
         * failure is logged and returns null, which run treats as a song to skip. The stream is
         * closed in every case.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream in = null;
            try {
                if (VersionUtils.isScopedStorage()) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
                    in = contentResolver.openInputStream(uri);
                } else {
                    in = new FileInputStream(music.getPath());
                }

                // Get MD5
                byte[] buffer = new byte[8192];
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int length;
                while ((length = in.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, length);
                }
                return ByteUtils.toHexString(messageDigest.digest());
            } catch (Exception e) {
                DebugConfig.logError("MD5Util", e);
            } finally {
                IoUtils.closeQuietly(in);
            }
            return null;
        }

        @Override
        public void run() {
            List<Music> musics = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS);
            List<DuplicateGroup> duplicateGroups = new ArrayList<>();

            // Find duplicates
            int progress = 0;
            int total = musics.size();
            ContentResolver contentResolver = ApplicationProvider.getInstance().getApplication().getContentResolver();
            if (total > 0) {
                Map<String, DuplicateGroup> groups = new HashMap<>();
                for (Music m : musics) {
                    if (cancelSignal.isCanceled())
                        break;
                    // Progress is posted before each song is hashed, so it counts the songs
                    // already done: with three songs the values are 0, 1 and 2. postValue is used
                    // because this runs off the main thread.
                    stateLiveData.postValue(new DuplicateState(true, m, progress++, total, null));

                    String fileMD5 = computeMd5(contentResolver, m);
                    if (DebugConfig.DEBUG) {
                        Log.e("TAG", "process fileMD5:" + fileMD5);
                    }
                    if (fileMD5 != null) {
                        // The first song with a given digest only opens a group in the map. That
                        // group joins duplicateGroups when a second song matches, and the contains
                        // check keeps a third match from adding it twice. Digests A, B, A, A give
                        // one group of three songs, and the lone B is never reported.
                        DuplicateGroup previous = groups.get(fileMD5);
                        if (previous != null) {
                            if (DebugConfig.DEBUG) {
                                Log.e("TAG", "process :" + previous.getFirst().getTitle());
                            }
                            if (!duplicateGroups.contains(previous))
                                duplicateGroups.add(previous);
                            previous.addMusic(m);
                        } else {
                            groups.put(fileMD5, new DuplicateGroup(m));
                        }
                    }
                }
            }
            for (DuplicateGroup group : duplicateGroups) {
                group.prepare();
            }
            // prepare runs even after a cancel, but the final state is posted only when the scan
            // was not canceled. A scan that startScan replaced therefore does not post its partial
            // groups.
            if (!cancelSignal.isCanceled()) {
                stateLiveData.postValue(new DuplicateState(false, null, 0, total, duplicateGroups));
            }
        }
    }

    @Override
    protected void onCleared() {
        if (scanTask != null) {
            scanTask.cancel();
        }
        super.onCleared();
    }

    public LiveData<DuplicateState> getDuplicateState() {
        return stateLiveData;
    }

    public LiveData<Set<Music>> getSelected() {
        return selectedLiveData;
    }

    public boolean isScanning() {
        return scanTask != null;
    }

    public boolean isSelected(Music music) {
        // The LiveData is raw, hence the unchecked cast. A null set counts as nothing selected.
        Set<Music> musicSet = (Set<Music>) selectedLiveData.getValue();
        if (musicSet == null)
            return false;
        return musicSet.contains(music);
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    /**
     * True only when, in every group, the first song is unselected and every other song is
     * selected. For groups [x, y, z] and [p, q], the set {y, z, q} gives true, while {x, y, z, q}
     * or {y, q} gives false. Selected songs outside the groups do not change the result.
     */
    private boolean computeAllChecked(Set<Music> selectedSet) {
        DuplicateState state = (DuplicateState) stateLiveData.getValue();
        if (state == null || state.loading)
            return false;
        if (state.groups == null || state.groups.isEmpty())
            return false;
        if (selectedSet.isEmpty())
            return false;

        // Compute if all (except for the first) got selected already
        for (DuplicateGroup group : state.groups) {
            int size = group.getCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Music music = group.getMusic(i);
                    if (i == 0) {
                        if (selectedSet.contains(music)) {
                            return false;
                        }
                    } else {
                        if (!selectedSet.contains(music)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the selection at once, then rebuilds the groups on a background thread from the state
     * captured now. Each rebuilt group keeps its tag. A group [x, y, z] where y was deleted
     * becomes [x, z]. The result is posted as a loaded state with a total of 0.
     */
    public void selectDuplicates() {
        Set<Music> selectedSet = (Set<Music>) selectedLiveData.getValue();
        if (selectedSet == null)
            selectedSet = new LinkedHashSet<>();

        // Reset.
        selectedSet.clear();
        allChecked = false;
        selectedLiveData.setValue(selectedSet);

        DuplicateState state = (DuplicateState) stateLiveData.getValue();
        if (state == null || state.loading)
            return;
        if (state.groups == null || state.groups.isEmpty())
            return;

        // Drops musics no longer in the library and groups left with a single music
        BackgroundTask.execute(() -> {
            List<Music> localMusics = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS);
            List<DuplicateGroup> resultGroups = new ArrayList<>();
            for (DuplicateGroup group : state.groups) {
                List<Music> groupMusics = new ArrayList<>();
                for (int i = 0; i < group.getCount(); i++) {
                    Music music = group.getMusic(i);
                    if (localMusics.contains(music))
                        groupMusics.add(music);
                }
                if (groupMusics.size() > 1) {
                    DuplicateGroup newGroup = new DuplicateGroup(groupMusics.get(0));
                    newGroup.setTag(group.getTag());
                    newGroup.setMusics(groupMusics);
                    resultGroups.add(newGroup);
                }
            }
            stateLiveData.postValue(new DuplicateState(false, null, 0, 0, resultGroups));
        });
    }

    public void setSelected(Music music, boolean selected) {
        Set<Music> selectedSet = (Set<Music>) selectedLiveData.getValue();
        if (selectedSet == null)
            selectedSet = new LinkedHashSet<>();

        if (selected) {
            selectedSet.add(music);
        } else {
            selectedSet.remove(music);
        }

        // The same set object is mutated and set again. LiveData notifies observers on every
        // setValue, so the change is still signalled. setValue must be called on the main thread.
        allChecked = computeAllChecked(selectedSet);
        selectedLiveData.setValue(selectedSet);
    }

    /**
     * Cancels the previous scan's signal before starting a new one, so only the newest task posts
     * a final state. Each scan gets its own CancelSignal.
     */
    public void startScan() {
        if (scanTask != null) {
            scanTask.cancel();
        }
        stateLiveData.postValue(new DuplicateState(true, null, 0, 0, null));
        scanTask = new CancelSignal();
        BackgroundTask.execute(new Md5ScanTask(scanTask));
    }

    /**
     * Works as a toggle. When allChecked is set, the selection is cleared. Otherwise every song
     * but the first of each group is selected, so [x, y, z] and [p, q] yield {y, z, q}. The toggle
     * reads the allChecked field, which setSelected and selectDuplicates keep up to date.
     */
    public void selectAllButFirst() {
        Set<Music> selectedSet = (Set<Music>) selectedLiveData.getValue();
        if (selectedSet == null)
            selectedSet = new LinkedHashSet<>();

        if (isAllChecked()) {
            // Clear selection if already all of them got selected.
            selectedSet.clear();
            allChecked = false;
            selectedLiveData.setValue(selectedSet);
            return;
        }

        DuplicateState state = (DuplicateState) stateLiveData.getValue();
        if (state == null || state.loading)
            return;
        if (state.groups == null || state.groups.isEmpty())
            return;

        // Reset.
        selectedSet.clear();
        for (DuplicateGroup group : state.groups) {
            int size = group.getCount();
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    Music music = group.getMusic(i);
                    selectedSet.add(music);
                }
            }
        }

        allChecked = true;
        selectedLiveData.setValue(selectedSet);
    }
}
