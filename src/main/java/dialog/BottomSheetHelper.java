package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import audio.mp3.free.music.player.R;

import java.util.List;

/**
 * Shows the app's choice list as a bottom sheet: a title over a list of texts, one of them marked
 * as the current choice, described by a {@link BottomSheetBuilder}. The sheet is tracked by
 * {@link CacheManager}; the item listener usually closes it through CacheManager.clear().
 */
public final class BottomSheetHelper {

    private BottomSheetHelper() {
    }

    /** Shows the list on {@code activity}; nothing is shown while the activity is finishing. */
    public static void show(Activity activity, final BottomSheetBuilder builder) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setOwnerActivity(activity);
        View root = LayoutInflater.from(activity).inflate(builder.layoutId, null);
        if (builder.themed && builder.background != null) {
            root.setBackground(builder.background);
        }
        TextView titleView = root.findViewById(R.id.dialog_title);
        if (builder.title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
            if (builder.themed) {
                titleView.setTextColor(builder.titleColor);
            }
        }

        ListView listView = root.findViewById(R.id.dialog_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ChoiceAdapter(activity, builder));
        if (builder.checkedIndex >= 0 && builder.items != null && builder.checkedIndex < builder.items.size()) {
            listView.setItemChecked(builder.checkedIndex, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Without a listener a choice only closes the list.
            if (builder.onItemClickListener != null) {
                builder.onItemClickListener.onItemClick(parent, view, position, id);
            } else {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(builder.dimAmount);
        }
        final LifecycleOwner owner = builder.dialogOwner;
        final LifecycleObserver ownerObserver = DialogHelper.dismissWithOwner(dialog, owner);
        CacheManager.track(dialog, d -> {
            if (ownerObserver != null) {
                owner.getLifecycle().removeObserver(ownerObserver);
            }
        });
        dialog.show();
    }

    /** One checkable row per text, coloured from the builder when it is themed. */
    private static final class ChoiceAdapter extends ArrayAdapter<CharSequence> {
        private final BottomSheetBuilder builder;

        @SuppressWarnings("unchecked")
        ChoiceAdapter(Context context, BottomSheetBuilder builder) {
            super(context, R.layout.dialog_list_item, R.id.dialog_list_item_text);
            this.builder = builder;
            if (builder.items != null) {
                addAll((List<CharSequence>) builder.items);
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            if (builder.themed) {
                CheckedTextView textView = row.findViewById(R.id.dialog_list_item_text);
                // The chosen row is drawn in the accent colour, the others in the item colour.
                textView.setTextColor(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{builder.accentColor, builder.itemTextColor}));
                if (builder.selectorColors != null) {
                    textView.setCheckMarkTintList(builder.selectorColors);
                }
            }
            return row;
        }
    }

    /**
     * What the choice list shows and how it looks. Callers fill the public fields, usually
     * starting from app.config.DialogStyler, and pass the builder to {@link #show}. Colours and
     * backgrounds apply only when {@link #themed} is set.
     */
    public static class BottomSheetBuilder {
        public String title;
        public List<? extends CharSequence> items;
        /** The row marked as the current choice, or -1 for none. */
        public int checkedIndex = -1;
        public AdapterView.OnItemClickListener onItemClickListener;
        public float dimAmount = 0.5f;
        /** The layout; it holds a dialog_title text and a dialog_list list. */
        public int layoutId = R.layout.music_material_list_dialog_layout;
        /** The page the list belongs to; the list closes when it is destroyed. */
        public LifecycleOwner dialogOwner;

        public boolean themed;
        public Drawable background;
        public int titleColor;
        public int itemTextColor;
        /** Text colour of the chosen row. */
        public int accentColor;
        /** Tint of the rows' check marks, by checked state. */
        public ColorStateList selectorColors;
        // The list has no buttons yet; the styler's button colours are kept for when it does.
        public int positiveTextColor;
        public int negativeTextColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;

        /** A builder for a list on {@code context}, which by default is also the list's owner. */
        public static BottomSheetBuilder create(Context context, String title) {
            BottomSheetBuilder builder = new BottomSheetBuilder();
            builder.title = title;
            if (context instanceof LifecycleOwner) {
                builder.dialogOwner = (LifecycleOwner) context;
            }
            return builder;
        }
    }
}
