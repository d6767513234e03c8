/*
 * Starts the launcher against a local MockWebServer and drives each widget in the drawer. It
 * covers the clock in both time formats, weather and its settings dialog, and the control-centre
 * tiles for settings screens, ringer, torch and MyAccService actions. It also covers the news feed
 * with its source picker and full-screen view. setUp points the weather and database system
 * properties and the news source at the server, and tearDown puts the old properties back. The
 * dispatcher answers from replies and records each path asked for. Widgets load on their own
 * threads, so checks go through until, which sleeps and idles the main looper until a condition
 * holds.
 */
package zennotec.launcher.oslauncher.mywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.Launcher;
import zennotec.launcher.oslauncher.LauncherSettings;
import zennotec.launcher.oslauncher.MainActivity;
import zennotec.launcher.oslauncher.R;

/** The widget drawer (MyWidgetContainer) after the program's start: clock, weather, control centre, news. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A fresh server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /** Replies by path; a path without one gets HTTP 500. */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Synchronized because the dispatcher adds paths on the server's threads while the test reads
     * the list.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    /**
     * The properties' values before setUp, null when unset, for tearDown to put back.
     */
    private String weatherBase, databaseUrl;
    /** Milliseconds each reply's body waits. */
    private volatile long delay;
    /**
     * Widgets store their settings through this context, so a setting made here before start is
     * what the launcher reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                // Matches on the encoded path without the query, so one "/weather" reply serves
                // every city and unit.
                String body = replies.get(request.getRequestUrl().encodedPath());
                // Only replies with a body wait for delay; the 500 for an unknown path is sent at
                // once.
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body)
                        .setBodyDelay(delay, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        Launcher.reset();
        // setProperty returns the previous value, kept so tearDown can restore it.
        weatherBase = System.setProperty("openweathermap.base", server.url("/").toString());
        databaseUrl = System.setProperty("firebase.database.url", server.url("/db").toString());
        // The news widget's source is named "Local", which is why the news test expects the
        // disclaimer to end in "\nLocal".
        Constants.setNewsSource(app, "Local", server.url("/rss").toString());
    }

    @After
    public void tearDown() throws Exception {
        // restore clears a property that had no value before rather than setting it to null.
        restore("openweathermap.base", weatherBase);
        restore("firebase.database.url", databaseUrl);
        server.shutdown();
    }

    @Test
    public void clockShowsTheTimeIn24hAnd12hAndTheAnalogClockGetsIt() throws Exception {
        // 24-hour mode is set before start, so the clock's first text uses HH:mm and hides the
        // AM/PM label.
        Constants.setTime12(app, false);
        // Taken before start, so assertShowsTime accepts either minute if the clock ticks over
        // during the test.
        Calendar before = Calendar.getInstance();
        MainActivity activity = Launcher.start();
        View date = widget(activity, "date_widget").getView();
        TextView time = date.findViewById(R.id.time_text);
        TextView amPm = date.findViewById(R.id.am_pm_text);
        // The clock text is "--:--" until its timer thread first sets the time.
        until(() -> !time.getText().toString().equals("--:--"));
        assertShowsTime(before, time.getText(), "HH:mm");
        assertEquals(View.GONE, amPm.getVisibility());
        // The analog clock's hour field is checked with KK, the hours 0 to 11, so at 15:07 it must
        // hold 3 and format as "03:07" even in 24-hour mode.
        int hour = ReflectionHelpers.getField(date.findViewById(R.id.clock), "hour");
        int minute = ReflectionHelpers.getField(date.findViewById(R.id.clock), "minute");
        assertShowsTime(before, String.format("%02d:%02d", hour, minute), "KK:mm");

        // Switched while the activity runs; the widget has to pick the change up by itself, which
        // until waits for.
        Constants.setTime12(activity, true);
        before = Calendar.getInstance();
        until(() -> amPm.getVisibility() == View.VISIBLE);
        assertShowsTime(before, time.getText(), "hh:mm");
        assertShowsTime(before, amPm.getText(), "a");
        // The date line uses the default locale's short day and month names.
        assertShowsTime(before, textOf(date, R.id.date_text), "EEE, MMM dd");
    }

    @Test
    public void weatherShowsTheServersReplyAndTheDialogSavesCityAndUnit() throws Exception {
        // 21.8 is expected to show as "21°", and -3.7 in the next test as "-3°", so the
        // temperature is cut toward zero, not rounded.
        replies.put("/weather", "{\"weather\":[{\"description\":\"light rain\"}],\"main\":{\"temp\":21.8}}");
        MainActivity activity = Launcher.start();
        View weather = widget(activity, "weather_fragment").getView();
        until(() -> textOf(weather, R.id.weather_desc).equals("light rain"));
        assertText(weather, R.id.temp_text, "21°");
        // With nothing saved, the city is New York in Celsius, asked for with units=metric and the
        // space sent as %20.
        assertText(weather, R.id.city_text, "New York");
        assertText(weather, R.id.c_f_text, "C");
        assertTrue(requested.contains("/weather?q=New%20York&units=metric&appid=YOUR_OPENWEATHERMAP_API_KEY"));

        weather.findViewById(R.id.settings_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName)).setText("Paris");
        // radioButton2 is the Fahrenheit choice, as the saved isCelcius false and units=imperial
        // below show.
        dialog.findViewById(R.id.radioButton2).performClick();
        // button2 saves both settings and closes the dialog; the widget then fetches again for the
        // new city.
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Paris", Constants.getCityName(activity));
        assertFalse(Constants.isCelcius(activity));
        until(() -> textOf(weather, R.id.city_text).equals("Paris"));
        assertText(weather, R.id.c_f_text, "F");
        assertTrue(requested.contains("/weather?q=Paris&units=imperial&appid=YOUR_OPENWEATHERMAP_API_KEY"));
    }

    @Test
    public void weatherShowsFailWhenTheServerErrsAndRefreshFetchesAgain() throws Exception {
        // No "/weather" reply is registered yet, so the server answers 500 and the widget shows
        // "fail".
        MainActivity activity = Launcher.start();
        View weather = widget(activity, "weather_fragment").getView();
        until(() -> textOf(weather, R.id.weather_desc).equals("fail"));

        replies.put("/weather", "{\"weather\":[{\"description\":\"sunny\"}],\"main\":{\"temp\":-3.7}}");
        View refresh = weather.findViewById(R.id.imageView4);
        // The refresh icon hides at once on click and shows again only after the fetch and a
        // further idle.
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        until(() -> textOf(weather, R.id.weather_desc).equals("sunny"));
        assertText(weather, R.id.temp_text, "-3°");
        Launcher.idle(2);
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void controlCentreShortcutsStartTheirSettingsScreens() {
        MainActivity activity = Launcher.start();
        int[] tiles = {R.id.box_wifi_icon, R.id.box_bluetooth_icon, R.id.box_phone_settings_icon, R.id.top_box_3,
                R.id.top_box_1};
        // Pairs with tiles by index: each tap must start the settings screen at the same position.
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS, "android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS"};
        for (int i = 0; i < tiles.length; i++) {
            tap(activity, tiles[i]);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // latest tap's intent.
            assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
        }
        // This tile starts the launcher's own settings by component, not by action.
        tap(activity, R.id.box_win_settings);
        assertEquals(LauncherSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringerButtonsSetTheModeWhenAllowedAndOpenThePolicySettingsWhenNot() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Set before start, so the indicator begins at the vibrate position in the centre.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        MainActivity activity = Launcher.start();
        View tile = activity.findViewById(R.id.box_sound_rel);
        View indicator = activity.findViewById(R.id.box_sound_indicator);
        // Top, centre and bottom of the indicator's travel: for a 90 px tile and a 30 px
        // indicator, centre is 30 and bottom 60, with integer division.
        int centre = tile.getHeight() / 2 - indicator.getHeight() / 2, bottom = tile.getHeight() - indicator.getHeight();
        assertEquals(centre, indicator.getTranslationY(), 0f);
        // Without notification policy access the silent tap opens the policy access screen and
        // leaves mode and indicator as they were.
        tap(activity, R.id.box_silent);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(centre, indicator.getTranslationY(), 0f);

        // With access granted, later taps set the ringer mode directly.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        tap(activity, R.id.box_silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(bottom, indicator.getTranslationY(), 0f);
        tap(activity, R.id.box_volume);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0f, indicator.getTranslationY(), 0f);
        tap(activity, R.id.box_vibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(centre, indicator.getTranslationY(), 0f);
        // No further screen was started once access was granted.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a change made elsewhere (the system's broadcast) moves the indicator too
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        // Lets the widget's receiver handle the broadcast before the indicator is read.
        Launcher.idle(1);
        assertEquals(bottom, indicator.getTranslationY(), 0f);
    }

    @Test
    public void torchTogglesAndSilentMovesTheRingerIndicatorToItsOwnTileBottom() throws Exception {
        // A camera with torch off and no flash feature yet.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.setTorchMode("0", false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        MainActivity activity = Launcher.start();
        // a camera without a flash unit: the tile leaves the torch alone
        tap(activity, R.id.flashlight_box);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // The flash feature is added after start; the next tap turns the torch on, so the tile
        // reads the feature at tap time.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        View torchTile = activity.findViewById(R.id.flashlight_box);
        View torch = activity.findViewById(R.id.box_flash_indicator);
        View ringerTile = activity.findViewById(R.id.box_sound_rel);
        View ringer = activity.findViewById(R.id.box_sound_indicator);
        // The tiles' bottoms differ, so the silent check at the end can tell the ringer tile's own
        // bottom from the torch tile's.
        assertNotEquals(ringerTile.getHeight() - ringer.getHeight(), torchTile.getHeight() - torch.getHeight());

        tap(activity, R.id.flashlight_box);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Torch on puts its indicator at the top, torch off at the bottom of its tile.
        assertEquals(0f, torch.getTranslationY(), 0f);
        tap(activity, R.id.flashlight_box);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(torchTile.getHeight() - torch.getHeight(), torch.getTranslationY(), 0f);

        tap(activity, R.id.box_silent);
        assertEquals(ringerTile.getHeight() - ringer.getHeight(), ringer.getTranslationY(), 0f);
    }

    @Test
    public void theDrawerBuiltAgainHoldsFourWidgetsAndDropsTheOldClockTimersAndTorchCallbacks() throws Exception {
        MainActivity activity = Launcher.start();
        // The count of timer threads before the drawer is built again; the old clock's timer must
        // end so it comes back to this.
        long timers = timerThreads();
        Fragment drawer = activity.getSupportFragmentManager().findFragmentByTag("my_widget_container");
        // Detaching and attaching destroys the drawer's view and child widgets and creates them
        // anew.
        activity.getSupportFragmentManager().beginTransaction().detach(drawer).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(drawer).commitNow();
        Launcher.idle(1);
        // Four widgets and four child fragments, not eight: the rebuilt drawer holds no leftovers.
        assertEquals(4, ((ViewGroup) drawer.getView().findViewById(R.id.flow_lay)).getChildCount());
        assertEquals(4, drawer.getChildFragmentManager().getFragments().size());
        // Robolectric's shadow keeps torch callbacks in a static set; a size of one means the old
        // widget's callback was removed.
        assertEquals(1, ((Set<?>) ReflectionHelpers.getStaticField(ShadowCameraManager.class, "torchCallbacks")).size());
        // Old timer threads end on their own, so the count is awaited, not asserted at once.
        until(() -> timerThreads() <= timers);
    }

    @Test
    public void powerNotificationAndLockReachMyAccServiceOnceItIsEnabled() {
        // The service is connected but not yet enabled in settings.
        MyAccService service = Robolectric.setupService(MyAccService.class);
        service.onServiceConnected();
        MainActivity activity = Launcher.start();
        tap(activity, R.id.box_power_btn);
        // With the service not enabled, the power tile asks first; button8 sends the user to
        // accessibility settings.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.button8).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // From here the tiles reach the service directly.
        Launcher.enableMyAccService(app);
        tap(activity, R.id.box_power_btn);
        tap(activity, R.id.box_notification_btn);
        tap(activity, R.id.box_lock_btn);
        // Three actions for two lock taps: with double tap on, the second lock tap performs
        // nothing.
        Constants.setDoubleTapOn(activity, true);
        tap(activity, R.id.box_lock_btn);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void newsListsTheFeedAndAPickedSourceFromTheDatabaseReloadsIt() throws Exception {
        // The first title has non-ASCII letters, which must reach the row unchanged.
        replies.put("/rss", rss("Πρώτη story", "Second story"));
        replies.put("/rss2", rss("Other story"));
        // The database path returns an object of two sources; "/rss3" has no reply.
        replies.put("/db/News.json", "{\"a\":" + source("UK", "Two", server.url("/rss2"))
                + ",\"b\":" + source("DE", "Three", server.url("/rss3")) + "}");
        MainActivity activity = Launcher.start();
        View news = widget(activity, "news_widget").getView();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // The disclaimer becomes visible once the feed has been loaded.
        until(() -> news.findViewById(R.id.disclaim_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(textOf(news, R.id.disclaim_text).endsWith("\nLocal"));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertText(row, R.id.title_article, "Πρώτη story");
        row.findViewById(R.id.single_list).performClick();
        // A row's click opens the item's link.
        assertEquals("http://127.0.0.1/a", shadowOf(activity).getNextStartedActivity().getDataString());

        delay = 300; // the sources arrive after the first dialog is dismissed
        news.findViewById(R.id.settings_icon).performClick();
        // Dismissed before the sources arrive, as each body waits 300 ms.
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.dismiss();
        news.findViewById(R.id.settings_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.news_dialog_container);
        until(() -> rows.getChildCount() == 2);
        // the dismissed dialog's listener is gone, so its rows stay empty
        assertEquals(0, ((LinearLayout) closed.findViewById(R.id.news_dialog_container)).getChildCount());
        // The first row is the DE source, so the second row is the UK source named Two.
        assertTrue(((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText().toString().endsWith("DE"));
        // Picking a row saves the source as "name---url" and closes the dialog.
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Two---" + server.url("/rss2"), Constants.getNewsSource(activity));
        Launcher.idle(1);
        // The widget is replaced by a new instance that loads the new source.
        View reloaded = widget(activity, "news_widget").getView();
        assertNotEquals(news, reloaded);
        until(() -> textOf(reloaded, R.id.disclaim_text).endsWith("\nTwo"));
        // One row, from the "/rss2" feed.
        assertEquals(1, ((RecyclerView) reloaded.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aLongPressOnTheNewsWidgetShowsTheFeedFullScreenWhichReloadsOnTheBroadcast() throws Exception {
        replies.put("/rss", rss("First story"));
        MainActivity activity = Launcher.start();
        // A long press starts FeedBigActivity, which the test then builds itself from the started
        // intent.
        widget(activity, "news_widget").getView().findViewById(R.id.main_lay).performLongClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBigActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity feed = Robolectric.buildActivity(FeedBigActivity.class, intent).setup().get();
        Fragment first = feed.getSupportFragmentManager().findFragmentByTag("news_frag");
        until(() -> ((RecyclerView) first.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        // The broadcast makes the activity replace its news fragment with a new one.
        LocalBroadcastManager.getInstance(feed).sendBroadcast(new Intent("LOAD_NEWS_FRAG"));
        Launcher.idle(1);
        Fragment second = feed.getSupportFragmentManager().findFragmentByTag("news_frag");
        assertNotEquals(first, second);
        until(() -> ((RecyclerView) second.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
    }

    /**
     * Titles are inserted without escaping, so they must not hold XML markup characters; every
     * item links to the same address.
     */
    private static String rss(String... titles) {
        StringBuilder items = new StringBuilder();
        for (String title : titles)
            items.append("<item><title>").append(title).append("</title><link>http://127.0.0.1/a</link></item>");
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title>" + items + "</channel></rss>";
    }

    /**
     * Builds one source's JSON by concatenation, with no escaping of its parts.
     */
    private static String source(String country, String name, Object url) {
        return "{\"country\":\"" + country + "\",\"content_from\":\"" + name + "\",\"url\":\"" + url
                + "\",\"language\":\"en\"}";
    }

    /**
     * The widget fragment with this tag inside the drawer's child fragment manager, or null if
     * there is none.
     */
    private static Fragment widget(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag("my_widget_container")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a control-centre tile; its action runs when the press animation ends. */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Launcher.idle(1);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertText(View root, int id, String text) {
        assertEquals(text, textOf(root, id));
    }

    /** The shown text is the time at some moment between before and now, in the given pattern. */
    private static void assertShowsTime(Calendar before, CharSequence shown, String pattern) {
        // Both patterns format with the default locale and time zone.
        String then = new java.text.SimpleDateFormat(pattern).format(before.getTime());
        String now = new java.text.SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
        // Two candidates cover one minute change between before and now: before 09:59:59 and now
        // 10:00:01 accept "09:59" or "10:00".
        assertTrue(shown + " is neither " + then + " nor " + now, shown.toString().equals(then) || shown.toString().equals(now));
    }

    /** Live java.util.Timer threads, such as the clock's. */
    private static long timerThreads() {
        // Counts threads by the default java.util.Timer names "Timer-N".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Waits for the widgets' own threads (the clock's timer, the HTTP clients) and runs the main looper. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms real sleep and 100 ms of looper time, about 10 s real and 40
        // s simulated.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more, so a timeout fails here with an assertion.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Clears the property when value is null, since setProperty rejects a null value.
     */
    private static void restore(String key, String value) {
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }
}
