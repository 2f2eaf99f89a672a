/*
 * Turns an AudioClip's per-frame sample values into vertical line segments for a waveform view,
 * plus tick marks for a time axis. parseSamples smooths the values, scales them to 0..1 between
 * percentile bounds and squares them. buildLines then groups them by zoom level into one pixel
 * column per line. setViewSize, setZoomLevel and setAudioClip each rebuild the lines, and no lines
 * exist until a positive view size is set. Callers map x positions back to time or frame through
 * getLineCount, and read slices with getVisibleLines.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import audiodata.AudioClip;

import util.DebugConfig;
import util.FileNameUtils;

public class SoundWaveData {

    /**
     * time holds an x position in pixels (paddingLeft plus the tick's offset), not a time value;
     * label holds the "m:ss" text.
     */
    public static class TimePoint {
        float time;
        String label;
    }

    private AudioClip audioClip; // 音频数据

    /**
     * Four floats per line: x, top y, x, bottom y.
     */
    private float lines[]; // 绘制数据
    /**
     * Buffer reused by getVisibleLines; its contents change on every call.
     */
    private float visibleLines[]; // 绘制数据

    /**
     * Normalised 0..1 values after squaring, one per frame.
     */
    private float samples[]; // 提取的采样
    private int viewHeight;
    private int viewWidth;
    /**
     * zoomIn and zoomOut keep this within 0..4; setZoomLevel accepts any value.
     */
    private int zoomLevel = 0;
    private float paddingTop;
    private float paddingLeft;
    private float scrollOffset;


    private boolean aacFormat; // 记录是否为aac文件，aac文件使用更大的时间刻度间隔
    public SoundWaveData(AudioClip audioClip) {
        this.audioClip = audioClip;
        if (audioClip != null) {
            // parseSamples ends in buildLines, but viewWidth is still 0 here, so lines stays empty
            // until setViewSize. aacFormat is set only by setAudioClip.
            parseSamples();
        }
    }

    /**
     * The count comes from getFrameCount(), and getSamples() must hold at least that many values.
     * With a count of zero, every loop below is skipped.
     */
    private void parseSamples() {
        int size = audioClip.getFrameCount();
        int[] data = audioClip.getSamples();
        // 相邻采样平滑（取平均值）
        float[] samples = new float[size];
        // Neighbour averaging: data {3, 6, 9} becomes {4.5, 6, 7.5}; each end uses its one
        // neighbour.
        switch (size) {
            case 1:
                samples[0] = data[0];
                break;
            case 2:
                samples[0] = data[0];
                samples[1] = data[1];
                break;
            default: {
                if (size > 2) {
                    samples[0] = data[0] / 2f + data[1] / 2f;
                    int lastIndex = size - 1;
                    int index = 1;
                    while (index < lastIndex) {
                        samples[index] = data[index - 1] / 3f + data[index] / 3f + data[index + 1] / 3f;
                        index++;
                    }
                    samples[lastIndex] = data[lastIndex - 1] / 2f + data[lastIndex] / 2f;
                }
                break;
            }
        }
        // max starts at 1, so scale is never above 1 and only shrinks for peaks over 255; a peak
        // of 510 gives a scale of 0.5.
        float max = 1f;
        for (int i = 0; i < size; i++) {
            if (samples[i] > max) {
                max = samples[i];
            }
        }
        float dataMax;
        float dataMin;
        float scale = 1f;
        if (max > 255) {
            scale = 255f / max;
        }
        // Histogram of the scaled values, with negatives clamped into bucket 0 and anything above
        // clamped into bucket 255.
        int table[] = new int[256];
        float sample;
        max = 0;
        for (int i = 0; i < size; i++) {
            sample = samples[i] * scale;
            if (sample < 0) {
                sample = 0;
            } else if (sample > 255) {
                sample = 255;
            }
            if (sample > max) {
                // Tracks the highest bucket index that was filled; it is the starting point for
                // the upper bound.
                max = (int) sample;
            }
            table[(int) sample]++;
        }
        // 下限取越过前5%采样后的位置
        int minCount = size / 20;
        int count = 0;
        int curIndex = 0;
        // Example: 1000 samples give minCount 50; buckets are summed from 0 until 50 samples are
        // passed, and dataMin is the index just after that bucket. Under 20 samples minCount is 0
        // and dataMin stays 0.
        while (curIndex < 255 && count < minCount) {
            count += table[curIndex];
            curIndex++;
        }
        dataMin = curIndex;
        // 上限取越过最高1%采样后的位置
        count = 0;
        minCount = size / 100;
        curIndex = (int) max;
        // Under 100 samples minCount is 0, so dataMax is the peak bucket itself. The walk never
        // goes below bucket 2.
        while (curIndex > 2 && count < minCount) {
            count += table[curIndex];
            curIndex--;
        }
        dataMax = curIndex;
        float dis = dataMax - dataMin;
        for (int i = 0; i < size; i++) {
            // With no range between the bounds (silence, or a peak at bucket 2 or below) every
            // sample lies at the floor.
            sample = dis > 0 ? (samples[i] * scale - dataMin) / dis : 0;
            if (sample < 0) {
                sample = 0;
            } else if (sample > 1f) {
                sample = 1f;
            }
            // Squaring stresses peaks over quiet parts: 0.5 becomes 0.25.
            samples[i] = sample * sample;
        }
        this.samples = samples;
        // 生成线条
        buildLines();
    }

    // 跟据缩放等级转换数据
    private float[] downsample() {
        if (samples == null || samples.length <= 0) {
            return null;
        }
        int simple = getSamplesPerLine();
        Log.e("SoundWaveData", "simple:" + simple);
        if (simple <= 1) {
            // Returns the samples array itself at zoom level 0.
            return samples;
        }
        // Leftover samples that do not fill a whole group are dropped: 1001 samples at 2 per line
        // give 500 lines.
        int count = samples.length / simple;
        float[] data = new float[count];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < simple; j++) {
                // Running halving: a group a, b yields a/4 + b/2, so later samples in a group
                // weigh more.
                data[i] = data[i] / 2f + samples[i * simple + j] / 2f;
            }
        }
        return data;
    }

    // 生成矢量绘制线条
    private void buildLines() {
        if (audioClip == null || viewWidth <= 0 || viewHeight <= 0) {
            lines = new float[0];
            return;
        }
        float[] data = downsample();
        if (data != null) {
            float centerY;
            float y;
            int count = data.length;
            float top = paddingTop;
            // Lines use the height below paddingTop and are centred in it.
            float height = viewHeight - top;
            lines = new float[count * 4];
            for (int i = 0, j = 0; i < count; i++, j += 4) {
                // Each line is at least 1px so silence still draws, and at most 90% of the height.
                // Example: value 0.5 and height 200 give y 90, spanning top+55 to top+145.
                y = Math.max(1f, data[i] * height * 0.9f);
                // One pixel column per line, counted from paddingLeft.
                lines[j] = paddingLeft + i;
                lines[j + 1] = top + (height - y) / 2f;
                lines[j + 2] = paddingLeft + i;
                lines[j + 3] = top + (height + y) / 2f;
            }
        }
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public boolean canZoomIn() {
        if (zoomLevel >= 4) {
            return false;
        }
        // Zooming in is allowed only while the drawn width, with padding and scroll, is at least
        // twice the view width; e.g. a 1000px view with 2500 lines may zoom in.
        float width = paddingLeft + getLineCount() + scrollOffset;
        return width >= 2 * viewWidth;
    }

    // 根据位置换算时间
    public int xToTime(float x) {
        // x is a line index: x equal to getLineCount() maps to the full duration.
        return (int) (getDurationMillis() * (x / getLineCount()));
    }

    public int xToSample(float x) {
        return (int) ((audioClip.getFrameCount()) * (x / getLineCount()));
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    // 每条线条对应的采样数量
    public int getSamplesPerLine() {
        // Powers of two: level 1 gives 2, level 3 gives 8, level 4 gives 16.
        return zoomLevel <= 0 ? 1 : (2 << (zoomLevel - 1));
    }

    // 获得可见的线条数据
    public float[] getVisibleLines(int x1, int x2) {
        // x1 and x2 are line indices; the result holds (x2 - x1) * 4 floats.
        if (lines.length == 0) {
            return lines;
        }
        int lineCount = Math.max(0, x2 - x1) * 4;
        if (visibleLines == null || visibleLines.length != lineCount) {
            visibleLines = new float[lineCount];
        }
        int start = x1 * 4;
        int length = Math.min(lines.length - start, lineCount);
        if (length < 0) {
            length = 0;
        }
        // A start past the last line copies nothing (arraycopy rejects such a start even then).
        if (length > 0) {
            System.arraycopy(lines, start, visibleLines, 0, length);
        }
        // Past the last line the reused buffer is left empty, as a new one is.
        Arrays.fill(visibleLines, length, lineCount, 0f);
        return visibleLines;
    }

    // 获得波形绘制的宽度(映射像素)
    public int getLineCount() {
        // Before any lines are built this reports 1; an empty array reports 0.
        return null != lines ? lines.length / 4 : 1;
    }

    public float getMillisPerLine() {
        // Frame duration times frames per line. Example: 1024 samples per frame at 44100 Hz is
        // about 23.2ms, and level 2 makes about 92.9ms per line.
        return audioClip == null ? 1.0f : audioClip.getSamplesPerFrame() * 1000.0f / audioClip.getSampleRate() * getSamplesPerLine();
    }

    public AudioClip getAudioClip() {
        return audioClip;
    }

    // 获取可以显示的时间点
    public List getTimePoints() {
        if (audioClip == null) {
            return new ArrayList<>(0);
        }
        float duration = getDurationMillis();
        float millisPerLine = getMillisPerLine();
        int space;
        if (DebugConfig.DEBUG) {
            Log.e("tomek", "getTimePoints path:" + audioClip.getPath());
            Log.e("tomek", "getTimePoints type:" + audioClip.getType());
        }
        // space is the gap between ticks in seconds: for aac 4s at level 0, otherwise 5 per
        // sample-per-line (level 1 gives 10s). Other formats use 2s at level 0, then 5 at level 1
        // and 10 at level 2.
        if (aacFormat) {
            space = zoomLevel == 0 ? 4 : getSamplesPerLine() * 5;
            if (DebugConfig.DEBUG) {
                Log.e("tomek", "getTimePoints mLevel:" + zoomLevel + " interval:" + space);
            }
        } else {
            space = zoomLevel == 0 ? 2 : getSamplesPerLine() * 5 / 2;
        }
        // The loop is inclusive: 61000ms with a gap of 2s gives len 30, which is 31 ticks from
        // 0:00 to 1:00.
        int len = (int) (duration / 1000f / space);
        List timePoints = new ArrayList<>((int) duration);
        for (int i = 0; i <= len; i++) {
            TimePoint point = new TimePoint();
            // Seconds are turned into a line count, which is a pixel x, by dividing by
            // millisPerLine.
            point.time = paddingLeft + i * space * 1000 / millisPerLine;
            point.label = formatTime(i * space);
            timePoints.add(point);
        }
        return timePoints;
    }

    public boolean setViewSize(int width, int height, float paddingTop, float paddingLeft, float scrollOffset) {
        // Returns true only when the width changed, but the lines are rebuilt on every call.
        boolean update = viewWidth != width;
        this.viewWidth = width;
        this.viewHeight = height;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.scrollOffset = scrollOffset;
        buildLines();
        return update;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        buildLines();
    }

    // 基础采样（不缩放）
    public float getDurationMillis() {
        // Frame count times frame duration; with no clip it reports 1.
        return audioClip == null ? 1.0f : audioClip.getSamplesPerFrame() * 1000f / audioClip.getSampleRate() * audioClip.getFrameCount();
    }

    public void setAudioClip(AudioClip audioClip) {
        this.audioClip = audioClip;
        if (audioClip != null) {
            // The aac check relies on the file extension alone.
            aacFormat = "aac".equalsIgnoreCase(FileNameUtils.getFileExtension(audioClip.getPath(), false));
            parseSamples();
            buildLines();
        }
    }

    /**
     * Seconds to "m:ss": 125 gives "2:05". Minutes are not wrapped, so 3725 gives "62:05".
     */
    public String formatTime(int time) {
        int second = time % 60;
        return (time / 60) + ":" + (second < 10 ? ("0" + second) : second);
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }
}
