package effect;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import equalizer.EqualizerManager;
import equalizer.EqualizerPreset;
import equalizer.EqualizerPresets;
import event.MusicChangeEvent;
import volume.VolumeManager;

/**
 * The rows of the sound effect screen: the media volume, the sound effects switch, the quick
 * toggles (bass boost, virtualizer, volume boost), then one row per equalizer preset, the one in
 * use marked. {@link #update} follows the effect in use; {@link #refreshVolume} the volume.
 */
public class EffectGroupDataManager {

    /** One row of the screen. */
    public static class Item {
        public static final int TYPE_VOLUME = 0;
        public static final int TYPE_SWITCH = 1;
        public static final int TYPE_TOGGLES = 2;
        public static final int TYPE_PRESET = 3;

        private final int type;
        private final EqualizerPreset preset;
        private boolean selected;
        private float value;

        Item(int type, EqualizerPreset preset) {
            this.type = type;
            this.preset = preset;
        }

        public int getType() {
            return type;
        }

        /** The preset of a preset row; null for the others. */
        public EqualizerPreset getPreset() {
            return preset;
        }

        /** A preset row: it is in use. The switch row: the effects are on. */
        public boolean isSelected() {
            return selected;
        }

        /** The volume row's volume, 0..1. */
        public float getValue() {
            return value;
        }
    }

    private final RecyclerView recyclerView;
    private final List<Item> items = new ArrayList<>();
    private final Item volumeItem = new Item(Item.TYPE_VOLUME, null);
    private final Item switchItem = new Item(Item.TYPE_SWITCH, null);

    /** {@code recyclerView}: the screen's list, told when the volume row changes. */
    public EffectGroupDataManager(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        items.add(volumeItem);
        items.add(switchItem);
        items.add(new Item(Item.TYPE_TOGGLES, null));
        for (EqualizerPreset preset : EqualizerPresets.getAll()) {
            items.add(new Item(Item.TYPE_PRESET, preset));
        }
        volumeItem.value = VolumeManager.getInstance().getVolume();
        update(new MusicChangeEvent(EqualizerManager.getInstance().getCurrentEffect()));
    }

    public List<Item> getItems() {
        return items;
    }

    /** Marks the effect in use (index -1: effects off, nothing marked). */
    public void update(MusicChangeEvent event) {
        int index = event.getEffect() == null ? EqualizerPreset.INDEX_NONE : event.getEffect().getIndex();
        switchItem.selected = index != EqualizerPreset.INDEX_NONE;
        for (Item item : items) {
            if (item.type == Item.TYPE_PRESET) {
                item.selected = item.preset.getIndex() == index;
            }
        }
    }

    /** The media volume changed: the volume row shows it. */
    public void refreshVolume() {
        volumeItem.value = VolumeManager.getInstance().getVolume();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            // With a payload the row is rebound in place, so a drag on its slider goes on.
            adapter.notifyItemChanged(items.indexOf(volumeItem), "volume");
        }
    }
}
