/*
 * Drives the launcher's MainActivity under Robolectric the way a user would: taps on the settings
 * icon, clicks on LauncherSettings rows, dialogs, touch sequences and back presses. After each
 * step it checks the lists saved through ArrayHelper and Constants, and the views of the
 * HomeFragment pages. Activities started by the launcher are not run on their own. started() takes
 * their intents from the application shadow, and the test builds an activity with Robolectric only
 * when it needs one. A settings row acts on home only after backHome pauses and resumes the home
 * controller, so tests click a row, call backHome, then look for the dialog.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import zennotec.launcher.oslauncher.mywidgets.MyAccService;
import zennotec.launcher.oslauncher.settings.AddAppsWrapper;

/** The first-run guide, editing home from the settings, app widgets, gestures, back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeEditTest {

    /**
     * Application context used for every stored-list read, so ArrayHelper and Constants see the
     * same preferences the launcher writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * These flags are static and outlive a single test in the same JVM; a flag left true by one
     * test would send the next one down another path, so they are cleared before each test.
     */
    @Before
    public void resetStatics() {
        Launcher.reset();
        Constants.WIDGET_LONG_CLICK = false;
        Constants.SHOW_APPS_ADD_DIALOG = Constants.SHOW_FOLDER_ADD_DIALOG = Constants.LOAD_WIDGET_CHOOSER = false;
    }

    @Test
    public void firstRunGuidesChainThenSettingsOpenAndTheyNeverComeBack() {
        // The guide is not shown at once; it appears only after the first idle.
        MainActivity main = Launcher.start();
        assertNull(guide(main));
        Launcher.idle(5);
        // The three guides come in this order, and each click on the current guide replaces it
        // with the next; app_intro_done stays false until the last one has been clicked.
        for (String title : new String[]{"Settings", "All apps", "Search"}) {
            assertFalse(MainActivity.getSharedPreferences(app).getBoolean("app_intro_done", false));
            assertEquals(title, ((TextView) guide(main).getChildAt(0)).getText().toString());
            guide(main).performClick();
            Launcher.idle(1);
        }
        // After the third click no GuideView remains, the flag is set, and LauncherSettings has
        // been started.
        assertNull(guide(main));
        assertTrue(MainActivity.getSharedPreferences(app).getBoolean("app_intro_done", false));
        assertNotNull(started(LauncherSettings.class.getName()));
        // With app_intro_done already true, a fresh start shows no guide even after a longer idle
        // than the first run needed.
        main = Launcher.start();
        Launcher.idle(6);
        assertNull(guide(main));
    }

    @Test
    public void settingsAddAPageAndRemoveTheShownOneButNeverTheLast() {
        // Two pages stored directly under HOME_PAGES_LIST, so the row below takes the count from 2
        // to 3.
        pages("HOME_APPS_PAGE_1", "p2");
        ActivityController<MainActivity> home = Launcher.startController();
        // Adding a page finishes the running home and starts a new MainActivity, which is why the
        // pager is checked on a fresh start.
        row(openSettings(home.get()), "Add new page");
        assertEquals(3, Constants.getHomePagesList(app).size());
        assertTrue(home.get().isFinishing());
        assertNotNull(started(MainActivity.class.getName()));
        MainActivity main = Launcher.start();
        assertEquals(3, MainActivity.viewPager.getAdapter().getCount());
        // The new page's id is made by the launcher, so it is read back rather than written into
        // the test.
        String third = Constants.getHomePagesList(app).get(2);
        // Remove page acts on the shown page: with index 1 ("p2") showing, the first and third
        // pages remain.
        MainActivity.viewPager.setCurrentItem(1);
        row(openSettings(main), "Remove page");
        assertEquals(Arrays.asList("HOME_APPS_PAGE_1", third), Constants.getHomePagesList(app));
        // With a single page left, removal is refused: the list is unchanged and a toast explains.
        pages("HOME_APPS_PAGE_1");
        row(openSettings(Launcher.start()), "Remove page");
        assertEquals(Collections.singletonList("HOME_APPS_PAGE_1"), Constants.getHomePagesList(app));
        assertEquals("Unable to remove page.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAppsFromSettingsPutsTheChosenAppsIntoFreeSlots() {
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 1000L);
        // A folder in slot 0 and an empty box in slot 1, so the first free slot is index 1.
        new ArrayHelper(app).saveArray("HOME_APPS_PAGE_1", list("TAG_FOLDER//f1//Games", Constants.EMPTY_BOX));
        ActivityController<MainActivity> home = Launcher.startController();
        row(openSettings(home.get()), "Add apps");
        // The choice dialog appears on home only after it comes back to the front.
        backHome(home);
        dialogWith(R.id.addApps).findViewById(R.id.addApps).performClick();
        // AddAppsWrapper is built from the intent home started, so it receives the same extras.
        AddAppsWrapper wrapper = Robolectric.buildActivity(AddAppsWrapper.class,
                started(AddAppsWrapper.class.getName())).setup().get();
        Launcher.idle(1);
        RecyclerView apps = wrapper.findViewById(R.id.recyler_view);
        // The list shows one row, Mail's, so its checkbox is the one ticked.
        assertEquals(1, apps.getChildCount());
        apps.getChildAt(0).findViewById(R.id.checkBox).performClick();
        wrapper.findViewById(R.id.save_button).performClick();
        Launcher.idle(1);
        assertTrue(wrapper.isFinishing());
        // Mail fills the free slot after the folder, stored as TAG_APP//package//class//0.
        assertEquals(list("TAG_FOLDER//f1//Games", "TAG_APP//com.example.mail//com.example.mail.Main//0"),
                Constants.getHomeAppsList(app, "HOME_APPS_PAGE_1"));
        // The view at slot 1 carries STILL_VIEW_APP_TAG once the page rebuilds.
        assertEquals(Constants.STILL_VIEW_APP_TAG, page(0).flexboxLayout.getChildAt(1).getTag());
    }

    @Test
    public void mostUsedAppsAskForUsageAccessThenAddTheMostUsedFirst() {
        for (String name : new String[]{"mail", "maps", "notes"})
            Launcher.installApp("com.example." + name, "com.example." + name + ".Main", name, 1000L);
        int uid = app.getApplicationInfo().uid;
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_DEFAULT means usage access is not granted, so the mostUsedApps button opens the
        // usage-access settings screen instead of adding apps.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<MainActivity> home = Launcher.startController();
        row(openSettings(home.get()), "Add apps");
        backHome(home);
        dialogWith(R.id.mostUsedApps).findViewById(R.id.mostUsedApps).performClick();
        assertNotNull(started(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        // the user grants usage access there; the last day's use: under a second counts for nothing
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Worked case: mail at 500 ms falls below one second and is dropped; notes (90000) ranks
        // above maps (20000); the launcher's own package has the most use yet does not take slot
        // 0; slot 2 stays empty.
        usage("com.example.mail", 500);
        usage("com.example.maps", 20000);
        usage("com.example.notes", 90000);
        usage(app.getPackageName(), 100000);
        // Returning from the usage-access screen is the resume that fills the slots with access
        // now granted.
        backHome(home);
        ArrayList<String> slots = Constants.getHomeAppsList(app, "HOME_APPS_PAGE_1");
        assertEquals("TAG_APP//com.example.notes//com.example.notes.Main//0", slots.get(0));
        assertEquals("TAG_APP//com.example.maps//com.example.maps.Main//0", slots.get(1));
        assertEquals(Constants.EMPTY_BOX, slots.get(2));
    }

    @Test
    public void newFolderFromSettingsRefusesAnEmptyNameAndGoesIntoTheShownPage() {
        pages("HOME_APPS_PAGE_1", "p2");
        ActivityController<MainActivity> home = Launcher.startController();
        // Page index 1 ("p2") is shown, so the new folder must land there and not on the first
        // page.
        MainActivity.viewPager.setCurrentItem(1);
        row(openSettings(home.get()), "Add folder");
        backHome(home);
        Dialog dialog = dialogWith(R.id.save_button);
        // Saving with an empty name shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals("Please Enter a folder name to save", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText)).setText("Work");
        dialog.findViewById(R.id.save_button).performClick();
        Launcher.idle(1);
        assertFalse(dialog.isShowing());
        // The folder goes only into the shown page, with a generated id of ten word characters
        // followed by the name.
        assertFalse(Constants.getHomeAppsList(app, "HOME_APPS_PAGE_1").toString().contains("Work"));
        assertTrue(Constants.getHomeAppsList(app, "p2").get(0).matches("TAG_FOLDER//\\w{10}//Work"));
        // In a folder cell, the child at index 1 holds the folder's name.
        assertEquals("Work", ((TextView) ((ViewGroup) page(1).flexboxLayout.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void widgetChooserPlacesAWidgetThatMovesResizesStaysAndDeletes() {
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 1000L);
        // One installed provider gives the chooser one row, and the host is told to hand out id 7
        // for the next widget.
        shadowOf(MyApplication.mAppWidgetManager).addInstalledProvider(provider());
        shadowOf(MyApplication.mAppWidgetHost).setAppWidgetIdToAllocate(7);
        ActivityController<MainActivity> home = Launcher.startController();
        row(openSettings(home.get()), "Widgets");
        backHome(home);
        Dialog chooser = dialogWith(R.id.widgetText);
        LinearLayout providers = chooser.findViewById(R.id.main_container);
        assertEquals(1, providers.getChildCount());
        // binding is not allowed yet: the system's bind screen asks the user
        providers.getChildAt(0).performClick();
        // The bind request carries the allocated id, 7.
        Intent bind = started(AppWidgetManager.ACTION_APPWIDGET_BIND);
        assertEquals(7, bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // An OK result with id 7 completes binding, and the widget is saved under
        // TAG_WIDGETS_ARRAY_ followed by the page id.
        shadowOf(home.get()).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        Launcher.idle(1);
        assertEquals(list("TAG_WIDGET//7"), new ArrayHelper(app).getArray("TAG_WIDGETS_ARRAY_HOME_APPS_PAGE_1"));
        RelativeLayout box = (RelativeLayout) page(0).home_widget_lay.getChildAt(0);
        WidgetView widget = (WidgetView) box.getChildAt(0);
        assertEquals(7, widget.getAppWidgetId());

        // A long click puts the widget in edit mode, in which REMOVEVIEW2 moves the box and
        // REMOVEVIEW resizes it, as the drags below show.
        widget.performLongClick();
        Launcher.idle(1);
        // Position and size are recorded first so the drags can be checked as offsets: +30,+40 to
        // the position and +20,+10 to the size.
        float x = box.getX(), y = box.getY();
        int width = box.getWidth(), height = box.getHeight();
        drag(Constants.REMOVEVIEW2, 30, 40);
        drag(Constants.REMOVEVIEW, 20, 10);
        // a new start places it from what was saved
        Launcher.start();
        box = (RelativeLayout) page(0).home_widget_lay.getChildAt(0);
        // Positions are floats, so they are compared within half a pixel.
        assertEquals(x + 30, box.getX(), 0.5f);
        assertEquals(y + 40, box.getY(), 0.5f);
        assertEquals(width + 20, box.getWidth());
        assertEquals(height + 10, box.getHeight());

        // A second long click brings back edit mode; the first child of REMOVEVIEW2 removes the
        // widget from the page and from the stored list.
        box.getChildAt(0).performLongClick();
        Launcher.idle(1);
        ((ViewGroup) Constants.REMOVEVIEW2).getChildAt(0).performClick();
        Launcher.idle(1);
        assertEquals(0, page(0).home_widget_lay.getChildCount());
        assertEquals(0, new ArrayHelper(app).getArray("TAG_WIDGETS_ARRAY_HOME_APPS_PAGE_1").size());
    }

    @Test
    public void doubleTapLocksOnlyWhenSwitchedOnAndLongPressOpensSettings() {
        // onServiceConnected is protected, so it is called through reflection to run the service's
        // connect code.
        MyAccService service = Robolectric.setupService(MyAccService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        MainActivity main = Launcher.start();
        // Describes MyAccService as an enabled accessibility service, matched by package and class
        // name.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(new ResolveInfo());
        info.getResolveInfo().serviceInfo = new ServiceInfo();
        info.getResolveInfo().serviceInfo.packageName = app.getPackageName();
        info.getResolveInfo().serviceInfo.name = MyAccService.class.getName();
        ShadowAccessibilityManager accessibility = shadowOf(main.getSystemService(AccessibilityManager.class));
        accessibility.setEnabledAccessibilityServiceList(Collections.singletonList(info));
        View grid = page(0).flexboxLayout;
        // Before the setting is switched on, a double tap performs no global action.
        doubleTap(grid);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        // A down, an idle, then an up a second later opens LauncherSettings.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Launcher.idle(1);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent settings = started(LauncherSettings.class.getName());
        // The row switches double tap to lock on.
        row(Robolectric.buildActivity(LauncherSettings.class, settings).setup().get(), "Double tap to lock");
        // Now one double tap performs exactly one GLOBAL_ACTION_LOCK_SCREEN.
        doubleTap(grid);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
        // with the accessibility service off, the double tap asks to switch it on instead
        accessibility.setEnabledAccessibilityServiceList(Collections.emptyList());
        // No prompt is shown before the tap; afterwards the button8 dialog is up and the lock
        // count stays at 1.
        assertNull(dialogWith(R.id.button8));
        doubleTap(grid);
        assertNotNull(dialogWith(R.id.button8));
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void backClosesResizerThenPopupThenAllAppsThenStepsBackAPageThenTogglesTheDrawer() {
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 1000L);
        pages("HOME_APPS_PAGE_1", "p2");
        new ArrayHelper(app).saveArray("p2", list("TAG_APP//com.example.mail//com.example.mail.Main//0"));
        new ArrayHelper(app).saveArray("TAG_WIDGETS_ARRAY_p2", list("TAG_WIDGET//7"));
        // addBoundWidget treats id 7 as already bound, so the page shows the widget with no bind
        // flow.
        shadowOf(MyApplication.mAppWidgetManager).addBoundWidget(7, provider());
        MainActivity main = Launcher.start();
        MainActivity.viewPager.setCurrentItem(1);
        ((RelativeLayout) page(1).home_widget_lay.getChildAt(0)).getChildAt(0).performLongClick();
        long t = SystemClock.uptimeMillis();
        page(1).flexboxLayout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Launcher.idle(1);
        main.findViewById(R.id.all_apps_icon).performClick();
        Launcher.idle(1);
        assertTrue(Constants.WIDGET_LONG_CLICK && MyPopUpWindow.popupWindowApp.isShowing() && MainActivity.allAppsShowing);

        // Each back press closes one layer, innermost first: widget edit mode, popup, all apps;
        // next it steps from page 1 to page 0; on the first page it opens the right drawer, then
        // closes it.
        back(main);
        assertFalse(Constants.WIDGET_LONG_CLICK);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        back(main);
        assertFalse(MyPopUpWindow.popupWindowApp.isShowing());
        assertTrue(MainActivity.allAppsShowing);
        back(main);
        assertFalse(MainActivity.allAppsShowing);
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        back(main);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        back(main);
        // The drawer moves only as computeScroll runs, so it is advanced before its state is
        // checked.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        back(main);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    /**
     * A provider in the mail package with a fixed label, used both as an installed provider and as
     * a bound widget.
     */
    private AppWidgetProviderInfo provider() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.mail", "com.example.mail.Clock");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = "com.example.mail";
        info.providerInfo.nonLocalizedLabel = "Mail clock";
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = "com.example.mail";
        return info;
    }

    /**
     * Writes the page ids straight into HOME_PAGES_LIST, before the activity reads them.
     */
    private void pages(String... ids) {
        new ArrayHelper(app).saveArray("HOME_PAGES_LIST", list(ids));
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Reaches the fragment through the pager's adapter by position, after an idle.
     */
    private static HomeFragment page(int position) {
        Launcher.idle(1);
        return (HomeFragment) ((MainActivity.MyAdapter) MainActivity.viewPager.getAdapter()).getItem(position);
    }

    /** The settings icon's tap, then the LauncherSettings it starts. */
    private static LauncherSettings openSettings(Activity main) {
        main.findViewById(R.id.settings_icon).performClick();
        Launcher.idle(1);
        return Robolectric.buildActivity(LauncherSettings.class, started(LauncherSettings.class.getName())).setup().get();
    }

    /**
     * Clicks the first settings row whose text starts with text, so a label followed by more text
     * still matches; a missing row fails the test.
     */
    private static void row(LauncherSettings settings, String text) {
        for (int i = 0; i < settings.rows.getChildCount(); i++) {
            if (((TextView) settings.rows.getChildAt(i)).getText().toString().startsWith(text)) {
                settings.rows.getChildAt(i).performClick();
                Launcher.idle(1);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Home comes back to the front after the settings screen closed. */
    private static void backHome(ActivityController<MainActivity> home) {
        // Pausing then resuming stands for the settings activity closing over home; the launcher's
        // resume work is what the tests then check.
        home.pause().resume();
        Launcher.idle(1);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        Launcher.idle(1);
    }

    /** The started activity of this class name or action, skipping others started before it. */
    private static Intent started(String classOrAction) {
        // getNextStartedActivity consumes its queue, so intents started before the match are
        // dropped and a later call cannot see them; returns null when none match.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))
                return i;
        }
        return null;
    }

    private static Dialog dialogWith(int id) {
        // Returns the first shown dialog that is still showing and holds the view with id; null
        // lets tests assert that no such dialog is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null)
                return dialog;
        }
        return null;
    }

    /**
     * Looks for GuideView among the decor view's direct children and fails if there is more than
     * one.
     */
    private static GuideView guide(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        GuideView found = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                assertNull(found);
                found = (GuideView) decor.getChildAt(i);
            }
        }
        return found;
    }

    /**
     * Adds a daily usage record covering the last hour with the given time in the foreground.
     */
    private void usage(String pkg, long foregroundMillis) {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now)
                        .setTotalTimeInForeground(foregroundMillis).build());
    }

    /**
     * Down at (10,10), a move by dx,dy, then an up at the moved point, with an idle after the move
     * and after the up.
     */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        Launcher.idle(1);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        Launcher.idle(1);
    }

    /** Robolectric draws no frames; the drawer slides in computeScroll, which each frame's drawing calls. */
    private static void slide(DrawerLayout drawer) {
        // 20 steps of 50 ms give the drawer one second of simulated time.
        for (int i = 0; i < 20; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Two 50 ms taps 150 ms apart, so the second down falls within the platform's 300 ms
     * double-tap timeout.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        Launcher.idle(1);
    }
}
