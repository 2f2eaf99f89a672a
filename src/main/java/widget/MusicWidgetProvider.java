package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.Music;

import helper.ActivityHelper;
import player.PlayerManager;
import ui.ActivityCallback;
import util.ArgumentStore;

/**
 * The app's home-screen widget (offered on the widget screen): the song playing with buttons for
 * previous, play/pause and next; a tap elsewhere opens the app. The buttons come back here, which
 * drives the player and redraws the widget, so it shows the new state at once. Once the widget
 * has been updated in this process, the player also tells it of each new song and play state.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    private static final String ACTION_PREVIOUS = "widget.action.PREVIOUS";
    private static final String ACTION_PLAY_PAUSE = "widget.action.PLAY_PAUSE";
    private static final String ACTION_NEXT = "widget.action.NEXT";

    /** Redraws the widgets on the player's changes; held here, as the player holds listeners weakly. */
    private static ActivityCallback playerWatcher;

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        watchPlayer(context);
        manager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PlayerManager player = PlayerManager.getInstance();
        if (ACTION_PREVIOUS.equals(action)) {
            player.previous();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            player.playPause();
        } else if (ACTION_NEXT.equals(action)) {
            player.next();
        } else {
            super.onReceive(context, intent);
            return;
        }
        watchPlayer(context);
        update(context);
    }

    private static synchronized void watchPlayer(Context context) {
        if (playerWatcher == null) {
            final Context app = context.getApplicationContext();
            playerWatcher = new ActivityCallback() {
                @Override
                public void onMusicChanged(Music music) {
                    update(app);
                }

                @Override
                public void onPlayStateChanged(boolean isPlaying) {
                    update(app);
                }
            };
            PlayerManager.getInstance().addListener(playerWatcher);
        }
    }

    /** Redraws every placed widget of this kind. */
    public static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, buildViews(context));
        }
    }

    private static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        PlayerManager player = PlayerManager.getInstance();
        Music music = player.getCurrentMusic();
        views.setTextViewText(R.id.widget_music_title, music != null ? music.getTitle() : context.getString(R.string.app_name));
        views.setTextViewText(R.id.widget_music_artist, music != null ? music.getArtist() : "");
        views.setImageViewResource(R.id.widget_music_play, player.isPlaying() ? R.drawable.vector_music_pause : R.drawable.vector_music_play);
        views.setOnClickPendingIntent(R.id.widget_music_previous, action(context, ACTION_PREVIOUS, 1));
        views.setOnClickPendingIntent(R.id.widget_music_play, action(context, ACTION_PLAY_PAUSE, 2));
        views.setOnClickPendingIntent(R.id.widget_music_next, action(context, ACTION_NEXT, 3));
        Intent open = new Intent(context, ActivityHelper.getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.widget_music_root, PendingIntent.getActivity(context, 0, open, ArgumentStore.getPendingIntentFlags()));
        return views;
    }

    private static PendingIntent action(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MusicWidgetProvider.class).setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, ArgumentStore.getPendingIntentFlags());
    }
}
