/*
 * Covers FolderActivity opened from a home-page folder tile, and AddAppsWrapper used to add apps
 * to a folder and to fill a home page. setUp saves page 1 as a "TAG_FOLDER//f1//Tools" tile plus
 * an empty box, and saves list "f1" with apps A and B. A test opens the folder by tapping tile 0
 * and building the started intent into a FolderActivity. After each action the stored lists are
 * checked. The server test runs its requests off the main thread, so fetch polls folder.cal while
 * idling the main looper.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.oslauncher.settings.AddAppsWrapper;

/** The folder on home and the add-apps screen for a folder and for a home page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {

    /**
     * App entries take the form TAG_APP//package//activity//0.
     */
    static final String A = "TAG_APP//com.a//com.a.Main//0", B = "TAG_APP//com.b//com.b.Main//0";
    ArrayHelper store;

    @Before
    public void setUp() {
        Launcher.reset();
        // folderNameChanged is static, so it is cleared to keep one test's rename from carrying
        // into the next.
        FolderActivity.folderNameChanged = false;
        Launcher.installApp("com.a", "com.a.Main", "Alpha", 1L);
        Launcher.installApp("com.b", "com.b.Main", "Bravo", 2L);
        Launcher.installApp("com.c", "com.c.Main", "Charlie", 3L);
        store = new ArrayHelper(RuntimeEnvironment.getApplication());
        store.saveArray("HOME_APPS_PAGE_1", list("TAG_FOLDER//f1//Tools", Constants.EMPTY_BOX));
        // The folder's apps are stored under its id, "f1", the second field of the tile entry.
        store.saveArray("f1", list(A, B));
    }

    @Test
    public void folderOpensLaunchesSwapsRenamesAndCloses() throws Exception {
        ActivityController<MainActivity> main = Launcher.startController();
        FolderActivity folder = openFolder(main.get());
        assertEquals(2, folder.flow_lay.getChildCount());
        assertEquals("Tools", folder.folder_name_text.getText().toString());

        // Child 1 is Bravo, so the tap starts com.b.Main from the folder.
        tap(folder.flow_lay.getChildAt(1));
        assertEquals("com.b.Main", shadowOf(folder).getNextStartedActivity().getComponent().getClassName());

        View alpha = folder.flow_lay.getChildAt(0);
        // The DOWN and the idle start a drag of Alpha. onDrag is then called directly with a drop
        // on Bravo, and the swapped order is saved.
        alpha.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Launcher.idle(1);
        folder.onDrag(folder.flow_lay.getChildAt(1), drag(DragEvent.ACTION_DROP, alpha));
        assertEquals(list(B, A), store.getArray("f1"));

        folder.folder_name_text.setText("Work");
        folder.closeIcon.performClick();
        Launcher.idle(1);
        assertTrue(folder.isFinishing());
        // Pausing and resuming makes the home page reload, which picks up the new name in the tile
        // entry.
        main.pause().resume();
        Launcher.idle(1);
        assertEquals("TAG_FOLDER//f1//Work", store.getArray("HOME_APPS_PAGE_1").get(0));
    }

    @Test
    public void aFolderRenamedToNothingLoadsAndOpensWithItsEmptyName() throws Exception {
        ActivityController<MainActivity> main = Launcher.startController();
        FolderActivity folder = openFolder(main.get());
        // With an empty name the stored tile is "TAG_FOLDER//f1//". Java's split drops trailing
        // empty strings, so this entry splits into two fields; the test checks that it still loads
        // and opens.
        folder.folder_name_text.setText("");
        folder.closeIcon.performClick();
        main.pause().resume();
        Launcher.idle(1);
        assertEquals("TAG_FOLDER//f1//", store.getArray("HOME_APPS_PAGE_1").get(0));
        folder = openFolder(main.get());
        assertEquals("", folder.folder_name_text.getText().toString());
        assertEquals(2, folder.flow_lay.getChildCount());
    }

    @Test
    public void folderAddsChosenAppsAndAServerCategoryWithTheUserId() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 binds any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String folderUrl = System.setProperty("folder.category.url", server.url("/cat").toString());
        Launcher.installApp("com.d", "com.d.Main", "Delta", 4L);
        try {
            FolderActivity folder = openFolder(Launcher.start());
            // addBtn opens a dialog offering add_apps and add_category.
            folder.addBtn.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_apps).performClick();
            // Charlie is picked and appended after A and B; the adder finishes once saved.
            AddAppsWrapper adder = addApps(shadowOf(folder).getNextStartedActivity(), "Charlie");
            assertTrue(adder.isFinishing());
            assertEquals(list(A, B, "TAG_APP//com.c//com.c.Main//0"), store.getArray("f1"));
            assertEquals(3, folder.flow_lay.getChildCount());

            folder.addBtn.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_category).performClick();
            ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            // The category list is a ScrollView inside the dialog content. The first child of its
            // inner layout is the Social row.
            ScrollView scroll = (ScrollView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            View social = ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
            // Only packages not installed: nothing added, the user is told.
            fetch(server, folder, social, 1, "{\"error\":false,\"message\":\"\",\"social_pakageid\":[{\"packageid\":\"com.zz\"}]}");
            assertEquals(folder.getString(R.string.no_apps_found_cat), ShadowToast.getTextOfLatestToast());
            // A reply without the package array changes nothing.
            fetch(server, folder, social, 2, "{\"error\":false}");
            assertEquals(3, store.getArray("f1").size());
            // The installed ones are added once each, with the user id, and shown.
            fetch(server, folder, social, 3, "{\"error\":false,\"message\":\"\",\"social_pakageid\":"
                    + "[{\"packageid\":\"com.d\"},{\"packageid\":\"com.zz\"},{\"packageid\":\"com.d\"}]}");
            assertEquals("TAG_APP//com.d//com.d.Main//0", store.getArray("f1").get(3));
            assertEquals(4, store.getArray("f1").size());
            assertEquals("Delta", ((TextView) ((ViewGroup) folder.flow_lay.getChildAt(3)).getChildAt(1)).getText());
            // takeRequest returns the first recorded request; all three were sent for Social.
            assertTrue(server.takeRequest().getBody().readUtf8().contains("Social"));
        } finally {
            // The property is restored even when an assertion fails.
            System.setProperty("folder.category.url", folderUrl);
            server.shutdown();
        }
    }

    @Test
    public void addAppsToHomePageFillsItsEmptySlotsAndReloadsIt() throws Exception {
        // One empty slot between two copies of A.
        store.saveArray("HOME_APPS_PAGE_1", list(A, Constants.EMPTY_BOX, A));
        ActivityController<MainActivity> main = Launcher.startController();
        // Static flag read on resume; the pause and resume make the page show the add-apps dialog.
        Constants.SHOW_APPS_ADD_DIALOG = true;
        main.pause().resume();
        Launcher.idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.addApps).performClick();
        addApps(shadowOf(main.get()).getNextStartedActivity(), "Bravo", "Charlie");
        // Charlie finds no free slot left and is not added.
        assertEquals(list(A, B, A), store.getArray("HOME_APPS_PAGE_1"));
        // The filled slot is shown with STILL_VIEW_APP_TAG after the reload.
        assertEquals(Constants.STILL_VIEW_APP_TAG, page(main.get()).flexboxLayout.getChildAt(1).getTag());
    }

    private FolderActivity openFolder(MainActivity main) {
        tap(page(main).flexboxLayout.getChildAt(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume on the FolderActivity built from the captured
        // intent.
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        Launcher.idle(1);
        return folder;
    }

    private static HomeFragment page(MainActivity main) {
        // Returns the first HomeFragment attached to the activity.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    private static AddAppsWrapper addApps(Intent intent, String... names) {
        AddAppsWrapper adder = Robolectric.buildActivity(AddAppsWrapper.class, intent).setup().get();
        Launcher.idle(1);
        RecyclerView rows = adder.findViewById(R.id.recyler_view);
        for (String name : names) {
            // Only rows the RecyclerView currently has laid out are searched.
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(R.id.app_name)).getText())) {
                    row.findViewById(R.id.checkBox).performClick();
                }
            }
        }
        adder.findViewById(R.id.save_button).performClick();
        Launcher.idle(1);
        return adder;
    }

    private static void fetch(MockWebServer server, FolderActivity folder, View row, int count, String reply)
            throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        row.performClick();
        // Waits at most 400 × 25 ms = 10 s. Each pass idles the main looper, so replies posted
        // back from the request thread get handled.
        for (int i = 0; folder.cal < count && i < 400; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, folder.cal);
    }

    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Launcher.idle(1);
    }

    private static DragEvent drag(int action, Object localState) throws Exception {
        // Uses the first public obtain overload with more than one parameter. The action goes in
        // only if parameter 0 is an int; other ints get 0, floats 0f, booleans false, Object
        // parameters localState, and any other type null.
        for (Method m : DragEvent.class.getMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() > 1) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) (i == 0 ? action : 0) : types[i] == float.class ? (Object) 0f
                            : types[i] == boolean.class ? (Object) false : types[i] == Object.class ? localState : null;
                }
                return (DragEvent) m.invoke(null, args);
            }
        }
        throw new AssertionError("no DragEvent.obtain");
    }

    private static ArrayList<String> list(String... items) {
        // A mutable ArrayList, because saveArray takes an ArrayList.
        return new ArrayList<>(Arrays.asList(items));
    }
}
