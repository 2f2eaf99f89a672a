/*
 * Part of the host's stand-in for the device's media store (not app code): what an audio file
 * itself tells about the song. The device reads this with its media scanner; under Robolectric
 * android.media.MediaMetadataRetriever reads no real file, so the formats the stand-in serves are
 * read here: MP3 (ID3v2.2/2.3/2.4 and ID3v1 tags, frame headers with Xing/Info/VBRI) and WAV
 * (RIFF "fmt "/"data" chunks and the LIST/INFO tags).
 */
package host;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Tags and length of one audio file, read from the file's own bytes. A field the file
 * does not tell stays null (texts) or 0 (numbers).
 */
public final class AudioFileInfo {

    /** ID3v2 tags bigger than this are not read (they would be mostly artwork, if not junk). */
    private static final int MAX_TAG_SIZE = 16 * 1024 * 1024;
    /** How far after the tags the first MP3 frame is looked for. */
    private static final int MAX_SYNC_SEARCH = 128 * 1024;

    private static final int[][] MPEG1_KBPS = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}};
    private static final int[][] MPEG2_KBPS = {
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private final String mimeType;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private int year;
    private int track;
    private long duration;

    private AudioFileInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The MIME type the media store gives a file of this name, or null when the name is not that
     * of an audio file.
     */
    public static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            case "ogg":
            case "oga":
            case "opus":
                return "audio/ogg";
            case "flac":
                return "audio/flac";
            case "m4a":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "amr":
                return "audio/amr";
            case "wma":
                return "audio/x-ms-wma";
            case "mid":
            case "midi":
                return "audio/midi";
            default:
                return null;
        }
    }

    /**
     * Reads the file. Formats other than MP3 and WAV, and files whose bytes are not what their
     * name says, give an info with no tags and no length (as a scanner that cannot parse them).
     *
     * @return null when the name is not that of an audio file
     */
    public static AudioFileInfo read(File file) {
        String mime = mimeTypeOf(file.getName());
        if (mime == null) {
            return null;
        }
        AudioFileInfo info = new AudioFileInfo(mime);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if ("audio/mpeg".equals(mime)) {
                info.readMp3(file, raf);
            } else if ("audio/x-wav".equals(mime)) {
                info.readWav(raf);
            }
        } catch (IOException | RuntimeException e) {
            // A damaged file keeps what was read before the damage, as the device's scanner does.
        }
        return info;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public int getYear() {
        return year;
    }

    public int getTrack() {
        return track;
    }

    /** Length in milliseconds; 0 when unknown. */
    public long getDuration() {
        return duration;
    }


    // ---- MP3 ----

    private void readMp3(File file, RandomAccessFile raf) throws IOException {
        long length = raf.length();
        long audioStart = 0;
        // ID3v2 may come more than once (a tag appended by a second tagger): skip them all.
        byte[] header = new byte[10];
        boolean firstTag = true;
        while (audioStart + 10 <= length) {
            raf.seek(audioStart);
            raf.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                break;
            }
            int size = syncSafe(header, 6);
            boolean footer = (header[5] & 0x10) != 0;
            if (firstTag && size <= MAX_TAG_SIZE) {
                byte[] body = new byte[(int) Math.min(size, length - audioStart - 10)];
                raf.readFully(body);
                readId3v2(header[3], header[5], body);
                firstTag = false;
            }
            audioStart += 10 + size + (footer ? 10 : 0);
        }
        long audioEnd = length;
        if (length >= 128) {
            byte[] v1 = new byte[128];
            raf.seek(length - 128);
            raf.readFully(v1);
            if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
                readId3v1(v1);
                audioEnd -= 128;
            }
        }
        readMpegFrames(file, raf, audioStart, audioEnd);
    }

    private void readId3v2(int version, int flags, byte[] body) {
        if ((flags & 0x80) != 0 && version < 4) {
            body = unsync(body, 0, body.length);
        }
        int pos = 0;
        if ((flags & 0x40) != 0 && version >= 3 && body.length >= 4) {
            // Extended header: v2.4 counts its own size, v2.3 does not.
            pos = version == 4 ? syncSafe(body, 0) : 4 + bigEndian(body, 0, 4);
        }
        int idLength = version == 2 ? 3 : 4;
        int headerLength = version == 2 ? 6 : 10;
        while (pos + headerLength <= body.length && body[pos] != 0) {
            String id = new String(body, pos, idLength, StandardCharsets.ISO_8859_1);
            int size;
            int formatFlags = 0;
            if (version == 2) {
                size = bigEndian(body, pos + 3, 3);
            } else if (version == 3) {
                size = bigEndian(body, pos + 4, 4);
                formatFlags = body[pos + 9] & 0xFF;
            } else {
                size = syncSafe(body, pos + 4);
                formatFlags = body[pos + 9] & 0xFF;
            }
            int start = pos + headerLength;
            if (size < 0 || start + size > body.length) {
                break;
            }
            pos = start + size;
            byte[] data = frameData(version, formatFlags, body, start, size);
            if (data != null && data.length > 1) {
                applyId3Text(id, decodeId3Text(data));
            }
        }
    }

    /** A frame's content without its format extras, or null when it is compressed or encrypted. */
    private static byte[] frameData(int version, int formatFlags, byte[] body, int start, int size) {
        int from = start;
        int to = start + size;
        if (version == 3) {
            if ((formatFlags & 0xC0) != 0) {
                return null;
            }
            if ((formatFlags & 0x20) != 0) {
                from++;
            }
        } else if (version == 4) {
            if ((formatFlags & 0x0C) != 0) {
                return null;
            }
            if ((formatFlags & 0x40) != 0) {
                from++;
            }
            if ((formatFlags & 0x01) != 0) {
                from += 4;
            }
            if ((formatFlags & 0x02) != 0) {
                return from < to ? unsync(body, from, to) : null;
            }
        }
        if (from >= to) {
            return null;
        }
        byte[] data = new byte[to - from];
        System.arraycopy(body, from, data, 0, data.length);
        return data;
    }

    private void applyId3Text(String id, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        switch (id) {
            case "TIT2":
            case "TT2":
                title = text;
                break;
            case "TPE1":
            case "TP1":
                artist = text;
                break;
            case "TALB":
            case "TAL":
                album = text;
                break;
            case "TCON":
            case "TCO":
                genre = genreName(text);
                break;
            case "TYER":
            case "TDRC":
            case "TYE":
                year = leadingNumber(text);
                break;
            case "TRCK":
            case "TRK":
                track = leadingNumber(text);
                break;
            default:
                break;
        }
    }

    /** Text frame content: an encoding byte, then the text; v2.4 lists values split by NULs. */
    private static String decodeId3Text(byte[] data) {
        Charset charset;
        switch (data[0]) {
            case 1:
                charset = StandardCharsets.UTF_16;
                break;
            case 2:
                charset = StandardCharsets.UTF_16BE;
                break;
            case 3:
                charset = StandardCharsets.UTF_8;
                break;
            default:
                charset = StandardCharsets.ISO_8859_1;
                break;
        }
        return firstValue(new String(data, 1, data.length - 1, charset));
    }

    /** "(17)Rock" and "Rock" give "Rock"; a bare numeric reference gives no name. */
    private static String genreName(String text) {
        String name = text.replaceFirst("^(\\(\\d+\\))+", "").trim();
        return name.isEmpty() || name.matches("\\d+") ? null : name;
    }

    private void readId3v1(byte[] tag) {
        if (title == null) {
            title = firstValue(new String(tag, 3, 30, StandardCharsets.ISO_8859_1));
        }
        if (artist == null) {
            artist = firstValue(new String(tag, 33, 30, StandardCharsets.ISO_8859_1));
        }
        if (album == null) {
            album = firstValue(new String(tag, 63, 30, StandardCharsets.ISO_8859_1));
        }
        if (year == 0) {
            year = leadingNumber(new String(tag, 93, 4, StandardCharsets.ISO_8859_1));
        }
        // ID3v1.1: a zero byte before the comment's last byte marks that byte as the track.
        if (track == 0 && tag[125] == 0 && tag[126] != 0) {
            track = tag[126] & 0xFF;
        }
    }

    /**
     * Finds the first frame, then takes the length from its Xing/Info or VBRI header where the
     * encoder wrote one, else walks every frame header to the end of the audio.
     */
    private void readMpegFrames(File file, RandomAccessFile raf, long audioStart, long audioEnd)
            throws IOException {
        long searchEnd = Math.min(audioEnd, audioStart + MAX_SYNC_SEARCH);
        byte[] window = new byte[(int) Math.max(0, searchEnd - audioStart) + 4];
        raf.seek(audioStart);
        int got = raf.read(window, 0, (int) Math.min(window.length, audioEnd - audioStart));
        if (got < 4) {
            return;
        }
        long first = -1;
        MpegFrame frame = null;
        for (int i = 0; i + 4 <= got && first < 0; i++) {
            MpegFrame candidate = MpegFrame.parse(bigEndian(window, i, 4));
            if (candidate == null) {
                continue;
            }
            // A second frame right after (or the end of the audio) confirms a real sync word.
            long next = audioStart + i + candidate.length;
            if (next + 4 > audioEnd || isFollowedBy(raf, next, candidate)) {
                first = audioStart + i;
                frame = candidate;
            }
        }
        if (frame == null) {
            return;
        }
        byte[] firstFrame = new byte[(int) Math.min(frame.length, audioEnd - first)];
        raf.seek(first);
        raf.readFully(firstFrame);
        long frames = vbrFrameCount(frame, firstFrame);
        long samples;
        if (frames > 0) {
            samples = frames * frame.samplesPerFrame;
        } else {
            samples = walkFrames(file, first, audioEnd);
        }
        if (samples > 0) {
            duration = Math.round(samples * 1000.0 / frame.sampleRate);
        }
    }

    private static boolean isFollowedBy(RandomAccessFile raf, long pos, MpegFrame frame)
            throws IOException {
        raf.seek(pos);
        byte[] next = new byte[4];
        raf.readFully(next);
        MpegFrame second = MpegFrame.parse(bigEndian(next, 0, 4));
        return second != null && second.sampleRate == frame.sampleRate
                && second.layer == frame.layer;
    }

    /** The frame count of a Xing/Info or VBRI header in the first frame, else 0. */
    private static long vbrFrameCount(MpegFrame frame, byte[] data) {
        int xing = 4 + frame.sideInfoLength;
        if (xing + 12 <= data.length) {
            String tag = new String(data, xing, 4, StandardCharsets.ISO_8859_1);
            if (("Xing".equals(tag) || "Info".equals(tag))
                    && (bigEndian(data, xing + 4, 4) & 1) != 0) {
                return bigEndian(data, xing + 8, 4) & 0xFFFFFFFFL;
            }
        }
        int vbri = 4 + 32;
        if (vbri + 18 <= data.length
                && "VBRI".equals(new String(data, vbri, 4, StandardCharsets.ISO_8859_1))) {
            return bigEndian(data, vbri + 14, 4) & 0xFFFFFFFFL;
        }
        return 0;
    }

    /** Sum of the samples of the frames from {@code start}, up to the first byte that is no frame. */
    private static long walkFrames(File file, long start, long end) throws IOException {
        long samples = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
            skipFully(in, start);
            long pos = start;
            byte[] head = new byte[4];
            while (pos + 4 <= end) {
                readFully(in, head);
                MpegFrame frame = MpegFrame.parse(bigEndian(head, 0, 4));
                if (frame == null || pos + frame.length > end) {
                    break;
                }
                samples += frame.samplesPerFrame;
                skipFully(in, frame.length - 4);
                pos += frame.length;
            }
        } catch (EOFException e) {
            // A cut-off last frame: the frames before it count.
        }
        return samples;
    }

    /** One MPEG audio frame header. */
    private static final class MpegFrame {
        final int layer;
        final int sampleRate;
        final int samplesPerFrame;
        final int length;
        final int sideInfoLength;

        private MpegFrame(int layer, int sampleRate, int samplesPerFrame, int length,
                int sideInfoLength) {
            this.layer = layer;
            this.sampleRate = sampleRate;
            this.samplesPerFrame = samplesPerFrame;
            this.length = length;
            this.sideInfoLength = sideInfoLength;
        }

        /** The frame a 4-byte header describes, or null when it is no valid header. */
        static MpegFrame parse(int h) {
            if ((h & 0xFFE00000) != 0xFFE00000) {
                return null;
            }
            int version = (h >>> 19) & 3;   // 0 MPEG 2.5, 1 reserved, 2 MPEG 2, 3 MPEG 1
            int layerBits = (h >>> 17) & 3; // 1 Layer III, 2 Layer II, 3 Layer I
            int bitrateIndex = (h >>> 12) & 15;
            int rateIndex = (h >>> 10) & 3;
            if (version == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15
                    || rateIndex == 3) {
                return null; // free-format streams are left out, as many decoders do
            }
            int layer = 4 - layerBits;
            boolean mpeg1 = version == 3;
            int kbps = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[layer - 1][bitrateIndex - 1];
            int sampleRate = MPEG1_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int padding = (h >>> 9) & 1;
            boolean mono = ((h >>> 6) & 3) == 3;
            int samples;
            int length;
            if (layer == 1) {
                samples = 384;
                length = (12 * kbps * 1000 / sampleRate + padding) * 4;
            } else {
                samples = layer == 3 && !mpeg1 ? 576 : 1152;
                length = samples / 8 * kbps * 1000 / sampleRate + padding;
            }
            int sideInfo = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
            return length < 4 ? null : new MpegFrame(layer, sampleRate, samples, length, sideInfo);
        }
    }

    // ---- WAV ----

    private void readWav(RandomAccessFile raf) throws IOException {
        byte[] riff = new byte[12];
        raf.readFully(riff);
        if (!"RIFF".equals(ascii(riff, 0)) || !"WAVE".equals(ascii(riff, 8))) {
            return;
        }
        long length = raf.length();
        long pos = 12;
        long byteRate = 0;
        long dataSize = -1;
        byte[] chunk = new byte[8];
        while (pos + 8 <= length) {
            raf.seek(pos);
            raf.readFully(chunk);
            String id = ascii(chunk, 0);
            long size = littleEndian(chunk, 4, 4) & 0xFFFFFFFFL;
            long start = pos + 8;
            // A writer that streamed the file may leave the size unset or too big: use what is there.
            long available = Math.min(size, length - start);
            if ("fmt ".equals(id) && available >= 16) {
                byte[] fmt = new byte[16];
                raf.readFully(fmt);
                byteRate = littleEndian(fmt, 8, 4) & 0xFFFFFFFFL;
            } else if ("data".equals(id)) {
                dataSize = available;
            } else if ("LIST".equals(id) && available >= 4 && available <= MAX_TAG_SIZE) {
                byte[] list = new byte[(int) available];
                raf.readFully(list);
                if ("INFO".equals(ascii(list, 0))) {
                    readRiffInfo(list);
                }
            }
            pos = start + size + (size & 1); // chunks are padded to an even size
        }
        if (byteRate > 0 && dataSize > 0) {
            duration = Math.round(dataSize * 1000.0 / byteRate);
        }
    }

    private void readRiffInfo(byte[] list) {
        int pos = 4;
        while (pos + 8 <= list.length) {
            String id = ascii(list, pos);
            int size = littleEndian(list, pos + 4, 4);
            int start = pos + 8;
            if (size < 0 || start + size > list.length) {
                break;
            }
            String text = firstValue(new String(list, start, size, StandardCharsets.UTF_8));
            pos = start + size + (size & 1);
            if (text == null) {
                continue;
            }
            switch (id) {
                case "INAM":
                    title = text;
                    break;
                case "IART":
                    artist = text;
                    break;
                case "IPRD":
                    album = text;
                    break;
                case "IGNR":
                    genre = text;
                    break;
                case "ICRD":
                    year = leadingNumber(text);
                    break;
                case "ITRK":
                case "IPRT":
                    track = leadingNumber(text);
                    break;
                default:
                    break;
            }
        }
    }

    // ---- bytes ----

    private static String ascii(byte[] b, int offset) {
        return new String(b, offset, 4, StandardCharsets.ISO_8859_1);
    }

    /** The text up to its first NUL, trimmed; null when nothing is left. */
    private static String firstValue(String text) {
        int nul = text.indexOf('\0');
        String value = (nul < 0 ? text : text.substring(0, nul)).trim();
        return value.isEmpty() ? null : value;
    }

    /** The number a text starts with ("3/12" gives 3, "2001-05-01" gives 2001), else 0. */
    private static int leadingNumber(String text) {
        int end = 0;
        String s = text.trim();
        while (end < s.length() && end < 9 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }

    private static int syncSafe(byte[] b, int offset) {
        return (b[offset] & 0x7F) << 21 | (b[offset + 1] & 0x7F) << 14
                | (b[offset + 2] & 0x7F) << 7 | (b[offset + 3] & 0x7F);
    }

    private static int bigEndian(byte[] b, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = value << 8 | (b[offset + i] & 0xFF);
        }
        return value;
    }

    private static int littleEndian(byte[] b, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = value << 8 | (b[offset + i] & 0xFF);
        }
        return value;
    }

    /** Undoes ID3 unsynchronisation: a 0x00 written after each 0xFF is dropped. */
    private static byte[] unsync(byte[] b, int from, int to) {
        byte[] out = new byte[to - from];
        int n = 0;
        for (int i = from; i < to; i++) {
            out[n++] = b[i];
            if (b[i] == (byte) 0xFF && i + 1 < to && b[i + 1] == 0) {
                i++;
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                throw new EOFException();
            }
            n += r;
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
