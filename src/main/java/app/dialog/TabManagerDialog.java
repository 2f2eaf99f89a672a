/*
 * Lets the user reorder the main tabs by dragging a handle and switch each tab's visibility, with
 * at least one tab kept visible. The list comes from MainTabHelper, or after recreation from
 * ArgumentStore, where onSaveInstanceState parks the adapter's list. The adapter and its holders
 * share that one list and edit it in place through swaps and visibility flags. OK compares the
 * edited list with the saved one and, if they differ, saves it and gives each registered
 * MainActivity a fresh MainTabsFragment. Cancel drops the edits.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;

import ui.ActivityCallback;
import base.BaseDialog;

import drag.DragAdapter;
import drag.DragCallback;
import drag.DragViewHolder;

import app.fragment.MainTabsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import player.PlayerManager;

import res.DrawableUtils;

import app.player.view.MainTabHelper;

import skin.ThemeManager;

import util.ArgumentStore;
import util.DensityUtil;
import util.ListUtil;
import util.ScreenUtil;

public class TabManagerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Holders use this helper to start a drag when their handle is touched.
     */
    private ItemTouchHelper dragHelper;
    private TabAdapter tabAdapter;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // In landscape the parent's height is used unchanged.
        if (ScreenUtil.isLandscape(activity)) {
            return super.getDialogHeight(configuration);
        }
        // Cap the dialog at two thirds of the window when its estimated content is taller
        int dialogHeight = DensityUtil.dp2px(activity, 408) + DensityUtil.spToPx(activity, 20.0f) + 20;
        int availableHeight = ScreenUtil.getWindowHeight(activity) * 2 / 3;
        if (dialogHeight > availableHeight) {
            return availableHeight;
        }
        return super.getDialogHeight(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());

        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DragCallback dragCallback = new DragCallback(null);
        // Long-press dragging is off, so a drag starts only from the handle touch in
        // TabViewHolder.onTouch.
        dragCallback.setLongPressDragEnabled(false);
        dragHelper = new ItemTouchHelper(dragCallback);
        dragHelper.attachToRecyclerView(recyclerView);

        List items = null;
        // The stored list is read only on recreation. If it yields nothing, the list is loaded
        // fresh from MainTabHelper.
        if (savedInstanceState != null) {
            items = (List) ArgumentStore.get("DialogTabManagerItems", true);
        }
        if (items == null) {
            items = MainTabHelper.loadTabList();
        }
        recyclerView.setAdapter(tabAdapter = new TabAdapter(inflater, items));

        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    private CharSequence buildTitle() {
        String titleText = ((BaseActivity) activity).getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(titleText);
        Drawable dragBase = DrawableUtils.getDrawable(activity, R.drawable.vector_item_drag);
        // If the drawable cannot be loaded, the title is shown as plain text, placeholder
        // included.
        if (dragBase != null) {
            Drawable dragDrawable = DrawableCompat.wrap(dragBase).mutate();
            DrawableCompat.setTint(dragDrawable, ThemeManager.getInstance().getCurrentTheme().getIconColor());
            int size = DensityUtil.dp2px(activity, 24);
            // The icon is tinted with the theme's icon color and drawn as a 24dp square.
            dragDrawable.setBounds(0, 0, size, size);
            ImageSpan imageSpan = new ImageSpan(dragDrawable, ImageSpan.ALIGN_BOTTOM);
            // The "%s" placeholder in the title is replaced by the drag icon
            int index = titleText.indexOf("%s");
            spannableString.setSpan(imageSpan, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's current list, with its edits, is parked so that onCreateView can restore
        // the order and the flags after recreation.
        ArgumentStore.put("DialogTabManagerItems", tabAdapter.tabs);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
            return;
        }
        if (id != R.id.dialog_button_ok) {
            return;
        }
        applyTabChanges();
        dismiss();
    }

    private void applyTabChanges() {
        List newTabs = tabAdapter.tabs;
        List savedTabs = MainTabHelper.loadTabList();
        // Nothing is saved or rebuilt when ListUtil.isEqual finds the edited list equal to the
        // stored one.
        if (ListUtil.isEqual(newTabs, savedTabs)) {
            return;
        }
        MainTabHelper.saveTabList(newTabs);
        // The loop runs over a copy of the callback list, so changes to the original during
        // setMainFragment do not affect iteration.
        List<ActivityCallback> callbacks = new ArrayList<>(PlayerManager.getInstance().getActivityCallbacks());
        for (ActivityCallback callback : callbacks) {
            if (callback != null && callback instanceof MainActivity) {
                MainTabsFragment tabsFragment = MainTabsFragment.newInstance();
                // Reselection is requested on the new fragment before it is handed to each
                // MainActivity.
                tabsFragment.requestReselect();
                ((MainActivity) callback).setMainFragment(tabsFragment, false);
            }
        }
    }

    private class TabAdapter extends RecyclerView.Adapter implements DragAdapter {
        List tabs;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater inflater, List tabs) {
            this.tabs = tabs;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // A null list or a position outside 0 to size-1 is ignored.
            if (tabs == null || fromPosition >= getItemCount() || toPosition >= getItemCount() || fromPosition <= -1 || toPosition <= -1) {
                return;
            }
            // The two entries are exchanged. For a one-step move such as 2 to 3, this is the same
            // as moving the item.
            Collections.swap(tabs, fromPosition, toPosition);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTab((TabViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        public void bindTab(TabViewHolder holder, int position) {
            holder.bind((MainTabHelper.TabItem) tabs.get(position));
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, DragViewHolder {
        ImageView dragHandle;
        ImageView selectBox;
        TextView titleView;
        MainTabHelper.TabItem tab;

        TabViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.tab_manager_item_drag);
            titleView = itemView.findViewById(R.id.tab_manager_item_text);
            selectBox = itemView.findViewById(R.id.tab_manager_item_select);
            selectBox.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            // Each row is themed as it is created, with this dialog as the theme target.
            ThemeManager.getInstance().applyTheme(itemView, TabManagerDialog.this);
        }

        @Override
        public void onItemClear() {
            // Full opacity returns when the drag ends; onItemSelected dims the row to 0.8 while it
            // is dragged.
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        void bind(MainTabHelper.TabItem tab) {
            this.tab = tab;
            titleView.setText(MainTabHelper.getTabName(activity, tab.id));
            selectBox.setSelected(tab.visible);
            // Opacity is reset on bind because a reused holder may have been dimmed during an
            // earlier drag.
            itemView.setAlpha(1.0f);
        }

        /**
         * Visible tabs are counted across the whole shared list, not just the rows on screen.
         */
        private int countSelected() {
            List list = tabAdapter.tabs;
            int selected = 0;
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (((MainTabHelper.TabItem) it.next()).visible) {
                        selected++;
                    }
                }
            }
            return selected;
        }

        @Override
        public void onClick(View v) {
            // At least one tab must stay visible
            if (selectBox.isSelected()) {
                // Example: with two tabs visible, unchecking one leaves one visible. With only one
                // visible, the tap is ignored.
                if (countSelected() > 1) {
                    selectBox.setSelected(false);
                    tab.visible = false;
                    return;
                }
                return;
            }
            // Checking a tab is always allowed.
            selectBox.setSelected(true);
            tab.visible = true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touching the handle starts the drag at once, and returning true consumes the
                // down event.
                dragHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
