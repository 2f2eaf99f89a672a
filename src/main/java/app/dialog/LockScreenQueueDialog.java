/*
 * Shows the play queue as a full-screen, immersive dialog over the lock screen, with a count,
 * artwork of the current track and a list where rows can be played, removed or favorited. While
 * its view exists it registers itself as a PlayerManager listener, so queue changes refresh the
 * list and count and track changes refresh the artwork and highlight. On creation it pulls the
 * queue and current track once and scrolls to the playing row if that index is inside the list.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import app.adapter.QueueAdapter;
import app.artwork.ArtworkHelper;
import ui.ActivityCallback;
import app.config.ViewPulseAnimator;
import helper.ActivityHelper;
import listener.ItemClickListener;
import player.PlayerManager;
import skin.DialogBinder;
import skin.ThemeManager;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Several listener callbacks are left empty because only queue and track changes affect this view.
 */
public class LockScreenQueueDialog extends BaseDialogFragment<BaseActivity> implements ItemClickListener<Music>, ActivityCallback {
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private QueueAdapter queueAdapter;
	private TextView countText;
	private ImageView imageView;

	public static LockScreenQueueDialog newInstance() {
		return new LockScreenQueueDialog();
	}

	@Override
	protected int getDialogHeight(Configuration configuration) {
		// Landscape uses 72% of the screen height, portrait 60% of the window height; e.g. a 2000
		// px window in portrait gives 1200 px.
		if (ScreenUtil.isLandscape(configuration))
			return (int) ((ScreenUtil.getScreenHeight(activity)) * 0.72f);
		else
			return (int) (ScreenUtil.getWindowHeight(activity) * 0.6f);
	}

	@Override
	protected float getDimAmount() {
		return 0.6f;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected Drawable createBackground() {
		return new ColorDrawable(Color.GRAY);
	}

	@Override
	public void onThemeChanged(DialogBinder theme) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
		contentView.findViewById(R.id.dialog_back).setOnClickListener(view -> dismiss());
		ActivityHelper.applyBackground(contentView.findViewById(R.id.dialog_background));
		imageView = contentView.findViewById(R.id.dialog_image);
		countText = contentView.findViewById(R.id.dialog_count);
		countText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
		((ImageView) contentView.findViewById(R.id.dialog_back)).setColorFilter(countText.getCurrentTextColor());
		recyclerView = contentView.findViewById(R.id.dialog_recycler);
		recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(queueAdapter = new QueueAdapter(activity, inflater));
		queueAdapter.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void updateProgress(int position) {
	}

	@Override
	public void onItemClick(Music music, View view, int position) {
		// Row taps are routed by the id of the clicked child view; anything that is not the remove
		// or favorite button plays that queue position.
		if (view.getId() == R.id.music_item_remove) {
			PlayerManager.getInstance().removeFromQueue(position);
		}else if(view.getId() == R.id.music_item_favorite){
			// The pulse animation runs only when toggleFavorite returns true.
			if (PlayerManager.getInstance().toggleFavorite(music)) {
				ViewPulseAnimator.getInstance().pulse(view);
			}
		} else {
			PlayerManager.getInstance().playAt(null, position);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view is torn down so player callbacks stop touching the released
		// views.
		PlayerManager.getInstance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered first, then state is pulled once by hand, since the listener only reports
		// later changes.
		PlayerManager.getInstance().addListener(this);
		onDataChanged();
		onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
		int currentPosition = PlayerManager.getInstance().getPlayingPosition();
		// Bounds check guards against a playing position of -1 or one past the end of a stale
		// list.
		if (currentPosition >= 0 && currentPosition < queueAdapter.getItemCount()) {
			layoutManager.scrollToPosition(currentPosition);
		}
	}

	@Override
	public void onDataChanged() {
		List<Music> list = PlayerManager.getInstance().getPlayQueue(false);
		queueAdapter.setData(list);
		updateCount();
	}

	@Override
	public void onMusicChanged(Music music) {
		updateCount();
		queueAdapter.setCurrentMusic(music);
		if (!ArtworkHelper.isDestroyed(activity)) {
			// Artwork is decoded at 60 dp square; the destroyed check keeps Glide from being
			// started on a finished activity.
			int size = DensityUtil.dp2px(activity, 60.0f);
			com.bumptech.glide.Glide.with(activity).load(ArtworkHelper.getArtworkModel(music))
					.override(size, size)
					.format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
					.into(imageView);
		}
	}

	@Override
	public void onPlayStateChanged(boolean isPlaying) {
	}

	@Override
	public void onEvent(Object obj) {
	}

	@Override
	public void refresh() {
	}

	private void updateCount() {
		int position = PlayerManager.getInstance().getPlayingPosition();
		int count = PlayerManager.getInstance().getQueueSize();
		// Playing position is 0-based; it is shown 1-based when the queue is non-empty, e.g.
		// position 2 of 5 displays "(3/5)". With count 0 the raw position is shown unchanged.
		if (count > 0)
			position++;
		countText.setText("(" + position + "/" + count + ")");
	}

	@Override
	protected void applyWindowStyle(Dialog dialog, Window window) {
		if (shouldStyleSystemBars())
			StatusBarUtil.applySystemBars(window, getStatusBarColor(), getNavigationBarColor(), isStatusBarLight(), isNavigationBarLight(), isFitsSystemWindows());
		// Hides the navigation bar in sticky immersive mode and lays content out full-screen,
		// after any system bar styling above.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// let the dialog extend into the display cutout area
			WindowManager.LayoutParams params = window.getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(params);
		}
	}
}
