/*
 * Runs the menu panel inside the main screen's navigation drawer. Each menu row opens a screen,
 * changes the play mode or exits, and the header views (cover, title, artist, play mode, sleep
 * timer, equalizer label) follow the player's state. initView fills those views from the current
 * state, then registers with PlayerEventBus, the host's DrawerLayout and EventBus, and
 * onDestroyView removes all three registrations. After that, updates arrive through listener
 * callbacks, the equalizer subscriber and BaseFragment's onEvent. The host activity has to be a
 * MainActivity, because the code casts to it to get the drawer and to close it.
 */
package app.fragment;

import mode.PlayMode;
import app.mode.PlayModeHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import audio.mp3.free.music.player.R;

import app.config.ActionGuard;
import app.config.MusicPreferences;

import event.MusicChangeEvent;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.lb.library.AndroidUtil;

import event.HiddenFolderEvent;

import image.AlbumArtLoader;

import app.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

import util.ViewUtil;
import util.DurationFormatter;
import util.ColorUtil;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;

import app.gift.GiftWallManager;

import exit.AppExitHelper;

import org.greenrobot.eventbus.EventBus;

import player.PlayerEventBus;
import player.PlayerManager;

import equalizer.EqualizerManager;
import equalizer.EqualizerPreset;

/**
 * Implements three listener interfaces so that a single instance can be registered with the sleep
 * timer bus, the drawer and its own menu rows.
 */
public class SidebarFragment extends BaseFragment implements View.OnClickListener, PlayerEventBus.SleepTimerListener, DrawerLayout.DrawerListener {
    private AppWallSidebarAnimLayout animLayout;
    private ImageView coverImage;
    private TextView equalizerTipsText;
    private DrawerLayout drawerLayout;
    private ImageView modeIcon;
    private TextView modeText;
    private TextView sleepTimeText;
    private MarqueeTextView artistText;
    private MarqueeTextView titleText;

    @Override
    public void onMusicChanged(Music music) {
        // A null track leaves the previous title, artist and cover on screen instead of clearing
        // them.
        if (music != null) {
            this.titleText.setText(music.getTitle());
            this.artistText.setText(music.getArtist());
            AlbumArtLoader.loadAlbumArt(this.coverImage, music, R.drawable.sliding_bg);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }


    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        view.findViewById(R.id.slidingmenu_library).setOnClickListener(this);
        view.findViewById(R.id.sleep_timer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_now_playing).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_theme).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_giftwall).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        this.modeIcon = (ImageView) view.findViewById(R.id.more_mode_icon);
        this.modeText = (TextView) view.findViewById(R.id.more_mode_text);
        this.coverImage = (ImageView) view.findViewById(R.id.iv_bg);
        this.artistText = (MarqueeTextView) view.findViewById(R.id.tv_artist);
        this.titleText = (MarqueeTextView) view.findViewById(R.id.tv_title);
        this.equalizerTipsText = (TextView) view.findViewById(R.id.sliding_menu_equalizer_tips);
        // These calls come after the modeIcon, modeText, cover and text lookups because
        // onMusicChanged and onPlayModeChanged write straight into those fields.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        onPlayModeChanged();
        // sleepTimeText must be looked up before the listener is added and before the direct
        // onSleepTimer call below, since that method sets its text with no null check.
        this.sleepTimeText = view.findViewById(R.id.menu_sleep_time);
        PlayerEventBus.getInstance().addListener(this);
        onSleepTimer(PlayerEventBus.getInstance().getState(), PlayerEventBus.getInstance().getTime());
        this.animLayout = view.findViewById(R.id.slidingmenu_gift_anim);
        // Throws ClassCastException if the fragment sits in any activity other than MainActivity.
        this.drawerLayout = ((MainActivity) this.activity).getDrawerLayout();
        this.drawerLayout.addDrawerListener(this);
        // The preference defaults to true, so the hidden-folders row is visible until the setting
        // is turned off.
        boolean hiddenFolders = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        // Passes a synthetic event through the normal onEvent path, so start-up and later changes
        // share one visibility rule.
        onEvent(new HiddenFolderEvent(hiddenFolders));
        // onEqualizerChanged only writes the label when the event reports an enabled or preset
        // change, so this synthetic event must keep one of those flags set or the label stays
        // empty at start.
        onEqualizerChanged(new EqualizerPreset.EqualizerChangeEvent(true, false, false, false));
        // Registered last, so subscriber calls only arrive once every view field is assigned.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSleepTimer(int state, long remaining) {
        // State 0 shows the remaining time. State 1 shows the end action chosen by the
        // sleep-operation preference, where 0 gives the stop text and any other value gives the
        // exit text. State 2 clears the text, and any other state leaves it unchanged.
        if (state != 0) {
            if (state == 1) {
                if (MusicPreferences.getInstance().getSleepOperation() == 0) {
                    this.sleepTimeText.setText(R.string.sleep_end_stop);
                } else {
                    this.sleepTimeText.setText(R.string.sleep_end_exit);
                }
            } else if (state == 2) {
                this.sleepTimeText.setText("");
            }
        } else {
            this.sleepTimeText.setText(DurationFormatter.format(remaining));
        }
    }

    @Override
    public void applyTheme(DialogBinder dialogBinder) {
        ThemeManager.getInstance().applyTheme(this.rootView, dialogBinder, new SkinViewSetter() {
            @Override
            public boolean applyTheme(DialogBinder skinHelper, Object tag, View view) {
                // Returning false hands views with other tags back to ThemeManager. Returning true
                // marks a tagged view as handled, even when it is neither an ImageView nor a
                // TextView.
                if (!"menuItemColor".equals(tag)) {
                    return false;
                }
                if (view instanceof ImageView) {
                    // ImageViews are tinted and TextViews get a text color, both built from the
                    // same state list, so icons and labels switch color together.
                    ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(-1, skinHelper.getThemeColor()));
                } else if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ColorUtil.createColorStateList(-1, skinHelper.getThemeColor()));
                }
                return true;
            }
        });
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // The rootView check skips the lookup when the fragment has no view.
        if (obj instanceof HiddenFolderEvent && this.rootView != null) {
            ViewUtil.setGone(this.rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFolderEvent) obj).isShown());
        } else if (obj instanceof MusicChangeEvent) {

            // On a track change the equalizer label is refreshed with the same rule as
            // onEqualizerChanged: the current preset's label while enabled, otherwise empty.
            if (EqualizerManager.getInstance().isEnabled()) {
                EqualizerPreset preset = EqualizerManager.getInstance().getCurrentPreset();
                this.equalizerTipsText.setText(preset.getLabel().getText(this.activity));
                return;
            }
            this.equalizerTipsText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.slidingmenu_library) {
            ((MainActivity) this.activity).closeDrawer();
        } else if (id == R.id.sleep_timer) {
            ((BaseActivity) this.activity).startActivityForResult(new Intent(this.activity, ActivitySleep.class), 20);
        } else if (id == R.id.slidingmenu_now_playing) {
            // Starts the player screen first and then closes the drawer, so the drawer does not
            // stay open beneath it.
            startActivity(new Intent(this.activity, MusicPlayActivity.class));
            ((MainActivity) this.activity).closeDrawer();
        } else if (id == R.id.slidingmenu_mode) {
            // Only the mode is changed here. modeIcon and modeText are rewritten only in
            // onPlayModeChanged.
            PlayerManager.getInstance().setPlayMode(PlayModeHelper.getNextMode());
        } else if (id == R.id.slidingmenu_equalizer) {
            AndroidUtil.start(this.activity, ActivityEqualizer.class);
        } else if (id == R.id.slidingmenu_setting) {
            AndroidUtil.start(this.activity, SettingActivity.class);
        } else if (id == R.id.slidingmenu_drive_mode) {
            ActivityDriveMode.start(this.activity);
        } else if (id == R.id.slidingmenu_theme) {
            AndroidUtil.start(this.activity, ActivityTheme.class);
        } else if (id == R.id.slidingmenu_scan) {
            ScanMusicActivity.start(this.activity, true);
        } else if (id == R.id.slidingmenu_giftwall) {
            GiftWallManager.getInstance().openGiftWall(getContext());
        } else if (id == R.id.slidingmenu_widget) {
            AndroidUtil.start(this.activity, ActivityWidget.class);
        } else if (id == R.id.slidingmenu_hidden_folders) {
            // Opening the hidden-folders screen is deferred to the lambda that ActionGuard.run
            // receives, not done directly.
            ActionGuard.run(this.activity, true, () -> ActivityHiddenFolders.start(activity));

        } else if (id == R.id.slidingmenu_quit) {
            // The exit helper is created and run only inside the callback handed to confirmExit.
            ActionGuard.confirmExit(this.activity, () -> new AppExitHelper().exit());

        }
    }

    @Override
    public void onDestroyView() {
        // Removes, in turn, each registration made in initView, so that no bus or drawer keeps
        // calling into this fragment once its views are gone.
        EventBus.getDefault().unregister(this);
        this.drawerLayout.removeDrawerListener(this);
        PlayerEventBus.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerOpened(View view) {
        // Plays the gift animation each time the drawer finishes opening. The null check covers a
        // layout that lacks that view.
        if (this.animLayout != null) {
            this.animLayout.playAnim();
        }
    }

    @Override
    public void onDrawerSlide(View view, float f) {
    }

    @Override
    public void onDrawerStateChanged(int i) {
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerPreset.EqualizerChangeEvent event) {
        // Reads the preset before checking the event, so the label always comes from the manager's
        // current preset and never from the event.
        EqualizerPreset preset = EqualizerManager.getInstance().getCurrentPreset();
        // Events that change neither the enabled state nor the preset leave the label untouched.
        if (event.isEnabledChanged() || event.isPresetChanged()) {
            if (EqualizerManager.getInstance().isEnabled()) {
                this.equalizerTipsText.setText(preset.getLabel().getText(this.activity));
                return;
            }

            this.equalizerTipsText.setText("");
        }
    }

    @Override
    public void onPlayModeChanged() {
        // Reads the mode from PlayerManager and takes no parameter, which lets initView call this
        // directly to fill the row at start.
        super.onPlayModeChanged();
        PlayMode playModeEnum = PlayerManager.getInstance().getPlayMode();
        this.modeIcon.setImageResource(PlayModeHelper.getIconRes(playModeEnum));
        this.modeText.setText(PlayModeHelper.getName(null, playModeEnum));
    }
}
