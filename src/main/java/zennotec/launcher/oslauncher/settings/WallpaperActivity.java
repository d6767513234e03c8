package zennotec.launcher.oslauncher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands over to the system's wallpaper picker and finishes.
 */
public class WallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
        finish();
    }
}
