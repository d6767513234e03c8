/*
 * Tests the prompts MainActivity shows when the user returns home: the theme choice, the rate
 * dialog, the interstitial path and the prime dialog, plus how a refused storage permission turns
 * blur off. Each test starts home through Launcher, then imitates leaving and returning with pause
 * and resume before draining the main looper. Each test checks both what is on screen and the
 * counters stored in the activity's shared preferences. Constants.SHOW_PRIME_OWN is static, so it
 * is cleared both before and after each test.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resume prompts, prime, and a refused blur permission. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * The same controller is kept so that every resume acts on the activity built by start.
     */
    private ActivityController<MainActivity> controller;
    /**
     * These are read through MainActivity.getSharedPreferences, so the counters checked here are
     * the ones the activity writes.
     */
    private SharedPreferences prefs;

    @Before
    public void reset() {
        Launcher.reset();
        Constants.SHOW_PRIME_OWN = false;
    }

    @After
    public void clear() {
        Constants.SHOW_PRIME_OWN = false;
    }

    private void start() {
        controller = Launcher.startController();
        prefs = MainActivity.getSharedPreferences(controller.get());
    }

    /** The user leaves home and comes back. */
    private void resume() {
        // idle() runs only tasks already due without moving the clock, so delayed work is not
        // flushed here.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog rateDialog() {
        // The rate dialog is recognised by having button4 in its layout. The method returns null
        // when there is no dialog, when it is hidden, or when the latest dialog is another one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button4) != null ? dialog : null;
    }

    /** Resumes until the rate dialog shows; returns how many resumes it took. */
    private int resumesUntilRateDialog() {
        // Counting starts at 1, so the value returned equals the number of resumes. The loop gives
        // up after 99.
        for (int i = 1; i < 100; i++) {
            resume();
            if (rateDialog() != null) return i;
        }
        throw new AssertionError("no rate dialog");
    }

    @Test
    public void themeDialogOnTheEighthResumeUntilAThemeIsChosen() {
        start();
        // Starting counts as resume 1, so this loop adds six more (2 through 7), and the resume
        // below is the eighth.
        for (int i = 2; i <= 7; i++) resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.choose_theme), shadowOf(dialog).getTitle());
        // the next one comes 38 resumes later, unless a theme is chosen
        assertEquals(-30, prefs.getInt("ever_change_int", 0));
        // Item 1 picks the dark theme. One further resume leaves ever_change_int at -30, so
        // choosing a theme stops the countdown.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(Constants.isThemeLight(controller.get()));
        resume();
        assertEquals(-30, prefs.getInt("ever_change_int", 0));
    }

    @Test
    public void rateDialogAfterItsCountLaterAsksAgainRateUsStops() {
        start();
        // resume 2 shows the interstitial and resume 8 the theme dialog: neither counts
        assertEquals(22, resumesUntilRateDialog());
        // Showing the dialog resets rate_ask_int to -30, so the next ask waits for the counter to
        // climb again.
        assertEquals(-30, prefs.getInt("rate_ask_int", 0));
        // After button5 dismisses the dialog, the next resume moves rate_ask_int from -30 to -29.
        // The countdown resumes toward another ask.
        rateDialog().findViewById(R.id.button5).performClick();
        assertNull(rateDialog());
        resume();
        assertEquals(-29, prefs.getInt("rate_ask_int", 0));

        resumesUntilRateDialog();
        // Tapping button4 records rate_me_shown. A further resume leaves the counter at -30, which
        // is why no more asks follow.
        rateDialog().findViewById(R.id.button4).performClick();
        assertNull(rateDialog());
        assertTrue(prefs.getBoolean("rate_me_shown", false));
        resume();
        assertEquals(-30, prefs.getInt("rate_ask_int", 0));
    }

    @Test
    public void unpaidSeesTheAdPathAndPrimeSeesNoAdButItsDialog() {
        start();
        // billing is unavailable here: checkInapp leaves the app unpaid
        assertFalse(Constants.isItemPurchased(controller.get()));
        // The flag is set while the user is still unpaid. The checks after the second resume show
        // it stays true: unpaid users take the ad path, not the prime dialog.
        Constants.SHOW_PRIME_OWN = true;
        resume();
        // the second resume loads an interstitial; the stand-in has none, and the other prompts wait
        assertEquals(-40, prefs.getInt("show_home_ad", 0));
        // The rate counter moved to 1 on this resume while the ad counter was reset to -40.
        assertEquals(1, prefs.getInt("rate_ask_int", 0));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(Constants.SHOW_PRIME_OWN);

        // Once purchased, two more resumes leave show_home_ad at -40, so the ad path is skipped.
        // Exactly one dialog, the prime one, appears, and the flag is cleared.
        Constants.setItemPurchased(controller.get(), true);
        resume();
        resume();
        assertEquals(-40, prefs.getInt("show_home_ad", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Constants.SHOW_PRIME_OWN);
    }

    @Test
    public void refusedStoragePermissionTurnsBlurOffAndSaysSo() {
        start();
        MainActivity activity = controller.get();
        // Blur is turned off first, so the grant further down is what turns it on.
        Constants.setBlurrEffectOn(activity, false);
        activity.findViewById(R.id.all_apps_icon).performClick();
        Launcher.idle(1);
        // Opening all apps with blur off shows a dialog. Its okay button requests storage with
        // request code 101.
        ShadowDialog.getLatestDialog().findViewById(R.id.okay_btn).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Constants.isBlurrEffectOn(activity));
        // The toast must carry the blur message, not any text mentioning contacts.
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Contact"));
        assertEquals(activity.getString(R.string.read_permission_blurr_effect), ShadowToast.getTextOfLatestToast());

        // The permission is granted in the shadow application before the granted result is
        // delivered, so a check of the real permission state agrees with the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Constants.isBlurrEffectOn(activity));
    }
}
