/*
 * Shows a paged dialog of four widget tips, each page an image, with a shared title line above the
 * pager. onCreateView builds the list of WidgetTip entries, hands a copy to the inner
 * PagerAdapter, and adds one indicator dot per tip. Page changes, whether from a swipe or an arrow
 * click, arrive in onPageSelected, which selects the matching dot, sets the title and enables or
 * disables the arrows at the ends. The frame's ratio is set on creation and again on every
 * configuration change, depending on orientation.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;

import base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import dialog.CacheManager;

public class WidgetTipsDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private SquareFrameLayout squareLayout;
    private TextView titleText;
    private ViewPager pager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout indicatorLayout;
    /**
     * Raw list of WidgetTip that also sets the arrow bounds and the dot count, so it has to be
     * filled before onPageSelected first runs.
     */
    private List tips;

    /**
     * Passes 0.5625 in landscape and 1.56 otherwise; nothing happens before the view is created.
     */
    private void updateSquareRatio(Configuration newConfig) {
        if (squareLayout != null) {
            squareLayout.setSquare(SquareRatio.create(0, ScreenUtil.isLandscape(newConfig) ? 0.5625f : 1.56f));
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object style, View view) {
        // Arrow icons use the icon colour, and the theme colour while pressed; other tags go to
        // BaseDialog.
        if ("dialogArrow".equals(style)) {
            int accent = binder.getThemeColor();
            int color = binder.getIconColor();
            ColorStateList tint = ColorUtil.createPressedColorList(color, accent);
            ImageViewCompat.setImageTintList((ImageView) view, tint);
            return true;
        }
        return super.applyTheme(binder, style, view);
    }

    @Override
    public void onClick(View v) {
        int clickView = v.getId();
        if (clickView == R.id.dialog_widget_left) {
            // At page 0 a left click does nothing, and at the last page a right click does
            // nothing; onPageSelected also disables the arrow at each end.
            int nextPos = pager.getCurrentItem() - 1;
            if (nextPos >= 0) {
                pager.setCurrentItem(nextPos);
            }
        } else if (clickView == R.id.dialog_widget_right) {
            int nextPos = pager.getCurrentItem() + 1;
            if (nextPos < tips.size()) {
                pager.setCurrentItem(nextPos);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareRatio(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_widget, container, false);
        squareLayout = (SquareFrameLayout) contentView;
        updateSquareRatio(((BaseActivity) activity).getResources().getConfiguration());

        titleText = contentView.findViewById(R.id.tips);
        leftArrow = contentView.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = contentView.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);
        pager = contentView.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        // The adapter is set while still empty; setItems later copies the tips in and notifies the
        // pager.
        WidgetTipsAdapter adapter = new WidgetTipsAdapter();
        pager.setAdapter(adapter);
        tips = new ArrayList();
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setItems(tips);

        indicatorLayout = contentView.findViewById(R.id.dialog_widget_indicator);
        int width = DensityUtil.dp2px(activity, 6.0F);
        int margin = DensityUtil.dp2px(activity, 10.0F);
        // Adds one 6dp square dot per tip, with a 10dp left margin on every dot after the first,
        // so child index i matches page i.
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            ColorStateList colorStateList = ColorUtil.createColorStateList(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor(), ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            ImageViewCompat.setImageTintList(imageView, colorStateList);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            if (i > 0) {
                params.leftMargin = margin;
            }
            indicatorLayout.addView(imageView, params);
        }

        // Called directly so that page 0's dot, title and arrows are set before any page change is
        // reported.
        onPageSelected(0);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        CacheManager.clear(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at the selected position is marked selected. With four tips, position 0
        // disables the left arrow and position 3 disables the right arrow.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        titleText.setText(((WidgetTip) tips.get(position)).titleResId);
        leftArrow.setEnabled(position > 0);
        rightArrow.setEnabled(position < tips.size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps its own copy of the items. Each page view is its own key object, which is why
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private class WidgetTipsAdapter extends PagerAdapter {
        private final List<WidgetTip> items = new ArrayList<>();

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            WidgetTip tip = items.get(position);
            // The item layout's root is cast to ImageView and given the tip's image.
            View itemView = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) itemView).setImageResource(tip.imageResId);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public void setItems(List<WidgetTip> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a title string id, read by onPageSelected, with an image id, read by the adapter.
     */
    private class WidgetTip {
        private int titleResId;
        private int imageResId;

        public WidgetTip(int titleResId, int imageResId) {
            this.titleResId = titleResId;
            this.imageResId = imageResId;
        }
    }
}
