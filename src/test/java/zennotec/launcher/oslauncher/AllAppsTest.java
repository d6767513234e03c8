/*
 * Robolectric tests that drive MainActivity's all-apps panel end to end. Each test installs named
 * apps through Launcher, starts the activity, opens the panel with the home screen's all-apps
 * icon, then checks state through static fields of MainActivity, AllAppsWrapper and
 * AllAppsFragment. reset runs before every test so each one begins from Launcher's reset state.
 * The helpers read laid-out rows by position, type into the search box while waiting for the
 * asynchronous filter, find the guide overlay, build touch events and find popup items by their
 * text.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** The all-apps panel, its tabs, banner, guide and mic; the list of installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AllAppsTest.Wallpaper.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // LauncherActivityInfo.getLabel keeps only the glyphs that Paint can draw
public class AllAppsTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class of SDK 36 and can't load under SDK 35:
     * this one takes its place and gives a plain wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Only getFastDrawable is replaced; it returns a solid blue ColorDrawable, so code that
         * reads the wallpaper gets a drawable.
         */
        @Implementation
        protected Drawable getFastDrawable() {
            return new ColorDrawable(Color.BLUE);
        }
    }

    /**
     * Set by start and read by the helpers, so a test must call start before using any of them.
     */
    private MainActivity activity;

    @Before
    public void reset() {
        Launcher.reset();
    }

    /** The app's preferences before MainActivity caches them. */
    private static SharedPreferences prefs() {
        // Writes below use commit, which stores them at once, so they are in place when start
        // launches the activity.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mypref", Context.MODE_PRIVATE);
    }

    private MainActivity start(String... labels) {
        // the home screen's own first-run guide stays away, so the all-apps guide is the only overlay
        prefs().edit().putBoolean("app_intro_done", true).commit();
        // App i gets package com.example plus its lowercased label, activity com.example.Main plus
        // i, and install time (i + 1) * 1000. For "Camera", "Atlas", "Books" that gives 1000, 2000
        // and 3000, so later labels are newer.
        for (int i = 0; i < labels.length; i++) {
            Launcher.installApp("com.example." + labels[i].toLowerCase(), "com.example.Main" + i, labels[i], (i + 1) * 1000L);
        }
        return activity = Launcher.start();
    }

    private void tapAllAppsIcon() {
        // The same icon opens and closes the panel; one Launcher.idle step follows before any
        // check.
        activity.findViewById(R.id.all_apps_icon).performClick();
        Launcher.idle(1);
    }

    /** Rows laid out on screen, by their text. */
    private String shown(int position) {
        // Only works for positions the layout manager has laid out; otherwise findViewByPosition
        // returns null and the next line throws.
        View row = AllAppsFragment.allAppsRecyclerview.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.app_text)).getText().toString();
    }

    private void type(String text, int expectedCount) throws InterruptedException {
        AllAppsWrapper.search_text.setText(text);
        // the filter runs after 90 ms on a timer thread, then on the filter's thread
        for (int i = 0; i < 100 && AllAppsFragment.allAppsAdapter.getItemCount() != expectedCount; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Launcher.idle(1);
    }

    private GuideView guide() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Walks the decor's children from the last added down, so the newest GuideView is found;
        // returns null once the guide is gone.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof GuideView)
                return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only action and position matter to the
        // views tested.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static View clickableWithText(View view, String text) {
        // Depth-first search for a TextView whose text is exactly this one. On the way back each
        // level returns the match if it has a click listener, otherwise its own group, so the
        // result climbs toward the root until something clickable is met or the top view is
        // reached.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found.hasOnClickListeners() ? found : view;
            }
        }
        return null;
    }

    @Test
    public void panelOpensWithTintAndClosesAgain() {
        start("Mail");
        tapAllAppsIcon();
        assertTrue(MainActivity.allAppsShowing);
        // A translation of 0 means fully open; closed, the panel sits at MainActivity.h.
        assertEquals(0f, MainActivity.all_apps_container.getTranslationY(), 0f);
        // blur is on by default, but without the storage permission the panel gets the tint, and no dialog
        assertNull(ShadowDialog.getLatestDialog());
        // The tint is the accent colour from getAccentColor with 0.3, and no image drawable is
        // set.
        assertEquals(Constants.getAccentColor(activity, 0.3f), ((ColorDrawable) AllAppsWrapper.backBlurr.getBackground()).getColor());
        assertNull(AllAppsWrapper.backBlurr.getDrawable());
        tapAllAppsIcon();
        assertFalse(MainActivity.allAppsShowing);
        assertEquals(MainActivity.h, MainActivity.all_apps_container.getTranslationY(), 0f);
        // the back key closes it too
        tapAllAppsIcon();
        activity.onBackPressed();
        Launcher.idle(1);
        assertFalse(MainActivity.allAppsShowing);
        assertEquals(MainActivity.h, MainActivity.all_apps_container.getTranslationY(), 0f);
    }

    @Test
    public void blurWithPermissionAndPermissionDialogWithBlurOff() {
        start("Mail");
        // With blur off, opening the panel shows a permission dialog while the panel still opens;
        // OK requests with code 101 and closes the dialog.
        Constants.setBlurrEffectOn(activity, false);
        tapAllAppsIcon();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(MainActivity.allAppsShowing);
        dialog.findViewById(R.id.okay_btn).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(dialog.isShowing());
        tapAllAppsIcon();

        // Once READ_EXTERNAL_STORAGE is granted and blur is back on, opening the panel gives
        // backBlurr an image drawable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Constants.setBlurrEffectOn(activity, true);
        tapAllAppsIcon();
        assertNotNull(AllAppsWrapper.backBlurr.getDrawable());
    }

    @Test
    public void tabsBannerGuideAndMic() {
        start("Mail");
        tapAllAppsIcon();
        // the tabs
        assertEquals(1, AllAppsWrapper.view_pager.getCurrentItem());
        AllAppsWrapper.pinnedText.performClick();
        Launcher.idle(1);
        assertEquals(0, AllAppsWrapper.view_pager.getCurrentItem());
        assertNotNull(AllAppsWrapper.pinnedText.getBackground());
        assertNull(AllAppsWrapper.allAppsText.getBackground());
        AllAppsWrapper.allAppsText.performClick();
        Launcher.idle(1);
        assertEquals(1, AllAppsWrapper.view_pager.getCurrentItem());
        assertNull(AllAppsWrapper.pinnedText.getBackground());

        // the banner, while another home app is the default: a tap opens the home chooser
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other.home";
        other.activityInfo.name = "com.other.home.Home";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home, other);
        AllAppsWrapper.checkSetAsDef(activity);
        assertEquals(View.VISIBLE, AllAppsWrapper.set_as_def.getVisibility());
        AllAppsWrapper.set_as_def.performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, AllAppsWrapper.set_as_def.getVisibility());

        // the guide: two steps, each dismissed by a tap anywhere
        guide().performClick();
        Launcher.idle(2);
        assertEquals(0, AllAppsWrapper.view_pager.getCurrentItem());
        guide().performClick();
        Launcher.idle(1);
        assertNull(guide());
        assertEquals(1, AllAppsWrapper.view_pager.getCurrentItem());
        assertTrue(MainActivity.getSharedPreferences(activity).getBoolean("all_apps_intro", false));

        // the mic starts a voice command
        shadowOf(activity).clearNextStartedActivities();
        AllAppsWrapper.micIcon.performClick();
        Launcher.idle(1);
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void appsSortedByNameOrInstallDateAndShownAsGridOrList() {
        start("Camera", "Atlas", "Books");
        tapAllAppsIcon();
        RecyclerView list = AllAppsFragment.allAppsRecyclerview;
        // Five items: the three installed apps plus the settings and live-wallpaper entries that
        // PInfo.getPackages adds.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Atlas Books Camera", shown(0) + " " + shown(1) + " " + shown(2));
        // The filter icon flips between name order and newest install first; with install times
        // 1000, 2000 and 3000 for Camera, Atlas and Books, newest first gives Books, Atlas,
        // Camera.
        AllAppsWrapper.filterIcon.performClick();
        Launcher.idle(1);
        assertEquals("Books Atlas Camera", shown(0) + " " + shown(1) + " " + shown(2));
        assertFalse(Constants.isAllAppsAlphabetic(activity));
        AllAppsWrapper.filterIcon.performClick();
        Launcher.idle(1);
        assertEquals("Atlas Books Camera", shown(0) + " " + shown(1) + " " + shown(2));
        assertTrue(Constants.isAllAppsAlphabetic(activity));

        // a grid of icons over their names, then a list of icons beside their names
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        View row = list.getLayoutManager().findViewByPosition(0);
        // In the grid the label starts below the icon's bottom; in the list it starts right of the
        // icon's right edge.
        assertTrue(row.findViewById(R.id.app_text).getTop() >= row.findViewById(R.id.app_icon).getBottom());
        AllAppsWrapper.gridListIcon.performClick();
        Launcher.idle(1);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(Constants.isAllAppsListView(activity));
        row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(row.findViewById(R.id.app_text).getLeft() >= row.findViewById(R.id.app_icon).getRight());
        assertEquals("Atlas", shown(0));
        AllAppsWrapper.gridListIcon.performClick();
        Launcher.idle(1);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(Constants.isAllAppsListView(activity));
    }

    @Test
    public void searchAsYouTypeShowsMatchesAndClearsTheListWithNone() throws InterruptedException {
        start("Camera", "Atlas", "Books");
        tapAllAppsIcon();
        RecyclerView list = AllAppsFragment.allAppsRecyclerview;
        // typing on the categories page moves to the apps page; three letters match inside a name
        AllAppsWrapper.view_pager.setCurrentItem(0);
        type("ook", 1);
        assertEquals(1, AllAppsWrapper.view_pager.getCurrentItem());
        assertEquals(1, list.getChildCount());
        assertEquals("Books", shown(0));
        // two letters match only at the start: none here, and the old row must go
        type("oo", 0);
        assertEquals(0, list.getChildCount());
        // Clearing the text brings back all five entries, the two built-in ones included.
        type("", 5);
        assertEquals(5, list.getChildCount());
        // sorting after a search shows the new order
        AllAppsWrapper.filterIcon.performClick();
        // Waits up to about 5 s for Books to come first, idling between checks, before the full
        // order is compared.
        for (int i = 0; i < 100 && !"Books".equals(shown(0)); i++) {
            Thread.sleep(50);
            Launcher.idle(1);
        }
        assertEquals("Books Atlas Camera", shown(0) + " " + shown(1) + " " + shown(2));
    }

    @Test
    public void touchOnALetterOfTheIndexBarScrollsToItsSection() {
        // Set before start so the first layout is already the list, whose layout manager the cast
        // below needs.
        prefs().edit().putBoolean("isAllAppsListView", true).commit();
        start("Atlas", "Books", "Camera", "Drive", "Email", "Files", "Gallery", "Hangouts", "Inbox", "Jobs",
                "Keep", "Lens", "Maps", "News", "Office", "Photos");
        tapAllAppsIcon();
        RecyclerView list = AllAppsFragment.allAppsRecyclerview;
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, manager.findFirstVisibleItemPosition());
        // 17 letters, A to P and S (Settings); H is the 8th, Hangouts at position 7
        float x = list.getWidth() - 10 * activity.getResources().getDisplayMetrics().density;
        float y = list.getHeight() * 7.5f / 17;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        Launcher.idle(1);
        // After the tap the list is scrolled so Hangouts, position 7, is the first visible row.
        assertEquals(7, manager.findFirstVisibleItemPosition());
        assertEquals("Hangouts", shown(7));
    }

    @Test
    public void tapLaunchesAndLongPressPopupAddsToHome() {
        start("Camera", "Atlas", "Books");
        tapAllAppsIcon();
        shadowOf(activity).clearNextStartedActivities();
        // In name order the rows are Atlas, Books, Camera, so position 1 is Books, index 2 in
        // start's labels, hence activity com.example.Main2.
        View row = AllAppsFragment.allAppsRecyclerview.getLayoutManager().findViewByPosition(1);
        // A down then up at the same spot is a tap: Books launches and no popup opens.
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        Launcher.idle(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.books", started.getComponent().getPackageName());
        assertEquals("com.example.Main2", started.getComponent().getClassName());
        assertNull(MyPopUpWindow.popupWindowApp);

        row = AllAppsFragment.allAppsRecyclerview.getLayoutManager().findViewByPosition(0);
        // A down with no up, then idling, counts as a long press here and opens the app popup.
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        Launcher.idle(1);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        clickableWithText(MyPopUpWindow.popupWindowApp.getContentView(), activity.getString(R.string.add_to_home)).performClick();
        Launcher.idle(1);
        // Add to home stores "TAG_APP//package//activity//user hash" in the current home page's
        // array: for Atlas, com.example.atlas and com.example.Main1 with this profile's hash. No
        // activity is started.
        assertTrue(new ArrayHelper(activity).getArray(MainActivity.CURRENT_HOME_PAGE)
                .contains("TAG_APP//com.example.atlas//com.example.Main1//" + Process.myUserHandle().hashCode()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
