/*
 * Keeps the six main-screen tabs as an ordered list of TabItem id and visibility pairs, stored as
 * a string in MusicPreferences. loadTabList parses that string and falls back to the default order
 * on any malformed input, and saveTabList writes the list back in the same format. getVisibleTabs,
 * getVisibleTabNames, getTabIdAt and getCurrentTabIndex all skip hidden items and count positions
 * among visible ones, so they agree only when given the same list. Ids 0 to 4 map to playlists,
 * songs, albums, artists and genres; any other id, such as 5 in the default list, maps to folders.
 */
package app.player.view;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.fragment.AlbumFragment;
import app.fragment.MusicListFragment;
import app.fragment.PlaylistFragment;

import util.DebugConfig;
import util.ApplicationProvider;

import app.config.MusicPreferences;
import app.config.MusicSetUtil;

import app.base.BaseFragment;

public abstract class MainTabHelper {
    /**
     * Any id outside 0 to 4 falls to the default branch and gets the folder fragment, matching
     * getTabName.
     */
    private static BaseFragment createTab(Context context, int tabId) {
        BaseFragment musicListFragment = null;
        switch (tabId) {
            case 0:
                musicListFragment = PlaylistFragment.newInstance();
                break;
            case 1:
                musicListFragment = MusicListFragment.newInstance(MusicSetUtil.createSongsSet(context));
                break;
            case 2:
                musicListFragment = AlbumFragment.newInstance(MusicSet.ALBUM);
                break;
            case 3:
                musicListFragment = AlbumFragment.newInstance(MusicSet.ARTIST);
                break;
            case 4:
                musicListFragment = AlbumFragment.newInstance(MusicSet.GENRE);
                break;
            default:
                musicListFragment = AlbumFragment.newInstance(MusicSet.FOLDER);
                break;
        }
        return musicListFragment;
    }

    /**
     * Example: with id 0 visible, 1 hidden and 2 visible, index 1 skips the hidden tab and returns
     * 2. An index past the visible tabs returns 0, the playlists id.
     */
    public static int getTabIdAt(List<TabItem> tabs, int index) {
        int count = 0;
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (item.visible) {
                if (index == count) {
                    return item.id;
                }
                count++;
            }
        }
        return 0;
    }

    /**
     * Folders (5) come before genres (4) in the default order, so position and id differ for the
     * last two tabs.
     */
    private static List<TabItem> defaultTabList() {
        List<TabItem> list = new ArrayList<>(6);
        list.add(new TabItem(0, true));
        list.add(new TabItem(1, true));
        list.add(new TabItem(2, true));
        list.add(new TabItem(3, true));
        list.add(new TabItem(5, true));
        list.add(new TabItem(4, true));
        return list;
    }

    public static List<BaseFragment> getVisibleTabs(Context context, List<TabItem> items) {
        List<BaseFragment> fragments = new ArrayList<>(items.size());
        for (TabItem item : items) {
            if (item.visible) {
                fragments.add(createTab(context, item.id));
            }
        }
        return fragments;
    }

    /**
     * The index counts visible tabs only, as in getTabIdAt. Returns 0 when the saved id is not in
     * the list or belongs to a hidden tab.
     */
    public static int getCurrentTabIndex(List<TabItem> tabs) {
        int tabId = MusicPreferences.getInstance().getTabId();
        int index = 0;
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (item.id == tabId) {
                return item.visible ? index : 0;
            }
            if (item.visible) {
                index++;
            }
        }
        return 0;
    }

    /**
     * Joins the names in default order with ", "; the separator is left off after index 5 because
     * the default list has exactly six entries.
     */
    public static String getTabNamesText() {
        Application application = ApplicationProvider.getInstance().getApplication();
        StringBuilder builder = new StringBuilder();
        List<TabItem> list = defaultTabList();
        for (int i = 0; i < list.size(); i++) {
            builder.append(getTabName(application, list.get(i).id));
            if (i != 5) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    public static String getTabName(Context context, int tabId) {
        String str = "";
        switch (tabId) {
            case 0:
                str = context.getString(R.string.playlists);
                break;
            case 1:
                str = context.getString(R.string.songs);
                break;
            case 2:
                str = context.getString(R.string.albums);
                break;
            case 3:
                str = context.getString(R.string.artists);
                break;
            case 4:
                str = context.getString(R.string.genres);
                break;
            default:
                str = context.getString(R.string.folders);
                break;
        }
        return str;
    }

    /**
     * Order and filtering match getVisibleTabs, so the name at each index titles the fragment at
     * the same index.
     */
    public static List<String> getVisibleTabNames(Context context, List<TabItem> items) {
        List<String> names = new ArrayList<>(items.size());
        for (TabItem item : items) {
            if (item.visible) {
                names.add(getTabName(context, item.id));
            }
        }
        return names;
    }

    /**
     * Example: "0,1;1,1;2,0;3,1;5,1;4,1" gives six items with albums hidden, and any non-zero
     * second field means visible. A null string, a count other than six, a pair without exactly
     * two fields or a non-integer field returns the whole default list, never a partial one; the
     * ids themselves are taken as stored, without range or duplicate checks.
     */
    public static List<TabItem> loadTabList() {
        String tabs = MusicPreferences.getInstance().getTab();
        if (tabs == null) {
            return defaultTabList();
        }
        String[] split = tabs.split(";");
        if (split.length != 6) {
            return defaultTabList();
        } else {
            List<TabItem> tabList = new ArrayList<>(6);
            for (String s : split) {
                String[] fields = s.split(",");
                if (fields.length != 2) {
                    return defaultTabList();
                }
                try {
                    int id = Integer.parseInt(fields[0]);
                    boolean visible = Integer.parseInt(fields[1]) != 0;
                    tabList.add(new TabItem(id, visible));
                } catch (NumberFormatException exception) {
                    if (DebugConfig.DEBUG) {
                        exception.printStackTrace();
                    }
                    return defaultTabList();
                }
            }
            return tabList;
        }
    }

    // Stored as "id,visible" pairs separated by ';'
    public static void saveTabList(List<TabItem> items) {
        // A list whose size is not six is not saved, since loadTabList would reject it anyway.
        if (items == null || items.size() != 6) {
            if (DebugConfig.DEBUG) {
                Log.e("MainTabHelper", "saveTabList failed!");
                return;
            }
            return;
        }
        // The default list is written as "0,1;1,1;2,1;3,1;5,1;4,1", which loadTabList reads back
        // unchanged.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            TabItem item = items.get(i);
            builder.append(item.id);
            builder.append(",");
            builder.append(item.visible ? 1 : 0);
            if (i != items.size() - 1) {
                builder.append(";");
            }
        }
        MusicPreferences.getInstance().setTab(builder.toString());
    }

    /**
     * Public mutable fields; equals compares both id and visibility, so the same tab shown and
     * hidden compares unequal.
     */
    public static final class TabItem {
        public int id;
        public boolean visible;

        public TabItem(int id, boolean visible) {
            this.id = id;
            this.visible = visible;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && TabItem.class == object.getClass()) {
                TabItem item = (TabItem) object;
                return this.id == item.id && this.visible == item.visible;
            }
            return false;
        }
    }
}
