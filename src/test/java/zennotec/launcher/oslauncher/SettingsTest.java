/*
 * Exercises the settings screen and the screens it opens, as a user would. A test starts home,
 * taps the settings icon, builds the started LauncherSettings from its intent, then taps rows
 * found by the start of their text and answers the list dialogs they open. Saved values are read
 * back through Constants. For choices that change how home looks, the test also checks that home
 * finished and started a new MainActivity. Other tests build the activities started from settings
 * or from the all-apps popup (wallpaper pickers, app locker, uninstall, billing) and check the
 * intents they hand on. Native graphics mode lets drawn colours be read from bitmaps.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.oslauncher.settings.LiveWallpaperActivity;
import zennotec.launcher.oslauncher.settings.WallpaperActivity;

/** LauncherSettings' rows, the wallpaper, uninstall and billing screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * main is the home built by openSettings, or by Launcher.start in the popup test. settings is
     * set only by openSettings.
     */
    private MainActivity main;
    private LauncherSettings settings;

    @Before
    public void reset() {
        Launcher.reset();
    }

    /** Home, then the settings icon, as a user opens the settings. */
    private void openSettings() {
        main = Launcher.start();
        // Earlier intents are cleared so the next one read is the one the settings icon started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.settings_icon).performClick();
        Launcher.idle(1);
        settings = (LauncherSettings) build(main, LauncherSettings.class);
    }

    /** Builds the activity that `from` started last, which must be of class `type`. */
    private static Activity build(Activity from, Class<? extends Activity> type) {
        // The target is built with the very intent that was started, so its extras reach it.
        // setup() then runs it up to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void tap(String rowStart) {
        // Rows are matched by prefix because a row's text can end with its current value, as the
        // theme row ends with "Dark". The first match wins.
        for (int i = 0; i < settings.rows.getChildCount(); i++) {
            TextView row = (TextView) settings.rows.getChildAt(i);
            if (row.getText().toString().startsWith(rowStart)) {
                row.performClick();
                Launcher.idle(1);
                return;
            }
        }
        throw new AssertionError("no row " + rowStart);
    }

    private static void choose(int item) {
        // This clicks an item in the most recent AlertDialog, so the row tapped just before must
        // have opened one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Launcher.idle(1);
    }

    private void assertHomeReloaded() {
        // Reading the next started intent also removes it, so a later call checks a later start.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The dock's background colour, as drawn. */
    private int dockColor() {
        // The colour is read from pixel (0,0) of the drawable's source bitmap. This needs native
        // graphics to hold real pixels.
        return ((RoundedDrawable) ((ImageView) main.findViewById(R.id.dock_back_color)).getDrawable()).getSourceBitmap().getPixel(0, 0);
    }

    @Test
    public void themeChoiceReThemesTheDockAndRebuildsHome() {
        openSettings();
        // The light colour is captured before any change, so switching back can be compared
        // against it.
        int light = dockColor();
        tap(settings.getString(R.string.choose_theme));
        assertEquals("Dark", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
        choose(1);
        assertFalse(Constants.isThemeLight(main));
        // After picking Dark, the dock pixel must equal #292929.
        assertEquals(Color.parseColor("#292929"), dockColor());
        assertHomeReloaded();
        // Row 1 is the theme row, and its text now ends with the chosen name.
        assertTrue(((TextView) settings.rows.getChildAt(1)).getText().toString().endsWith("Dark"));
        tap(settings.getString(R.string.choose_theme));
        choose(0);
        assertEquals(light, dockColor());
    }

    @Test
    public void switchRowsSaveTheirOwnSetting() {
        openSettings();
        // Each switch's value is recorded first, so each tap is checked as a flip rather than
        // against a fixed value.
        boolean doubleTap = Constants.isDoubleTapOn(main), time12 = Constants.isTime12(main);
        boolean blur = Constants.isBlurrEffectOn(main), appSearch = Constants.isAppSearchEnabled(main);
        tap(settings.getString(R.string.double_tap));
        assertNotEquals(doubleTap, Constants.isDoubleTapOn(main));
        // This row is found by its literal text, not by a string resource.
        tap("12-hour clock");
        assertNotEquals(time12, Constants.isTime12(main));
        tap(settings.getString(R.string.blur_effect));
        assertNotEquals(blur, Constants.isBlurrEffectOn(main));
        tap(settings.getString(R.string.apps_search));
        assertNotEquals(appSearch, Constants.isAppSearchEnabled(main));
        // each row touched only its own setting
        assertNotEquals(doubleTap, Constants.isDoubleTapOn(main));
        assertNotEquals(time12, Constants.isTime12(main));
        assertNotEquals(blur, Constants.isBlurrEffectOn(main));

        // contact search asks for the contacts permission: refused leaves it off, granted turns it on
        String contacts = settings.getString(R.string.contact_search);
        // Tapping contact search asks for READ_CONTACTS. The request code is read from the
        // recorded request instead of being written out here.
        tap(contacts);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(settings).getLastRequestedPermission().requestCode;
        String[] asked = {Manifest.permission.READ_CONTACTS};
        settings.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Constants.isContactSearchEnabled(main));
        // The permission is granted in the shadow application before the granted result is
        // delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        settings.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Constants.isContactSearchEnabled(main));
        // A second tap while contact search is on turns it off.
        tap(contacts);
        assertFalse(Constants.isContactSearchEnabled(main));
    }

    @Test
    public void choiceRowsSaveAndRebuildHome() {
        // A resolve info is registered for the themes intent, so the icon pack list shows this
        // pack after the default one, two entries in all.
        ResolveInfo pack = new ResolveInfo();
        pack.activityInfo = new ActivityInfo();
        pack.activityInfo.packageName = "com.example.iconpack";
        pack.activityInfo.name = "com.example.iconpack.Theme";
        pack.nonLocalizedLabel = "Round Icons";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), pack);
        openSettings();

        tap(settings.getString(R.string.icon_packs));
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        choose(1);
        // The pack is stored by package name. Choosing entry 0 stores an empty string.
        assertEquals("com.example.iconpack", Constants.getIconPackStr(main));
        assertHomeReloaded();
        tap(settings.getString(R.string.icon_packs));
        choose(0);
        assertEquals("", Constants.getIconPackStr(main));
        assertHomeReloaded();

        tap(settings.getString(R.string.fonts_str));
        // Font entry 2 maps to Typeface.MONOSPACE.
        choose(2);
        assertEquals(Typeface.MONOSPACE, Constants.getTypeface(main));
        assertHomeReloaded();

        tap(settings.getString(R.string.select_window_orientation));
        choose(1);
        assertFalse(Constants.isPortrait(main));
        assertHomeReloaded();
        // A fresh home built after picking landscape requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Launcher.start().getRequestedOrientation());
    }

    @Test
    public void hiddenAppIsUnhiddenAfterTheDeviceCredential() {
        // The app is hidden under the key package//activity before home starts, so it is absent
        // from PInfo.apps.
        Launcher.installApp("com.example.notes", "com.example.notes.Main", "Notes", 1000L);
        Constants.addAppTohiddenList(RuntimeEnvironment.getApplication(), "com.example.notes//com.example.notes.Main");
        openSettings();
        assertTrue(PInfo.apps.isEmpty());

        tap(settings.getString(R.string.hidden_apps));
        assertEquals("Notes", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
        choose(0);
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        // The keyguard is made secure so AppLockerPass asks for the device credential. The test
        // answers that with RESULT_OK through receiveResult.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        Activity locker = build(settings, AppLockerPass.class);
        // The to_do_lock extra tells the locker that the unhide action is being confirmed.
        assertEquals("unhide_app", locker.getIntent().getStringExtra("to_do_lock"));
        shadowOf(locker).receiveResult(shadowOf(locker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Launcher.idle(1);
        assertTrue(locker.isFinishing());
        assertTrue(Constants.getHiddenList(main).isEmpty());
        // Once the credential result is OK, the hidden list is empty and Notes is back in the app
        // list.
        assertEquals("Notes", PInfo.apps.get(0).getAppname());

        // nothing hidden: the row says so
        tap(settings.getString(R.string.hidden_apps));
        assertEquals("No hidden apps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperScreensHandOverToTheSystemPickers() {
        openSettings();
        tap(settings.getString(R.string.wallpaper_str));
        Activity wallpaper = build(settings, WallpaperActivity.class);
        Intent chooser = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SET_WALLPAPER intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(wallpaper.isFinishing());

        tap(settings.getString(R.string.live_wallpaper));
        Activity live = build(settings, LiveWallpaperActivity.class);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(live).getNextStartedActivity().getAction());
        assertTrue(live.isFinishing());

        // the all-apps entry of the same name
        View entry = allAppsEntry("#LiveWallaper");
        // A down then an up at (5,5) on main_lay makes up a tap. The entry then starts
        // LiveWallpaperActivity from home.
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Launcher.idle(1);
        assertEquals(LiveWallpaperActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens all apps and returns the touch target of the entry for this package. */
    private View allAppsEntry(String pname) {
        // The entry is found by its index in allAppsList, then through the layout manager.
        // findViewByPosition gives null for a position that is not laid out.
        main.findViewById(R.id.all_apps_icon).performClick();
        Launcher.idle(1);
        for (int i = 0; i < AllAppsFragment.allAppsList.size(); i++) {
            if (AllAppsFragment.allAppsList.get(i).getPname().equals(pname))
                return AllAppsFragment.allAppsRecyclerview.getLayoutManager().findViewByPosition(i).findViewById(R.id.main_lay);
        }
        throw new AssertionError(pname);
    }

    /** Long press on Mail in all apps, then the popup row with this text. */
    private void popupRow(String text) {
        // Only a down event is sent. The one-second idle lets the held press open MyPopUpWindow.
        allAppsEntry("com.example.mail").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Launcher.idle(1);
        ((View) findText(MyPopUpWindow.popupWindowApp.getContentView(), text).getParent()).performClick();
        Launcher.idle(1);
    }

    private static TextView findText(View view, String text) {
        // The search is depth first and needs an exact text match. It returns null when no view in
        // the tree matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void uninstallAndPurchaseFromThePopup() {
        // Mail is installed before home starts, so the all-apps list already holds it.
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 1000L);
        main = Launcher.start();
        shadowOf(main).clearNextStartedActivities();
        popupRow(main.getString(R.string.uninstall_str));
        Activity uninstall = build(main, UninstallActivity.class);
        Intent delete = shadowOf(uninstall).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent's data names the app's package as a package: URI.
        assertEquals("package:com.example.mail", delete.getDataString());
        assertTrue(uninstall.isFinishing());

        // hide without prime: the prime dialog, whose button opens the purchase; billing is unavailable here
        main.onBackPressed();
        popupRow(main.getString(R.string.hide_app_str));
        Dialog prime = ShadowDialog.getLatestDialog();
        // The purchase button starts BillingActivity. The two-second idle below gives it time to
        // toast that the purchase is unavailable and to finish.
        prime.findViewById(R.id.purchase_btn).performClick();
        Launcher.idle(1);
        Activity billing = build(main, BillingActivity.class);
        Launcher.idle(2);
        assertEquals("Purchase unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());
        // After the failed purchase the item is still not bought, and SHOW_PRIME_OWN is false.
        assertFalse(Constants.isItemPurchased(main));
        assertFalse(Constants.SHOW_PRIME_OWN);
    }
}
