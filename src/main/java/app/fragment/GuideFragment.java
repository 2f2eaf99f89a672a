/*
 * Shows a guide overlay with two sample items that keep trading places, either sideways or up and
 * down, until its button closes it. newInstance stores the orientation in the arguments, and
 * initView reads it back; for orientation 1, initView also resizes the items as side-by-side grid
 * cells. onStart then picks the matching animation pair and onStop clears it. The item views found
 * in initView are shared by the animation methods and the lifecycle callbacks, so initView must
 * have run before onStart.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import app.base.BaseFragment;

import util.DensityUtil;
import util.ScreenUtil;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Read from the arguments in initView; 1 selects the horizontal grid layout and animation, and
	 * any other value selects the vertical one.
	 */
	private int orientation;
	private View itemOne;
	private View itemTwo;

	public static GuideFragment newInstance(int orientation) {
		GuideFragment instance = new GuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("orientation", orientation);
		instance.setArguments(bundle);
		return instance;
	}

	public GuideFragment() {
		// Required empty public constructor
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_gide_vertical;
	}

	@Override
	protected void initView(View v, LayoutInflater inflater, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Falls back to 2, the vertical mode, when the key is absent, just as it does when
			// there are no arguments at all.
			orientation = getArguments().getInt("orientation", 2);
		} else {
			orientation = 2;
		}
		// Consumes every touch on the root so nothing beneath the overlay reacts while it is
		// shown.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		itemOne = v.findViewById(R.id.gide_item_1);
		itemTwo = v.findViewById(R.id.gide_item_2);
		// orientation 1 lays the items out as grid cells and animates them horizontally
		if (orientation == 1) {
			// The cells sit side by side, so the horizontal animation swaps them.
			((LinearLayout) itemOne.getParent()).setOrientation(LinearLayout.HORIZONTAL);
			int count = ScreenUtil.isTablet(activity) ? 6 : 3;
			// Fits count square cells into the screen width, with 8 dp of spacing at both edges
			// and between cells. For example, a 1080 px width with 8 dp at 24 px and 3 cells gives
			// (1080 - 24 * 4) / 3 = 328 px per side.
			int size = (ScreenUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 8) * (count + 1)) / count;
			int margin = DensityUtil.dp2px(activity, 4);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
			layoutParams.bottomMargin = layoutParams.leftMargin = layoutParams.topMargin = layoutParams.rightMargin = margin;
			itemOne.setLayoutParams(layoutParams);
			// The second item gets its own params object with the same size and margins as the
			// first.
			layoutParams = new LinearLayout.LayoutParams(size, size);
			layoutParams.bottomMargin = layoutParams.leftMargin = layoutParams.topMargin = layoutParams.rightMargin = margin;
			itemTwo.setLayoutParams(layoutParams);
		}
		v.findViewById(R.id.gide_button).setOnClickListener(this);
		((TextView) v.findViewById(R.id.music_item_artist_1)).setText("0 " + ((BaseActivity) activity).getString(R.string.track));
		((TextView) v.findViewById(R.id.music_item_artist_2)).setText("0 " + ((BaseActivity) activity).getString(R.string.track));
	}

	/**
	 * Moves itemOne right and itemTwo left by one own width each, so two equal cells that touch
	 * trade places; both wait 2000 ms, take 1500 ms and repeat without end.
	 */
	protected void startHorizontalAnimation() {
		Animation translateAnimationA =
				new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimationA.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimationA.setRepeatCount(Animation.INFINITE);
		translateAnimationA.setDuration(1500);
		translateAnimationA.setStartOffset(2000);
		Animation translateAnimationB =
				new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimationB.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimationB.setDuration(1500);
		translateAnimationB.setRepeatCount(Animation.INFINITE);
		translateAnimationB.setStartOffset(2000);
		itemOne.startAnimation(translateAnimationB);
		itemTwo.startAnimation(translateAnimationA);
	}

	/**
	 * Same timing as the horizontal pair, but itemOne moves down and itemTwo up by their own
	 * heights, so the items trade places when stacked.
	 */
	protected void startVerticalAnimation() {
		Animation translateAnimationC =
				new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		translateAnimationC.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimationC.setRepeatCount(Animation.INFINITE);
		translateAnimationC.setDuration(1500);
		translateAnimationC.setStartOffset(2000);
		Animation translateAnimationD =
				new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		translateAnimationD.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimationD.setDuration(1500);
		translateAnimationD.setRepeatCount(Animation.INFINITE);
		translateAnimationD.setStartOffset(2000);
		itemOne.startAnimation(translateAnimationD);
		itemTwo.startAnimation(translateAnimationC);
	}

	@Override
	public void onClick(View v) {
		close();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any animation left on the items is dropped before the pair for the current orientation
		// is started.
		itemOne.clearAnimation();
		itemTwo.clearAnimation();
		if (orientation == 1) {
			startHorizontalAnimation();
		} else {
			startVerticalAnimation();
		}
	}

	@Override
	public void onStop() {
		// Stops the endless animations while the fragment is not visible; onStart starts them
		// again.
		itemOne.clearAnimation();
		itemTwo.clearAnimation();
		super.onStop();
	}
}
