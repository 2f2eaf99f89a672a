package clip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prisario.music.entity.Music;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import audiodata.AudioClip;
import util.DebugConfig;
import util.FileNameUtils;
import writer.ClipWriter;

/**
 * A song decoded for the audio editor: its waveform (one gain per frame of
 * {@link #SAMPLES_PER_FRAME} samples) and what is needed to write a part of it to a new file.
 * A WAV file's PCM data is read straight from the file; other formats are decoded with
 * MediaExtractor and MediaCodec. A clip keeps the song's format: WAV gets a new WAV with the PCM
 * part, MP3 and ADTS AAC get their compressed frames copied, MP4 audio is re-muxed with
 * MediaMuxer, so nothing is encoded again.
 */
public class SoundFile {

    private static final String TAG = "SoundFile";
    /** Samples of each channel per waveform frame (about 23 ms at 44.1 kHz). */
    private static final int SAMPLES_PER_FRAME = 1024;
    /** Attempts in a row in which the decoder takes and gives nothing before decoding gives up. */
    private static final int MAX_IDLE_TRIES = 500;
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final String path;
    private final String extension;
    private AudioClip audioClip;
    private int sampleRate;
    private int channels;
    private int bitrateKbps;

    // Where a WAV file keeps its PCM data; unused for other formats.
    private byte[] wavFormatChunk;
    private long wavDataOffset;
    private long wavDataSize;
    private int wavBlockAlign;

    private SoundFile(String path, String extension) {
        this.path = path;
        this.extension = extension;
    }

    /** Whether the editor can cut files with this extension (without the dot, any case). */
    public static boolean isSupported(String extension) {
        return mimeTypeOf(extension) != null;
    }

    /**
     * Decodes the song's file (on a background thread: it reads the whole file). Null when the
     * format is not supported or the file cannot be read or decoded.
     */
    public static SoundFile create(Music music) {
        String path = music.getPath();
        String extension = FileNameUtils.getFileExtension(path, false).toLowerCase(Locale.ROOT);
        if (!isSupported(extension)) {
            return null;
        }
        SoundFile soundFile = new SoundFile(path, extension);
        try {
            if ("wav".equals(extension)) {
                soundFile.readWav();
            } else {
                soundFile.decode();
            }
        } catch (IOException | RuntimeException e) {
            DebugConfig.logError(TAG, e);
            return null;
        }
        return soundFile.audioClip.getFrameCount() > 0 ? soundFile : null;
    }

    /** The container MIME type of files with this extension, or null for an unsupported one. */
    private static String mimeTypeOf(String extension) {
        switch (extension == null ? "" : extension.toLowerCase(Locale.ROOT)) {
            case "wav":
                return "audio/x-wav";
            case "mp3":
                return "audio/mpeg";
            case "aac":
                return "audio/aac";
            case "m4a":
                return "audio/mp4";
            default:
                return null;
        }
    }

    /** The decoded waveform. */
    public AudioClip getAudioClip() {
        return audioClip;
    }

    /** The MIME type of the song's file, which a clip of it has too. */
    public String getFileFormat() {
        return mimeTypeOf(extension);
    }

    /** One line about the file for the editor, e.g. "MP3 | 44100 Hz | 2 ch | 128 kbps". */
    public String getInfo() {
        return String.format(Locale.US, "%s | %d Hz | %d ch | %d kbps",
                extension.toUpperCase(Locale.ROOT), sampleRate, channels, bitrateKbps);
    }

    // ---- reading ----

    private void readWav() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            file.readFully(header);
            if (!"RIFF".equals(ascii(header, 0)) || !"WAVE".equals(ascii(header, 8))) {
                throw new IOException("Not a WAV file: " + path);
            }
            int encoding = 0;
            int bits = 0;
            byte[] chunkHeader = new byte[8];
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunkHeader);
                String id = ascii(chunkHeader, 0);
                long size = ByteBuffer.wrap(chunkHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                long next = file.getFilePointer() + size + (size & 1); // chunks are word aligned
                if ("fmt ".equals(id) && size >= 16 && size < 1024) {
                    wavFormatChunk = new byte[(int) size];
                    file.readFully(wavFormatChunk);
                    ByteBuffer format = ByteBuffer.wrap(wavFormatChunk).order(ByteOrder.LITTLE_ENDIAN);
                    encoding = format.getShort(0) & 0xFFFF;
                    channels = format.getShort(2);
                    sampleRate = format.getInt(4);
                    wavBlockAlign = format.getShort(12);
                    bits = format.getShort(14);
                    // WAVE_FORMAT_EXTENSIBLE names the real encoding in its sub-format.
                    if (encoding == 0xFFFE && size >= 26) {
                        encoding = format.getShort(24) & 0xFFFF;
                    }
                } else if ("data".equals(id)) {
                    wavDataOffset = file.getFilePointer();
                    wavDataSize = Math.min(size, file.length() - wavDataOffset);
                    break;
                }
                file.seek(next);
            }
            if (wavFormatChunk == null || wavDataOffset == 0 || encoding != 1 || channels <= 0
                    || sampleRate <= 0 || bits % 8 != 0 || bits < 8 || bits > 32
                    || wavBlockAlign != channels * bits / 8) {
                throw new IOException("Not a PCM WAV file: " + path);
            }
            bitrateKbps = sampleRate * wavBlockAlign * 8 / 1000;
            GainCounter gains = new GainCounter(channels);
            int bytesPerSample = bits / 8;
            byte[] buffer = new byte[SAMPLES_PER_FRAME * wavBlockAlign];
            long remaining = wavDataSize - wavDataSize % wavBlockAlign;
            file.seek(wavDataOffset);
            while (remaining > 0) {
                int length = (int) Math.min(buffer.length, remaining);
                file.readFully(buffer, 0, length);
                remaining -= length;
                for (int offset = 0; offset < length; offset += bytesPerSample) {
                    gains.add(sample16(buffer, offset, bytesPerSample));
                }
            }
            audioClip = gains.toClip();
        }
    }

    private static String ascii(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    /** A PCM sample scaled to 16 bits: 8-bit samples are unsigned, wider ones keep their top 16 bits. */
    private static int sample16(byte[] buffer, int offset, int bytesPerSample) {
        if (bytesPerSample == 1) {
            return ((buffer[offset] & 0xFF) - 128) << 8;
        }
        return (buffer[offset + bytesPerSample - 1] << 8) | (buffer[offset + bytesPerSample - 2] & 0xFF);
    }

    /** Decodes a compressed file to 16-bit PCM and counts its gains. */
    private void decode() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            MediaFormat format = selectAudioTrack(extractor);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                bitrateKbps = format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            GainCounter gains = new GainCounter(channels);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int idleTries = 0;
            while (true) {
                boolean busy = false;
                if (!inputDone) {
                    int input = codec.dequeueInputBuffer(10000);
                    if (input >= 0) {
                        busy = true;
                        int size = extractor.readSampleData(codec.getInputBuffer(input), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(input, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int output = codec.dequeueOutputBuffer(info, 10000);
                if (output >= 0) {
                    busy = true;
                    ByteBuffer pcm = codec.getOutputBuffer(output);
                    pcm.position(info.offset);
                    pcm.limit(info.offset + info.size);
                    ShortBuffer samples = pcm.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    while (samples.hasRemaining()) {
                        gains.add(samples.get());
                    }
                    codec.releaseOutputBuffer(output, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's own rate and channels are what the PCM has.
                    MediaFormat outputFormat = codec.getOutputFormat();
                    sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    gains.setChannels(channels);
                }
                idleTries = busy ? 0 : idleTries + 1;
                if (idleTries > MAX_IDLE_TRIES) {
                    throw new IOException("The decoder stalled on " + path);
                }
            }
            audioClip = gains.toClip();
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /** Opens the file in the extractor, selects its first audio track and returns its format. */
    private MediaFormat selectAudioTrack(MediaExtractor extractor) throws IOException {
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("No audio track in " + path);
    }

    /**
     * Counts one gain per frame: the square root of the frame's loudest sample, each sample being
     * the mean of its channels' absolute 16-bit values (so full scale gives about 181).
     */
    private class GainCounter {
        private int channelCount;
        private int[] gains = new int[1024];
        private int frames;
        /** Samples of each channel counted so far. */
        private long sampleCount;
        private int channel;
        private int channelSum;
        private int samplesInFrame;
        private int loudest;

        GainCounter(int channelCount) {
            this.channelCount = Math.max(1, channelCount);
        }

        void setChannels(int channelCount) {
            this.channelCount = Math.max(1, channelCount);
            channel = 0;
            channelSum = 0;
        }

        /** Takes the next sample; channels come interleaved. */
        void add(int sample) {
            channelSum += Math.abs(sample);
            if (++channel < channelCount) {
                return;
            }
            loudest = Math.max(loudest, channelSum / channelCount);
            channel = 0;
            channelSum = 0;
            sampleCount++;
            if (++samplesInFrame == SAMPLES_PER_FRAME) {
                endFrame();
            }
        }

        private void endFrame() {
            if (frames == gains.length) {
                gains = Arrays.copyOf(gains, frames * 2);
            }
            gains[frames++] = (int) Math.sqrt(loudest);
            samplesInFrame = 0;
            loudest = 0;
        }

        AudioClip toClip() {
            // The last, partly filled frame still counts.
            if (samplesInFrame > 0) {
                endFrame();
            }
            return new AudioClip(path, getFileFormat(), sampleRate, SAMPLES_PER_FRAME, gains, frames,
                    (int) (sampleCount * 1000L / sampleRate));
        }
    }

    // ---- writing ----

    /**
     * Writes {@code numFrames} frames from {@code startFrame} on to a new file through the writer,
     * which then adds it to the device's media (or removes what was written, on failure).
     * Returns whether the clip was written and added. Runs on a background thread.
     */
    public boolean writeClip(ClipWriter writer, int startFrame, int numFrames) {
        boolean written = false;
        long startUs = (long) startFrame * SAMPLES_PER_FRAME * 1000000L / sampleRate;
        long endUs = (long) (startFrame + numFrames) * SAMPLES_PER_FRAME * 1000000L / sampleRate;
        try {
            switch (extension) {
                case "wav":
                    written = writeWav(writer, startFrame, numFrames);
                    break;
                case "m4a":
                    written = writeMuxed(writer, startUs, endUs);
                    break;
                default:
                    written = writeFrames(writer, startUs, endUs);
                    break;
            }
        } catch (IOException | RuntimeException e) {
            DebugConfig.logError(TAG, e);
        }
        return writer.finish(written);
    }

    /** A WAV with the song's own format chunk and the PCM data of the frames. */
    private boolean writeWav(ClipWriter writer, int startFrame, int numFrames) throws IOException {
        long totalSamples = wavDataSize / wavBlockAlign;
        long first = Math.min((long) startFrame * SAMPLES_PER_FRAME, totalSamples);
        long count = Math.min((long) numFrames * SAMPLES_PER_FRAME, totalSamples - first);
        if (count <= 0) {
            return false;
        }
        long dataSize = count * wavBlockAlign;
        int formatSize = wavFormatChunk.length;
        int formatPadding = formatSize & 1;
        ByteBuffer header = ByteBuffer.allocate(12 + 8 + formatSize + formatPadding + 8).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII))
                .putInt((int) (4 + 8 + formatSize + formatPadding + 8 + dataSize))
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(formatSize).put(wavFormatChunk);
        if (formatPadding == 1) {
            header.put((byte) 0);
        }
        header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize);
        try (RandomAccessFile in = new RandomAccessFile(path, "r");
             OutputStream out = new BufferedOutputStream(writer.openOutputStream())) {
            out.write(header.array());
            in.seek(wavDataOffset + first * wavBlockAlign);
            byte[] buffer = new byte[64 * 1024];
            long remaining = dataSize;
            while (remaining > 0) {
                int length = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (length < 0) {
                    throw new IOException("The song's file ended early: " + path);
                }
                out.write(buffer, 0, length);
                remaining -= length;
            }
        }
        return true;
    }

    /**
     * Copies the compressed frames that start in [startUs, endUs) as they are: MP3 frames carry
     * their own headers; AAC frames get back the ADTS header the extractor took off.
     */
    private boolean writeFrames(ClipWriter writer, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            MediaFormat format = selectAudioTrack(extractor);
            byte[] adtsHeader = "aac".equals(extension) ? adtsHeader(format) : null;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocateDirect(inputSize(format));
            byte[] bytes = new byte[buffer.capacity()];
            int frames = 0;
            try (OutputStream out = new BufferedOutputStream(writer.openOutputStream())) {
                long time;
                while ((time = extractor.getSampleTime()) >= 0 && time < endUs) {
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    if (adtsHeader != null) {
                        setAdtsFrameLength(adtsHeader, size + adtsHeader.length);
                        out.write(adtsHeader);
                    }
                    buffer.position(0);
                    buffer.get(bytes, 0, size);
                    out.write(bytes, 0, size);
                    frames++;
                    extractor.advance();
                }
            }
            return frames > 0;
        } finally {
            extractor.release();
        }
    }

    /** Puts the samples that start in [startUs, endUs) into a new MP4 container, from time 0. */
    private boolean writeMuxed(ClipWriter writer, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            MediaFormat format = selectAudioTrack(extractor);
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = writer.createMuxer(MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocateDirect(inputSize(format));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstTime = -1;
            long time;
            while ((time = extractor.getSampleTime()) >= 0 && time < endUs) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (firstTime < 0) {
                    firstTime = time;
                }
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, time - firstTime, flags);
                muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return firstTime >= 0;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    private static int inputSize(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? Math.max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 8192) : 64 * 1024;
    }

    /**
     * A 7-byte ADTS header (MPEG-4, no CRC) for the track's profile, rate and channels, taken from
     * its AudioSpecificConfig when it has one; the frame length is filled in per frame.
     */
    private static byte[] adtsHeader(MediaFormat format) {
        int profile = 2; // AAC LC
        int channelConfig = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int rateIndex = 4; // 44.1 kHz
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        for (int i = 0; i < AAC_SAMPLE_RATES.length; i++) {
            if (AAC_SAMPLE_RATES[i] == rate) {
                rateIndex = i;
            }
        }
        ByteBuffer config = format.getByteBuffer("csd-0");
        if (config != null && config.remaining() >= 2) {
            int b0 = config.get(config.position()) & 0xFF;
            int b1 = config.get(config.position() + 1) & 0xFF;
            profile = (b0 >> 3) & 0x1F;
            rateIndex = ((b0 & 0x07) << 1) | (b1 >> 7);
            channelConfig = (b1 >> 3) & 0x0F;
        }
        byte[] header = new byte[7];
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF1;
        header[2] = (byte) (((profile - 1) << 6) | (rateIndex << 2) | (channelConfig >> 2));
        header[3] = (byte) ((channelConfig & 3) << 6);
        header[6] = (byte) 0xFC;
        return header;
    }

    private static void setAdtsFrameLength(byte[] header, int length) {
        header[3] = (byte) ((header[3] & 0xC0) | (length >> 11));
        header[4] = (byte) ((length >> 3) & 0xFF);
        header[5] = (byte) (((length & 7) << 5) | 0x1F);
    }
}
