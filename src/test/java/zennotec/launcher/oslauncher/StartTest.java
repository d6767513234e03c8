/*
 * Starts the launcher under Robolectric with one installed app and checks the home screen. It
 * looks for the all-apps, dock and widget-drawer fragments, the home pages, the app list and the
 * drawer's widgets. It then opens the all-apps view and the right-hand drawer in turn, saving a
 * PNG of the home screen, all-apps and drawer states. Launcher.reset has to run before installApp
 * and start, and the main looper is idled after each click so posted work and animations finish
 * before the state is read.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: MainActivity built by Robolectric. Writes screenshots to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void homeScreenAllAppsAndWidgetsExistAfterStart() throws Exception {
        Launcher.reset();
        Launcher.installApp("com.example.mail", "com.example.mail.Main", "Mail", 1000L);
        MainActivity activity = Launcher.start();
        View decor = activity.getWindow().getDecorView();
        // Each tag is looked up in the activity's own fragment manager; a null means the fragment
        // was never added under that tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("all_apps_frag"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dock_apps_frag"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("my_widget_container"));
        // The pager's page count must match the list of home pages stored in Constants.
        assertEquals(Constants.getHomePagesList(activity).size(), MainActivity.viewPager.getAdapter().getCount());
        assertTrue(MainActivity.viewPager.getChildCount() > 0);
        // PInfo.apps is filled from the package manager, so its first entry is the one app
        // installed above.
        assertEquals("Mail", PInfo.apps.get(0).getAppname());
        // Three entries although only one app was installed, so the all-apps list holds more than
        // the installed apps.
        assertEquals(3, AllAppsFragment.allAppsList.size());
        // the drawer's four widgets: date, weather, control centre, news
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.widget_container).findViewById(R.id.flow_lay)).getChildCount());
        screenshot(decor, "home");

        activity.findViewById(R.id.all_apps_icon).performClick();
        // Two seconds of simulated time let the click's animation and posted work finish before
        // allAppsShowing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(MainActivity.allAppsShowing);
        screenshot(decor, "all_apps");
        // Clicks the same icon again and lets it settle, so the drawer below is opened from the
        // home screen.
        activity.findViewById(R.id.all_apps_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.RIGHT);
        // The drawer slides only while frames are drawn: step its scroller as frames would.
        for (int i = 0; i < 20; i++) {
            drawer.computeScroll();
            // Twenty steps of 50 ms give the drawer one second of simulated time to finish
            // sliding.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // The opened drawer's own content: drawing the whole window leaves the drawer out here.
        screenshot(activity.findViewById(R.id.widget_container), "drawer");
    }

    /**
     * Draws an already laid-out view into a bitmap of its own size; a view with zero width or
     * height makes createBitmap throw. The PNG goes under target/screens relative to the working
     * directory, replacing any earlier file of the same name.
     */
    static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
