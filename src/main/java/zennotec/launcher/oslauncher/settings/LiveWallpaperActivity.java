/*
 * A pass-through activity with no layout: it launches the live-wallpaper chooser and finishes at
 * once.
 */
package zennotec.launcher.oslauncher.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands over to the system's live-wallpaper chooser and finishes.
 */
public class LiveWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to start the chooser, such as no handler for the action, is ignored, and
        // finish still runs.
        try {
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        } catch (Exception e) {
        }
        finish();
    }
}
