package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted when a song set changed (renamed, or its song order / sort type changed), so screens
 * showing that set or its category update. Carries the set before and after the change; for a
 * change that keeps the set's fields both are the same set.
 */
public class MusicSetEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }

    /** Id of the changed set (a playlist id, or a category such as MusicSet.ALBUM). */
    public int getSetId() {
        return newSet.getId();
    }
}
