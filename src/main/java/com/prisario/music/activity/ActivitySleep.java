/*
 * Lets the user pick a sleep timer length and what happens when it fires. Tapping a preset, the
 * close item or the custom field only records the choice in selectedMinutes or the custom text and
 * marks timerActive. The timer is started or cancelled through PlayerEventBus when back is
 * pressed, in confirmSleep. The activity also listens to the bus and resets to the closed state
 * when the timer goes off. It stores the custom minutes, the end operation and an extra option
 * switch in MusicPreferences.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import audio.mp3.free.music.player.R;

import timer.SleepCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.ConnectivityUtil;
import util.DensityUtil;
import util.ColorUtil;
import util.EditTextUtil;
import util.MusicHelper;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;

import dialog.BottomSheetHelper;
import dialog.CacheManager;

import app.config.DialogStyler;
import app.config.MusicPreferences;

import player.PlayerEventBus;
import player.PlayerManager;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, PlayerEventBus.SleepTimerListener {

    private ImageView icon10;
    private ImageView icon20;
    private ImageView icon30;
    private ImageView icon60;
    private ImageView icon90;
    private EditText customEdit;
    /**
     * Minutes of the chosen item, read from the bus at start. A value of 0 or less means off, and
     * any positive value other than the presets means the custom item.
     */
    private int selectedMinutes;
    private ImageView iconClose;
    private ImageView iconCustom;
    private TextView operationText;
    private SelectBox operationSwitch;

    // Set after the operation mode changes, so the timer event it triggers is ignored
    private boolean skipNextEvent;
    /**
     * Becomes true once the user picks an item or edits the custom field, and is cleared when the
     * timer goes off. confirmSleep only changes the timer while it is true.
     */
    private boolean timerActive;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Seeds the selection from the bus's current sleep minutes.
        selectedMinutes = PlayerEventBus.getInstance().getSleepMinutes();

        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.sleep_timer);

        View closeLayout = findViewById(R.id.sleep_item_close);
        iconClose = closeLayout.findViewById(R.id.sleep_item_close_check);
        closeLayout.setOnClickListener(this);
        View item10 = findViewById(R.id.sleep_item_10);
        icon10 = item10.findViewById(R.id.sleep_item_10_check);
        item10.setOnClickListener(this);
        View item20 = findViewById(R.id.sleep_item_20);
        icon20 = item20.findViewById(R.id.sleep_item_20_check);
        item20.setOnClickListener(this);
        View item30 = findViewById(R.id.sleep_item_30);
        icon30 = item30.findViewById(R.id.sleep_item_30_check);
        item30.setOnClickListener(this);
        View item60 = findViewById(R.id.sleep_item_60);
        icon60 = item60.findViewById(R.id.sleep_item_60_check);
        item60.setOnClickListener(this);
        View item90 = findViewById(R.id.sleep_item_90);
        icon90 = item90.findViewById(R.id.sleep_item_90_check);
        item90.setOnClickListener(this);

        View customLayout = findViewById(R.id.sleep_item_custom);
        iconCustom = customLayout.findViewById(R.id.sleep_item_custom_check);
        customEdit = customLayout.findViewById(R.id.sleep_item_custom_edit);
        // Done only saves a positive typed value as the stored custom minutes; text that fails to
        // parse gives -1 and is ignored. Returning false leaves the IME to handle the action as
        // usual.
        customEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                int minutes = MusicHelper.parseInt(EditTextUtil.getText(customEdit, false), -1);
                if (minutes > 0) {
                    MusicPreferences.getInstance().putInt("sleep_time", minutes);
                }
                return false;
            }
            return false;
        });
        customLayout.setOnClickListener(this);
        refreshSelection();
        // The field shows the active minutes when they match no preset, and otherwise the last
        // stored custom value, which defaults to 15. For example, 45 active minutes selects custom
        // and fills in 45.
        if (iconCustom.isSelected()) {
            customEdit.setText(String.valueOf(selectedMinutes));
        } else {
            customEdit.setText(String.valueOf(MusicPreferences.getInstance().getInt("sleep_time", 15)));
        }
        // Added after setText so that filling the field here does not fire onTextChanged, which
        // would select custom and set timerActive.
        customEdit.addTextChangedListener(this);
        // Four digits cap the custom value at 9999 minutes.
        EditTextUtil.setMaxLength(customEdit, 4);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSwitch = findViewById(R.id.sleep_item_operation_select);
        operationSwitch.setOnClickListener(this);
        updateOperationText();
        operationSwitch.setSelected(MusicPreferences.getInstance().isSleepOptionSelected());

        PlayerEventBus.getInstance().addListener(this);
    }

    private void clearSelection() {
        iconClose.setSelected(false);
        icon10.setSelected(false);
        icon20.setSelected(false);
        icon30.setSelected(false);
        icon60.setSelected(false);
        icon90.setSelected(false);
        iconCustom.setSelected(false);
    }

    private void confirmSleep() {
        // If nothing was picked or edited since opening, or the timer has gone off since, back
        // leaves the timer untouched.
        if (timerActive) {
            int selectedMinute;
            if (iconCustom.isSelected()) {
                int minutes = MusicHelper.parseInt(EditTextUtil.getText(customEdit, false), -1);
                // Empty, unparsable or zero input shows an error and returns before
                // AndroidUtil.end, so this back press does not leave the screen.
                if (minutes <= 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
                selectedMinute = minutes;
                MusicPreferences.getInstance().putInt("sleep_time", minutes);
            } else {
                selectedMinute = selectedMinutes;
            }
            // The close item gives 0 and cancels the timer. Any other value starts the timer for
            // that many minutes; for example, the 30 item starts a 30-minute timer with a new
            // SleepCallback.
            if (selectedMinute == 0) {
                PlayerEventBus.getInstance().cancelSleepTimer();
                ToastUtil.show(this, R.string.sleep_timer_canceled);
            } else {
                PlayerEventBus.getInstance().startSleepTimer(this, selectedMinute, TimeUnit.MINUTES, new SleepCallback());
            }
        }
        AndroidUtil.end(this);
    }

    private void refreshSelection() {
        clearSelection();
        // Exactly one item ends up selected: 0 or less marks close, the five presets mark their
        // own item, and any other positive value marks custom.
        if (selectedMinutes <= 0) {
            iconClose.setSelected(true);
        } else if (selectedMinutes == 10) {
            icon10.setSelected(true);
        } else if (selectedMinutes == 20) {
            icon20.setSelected(true);
        } else if (selectedMinutes == 30) {
            icon30.setSelected(true);
        } else if (selectedMinutes == 60) {
            icon60.setSelected(true);
        } else if (selectedMinutes == 90) {
            icon90.setSelected(true);
        } else {
            iconCustom.setSelected(true);
        }
    }

    private void updateOperationText() {
        int option = MusicPreferences.getInstance().getSleepOperation();
        // Option 0 shows stop playing, and any other stored value shows exit player, which matches
        // the dialog's item order.
        if (option == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void selectCustom() {
        clearSelection();
        iconCustom.setSelected(true);
    }

    private void showOperationDialog() {
        List<String> texts = new ArrayList<>(2);
        texts.add(getString(R.string.sleep_stop_playing));
        texts.add(getString(R.string.sleep_exit_player));
        BottomSheetHelper.BottomSheetBuilder builder = DialogStyler.buildMusicListDialog(this);
        builder.items = texts;
        // Item positions match the operation values: 0 is stop playing and 1 is exit player.
        builder.checkedIndex = MusicPreferences.getInstance().getSleepOperation();
        builder.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                CacheManager.clear();
                MusicPreferences.getInstance().setSleepOperation(position);
                updateOperationText();
                // Raised before notifying so that this activity's own onSleepTimer skips the event
                // the change produces.
                skipNextEvent = true;
                PlayerEventBus.getInstance().notifySleepTimerChanged();
            }
        };
        BottomSheetHelper.show(this, builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_item_close:
                // Each item sets timerActive so that confirmSleep applies the choice on back. The
                // presets also store their minutes and redraw the check marks.
                timerActive = true;
                selectedMinutes = 0;
                refreshSelection();
                break;
            case R.id.sleep_item_10:
                timerActive = true;
                selectedMinutes = 10;
                refreshSelection();
                break;
            case R.id.sleep_item_20:
                timerActive = true;
                selectedMinutes = 20;
                refreshSelection();
                break;
            case R.id.sleep_item_30:
                timerActive = true;
                selectedMinutes = 30;
                refreshSelection();
                break;
            case R.id.sleep_item_60:
                timerActive = true;
                selectedMinutes = 60;
                refreshSelection();
                break;
            case R.id.sleep_item_90:
                timerActive = true;
                selectedMinutes = 90;
                refreshSelection();
                break;
            case R.id.sleep_item_custom:
                timerActive = true;
                // Custom keeps selectedMinutes unchanged, because confirmSleep reads the minutes
                // from the field instead.
                selectCustom();
                break;
            case R.id.sleep_item_operation_1:
                // The operation dialog only opens while ConnectivityUtil reports a connection.
                if (ConnectivityUtil.isConnected()) {
                    showOperationDialog();
                }
                break;
            case R.id.sleep_item_operation_2:
            case R.id.sleep_item_operation_select:
                // The row and the switch both toggle the option. Turning it off also calls
                // clearSleepPending on PlayerManager.
                boolean selected = !operationSwitch.isSelected();
                operationSwitch.setSelected(selected);
                MusicPreferences.getInstance().setSleepOptionSelected(selected);
                if (!selected) {
                    PlayerManager.getInstance().clearSleepPending();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls super here, so leaving the screen goes through confirmSleep, which
        // applies the choice first.
        confirmSleep();
    }

    @Override
    public void applyTheme(DialogBinder theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(rootView, new SkinViewSetter() {
            @Override
            public boolean applyTheme(DialogBinder theme, Object value, View view) {
                // Only views tagged sleepContent get a 4dp rounded, faintly translucent white
                // background. Other values are reported as not handled.
                if ("sleepContent".equals(value)) {
                    ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(ActivitySleep.this, 4.0f), 0x0DFFFFFF));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed here because initView registered this activity with the shared
        // event bus.
        PlayerEventBus.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSleepTimer(int state, long remaining) {
        if (skipNextEvent) {
            skipNextEvent = false;
            return;
        }
        // only the timer switched off resets the selection
        if (state != PlayerEventBus.STATE_OFF) {
            return;
        }
        // Resetting to off and clearing timerActive stops a later back press from restarting a
        // timer that has just ended.
        selectedMinutes = 0;
        timerActive = false;
        refreshSelection();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit of the custom field, including deleting text, switches to the custom item and
        // marks the choice to be applied.
        selectCustom();
        if (!timerActive) {
            timerActive = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
