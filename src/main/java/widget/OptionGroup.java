package widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is selected, like radio buttons. The buttons are the views under
 * a layout that carry a given tag, so one layout can hold several groups.
 */
public class OptionGroup {

    /** Told the tapped option; returning true selects it, false leaves the selection alone. */
    public interface OnItemSelectListener {
        boolean onItemSelect(View view, int position);
    }

    private final List<View> options = new ArrayList<>();
    private OnItemSelectListener listener;
    private int selectedIndex = -1;

    /** Takes as options the views under parent tagged tag, in layout order. */
    public void init(ViewGroup parent, Object tag) {
        options.clear();
        collect(parent, tag);
        for (int i = 0; i < options.size(); i++) {
            final int position = i;
            options.get(i).setOnClickListener(v -> {
                if (position != selectedIndex && (listener == null || listener.onItemSelect(v, position))) {
                    setSelectedIndex(position);
                }
            });
        }
    }

    private void collect(ViewGroup parent, Object tag) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (tag.equals(child.getTag())) {
                options.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, tag);
            }
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(i == index);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
