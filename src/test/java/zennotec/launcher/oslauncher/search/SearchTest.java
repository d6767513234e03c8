/*
 * Opens GlobalSearch the way the home search icon does and checks what it shows and starts. App
 * rows match by prefix first, then by substring, with hidden apps left out. It also covers the
 * map, Play and web buttons and their remembered searches, the built-in entries, the panel of
 * recent apps and searches, and contact results when enabled and permitted. Each test resets
 * launcher state first. openSearch builds the activity from the intent MainActivity starts, and
 * assertShown polls because results come from a real-time timer. ContactsProvider answers contact
 * queries, with a latch that can make a full read wait.
 */
package zennotec.launcher.oslauncher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zennotec.launcher.oslauncher.AllAppsFragment;
import zennotec.launcher.oslauncher.ArrayHelper;
import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.Launcher;
import zennotec.launcher.oslauncher.LauncherSettings;
import zennotec.launcher.oslauncher.MainActivity;
import zennotec.launcher.oslauncher.MyPopUpWindow;
import zennotec.launcher.oslauncher.R;
import zennotec.launcher.oslauncher.settings.LiveWallpaperActivity;

/** GlobalSearch opened from the home search icon, and its recent-search panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // app labels need real text measuring
public class SearchTest {

    @Before
    public void forgetLastTestsAllApps() {
        // Clears apps and settings left by an earlier test in this class.
        Launcher.reset();
    }

    /**
     * Four labels that share "ma" at different places, to tell prefix from substring matches.
     */
    private static void installApps() {
        Launcher.installApp("com.example.gmail", "com.example.gmail.Main", "Gmail", 3000L);
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 2000L);
        Launcher.installApp("com.example.manager", "com.example.manager.Main", "Manager", 1500L);
        Launcher.installApp("com.example.maps", "com.example.maps.Main", "Maps", 1000L);
    }

    /** A tap on the home search icon, then the activity it asks for. */
    private static GlobalSearch openSearch(MainActivity main) {
        main.findViewById(R.id.search_icon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records the intent but does not run the activity, so it is built and set up
        // from that intent here.
        GlobalSearch search = Robolectric.buildActivity(GlobalSearch.class, intent).setup().get();
        Launcher.idle(1);
        return search;
    }

    /** The search runs from a java.util.Timer 150 ms (real time) after the text changes: waits up to 10 s. */
    private static <T> void assertShown(T expected, Supplier<T> shown) throws InterruptedException {
        // Up to 100 rounds of 100 ms real sleep with idling, about 10 s in all.
        for (int i = 0; i < 100 && !expected.equals(shown.get()); i++) {
            Thread.sleep(100);
            Launcher.idle(1);
        }
        assertEquals(expected, shown.get());
    }

    private static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // NO_ID means each child is itself the TextView.
            TextView text = textId == View.NO_ID ? (TextView) child : child.findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static List<String> appRows(GlobalSearch search) {
        return texts(search.apps_search_recylerview, R.id.text1);
    }

    private static void touch(View view, int action) {
        // One event at (1,1) with no meta keys; DOWN and UP are sent separately so a tap and a
        // hold can be told apart.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static Uri nextStarted(GlobalSearch search) {
        // Removes the started intent and returns its data URI; it throws if no activity was
        // started.
        return shadowOf(search).getNextStartedActivity().getData();
    }

    @Test
    public void typingFindsAppsByPrefixThenBySubstringAndLeavesHiddenAppsOut() throws Exception {
        installApps();
        MainActivity main = Launcher.start();
        // Hidden after the app list was loaded: GlobalSearch leaves it out by itself.
        Constants.addAppTohiddenList(main, "com.example.manager//com.example.manager.Main");
        GlobalSearch search = openSearch(main);
        GlobalSearch.search_edit.setText("ma");
        // Mail and Maps start with "ma" and come first, then Gmail contains it; Manager is hidden.
        assertShown(Arrays.asList("Mail", "Maps", "Gmail"), () -> appRows(search));
        GlobalSearch.search_edit.setText("zz");
        // No match hides the whole apps container.
        assertShown(View.GONE, () -> search.findViewById(R.id.apps_search_container).getVisibility());
    }

    @Test
    public void aBlankQueryLeavesNoOldRows() throws Exception {
        installApps();
        GlobalSearch search = openSearch(Launcher.start());
        GlobalSearch.search_edit.setText("mail");
        assertShown(Arrays.asList("Mail", "Gmail"), () -> appRows(search));
        // A query of only a space must clear the rows left from "mail".
        GlobalSearch.search_edit.setText(" ");
        assertShown(new ArrayList<>(), () -> appRows(search));
    }

    @Test
    public void buttonsStartTheirSearchesAndAreRemembered() throws Exception {
        GlobalSearch search = openSearch(Launcher.start());
        GlobalSearch.search_edit.setText("new york");
        search.findViewById(R.id.button_1).performClick();
        Launcher.idle(1);
        // The space in the query is sent as %20.
        assertEquals("http://maps.google.co.in/maps?q=new%20york", nextStarted(search).toString());
        search.findViewById(R.id.button_2).performClick();
        Launcher.idle(1);
        assertEquals("market://search?q=new%20york", nextStarted(search).toString());
        search.findViewById(R.id.button_3).performClick();
        Launcher.idle(1);
        assertEquals("http://www.google.com/search?q=new%20york", nextStarted(search).toString());
        // Each button stores "query//TAG" under SEARCHES_STRING, in the order of the clicks.
        assertEquals(Arrays.asList("new york//TAG_MAP", "new york//TAG_PLAY", "new york//TAG_GOOGLE"),
                new ArrayHelper(search).getArray("SEARCHES_STRING"));

        search.findViewById(R.id.mic_icon).performClick();
        Launcher.idle(1);
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(search).getNextStartedActivity().getAction());
    }

    @Test
    public void aResultLaunchesOnTapAndOpensThePopupOnHold() throws Exception {
        installApps();
        // The popup is static, so one left from an earlier test is cleared first.
        MyPopUpWindow.popupWindowApp = null;
        GlobalSearch search = openSearch(Launcher.start());
        GlobalSearch.search_edit.setText("maps");
        assertShown(Arrays.asList("Maps"), () -> appRows(search));
        View row = search.apps_search_recylerview.getChildAt(0).findViewById(R.id.mainlay);
        // A DOWN then UP is a tap: it launches the app and records it in the recent apps list.
        touch(row, MotionEvent.ACTION_DOWN);
        touch(row, MotionEvent.ACTION_UP);
        Launcher.idle(1);
        assertEquals("com.example.maps.Main",
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.maps//com.example.maps.Main"),
                Constants.getRecentAppsList(search));
        assertTrue(MyPopUpWindow.popupWindowApp == null || !MyPopUpWindow.popupWindowApp.isShowing());

        // A DOWN alone held through the idle counts as a long press and opens the popup.
        touch(row, MotionEvent.ACTION_DOWN);
        Launcher.idle(1);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
    }

    @Test
    public void theBuiltInEntriesOpenTheLaunchersOwnScreens() throws Exception {
        GlobalSearch search = openSearch(Launcher.start());
        // Each entry: the query typed, the one row expected and the activity its tap starts.
        String[][] entries = {{"sett", "Settings", LauncherSettings.class.getName()},
                {"live", "Live wallpaper", LiveWallpaperActivity.class.getName()}};
        for (String[] entry : entries) {
            GlobalSearch.search_edit.setText(entry[0]);
            assertShown(Arrays.asList(entry[1]), () -> appRows(search));
            View row = search.apps_search_recylerview.getChildAt(0).findViewById(R.id.mainlay);
            touch(row, MotionEvent.ACTION_DOWN);
            touch(row, MotionEvent.ACTION_UP);
            Launcher.idle(1);
            assertEquals(entry[2], shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void recentPanelLaunchesRecentAppsAndRepeatsRecentSearches() throws Exception {
        installApps();
        MainActivity main = Launcher.start();
        Constants.addToRecentAppsList(main, "com.example.mail//com.example.mail.Main");
        // Not installed, so the recent panel shows only the Mail entry.
        Constants.addToRecentAppsList(main, "com.example.gone//com.example.gone.Main");
        Constants.addToStringSearchedList(main, "pizza//TAG_MAP");
        Constants.addToStringSearchedList(main, "chess//TAG_PLAY");
        GlobalSearch search = openSearch(main);

        ViewGroup apps = search.findViewById(R.id.recent_apps_lay);
        assertEquals(1, apps.getChildCount());
        apps.getChildAt(0).performClick();
        assertEquals("com.example.mail.Main",
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        ViewGroup searches = search.findViewById(R.id.string_searches_lay);
        // The newest search comes first; chess carries TAG_PLAY and opens the store, pizza TAG_MAP
        // and opens maps.
        assertEquals(Arrays.asList("chess", "pizza"), texts(searches, View.NO_ID));
        searches.getChildAt(0).performClick();
        assertEquals("market://search?q=chess", nextStarted(search).toString());
        searches.getChildAt(1).performClick();
        assertEquals("http://maps.google.co.in/maps?q=pizza", nextStarted(search).toString());
    }

    @Test
    public void contactsShowWhenContactSearchIsOnAndPermitted() throws Exception {
        // Queries for the contacts authority now reach ContactsProvider.
        ShadowContentResolver.registerProviderInternal(Contacts.CONTENT_URI.getAuthority(),
                new ContactsProvider());
        // AsyncTasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Launcher.start();
        Constants.setContactSearchEnabled(main, true);
        openSearch(main);
        // Without READ_CONTACTS, opening search switches contact search off.
        assertFalse(Constants.isContactSearchEnabled(main));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Constants.setContactSearchEnabled(main, true);
        GlobalSearch search = openSearch(main);
        GlobalSearch.search_edit.setText("jo");
        // Joan Bell is listed first, although the provider returns John Smith first.
        assertShown(Arrays.asList("Joan Bell", "John Smith"),
                () -> texts(search.contacts_search_recylerview, R.id.app_name));
        search.contacts_search_recylerview.getChildAt(0).findViewById(R.id.singlelist).performClick();
        Launcher.idle(1);
        // Joan Bell has _ID 2, so her row opens contacts/2.
        assertEquals("content://com.android.contacts/contacts/2", nextStarted(search).toString());

        ViewGroup recent = openSearch(main).findViewById(R.id.recent_contacts_lay);
        // The contact tapped above now shows in the recent contacts panel.
        assertEquals(Arrays.asList("Joan Bell"), texts(recent, View.NO_ID));
    }

    @Test
    public void aSearchWhileTheContactsReloadFindsTheContactsLoadedBefore() throws Exception {
        ShadowContentResolver.registerProviderInternal(Contacts.CONTENT_URI.getAuthority(),
                new ContactsProvider());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Launcher.start();
        Constants.setContactSearchEnabled(main, true);
        // This first open loads the contacts while tasks still run inline.
        openSearch(main);
        // From here a full contacts read waits on the latch, and tasks run on a background thread,
        // so a reload stays blocked.
        ContactsProvider.hold = new CountDownLatch(1);
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        try {
            GlobalSearch search = openSearch(main);
            GlobalSearch.search_edit.setText("jo");
            // The search must still find the contacts loaded by the first open.
            assertShown(Arrays.asList("Joan Bell", "John Smith"),
                    () -> texts(search.contacts_search_recylerview, R.id.app_name));
        } finally {
            // Released and cleared in finally so the blocked thread ends and later tests read
            // without waiting.
            ContactsProvider.hold.countDown();
            ContactsProvider.hold = null;
        }
    }

    /** Stands in for the system's contacts provider; the display name is the first column. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Columns in the cursor's order: name, id, no thumbnail, starred flag and times contacted.
         */
        private static final Object[][] ROWS = {
                {"John Smith", 1L, null, 0, 3}, {"Joan Bell", 2L, null, 1, 0},
                {"Mary Jones", 3L, null, 0, 9}};
        /** While set, a read of all contacts waits for it, as a slow load does. */
        static volatile CountDownLatch hold;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Read once into a local, so a hold cleared after the check cannot be awaited as null.
            CountDownLatch wait = hold;
            if (wait != null && uri.equals(Contacts.CONTENT_URI)) {
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set after the wait ends early.
                    Thread.currentThread().interrupt();
                }
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts.DISPLAY_NAME, Contacts._ID,
                    Contacts.PHOTO_THUMBNAIL_URI, Contacts.STARRED, Contacts.TIMES_CONTACTED});
            for (Object[] row : ROWS) {
                // The full contacts URI returns every row; any other URI returns the row whose id
                // equals its last segment, such as ".../contacts/2" for Joan Bell.
                if (uri.equals(Contacts.CONTENT_URI) || uri.getLastPathSegment().equals(row[1].toString())) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // true tells the system the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
