package zennotec.launcher.oslauncher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One launchable activity, and the loader of all of them.
 */
public class PInfo {

    /**
     * Every launchable, not hidden activity of every profile, as last loaded by getPackages.
     */
    public static ArrayList<PInfo> apps = new ArrayList<>();

    private String appname = "";
    private String pname = "";
    private String launchName = "";
    private Drawable icon;
    private Long installDate = 0L;
    private int user_hash_code = 0;
    private UserHandle userHandle;

    public String getAppname() {
        return appname;
    }

    public String getPname() {
        return pname;
    }

    public String getLaunchName() {
        return launchName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Long getInstallDate() {
        return installDate;
    }

    public int getUser_hash_code() {
        return user_hash_code;
    }

    public UserHandle get_userHandle() {
        return userHandle;
    }

    /**
     * Loads the launchable activities of every profile, leaving out the hidden ones
     * ("package//activity" in HIDDEN_APPS_LIST), into PInfo.apps, and those plus the two built-in
     * entries into AllAppsFragment.allAppsList, sorted by name or newest install first. Then the
     * category page is rebuilt.
     */
    public void getPackages(final Context context) {
        ArrayList<PInfo> res = new ArrayList<>();
        ArrayList<String> hiddenList = Constants.getHiddenList(context);
        String iconPackStr = Constants.getIconPackStr(context);

        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (UserHandle user : userManager.getUserProfiles()) {
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                String pname = info.getComponentName().getPackageName();
                String launchName = info.getComponentName().getClassName();
                if (hiddenList.contains(pname + "//" + launchName)) {
                    continue;
                }
                PInfo newInfo = new PInfo();
                newInfo.appname = info.getLabel().toString();
                newInfo.pname = pname;
                newInfo.launchName = launchName;
                newInfo.installDate = info.getFirstInstallTime();
                newInfo.userHandle = user;
                newInfo.user_hash_code = user.hashCode();
                // Custom icons and the icon pack apply to the own profile; other profiles keep
                // their badged icon.
                if (user.equals(Process.myUserHandle())) {
                    newInfo.icon = Constants.getAppIcon(context, pname, launchName, iconPackStr);
                } else {
                    newInfo.icon = info.getBadgedIcon(0);
                }
                res.add(newInfo);
            }
        }
        apps = res;

        final ArrayList<PInfo> allApps = new ArrayList<>(res);
        allApps.add(builtIn(context, "#settings", R.string.settings_str, R.drawable.ic_outline_settings_24));
        allApps.add(builtIn(context, "#LiveWallaper", R.string.live_wallpaper, R.drawable.live_wallpaper));
        if (Constants.isAllAppsAlphabetic(context)) {
            Collections.sort(allApps, new Comparator<PInfo>() {
                @Override
                public int compare(PInfo o1, PInfo o2) {
                    return o1.getAppname().compareTo(o2.getAppname());
                }
            });
        } else {
            Collections.sort(allApps, new Comparator<PInfo>() {
                @Override
                public int compare(PInfo o1, PInfo o2) {
                    return o2.getInstallDate().compareTo(o1.getInstallDate());
                }
            });
        }

        // AllAppsFragment.onCreateView starts a new empty list, so while its view is not shown yet
        // the list is filled again once that view has been created.
        if (context instanceof FragmentActivity && (AllAppsFragment.allAppsRecyclerview == null
                || !AllAppsFragment.allAppsRecyclerview.isAttachedToWindow())) {
            final FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                    if (f instanceof AllAppsFragment) {
                        fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                        fillAllAppsList(context, allApps);
                    }
                }
            }, true);
        }
        fillAllAppsList(context, allApps);
    }

    private static void fillAllAppsList(Context context, ArrayList<PInfo> allApps) {
        if (AllAppsFragment.allAppsList != null) {
            AllAppsFragment.allAppsList.clear();
            AllAppsFragment.allAppsList.addAll(allApps);
            if (AllAppsFragment.allAppsAdapter != null) {
                AllAppsFragment.allAppsAdapter.notifyDataSetChanged();
            }
        }
        ApplyChanges.LOAD_CATEGORY_PAGE(context);
    }

    /**
     * An entry that LaunchApp opens as one of the launcher's own screens (it checks the package
     * name).
     */
    private static PInfo builtIn(Context context, String pname, int nameId, int iconId) {
        PInfo pInfo = new PInfo();
        pInfo.pname = pname;
        pInfo.appname = context.getString(nameId);
        pInfo.icon = ResourcesCompat.getDrawable(context.getResources(), iconId, null);
        return pInfo;
    }
}
