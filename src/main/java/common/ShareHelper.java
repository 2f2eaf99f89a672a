package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import audio.mp3.free.music.player.R;
import util.DebugConfig;
import util.ToastUtil;

/**
 * Shares songs with other apps: the songs go out as their media-store content URIs (song ids are
 * MediaStore ids) in an ACTION_SEND (one song) or ACTION_SEND_MULTIPLE intent, through the
 * system's chooser, with read access granted to the receiver.
 */
public final class ShareHelper {

    private static final String TYPE_AUDIO = "audio/*";

    private ShareHelper() {
    }

    /** Shares one song. */
    public static void shareMusic(Context context, Music music) {
        if (music == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TYPE_AUDIO);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(music));
        intent.putExtra(Intent.EXTRA_SUBJECT, music.getTitle());
        startChooser(context, intent);
    }

    /** Shares the songs; a single song goes as {@link #shareMusic}. */
    public static void shareMusics(Context context, List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        if (musics.size() == 1) {
            shareMusic(context, musics.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(musics.size());
        for (Music music : musics) {
            if (music != null) {
                uris.add(getUri(music));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(TYPE_AUDIO);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(context, intent);
    }

    /** The song's content URI in the media store. */
    private static Uri getUri(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    private static void startChooser(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_music));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // No app can receive audio: nothing to share with.
            DebugConfig.logError("ShareHelper", e);
        }
    }
}
