package q8;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * What the hidden-items screen loads in one go: the hidden folders and the hidden songs.
 */
public class HiddenLoadParam {

    private List<MusicSet> folders;
    private List<Music> musicList;

    public List<MusicSet> getFolders() {
        return folders;
    }

    public void setFolders(List<MusicSet> folders) {
        this.folders = folders;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }
}
