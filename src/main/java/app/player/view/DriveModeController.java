/*
 * Shows the play queue as a looping pager of title and artist pages for drive mode and keeps it in
 * step with the player. reloadMusics copies the queue from PlayerManager into musics, which
 * DriveModeAdapter reads for its page count and its bindings. The pager stays empty until
 * reloadMusics runs. setCurrentMusic and reloadMusics move the pager to the playing music through
 * syncCurrentPosition. onPageSelected goes the other way and starts playback of the page the user
 * slid to.
 */
package app.player.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import mode.PlayMode;

import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.HolderPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import skin.ThemeManager;
import player.MusicSetHelper;
import util.MusicHelper;
import player.PlayerManager;

public class DriveModeController implements LoopViewPager.OnPageChangeListener {
	private final LoopViewPager viewPager;
	private final ArrayList<Music> musics = new ArrayList<>();
	private final DriveModeAdapter adapter;
	private boolean shuffle;
	private Music currentMusic;

	public DriveModeController(LoopViewPager viewPager) {
		this.viewPager = viewPager;
		adapter = new DriveModeAdapter(LayoutInflater.from(viewPager.getContext()));
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		// Starts from the current shuffle flag, so onPlayModeChanged reloads only when that flag
		// flips.
		shuffle = PlayerManager.getInstance().getPlayMode().isShuffle();
	}

	/**
	 * Linear search using MusicHelper.isEqual. When no entry matches, it falls back to page 0.
	 */
	private int indexOfMusic(Music music) {
		for (int i = 0; i < musics.size(); i++) {
			if (MusicHelper.isEqual(musics.get(i), music))
				return i;
		}
		return 0;
	}

	/**
	 * Takes the player's playing index as the page, since musics follows the play queue order. An
	 * index outside musics is passed on unchanged.
	 */
	private void syncCurrentPosition() {
		int position = PlayerManager.getInstance().getPlayingPosition();
		// A valid index that points at another music is replaced by the current music's index
		if (position >= 0 && position < musics.size() && !musics.get(position).equals(currentMusic))
			position = indexOfMusic(currentMusic);
		viewPager.setCurrentItem(position, false);
	}

	@Override
	public void onPageSelected(int position, boolean scrollBySlide) {
		// Page changes with scrollBySlide false are ignored, so only slides start playback. The
		// page's music is looked up in the play queue instead of using the page index, because
		// musics can hold repeats. With a queue of A, B the pages are A, B, A, B, and page 2 maps
		// to queue index 0.
		if (scrollBySlide) {
			int index = MusicSetHelper.indexOf(PlayerManager.getInstance().getPlayQueue(true), musics.get(position));
			PlayerManager.getInstance().playAt(null, index);
		}
	}

	public void onPlayModeChanged(PlayMode playMode) {
		boolean isShuffle = playMode.isShuffle();
		if (shuffle != isShuffle) {
			shuffle = isShuffle;
			reloadMusics();
		}
	}

	/**
	 * A null music is ignored. Otherwise the pager moves to that music, and every live holder is
	 * bound again to the music it already shows. This refreshes the title and artist texts without
	 * changing which music a page carries.
	 */
	public void setCurrentMusic(Music music) {
		if (music != null) {
			this.currentMusic = music;
			syncCurrentPosition();
			List<HolderPagerAdapter.ViewHolder> holders = adapter.getHolders();
			for (HolderPagerAdapter.ViewHolder holder : holders) {
				((DriveModeViewHolder) holder).bind(((DriveModeViewHolder) holder).music);
			}
		}
	}

	public void reloadMusics() {
		musics.clear();
		musics.addAll(PlayerManager.getInstance().getPlayQueue(true));
		// An empty queue gets one placeholder page from Music.createEmpty. A two-item queue is
		// appended to itself, so A, B becomes A, B, A, B. Other sizes are kept as they are.
		if (musics.isEmpty()) {
			musics.add(Music.createEmpty());
		} else if (musics.size() == 2) {
			for (int i = 0; i < 2; i++) {
				musics.add(musics.get(i));
			}
		}
		if (adapter != null) {
			// The adapter is refreshed before syncCurrentPosition, so the pager has the new page
			// count before the jump.
			adapter.notifyDataSetChanged();
			syncCurrentPosition();
		}
	}

	private class DriveModeAdapter extends HolderPagerAdapter {
		private final LayoutInflater inflater;

		DriveModeAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return musics.size();
		}

		@Override
		public boolean needsRebind(HolderPagerAdapter.ViewHolder holder) {
			DriveModeViewHolder viewHolder = (DriveModeViewHolder) holder;
			return !musics.get(holder.getPosition()).equals(viewHolder.music);
		}

		@Override
		public void onBindHolder(HolderPagerAdapter.ViewHolder holder) {
			Music music = musics.get(holder.getPosition());
			((DriveModeViewHolder) holder).bind(music);
			ThemeManager.getInstance().applyTheme(holder.itemView, null);
		}

		@Override
		public HolderPagerAdapter.ViewHolder onCreateHolder(int viewType) {
			return new DriveModeViewHolder(inflater.inflate(R.layout.activity_drive_mode_item, null));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	private class DriveModeViewHolder extends HolderPagerAdapter.ViewHolder {

		private final TextView title;
		private final TextView artist;
		private Music music;

		public DriveModeViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.drive_mode_title);
			artist = itemView.findViewById(R.id.drive_mode_artist);
		}

		public void bind(Music music) {
			this.music = music;
			this.title.setText(music.getTitle());
			this.artist.setText(music.getArtist());
		}
	}
}
