/*
 * Hosts AddAppsFragment inside container_lay of the add_apps_wrapper layout, adding it on first
 * creation only.
 */
package zennotec.launcher.oslauncher.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.oslauncher.AddAppsFragment;
import zennotec.launcher.oslauncher.R;

/**
 * Hosts AddAppsFragment, which reads its target from AddAppsFragment.WHICH_ADD and IS_FOLDER.
 */
public class AddAppsWrapper extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_apps_wrapper);
        // On recreation the fragment manager restores the fragment itself, so adding only when
        // savedInstanceState is null keeps one copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_lay, new AddAppsFragment())
                    .commit();
        }
    }
}
