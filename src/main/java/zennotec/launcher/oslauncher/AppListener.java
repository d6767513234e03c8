package zennotec.launcher.oslauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Registered by MainActivity for packages added and removed: reloads the apps, every home page and
 * the dock.
 */
public class AppListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.loadPackages(context);
        ArrayList<String> frames = Constants.getHomePagesList(context);
        for (int i = 0; i < frames.size(); i++) {
            ApplyChanges.sendMessageHomePage(context, frames.get(i));
        }
        ApplyChanges.LOAD_DOCK_FRAG(context);
    }
}
