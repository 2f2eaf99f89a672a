package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.prisario.music.entity.MusicSet;

/**
 * Opens the song picker ({@link ActivityMusicSelect}) to add songs to a playlist, typically one
 * just made; the result is the playlist when songs were added, else null.
 */
public class AddSongsContract extends ActivityResultContract<MusicSet, MusicSet> {

    @Override
    public Intent createIntent(Context context, MusicSet playlist) {
        // The same extra ActivityMusicSelect.start puts and the picker hands back.
        return new Intent(context, ActivityMusicSelect.class).putExtra("KEY_MUSIC_SET", playlist);
    }

    @Override
    public MusicSet parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getParcelableExtra("KEY_MUSIC_SET");
    }
}
