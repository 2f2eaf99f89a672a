/*
 * Lets the user find lyrics for one track passed in the arguments bundle. The search field starts
 * with the track's title, and the online search hands the typed key to LyricSearcher. Other
 * buttons open the lyric list, open the editor or clear the track's lyric path. When the view is
 * created, the dialog asks LyricLoader for a stored or same-named lyric with itself as callback,
 * and onLyricLoaded then reveals the edit button labelled for the result. If the track is
 * unsupported, onViewCreated closes the dialog at once.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import base.BaseDialog;

import lyric.MusicLyricUpdater;
import lyric.LyricCallback;
import lyric.MusicLyricRequest;

import util.ColorUtil;
import util.EditTextUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;

import loader.LyricLoader;

import lrc.LyricProvider;

import search.LyricSearcher;

import player.MusicSetHelper;

public class LrcSearchDialog extends BaseDialog implements View.OnClickListener, LyricCallback {

    private Music music;
    private EditText searchEdit;
    private TextView editButton;

    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first for every button, and each branch below then acts on the stored
        // music.
        dismiss();
        final int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            ActivityLyricList.start(activity, music);
        } else if (id == R.id.dialog_button_search_online) {
            // An empty key, including a field the user cleared, only shows a toast and starts no
            // search.
            String key = EditTextUtil.getText(searchEdit, false);
            if (TextUtils.isEmpty(key)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            } else {
                LyricSearcher.search((BaseActivity) activity, music, key);
            }
        } else if (id == R.id.lrc_search_reset) {
            // Passes null as the track's new lyric; the reset view only has this listener when the
            // track had a real lyric path.
            MusicLyricUpdater.update(music, null);
        } else if (id == R.id.dialog_button_search_edit) {
            dismiss();
            ActivityLyricEdit.launch(activity, music);
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(binder.getThemeColor());
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, binder.getBackgroundColor()));
            }
            return true;
        }
        return super.applyTheme(binder, tag, view);
    }

    @Override
    public boolean canLoad(Context context) {
        // This is a reference comparison: the loader's context must be this dialog's own host
        // activity.
        return activity == context;
    }

    @Override
    public boolean shouldHandle(MusicLyricRequest request) {
        return true;
    }

    @Override
    public void onLoadStart(MusicLyricRequest request) {

    }

    /**
     * Set only when the loaded lyric is timed or untimed; other result types leave it unchanged.
     */
    private LyricProvider lyricInfo;

    @Override
    public void onLyricLoaded(MusicLyricRequest musicLyricRequest, LyricProvider lyricInfo) {
        // editButton is null until onCreateView has run, so a callback arriving before then is
        // ignored.
        if (editButton != null) {
            // Timed or untimed lyrics label the button as editing and keep the provider, and any
            // other type labels it as adding. In both cases the button becomes visible.
            if (lyricInfo.getType() == LyricProvider.TYPE_TIMED || lyricInfo.getType() == LyricProvider.TYPE_UNTIMED) {
                editButton.setText(R.string.equalizer_edit);
                this.lyricInfo = lyricInfo;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetView = view.findViewById(R.id.lrc_search_reset);
        // The null test comes first so startsWith is never called on null. A path starting with
        // NONE also hides the reset view and leaves it without a listener.
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }
        editButton = view.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until the lyric load reports back through onLyricLoaded.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        searchEdit = view.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        // Selecting the whole prefilled title lets the first keystroke replace it.
        Selection.selectAll(searchEdit.getText());
        // The flags are combined with bitwise OR so that both the stored path and a same-named
        // file are tried. Results come back to this dialog through canLoad, shouldHandle and
        // onLyricLoaded.
        LyricLoader.getInstance().load(new MusicLyricRequest(music), LyricLoader.FLAG_STORED_PATH | LyricLoader.FLAG_SAME_NAME, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume so the search field is ready for typing whenever the
        // dialog returns to the front.
        searchEdit.requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An unsupported track gets a toast, and the dialog closes right after its view exists.
        if (MusicSetHelper.isUnsupported(music)) {
            ToastUtil.show(activity, R.string.music_unsupported);
            dismiss();
        }
    }
}
