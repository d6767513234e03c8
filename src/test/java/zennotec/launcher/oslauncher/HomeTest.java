/*
 * Checks the home pages of MainActivity: grids built from stored lists, taps that start apps or
 * AppLockerPass, drag and drop through HomeFragment.onDrag, and the long-press popup's rows. Also
 * covers folder renames and widgets reaching the shown page, popup placement in landscape, and the
 * lifetime of a clock page's Timer. Pages are seeded as lists of 24 entries padded with EMPTY, and
 * cells are read by index from flexboxLayout. Drags are played by calling onDrag directly with
 * built DragEvents, in the order the system sends them. credential stands in for the lock screen
 * through the KeyguardManager shadow.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/** Home pages: the grid, taps, drags and the long-press popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Stored entry forms: TAG_APP//package//class//0 for an app and TAG_FOLDER//id//name for a
     * folder whose contents are saved under the id.
     */
    static final String MAIL = "TAG_APP//com.example.mail//com.example.mail.Main//0";
    static final String MAPS = "TAG_APP//com.example.maps//com.example.maps.Main//0";
    static final String FOLDER = "TAG_FOLDER//f1//Work";
    static final String EMPTY = Constants.EMPTY_BOX;

    @Before
    public void install() {
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 1000L);
        Launcher.installApp("com.example.maps", "com.example.maps.Main", "Maps", 2000L);
        Launcher.reset();
        // A static flag the folder screen sets, cleared so one test's rename cannot leak into
        // another.
        FolderActivity.folderNameChanged = false;
        Constants.LOAD_WIDGET_CHOOSER = false;
    }

    @Test
    public void gridShowsSavedAppsAndFoldersTapLaunchesAndLockedAppAsksFirst() {
        // The entry for an app that is not installed is shown as an empty cell, and the stored
        // list is rewritten with EMPTY at index 1.
        seed("HOME_APPS_PAGE_1", MAIL, "TAG_APP//com.example.gone//com.example.gone.Main//0", FOLDER, MAPS);
        // Maps is locked, so tapping it goes through AppLockerPass.
        save(Constants.LOCKED_APPS_LIST, "com.example.maps");
        MainActivity activity = Launcher.start();
        HomeFragment page = page(activity, 0);
        assertEquals("Mail", label(page, 0));
        assertEquals(EMPTY, page.flexboxLayout.getChildAt(1).getTag());
        assertEquals("Work", label(page, 2));
        assertEquals(Arrays.asList(MAIL, EMPTY, FOLDER, MAPS, EMPTY), stored("HOME_APPS_PAGE_1").subList(0, 5));

        tap(page, 0);
        assertEquals("com.example.mail.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping the locked cell starts AppLockerPass with to_do_lock "open_app" instead of the
        // app.
        tap(page, 3);
        Intent locker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppLockerPass.class.getName(), locker.getComponent().getClassName());
        assertEquals("open_app", locker.getStringExtra("to_do_lock"));
        // Registers a launcher activity for the maps package, so the pass has something to start
        // after an OK result.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "com.example.maps.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.maps"), maps);
        AppLockerPass pass = credential(locker, Activity.RESULT_OK);
        assertEquals("com.example.maps", shadowOf(pass).getNextStartedActivity().getComponent().getPackageName());

        // Without a secure lock screen there is nothing to confirm: the app opens at once.
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        AppLockerPass open = Robolectric.buildActivity(AppLockerPass.class, locker).setup().get();
        assertEquals("com.example.maps", shadowOf(open).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(open.isFinishing());
        // Started with no extras, AppLockerPass finishes at once.
        assertTrue(Robolectric.buildActivity(AppLockerPass.class).setup().get().isFinishing());
    }

    @Test
    public void dragSwapsCellsAndAnAppDroppedOnAFolderIsFiledAlsoAfterAnAbortedFolderDrag() {
        seed("HOME_APPS_PAGE_1", MAIL, MAPS, FOLDER);
        HomeFragment page = page(Launcher.start(), 0);
        // Dropping cell 0 on cell 1 swaps Mail and Maps in both storage and view.
        drop(page, 0, 1);
        assertEquals(Arrays.asList(MAPS, MAIL, FOLDER, EMPTY), stored("HOME_APPS_PAGE_1").subList(0, 4));
        assertEquals("Mail", label(page, 1));

        // A folder drag ended without a drop must not block the next drag: Mail dropped on the
        // folder then leaves its slot (EMPTY) and is stored in f1's list.
        longPress(page, 2);
        dragEnded(page, page.flexboxLayout.getChildAt(2));
        drop(page, 1, 2);
        assertEquals(Arrays.asList(MAPS, EMPTY, FOLDER), stored("HOME_APPS_PAGE_1").subList(0, 3));
        assertEquals(Collections.singletonList(MAIL), stored("f1"));
    }

    @Test
    public void popupRowsAddToDockShowInfoUninstallRemoveAndAddToHomeWithTheUserId() {
        seed("HOME_APPS_PAGE_1", MAIL, MAPS);
        MainActivity activity = Launcher.start();
        HomeFragment page = page(activity, 0);
        longPress(page, 0);
        row(R.string.add_to_dock).performClick();
        // Add to dock appends the entry at the end of the dock list.
        assertEquals(MAIL, stored(DockFrag.DOCK_APPS_LIST).get(stored(DockFrag.DOCK_APPS_LIST).size() - 1));
        longPress(page, 0);
        row(R.string.app_info).performClick();
        Launcher.idle(1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // App info opens the system details screen for the package through a package: URI.
        assertEquals(Uri.parse("package:com.example.mail"), info.getData());
        longPress(page, 0);
        row(R.string.uninstall_str).performClick();
        Launcher.idle(1);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        // Uninstall goes through UninstallActivity with the package name as an extra.
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals("com.example.mail", uninstall.getStringExtra("package_name"));
        longPress(page, 0);
        row(R.string.remove_str).performClick();
        Launcher.idle(1);
        // Remove empties slot 0 in storage and in the view; Maps stays in slot 1.
        assertEquals(Arrays.asList(EMPTY, MAPS), stored("HOME_APPS_PAGE_1").subList(0, 2));
        assertEquals(EMPTY, page.flexboxLayout.getChildAt(0).getTag());

        activity.findViewById(R.id.all_apps_icon).performClick();
        Launcher.idle(2);
        int mail = 0;
        // Finds Mail's position in the all-apps list, since the order there is not fixed by the
        // test.
        while (!"com.example.mail".equals(AllAppsFragment.allAppsList.get(mail).getPname())) {
            mail++;
        }
        // A down on the all-apps row opens the same popup, and add to home puts Mail back into the
        // first free slot, 0.
        touch(AllAppsFragment.allAppsRecyclerview.findViewHolderForAdapterPosition(mail).itemView, MotionEvent.ACTION_DOWN);
        Launcher.idle(1);
        row(R.string.add_to_home).performClick();
        Launcher.idle(1);
        assertEquals(Arrays.asList(MAIL, MAPS), stored("HOME_APPS_PAGE_1").subList(0, 2));
        assertEquals("Mail", label(page, 0));
    }

    @Test
    public void lockUnlockAndHideGoThroughAppLockerPassAndHideNeedsPrime() {
        seed("HOME_APPS_PAGE_1", MAIL);
        MainActivity activity = Launcher.start();
        HomeFragment page = page(activity, 0);
        longPress(page, 0);
        row(R.string.lock_str).performClick();
        Launcher.idle(1);
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals("lock_app", lock.getStringExtra("to_do_lock"));
        // A cancelled credential leaves the locked list empty; only an OK result adds the package.
        credential(lock, Activity.RESULT_CANCELED);
        assertEquals(Collections.emptyList(), Constants.getLockedList(activity));
        credential(lock, Activity.RESULT_OK);
        assertEquals(Collections.singletonList("com.example.mail"), Constants.getLockedList(activity));

        longPress(page, 0);
        row(R.string.unlock_str).performClick();
        Launcher.idle(1);
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals("unlock_app", unlock.getStringExtra("to_do_lock"));
        // Unlocking with OK removes the package again.
        credential(unlock, Activity.RESULT_OK);
        assertEquals(Collections.emptyList(), Constants.getLockedList(activity));

        longPress(page, 0);
        row(R.string.hide_app_str).performClick();
        // Without a purchase, hide shows the purchase dialog and starts nothing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Constants.setItemPurchased(activity, true);
        longPress(page, 0);
        row(R.string.hide_app_str).performClick();
        // Once purchased, hide starts the pass with "hide_app" and package//class; OK empties the
        // slot in storage and in the view.
        Intent hide = shadowOf(activity).getNextStartedActivity();
        assertEquals("hide_app", hide.getStringExtra("to_do_lock"));
        assertEquals("com.example.mail//com.example.mail.Main", hide.getStringExtra("package_name"));
        credential(hide, Activity.RESULT_OK);
        Launcher.idle(1);
        assertEquals(EMPTY, stored("HOME_APPS_PAGE_1").get(0));
        assertEquals(EMPTY, page.flexboxLayout.getChildAt(0).getTag());
    }

    @Test
    public void folderRenameAndWidgetChooserGoToTheVisiblePage() {
        save("HOME_PAGES_LIST", "P1", "P2");
        seed("P1", "TAG_FOLDER//f1//One", MAIL);
        seed("P2", "TAG_FOLDER//f2//Two", MAPS);
        ActivityController<MainActivity> controller = Launcher.startController();
        MainActivity activity = controller.get();
        // Page index 1 (P2) is shown, so both the rename and the widget must affect P2 only.
        MainActivity.viewPager.setCurrentItem(1);
        Launcher.idle(1);
        tap(page(activity, 1), 0);
        // Home is paused while FolderActivity is over it; the rename takes effect on resume.
        controller.pause();
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) folder.findViewById(R.id.folder_name_text)).setText("Renamed");
        folder.finish();
        controller.resume();
        Launcher.idle(1);
        // P1's folder keeps its name; only f2 on P2 is renamed and its cell relabelled.
        assertEquals(Arrays.asList("TAG_FOLDER//f1//One", MAIL), stored("P1").subList(0, 2));
        assertEquals(Arrays.asList("TAG_FOLDER//f2//Renamed", MAPS), stored("P2").subList(0, 2));
        assertEquals("Renamed", label(page(activity, 1), 0));

        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.mail", "com.example.mail.Widget");
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.packageName = "com.example.mail";
        provider.providerInfo.name = "com.example.mail.Widget";
        provider.providerInfo.nonLocalizedLabel = "Inbox";
        provider.providerInfo.applicationInfo = new ApplicationInfo();
        provider.providerInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(AppWidgetManager.getInstance(app())).addInstalledProvider(provider);
        // Binding is already allowed, so choosing a provider places the widget without the bind
        // screen.
        shadowOf(AppWidgetManager.getInstance(app())).setAllowedToBindAppWidgets(true);
        controller.pause();
        activity.findViewById(R.id.settings_icon).performClick();
        Launcher.idle(1);
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        find(settings.getWindow().getDecorView(), settings.getString(R.string.new_widgets)).performClick();
        controller.resume();
        Launcher.idle(1);
        ViewGroup chooser = ShadowDialog.getLatestDialog().findViewById(R.id.main_container);
        chooser.getChildAt(0).performClick();
        Launcher.idle(1);
        // The widget goes into P2's list and view only.
        assertEquals(Collections.emptyList(), stored("TAG_WIDGETS_ARRAY_P1"));
        assertEquals(1, stored("TAG_WIDGETS_ARRAY_P2").size());
        assertEquals(1, page(activity, 1).home_widget_lay.getChildCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void aPopupNearTheBottomOfALandscapeScreenOpensAboveTheTouch() {
        seed("HOME_APPS_PAGE_1", MAIL);
        HomeFragment page = page(Launcher.start(), 0);
        // Touches 20 px above the bottom; the popup window's top plus its height must fit within
        // the screen height.
        int height = app().getResources().getDisplayMetrics().heightPixels;
        long now = SystemClock.uptimeMillis();
        page.flexboxLayout.getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, height - 20, 0));
        Launcher.idle(1);
        View popup = MyPopUpWindow.popupWindowApp.getContentView().getRootView();
        int top = ((WindowManager.LayoutParams) popup.getLayoutParams()).y;
        assertTrue(top + MyPopUpWindow.popupWindowApp.getHeight() <= height);
    }

    @Test
    public void aClockPageKeepsOneLiveTimerAndADestroyedPageNeitherTicksNorReloads() {
        Launcher.installApp("com.example.clock", "com.example.clock.Main", "Clock", 3000L);
        String clock = "TAG_APP//com.example.clock//com.example.clock.Main//0";
        // A clock app on the page gives the page a Timer.
        seed("HOME_APPS_PAGE_1", clock, MAIL);
        ActivityController<MainActivity> controller = Launcher.startController();
        HomeFragment page = page(controller.get(), 0);
        Timer first = page.timer;
        // A reload message cancels the running Timer and makes a new one, so only one is ever
        // live.
        ApplyChanges.sendMessageHomePage(app(), "HOME_APPS_PAGE_1");
        Launcher.idle(1);
        assertCancelled(first);
        Timer second = page.timer;
        // Destroying the activity cancels the second Timer; a later reload with new data leaves
        // the destroyed page unchanged, so label 1 stays Mail.
        controller.pause().stop().destroy();
        assertCancelled(second);
        seed("HOME_APPS_PAGE_1", clock, MAPS);
        ApplyChanges.sendMessageHomePage(app(), "HOME_APPS_PAGE_1");
        Launcher.idle(1);
        assertEquals("Mail", label(page, 1));
    }

    /** A cancelled Timer refuses new tasks. */
    private static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException once the Timer is cancelled, which is the
        // only way to observe cancellation.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /** Runs AppLockerPass as started, behind a secure lock screen that answers with result. */
    private static AppLockerPass credential(Intent intent, int result) {
        // A secure keyguard makes the pass start a credential screen; receiveResult answers that
        // screen with result, after which the pass must have finished.
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        AppLockerPass pass = Robolectric.buildActivity(AppLockerPass.class, intent).setup().get();
        shadowOf(pass).receiveResult(shadowOf(pass).getNextStartedActivity(), result, null);
        assertTrue(pass.isFinishing());
        return pass;
    }

    private static void seed(String page, String... entries) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(entries));
        // Pads to 24 entries, the size each seeded page is given.
        while (list.size() < 24) {
            list.add(EMPTY);
        }
        new ArrayHelper(app()).saveArray(page, list);
    }

    private static void save(String key, String... entries) {
        new ArrayHelper(app()).saveArray(key, new ArrayList<>(Arrays.asList(entries)));
    }

    private static ArrayList<String> stored(String key) {
        return new ArrayHelper(app()).getArray(key);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static HomeFragment page(MainActivity activity, int position) {
        // Matches the fragment by its page id rather than by pager position, so the right page is
        // found whichever fragments exist.
        String key = Constants.getHomePagesList(activity).get(position);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && key.equals(((HomeFragment) f).parameter)) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no page " + key);
    }

    private static String label(HomeFragment page, int index) {
        RelativeLayout cell = (RelativeLayout) page.flexboxLayout.getChildAt(index);
        // The label is the cell's last child.
        return ((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString();
    }

    /** The text view in root that shows text. */
    private static View find(View root, String text) {
        // Depth-first search that returns the first match; contentEquals compares against any
        // CharSequence, styled text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(int text) {
        View label = find(MyPopUpWindow.popupWindowApp.getContentView(), app().getString(text));
        assertNotNull(app().getString(text), label);
        // The clickable row is the label's parent.
        return (View) label.getParent();
    }

    private static void touch(View cell, int action) {
        long now = SystemClock.uptimeMillis();
        // Every touch lands at (10,10) inside the cell.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private static void tap(HomeFragment page, int index) {
        View cell = page.flexboxLayout.getChildAt(index);
        touch(cell, MotionEvent.ACTION_DOWN);
        touch(cell, MotionEvent.ACTION_UP);
        Launcher.idle(1);
    }

    private static View longPress(HomeFragment page, int index) {
        View cell = page.flexboxLayout.getChildAt(index);
        // A down with no up, followed by an idle, is what opens the popup and starts a drag in
        // these tests.
        touch(cell, MotionEvent.ACTION_DOWN);
        Launcher.idle(1);
        return cell;
    }

    private static void send(HomeFragment page, View target, int action, View source) {
        page.onDrag(target, DragEventBuilder.newBuilder().setAction(action).setLocalState(source).build());
    }

    /** Long-presses cell from, drags it over cell to and drops it there. */
    private static void drop(HomeFragment page, int from, int to) {
        View source = longPress(page, from);
        // DRAG_STARTED goes to every cell, then ENTERED and DROP go to the target, as the system
        // would deliver them.
        for (int i = 0; i < page.flexboxLayout.getChildCount(); i++) {
            send(page, page.flexboxLayout.getChildAt(i), DragEvent.ACTION_DRAG_STARTED, source);
        }
        View target = page.flexboxLayout.getChildAt(to);
        send(page, target, DragEvent.ACTION_DRAG_ENTERED, source);
        send(page, target, DragEvent.ACTION_DROP, source);
        dragEnded(page, source);
    }

    /** The system's end of a drag: every cell and the grid hear ACTION_DRAG_ENDED. */
    private static void dragEnded(HomeFragment page, View source) {
        // DRAG_ENDED goes to every cell and then to the grid itself.
        for (int i = 0; i < page.flexboxLayout.getChildCount(); i++) {
            send(page, page.flexboxLayout.getChildAt(i), DragEvent.ACTION_DRAG_ENDED, source);
        }
        send(page, page.flexboxLayout, DragEvent.ACTION_DRAG_ENDED, source);
        Launcher.idle(1);
    }
}
