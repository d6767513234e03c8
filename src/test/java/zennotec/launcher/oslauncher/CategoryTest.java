/*
 * Drives the categories page of a Robolectric MainActivity started through Launcher, with a
 * MockWebServer answering the category requests at the URL set in the "category.url" system
 * property. The saved MAIN_CAT_LIST is a flat string list: a "CAT_NAME//name" header, followed by
 * that category's "APP_PACK//package//name" entries. Tests seed that list, act by clicks, touches
 * and drag events, then compare stored() and the views under CategoryFragment.flow_lay. setUp must
 * set the property and the inline AsyncTask executor before Launcher.start, so each request is
 * sent during the click and its reply is applied at the next Launcher.idle.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;


/** The categories page (all-apps panel, first tab), its server collections and edit sheet. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own server and its own reply
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Previous value of "category.url", as returned by setProperty; tearDown puts it back.
     */
    private String categoryUrl;

    @Before
    public void setUp() throws Exception {
        // An empty queue answers 404 at once instead of blocking.
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        server.start();
        Launcher.reset();
        // CategoryFragment reads it when AllAppsWrapper creates it during Launcher.start().
        categoryUrl = System.setProperty("category.url", server.url("/cat").toString());
        // The fragment's requests run on the calling thread; each reply is handled at the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installs com.example.app1 to app5, labelled App1 to App5, with the last argument 1000,
        // 2000 … 5000. App5 carries the largest value, and the first test expects it first in the
        // recently installed row.
        for (int i = 1; i <= 5; i++) {
            Launcher.installApp("com.example.app" + i, "com.example.app" + i + ".Main", "App" + i, 1000L * i);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Restores the property before shutting the server down, so later tests don't point at a
        // closed port.
        System.setProperty("category.url", categoryUrl);
        server.shutdown();
    }

    /**
     * Builds a category reply body. For ("a", "b") it gives
     * {"error":"false","message":"ok","social_pakageid":[{"packageid":"a"},{"packageid":"b"}]};
     * the comma is only added once ids already holds an entry.
     */
    private static String reply(String... packages) {
        StringBuilder ids = new StringBuilder();
        for (String p : packages) {
            ids.append(ids.length() > 0 ? "," : "").append("{\"packageid\":\"").append(p).append("\"}");
        }
        return "{\"error\":\"false\",\"message\":\"ok\",\"social_pakageid\":[" + ids + "]}";
    }

    /**
     * The list must be saved before Launcher.start because the page reads it on creation. With no
     * arguments an empty list is saved, and the first test shows this leads to the "Music" seed
     * request.
     */
    private static MainActivity startWith(String... stored) {
        new ArrayHelper(RuntimeEnvironment.getApplication())
                .saveArray(CategoryFragment.MAIN_CAT_LIST, new ArrayList<>(Arrays.asList(stored)));
        return Launcher.start();
    }

    private static ArrayList<String> stored() {
        // Reads through a new ArrayHelper, so it returns what was persisted.
        return new ArrayHelper(RuntimeEnvironment.getApplication()).getArray(CategoryFragment.MAIN_CAT_LIST);
    }

    /** The view (or, with row, its parent) showing text, or null. */
    private static View find(View root, String text, boolean row) {
        // Depth-first search that returns the first match in child order. contentEquals compares
        // the characters of any CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return row ? (View) root.getParent() : root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, row);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dialogRow(String text) {
        // Searches only the most recently shown dialog, so rows of an earlier, still open dialog
        // are not found.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, true);
    }

    private static void touch(View v, int action, float x, float y, long time) {
        // Down time 0, the given event time, and meta state 0. Gesture detection works on the gaps
        // between event times. The event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void collectionFromServerAddsHeaderWithItsInstalledApps() throws Exception {
        // The first-run seed asks for "Music"; the reply's unknown package is left out.
        server.enqueue(new MockResponse().setBody(reply("com.example.app1", "com.unknown")));
        MainActivity activity = startWith();
        // takeRequest does not block here because the inline executor already sent the request
        // during Launcher.start.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("Music"));
        // Compared raw, not through fields3: these seeded entries carry exactly three fields.
        assertEquals(Arrays.asList("CAT_NAME//Music", "APP_PACK//com.example.app1//Music"), stored());
        assertNotNull(find(CategoryFragment.flow_lay, "Music", false));
        assertNotNull(find(CategoryFragment.flow_lay, "App1", false));
        // The recently installed row: the five newest apps, newest first.
        ViewGroup recent = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recent_apps_container)).getChildAt(1);
        assertEquals(5, recent.getChildCount());
        assertEquals("App5", ((TextView) ((ViewGroup) recent.getChildAt(0)).getChildAt(1)).getText().toString());

        // Opens the collection chooser dialog; the idle lets it appear before dialogRow searches
        // it.
        CategoryFragment.create_collection.performClick();
        Launcher.idle(1);
        // The reply is queued before the click because the inline executor sends the request
        // inside performClick.
        server.enqueue(new MockResponse().setBody(reply("com.example.app2", "com.example.app3")));
        dialogRow("Social").performClick();
        Launcher.idle(1);
        assertTrue(server.takeRequest().getBody().readUtf8().contains("Social"));
        // After Social the list is Music's two entries (0–1), the Social header (2), and its two
        // apps (3–4). Only the prefix of entry 4 is checked, so the order of app2 and app3 is left
        // open.
        assertEquals("CAT_NAME//Social", stored().get(2));
        assertTrue(stored().get(4).startsWith("APP_PACK//com.example.app"));
        assertEquals(5, stored().size());
        assertNotNull(find(CategoryFragment.flow_lay, "App3", false));

        // Two collections tapped before the first reply: each reply adds only its own block.
        server.enqueue(new MockResponse().setBody(reply("com.example.app4")));
        server.enqueue(new MockResponse().setBody(reply("com.example.app5")));
        // Both requests are sent inline by these clicks and take the two queued replies in order.
        // Both replies are then applied in the single idle below.
        dialogRow("Video").performClick();
        dialogRow("Games").performClick();
        Launcher.idle(1);
        // subList(5, …) skips the five entries checked earlier. fields3 drops any launch-name
        // field, so each block is compared as header plus package and category.
        assertEquals(Arrays.asList("CAT_NAME//Video", "APP_PACK//com.example.app4//Video", "CAT_NAME//Games",
                "APP_PACK//com.example.app5//Games"), fields3(stored().subList(5, stored().size())));
    }

    // The reply of a failed request comes after the page went away (the activity was destroyed).
    @Test
    public void failedCollectionRequestAfterThePageWentAwayOnlyToasts() {
        // A controller is needed so the activity can be destroyed while the request is still held.
        ActivityController<MainActivity> controller = Launcher.startController();
        CategoryFragment.create_collection.performClick();
        Launcher.idle(1);
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        List<Runnable> requests = new ArrayList<>();
        // From here requests are collected instead of run. requests.get(0) is the Social request,
        // which then meets DISCONNECT_AT_START and fails after destroy().
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        dialogRow("Social").performClick();
        controller.pause().stop().destroy();
        requests.get(0).run();
        Launcher.idle(1);
        assertEquals(controller.get().getString(R.string.some_went_wring), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionRepliesWithoutInstalledAppsOrMalformedAddNothing() throws Exception {
        // Music is saved as a header with no apps. That makes the later Music tap hit the "already
        // exists" check.
        MainActivity activity = startWith("CAT_NAME//Music");
        CategoryFragment.create_collection.performClick();
        Launcher.idle(1);
        // The only package in this reply is not installed, so nothing is stored and the no-apps
        // toast is shown.
        server.enqueue(new MockResponse().setBody(reply("com.unknown")));
        dialogRow("Social").performClick();
        Launcher.idle(1);
        assertEquals(activity.getString(R.string.no_apps_found_cat), ShadowToast.getTextOfLatestToast());
        // This reply has no social_pakageid array, and the next body is not JSON. Both are applied
        // in one idle and neither changes the list.
        server.enqueue(new MockResponse().setBody("{\"error\":\"false\",\"packages\":[\"com.example.app1\"]}"));
        dialogRow("Media").performClick();
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        dialogRow("Video").performClick();
        Launcher.idle(1);
        assertEquals(Arrays.asList("CAT_NAME//Music"), stored());
        // A collection already on the page is refused without asking the server.
        int requests = server.getRequestCount();
        dialogRow("Music").performClick();
        Launcher.idle(1);
        assertEquals(requests, server.getRequestCount());
        assertEquals("Category Already Exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customCategoryIsAddedAndABuiltInNameRefused() {
        MainActivity activity = startWith();
        // With no categories saved, the edit button only toasts and opens no sheet.
        CategoryFragment.edit_cat_button.performClick();
        Launcher.idle(1);
        assertEquals(activity.getString(R.string.no_cat_added), ShadowToast.getTextOfLatestToast());

        // Work is accepted. Music is refused even though the page has no Music header, because it
        // is one of the built-in collection names.
        for (String name : new String[]{"Work", "Music"}) {
            CategoryFragment.create_collection.performClick();
            Launcher.idle(1);
            dialogRow(activity.getString(R.string.new_cat)).performClick();
            Launcher.idle(1);
            Dialog nameDialog = ShadowDialog.getLatestDialog();
            ((EditText) find(nameDialog.getWindow().getDecorView(), "", false)).setText(name);
            find(nameDialog.getWindow().getDecorView(), activity.getString(R.string.add_collection), false).performClick();
            Launcher.idle(1);
        }
        assertEquals(Arrays.asList("CAT_NAME//Work"), stored());
        assertNotNull(find(CategoryFragment.flow_lay, "Work", false));
        assertEquals("Please choose a different name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSheetReordersByDragAddsAppsAndDeletes() {
        // Two categories with one app each; Games is first.
        startWith("CAT_NAME//Games", "APP_PACK//com.example.app1//Games",
                "CAT_NAME//Work", "APP_PACK//com.example.app2//Work");
        CategoryFragment.edit_cat_button.performClick();
        Launcher.idle(1);
        // Dragging the Games row by its handle past the Work row swaps them and saves the new order.
        View games = dialogRow("Games");
        // In a sheet row, child 0 is the drag handle, child 2 the edit icon and child 3 the delete
        // icon.
        View handle = ((ViewGroup) games).getChildAt(0);
        // The move goes down twice the row height from y=100, so the finger passes the whole Work
        // row. Events are 50 ms apart.
        long now = SystemClock.uptimeMillis();
        touch(handle, MotionEvent.ACTION_DOWN, 5, 100, now);
        touch(handle, MotionEvent.ACTION_MOVE, 5, 100 + 2 * games.getHeight(), now + 50);
        touch(handle, MotionEvent.ACTION_UP, 5, 100 + 2 * games.getHeight(), now + 100);
        Launcher.idle(1);
        // Index 1 means Games is now the second row in the sheet.
        assertEquals(1, ((ViewGroup) games.getParent()).indexOfChild(games));
        assertEquals(Arrays.asList("CAT_NAME//Work", "APP_PACK//com.example.app2//Work",
                "CAT_NAME//Games", "APP_PACK//com.example.app1//Games"), fields3(stored()));

        // The row's edit icon, in the same sheet, picks apps to add under the header.
        ((ViewGroup) dialogRow("Games")).getChildAt(2).performClick();
        Launcher.idle(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's adapter positions are taken to follow AllAppsFragment.allAppsList. If
        // com.example.app3 were missing, get() would throw IndexOutOfBoundsException and fail the
        // test.
        int app3 = 0;
        while (!AllAppsFragment.allAppsList.get(app3).getPname().equals("com.example.app3")) {
            app3++;
        }
        RecyclerView list = picker.findViewById(R.id.recyler_view);
        ((CheckBox) list.findViewHolderForAdapterPosition(app3).itemView.findViewById(R.id.checkBox)).setChecked(true);
        picker.findViewById(R.id.save_button).performClick();
        Launcher.idle(1);
        // The picked app goes right after the Games header, ahead of app1, which was already
        // there.
        assertEquals(Arrays.asList("CAT_NAME//Work", "APP_PACK//com.example.app2//Work", "CAT_NAME//Games",
                "APP_PACK//com.example.app3//Games", "APP_PACK//com.example.app1//Games"), fields3(stored()));
        assertNotNull(find(CategoryFragment.flow_lay, "App3", false));

        // The row's delete icon removes the header with its apps.
        CategoryFragment.edit_cat_button.performClick();
        Launcher.idle(1);
        ((ViewGroup) dialogRow("Work")).getChildAt(3).performClick();
        Launcher.idle(1);
        assertEquals(Arrays.asList("CAT_NAME//Games", "APP_PACK//com.example.app3//Games",
                "APP_PACK//com.example.app1//Games"), fields3(stored()));
        assertNull(find(CategoryFragment.flow_lay, "Work", false));
    }

    /** Entries without the launch name the page appends as a fourth field. */
    private static List<String> fields3(List<String> entries) {
        // For example, "APP_PACK//p//Games//p.Main" becomes "APP_PACK//p//Games". Headers have two
        // fields and entries with three fields are kept unchanged.
        List<String> out = new ArrayList<>();
        for (String e : entries) {
            String[] f = e.split("//");
            out.add(f.length > 3 ? f[0] + "//" + f[1] + "//" + f[2] : e);
        }
        return out;
    }

    /** The category icon (or recent-row icon) labelled label. */
    private static View icon(View root, String label) {
        // The icon is the parent of its label. A label that isn't found gives a
        // NullPointerException here.
        return (View) find(root, label, false).getParent();
    }

    private static DragEvent drag(int action, View dragged) {
        // The dragged view goes in as local state; the drop target reads it to know which icon was
        // dropped.
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build();
    }

    private static void longPress(View v) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. With no UP to cancel it, the long press fires during the idle
        // that follows.
        touch(v, MotionEvent.ACTION_DOWN, 10, 10, now);
        Launcher.idle(1);
    }

    @Test
    public void droppingAnIconOnAnotherCategorysIconSwapsTheirCategories() {
        // App3 is hidden: it gets no icon, and its entry stays in the saved list.
        new ArrayHelper(RuntimeEnvironment.getApplication()).saveArray(Constants.HIDDEN_APPS_LIST,
                new ArrayList<>(Arrays.asList("com.example.app3//com.example.app3.Main")));
        // App3 sits between app1 and the Work header; the assertion below shows its position is
        // kept through the swap.
        startWith("CAT_NAME//Games", "APP_PACK//com.example.app1//Games", "APP_PACK//com.example.app3//Games",
                "CAT_NAME//Work", "APP_PACK//com.example.app2//Work");
        assertNull(find(CategoryFragment.flow_lay, "App3", false));
        View app1 = icon(CategoryFragment.flow_lay, "App1");
        View app2 = icon(CategoryFragment.flow_lay, "App2");
        longPress(app1);
        // The long press shows the popup and starts a drag of the icon onto the other one.
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        // DRAG_STARTED is sent first so the target takes part in the drag before DROP. The drop
        // swaps App1 and App2 between Games and Work.
        app2.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, app1));
        app2.dispatchDragEvent(drag(DragEvent.ACTION_DROP, app1));
        Launcher.idle(1);
        assertEquals(Arrays.asList("CAT_NAME//Games", "APP_PACK//com.example.app2//Games", "APP_PACK//com.example.app3//Games",
                "CAT_NAME//Work", "APP_PACK//com.example.app1//Work"), fields3(stored()));
    }

    @Test
    public void doubleTapOnThePageLocksOnlyWhenSwitchedOnAndTheServiceRuns() {
        MainActivity activity = startWith();
        List<String> sent = new ArrayList<>();
        // Collects the "key" extra of every local "do_stuff" broadcast; a lock request arrives as
        // "lock".
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("key"));
            }
        }, new IntentFilter("do_stuff"));
        // The page is the parent of flow_lay, so the double tap lands on the page and not on an
        // icon.
        View page = (View) CategoryFragment.flow_lay.getParent();
        doubleTap(page);
        assertEquals(0, sent.size());
        // Kept so that a newly shown dialog can be told apart from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();

        Constants.setDoubleTapOn(activity, true);
        doubleTap(page);
        // Without the accessibility service the user is asked to turn it on.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, sent.size());

        // Once the service counts as running, the same double tap sends "lock".
        Launcher.enableMyAccService(activity);
        doubleTap(page);
        assertEquals(Arrays.asList("lock"), sent);
    }

    private static void doubleTap(View v) {
        long now = SystemClock.uptimeMillis();
        // Two taps 50 ms long with 100 ms between them, well inside Android's default double-tap
        // timeout.
        touch(v, MotionEvent.ACTION_DOWN, 50, 50, now);
        touch(v, MotionEvent.ACTION_UP, 50, 50, now + 50);
        touch(v, MotionEvent.ACTION_DOWN, 50, 50, now + 150);
        touch(v, MotionEvent.ACTION_UP, 50, 50, now + 200);
        Launcher.idle(1);
    }

    // The recent row is no category list; its popup's Remove threw on remove(-1).
    @Test
    public void recentRowPopupLeavesTheCategoriesAlone() {
        MainActivity activity = startWith("CAT_NAME//Games", "APP_PACK//com.example.app1//Games");
        View recent = activity.findViewById(R.id.recent_apps_container);
        // App5 is the first icon of the recent row, not one of the category icons.
        longPress(icon(recent, "App5"));
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        // The Remove row may not exist in this popup, so it is only clicked when found. Either way
        // the saved categories must stay as seeded.
        View remove = find(MyPopUpWindow.popupWindowApp.getContentView(), activity.getString(R.string.remove_str), true);
        if (remove != null) {
            remove.performClick();
            Launcher.idle(1);
        }
        assertEquals(Arrays.asList("CAT_NAME//Games", "APP_PACK//com.example.app1//Games"), fields3(stored()));
    }
}
