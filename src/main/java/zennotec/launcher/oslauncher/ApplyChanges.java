/*
 * Sends in-process broadcasts that tell other parts of the launcher to reload. Each send wraps an
 * action string in an otherwise empty Intent and posts it through LocalBroadcastManager, so only
 * receivers in this app registered for that exact action get it. Each named method sends the
 * constant of the same name, while sendMessageHomePage sends any tag it is given.
 */
package zennotec.launcher.oslauncher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ApplyChanges {
    /**
     * Broadcast action strings; each value equals its constant's name, and a receiver must
     * register an IntentFilter with the same string.
     */
    public static final String LOAD_DOCK_FRAG = "LOAD_DOCK_FRAG";
    public static final String LOAD_MAIN_ACTIVITY = "LOAD_MAIN_ACTIVITY";
    public static final String LOAD_CATEGORY_PAGE = "LOAD_CATEGORY_PAGE";
    public static final String LOAD_NEWS_FRAG = "LOAD_NEWS_FRAG";
    public static final String LOAD_RELOAD_FOLDER = "LOAD_RELOAD_FOLDER";
    public static final String LOAD_MAIN_ACTIVITY_THEME = "LOAD_MAIN_ACTIVITY_THEME";

    /**
     * A receiver gets this message only if it registered for the tag string itself; AppLockerPass
     * calls it once per home page tag.
     */
    public static void sendMessageHomePage(Context context, String tag){
        // The tag is used as the broadcast action
        Intent intent = new Intent(tag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Same pattern for each method below: log, then broadcast the matching constant.
     */
    public static void LOAD_CATEGORY_PAGE(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_CATEGORY_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_MAIN_ACTIVITY_THEME(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_MAIN_ACTIVITY_THEME);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void LOAD_NEWS_FRAG(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_NEWS_FRAG);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_RELOAD_FOLDER(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_RELOAD_FOLDER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_DOCK_FRAG(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_DOCK_FRAG);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void LOAD_MAIN_ACTIVITY(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_MAIN_ACTIVITY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
