/*
 * Shows the equalizer enable popup when the user taps one of the registered views while the
 * SelectBox is not selected. The owner forwards touch events to handleTouch. A down inside the
 * registered views and outside the toolbar arms the tap, and an up within the touch slop of that
 * point shows EqualizerEnablePopup anchored on the SelectBox. setSelectBox must be called first,
 * since handleTouch ignores events while it is null. handleTouch always returns false, so the
 * events still reach the views.
 */
package app.player.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audio.mp3.free.music.player.R;

import app.popup.EqualizerEnablePopup;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import skin.ThemeManager;

public class SelectBoxTouchHandler {
	private final List<View> views;
	private final BaseActivity activity;
	private View toolbarView;
	private int style;
	private boolean enabled = true;
	private boolean showHint = true;
	private final float touchSlop;

	public SelectBoxTouchHandler(BaseActivity baseActivity) {
		activity = baseActivity;
		views = new ArrayList();
		touchSlop = ViewConfiguration.get(baseActivity).getScaledTouchSlop();
	}

	private float downX;
	private float downY;
	private boolean touchInside;
	private SelectBox selectBox;

	/**
	 * Compares screen coordinates from getLocationOnScreen with raw event coordinates, edges
	 * included.
	 */
	private boolean isInsideViews(float x, float y) {
		int[] location = new int[2];
		for (View view : views) {
			view.getLocationOnScreen(location);
			int left = location[0];
			int right = left + view.getWidth();
			int top = location[1];
			int bottom = top + view.getHeight();
			if (x >= left && x <= right && y >= top && y <= bottom) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When toolbarView is null, the toolbar is looked up in the activity by R.id.toolbar on each
	 * call.
	 */
	private boolean isInsideToolbar(float x, float y) {
		View toolbar = toolbarView;
		if (toolbar == null && activity != null) {
			toolbar = activity.findViewById(R.id.toolbar);
		}
		if (toolbar != null) {
			int[] location = new int[2];
			toolbar.getLocationOnScreen(location);
			int left = location[0];
			int right = left + toolbar.getWidth();
			int top = location[1];
			int bottom = top + toolbar.getHeight();
			if (x >= left && x <= right && y >= top && y <= bottom)
				return true;
		}
		return false;
	}

	public void addViews(View... added) {
		for (View view : added) {
			views.add(view);
		}
	}

	//点击控件本身时判断是否显示tip
	public boolean handleTouch(MotionEvent event) {
		if (!enabled || selectBox == null || selectBox.isSelected())
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
			if (isInsideToolbar(downX, downY)) {
				touchInside = false;
			} else {
				touchInside = isInsideViews(downX, downY);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && touchInside) {
			// A touch that moves farther than the system touch slop counts as a drag and shows
			// nothing. With a slop of 24 px, a move of 10 by 20 px is about 22.4 px and still
			// shows the popup.
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			if ((float)Math.sqrt(dx * dx + dy * dy) > touchSlop)
				return false;
			// A style of 0 means the current theme color is used.
			int currentStyle = style == 0 ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : style;
			new EqualizerEnablePopup(activity, currentStyle, showHint).show(selectBox);
		}
		return false;
	}

	public void setSelectBox(SelectBox selectBox) {
		this.selectBox = selectBox;
	}
}
