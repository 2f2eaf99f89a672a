package dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import audio.mp3.free.music.player.R;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.ActivityArtworkSearch;

import data.BackgroundTask;
import ui.StyledDialog;
import util.DebugConfig;
import util.ScreenUtil;
import util.ToastUtil;

/**
 * Asks whether the picture long-pressed in the artwork search is to become the artwork. On yes
 * the picture (a web or data: address) is fetched and handed to the search screen, which crops
 * it and applies it.
 */
public class SaveDialog extends StyledDialog implements View.OnClickListener {

    private static final String KEY_URL = "KEY_IMAGE_URL";

    private String url;

    public static SaveDialog newInstance(String url) {
        SaveDialog dialog = new SaveDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments() != null ? getArguments().getString(KEY_URL) : null;
        View view = inflater.inflate(R.layout.dialog_artwork_save, null);
        ImageView preview = view.findViewById(R.id.artwork_save_preview);
        Glide.with(this).load(url).error(R.drawable.vector_album_error).into(preview);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_button_ok && activity instanceof ActivityArtworkSearch) {
            fetch((ActivityArtworkSearch) activity, url);
        }
    }

    /** Fetches the picture off the UI thread, no larger than the screen, and hands it over. */
    private static void fetch(final ActivityArtworkSearch host, final String url) {
        host.showToast();
        final int maxSize = Math.max(ScreenUtil.getScreenWidth(host), ScreenUtil.getScreenHeight(host));
        final android.content.Context appContext = host.getApplicationContext();
        BackgroundTask.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Blocks until the picture is there, hence off the UI thread.
                bitmap = Glide.with(appContext).asBitmap().load(url).submit(maxSize, maxSize).get();
            } catch (Exception e) {
                DebugConfig.logError("SaveDialog", e);
            }
            if (bitmap != null) {
                host.saveBitmap(bitmap);
            } else {
                host.runOnUiThread(() -> showFailed(host));
            }
        });
    }

    private static void showFailed(Activity host) {
        if (!host.isFinishing()) {
            ToastUtil.show(host, R.string.album_load_failed);
        }
    }
}
