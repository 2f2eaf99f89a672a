/*
 * Shows a song's tags, file details and audio format in a dialog, with buttons to edit the tags or
 * close. onCreateView fills the text views from the Music passed through the factory methods.
 * Bitrate, sample rate, channels and bits per sample come from the Music when already known.
 * Otherwise they are read on a background task, stored back on the same Music and shown through
 * showAudioInfo. getDialogWidth and applyTheme fit the size and colors to the orientation and the
 * theme.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import data.AudioInfoReader;
import data.BackgroundTask;

import base.BaseDialog;

import player.MusicSetHelper;

import skin.DialogBinder;

import util.BackgroundRunner;
import util.ColorUtil;
import util.DensityUtil;
import util.DurationFormatter;
import util.FileNameUtils;
import util.ScreenUtil;

/**
 * 详情
 */
public class MusicDetailDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Comes from the arguments in onCreateView and is read there unconditionally, so the dialog
     * must be created through newInstance or newInstanceWithTitle with a non-null song.
     */
    private Music music;
    /**
     * These four views are bound near the end of onCreateView and filled by showAudioInfo,
     * possibly after a background read.
     */
    private TextView sampleRateView;
    private TextView channelsView;
    private TextView bitsPerSampleView;
    private TextView bitView;

    /**
     * Same as newInstanceWithTitle with a null title, which leaves the layout's own title.
     */
    public static MusicDetailDialog newInstance(Music music) {
        return newInstanceWithTitle(music, null);
    }

    public static MusicDetailDialog newInstanceWithTitle(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Any value of zero or below shows as unknown. A bitrate under 1000 is shown in bps; otherwise
     * integer division by 1000 gives kbps, so 999 gives 999 bps and 128500 gives 128 kbps. Only
     * sampleRateView is checked for null because all four views are assigned together in
     * onCreateView.
     */
    private void showAudioInfo(int bit, int sample, int channels, int bitsPerSample) {
        if (sampleRateView == null) {
            return;
        }

        if (sample <= 0) {
            sampleRateView.setText("unknown");
        } else {
            sampleRateView.setText(sample + " Hz");
        }
        if (bit <= 0) {
            bitView.setText("unknown");
        } else if (bit < 1000) {
            bitView.setText(bit + " bps");
        } else {
            bitView.setText((bit / 1000) + " kbps");
        }
        if (channels <= 0) {
            channelsView.setText("unknown");
        } else {
            channelsView.setText(channels + "");
        }
        if (bitsPerSample <= 0) {
            bitsPerSampleView.setText("unknown");
        } else {
            bitsPerSampleView.setText(bitsPerSample + "");
        }
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // In portrait, screens wider than 1000 dp keep the base width and smaller ones use 72
        // percent of the screen width; for example, 1080 px becomes 777 px after truncation.
        // Landscape always uses the base width.
        if (!ScreenUtil.isLandscape(newConfig)) {
            int displayWidth = ScreenUtil.getScreenWidth(activity);
            if (DensityUtil.px2dp(activity, displayWidth) > 1000) {
                return super.getDialogWidth(newConfig);
            }
            return (int) (0.72f * displayWidth);
        }
        return super.getDialogWidth(newConfig);
    }

    @Override
    public boolean applyTheme(DialogBinder dialogBinder, Object key, View view) {
        // Each key handled here returns true without calling super. The two text keys only recolor
        // TextViews but still return true for other views. The edit button gets an outlined
        // rounded background in light or dark tones, and the cancel button a filled one in the
        // theme color, both with an 8 dp radius.
        if ("dialogContentMessage".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(dialogBinder.isLightTheme() ? 0xff303030 : 0xffffffff);
            }
            return true;
        } else if ("dialogMessage".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(dialogBinder.isLightTheme() ? 0x99303030 : 0xccffffff);
            }
            return true;
        } else if ("buttonEdit".equals(key)) {
            TextView negativeButton = (TextView) view;
            negativeButton.setTextColor(dialogBinder.isLightTheme() ? 0xde000000 : 0xffffffff);
            int strokeNormal = dialogBinder.isLightTheme() ? 0x26000000 : 0x33ffffff;
            int fillNormal = dialogBinder.isLightTheme() ? 0x0d000000 : 0x0dffffff;
            int radius = DensityUtil.dp2px(activity, 8);
            view.setBackground(ColorUtil.createRoundSelector(fillNormal, strokeNormal, radius));
            return true;
        } else if ("buttonCancel".equals(key)) {
            TextView positiveButton = (TextView) view;
            positiveButton.setTextColor(0xffffffff);
            int fillNormal = dialogBinder.getThemeColor();
            int radius = DensityUtil.dp2px(activity, 8);
            int strokeNormal = 0x33ffffff;
            view.setBackground(ColorUtil.createRoundSelector(fillNormal, strokeNormal, radius));
            return true;
        }
        return super.applyTheme(dialogBinder, key, view);
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog; edit then opens the tag editor for this song.
        if (view.getId() == R.id.dialog_button_edit) {
            dismiss();
            ActivityEditTags.start(activity, music);
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View rootView = inflater.inflate(R.layout.dialog_music_detail, parent, false);

        // A null title leaves the layout's title text in place.
        if (title != null) {
            TextView titleView = rootView.findViewById(R.id.dialog_title);
            titleView.setText(title);
        }
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_edit).setOnClickListener(this);


        TextView musicEditName = rootView.findViewById(R.id.music_edit_name);
        musicEditName.setText(music.getTitle());
        TextView musicEditAlbum = rootView.findViewById(R.id.music_edit_album);
        musicEditAlbum.setText(music.getAlbum());
        TextView musicEditArtist = rootView.findViewById(R.id.music_edit_artist);
        musicEditArtist.setText(music.getArtist());
        TextView musicEditGenre = rootView.findViewById(R.id.music_edit_genre);
        musicEditGenre.setText(music.getGenre());
        TextView tvMusicPath = rootView.findViewById(R.id.tv_music_detail_path);
        tvMusicPath.setText(music.getPath());
        TextView tvNumber = rootView.findViewById(R.id.tv_music_detail_number);
        tvNumber.setText(music.getTrack() + "");
        TextView tvMusicDuration = rootView.findViewById(R.id.tv_music_detail_duration);
        tvMusicDuration.setText(DurationFormatter.format(music.getDuration()));
        TextView tvMusicSize = rootView.findViewById(R.id.tv_music_detail_size);
        tvMusicSize.setText(MusicSetHelper.formatSize(getActivity(), music.getSize()));
        TextView tvMusicDate = rootView.findViewById(R.id.tv_music_detail_date);
        tvMusicDate.setText(DurationFormatter.formatDate(music.getDateAdded(), "yyyy-MM-dd HH:mm"));
        TextView tvMusicYear = rootView.findViewById(R.id.tv_music_detail_year);
        // A year of 0 is shown as unknown rather than as 0.
        tvMusicYear.setText(music.getYear() == 0 ? "unknown" : (music.getYear() + "") );
        TextView tvModifiedDate = rootView.findViewById(R.id.tv_music_detail_modified_date);
        tvModifiedDate.setText(DurationFormatter.formatDate(music.getDateModified(), "yyyy-MM-dd HH:mm"));
        TextView tvMusicName = rootView.findViewById(R.id.tv_music_detail_file_name);
        tvMusicName.setText(FileNameUtils.getFileName(music.getPath()));
        channelsView = rootView.findViewById(R.id.tv_music_detail_channels);
        bitsPerSampleView = rootView.findViewById(R.id.tv_music_detail_bits_per_sample);
        bitView = rootView.findViewById(R.id.tv_music_detail_bit);
        sampleRateView = rootView.findViewById(R.id.tv_music_detail_sample);

        // A bitrate or sample rate of -1 means the format has not been read yet, so both must be
        // known before the stored values are used.
        if (music.getBitrate() != -1 && music.getSampleRate() != -1) {
            showAudioInfo(music.getBitrate(), music.getSampleRate(), music.getChannels(), music.getBitsPerSample());
        } else {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The result array holds bitrate, sample rate, channels and bits per sample in
                    // that order. The values are written back on this Music, so its bitrate and
                    // sample rate are no longer -1, and the views are updated through
                    // BackgroundRunner.
                    final int[] audio = AudioInfoReader.getInstance().read(music);
                    music.setBitrate(audio[0]);
                    music.setSampleRate(audio[1]);
                    music.setChannels(audio[2]);
                    music.setBitsPerSample(audio[3]);
                    BackgroundRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showAudioInfo(audio[0], audio[1], audio[2], audio[3]);
                        }
                    });
                }
            });
        }

        return rootView;
    }

}
