/*
 * Draws the dock as a row of icons built in code from the stored DOCK_APPS_LIST entries. loadDock
 * clears dock_lay and adds one ImageView for each valid entry, sized by MainActivity.iconSizeDock
 * and drawn with the current icon pack. The same method runs when the view is created and whenever
 * the local LOAD_DOCK_FRAG broadcast arrives. The receiver is registered only between onCreateView
 * and onDestroyView, so reloads happen only while dock_lay exists.
 */
package zennotec.launcher.oslauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The dock: one icon for each "TAG_APP//package//activity//user" entry of DOCK_APPS_LIST. Tap
 * launches the app, long press opens its popup with the remove-from-dock row.
 */
public class DockFrag extends Fragment {

    /**
     * The ArrayHelper key under which the dock's entries are stored.
     */
    public static String DOCK_APPS_LIST = "DOCK_APPS_LIST";

    Context context;
    LinearLayout dock_lay;

    /**
     * Any LOAD_DOCK_FRAG broadcast rebuilds the whole dock from storage.
     */
    private BroadcastReceiver reloadDock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDock();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dock_frag, container, false);
        dock_lay = view.findViewById(R.id.dock_lay);
        // Registered here and removed in onDestroyView, so loadDock never runs without a dock_lay
        // to fill.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadDock,
                new IntentFilter(ApplyChanges.LOAD_DOCK_FRAG));
        loadDock();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadDock);
    }

    void loadDock() {
        // Cleared first so that a reload replaces the icons instead of adding a second set.
        dock_lay.removeAllViews();
        ArrayList<String> dockApps = new ArrayHelper(context).getArray(DOCK_APPS_LIST);
        String iconPackStr = Constants.getIconPackStr(context);
        int size = MainActivity.iconSizeDock();
        for (int i = 0; i < dockApps.size(); i++) {
            // For example, "TAG//pkg//act//10" splits into 4 parts with user "10", and
            // "TAG//pkg//act" splits into 3 parts, so the user below becomes "0".
            String[] arr = dockApps.get(i).split("//");
            // Entries of packages no longer installed are skipped; the index stays the entry's
            // index in DOCK_APPS_LIST, which the popup's remove row uses.
            if (arr.length < 3 || !arr[0].equalsIgnoreCase(Constants.TAG_APP)
                    || !Constants.isPackageExisted(context, arr[1])) {
                continue;
            }
            final String pName = arr[1];
            final String lName = arr[2];
            // A missing, empty or zero user is the current user.
            final String userCode = arr.length > 3 ? arr[3] : "0";
            // Any other code is parsed as a decimal integer, and a non-numeric code makes parseInt
            // throw.
            final UserHandle userHandle = userCode.equals("0") ? null : Constants.getUserHandle(Integer.parseInt(userCode));
            // Copies the loop index into a final local so the long-press listener can use it.
            final int position = i;

            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each side gets an eighth of the icon size; a 96 px icon has 12 px on every side, so
            // it takes a 120 px slot.
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            icon.setLayoutParams(params);
            icon.setImageDrawable(Constants.getAppIcon(context, pName, lName, iconPackStr));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchApp.launcheActivity(context, pName, lName, userHandle, v);
                }
            });
            icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getActivity() != null) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Passes the raw user code string rather than the resolved handle, along
                        // with the entry's index in DOCK_APPS_LIST.
                        MyPopUpWindow.showPopApp(getActivity(), v, position, location[0], location[1], pName, lName, userCode, false, false, true, false, false, null);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // launch the app.
                    return true;
                }
            });
            dock_lay.addView(icon);
        }
    }
}
