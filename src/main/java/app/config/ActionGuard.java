package app.config;

import android.app.Activity;
import android.content.Context;

/**
 * The ad gate in front of navigation and exit: where an interstitial ad would be due, the guarded
 * action would run once the ad closes. This build has no ad network, so no ad is ever due and
 * every guarded action runs at once, as it does in the app whenever no ad is loaded.
 */
public final class ActionGuard {

    private ActionGuard() {
    }

    /**
     * Runs a navigation action (opening a screen) behind the gate.
     *
     * @param adAllowed whether an ad may be shown before the action; with no ad due it runs now
     */
    public static void run(Context context, boolean adAllowed, Runnable action) {
        action.run();
    }

    /**
     * Runs the exit action behind the gate (the place for an exit ad); with none due the app
     * exits at once.
     */
    public static void confirmExit(Context context, Runnable action) {
        action.run();
    }

    /**
     * Called when a screen opens or the main page becomes visible: the moment an ad that is due
     * would be shown. None is ever due here, so there is nothing to show.
     *
     * @param adAllowed whether an ad may be shown now
     */
    public static void check(Activity activity, boolean adAllowed) {
        // No ad network in this build: nothing is due.
    }

    /**
     * A launch from a shortcut lifts the block on the next ad. With no ads there is nothing to
     * block or release.
     */
    public static void setBlocked(boolean blocked) {
        // No ad network in this build: there is no pending ad to block.
    }

    /**
     * Every page change is reported; page changes are what make an ad due. With no ads none
     * becomes due.
     */
    public static void setPageChanged(boolean pageChanged) {
        // No ad network in this build: page changes never make an ad due.
    }
}
