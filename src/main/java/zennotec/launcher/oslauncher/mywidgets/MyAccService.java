/*
 * Accessibility service used as a command bridge. Once connected, it listens for local broadcasts
 * with action "do_stuff" and turns their "key" extra into a system action. The keys home, recent,
 * back, notification, screenshot, power and lock are matched case-insensitively: "home" starts the
 * home screen activity and the others call performGlobalAction. Commands are handled only between
 * onServiceConnected and onDestroy, and accessibility events themselves are ignored.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyAccService extends AccessibilityService {

    @Override
     protected void onServiceConnected() {
        System.out.println("onServiceConnected");
        // LocalBroadcastManager delivers only broadcasts sent through it inside this app's
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("do_stuff"));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("key");
            // A broadcast without the extra is ignored, as is any key that matches none of the
            // checks below.
            if(key==null)
            {
                return;
            }
            if(key.equalsIgnoreCase("home"))
            {
                Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
                startHomescreen.addCategory(Intent.CATEGORY_HOME);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                startHomescreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startHomescreen);
            }

            if(key.equalsIgnoreCase("recent"))
            {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            }

            if(key.equalsIgnoreCase("back"))
            {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }

            if(key.equalsIgnoreCase("notification"))
            {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            }

            if(key.equalsIgnoreCase("screenshot"))
            {
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
            }
            if(key.equalsIgnoreCase("power"))
            {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            }
            if(key.equalsIgnoreCase("lock"))
            {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            }
        }
    };


}
