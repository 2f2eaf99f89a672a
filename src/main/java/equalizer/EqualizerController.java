package equalizer;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.activity.ActivityEqualizer;

import java.util.List;

import audio.mp3.free.music.player.R;
import util.DensityUtil;
import util.ToastUtil;

/**
 * The equalizer screen's actions: choosing a preset, saving the hand-made levels under a name,
 * renaming or deleting a saved preset, choosing the reverb, the help text, and switching the
 * equalizer type. Each opens its dialog over {@code activity}; the choices go to
 * {@link EqualizerManager}, whose events bring the screen up to date.
 */
public class EqualizerController {

    private final Activity activity;

    public EqualizerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the user pick the equalizer type (five system bands, or ten finer ones); when it
     * changes, the levels move to the new bands and {@code onChanged} runs.
     */
    public static void chooseType(Activity activity, Runnable onChanged) {
        int current = EqualizerPresets.getType();
        String[] types = activity.getResources().getStringArray(R.array.equalizer_types);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_type)
                .setSingleChoiceItems(types, current, (dialog, which) -> {
                    dialog.dismiss();
                    if (which != current) {
                        EqualizerManager.getInstance().setType(which);
                        onChanged.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Picks one of the presets, built-in or saved. */
    public void onPresetSelect() {
        List<EqualizerPreset> presets = EqualizerPresets.getAll();
        String[] names = new String[presets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = presets.get(i).getLabel().getText(activity);
        }
        int checked = EqualizerManager.getInstance().getCurrentPreset().getIndex();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_presets)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    EqualizerManager.getInstance().selectPreset(presets.get(which), true);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Saves the hand-made ("Custom") levels as a preset under a name the user gives. */
    public void onSave() {
        if (!EqualizerManager.getInstance().getCurrentPreset().getLabel().isCustom()) {
            ToastUtil.show(activity, R.string.equalizer_save_nothing);
            return;
        }
        askName(R.string.save, "", name -> EqualizerManager.getInstance().saveCurrentPreset(name));
    }

    /** Renames or deletes the current preset, when it is one the user saved. */
    public void onEdit() {
        EqualizerPreset preset = EqualizerManager.getInstance().getCurrentPreset();
        if (!preset.getLabel().isSaved()) {
            ToastUtil.show(activity, R.string.equalizer_edit_not_saved);
            return;
        }
        EditText input = nameInput(preset.getLabel().getText(activity));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_edit)
                .setView(input)
                .setPositiveButton(R.string.rename, null)
                .setNeutralButton(R.string.delete, (d, which) -> EqualizerManager.getInstance().deleteCurrentPreset())
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (name.equals(preset.getLabel().getText(activity))) {
                dialog.dismiss();
            } else if (checkName(name)) {
                EqualizerManager.getInstance().renameCurrentPreset(name);
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /** Picks the reverb (R.array.equalizer_free_verb, 0 = none). */
    public void onReverb() {
        String[] items = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, EqualizerManager.getInstance().getReverbIndex(), (dialog, which) -> {
                    dialog.dismiss();
                    EqualizerManager.getInstance().setReverbIndex(which, true);
                    if (activity instanceof ActivityEqualizer) {
                        ((ActivityEqualizer) activity).setReverbText(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Explains the controls. */
    public void onHelp() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help)
                .setMessage(R.string.equalizer_help)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private interface NameCallback {
        void onName(String name);
    }

    /** Asks for a new preset name; an empty or taken name keeps the dialog open. */
    private void askName(int titleRes, String initial, NameCallback callback) {
        EditText input = nameInput(initial);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (checkName(name)) {
                callback.onName(name);
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return false;
        }
        if (EqualizerPresets.containsName(name)) {
            ToastUtil.show(activity, R.string.name_exist);
            return false;
        }
        return true;
    }

    private EditText nameInput(String initial) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(initial);
        input.setSelection(input.getText().length());
        int padding = DensityUtil.dp2px(activity, 20);
        input.setPadding(padding, input.getPaddingTop(), padding, input.getPaddingBottom());
        return input;
    }
}
