package app.audio;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.config.MusicPreferences;

/**
 * The ReplayGain stage of the player's output: works out the gain of the song playing from its
 * ReplayGain track tag plus the pre-amp set for tagged songs, or from the pre-amp for songs
 * without a tag. The pre-amps are in dB (the ReplayGain dialog keeps them in -15..+15 and saves
 * them as "preamp_with_tag" / "preamp_without_tag"). The player turns {@link #getGainFactor()}
 * into the media player's volume.
 */
public class AudioProcessor {

    private static final String TAG = "AudioProcessor";
    /** Tags sit at the start of the file (ID3v2, Vorbis comments, MP4 "----" atoms often too). */
    private static final int TAG_SCAN_BYTES = 256 * 1024;
    private static final String TRACK_GAIN = "replaygain_track_gain";

    /** Something to do to a processor (e.g. set its pre-amps). */
    public interface Action {
        /** @return whether the processor changed */
        boolean apply(AudioProcessor processor);
    }

    private float preampWithTag;
    private float preampWithoutTag;
    /** The current song's track gain in dB, or NaN when it has no ReplayGain tag. */
    private float trackGain = Float.NaN;

    public AudioProcessor() {
        preampWithTag = MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f);
        preampWithoutTag = MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f);
    }

    /** @return whether the value changed (so the output gain must be applied again) */
    public boolean setPreampWithTag(float db) {
        if (preampWithTag == db) {
            return false;
        }
        preampWithTag = db;
        return true;
    }

    /** @return whether the value changed (so the output gain must be applied again) */
    public boolean setPreampWithoutTag(float db) {
        if (preampWithoutTag == db) {
            return false;
        }
        preampWithoutTag = db;
        return true;
    }

    /** Reads the ReplayGain track tag of the song that starts (none: the no-tag pre-amp counts). */
    public void setMusic(Music music) {
        trackGain = music == null ? Float.NaN : readTrackGain(music.getPath());
    }

    /** The gain of the current song in dB. */
    public float getGainDb() {
        return Float.isNaN(trackGain) ? preampWithoutTag : trackGain + preampWithTag;
    }

    /** The gain as a linear factor, e.g. -6 dB gives about 0.5. */
    public float getGainFactor() {
        return (float) Math.pow(10, getGainDb() / 20f);
    }

    /**
     * Finds "REPLAYGAIN_TRACK_GAIN" in the file's first 256 KB, else in its last 256 KB (an ID3v2
     * TXXX frame holds it as description, NUL, value; a Vorbis comment as "NAME=value") and parses
     * the dB value after it.
     */
    static float readTrackGain(String path) {
        if (path == null) {
            return Float.NaN;
        }
        String text;
        int at;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long size = file.length();
            int head = (int) Math.min(size, TAG_SCAN_BYTES);
            text = readText(file, 0, head);
            at = text.indexOf(TRACK_GAIN);
            if (at < 0 && size > head) {
                // Tags stand at the start (ID3v2, Vorbis, MP4) or at the end (APEv2, a WAV's LIST chunk).
                int tail = (int) Math.min(size - head, TAG_SCAN_BYTES);
                text = readText(file, size - tail, tail);
                at = text.indexOf(TRACK_GAIN);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read tags of " + path, e);
            return Float.NaN;
        }
        if (at < 0) {
            return Float.NaN;
        }
        int i = at + TRACK_GAIN.length();
        // Skip the separator (NUL, '=', encoding bytes, spaces) up to the number.
        while (i < text.length() && i < at + 40 && "+-.0123456789".indexOf(text.charAt(i)) < 0) {
            i++;
        }
        int start = i;
        while (i < text.length() && "+-.0123456789".indexOf(text.charAt(i)) >= 0) {
            i++;
        }
        try {
            return Float.parseFloat(text.substring(start, i));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** {@code length} bytes of the file from {@code from}, as lower-case Latin-1 text. */
    private static String readText(RandomAccessFile file, long from, int length) throws IOException {
        byte[] buffer = new byte[length];
        file.seek(from);
        file.readFully(buffer);
        return new String(buffer, StandardCharsets.ISO_8859_1).toLowerCase(Locale.US);
    }
}
