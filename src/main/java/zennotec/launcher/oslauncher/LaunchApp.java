/*
 * Has one static entry point that turns a stored icon entry (package, activity and user) into a
 * started activity. It tries, in turn, the launcher's own screens, the lock screen for locked
 * packages, and then the system launch path that fits the user.
 */
package zennotec.launcher.oslauncher;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.widget.Toast;

import zennotec.launcher.oslauncher.settings.LiveWallpaperActivity;

/**
 * Starts an app's activity from a home, dock, folder, category or search icon.
 */
public class LaunchApp {

    /**
     * The built-in "#settings" and "#LiveWallaper" entries open the launcher's own screens. A
     * locked package goes through AppLockerPass ("open_app") instead. A null user means the
     * current one. The activity opens scaled up from the tapped view.
     */
    public static void launcheActivity(Context context, String pname, String launchName, UserHandle userHandle, View view) {
        // Case is ignored, so differently cased stored names of the built-in entries still match.
        if (pname.equalsIgnoreCase("#settings")) {
            context.startActivity(new Intent(context, LauncherSettings.class));
            return;
        }
        if (pname.equalsIgnoreCase("#LiveWallaper")) {
            context.startActivity(new Intent(context, LiveWallpaperActivity.class));
            return;
        }
        // Checked before any launch, so a locked package never starts directly from here; NEW_TASK
        // lets a non-activity context start the lock screen.
        if (Constants.getLockedList(context).contains(pname)) {
            Intent intent = new Intent(context, AppLockerPass.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("package_name", pname);
            intent.putExtra("to_do_lock", "open_app");
            context.startActivity(intent);
            return;
        }

        ComponentName componentName = new ComponentName(pname, launchName);
        // The animation grows from the view's own bounds (0,0 to its width and height), so view
        // must not be null.
        Bundle options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
        try {
            // The current user uses a plain explicit launcher intent; any other profile has to go
            // through LauncherApps.
            if (userHandle == null || userHandle.equals(Process.myUserHandle())) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(componentName);
                // NEW_TASK is needed when context is not an activity; RESET_TASK_IF_NEEDED brings
                // an existing task of the app back to its launch state.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent, options);
            } else {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Screen coordinates of the icon: a view at (100, 200) that is 80 by 80 gives
                // Rect(100, 200, 180, 280).
                Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                launcherApps.startMainActivity(componentName, userHandle, bounds, options);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
