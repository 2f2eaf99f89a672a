package audiodata;

/**
 * A song decoded for drawing its waveform: the song is cut into frames of
 * {@link #getSamplesPerFrame()} samples each, and every frame keeps one loudness value (its gain,
 * about 0..181 for full-scale audio). The waveform view turns the gains into lines; frame counts
 * and the sample rate turn frames and pixels into time.
 */
public class AudioClip {

    private final String path;
    private final String type;
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int[] samples;
    private final int frameCount;
    private final int durationMillis;

    /**
     * @param samples        the frame gains; only the first {@code frameCount} values count
     * @param durationMillis the song's length (its last frame may be only partly filled)
     */
    public AudioClip(String path, String type, int sampleRate, int samplesPerFrame, int[] samples,
            int frameCount, int durationMillis) {
        this.path = path;
        this.type = type;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.samples = samples;
        this.frameCount = frameCount;
        this.durationMillis = durationMillis;
    }

    /** The song's file. */
    public String getPath() {
        return path;
    }

    /** The MIME type of the song's file (e.g. "audio/mpeg"). */
    public String getType() {
        return type;
    }

    /** Samples per second of each channel. */
    public int getSampleRate() {
        return sampleRate;
    }

    /** How many samples of each channel one frame (one gain value) stands for. */
    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** The number of frames, which is also the number of gain values. */
    public int getFrameCount() {
        return frameCount;
    }

    /** The gain of each frame, in order; at least {@link #getFrameCount()} values. */
    public int[] getSamples() {
        return samples;
    }

    /** The song's length in milliseconds. */
    public int getDurationMillis() {
        return durationMillis;
    }

    /** The frame that holds the given time. */
    public int millisToFrame(int millis) {
        return (int) Math.round((double) millis * sampleRate / (1000.0 * samplesPerFrame));
    }
}
