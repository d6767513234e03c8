/*
 * Tests the all-apps list and app launching (including apps behind the app lock), the dock and its
 * popup, and reloads after package add and remove broadcasts. Each test seeds ArrayHelper lists
 * before Launcher.start, then checks static state (PInfo.apps, AllAppsFragment.allAppsList,
 * AllAppsWrapper.set_as_def), the stored lists, and the activity starts recorded by Robolectric.
 * The helpers find rows by their label text and throw AssertionError when a row is missing.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The installed-apps list and launching, the dock, package changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreTest {

    Application app;
    ArrayHelper store;

    @Before
    public void setUp() {
        Launcher.reset();
        app = RuntimeEnvironment.getApplication();
        // All tests read and seed the lists through this helper on the Robolectric application.
        store = new ArrayHelper(app);
        Launcher.installApp("com.a", "com.a.Main", "Alpha", 1L);
        Launcher.installApp("com.b", "com.b.Main", "Bravo", 2L);
    }

    @Test
    public void allAppsListsTheInstalledAppsButHiddenOnesAndTapLaunchesOrAsksForTheLock() {
        Launcher.installApp("com.h", "com.h.Main", "Hidden", 3L);
        // Hidden entries are "package//activity", while the locked list holds bare package names.
        store.saveArray(Constants.HIDDEN_APPS_LIST, list("com.h//com.h.Main"));
        store.saveArray(Constants.LOCKED_APPS_LIST, list("com.b"));
        MainActivity main = Launcher.start();
        assertEquals(2, PInfo.apps.size());
        // The loop below confirms the hidden com.h is in neither list.
        assertEquals(4, AllAppsFragment.allAppsList.size());
        for (PInfo p : AllAppsFragment.allAppsList) {
            assertFalse(p.getPname().equals("com.h"));
        }

        toggleAllApps(main);
        // This app is the home app, so the set-as-default banner stays away.
        assertEquals(View.GONE, AllAppsWrapper.set_as_def.getVisibility());
        tap(allAppsRow("Alpha"));
        assertEquals("com.a.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // com.b is in the locked list, so the tap starts AppLockerPass with the action and package
        // as extras instead of launching Bravo.
        tap(allAppsRow("Bravo"));
        Intent locker = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLockerPass.class.getName(), locker.getComponent().getClassName());
        assertEquals("open_app", locker.getStringExtra("to_do_lock"));
        assertEquals("com.b", locker.getStringExtra("package_name"));

        // Another home app resolves first: the banner shows and opens the home app setting.
        toggleAllApps(main);  // closes it
        // A home activity of com.a is registered for the HOME intent, so this launcher no longer
        // resolves first. The panel is closed and reopened so the banner check runs again.
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.a";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome);
        toggleAllApps(main);
        assertEquals(View.VISIBLE, AllAppsWrapper.set_as_def.getVisibility());
        AllAppsWrapper.set_as_def.performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // After the click the banner is hidden again.
        assertEquals(View.GONE, AllAppsWrapper.set_as_def.getVisibility());
    }

    @Test
    public void dockShowsItsAppsTapLaunchesAndThePopupAddsAndRemoves() {
        // com.gone is never installed, so its entry is stored but gets no dock icon.
        store.saveArray(DockFrag.DOCK_APPS_LIST, list("TAG_APP//com.gone//com.gone.Main//0", "TAG_APP//com.a//com.a.Main//0"));
        MainActivity main = Launcher.start();
        LinearLayout dock = dock(main);
        // The uninstalled entry is not shown.
        assertEquals(1, dock.getChildCount());
        dock.getChildAt(0).performClick();
        assertEquals("com.a.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        dock.getChildAt(0).performLongClick();
        Launcher.idle(1);
        clickPopupRow(main, R.string.remove_str);
        // Removing Alpha deletes only its entry; the entry for the uninstalled app stays in the
        // stored list.
        assertEquals(list("TAG_APP//com.gone//com.gone.Main//0"), store.getArray(DockFrag.DOCK_APPS_LIST));
        assertEquals(0, dock.getChildCount());

        toggleAllApps(main);
        // Only ACTION_DOWN is sent, and the idle lets the long press open the app popup.
        allAppsRow("Bravo").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Launcher.idle(1);
        clickPopupRow(main, R.string.add_to_dock);
        // The new dock entry is appended after the one that remains, at index 1.
        assertEquals("TAG_APP//com.b//com.b.Main//0", store.getArray(DockFrag.DOCK_APPS_LIST).get(1));
        assertEquals(1, dock.getChildCount());
    }

    @Test
    public void packageBroadcastsReloadTheAppsThePagesAndTheDock() {
        store.saveArray("HOME_APPS_PAGE_1", list("TAG_APP//com.a//com.a.Main//0", Constants.EMPTY_BOX));
        store.saveArray(DockFrag.DOCK_APPS_LIST, list("TAG_APP//com.a//com.a.Main//0"));
        MainActivity main = Launcher.start();
        assertEquals(1, dock(main).getChildCount());

        Launcher.installApp("com.n", "com.n.Main", "Newbie", 5L);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.n")));
        Launcher.idle(1);
        // After the ADDED broadcast both lists grow by one: 3 apps, and 5 all-apps entries.
        assertEquals(3, PInfo.apps.size());
        assertEquals(5, AllAppsFragment.allAppsList.size());

        // The package is removed from the package manager before the broadcast, so the reload no
        // longer finds it. Its home slot becomes EMPTY_BOX and the dock empties.
        shadowOf(app.getPackageManager()).removePackage("com.a");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a")));
        Launcher.idle(1);
        assertEquals(Constants.EMPTY_BOX, store.getArray("HOME_APPS_PAGE_1").get(0));
        assertEquals(0, dock(main).getChildCount());
    }

    private static void toggleAllApps(MainActivity main) {
        main.findViewById(R.id.all_apps_icon).performClick();
        // Two idles are allowed for the panel to open or close.
        Launcher.idle(2);
    }

    private static View allAppsRow(String name) {
        ViewGroup rows = AllAppsFragment.allAppsRecyclerview;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.app_text)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static LinearLayout dock(MainActivity main) {
        return ((DockFrag) main.getSupportFragmentManager().findFragmentByTag("dock_apps_frag")).dock_lay;
    }

    /** Clicks the popup row whose label is that string. */
    private static void clickPopupRow(MainActivity main, int label) {
        // The popup's first child holds the rows. In each row, child 1 is the label; children that
        // aren't groups are skipped.
        ViewGroup rows = (ViewGroup) ((ViewGroup) MyPopUpWindow.popupWindowApp.getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof ViewGroup && main.getString(label).contentEquals(((TextView) ((ViewGroup) row).getChildAt(1)).getText())) {
                row.performClick();
                Launcher.idle(1);
                return;
            }
        }
        throw new AssertionError("no row " + main.getString(label));
    }

    private static void tap(View v) {
        // DOWN then UP with the same zero times, so the row sees a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Launcher.idle(1);
    }

    private static ArrayList<String> list(String... items) {
        // A mutable ArrayList, because saveArray takes an ArrayList.
        return new ArrayList<>(Arrays.asList(items));
    }
}
