/*
 * Creates and handles launcher shortcuts for the player: four fixed dynamic shortcuts, pinned
 * home-screen shortcuts for a music set gated by a permission check, and intents the activity
 * receives. A pinned shortcut carries the set as JSON under extra_type and extra_data with
 * ACTION_SHORTCUT, and handleInputIntent reads these back to start ActivityShortcutLauncher.
 * Shared, viewed or MUSIC_PLAYER intents are resolved to a URI in background work. The track is
 * matched to the library by path when possible and then played, either within the songs set or as
 * a one-item queue.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import image.AlbumArtLoader;
import artwork.MusicSetIconRequest;
import artwork.MusicSetIcons;

import util.BackgroundRunner;
import common.BitUtils;
import util.DebugConfig;
import util.FileNameUtils;
import util.ListUtil;
import util.ScreenUtil;
import util.ToastUtil;
import util.VersionUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import shortcut.ShortcutManagerHelper;

import dialog.CacheManager;
import dialog.DialogHelper;

import data.BackgroundTask;

import data.MusicManager;

import helper.ActivityHelper;

import permission.ShortcutManager;
import permission.ShortcutPermission;

import player.MusicSetHelper;
import player.PlayerManager;

import resolver.IntentResolver;

import res.DrawableUtils;

public abstract class ShortcutUtil {

    public static void addShortcuts(Context context) {
        // Dynamic shortcuts exist from API 25 (N_MR1); older devices get none.
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.N_MR1)) {
            try {
                // The four shortcuts are added only when the app has no dynamic shortcuts yet, so
                // calling this on every start does not add them twice.
                if (ShortcutManagerHelper.getDynamicShortcuts(context).isEmpty()) {
                    List<ShortcutInfoCompat> shortcuts = new ArrayList<>(4);
                    // Only the shuffle and continue-play
                    // shortcuts clear the task, while recent-added and search do not.
                    shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_shuffle_all").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all)).setShortLabel(context.getString(R.string.shortcut_shuffle_all)).setLongLabel(context.getString(R.string.shortcut_shuffle_all)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SHUFFLE").putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).build());
                    shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_continue_play").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play)).setShortLabel(context.getString(R.string.shortcut_continue_play)).setLongLabel(context.getString(R.string.shortcut_continue_play)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_PLAY").putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).build());
                    shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_recent_added").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added)).setShortLabel(context.getString(R.string.shortcut_recent_added)).setLongLabel(context.getString(R.string.shortcut_recent_added)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_RECENT_ADDED").putExtra("hideEnterAd", true)).build());
                    shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_search_songs").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs)).setShortLabel(context.getString(R.string.shortcut_search_songs)).setLongLabel(context.getString(R.string.shortcut_search_songs)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SEARCH").putExtra("hideEnterAd", true)).build());
                    // Any failure from the shortcut service is logged and is not thrown to the
                    // caller.
                    ShortcutManagerHelper.addDynamicShortcuts(context, shortcuts);
                }
            } catch (Exception e) {
                DebugConfig.logError("ShortcutUtil", e);
            }
        }
    }

    /**
     * Either shows the permission dialog and stops, or starts loading an icon for the set through
     * AlbumArtLoader.
     */
    public static void addToHomeScreen(final Activity activity, final MusicSet set) {
        if (DebugConfig.DEBUG) {
            Log.e("ShortcutUtil", "addToHomeScreen:" + set.getName());
        }
        final ShortcutManager manager = ShortcutManager.getInstance();
        ShortcutPermission permissionDef = manager.getPermission(activity, 16);
        // State 1 always shows the dialog. State 2 shows it only while the shortcut-permission
        // preference is set, and the dialog's positive button clears that preference. Any other
        // state goes on to load the icon.
        if (permissionDef.getState() == 1 || (permissionDef.getState() == 2 && MusicPreferences.getInstance().isShortcutPermission())) {
            showPermissionDialog(activity, manager, permissionDef);
            return;
        }
        // For example, a screen 1080 pixels wide gives a 216-pixel icon size.
        int size = ScreenUtil.getScreenWidth(activity) / 5;
        MusicSetIconRequest iconRequest = new MusicSetIconRequest(set);
        AlbumArtLoader.loadShortcutIcon(activity.getApplicationContext(), iconRequest, set, size);
    }

    /**
     * Pins a home-screen shortcut for musicSet, using the given bitmap or else drawing the set's
     * built-in icon; a toast reports failure when no icon can be made or the pin request returns
     * false.
     */
    public static void addMusicSetShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        boolean playDefault;
        Bitmap icon = bitmap;
        if (icon == null) {
            int dimension = ScreenUtil.getScreenWidth(context) / 5;
            // The favourite, recently played, recently added and most played sets get playDefault,
            // which blends an extra colour into the icon background.
            if (musicSet.getId() != MusicSet.FAVORITE && musicSet.getId() != MusicSet.RECENT_PLAY && musicSet.getId() != MusicSet.RECENT_ADD && musicSet.getId() != MusicSet.MOST_PLAYED) {
                playDefault = false;
            } else {
                playDefault = true;
            }
            icon = createIconBitmap(context, MusicSetIcons.getIcon(musicSet.getId(), true), dimension, playDefault);
        }
        // This is also reached when createIconBitmap failed before it created a bitmap.
        if (icon == null) {
            ToastUtil.show(context, R.string.failed);
        } else {
            IconCompat shortcutIcon = IconCompat.createWithBitmap(icon);
            Intent launcherIntent = new Intent(context, ActivityShortcutLauncher.class);
            launcherIntent.putExtra("hideEnterAd", true);
            launcherIntent.putExtra("extra_type", "music_set");
            // The set is serialized so the shortcut can rebuild it later; handleInputIntent passes
            // these two extras to ActivityShortcutLauncher.start.
            launcherIntent.putExtra("extra_data", MusicSetUtil.toJsonString(musicSet));
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                // Folder sets are labelled with FileNameUtils.getFileName of their name; other
                // sets use the name as it is.
                String title = musicSet.getId() == MusicSet.FOLDER ? FileNameUtils.getFileName(musicSet.getName()) : musicSet.getName();
                launcherIntent.setAction("com.prisario.music.ACTION_SHORTCUT");
                // The ID joins the id, name and extra, so sets that differ in any of these get
                // separate shortcuts, while pinning the same set again reuses its ID. A false
                // return shows the failure toast, and an exception is only logged.
                if (!ShortcutManagerHelper.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, "music_set" + musicSet.getId() + musicSet.getName() + musicSet.getExtra()).setIcon(shortcutIcon).setShortLabel(title).setIntent(launcherIntent).build(), null)) {
                    ToastUtil.show(context, R.string.failed);
                }
            } catch (Exception e) {
                DebugConfig.logError("ShortcutUtil", e);
            }
        }
    }

    /**
     * Restarts playback only when the current set passes MusicSetHelper.isPlayable; otherwise it
     * does nothing.
     */
    public static void resumeIfPlaying() {
        if (MusicSetHelper.isPlayable(PlayerManager.getInstance().getCurrentSet())) {
            PlayerManager.getInstance().play();
        }
    }

    // Returns the bitmap even if drawing onto it failed after it was created
    private static Bitmap createIconBitmap(Context context, int resource, int size, boolean playDefault) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha channel; the drawColor fill below forms the icon's background
            // behind the drawable.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = DrawableUtils.getDrawable(context, resource);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            int colorDefaultBg = -14342875;
            if (playDefault) {
                // compositeColors lays the first colour over the default background, giving the
                // built-in sets a different background.
                colorDefaultBg = androidx.core.graphics.ColorUtils.compositeColors(452984831, -14342875);
            }
            canvas.drawColor(colorDefaultBg);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            DebugConfig.logError("ShortcutUtil", e);
        } catch (OutOfMemoryError e2) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to stop a
            // large size from crashing the caller.
            DebugConfig.logError("ShortcutUtil", e2);
        }
        return bitmap;
    }

    /**
     * Pinned-shortcut intents go straight to ActivityShortcutLauncher; SEND, VIEW and MUSIC_PLAYER
     * intents are resolved and played; any other action is only logged.
     */
    public static void handleInputIntent(final Activity activity, Intent intent) {
        // Null and action-less intents, plain MAIN launches and relaunches from recents are
        // dropped, so a relaunch from recents does not handle the same intent again.
        if (intent == null || intent.getAction() == null || "android.intent.action.MAIN".equals(intent.getAction()) || BitUtils.hasFlag(intent.getFlags(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            if (DebugConfig.DEBUG) {
                Log.e("ShortcutUtil", "handleInputIntent : invalid intent!");
                return;
            }
            return;
        }
        if (DebugConfig.DEBUG) {
            Log.e("ShortcutUtil", "handleInputIntent :" + intent);
        }
        if ("com.prisario.music.ACTION_SHORTCUT".equals(intent.getAction())) {
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            // A shortcut intent that lacks either extra is ignored and not passed on.
            if (type != null && data != null) {
                ActivityShortcutLauncher.start(activity, type, data);
                // The ActionGuard block is lifted only after a shortcut launch has been
                // dispatched.
                ActionGuard.setBlocked(false);
                return;
            }
            return;
        }
        Log.d("ShortcutUtil", "handleInputIntent: " + (intent.getAction() == null || "android.intent.action.MAIN".equals(intent.getAction())));
        if ("android.intent.action.SEND".equals(intent.getAction()) || "android.intent.action.VIEW".equals(intent.getAction()) || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction())) {
            if (DebugConfig.DEBUG) {
                Log.e("ShortcutUtil", "handleInputIntent uri: " + IntentResolver.getDefaultExtractor().extractUri(intent));
            }
            // The application context is used for the failure toast and for startPlay inside the
            // background work, while the activity itself is passed to IntentResolver.resolve.
            final Context appCtx = activity.getApplicationContext();
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    IntentResolver.ResolveOptions options = new IntentResolver.ResolveOptions().setExtractor(IntentResolver.getDefaultExtractor()).setMode(2).setAllowCopy(true);
                    IntentResolver.ResolvedIntent resolved = IntentResolver.resolve(activity, intent, options);
                    Uri uri = resolved.getUri();
                    // Without a URI there is nothing to play, so the user sees the failure toast.
                    if (uri == null) {
                        if (DebugConfig.DEBUG) {
                            Log.e("ShortcutUtil", "handleInputIntent path: null!");
                        }
                        ToastUtil.show(appCtx, R.string.failed);
                        return;
                    }
                    Music music = new Music();
                    int id = -1;
                    if (resolved.hasPath()) {
                        id = MusicManager.getInstance().findMusicId(resolved.getPath());
                    }
                    // id stays -1 when the resolved intent has no path or findMusicId returns -1
                    // for it.
                    if (id != -1) {
                        music.setId(id);
                    } else {
                        // -2 marks a track outside the library: the URI string is its path, the
                        // display name is its title, and album, artist and genre are placeholders;
                        // startPlay checks for this value.
                        music.setId(-2);
                        music.setAlbum("Unknown");
                        music.setArtist("Unknown");
                        music.setGenre("Unknown");
                        music.setPath(uri.toString());
                        music.setTitle(resolved.getDisplayName());
                    }
                    BackgroundRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ShortcutUtil.startPlay(appCtx, music);
                        }
                    });
                }
            });
        }
    }

    /**
     * Tells whether an intent has one of the three actions that handleInputIntent resolves and
     * plays; shortcut intents, MAIN launches and relaunches from recents are not matched.
     */
    public static boolean isActionMatched(Intent intent) {
        boolean matched;
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        // Relaunches from recents never match.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (DebugConfig.DEBUG) {
                Log.e("ShortcutUtil", "isActionMatched error: Start from recent");
            }
            return false;
        }
        if ("android.intent.action.SEND".equals(intent.getAction()) || "android.intent.action.VIEW".equals(intent.getAction()) || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction())) {
            matched = true;
        } else {
            matched = false;
        }
        return matched;
    }

    /**
     * Names the missing permission by its label and offers open and cancel buttons; only the open
     * button has a listener.
     */
    private static void showPermissionDialog(final Activity activity, final ShortcutManager shortcutManager, final ShortcutPermission permission) {
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_shortcut, new Object[]{permission.getLabel()});
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the request, the preference flag is cleared so that state 2 alone no
                // longer brings the dialog back, and CacheManager is cleared.
                shortcutManager.requestPermission(activity, permission);
                MusicPreferences.getInstance().setShortcutPermission(false);
                CacheManager.clear();
            }
        };
        DialogHelper.show(activity, builder);
    }

    private static void startPlay(Context context, Music music) {
        Log.d("ShortcutUtil", "startPlay: " + (music.getId() == -2));
        // A track outside the library (id -2) is played as a one-item queue from index 0 and the
        // main activity is opened; a library track is played within the set from
        // MusicSetUtil.createSongsSet. Both calls pass the same mode value, 5.
        if (music.getId() == -2) {
            PlayerManager.getInstance().play(ListUtil.asList(music), 0, 5);
            Intent intent = new Intent(context, ActivityHelper.getMainActivityClass());
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        PlayerManager.getInstance().playMusic(MusicSetUtil.createSongsSet(context), null, music, 5);
    }
}
