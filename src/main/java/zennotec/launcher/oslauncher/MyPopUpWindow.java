/*
 * Builds and shows the long-press menu for an app icon as a single shared PopupWindow, anchored at
 * a touch point and grown from scale zero. When onlyDeleteOption is set, the menu has one row that
 * blanks the icon's home-screen slot. Otherwise it lists up to five of the app's launcher
 * shortcuts, followed by rows for home, lock or unlock, hide, dock, app info, a remove row chosen
 * by the calling list, and uninstall. Row clicks write the changed list through ArrayHelper and
 * then refresh the screen, either with a local broadcast or an ApplyChanges call, and dismiss the
 * menu. The static widht and isApplocked are set at the start of each showPopApp call and read
 * later by addItemSettings and the lock row's click handler.
 */
package zennotec.launcher.oslauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so only one menu exists at a time; each new showPopApp call dismisses the
 * menu that is already showing before it creates a new one.
 */
public class MyPopUpWindow {
    /**
     * Shared by every click handler here and by hidePopUpView; it is replaced on each call, so a
     * handler dismisses whichever menu is current.
     */
    public static PopupWindow popupWindowApp = null;
    /**
     * Height of one menu row as a percent of the portrait screen height; both addItemSettings and
     * the popup height sum use it.
     */
    private static int box_height = 5;
    /**
     * Row width as a percent of the portrait screen width: 30 on tablets, 50 otherwise. showPopApp
     * sets it before it builds any row.
     */
    private static int widht = 50;
    /**
     * isApplocked holds the lock state of the package from the most recent showPopApp call; the
     * lock row reads it only when that row is clicked.
     */
    private static boolean spaceAvailable, isApplocked;


    /**
     * Does nothing when no menu has been shown yet or the current one is already closed.
     */
    public static void hidePopUpView() {
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }
    }

    /**
     * X and Y are the screen position of the menu's top-left corner, and view is the anchor that
     * showAtLocation needs. position is the item's index in whichever list the caller came from:
     * home page, folder, dock or category. The boolean flags decide which rows appear and whether
     * the popup can take focus.
     */
    public static void showPopApp(final Activity activitiy, final View view, final int position, float X, float Y, final String pack, final String activity, final String userHandle, final boolean onHomeScreen, final boolean adapterCategory, final boolean adapterIsDock, final boolean folderAdapter, final boolean onlyDeleteOption, final View.OnDragListener onDragListener) {

        // Must run before any addItemSettings call, because that method reads widht when it sizes
        // each row.
        if (MainActivity.isTab(activitiy)) {
            widht = 30;
        } else {
            widht = 50;
        }


        // The current screen size, as it is now, is used only for the edge checks that move the
        // menu back onscreen.
        int width_disp = activitiy.getResources().getDisplayMetrics().widthPixels;
        int height_disp = activitiy.getResources().getDisplayMetrics().heightPixels;

        final int actual_width, actual_height;

        // In landscape, width and height are swapped, so actual_width is always the portrait
        // width. On a 1080x2340 screen turned sideways, actual_width stays 1080 and actual_height
        // stays 2340. This keeps popup sizes the same in both orientations. The edge checks use
        // the screen as it is now, width_disp by height_disp.
        if (activitiy.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actual_width = activitiy.getResources().getDisplayMetrics().heightPixels;
            actual_height = activitiy.getResources().getDisplayMetrics().widthPixels;
        } else {
            actual_width = activitiy.getResources().getDisplayMetrics().widthPixels;
            actual_height = activitiy.getResources().getDisplayMetrics().heightPixels;
        }


        // Closes the soft keyboard so that it does not cover the menu or take input from it.
        Constants.hideKeyboard(activitiy);

        // In the full menu, relativeLayout wraps main_ll and becomes the popup content. The
        // delete-only menu uses main_ll directly.
        final RelativeLayout relativeLayout = new RelativeLayout(activitiy);
        final LinearLayout main_ll = new LinearLayout(activitiy);

        // Reassigned in both branches below, so this initial true value is never the one passed to
        // the PopupWindow.
        boolean focusable = true;
        int popup_width, popup_height;


        // The delete-only branch shows a single Remove row and nothing else.
        if (onlyDeleteOption) {


            LinearLayout sub_ll;

            if (Constants.isThemeLight(activitiy)) {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null), R.string.remove_str);

            } else {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon_white, null), R.string.remove_str);
            }


            // Only one child, so the popup height below works out to one row height.
            main_ll.addView(sub_ll);
            main_ll.setGravity(Gravity.CENTER);

            // Rounded background in a light or dark tone to match the theme. The radius here is 1%
            // of the portrait width, for example 10 px on a 1080-wide screen.
            GradientDrawable gradientDrawable = new GradientDrawable();


            if (Constants.isThemeLight(activitiy)) {
                gradientDrawable.setColor(Color.parseColor("#fbfbfb"));
            } else {
                gradientDrawable.setColor(Color.parseColor("#292929"));
            }

            gradientDrawable.setCornerRadius((actual_width / 100));


            main_ll.setBackground(gradientDrawable);


            // Writes Constants.EMPTY_BOX into the slot instead of removing the entry, so that the
            // other icons on the page keep their indexes. The broadcast then asks the home page to
            // redraw.
            sub_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // REMOVE FROM HOME SCREEN


                        ArrayHelper ah = new ArrayHelper(activitiy);
                        ArrayList<String> strings = ah.getArray(MainActivity.CURRENT_HOME_PAGE);
                        strings.set(position, Constants.EMPTY_BOX);
                        ah.saveArray(MainActivity.CURRENT_HOME_PAGE, strings);
                        sendMessageHomeApp(activitiy);

                        popupWindowApp.dismiss();


                }
            });


//            DISPLAY REMOVE OPTION ONLY


            popup_width = (actual_width * 55) / 100;
            // The height is the row count times one row height. On a 2340-pixel-high portrait
            // screen, one row is 2340*5/100 = 117 px.
            popup_height = main_ll.getChildCount() * (((actual_height * box_height) / 100));

            main_ll.setOrientation(LinearLayout.VERTICAL);
            main_ll.setLayoutParams(new ViewGroup.LayoutParams(popup_width, popup_height));
            //default width and height of PopUp Menu animation

            main_ll.setPivotX(0);
            // Pivot (0,0) grows the menu from its top-left corner. The edge checks below move the
            // pivot when they shift the menu.
            main_ll.setPivotY(0);

            // Moves the menu left by 40% of the portrait width when it would run past the right
            // edge. With a width of 1080 and X = 800, 800 + 432 exceeds 1080, so X becomes 368.
            if (X + ((actual_width * 40) / 100) > width_disp) {
                X = X - ((actual_width * 40) / 100);
                main_ll.setPivotX(actual_width);
            }

            // Flips the menu above the touch point when it would run past the bottom. With Y =
            // 2100 and a height of 117 on a 2340-high screen, Y becomes 1983.
            if (Y + (popup_height) > height_disp) {
                Y = Y - (popup_height);
                main_ll.setPivotY(actual_height);
            }


            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // The popup is not focusable when it comes from the home screen or a category list; it
            // is focusable only from other callers.
            focusable = !onHomeScreen;
            if (adapterCategory) {
                focusable = false;
            }
            popupWindowApp = new PopupWindow(main_ll, popup_width, popup_height, focusable);

            // Gravity TOP|START makes X and Y absolute offsets from the window's top-left corner.
            // The anchor view only supplies the window token.
            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) X, (int) Y);

            // Starting at scale zero and animating both axes to 1 over 300 ms makes the menu grow
            // out from the pivot set above. Both animate() calls return the same
            // ViewPropertyAnimator, so the two axes run together.
            main_ll.setScaleY(0);
            main_ll.setScaleX(0);

            main_ll.animate().scaleX(1).setDuration(300);
            main_ll.animate().scaleY(1).setDuration(300);

            //PopUp Menu animation ends here


        } else {


//            MAIN UI FOR ALL DIALOGs


            LinearLayout sub_ll;

            // The full menu uses a larger corner radius of 3% of the portrait width, for example
            // 32 px at a width of 1080.
            final GradientDrawable gradientDrawable = new GradientDrawable();


            if (Constants.isThemeLight(activitiy)) {
                gradientDrawable.setColor(Color.parseColor("#fbfbfb"));
            } else {
                gradientDrawable.setColor(Color.parseColor("#292929"));
            }

            gradientDrawable.setCornerRadius((actual_width * 3 / 100));


            main_ll.setBackground(gradientDrawable);

            // Decides both whether shortcuts are queried and whether the lock row reads Lock or
            // Unlock.
            if (Constants.getLockedList(activitiy).contains(pack)) {
                isApplocked = true;
            } else {
                isApplocked = false;
            }


//            SHORT CUT DRAWING AND HANDLING

            if (!isApplocked && LauncherUtils.isLauncherDefault(activitiy)) {

                // Shortcut rows are built only for an unlocked app while this launcher is the
                // default, because the platform returns shortcuts only to the default launcher.
                LauncherApps launcherApps = (LauncherApps) activitiy.getSystemService(Context.LAUNCHER_APPS_SERVICE);

                List<ShortcutInfo> sis = new ArrayList<>();


                try {

                    // The shortcut query API exists from API 25 onward. On older devices the menu
                    // starts directly with the standard rows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {


                        String userProvidedPackage = pack;
                        int flags = PackageManager.GET_META_DATA;
                        PackageManager pm = activitiy.getPackageManager();
                        // Gets the package's uid so that its user profile can be derived. An
                        // unknown package throws NameNotFoundException, which skips every shortcut
                        // row.
                        int uid = pm.getPackageUid(userProvidedPackage, flags);
                        UserHandle userHandleR = UserHandle.getUserHandleForUid(uid);


                        // Asks for manifest, dynamic and pinned shortcuts of this one package in
                        // one query.
                        LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery()
                                .setPackage(userProvidedPackage)
                                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);


                        List<ShortcutInfo> shortcutInfoList =
                                launcherApps.getShortcuts(shortcutQuery, userHandleR);


                        if (shortcutInfoList != null) {

                            // Keeps at most the first five shortcuts by clearing the tail of the
                            // returned list. For example, seven shortcuts leave indexes 0 to 4.
                            if (shortcutInfoList.size() > 5) {

                                shortcutInfoList.subList(5, shortcutInfoList.size()).clear();

                            }


                            for (int x = 0; x < shortcutInfoList.size(); x++) {


                                final ShortcutInfo shortcutInfo = shortcutInfoList.get(x);

                                // Loads the icon at the display's own density so that it stays
                                // sharp at the row's icon size.
                                Drawable shortcutIcon = launcherApps.getShortcutIconDrawable(shortcutInfo, activitiy.getResources().getDisplayMetrics().densityDpi);


                                // Appending "" turns the CharSequence label into a String. A null
                                // label becomes the text "null".
                                final LinearLayout shortCutLL = Constants.addItemSettings2(activitiy, shortcutIcon, shortcutInfo.getShortLabel() + "");

                                main_ll.addView(shortCutLL);


                                shortCutLL.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Starts the shortcut in the user profile it belongs to,
                                        // then closes the menu.
                                        launcherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());

                                        if (popupWindowApp != null) {
                                            popupWindowApp.dismiss();
                                        }

                                    }
                                });
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // On failure the shortcut rows are left out, and the rest of the menu is still
                    // built and shown.
                    e.printStackTrace();
                }
            }


//            SWITCH TO ANOTHER APP ACTION BUTTON

            sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_outline_swap_horiz_24, null), R.string.change_app);


//            ADD APP TO HOME SCREEN
            sub_ll = addItemSettings(activitiy, Constants.isThemeLight(activitiy) ? ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_home_24, null) : ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_home_24_white, null), R.string.add_to_home);

            // The Add to home row only appears for icons that are not already on the home screen.
            if (!onHomeScreen) {


                main_ll.addView(sub_ll);

                sub_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds the app through AllAppsFragment, then broadcasts so the home page
                        // reloads and shows it.
                        AllAppsFragment.addAppToHome(activitiy, pack, activity, userHandle);
                        sendMessageHomeApp(activitiy);
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                    }
                });
            }



//           LOCK APP OPTION
            if (isApplocked) {
                // Picks the Unlock row for a locked package and the Lock row otherwise, with an
                // icon that matches the theme.
                if (Constants.isThemeLight(activitiy)) {
                    sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_unlock, null), R.string.unlock_str);
                } else {
                    sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_unlock_white, null), R.string.unlock_str);
                }
                // Taken together with the getParent check below, the row is added exactly once,
                // whether or not onHomeScreen is set.
                if (!onHomeScreen) {
                    main_ll.addView(sub_ll);
                }
                if (sub_ll.getParent() == null) {
                    main_ll.addView(sub_ll);
                }


            } else {
                if (Constants.isThemeLight(activitiy)) {
                    sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_lock, null), R.string.lock_str);
                } else {
                    sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_lock_white, null), R.string.lock_str);
                }
                if (!onHomeScreen) {
                    main_ll.addView(sub_ll);
                }
                if (sub_ll.getParent() == null) {
                    main_ll.addView(sub_ll);
                }
            }
            // Kept in a final local so the click handler set further down can refer to this row
            // after sub_ll is reused.
            final LinearLayout lockItem = sub_ll;


//            HIDE APP OPTION

            if (Constants.isThemeLight(activitiy)) {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon, null), R.string.hide_app_str);
            } else {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon_white, null), R.string.hide_app_str);
            }

            if (!onHomeScreen) {
                main_ll.addView(sub_ll);
            }
            if (sub_ll.getParent() == null) {
                main_ll.addView(sub_ll);
            }

            // Saved before sub_ll is reused, so the hide handler below is attached to this exact
            // row.
            final LinearLayout hideItem = sub_ll;


            //  ADD TO DOCK OPTION
            if (Constants.isThemeLight(activitiy)) {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pin_to_taskbar, null), R.string.add_to_dock);
            } else {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pin_to_taskbar_white, null), R.string.add_to_dock);
            }

            // Same once-only add as the lock row, so Add to dock shows in every full menu.
            if (!onHomeScreen) {
                main_ll.addView(sub_ll);
            }
            if (sub_ll.getParent() == null) {
                main_ll.addView(sub_ll);
            }
            final LinearLayout dockItem = sub_ll;

            dockItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PackageManager pm = activitiy.getApplicationContext().getPackageManager();
                    ApplicationInfo ai = null;
                    try {
                        ai = pm.getApplicationInfo(pack, 0);
                    } catch (final PackageManager.NameNotFoundException e) {

                    }

                    String appName = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "(unknown)");
                    // The dock entry format is TAG_APP//package//activity//userHandle. The same
                    // "//" separator is split on elsewhere to read list names.
                    String save_item = Constants.TAG_APP + "//" + pack + "//" + activity + "//" +
                            userHandle;

                    // Appends the entry to the end of the saved dock list. An app that is already
                    // docked gets a second entry.
                    ArrayHelper ah = new ArrayHelper(activitiy);
                    ArrayList<String> string_arrll = ah.getArray(DockFrag.DOCK_APPS_LIST);

                    string_arrll.add(save_item);

                    ah.saveArray(DockFrag.DOCK_APPS_LIST, string_arrll);
                    // Reloads the dock fragment so that the new entry is drawn.
                    ApplyChanges.LOAD_DOCK_FRAG(activitiy);

                    if (popupWindowApp != null) {
                        popupWindowApp.dismiss();
                    }


                }
            });


            // APP INFO OPTION

            if (Constants.isThemeLight(activitiy)) {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_info_24_black, null), R.string.app_info);
            } else {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_info_whire, null), R.string.app_info);
            }

            if (!onHomeScreen) {
                main_ll.addView(sub_ll);
            }
            if (sub_ll.getParent() == null) {
                main_ll.addView(sub_ll);
            }

            final LinearLayout appInfoItem = sub_ll;

            // REMOVED APP FROM ANY LIST OPTION

            if (Constants.isThemeLight(activitiy)) {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(),R.drawable.pop_ic_baseline_remove_line, null), R.string.remove_str);
            } else {
                sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_remove_line_white, null), R.string.remove_str);
            }

            // One Remove row is built, and its handler depends on which list the menu came from:
            // home page, open folder, dock or category.
            if (onHomeScreen) {
                main_ll.addView(sub_ll);

                sub_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REMOVE FROM HOME SCREEN

                        ArrayHelper ah = new ArrayHelper(activitiy);
                        // Blanks the slot with EMPTY_BOX instead of removing it, so the other home
                        // icons keep their grid positions.
                        ArrayList<String> strings = ah.getArray(MainActivity.CURRENT_HOME_PAGE);
                        strings.set(position, Constants.EMPTY_BOX);
                        ah.saveArray(MainActivity.CURRENT_HOME_PAGE, strings);
                        sendMessageHomeApp(activitiy);

                        popupWindowApp.dismiss();
                    }
                });
            }


            // Inside an open folder, position indexes the folder's own list and not the home page.
            if (folderAdapter) {
                main_ll.addView(sub_ll);

                sub_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REMOVE FROM OPEN FOLDER


                        int positionInside = HomeFragment.folderOpenPosition;
                        // The folder's entry on the home page is found through
                        // HomeFragment.folderOpenPosition.
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        String HOME_PAGE_FOLDER_ITEM = arrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE).get(positionInside);

                        // Field 1 of the "//"-split entry is the name under which the folder's
                        // item list is saved.
                        String[] splitString = HOME_PAGE_FOLDER_ITEM.split("//");
                        String LISTL_NAME = splitString[1];

                        ArrayHelper arrayHelper1 = new ArrayHelper(activitiy);
                        ArrayList<String> FOLDER_ARRAY_ITEMS = arrayHelper1.getArray(LISTL_NAME);

                        // remove(int) removes by index, so later items in the folder shift down by
                        // one.
                        FOLDER_ARRAY_ITEMS.remove(position);
                        arrayHelper1.saveArray(LISTL_NAME, FOLDER_ARRAY_ITEMS);
                        ApplyChanges.LOAD_RELOAD_FOLDER(activitiy);
                        popupWindowApp.dismiss();
                    }
                });
            }


            // Dock removal drops the entry by index, so later dock icons move up, and then the
            // dock fragment is reloaded.
            if (adapterIsDock) {
                main_ll.addView(sub_ll);

                sub_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REMOVE FROM DOCK


                        ArrayHelper ah = new ArrayHelper(activitiy);
                        ArrayList<String> strings = ah.getArray(DockFrag.DOCK_APPS_LIST);

                        strings.remove(position);
                        ah.saveArray(DockFrag.DOCK_APPS_LIST, strings);
                        ApplyChanges.LOAD_DOCK_FRAG(activitiy);


                        popupWindowApp.dismiss();
                    }
                });
            }


            // Category removal changes CategoryFragment's in-memory list and then saves that same
            // list, so the two stay in step.
            if (adapterCategory) {

                main_ll.addView(sub_ll);

                sub_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REMOVE FROM CATEGORY


                        ArrayHelper ah = new ArrayHelper(activitiy);
                        CategoryFragment.categoryApps.remove(position);

                        ah.saveArray(CategoryFragment.MAIN_CAT_LIST, CategoryFragment.categoryApps);

                        ApplyChanges.LOAD_CATEGORY_PAGE(activitiy);


                        popupWindowApp.dismiss();
                    }
                });


            }


            // UNINSTALL ITEM OPTION  _____________

            sub_ll = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_ic_baseline_delete_outline_24, null), R.string.uninstall_str);

            // The Uninstall row is added in every full menu, using the same once-only add as the
            // rows above.
            if (!onHomeScreen) {
                main_ll.addView(sub_ll);
            }
            if (sub_ll.getParent() == null) {
                main_ll.addView(sub_ll);
            }


            final LinearLayout uninstallItem = sub_ll;


            // The full menu is 54% of the portrait width, for example 583 px at a width of 1080,
            // or 34% on tablets.
            popup_width = (actual_width * 54) / 100;

            if (MainActivity.isTab(activitiy)) {
                popup_width = (actual_width * 34) / 100;
            }

            // The row count includes any shortcut rows. For example, two shortcuts plus six
            // standard rows give 8 × 117 = 936 px on a 2340-high screen.
            popup_height = main_ll.getChildCount() * (((actual_height * box_height) / 100));


            main_ll.setOrientation(LinearLayout.VERTICAL);
            main_ll.setGravity(Gravity.CENTER);
            main_ll.setLayoutParams(new ViewGroup.LayoutParams(popup_width, popup_height));
            //default width and height of PopUp Menu animation

            lockItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Waits 200 ms, then dismisses and opens AppLockerPass. Because isApplocked is
                    // static, it is read when the click runs, and it holds the value from the
                    // latest showPopApp call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }


                            // The to_do_lock extra tells AppLockerPass which action to take:
                            // "unlock_app" for a locked package, "lock_app" otherwise.
                            if (isApplocked) {
                                // FLAG_ACTIVITY_NEW_TASK lets the start work from the Activity
                                // passed in, and it is the same flag used for every AppLockerPass
                                // start.
                                Intent intent = new Intent(activitiy, AppLockerPass.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("package_name", pack);
                                intent.putExtra("to_do_lock", "unlock_app");
                                activitiy.startActivity(intent);


                            } else {


                                Intent intent = new Intent(activitiy, AppLockerPass.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("package_name", pack);
                                intent.putExtra("to_do_lock", "lock_app");
                                activitiy.startActivity(intent);


                            }


                        }
                    }, 200);
                }
            });

            // Hide dismisses at once, without the 200 ms delay, and continues only if
            // Constants.isItemPurchased is true. Otherwise it shows the purchase dialog.
            hideItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (popupWindowApp != null) {
                        popupWindowApp.dismiss();
                    }


                    if (!Constants.isItemPurchased(activitiy)) {
                        Constants.showPrimeDialog(activitiy);

                    } else {


                        Intent intent = new Intent(activitiy, AppLockerPass.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // For hiding, package_name carries package//activity, not just the
                        // package, so AppLockerPass gets both parts.
                        intent.putExtra("package_name", pack + "//" + activity);
                        intent.putExtra("to_do_lock", "hide_app");
                        activitiy.startActivity(intent);

                    }

                }
            });

            appInfoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // After 200 ms, the row's pressed background is cleared and the menu closed
                    // before the settings page opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appInfoItem.setBackgroundColor(0);

                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }


                            // Opens the app's own details page in system settings. If no activity
                            // handles that, it falls back to the general app list.
                            try {
                                //Open the specific App Info page:
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: URI scheme is how the details screen receives the
                                // package to show.
                                intent.setData(Uri.parse("package:" + pack));
                                activitiy.startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                //Open the generic Apps page:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                activitiy.startActivity(intent);

                            }


                        }
                    }, 200);

                }


            });

            uninstallItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Also delayed by 200 ms, then the row background is reset and the menu closed
                    // before Constants.uninstallApp runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            uninstallItem.setBackgroundColor(0);
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }

                            Constants.uninstallApp(activitiy, pack);

                        }
                    }, 200);
                }
            });


            //PopUp Menu animation Starting  here

            main_ll.setPivotX(0);
            // Same edge handling as the delete-only menu: shift left by 40% of the portrait width,
            // and up by the whole popup height, when the menu would leave the screen.
            main_ll.setPivotY(0);

            if (X + ((actual_width * 40) / 100) > width_disp) {
                X = X - ((actual_width * 40) / 100);
                main_ll.setPivotX(actual_width);
            }

            if (Y + (popup_height) > height_disp) {
                Y = Y - (popup_height);
                main_ll.setPivotY(actual_height);
            }


            // Closes any menu that is already showing before popupWindowApp is reassigned, so the
            // old one is not left open with no reference to it.
            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // The popup is not focusable when it is opened from the home screen, the dock, a
            // folder or a category list.
            if ((onHomeScreen) || adapterIsDock || folderAdapter || adapterCategory) {
                focusable = false;
            }

            // main_ll goes inside the RelativeLayout, and the popup is sized to the computed width
            // and height.
            relativeLayout.addView(main_ll);
            popupWindowApp = new PopupWindow(relativeLayout, popup_width, popup_height, focusable);

            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) X, (int) Y);

            // Same grow-from-pivot animation as the delete-only menu: scale 0 to 1 over 300 ms.
            main_ll.setScaleY(0);
            main_ll.setScaleX(0);

            main_ll.animate().scaleX(1).setDuration(300);
            main_ll.animate().scaleY(1).setDuration(300);

            //PopUp Menu animation ends here
        }


        // Both delayed tasks run after the 300 ms open animation. This one shows the pressed view
        // again for non-category callers, unless HomeFragment reports that a drag has started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!HomeFragment.drag_started && !adapterCategory) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }, 300);


        // The category counterpart shows the view again only for category callers, and only when
        // CategoryFragment has no drag in progress.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!CategoryFragment.drag_started && adapterCategory) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }, 300);


    }


    /**
     * Builds one horizontal menu row with an icon and a label. Its size comes from the static
     * widht and box_height, so showPopApp must set widht first.
     */
    private static LinearLayout addItemSettings(final Activity activity, Drawable icon, int names) {

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        int actual_width;
        int actual_height;

        // Uses the same portrait-based sizes as showPopApp so that rows match the popup height
        // computed there.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actual_width = activity.getResources().getDisplayMetrics().heightPixels;
            actual_height = activity.getResources().getDisplayMetrics().widthPixels;
        } else {
            actual_width = activity.getResources().getDisplayMetrics().widthPixels;
            actual_height = activity.getResources().getDisplayMetrics().heightPixels;
        }


        final Typeface typeface = Constants.getTypeface(activity);


        LinearLayout ll;

        ll = new LinearLayout(activity);
        // The row is widht% of the portrait width by box_height% of the portrait height. On a
        // 1080x2340 phone that is 540 by 117 px.
        ll.setLayoutParams(new LinearLayout.LayoutParams((widht * actual_width) / 100, ((actual_height * box_height) / 100)));
        // Side padding of 3% of the portrait width, for example 32 px, keeps the icon off the
        // rounded edge.
        ll.setPadding((actual_width * 3) / 100, 0, (actual_width * 3) / 100, 0);
        if (Constants.isThemeLight(activity)) {
            ll.setBackgroundResource(R.drawable.box_back);
        } else {
            ll.setBackgroundResource(R.drawable.box_back_black);
        }


        ImageView icon_ = new ImageView(activity);

        // Icons are square: 3% of the portrait width on tablets and 6% on phones, for example 64
        // px at a width of 1080.
        if (MainActivity.isTab(activity)) {
            icon_.setLayoutParams(new LinearLayout.LayoutParams((actual_width * 3) / 100, (actual_width * 3) / 100));
            icon_.setImageDrawable(icon);
        } else {

            icon_.setLayoutParams(new LinearLayout.LayoutParams((actual_width * 6) / 100, (actual_width * 6) / 100));
            icon_.setImageDrawable(icon);
        }


        TextView text = new TextView(activity);
        // The label wraps its content and sits 3% of the portrait width to the right of the icon.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins((actual_width * 3) / 100, 0, 0, 0);
        text.setLayoutParams(textLayoutParams);
        // names is a string resource id, so this call loads the localized text.
        text.setText(names);
        text.setTextColor(Constants.getTextColor(activity));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTypeface(typeface);
        ll.addView(icon_);
        ll.addView(text);

        // Gravity CENTER_VERTICAL lines up the icon and the label along the middle of the
        // fixed-height row.
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);


        return ll;
    }


    /**
     * Sends an in-process broadcast whose action is the current home page key. Receivers
     * registered for that action reload the home page.
     */
    private static void sendMessageHomeApp(Context context) {
        Intent intent = new Intent(MainActivity.CURRENT_HOME_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
