/*
 * Footer row of the folder list, whose scan button opens ScanMusicActivity. bind hands the item
 * view to ThemeManager with this holder as a SkinViewSetter. applyTheme styles the four footer
 * views it recognizes by key and returns false for any other key.
 */
package app.player.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ScanMusicActivity;

import util.ColorUtil;
import util.DensityUtil;
import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;

public class FolderFooterViewHolder extends RecyclerView.ViewHolder implements SkinViewSetter, View.OnClickListener {

	public FolderFooterViewHolder(View itemView) {
		super(itemView);
		itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
	}

	public void bind(DialogBinder skin) {
		ThemeManager.getInstance().applyTheme(itemView, skin, this);
	}

	@Override
	public void onClick(View v) {
		// The click casts the view's context to Activity, so the footer must be inflated with an
		// Activity context.
		ScanMusicActivity.start((Activity) v.getContext(), true);
	}

	@Override
	public boolean applyTheme(DialogBinder dialogBinder, Object obj, View view) {
		// The description text and the scan button background switch colors on isLightTheme. The
		// scan icon and scan text use the theme color.
		if ("folderFootDes".equals(obj)) {
			((TextView) view).setTextColor(dialogBinder.isLightTheme() ? 1711276032 : -2130706433);
			return true;
		} else if ("folderFootScanBg".equals(obj)) {
			view.setBackground(ColorUtil.createRoundSelector(dialogBinder.isLightTheme() ? 218103808 : 452984831, dialogBinder.isLightTheme() ? 218103808 : 654311423, DensityUtil.dp2px(view.getContext(), 100.0f)));
			return true;
		} else if ("folderFootScanIcon".equals(obj)) {
			ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(dialogBinder.getThemeColor()));
			return true;
		} else if ("folderFootScanText".equals(obj)) {
			((TextView) view).setTextColor(dialogBinder.getThemeColor());
			return true;
		} else {
			return false;
		}
	}
}
