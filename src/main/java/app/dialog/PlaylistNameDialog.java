/*
 * Asks for a playlist name and either renames an existing set or creates a new playlist, depending
 * on the target passed in. Target 1 renames the set stored under "set", pushes the new name into
 * the album, artist or genre field of loaded music, and posts a MusicSetEvent. Other targets
 * create a playlist; after that, target 2 adds the carried music list and target 0 hands the new
 * playlist on for selection. Music lists travel through ArgumentStore under "DialogNewPlayList"
 * instead of the bundle. Both paths end by notifying the player of changed data and dismissing.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import event.MusicSetEvent;

import base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import util.ArgumentStore;
import util.EditTextUtil;
import util.KeyboardUtils;
import util.ToastUtil;

import skin.DialogBinder;

import data.MusicManager;

import player.MusicFilter;
import player.PlayerManager;

public class PlaylistNameDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Songs to add when target is 2. They are read from ArgumentStore in onCreateView.
     */
    private List musicList;
    private EditText editText;
    /**
     * Mode chosen by the caller: 1 renames, 2 creates and adds musicList, and 0 creates and passes
     * on the new playlist. Any other value only creates.
     */
    private int target;
    /**
     * Set being renamed. It is put into the arguments only on the target 1 path of withSet.
     */
    private MusicSet playlist;

    /**
     * Carries only the target, with no set and no music list stored.
     */
    public static PlaylistNameDialog withTarget(int target) {
        PlaylistNameDialog dialog = new PlaylistNameDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static PlaylistNameDialog withSet(MusicSet musicSet, int target) {
        // Rename mode keeps the set itself. Every other target resolves the set to its songs right
        // away and goes through withList.
        if (target != 1) {
            return withList(MusicManager.getInstance().getMusicList(musicSet), target);
        }
        PlaylistNameDialog dialog = new PlaylistNameDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static PlaylistNameDialog withList(List list, int target) {
        PlaylistNameDialog dialog = new PlaylistNameDialog();
        Bundle bundle = new Bundle();
        // The list goes into the shared ArgumentStore, not the bundle. onCreateView reads it back
        // by the same key.
        ArgumentStore.put("DialogNewPlayList", list);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        // Pans the window for the keyboard and asks for the keyboard to be shown whenever the
        // dialog window gets focus.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }

    @Override
    public boolean applyTheme(DialogBinder dialogBinder, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditTextUtil.applyColors((EditText) view, dialogBinder.getTextColor(), dialogBinder.getAccentColor());
            return true;
        }
        return super.applyTheme(dialogBinder, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            // An empty name, or one that containsName already reports, shows a toast and leaves
            // the dialog open for correction.
            String newName = EditTextUtil.getText(this.editText, false);
            if (TextUtils.isEmpty(newName)) {
                ToastUtil.show(this.activity, R.string.equalizer_edit_input_error);
            } else if (MusicManager.getInstance().containsName(newName)) {
                ToastUtil.show(this.activity, R.string.name_exist);
            } else {
                MusicSet temp;
                int i = this.target;
                if (1 == i) {
                    // The set is copied before renaming, so its old name and id survive for the
                    // field updates and the event below.
                    temp = new MusicSet();
                    temp.copyFrom(this.playlist);
                    MusicManager.getInstance().renameSet(this.playlist, newName);
                    this.playlist.setName(newName);
                    ToastUtil.show(this.activity, R.string.rename_success);
                    // Renaming an album (-5), artist (-4) or -8 set also renames it on the loaded music
                    MusicFilter.MusicVisitor musicAction;
                    if (temp.getId() == MusicSet.ALBUM) {
                        String oldName = temp.getName();
                        musicAction = new AlbumRenamer(oldName, newName);
                        PlayerManager.getInstance().updateMusic(musicAction, null);
                    } else if (temp.getId() == MusicSet.ARTIST) {
                        String oldName = temp.getName();
                        musicAction = new ArtistRenamer(oldName, newName);
                        PlayerManager.getInstance().updateMusic(musicAction, null);
                    } else if (temp.getId() == MusicSet.GENRE) {
                        String oldName = temp.getName();
                        musicAction = new FieldRenamer(oldName, newName);
                        PlayerManager.getInstance().updateMusic(musicAction, null);
                    }
                    // Posts the old copy together with the renamed set, so listeners can see both
                    // names.
                    PlayerManager.getInstance().postEvent(new MusicSetEvent(temp, this.playlist));
                } else {
                    MusicSet musicSet = MusicManager.getInstance().createPlaylist(newName);
                    i = this.target;
                    if (2 == i) {
                        // addToSet's result picks the toast: succeed when the songs were added,
                        // list_contains_music otherwise.
                        boolean added = MusicManager.getInstance().addToSet(this.musicList, musicSet);
                        ToastUtil.show(this.activity, added ? R.string.succeed : R.string.list_contains_music);
                    } else if (i == 0) {
                        KeyboardUtils.hideKeyboard(this.editText, this.activity);
                        // Inside the playlist picker, the new set is added to its selection
                        // directly. Elsewhere the host's result launcher 100 is launched with the
                        // set after a 100 ms delay, and nothing happens when that launcher is
                        // null.
                        if (this.activity instanceof ActivityPlaylistSelect) {
                            ((ActivityPlaylistSelect) this.activity).addSetToSelection(musicSet);
                        } else {
                            view.postDelayed(() -> {
                                androidx.activity.result.ActivityResultLauncher launcher = ((BaseActivity) this.activity).getResultLauncher(100);
                                if (launcher != null) {
                                    launcher.launch(musicSet);
                                }
                            }, 100);
                        }
                    }
                }
                // Runs for both the rename and the create paths, but only after the name passed
                // validation.
                PlayerManager.getInstance().notifyDataChanged();
                dismiss();
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int num = 1;
        List list;
        // Without arguments, target keeps its default of 0 and playlist stays null.
        if (getArguments() != null) {
            this.target = getArguments().getInt("target", 0);
            this.playlist = getArguments().getParcelable("set");
        }
        // Read on every view creation. onSaveInstanceState puts the list back under this key so a
        // recreated dialog finds it again.
        this.musicList = (List) ArgumentStore.get("DialogNewPlayList", true);
        View view = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.editText = view.findViewById(R.id.new_playlist_edittext);
        // Caps the typed name at 120 characters.
        EditTextUtil.setMaxLength(this.editText, 120);
        KeyboardUtils.showKeyboard(this.editText, this.activity);
        StringBuilder stringBuilder;
        // Rename mode pre-fills the current name, so target 1 requires this.playlist to have been
        // set through withSet.
        if (1 == this.target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            this.editText.setText(this.playlist.getName());
        } else {
            // Collects the names of all playlists so the suggested name can avoid them.
            list = MusicManager.getInstance().getPlaylists(true);
            int size = list.size();
            List sets = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                sets.add(((MusicSet) list.get(i)).getName());
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append(((BaseActivity) this.activity).getString(R.string.new_list));
            stringBuilder.append(" ");
            String prefix = stringBuilder.toString();
            // Suggest the first numbered name that is not taken yet
            while (sets.contains(prefix + num)) {
                // Example: if prefix+"1" and prefix+"2" are taken the loop stops at 3; if only
                // prefix+"2" is taken it stays at 1.
                num++;
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append(prefix);
            stringBuilder.append(num);
            String append = stringBuilder.toString();
            this.editText.setText(append);
        }
        ViewGroup content = this.activity.findViewById(android.R.id.content);
        // Focus on the activity's content view is cleared in a posted runnable, so it happens on a
        // later main-thread pass instead of during view creation.
        content.post(new Runnable() {
            public void run() {
                content.clearFocus();
            }
        });
        return view;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        KeyboardUtils.hideKeyboard(this.editText, this.activity);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Re-stores the list under "DialogNewPlayList" so onCreateView of a recreated dialog can
        // read it again.
        ArgumentStore.put("DialogNewPlayList", this.musicList);
    }

    /**
     * Visitor passed to PlayerManager.updateMusic. It renames the album on each song whose album
     * equals the old name exactly and returns true only for songs it changed.
     */
    private static class AlbumRenamer implements MusicFilter.MusicVisitor {
        private final String album;
        private final String newName;

        @Override
        public boolean apply(Object obj, int i) {
            return renameAlbum((Music) obj, i);
        }

        public boolean renameAlbum(Music music, int i) {
            if (this.album.equals(music.getAlbum())) {
                music.setAlbum(this.newName);
                return true;
            }
            return false;
        }

        private AlbumRenamer(String album, String newName) {
            this.album = album;
            this.newName = newName;
        }
    }

    /**
     * Same pattern as AlbumRenamer, applied to the artist field. It returns true only when a
     * song's artist equals the old name and was replaced.
     */
    private static class ArtistRenamer implements MusicFilter.MusicVisitor {
        private final String artist;
        private final String newName;

        @Override
        public boolean apply(Object obj, int i) {
            return renameArtist((Music) obj, i);
        }

        public boolean renameArtist(Music music, int i) {
            if (this.artist.equals(music.getArtist())) {
                music.setArtist(this.newName);
                return true;
            }
            return false;
        }

        private ArtistRenamer(String artist, String newName) {
            this.artist = artist;
            this.newName = newName;
        }
    }

    /**
     * Same as AlbumRenamer, applied to the genre field; used when a -8 (genre) set is renamed.
     */
    private static class FieldRenamer implements MusicFilter.MusicVisitor {
        private final String oldName;
        private final String newName;

        @Override
        public boolean apply(Object obj, int i) {
            return renameField((Music) obj, i);
        }

        public boolean renameField(Music music, int i) {
            // The match is an exact, case-sensitive String.equals, and a song with a null genre
            // never matches.
            if (this.oldName.equals(music.getGenre())) {
                music.setGenre(this.newName);
                return true;
            }
            return false;
        }

        private FieldRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }
}
