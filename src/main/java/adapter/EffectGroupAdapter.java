/*
 * Shows the sound-effect settings as one list whose rows come in four layouts, picked by each
 * Item's type. A single Holder class serves every layout and keeps null for the views its layout
 * lacks. On bind, a row reads its state from the Item (volume, switch, preset) or from
 * EqualizerManager (the toggles). A user action writes to EqualizerManager or VolumeManager and
 * then rebinds the whole list, so every row shows the new state together.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import java.util.List;

import audio.mp3.free.music.player.R;
import effect.EffectGroupDataManager.Item;
import equalizer.EqualizerManager;
import skin.SkinViewSetter;
import skin.ThemeManager;
import volume.VolumeManager;

/**
 * The rows of the sound effect screen (see {@link effect.EffectGroupDataManager}): the volume
 * slider, the effects switch, the bass / virtualizer / volume boost toggles and the presets. A
 * tap on a preset turns the effects on with it. Rows are themed by the screen (the inflater's
 * context), which knows the "group..." tags.
 */
public class EffectGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The strength a quick toggle sets when it turns an effect on. */
    private static final float TOGGLE_STRENGTH = 0.6f;

    private final LayoutInflater inflater;
    private final List<Item> items;

    public EffectGroupAdapter(LayoutInflater inflater, List<Item> items) {
        this.inflater = inflater;
        // The list is held as given, not copied, so the caller's later changes appear only after
        // refresh or another notify.
        this.items = items;
    }

    /** Shows the rows' states again. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The Item's type is also the view type, so a recycled holder only ever gets an item of
        // the layout it was built for.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case Item.TYPE_VOLUME:
                layout = R.layout.item_effect_group_volume;
                break;
            case Item.TYPE_SWITCH:
                layout = R.layout.item_effect_group_switch;
                break;
            case Item.TYPE_TOGGLES:
                layout = R.layout.item_effect_group_toggles;
                break;
            // Any type other than the three constants gets the preset layout, so bind must treat
            // the same types as presets.
            default:
                layout = R.layout.item_effect_group_preset;
                break;
        }
        View itemView = inflater.inflate(layout, parent, false);
        Context context = inflater.getContext();
        // The theme is applied once, when the row is created, using the inflater's context rather
        // than the parent's.
        ThemeManager.getInstance().applyTheme(itemView, SkinViewSetter.of(context));
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A bind with no payload goes through super, which calls the two-argument onBindViewHolder
        // for a full bind. A bind with a payload updates only a volume row; on any other row it
        // does nothing, and that row keeps its old content.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (items.get(position).getType() == Item.TYPE_VOLUME) {
            ((Holder) holder).bindVolume(items.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(items.get(position));
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SeekBar.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener {
        /**
         * Each of these fields is null unless the row's layout has that view, so bind touches only
         * the fields that belong to its own type.
         */
        private final SeekBar seekBar;
        private final TextView valueText;
        private final SelectBox selectBox;
        private final TextView nameText;
        private final View stroke;
        private final TextView bassButton;
        private final TextView virtualizerButton;
        private final TextView boostButton;
        private Item item;

        Holder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.effect_group_volume_seek);
            valueText = itemView.findViewById(R.id.effect_group_volume_text);
            selectBox = itemView.findViewById(R.id.effect_group_switch);
            nameText = itemView.findViewById(R.id.effect_group_name);
            stroke = itemView.findViewById(R.id.effect_group_stroke);
            bassButton = itemView.findViewById(R.id.effect_group_bass);
            virtualizerButton = itemView.findViewById(R.id.effect_group_virtualizer);
            boostButton = itemView.findViewById(R.id.effect_group_volume_boost);
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(this);
            }
            if (selectBox != null) {
                selectBox.setOnSelectChangedListener(this);
            }
            for (View view : new View[]{bassButton, virtualizerButton, boostButton}) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
            // Only the preset layout has a name text, so only preset rows are clickable as a
            // whole. Their taps reach the preset branch of onClick.
            if (nameText != null) {
                itemView.setOnClickListener(this);
            }
        }

        void bind(Item item) {
            this.item = item;
            EqualizerManager effects = EqualizerManager.getInstance();
            switch (item.getType()) {
                case Item.TYPE_VOLUME:
                    bindVolume(item);
                    break;
                case Item.TYPE_SWITCH:
                    selectBox.setSelected(item.isSelected());
                    break;
                case Item.TYPE_TOGGLES:
                    // A toggle shows as on only when the effects are enabled and its strength is
                    // above zero. Boost has its own enabled flag, so it can show as on while the
                    // main switch is off.
                    bassButton.setSelected(effects.isEnabled() && effects.getBass() > 0f);
                    virtualizerButton.setSelected(effects.isEnabled() && effects.getVirtualizer() > 0f);
                    boostButton.setSelected(effects.isVolumeBoostEnabled() && effects.getVolumeBoost() > 0f);
                    break;
                default:
                    nameText.setText(item.getPreset().getLabel().getText(itemView.getContext()));
                    nameText.setSelected(item.isSelected());
                    stroke.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
                    break;
            }
        }

        void bindVolume(Item item) {
            this.item = item;
            // A slider the user holds is not moved under the finger.
            if (!seekBar.isPressed()) {
                // The item's 0–1 value is scaled to the slider's range; for example 0.5 with a max
                // of 100 gives progress 50.
                seekBar.setProgress(Math.round(item.getValue() * seekBar.getMax()), false);
            }
            // The text updates even while the slider is held; for example 0.456 shows as "46%".
            valueText.setText(Math.round(item.getValue() * 100) + "%");
        }

        @Override
        public void onClick(View v) {
            EqualizerManager effects = EqualizerManager.getInstance();
            if (v == bassButton) {
                // A selected button means the effect is on, so the tap sets its strength to 0;
                // otherwise it sets 0.6. In both cases the main effects switch is turned on.
                effects.setBass(v.isSelected() ? 0f : TOGGLE_STRENGTH, true);
                effects.setEnabled(true, true);
            } else if (v == virtualizerButton) {
                effects.setVirtualizer(v.isSelected() ? 0f : TOGGLE_STRENGTH, true);
                effects.setEnabled(true, true);
            } else if (v == boostButton) {
                boolean on = !v.isSelected();
                // Turning boost on keeps any earlier positive strength and sets 0.6 only when the
                // strength is zero or below. Turning it off clears only the flag and keeps the
                // strength.
                if (on && effects.getVolumeBoost() <= 0f) {
                    effects.setVolumeBoost(TOGGLE_STRENGTH, true);
                }
                effects.setVolumeBoostEnabled(on, true);
            } else if (item != null && item.getPreset() != null) {
                effects.selectPreset(item.getPreset(), true);
                effects.setEnabled(true, true);
            }
            // One tap can change the switch, the toggles and the preset highlight at once, so
            // every row is rebound.
            notifyDataSetChanged();
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean byUser, boolean selected) {
            // Only changes flagged byUser are written to the effects switch.
            if (byUser) {
                EqualizerManager.getInstance().setEnabled(selected, true);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The volume is written only for user drags, as a fraction; for example progress
                // 30 of max 100 gives 0.3. The percent text follows every change.
                VolumeManager.getInstance().setVolume(progress / (float) seekBar.getMax());
            }
            valueText.setText(Math.round(progress * 100f / seekBar.getMax()) + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
