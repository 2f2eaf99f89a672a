package exit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.List;

import util.ApplicationProvider;

/**
 * Quits the app on the user's request: stops the app's own services (playback with them) and
 * closes every screen of the app, including those left in the recent-apps list.
 */
public class AppExitHelper {

    public void exit() {
        Application app = ApplicationProvider.getInstance().getApplication();
        stopServices(app);
        finishTasks(app);
    }

    /**
     * Stops each service the app declares; a service that is not running ignores the request.
     */
    private static void stopServices(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return;
            }
            for (ServiceInfo service : info.services) {
                context.stopService(new Intent().setComponent(new ComponentName(context, service.name)));
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.e("AppExitHelper", "Stopping the services failed", e);
        }
    }

    /**
     * Finishes every activity of each of the app's tasks and removes the tasks from recents.
     */
    private static void finishTasks(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            task.finishAndRemoveTask();
        }
    }
}
