/*
 * Sets up Robolectric state for the launcher tests. It clears statics that outlive one test's
 * activity, and it builds MainActivity through its full lifecycle after making sure a news source
 * is stored. It also fakes system state: an enabled accessibility service, and launchable apps
 * that both the package manager and LauncherApps report. Tests call reset before start. start and
 * startController then advance the main looper one second so that work posted during creation runs
 * before any checks.
 */
package zennotec.launcher.oslauncher;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Process;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

import zennotec.launcher.oslauncher.mywidgets.MyAccService;

/** Test helper: the program's start as a user gets it, and apps installed on the device. */
public class Launcher {

    /** Builds MainActivity as the system does, after pointing the news feed at this machine. */
    public static MainActivity start() {
        // Only the activity is returned, so callers of start cannot pause or resume it later.
        // Tests that need that use startController.
        return startController().get();
    }

    /**
     * Statics outlive a test's activity: forgets the last test's cached prefs, all-apps list view,
     * popup and open panel, and the local receivers of its activities.
     */
    public static void reset() {
        // The field is set through reflection by its name, so renaming it in MainActivity breaks
        // this at runtime, not at compile time.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
        // LocalBroadcastManager keeps a process-wide singleton in mInstance. Nulling it makes the
        // next getInstance build a new one with no receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AllAppsFragment.allAppsRecyclerview = null;
        MainActivity.allAppsShowing = false;
        MyPopUpWindow.popupWindowApp = null;
    }

    public static ActivityController<MainActivity> startController() {
        // This repeats the clearing done in reset, so a second start within one test also begins
        // with the field null.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
        Context app = RuntimeEnvironment.getApplication();
        // The source is written only when the key is absent, so a source a test stored before
        // starting is kept.
        if (!MainActivity.getSharedPreferences(app).contains("news_source")) {
            Constants.setNewsSource(app, "Local", "http://127.0.0.1:9/rss");
        }
        // setup() drives create, start, postCreate, resume and visible in that order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return controller;
    }

    /**
     * Moves the main looper's clock forward by this many seconds and runs every task due by then.
     * Zero runs only tasks already due.
     */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lists MyAccService among the enabled accessibility services, as turning it on in settings does. */
    public static void enableMyAccService(Context context) {
        // AccessibilityServiceInfo gets its component from mResolveInfo, which has no public
        // setter, so it is set by reflection.
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = context.getPackageName();
        resolve.serviceInfo.name = MyAccService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        // This replaces the whole enabled list with one entry, so any service enabled earlier in
        // the test is dropped.
        shadowOf(context.getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /** Installs a launchable app in the package manager and in LauncherApps. */
    public static void installApp(String pkg, String activity, String label, long installTime) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = activity;
        // The label is set as nonLocalizedLabel on both the activity and its application, so
        // labels load without any resource lookup.
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info.applicationInfo;
        packageInfo.activities = new ActivityInfo[]{info};
        // installTime is passed through unchanged as firstInstallTime. For example, 1000L gives an
        // install time of 1000.
        packageInfo.firstInstallTime = installTime;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        try {
            // LauncherActivityInfo can only be built from a LauncherActivityInfoInternal, which in
            // turn takes an IncrementalStatesInfo. All three are reached by reflection.
            Class<?> states = Class.forName("android.content.pm.IncrementalStatesInfo");
            Object statesInfo = states.getConstructor(boolean.class, float.class, long.class)
                    .newInstance(false, 1f, 0L);
            Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
            Object internalInfo = internal.getConstructor(ActivityInfo.class, states, android.os.UserHandle.class)
                    .newInstance(info, statesInfo, Process.myUserHandle());
            Constructor<LauncherActivityInfo> constructor =
                    LauncherActivityInfo.class.getDeclaredConstructor(Context.class, internal);
            // The constructor that takes a Context and the internal info is not public, so it must
            // be made accessible before newInstance.
            constructor.setAccessible(true);
            ShadowLauncherApps launcherApps = shadowOf(app.getSystemService(LauncherApps.class));
            // The entry is added under the current user's handle, so activity lists asked for with
            // Process.myUserHandle() include it.
            launcherApps.addActivity(Process.myUserHandle(), constructor.newInstance(app, internalInfo));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a class missing on the SDK level in use, becomes an
            // AssertionError, which fails the test at once.
            throw new AssertionError(e);
        }
    }
}
