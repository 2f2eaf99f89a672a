package com.prisario.music.model.scan;

/**
 * What one library scan did: how many songs the scan settings kept, and how the stored library changed (songs added, updated, dropped). A cancelled scan
 * changes nothing and reports only what it had read; so does one that could not read the media
 * store (no permission, no media store).
 */
public class ScanResult {
    private final int keptCount;
    private final int addedCount;
    private final int updatedCount;
    private final int droppedCount;
    private final boolean cancelled;
    private final boolean failed;

    public ScanResult(int keptCount, int addedCount, int updatedCount,
                      int droppedCount, boolean cancelled) {
        this(keptCount, addedCount, updatedCount, droppedCount, cancelled, false);
    }

    /** The result of a scan that could not read the media store: nothing changed. */
    public static ScanResult failed() {
        return new ScanResult(0, 0, 0, 0, false, true);
    }

    private ScanResult(int keptCount, int addedCount, int updatedCount,
                       int droppedCount, boolean cancelled, boolean failed) {
        this.keptCount = keptCount;
        this.addedCount = addedCount;
        this.updatedCount = updatedCount;
        this.droppedCount = droppedCount;
        this.cancelled = cancelled;
        this.failed = failed;
    }

    /** Songs the scan settings (folders, size, length, ringtones) let into the library. */
    public int getKeptCount() {
        return keptCount;
    }

    public int getAddedCount() {
        return addedCount;
    }

    /** Songs dropped from the library: their file is gone or the settings now leave them out. */
    public int getDroppedCount() {
        return droppedCount;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Whether the media store could not be read, so the library was left as it was. */
    public boolean isFailed() {
        return failed;
    }

    /** Whether the stored library changed, so open lists must reload. */
    public boolean hasChanges() {
        return addedCount + updatedCount + droppedCount > 0;
    }
}
