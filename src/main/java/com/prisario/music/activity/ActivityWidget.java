/*
 * Lists the app's home-screen widgets in a grid and, when one is tapped, asks the launcher to pin
 * that widget, falling back to a tips dialog when pinning can't be requested. initView builds the
 * toolbar and grid, fills the adapter from ActivityHelper.getWidgetList() and registers a receiver
 * for the "action_widget_add_success" broadcast. requestPinWidget hands the system a PendingIntent
 * for that same action, so a pin the user confirms comes back to AddSuccessReceiver as a toast.
 * The receiver stays registered from initView until onDestroy, and the column count follows
 * orientation both at start and on configuration changes.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import app.config.ToolbarUtils;

import app.dialog.WidgetTipsDialog;

import helper.ActivityHelper;

import java.util.List;

import model.WidgetInfo;

import recycler.SpaceItemDecoration;

import skin.DialogBinder;
import skin.ThemeManager;

import util.ArgumentStore;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.ContextUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityWidget extends BaseActivity {
    private RecyclerView recyclerView;
    private AddSuccessReceiver successReceiver;

    /**
     * Returns true only when the platform accepted the pin request: API 26 or higher, a launcher
     * that supports pinning, and requestPinAppWidget itself returning true. Any other case returns
     * false so the caller can show the tips dialog instead.
     */
    private boolean requestPinWidget(Context context, Class<?> widgetClass) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName myProvider = new ComponentName(context, widgetClass);
            // The action string must match the one registerSuccessReceiver filters on, or the
            // confirmation toast never appears.
            Intent successIntent = new Intent("action_widget_add_success");
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, successIntent, ArgumentStore.getPendingIntentFlags());
            return appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
        }
        return false;
    }

    /**
     * Static so it holds no reference to the activity; it only needs the Context passed to
     * onReceive to show the toast.
     */
    private static class AddSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("action_widget_add_success")) {
                    ToastUtil.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Inner rather than static because onClick needs the activity for requestPinWidget,
     * isRestrictedManufacturer and the fragment manager.
     */
    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        WidgetInfo item;

        WidgetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);

            // Builds a rounded selector with 6 dp corners whose idle color depends on whether the
            // current theme is light and whose active color is the theme color.
            DialogBinder config = ThemeManager.getInstance().getCurrentTheme();
            int noActiveColor = config.isLightTheme() ? 0x1aFFFFFF : 0x1A000000;
            int themeColor = config.getThemeColor();
            int radius = DensityUtil.dp2px(ActivityWidget.this, 6);
            ViewUtil.setBackground(itemView.findViewById(R.id.widget_item), ColorUtil.createRoundSelector(noActiveColor, themeColor, radius));
        }

        public void bind(WidgetInfo item) {
            // Kept so onClick knows which widget class to pin for this row.
            this.item = item;
            image.setImageResource(this.item.getImageRes());
            title.setText(this.item.getTitle());
        }

        @Override
        public void onClick(View v) {
            // When there is no connection the click does nothing at all: no pin request and no
            // dialog.
            if (ConnectivityUtil.isConnected()) {
                // On a listed manufacturer the pin request is skipped entirely and the tips dialog
                // is shown straight away.
                if (isRestrictedManufacturer()) {
                    new WidgetTipsDialog().show(getSupportFragmentManager(), null);
                } else {
                    if (!requestPinWidget(ActivityWidget.this, item.getWidgetClass())) {
                        new WidgetTipsDialog().show(getSupportFragmentManager(), null);
                    }
                }
            }
        }
    }

    private final String[] manufacturers = {"xiaomi", "Meizu", "vivo", "coolpad", "oppo"};

    /**
     * Compares case-insensitively, so a device string that differs from a list entry only by
     * letter case still matches. An empty or null Build.MANUFACTURER counts as restricted.
     */
    private boolean isRestrictedManufacturer() {
        String MANUFACTURER = Build.MANUFACTURER;
        if (TextUtils.isEmpty(MANUFACTURER)) {
            return true;
        }
        for (String manufacturer : manufacturers) {
            if (manufacturer.toLowerCase().equals(MANUFACTURER.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passing true creates a new receiver and registers it; passing false unregisters whatever
     * receiver was stored, and does nothing if none was ever registered.
     */
    private void registerSuccessReceiver(boolean register) {
        if (register) {
            successReceiver = new AddSuccessReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_widget_add_success");
            ContextUtil.registerReceiver(this, successReceiver, intentFilter, true);
        } else if (successReceiver != null) {
            unregisterReceiver(successReceiver);
        }
    }

    private void updateGridLayout(boolean isLandscape) {
        // Three columns in landscape, two in portrait; a new layout manager replaces the old one
        // each call.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 3 : 2));
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Stays null until setItems runs. initView sets it right after attaching the adapter,
         * before the first layout asks for getItemCount.
         */
        private List items;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Applies the current theme to the item view before binding, so the row's colors are set
         * before the image and title are filled in.
         */
        public void bindItem(WidgetViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            // The raw list is cast element by element, so every entry must be a WidgetInfo.
            holder.bind((WidgetInfo) items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public long getItemId(int position) {
            // Position works as a stable id because the list is set once in initView and never
            // reordered.
            return position;
        }

        public void setItems(List labelList) {
            this.items = labelList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtils.applyTitleStyle(toolbar);

        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8)));
        // The layout manager is set before the adapter, so the grid has its column count from the
        // first layout.
        updateGridLayout(ScreenUtil.isLandscape(this));
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        // Stable ids are turned on before the adapter is attached, which is when RecyclerView
        // requires it.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(ActivityHelper.getWidgetList());
        registerSuccessReceiver(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the new configuration rather than the old resources, so the
        // grid switches to three or two columns right away.
        updateGridLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerSuccessReceiver(false);
    }
}
