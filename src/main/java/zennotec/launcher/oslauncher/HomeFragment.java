/*
 * Shows one home page, keyed by its "parameter" argument, as a flexbox grid of app, folder and
 * empty-box cells built from the page's stored string list, with a separate layer of hosted app
 * widgets. Each cell's view id is its index in homeApps. The touch handlers, the long-press
 * runnable and onDrag find entries by that index, change the list, save it and call loadHomeApps
 * to rebuild every cell. Widgets keep their own stored list, which the move, resize and remove
 * controls from resizerShow edit. onAttach must run first, as it sets the context and the w and h
 * sizes.
 */
package zennotec.launcher.oslauncher;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.oslauncher.mywidgets.MyAccService;
import zennotec.launcher.oslauncher.settings.AddAppsWrapper;
import zennotec.launcher.oslauncher.settings.LiveWallpaperActivity;
import zennotec.launcher.oslauncher.settings.WallpaperActivity;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.leondzn.simpleanalogclock.SimpleAnalogClock;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own drag listener. The flexbox and every cell register this instance, so one onDrag
 * sees all drag events for the page and tells the views apart by their tag and their id.
 */
public class HomeFragment extends Fragment implements View.OnDragListener {
    ArrayHelper arrayHelper;
    /**
     * Cleared on each ACTION_DOWN and set once the finger moves more than 25 px from the down
     * point on either axis. When set, the following ACTION_UP neither launches the app nor opens
     * the folder.
     */
    boolean cancelLaunch = false;
    /**
     * Upper bound in ms for a press to count as a tap on ACTION_UP. A release at 600 ms or later
     * skips both the launch and the removal of the pending long-press callback.
     */
    int TIME_PRESSED = 600;
    /**
     * One timer drives every analog clock cell of the current build. loadHomeApps cancels and
     * clears it before rebuilding, and onDestroy cancels it as well.
     */
    Timer timer;
    Calendar calendar;
    Context context;
    String parameter;
    /**
     * In-memory copy of the page's entries. It stays index-aligned with the cell ids that
     * loadHomeApps assigns, so onDrag can swap and edit entries by the ids of the views involved.
     */
    ArrayList<String> homeApps;
    String iconPackStr;
    Typeface typeface;
    TextView which_ad,dummy_text;
    long startTime;
    long endtime;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on a cell. They drive the 25 px movement
     * check and are passed to the popup when the long press fires.
     */
    float initialX, initialY;
    ConstraintLayout mainLay;
    /**
     * Receives longPressRunnable on every cell ACTION_DOWN, delayed by Constants.LONG_PRESS_DELAY.
     * Movement, ACTION_CANCEL and a quick release remove it again before it can run.
     */
    Handler longPressHandler;
    boolean touchedNow = false;
    Runnable longPressRunnable;
    /**
     * Static, so every page fragment shares it. App cells set it true and folder cells set it
     * false on touch, and longPressRunnable reads it to pick the popup's last flag and the drag
     * tag.
     */
    public static boolean longPressApp = true;
    String lNameGlobal = "";
    /**
     * Package of the app cell touched last. It is static, so it keeps its value across page
     * instances and can be read outside this class.
     */
    public static String pNameGlobal = "";
    String userhandlecode;
    /**
     * Index in homeApps of the cell touched last, handed to the popup when the long press fires.
     */
    int locationGLobal = 0;
    RelativeLayout home_widget_lay;
    /**
     * Cell view that longPressRunnable drags. It is null until a cell is first touched, and each
     * touch sets it before the runnable is posted.
     */
    View viewGlobal = null;
    /**
     * Set only when usage access is missing and the access settings screen was opened. The next
     * onResume clears it and retries loadMostUsedApps once, if access is now granted.
     */
    boolean checkPopularApps = false;
    /**
     * Static. Set true by the first ACTION_DRAG_STARTED that any listener sees, and reset to false
     * just before a long press starts a new drag.
     */
    public static boolean drag_started;
    /**
     * Index of the folder cell last tapped open. onResume uses it after a folder rename to find
     * the entry it rewrites.
     */
    public static int folderOpenPosition;
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    Handler handler;
    Animation translateAnimation;
    /**
     * Static point of the folder cell last tapped open: its horizontal centre and a third of its
     * height, in the cell's parent coordinates. It is recorded before FolderActivity is started.
     */
    public static float tapLocX, tapLocY;
    /**
     * Page size in pixels, set in onAttach. Cell, widget and dialog sizes throughout are
     * percentages of these two values.
     */
    int h, w;
    /**
     * Stores the page key under "parameter". onCreate reads it back, and it names both the page's
     * stored list and the local broadcast action that reloads this page.
     */
    public static HomeFragment newInstance(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        HomeFragment pageFragment = new HomeFragment();
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    /**
     * Keeps the context because onCreate registers the reload receiver with it before any view
     * exists. It also fixes the w and h values that every layout below depends on.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // In landscape the two metrics are read crosswise, so w and h keep their portrait meaning.
        // For example, a 2340x1080 landscape display gives w = 1080 and h = 2340.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        if (getArguments() != null) {
            parameter = getArguments().getString("parameter");
            // The receiver listens for an action equal to the page key. A local broadcast with
            // that action therefore rebuilds only this page's cells, and onDestroy unregisters it.
            LocalBroadcastManager.getInstance(context).registerReceiver(reload_page,
                    new IntentFilter(parameter));
        }
        handler = new Handler();
        handler.postDelayed(runnable, 5000);
        longPressHandler = new Handler();
        // Fires after LONG_PRESS_DELAY unless the press was released or moved first. It shows the
        // cell popup, starts a system drag of viewGlobal and hides the original so only the shadow
        // shows. The tag written here is what onDrag matches to tell a dragged app from a dragged
        // folder.
        longPressRunnable = new Runnable() {
            @Override public void run() {
                // The two branches differ only in the popup's last boolean and the drag tag.
                // drag_started is cleared so the coming ACTION_DRAG_STARTED sets it afresh.
                if (longPressApp) {
                    drag_started = false;
                    if (getActivity() != null) {
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, true, false, false, false, false, HomeFragment.this);
                    }
                    MyDragShadowBuilder toutchShadow = new MyDragShadowBuilder(viewGlobal);
                    // Passing viewGlobal as local state lets onDrag reach the source cell through
                    // getLocalState, along with its id (the homeApps index) and its tag.
                    viewGlobal.startDrag(null, toutchShadow, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_APP_TAG);
                } else {
                    drag_started = false;
                    if (getActivity() != null) {
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, true, false, false, false, true, HomeFragment.this);
                    }
                    MyDragShadowBuilder toutchShadow = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, toutchShadow, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_FOLDER_TAG);
                }
            }
        };
    }

    /**
     * Releases what onCreate and loadHomeApps started: the reload receiver, and the clock timer,
     * whose thread would otherwise keep scheduling ticks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Consumes one-shot static flags held in Constants, clearing each before acting so a later
     * resume does not repeat it. The add-apps and add-folder flags are taken by whichever page
     * resumes first. The widget chooser waits for the page whose key equals
     * MainActivity.CURRENT_HOME_PAGE.
     */
    @Override
    public void onResume() {
        super.onResume();
        //# AUTO ADD APPS
        if (Constants.SHOW_APPS_ADD_DIALOG) {
            Constants.SHOW_APPS_ADD_DIALOG = false;
            showAddAppsDialog();
        }
        //# AUTO ADD FOLDER
        if (Constants.SHOW_FOLDER_ADD_DIALOG) {
            Constants.SHOW_FOLDER_ADD_DIALOG = false;
            showFolderAddDialog();
        }
        //# Load Widgets
        if (Constants.LOAD_WIDGET_CHOOSER && parameter.equals(MainActivity.CURRENT_HOME_PAGE)) {
            Constants.LOAD_WIDGET_CHOOSER = false;
            loadAllWidgets();
        }

        //# REFRESH MOST USED APPS
        if (checkPopularApps) {
            // Cleared before the access check, so the retry happens at most once. If access is
            // still missing, nothing is added and the settings screen is not reopened.
            checkPopularApps = false;
            if (Constants.isAccessGranted(context)) {
                loadMostUsedApps(context);
            }
        }
        // This fires after FolderActivity renames a folder. The entry at folderOpenPosition is
        // rewritten only if it is still a folder. The folder array id is kept, so the folder's
        // contents stay linked. Only the visible page handles it, since every page resumes.
        if (FolderActivity.folderNameChanged && parameter.equals(MainActivity.CURRENT_HOME_PAGE)) {
            FolderActivity.folderNameChanged = false;
            String newName = FolderActivity.newFolderName;
            ArrayList<String> arrayList = arrayHelper.getArray(parameter);
            String item = arrayList.get(folderOpenPosition);
            // Folder entries have the form tag//arrayId//name. With array id abc and new name
            // Work, the entry becomes TAG_FOLDER//abc//Work, while the folder's own list under abc
            // stays untouched.
            String[] arrApp = item.split("//");
            String tag = arrApp[0];
            if (tag.equalsIgnoreCase(Constants.TAG_FOLDER)) {
                String folderArrID = arrApp[1];
                String newItem = Constants.TAG_FOLDER + "//" + folderArrID + "//" + newName;
                arrayList.set(folderOpenPosition, newItem);
                arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, arrayList);
                loadHomeApps();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the page: the cell flexbox is created in code and added to mainLay, loadHomeApps
        // fills it, and loadWidgets fills the separate widget layer.
        View homeFrag = inflater.inflate(R.layout.home_fragment, container, false);
        homeApps = new ArrayList<>();
        // arrayHelper must exist before loadHomeApps and loadWidgets, which both read and save
        // through it.
        arrayHelper = new ArrayHelper(context);
        which_ad = homeFrag.findViewById(R.id.which_ad);
        dummy_text=homeFrag.findViewById(R.id.dummy_text);
        dummy_text.setVisibility(View.GONE);
        mainLay = homeFrag.findViewById(R.id.mainLay);
        home_widget_lay = homeFrag.findViewById(R.id.home_widget_lay);
        flexboxLayout = new FlexboxLayout(context);
        // Cells flow down in columns and wrap to a new column when one is full. Wrap-reverse
        // places the wrapped columns from the cross-axis end, as flexbox defines it.
        flexboxLayout.setFlexWrap(FlexWrap.WRAP_REVERSE);
        flexboxLayout.setFlexDirection(FlexDirection.COLUMN);
        flexboxLayout.setAlignItems(AlignItems.CENTER);
        flexboxLayout.setAlignContent(AlignContent.FLEX_START);
        flexboxLayout.setJustifyContent(JustifyContent.FLEX_START);
        // The flexbox receives drag events too. No tag is set on it in this class, so none of the
        // drop cases match there: a drop between cells only resets the stored start point.
        flexboxLayout.setOnDragListener(this::onDrag);
        which_ad.setVisibility(View.GONE);
        dummy_text.setText(parameter);
        GestureSwipeListenerApps myTap = new GestureSwipeListenerApps(context);
        GestureDetector gestureDetectorApps = new GestureDetector(context, myTap);
        // Returns true so the whole gesture on the page background reaches the detector. Cells
        // with their own touch listeners consume their touches, so background and empty-box
        // touches land here.
        flexboxLayout.setOnTouchListener(new View.OnTouchListener() {
                                             @Override
                                             public boolean onTouch(View v, MotionEvent event) {
                                                 gestureDetectorApps.onTouchEvent(event);
                                                 return true;
                                             }
                                         }
        );
        mainLay.addView(flexboxLayout);
        loadHomeApps();
        //Add widgets
        loadWidgets();

        return homeFrag;
    }
    /**
     * Widget entries in stored order. The list index is the pos captured by each widget's
     * listeners, so any removal must be followed by loadWidgets to capture fresh indexes.
     */
    ArrayList<String> homeWidgets = new ArrayList<>();

    void loadWidgets() {
        // Reads the list stored under "TAG_WIDGETS_ARRAY_" plus the page key. Only entries whose
        // first field is TAG_WIDGET produce a view, but each one receives its position in the
        // whole list as pos.
        homeWidgets = arrayHelper.getArray("TAG_WIDGETS_ARRAY_" + parameter);
        home_widget_lay.removeAllViews();
        // Moves the widget layer to the top of its parent's child order, so it draws over its
        // siblings.
        home_widget_lay.bringToFront();
        for (int i = 0; i < homeWidgets.size(); i++) {
            String name = homeWidgets.get(i);
            String[] arr = name.split("//");
            if (arr[0].equalsIgnoreCase(Constants.TAG_WIDGET)) {
                // The second field is the id that createWidget stored. parseInt throws if that
                // field is not a number.
                int widgetId = Integer.parseInt(arr[1]);
                addWidgetToHome(widgetId, i);
            }
        }
    }
    /**
     * Creates the host view for an already bound widget id and wraps it in its own RelativeLayout.
     * The wrapper, not the host view, is what gets moved and resized. A long press on either opens
     * the editor for this pos and id.
     */
    private void addWidgetToHome(int appWidgetId, int pos) {
        // While the application-wide widget manager or host is unset, this does nothing: the entry
        // stays stored but has no view.
        if (MyApplication.mAppWidgetManager != null && MyApplication.mAppWidgetHost != null) {
            Log.d("appWidgetId", "addWidgetToHome: " + appWidgetId);
            AppWidgetProviderInfo appWidget = MyApplication.mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            final WidgetView appWidgetHostView = (WidgetView) MyApplication.mAppWidgetHost.createView(context.getApplicationContext(), appWidgetId, appWidget);
            appWidgetHostView.setAppWidget(appWidgetId, appWidget);
            RelativeLayout myWidgetLay = new RelativeLayout(context);
            // The first size is half of w by a fifth of h, 540x468 on a 1080x2340 screen. It is
            // replaced below by the stored or default values.
            myWidgetLay.setLayoutParams(new RelativeLayout.LayoutParams(w * 50 / 100, h * 20 / 100));
            myWidgetLay.addView(appWidgetHostView);
            home_widget_lay.addView(myWidgetLay);
            appWidgetHostView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            appWidgetHostView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    resizerShow(myWidgetLay, appWidgetHostView, pos, appWidgetId);
                    return true;
                }
            });

            myWidgetLay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    resizerShow(myWidgetLay, appWidgetHostView, pos, appWidgetId);
                    return true;
                }
            });
            // Defaults when no LOC or SIZE fields are stored: x at 5% of w, y at 0, and a size of
            // 50% of w by 30% of w. With w = 1080 that is x 54 and a 540x324 box.
            String item = homeWidgets.get(pos);
            String[] arr = item.split("//");
            float widgetX = w * 5 / 100;
            float widgetY = 0;
            int widgetWidth = w * 50 / 100;
            int widgetHeight = w * 30 / 100;
            // later entries override earlier ones, so the last saved location and size win
            for (int i = 0; i < arr.length; i++) {
                String f = arr[i];
                if (f.startsWith("LOC_X_")) {
                    widgetX = Float.parseFloat(f.replace("LOC_X_", ""));
                } else if (f.startsWith("LOC_Y_")) {
                    widgetY = Float.parseFloat(f.replace("LOC_Y_", ""));
                } else if (f.startsWith("SIZE_X_")) {
                    widgetWidth = Integer.parseInt(f.replace("SIZE_X_", ""));
                } else if (f.startsWith("SIZE_Y_")) {
                    widgetHeight = Integer.parseInt(f.replace("SIZE_Y_", ""));
                }
            }
            myWidgetLay.setX(widgetX);
            myWidgetLay.setY(widgetY);
            myWidgetLay.setLayoutParams(new RelativeLayout.LayoutParams(widgetWidth, widgetHeight));
        }
    }

    /**
     * Static, so the gesture listener and resizerShow can close the editor of whichever widget has
     * it open. The widget is found through the Constants fields that resizerShow fills, and
     * resizerShow calls this first, so at most one editor is open at a time.
     */
    public static void removeResizerVIew() {
        if (Constants.WIDGET_LONG_CLICK) {
            Constants.WIDGET_LONG_CLICK = false;
            Constants.WIDGET_LONG_CLICK_LAY.setBackgroundColor(Color.TRANSPARENT);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW2);
        }
    }

    /**
     * Offset between the handle's position and the raw touch on ACTION_DOWN, so the handle follows
     * the finger without jumping.
     */
    float dXResize = 0, dYResize = 0;

    /**
     * Puts one widget into edit mode. It closes any other editor and pulses the host view. It then
     * adds a full-size translucent overlay with a close icon, for moving and deleting, and a
     * corner handle for resizing. Each edit appends LOC or SIZE fields to the widget's stored
     * entry and saves it, and addWidgetToHome applies the last of each pair.
     */
    void resizerShow(RelativeLayout myWidgetLay, WidgetView appWidgetHostView, int pos, int id) {
        // These locals hold the current display metrics and shadow the fields. The touch bounds
        // below use them, while sizes written with this. use the portrait-oriented fields.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        removeResizerVIew();
        // Shrinks the host view to 90% over 200 ms and restores full scale in the end action, as a
        // cue that edit mode has begun.
        appWidgetHostView.animate().scaleX(0.9f).setDuration(200);
        appWidgetHostView.animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                appWidgetHostView.animate().scaleX(1f);
                appWidgetHostView.animate().scaleY(1f);
            }
        }).scaleY(0.9f).setDuration(200);
        ImageView resizeHandle = new ImageView(context);
        // The handle is a square 10% of w on each side (108 px at w = 1080), pinned to the
        // wrapper's bottom end corner, with 2% padding (21 px).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.w * 10 / 100, this.w * 10 / 100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resizeHandle.setLayoutParams(layoutParams);
        resizeHandle.setImageResource(R.drawable.ic_widget_resize);
        resizeHandle.setPadding(this.w * 2 / 100, this.w * 2 / 100, this.w * 2 / 100, this.w * 2 / 100);
        resizeHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the page pager from taking the handle drag as a page swipe.
                        // ACTION_UP and ACTION_CANCEL allow it again.
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        // With the handle at x 432 and the finger at raw x 600, dXResize is -168,
                        // so later moves place the handle at raw x - 168.
                        dXResize = v.getX() - event.getRawX();
                        dYResize = v.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float loc_x = event.getRawX() + dXResize;
                        float loc_y = event.getRawY() + dYResize;
                        // Ignores positions that would shrink the widget below about 12% of width
                        // across or 5% of height down.
                        if (loc_x > w * 12 / 100 && loc_y > h * 5 / 100) {
                            v.animate().x(loc_x).y(loc_y).setDuration(0).start();
                            // The new size is the handle's new position plus one handle length, so
                            // the handle stays in the bottom end corner. A handle x of 500 with w
                            // = 1080 gives a width of 608.
                            int width = (int) (event.getRawX() + dXResize) + w * 10 / 100;
                            int height = (int) (event.getRawY() + dYResize) + w * 10 / 100;
                            myWidgetLay.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        //used Save to Preferences
                        String item = homeWidgets.get(pos);
                        String newItem = item + "//SIZE_X_" + myWidgetLay.getWidth() + "//SIZE_Y_" + myWidgetLay.getHeight();
                        homeWidgets.set(pos, newItem);
                        arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, homeWidgets);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                    // Other actions are not consumed, so they go on to the views below the handle.
                    default:
                        return false;
                }
                return true;
            }
        });
        // Covers the whole wrapper, so drags move the wrapper instead of reaching the widget's own
        // views.
        RelativeLayout moveOverlay = new RelativeLayout(context);
        moveOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        moveOverlay.setOnTouchListener(new View.OnTouchListener() {
            private float dx;
            private float dy;
            private long startClickTime;
            private final int MAX_CLICK_DURATION = 300;
            private float initialTouchX;
            private float initialTouchY;
            private float initialX;
            private float initialY;
            private final int MAX_CLICK_DISTANCE = 5;
            private float downX, downY, upX, upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        myWidgetLay.clearAnimation();
                        myWidgetLay.setAlpha(1.0f);
                        if (handler != null) handler.removeCallbacks(runnable);
                        // Stores both the wrapper's start position and the finger's raw start, so
                        // each move sets position = start + finger travel.
                        initialX = myWidgetLay.getX();
                        initialY = myWidgetLay.getY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        downX = event.getX();
                        downY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        dx = upX - downX;
                        dy = upY - downY;
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        float myLocX = myWidgetLay.getX();
                        float myLocY = myWidgetLay.getY();
                        // Appends the position where the wrapper ended. As with the size fields,
                        // the last LOC pair wins when addWidgetToHome parses the entry. A tap
                        // without movement saves the unchanged position too.
                        String item = homeWidgets.get(pos);
                        String newItem = item + "//LOC_X_" + myLocX + "//LOC_Y_" + myLocY;
                        homeWidgets.set(pos, newItem);
                        arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, homeWidgets);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: the wrapper starts at x 54 and the finger moves 100 px right,
                        // giving x = 154. A value at or past 0 or the far edge minus the wrapper
                        // size leaves that axis where it was, so the widget stays fully on screen.
                        float x = initialX + (int) (event.getRawX() - initialTouchX);
                        float y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (x > 0 && x < w - myWidgetLay.getWidth()) {
                            myWidgetLay.setX(x);
                        }
                        if (y > 0 && y < h - myWidgetLay.getHeight()) {
                            myWidgetLay.setY(y);
                        }
                        return true;
                    // Falls through to return false after releasing the pager.
                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // The close icon is a square 10% of w on each side, at the overlay's top end corner.
        ImageView removeIcon = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(this.w * 10 / 100, this.w * 10 / 100);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
        removeIcon.setLayoutParams(layoutParams2);
        removeIcon.setImageResource(R.drawable.ic_baseline_close_white);
        removeIcon.setPadding(this.w * 2 / 100, this.w * 2 / 100, this.w * 2 / 100, this.w * 2 / 100);
        moveOverlay.addView(removeIcon);
        // Deletes the entry at pos, saves the list, frees the id with the widget host and rebuilds
        // the layer. The rebuild is needed because the remaining widgets captured their old
        // indexes.
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.mAppWidgetHost != null) {
                    removeIcon.setVisibility(View.GONE);
                    homeWidgets.remove(pos);
                    arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, homeWidgets);
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(id);
                    home_widget_lay.removeView(myWidgetLay);
                    loadWidgets();
                }
            }
        });
        // The handle is added after the overlay so it lies on top and gets its own touches.
        myWidgetLay.addView(moveOverlay);
        myWidgetLay.addView(resizeHandle);

        // A translucent dark fill with a light border marks edit mode. The border is w/200 wide, 5
        // px at w = 1080.
        GradientDrawable overlayBackground = new GradientDrawable();
        overlayBackground.setColor(Color.parseColor("#50000000"));
        overlayBackground.setStroke(w / 200, Color.parseColor("#fbfbfb"));
        moveOverlay.setBackground(overlayBackground);
        // Recording the wrapper and the two added views lets removeResizerVIew later undo exactly
        // these additions, from any page.
        Constants.WIDGET_LONG_CLICK = true;
        Constants.WIDGET_LONG_CLICK_LAY = myWidgetLay;
        Constants.REMOVEVIEW = resizeHandle;
        Constants.REMOVEVIEW2 = moveOverlay;
    }

    //## QUICK SETTINGS 2
    void QuickSettings(Context context) {
        // Portrait quick settings in a bottom sheet. It builds nine tiles with
        // Constants.getSettingsLay, adds them to the flow layout in a fixed order and wires each
        // to its action.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.launcher_settings);
        bottomSheetDialog.show();

        FlowLayout flowLayout = bottomSheetDialog.findViewById(R.id.flow_lay);
        TextView set_default_launcher = bottomSheetDialog.findViewById(R.id.textView3);

        LinearLayout add_new_page = Constants.getSettingsLay(context, context.getString(R.string.add_new_page), R.drawable.settings_add_page, Color.parseColor("#4287f5"));
        LinearLayout remove_page = Constants.getSettingsLay(context, context.getString(R.string.remove_page), R.drawable.settings_remove_page, Color.parseColor("#c41230"));
        LinearLayout settings = Constants.getSettingsLay(context, context.getString(R.string.settings_str), R.drawable.ic_outline_settings_24, Color.parseColor("#24b811"));
        LinearLayout add_folder = Constants.getSettingsLay(context, context.getString(R.string.add_folder), R.drawable.folder_icon_os, Color.parseColor("#fbfbfb"));
        LinearLayout add_apps = Constants.getSettingsLay(context, context.getString(R.string.add_apps), R.drawable.settings_apps_icon, Color.parseColor("#03a1fc"));
        LinearLayout add_contacts = Constants.getSettingsLay(context, context.getString(R.string.add_contact), R.drawable.settings_contact_icon, Color.parseColor("#03a1fc"));
        LinearLayout add_widgets = Constants.getSettingsLay(context, context.getString(R.string.new_widgets), R.drawable.settings_widget_icon, Color.parseColor("#9a56d1"));
        LinearLayout wallpaper = Constants.getSettingsLay(context, context.getString(R.string.wallpaper_str), R.drawable.ic_sharp_wallpaper_24, Color.parseColor("#4287f5"));
        LinearLayout wallpaper_live = Constants.getSettingsLay(context, context.getString(R.string.live_wallpaper), R.drawable.live_wallpaper, Color.parseColor("#1d827b"));


        flowLayout.addView(add_new_page);
        flowLayout.addView(remove_page);
        flowLayout.addView(settings);
        flowLayout.addView(add_contacts);
        flowLayout.addView(add_folder);
        flowLayout.addView(add_apps);
        flowLayout.addView(add_widgets);
        flowLayout.addView(wallpaper);
        flowLayout.addView(wallpaper_live);


        // The default-launcher prompt is shown only while LauncherUtils reports that this launcher
        // is not the default.
        if (LauncherUtils.isLauncherDefault(context)) {
            set_default_launcher.setVisibility(View.GONE);
        } else {
            set_default_launcher.setVisibility(View.VISIBLE);
        }

        set_default_launcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherUtils.resetPreferredLauncherAndOpenChooser(context);
                bottomSheetDialog.dismiss();
            }
        });

        add_new_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a page keyed by a random 10-character string, then calls
                // ApplyChanges.LOAD_MAIN_ACTIVITY so the pages are loaded again.
                String page = Constants.getRandomString(10);
                Constants.addNewHomePage(context, page);
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                bottomSheetDialog.dismiss();
            }
        });
        // The folder and app tiles open their dialogs without dismissing the sheet, unlike the
        // other actions.
        add_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderAddDialog();
            }
        });
        add_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAppsDialog();
            }
        });

        remove_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the page at the pager's current item, which is the page on screen and
                // not necessarily the page this fragment holds.
                int curPos = MainActivity.viewPager.getCurrentItem();
                Constants.removeNewHomePage(context, curPos);
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                bottomSheetDialog.dismiss();
            }
        });

        add_widgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAllWidgets();
                bottomSheetDialog.dismiss();
            }
        });
        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WallpaperActivity.class));
                bottomSheetDialog.dismiss();
            }
        });

        wallpaper_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LiveWallpaperActivity.class));
                bottomSheetDialog.dismiss();
            }
        });

        // Contacts is only a placeholder tile: tapping it shows a toast.
        add_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.adding_this_feature_soon), Toast.LENGTH_SHORT).show();
            }
        });


        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LauncherSettings.class));
                bottomSheetDialog.dismiss();
            }
        });


    }
    /**
     * Offers two ways to fill the page: choosing apps in AddAppsWrapper, or adding the most used
     * apps. Colours and fonts come from Constants.
     */
    void showAddAppsDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.add_apps_dialog);

        LinearLayout linearLayout = dialog.findViewById(R.id.main_container);
        linearLayout.setBackgroundColor(Constants.getThemeColor(context));

        TextView recentApps = dialog.findViewById(R.id.mostUsedApps);
        TextView addApps = dialog.findViewById(R.id.addApps);
        addApps.setTextColor(Constants.getTextColor(context));
        recentApps.setTextColor(Constants.getTextColor(context));
        TextView headText = dialog.findViewById(R.id.headText);
        headText.setTypeface(Constants.getTypeface(context));
        headText.setTextColor(Constants.getTextColor(context));

        ImageView redDot=dialog.findViewById(R.id.close_button);
        redDot.setImageDrawable(Constants.getRedDot());
        // Sets a red background on the close button, then dismisses the dialog 100 ms later.
        redDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redDot.setBackgroundColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                },100);
            }
        });

        recentApps.setTypeface(Constants.getTypeface(context));
        addApps.setTypeface(Constants.getTypeface(context));

        addApps.setBackground(Constants.getBlueOutlineBox(context));
        recentApps.setBackground(Constants.getBlueOutlineBox(context));


        addApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The target page comes from the pager's current item, indexed into the home pages
                // list, rather than from this fragment's key. The static WHICH_ADD and IS_FOLDER
                // fields are set before the activity starts.
                if (MainActivity.viewPager != null) {
                    AddAppsFragment.IS_FOLDER = false;
                    int posi = MainActivity.viewPager.getCurrentItem();
                    AddAppsFragment.WHICH_ADD = Constants.getHomePagesList(context).get(posi);
                    startActivity(new Intent(context, AddAppsWrapper.class));
                }
            }
        });
        recentApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadMostUsedApps(context);
            }
        });

        dialog.show();
    }
    /**
     * Asks for a folder name and adds the folder through Constants.addFolderToHome. An empty name
     * only shows a toast and keeps the dialog open.
     */
    void showFolderAddDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.folder_name_dialog);
        EditText folderName = dialog.findViewById(R.id.editText);
        TextView saveButton = dialog.findViewById(R.id.save_button);
        ConstraintLayout lay = dialog.findViewById(R.id.main_container);
        lay.setBackgroundColor(Constants.getThemeColor(context));
        TextView textView = dialog.findViewById(R.id.headText);
        textView.setTextColor(Constants.getTextColor(context));
        textView.setTypeface(Constants.getTypeface(context));

        ImageView redDot=dialog.findViewById(R.id.close_button);
        redDot.setImageDrawable(Constants.getRedDot());
        redDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                },100);
            }
        });

        folderName.setTypeface(Constants.getTypeface(context));
        folderName.setTextColor(Constants.getTextColor(context));
        folderName.setHintTextColor(Constants.getTextColor(context));

        folderName.setBackground(Constants.getBlueOutlineBox(context));
        saveButton.setTypeface(Constants.getTypeface(context));
        saveButton.setBackground(Constants.getBlueOutlineBox(context));
        saveButton.setTextColor(Constants.getTextColor(context));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = folderName.getText().toString();
                // Only the empty string is rejected; a name made of spaces is accepted.
                if (str.length() == 0) {
                    Toast.makeText(context, "Please Enter a folder name to save", Toast.LENGTH_SHORT).show();
                } else {
                    Constants.addFolderToHome(context, str);
                    Constants.loadAd(getActivity());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    //## QUICK SETTINGS FOR LANDSCAPE
    void QuickSettingsLandscape(Context context) {
        // Landscape version of the same tiles in a plain Dialog sized to 90% of h by 85% of w.
        // With the fields in portrait meaning, a 2340x1080 landscape screen gives 2106x918.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.launcher_settings);
        dialog.show();
        dialog.getWindow().setLayout(h * 90 / 100, w * 85 / 100);
        FlowLayout flowLayout = dialog.findViewById(R.id.flow_lay);
        TextView set_default_launcher = dialog.findViewById(R.id.textView3);

        LinearLayout add_new_page = Constants.getSettingsLay(context, context.getString(R.string.add_new_page), R.drawable.settings_add_page, Color.parseColor("#4287f5"));
        LinearLayout remove_page = Constants.getSettingsLay(context, context.getString(R.string.remove_page), R.drawable.settings_remove_page, Color.parseColor("#c41230"));
        LinearLayout settings = Constants.getSettingsLay(context, context.getString(R.string.settings_str), R.drawable.ic_outline_settings_24, Color.parseColor("#24b811"));
        LinearLayout add_folder = Constants.getSettingsLay(context, context.getString(R.string.add_folder), R.drawable.folder_icon_os, Color.parseColor("#fbfbfb"));
        LinearLayout add_apps = Constants.getSettingsLay(context, context.getString(R.string.add_apps), R.drawable.settings_apps_icon, Color.parseColor("#03a1fc"));
        LinearLayout add_contacts = Constants.getSettingsLay(context, context.getString(R.string.add_contact), R.drawable.settings_contact_icon, Color.parseColor("#03a1fc"));
        LinearLayout add_widgets = Constants.getSettingsLay(context, context.getString(R.string.new_widgets), R.drawable.settings_widget_icon, Color.parseColor("#9a56d1"));
        LinearLayout wallpaper = Constants.getSettingsLay(context, context.getString(R.string.wallpaper_str), R.drawable.ic_sharp_wallpaper_24, Color.parseColor("#4287f5"));
        LinearLayout wallpaper_live = Constants.getSettingsLay(context, context.getString(R.string.live_wallpaper), R.drawable.live_wallpaper, Color.parseColor("#1d827b"));


        flowLayout.addView(add_new_page);
        flowLayout.addView(remove_page);
        flowLayout.addView(settings);
        flowLayout.addView(add_contacts);
        flowLayout.addView(add_folder);
        flowLayout.addView(add_apps);
        flowLayout.addView(add_widgets);
        flowLayout.addView(wallpaper);
        flowLayout.addView(wallpaper_live);


        if (LauncherUtils.isLauncherDefault(context)) {
            set_default_launcher.setVisibility(View.GONE);
        } else {
            set_default_launcher.setVisibility(View.VISIBLE);
        }

        set_default_launcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherUtils.resetPreferredLauncherAndOpenChooser(context);
                dialog.dismiss();
            }
        });

        add_new_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page = Constants.getRandomString(10);
                Constants.addNewHomePage(context, page);
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                dialog.dismiss();
            }
        });
        // The folder and app tiles here build their dialogs inline, without the theme colours that
        // showFolderAddDialog and showAddAppsDialog apply.
        add_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local dialog shadows the settings dialog, so its close and save buttons
                // dismiss only the folder dialog.
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.folder_name_dialog);
                EditText folderName = dialog.findViewById(R.id.editText);
                TextView saveButton = dialog.findViewById(R.id.save_button);
                TextView headText = dialog.findViewById(R.id.headText);
                headText.setTypeface(Constants.getTypeface(context));
                ImageView imageView = dialog.findViewById(R.id.close_button);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        },100);

                    }
                });
                folderName.setTypeface(Constants.getTypeface(context));
                saveButton.setTypeface(Constants.getTypeface(context));
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = folderName.getText().toString();
                        if (str.length() == 0) {
                            Toast.makeText(context, "Please Enter a folder name to save", Toast.LENGTH_SHORT).show();
                        } else {
                            Constants.addFolderToHome(context, str);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        add_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog2 = new Dialog(context);
                dialog2.setContentView(R.layout.add_apps_dialog);
                TextView recentApps = dialog2.findViewById(R.id.mostUsedApps);
                TextView addApps = dialog2.findViewById(R.id.addApps);
                TextView headText = dialog2.findViewById(R.id.headText);
                headText.setTypeface(Constants.getTypeface(context));
                ImageView imageView = dialog2.findViewById(R.id.close_button);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageView.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog2.dismiss();
                            }
                        },100);

                    }
                });

                recentApps.setTypeface(Constants.getTypeface(context));
                addApps.setTypeface(Constants.getTypeface(context));

                addApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        AddAppsFragment.IS_FOLDER = false;
                        // Here the target page is this fragment's key, not the pager's current
                        // item.
                        AddAppsFragment.WHICH_ADD = parameter;
                        startActivity(new Intent(context, AddAppsWrapper.class));
                    }
                });
                recentApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        loadMostUsedApps(context);
                    }
                });
                dialog2.show();
            }
        });

        remove_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curPos = MainActivity.viewPager.getCurrentItem();
                Constants.removeNewHomePage(context, curPos);
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                dialog.dismiss();
            }
        });

        add_widgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAllWidgets();
                dialog.dismiss();
            }
        });
        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WallpaperActivity.class));
                dialog.dismiss();
            }
        });

        wallpaper_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LiveWallpaperActivity.class));
                dialog.dismiss();
            }
        });

        add_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.adding_this_feature_soon), Toast.LENGTH_SHORT).show();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LauncherSettings.class));
                dialog.dismiss();
            }
        });

    }
    /**
     * Lists every installed widget provider, with preview, icon and label, in a themed dialog.
     * Tapping a row allocates a widget id. It binds the id directly when allowed; otherwise it
     * asks the system bind screen and finishes in onActivityResult.
     */
    void loadAllWidgets() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.load_widgets_container);
        LinearLayout lay = dialog.findViewById(R.id.main_container);
        TextView heading =  dialog.findViewById(R.id.widgetText);
        heading.setTypeface(Constants.getTypeface(context));
        LinearLayout lay2 =  dialog.findViewById(R.id.mainLay);
        if (Constants.isThemeLight(context)) {
            heading.setTextColor(Color.parseColor("#222222"));
        } else {
            heading.setTextColor(Color.WHITE);
        }
        if (Constants.isThemeLight(context)) {
            lay2.setBackgroundColor(Color.parseColor("#fbfbfb"));
        } else {
            lay2.setBackgroundColor(Color.parseColor("#111111"));
        }
        dialog.show();
        if (MyApplication.mAppWidgetManager != null) {
            final List<AppWidgetProviderInfo> widgetList = MyApplication.mAppWidgetManager.getInstalledProviders();
            try {
                // The comparator orders labels in reverse, and the list is reversed afterwards,
                // giving ascending order ignoring case. For example, alarm, Clock and Battery end
                // as alarm, Battery, Clock. An exception while sorting is swallowed, and the
                // reverse still runs.
                Collections.sort(widgetList, new Comparator<AppWidgetProviderInfo>() {
                    @Override
                    public int compare(AppWidgetProviderInfo o1, AppWidgetProviderInfo o2) {
                        return o2.loadLabel(context.getPackageManager()).compareToIgnoreCase(o1.loadLabel(context.getPackageManager()));

                    }
                });
            } catch (Exception e) {

            }
            Collections.reverse(widgetList);
            for (int i = 0; i < widgetList.size(); i++) {
                final AppWidgetProviderInfo widgetInfo = widgetList.get(i);
                Log.e("app_widgets_previewImage", "" + widgetInfo.provider);
                // loadPreviewImage can return null; the preview slot then shows the provider icon
                // with 3% padding instead.
                final Drawable previewImage = widgetInfo.loadPreviewImage(context, 0);
                final String appName = widgetInfo.loadLabel(context.getPackageManager());
                final Drawable icon = widgetInfo.loadIcon(context, DisplayMetrics.DENSITY_MEDIUM);

                // Each row is a RelativeLayout 90% of w wide: a preview centred below a 15%-of-w
                // top margin, with the icon and label overlaid at the top and a thin divider under
                // the preview.
                RelativeLayout tempLay = new RelativeLayout(context);
                tempLay.setLayoutParams(new RelativeLayout.LayoutParams(w * 90 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT));

                ImageView iconImage = new ImageView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 12 / 100, w * 12 / 100);
                layoutParams.setMargins(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                iconImage.setLayoutParams(layoutParams);
                iconImage.setPadding(w / 100, w / 100, w / 100, w / 100);
                iconImage.setImageDrawable(icon);

                TextView name = new TextView(context);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameParams.setMargins(w * 18 / 100, w * 7 / 100, 0, 0);
                name.setLayoutParams(nameParams);
                name.setText(appName);
                name.setTypeface(Constants.getTypeface(context));
                if (Constants.isThemeLight(context)) {
                    name.setTextColor(Color.parseColor("#222222"));
                } else {
                    name.setTextColor(Color.WHITE);
                }
                ImageView imageView = new ImageView(context);
                // A generated id is needed so the divider can be placed BELOW this view.
                imageView.setId(View.generateViewId());
                RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(w * 80 / 100, h * 15 / 100);
                imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageViewParams.setMargins(0, w * 15 / 100, 0, w * 2 / 100);
                imageView.setLayoutParams(imageViewParams);
                imageView.setImageDrawable(previewImage);

                if (previewImage == null) {
                    imageView.setImageDrawable(icon);
                    imageView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                }
                View v = new View(context);
                // The divider is w/300 tall, 3 px at w = 1080, and tinted for the light or dark
                // theme.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w / 300);
                lp.setMargins(w * 2 / 100, 0, w * 2 / 100, 0);
                lp.addRule(RelativeLayout.BELOW, imageView.getId());
                v.setLayoutParams(lp);
                if (Constants.isThemeLight(context)) {
                    v.setBackgroundColor(Color.parseColor("#20000000"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#20fbfbfb"));
                }
                tempLay.addView(imageView);
                tempLay.addView(iconImage);
                tempLay.addView(name);
                tempLay.addView(v);
                lay.addView(tempLay);

                // Captured index into widgetList, which is not changed after sorting, so at click
                // time it still names this row's provider.
                final int finalI = i;
                tempLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.mAppWidgetHost != null && MyApplication.mAppWidgetManager != null) {
                            AppWidgetProviderInfo appWidget = widgetList.get(finalI);
                            int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();
                            // bindAppWidgetIdIfAllowed returns false when the app may not bind
                            // this provider itself. The system bind activity is then started with
                            // the allocated id and provider, and the result arrives under
                            // WIDGET_SELECTOR_REQUEST_CODE. The dialog stays open on that path.
                            if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidget.provider)) {
                                createWidget(appWidgetId);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidget.provider);
                                startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * A simpler chooser with icon and label rows in a scroll view. It sorts the passed list in
     * place the same way as loadAllWidgets and uses the same bind flow.
     */
    void showDialog(final List<AppWidgetProviderInfo> widgetList) {
        Dialog dialog = new Dialog(context);
        ScrollView scrollView = new ScrollView(context);
        LinearLayout lay = new LinearLayout(context);
        scrollView.addView(lay);
        lay.setBackgroundColor(Constants.getThemeColor(context));

        lay.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(scrollView);
        try {
            Collections.sort(widgetList, new Comparator<AppWidgetProviderInfo>() {
                @Override
                public int compare(AppWidgetProviderInfo o1, AppWidgetProviderInfo o2) {
                    return o2.loadLabel(context.getPackageManager()).compareToIgnoreCase(o1.loadLabel(context.getPackageManager()));
                }
            });
        } catch (Exception e) {

        }
        Collections.reverse(widgetList);
        Typeface typeface = Constants.getTypeface(context);
        for (int i = 0; i < widgetList.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            String appName = widgetList.get(i).loadLabel(context.getPackageManager());
            Drawable appIcon = widgetList.get(i).loadIcon(context, DisplayMetrics.DENSITY_MEDIUM);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(w * 5 / 100, 0, 0, 0);
            textView.setText(appName);
            textView.setTextColor(Constants.getTextColor(context));

            textView.setTypeface(typeface);

            ImageView iconImage = new ImageView(context);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            params2.setMargins(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            iconImage.setLayoutParams(params2);
            iconImage.setImageDrawable(appIcon);

            linearLayout.addView(iconImage);
            linearLayout.addView(textView);
            lay.addView(linearLayout);
            lay.setGravity(Gravity.CENTER_VERTICAL);

            final int finalI = i;
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.mAppWidgetHost != null && MyApplication.mAppWidgetManager != null) {
                        AppWidgetProviderInfo appWidget = widgetList.get(finalI);
                        int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();
                        if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidget.provider)) {
                            createWidget(appWidgetId);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidget.provider);
                            startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                        }
                    }
                }
            });
        }
        // Shown only while the host activity exists and is not finishing. The window is then sized
        // to 90% of w with wrapping height.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(w * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Appends TAG_WIDGET//id to the page's widget list, saves it and rebuilds the layer. Id 7 adds
     * TAG_WIDGET//7 with no LOC or SIZE fields, so the widget appears at the defaults set in
     * addWidgetToHome.
     */
    void createWidget(int widgetId) {
        ArrayList<String> widgets = arrayHelper.getArray("TAG_WIDGETS_ARRAY_" + parameter);
        String item = Constants.TAG_WIDGET + "//" + widgetId;
        widgets.add(item);
        arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, widgets);
        loadWidgets();
    }

    /**
     * Request code shared by both choosers' bind requests and matched in onActivityResult.
     */
    int WIDGET_SELECTOR_REQUEST_CODE = 2019;

    /**
     * On RESULT_OK the bound widget id is read from the extras and stored through createWidget. If
     * there are no extras, nothing is added. Any other result only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIDGET_SELECTOR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                int appWidgetId = -1;
                if (extras != null) {
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    createWidget(appWidgetId);
                }
            } else {
                Toast.makeText(context, "not given", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the cells whenever a local broadcast arrives whose action is this page's key.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHomeApps();
        }
    };

    FlexboxLayout flexboxLayout;
    /**
     * Cells are sized in percentages: 25% of w by 12% of h, which is 270x280 px on a 1080x2340
     * screen. Labels use 13 sp.
     */
    int boxWidth = 25, boxHeigth = 12;
    int homeAppsTextSize = 13;

    /**
     * Rebuilds every cell from scratch. It reloads the page list, turns entries of uninstalled or
     * hidden apps into empty boxes and saves the cleaned list. It then creates one RelativeLayout
     * per entry in list order, with the view id set to the entry index that onDrag relies on.
     */
    private void loadHomeApps() {
        flexboxLayout.removeAllViews();
        // The clocks of the last build go with their views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The icon pack and typeface are read once per build and reused for every cell.
        iconPackStr = Constants.getIconPackStr(context);
        typeface = Constants.getTypeface(context);

        homeApps.clear();
        // Reloaded from Constants on every build, so any entries saved for this page key since the
        // last build appear.
        homeApps.addAll(Constants.getHomeAppsList(context, parameter));

        //# CHECK IF APP IS UNINSTALLED OR HIDDEN
        for (int i = 0; i < homeApps.size(); i++) {
            String element = homeApps.get(i);
            String[] arrApp = element.split("//");
            String tag = arrApp[0];
            if (tag.equalsIgnoreCase(Constants.TAG_APP)) {
                String pName = arrApp[1];
                String lName = arrApp[2];
                if (!Constants.isPackageExisted(context, pName)) {
                    // Replacing the entry instead of removing it keeps every other entry at its
                    // index, so cells do not shift when an app disappears. An app counts as hidden
                    // when package//activity is in the hidden list.
                    homeApps.set(i, Constants.EMPTY_BOX);
                } else {
                    ArrayList<String> hiddenlist = Constants.getHiddenList(context);
                    if (hiddenlist.contains(pName + "//" + lName)) {
                        homeApps.set(i, Constants.EMPTY_BOX);
                    }
                }
            }
        }
        // Saved before building, so later swaps and drops start from the cleaned list.
        arrayHelper.saveArray(parameter, homeApps);

        for (int i = 0; i < homeApps.size(); i++) {
            String element = homeApps.get(i);
            // The -1 limit keeps an empty last field, such as a folder's empty name.
            String[] arrApp = element.split("//", -1);
            // A single field is a bare marker; only EMPTY_BOX creates a cell from it.
            if (arrApp.length == 1) {
                String tag = element;
                if (tag.equalsIgnoreCase(Constants.EMPTY_BOX)) {
                    // An empty box keeps an invisible icon-sized image so drag-enter can give it a
                    // highlight background. Its EMPTY_BOX tag and index id make it a drop target
                    // that swaps with the dragged cell.
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(boxWidth * w / 100, boxHeigth * h / 100));
                    flexboxLayout.addView(relativeLayout);

                    ImageView appImageView = new ImageView(context);
                    RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    rparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rparam.setMargins(0, h / 100, 0, 0);
                    appImageView.setLayoutParams(rparam);
                    relativeLayout.addView(appImageView);

                    relativeLayout.setOnDragListener(this);
                    relativeLayout.setTag(Constants.EMPTY_BOX);
                    relativeLayout.setId(i);
                }
            } else {
                String tag = arrApp[0];
                if (tag.equalsIgnoreCase(Constants.TAG_APP)) {

                    String pName = arrApp[1];
                    String lName = arrApp[2];
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(boxWidth * w / 100, boxHeigth * h / 100));
                    flexboxLayout.addView(relativeLayout);
                    // The icon comes from Constants.getAppIcon with the current icon pack string.
                    Drawable aiconDrawable = Constants.getAppIcon(context, pName, lName, iconPackStr);
                    ImageView appImageView = new ImageView(context);
                    RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    rparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rparam.setMargins(0, h / 100, 0, 0);
                    appImageView.setLayoutParams(rparam);
                    appImageView.setImageDrawable(aiconDrawable);
                    relativeLayout.setId(i);
                    relativeLayout.addView(appImageView);
                    String appName = Constants.getAppName(context, pName);
                    // A package whose display name is "clock", ignoring case, gets a clock
                    // background instead of its icon, with a live analog clock laid over the icon
                    // slot.
                    if (appName.equalsIgnoreCase("clock")) {
                        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.clock_back, null);
                        appImageView.setImageDrawable(drawable);
                        SimpleAnalogClock analogClock = new SimpleAnalogClock(context);
                        relativeLayout.addView(analogClock);
                        analogClock.setHourTint(Color.BLACK);
                        analogClock.setMinuteTint(Color.BLACK);
                        analogClock.setSecondTint(Color.RED);
                        analogClock.setFaceTint(Color.parseColor("#222222"));
                        RelativeLayout.LayoutParams rparam2 = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                        rparam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        rparam2.setMargins(0, h / 100, 0, 0);
                        analogClock.setLayoutParams(rparam2);
                        analogClock.setPadding(w / 100, w / 100, w / 100, w / 100);
                        // The timer thread cannot touch views, so each tick posts to the UI
                        // thread. It skips the tick once the fragment is detached. It first fires
                        // after 1 s and then every second. The page's clocks share one timer.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (getActivity() == null || !isAdded() || context == null || analogClock == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(() -> {
                                    calendar = Calendar.getInstance();
                                    // Calendar.HOUR is the 12-hour field (0 to 11), which is all
                                    // an analog face needs.
                                    analogClock.setTime(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                                });
                            }
                        }, 1000, 1000);
                    }
                    TextView textView = new TextView(context);
                    textView.setText(appName);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeAppsTextSize);
                    textView.setTypeface(typeface);
                    relativeLayout.addView(textView);
                    RelativeLayout.LayoutParams rparam3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The label starts one and a third icon sizes from the top: with a 150 px icon
                    // it begins 200 px down.
                    rparam3.setMargins(0, MainActivity.iconSize(context) + (MainActivity.iconSize(context) / 3), 0, 0);
                    textView.setLayoutParams(rparam3);
                    // App labels are kept to one line, while folder names may use two.
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setPadding(w / 100, 0, w / 100, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setShadowLayer(0.5f, 0.5f, 0.5f, Color.parseColor("#333333"));
                    relativeLayout.setOnDragListener(this);
                    relativeLayout.setTag(Constants.STILL_VIEW_APP_TAG);


                    final int finalI = i;
                    // Builds tap, long press and drag start by hand. Down records time and
                    // position and schedules the long-press runnable. A move beyond 25 px cancels
                    // both launch and long press. A release under TIME_PRESSED launches unless
                    // cancelled. Returning true keeps the whole gesture in this listener.
                    relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // These shared fields are what longPressRunnable reads, so they are
                            // set on every event before it can fire. The user handle passed on is
                            // always "0" here.
                            longPressApp = true;
                            pNameGlobal = pName;
                            lNameGlobal = lName;
                            userhandlecode = "0";
                            locationGLobal = finalI;
                            viewGlobal = relativeLayout;

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                cancelLaunch = false;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(appImageView, 1.0f, 0.95f, 1.0f, 0.95f);
                                if (touchedNow) {
                                    touchedNow = false;
                                    longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                                }
                                initialY = event.getRawY();
                                initialX = event.getRawX();
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                scaleAnimate(appImageView, 0.95f, 1.0f, 0.95f, 1.0f);
                                endtime = System.currentTimeMillis();
                                if ((endtime - startTime) < TIME_PRESSED) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    // Launches through LaunchApp with the package, activity name
                                    // and touched view.
                                    if (!cancelLaunch) LaunchApp.launcheActivity(context, pName, lName, null, v);
                                }
                                // If a long press hid this cell, an ACTION_UP on it shows it
                                // again.
                                if (relativeLayout.getVisibility() != View.VISIBLE) {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float diffX = event.getRawX();
                                float diffY = event.getRawY();
                                // Example: with the down at raw x 500, a move to 526 or 474
                                // cancels, but 525 does not.
                                if (diffX > initialX + 25 || diffX < initialX - 25) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                }
                                if (diffY > initialY + 25 || diffY < initialY - 25) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                }
                            }

                            // Cancel removes only the pending long press; cancelLaunch keeps its
                            // value.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                            }
                            return true;
                        }
                    });

                } else if (tag.equalsIgnoreCase(Constants.TAG_FOLDER)) {
                    // Folder entries are TAG_FOLDER//arrayId//name. arrayId keys the folder's own
                    // app list and is passed to FolderActivity as folder_array_name.
                    String folderArrayId = arrApp[1];
                    String folderName = arrApp[2];
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(boxWidth * w / 100, boxHeigth * h / 100));
                    flexboxLayout.addView(relativeLayout);

                    Drawable aiconDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.folder_icon_os, null);
                    ImageView appImageView = new ImageView(context);
                    RelativeLayout.LayoutParams folderparam = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    folderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    folderparam.setMargins(0, h / 100, 0, 0);
                    appImageView.setLayoutParams(folderparam);
                    appImageView.setImageDrawable(aiconDrawable);
                    relativeLayout.setId(i);
                    relativeLayout.addView(appImageView);
                    TextView textView = new TextView(context);
                    textView.setText(folderName);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeAppsTextSize);
                    textView.setTypeface(typeface);
                    relativeLayout.addView(textView);
                    RelativeLayout.LayoutParams rparam4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rparam4.setMargins(0, MainActivity.iconSize(context) + (MainActivity.iconSize(context) / 3), 0, 0);
                    textView.setLayoutParams(rparam4);
                    // Folder names may wrap to two lines before they are cut with an ellipsis.
                    textView.setMaxLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setPadding(w / 100, 0, w / 100, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setShadowLayer(0.5f, 0.5f, 0.5f, Color.parseColor("#333333"));
                    relativeLayout.setOnDragListener(this);

                    relativeLayout.setTag(Constants.STILL_VIEW_FOLDER_TAG);

                    final int finalID = i;
                    relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                //if popupwindow is showing close that
                                if (MyPopUpWindow.popupWindowApp != null) {
                                    if (MyPopUpWindow.popupWindowApp.isShowing()) {
                                        MyPopUpWindow.hidePopUpView();
                                    }
                                }
                                // Folder cells set longPressApp false, so the long-press runnable
                                // tags the drag as a folder. They leave pNameGlobal, lNameGlobal
                                // and userhandlecode at the last app's values.
                                longPressApp = false;
                                cancelLaunch = false;
                                viewGlobal = v;
                                locationGLobal = finalID;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(appImageView, 1.0f, 0.95f, 1.0f, 0.95f);
                                if (touchedNow) {
                                    touchedNow = false;
                                    longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                                }
                                initialY = event.getRawY();
                                initialX = event.getRawX();
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                scaleAnimate(appImageView, 0.95f, 1.0f, 0.95f, 1.0f);
                                endtime = System.currentTimeMillis();
                                if ((endtime - startTime) < TIME_PRESSED) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    if (!cancelLaunch) {
                                        // For a 270x280 cell at (270, 0), tapLocX is 405 and
                                        // tapLocY is 93.
                                        tapLocX = v.getX() + v.getWidth() / 2;
                                        tapLocY = v.getY() + v.getHeight() / 3;
                                        folderOpenPosition = finalID;
                                        // folderOpenPosition is set before the activity starts, so
                                        // the rename handling in onResume rewrites this entry.
                                        Intent intent = new Intent(getActivity(), FolderActivity.class);
                                        intent.putExtra("folder_array_name", folderArrayId);
                                        intent.putExtra("folder_name", folderName);
                                        startActivity(intent);
                                    }
                                }
                                if (relativeLayout.getVisibility() != View.VISIBLE) {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float diffX = event.getRawX();
                                float diffY = event.getRawY();
                                if (diffX > initialX + 25 || diffX < initialX - 25) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                }
                                if (diffY > initialY + 25 || diffY < initialY - 25) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                }
                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                            }
                            return true;
                        }
                    });
                } else if (tag.equalsIgnoreCase(Constants.TAG_CONTACT)) {
                }
            }
        }
    }

    /**
     * Handles every drag event for the flexbox and each cell. The dragged cell is the local state
     * and v is the view under the finger; both are classified by tag. Drops among apps, folders
     * and empty boxes swap entries, and an app dropped on a folder moves into that folder's list.
     * Each change saves the list and calls loadHomeApps.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        View view = (View) event.getLocalState();
        ViewGroup owner = (ViewGroup) v.getParent();
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event records the start point. Drop and drag-end reset both
                // values to 0, so 0 means not yet recorded.
                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }
                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }
                float diffX = event.getX();
                float diffY = event.getY();
                // Moving more than 4% of w from the start (43 px at w = 1080) closes the popup, so
                // it stays open only while the drag stays near where it began.
                float maxDiff = w * 4 / 100;
                if (diffX > orignalPointX + maxDiff || diffX < orignalPointX - maxDiff || diffY > orignalPointY + maxDiff || diffY < orignalPointY - maxDiff) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
            case DragEvent.ACTION_DROP:
                orignalPointX = 0;
                orignalPointY = 0;
                // The == tag checks compare object identity; they match because both sides are set
                // from the same Constants fields.
                if (v.getTag() == Constants.STILL_VIEW_APP_TAG && view.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    // Ids are list indexes, so dragging cell 2 onto cell 5 exchanges entries 2 and
                    // 5, and the rebuild shows each at the other's place.
                    Collections.swap(homeApps, v.getId(), view.getId());
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();
                }
                if (v.getTag() == Constants.STILL_VIEW_APP_TAG && view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    Collections.swap(homeApps, v.getId(), view.getId());
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();
                }
                if (v.getTag() == Constants.STILL_VIEW_FOLDER_TAG && view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    Collections.swap(homeApps, v.getId(), view.getId());
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();
                }
                // The app entry is appended to the folder's list, keyed by the folder's id field,
                // and its own slot becomes EMPTY_BOX, so the rest of the page keeps its layout.
                if (v.getTag() == Constants.STILL_VIEW_FOLDER_TAG && view.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                    imageView.setImageResource(R.drawable.folder_icon_os);

                    String fileName = homeApps.get(v.getId());
                    String[] arr = fileName.split("//");
                    String folderID = arr[1];
                    ArrayList<String> arrayList = arrayHelper.getArray(folderID);
                    arrayList.add(homeApps.get(view.getId()));
                    arrayHelper.saveArray(folderID, arrayList);
                    homeApps.set(view.getId(), Constants.EMPTY_BOX);
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);

                    loadHomeApps();
                }

                // Dropping on an empty box swaps the two entries. The cell moves there and leaves
                // an empty box at its old index.
                if (v.getTag() == Constants.EMPTY_BOX && (view.getTag() == Constants.DRAG_VIEW_APP_TAG || view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG)) {
                    Collections.swap(homeApps, v.getId(), view.getId());
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // The restore is posted so it runs after the framework finishes delivering the
                // drag-ended event. It makes the hidden source view visible again and marks it as
                // a still app or folder view, so it can act as a drop target.
                orignalPointX = 0;
                orignalPointY = 0;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        view.setTag(view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG || view.getTag() == Constants.STILL_VIEW_FOLDER_TAG ? Constants.STILL_VIEW_FOLDER_TAG : Constants.STILL_VIEW_APP_TAG);
                    }
                });
                break;
            // While the finger hovers, a still cell slides toward the dragged cell's place to
            // preview the swap. An empty box gets a shadow background, and a folder grows to 110%
            // when an app hovers over it. DRAG_EXITED undoes each of these.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (v.getTag() == Constants.EMPTY_BOX && (view.getTag() == Constants.DRAG_VIEW_APP_TAG || view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG)) {
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                    imageView.setBackgroundResource(R.drawable.empty_box_shadow);
                }
                if (v.getTag() == Constants.STILL_VIEW_APP_TAG && view.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    gotoDraggedViewLocation(view, view, v);

                }
                if (v.getTag() == Constants.STILL_VIEW_APP_TAG && view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    gotoDraggedViewLocation(view, view, v);

                }
                if (v.getTag() == Constants.STILL_VIEW_FOLDER_TAG && view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    gotoDraggedViewLocation(view, view, v);
                }
                if (v.getTag() == Constants.STILL_VIEW_FOLDER_TAG && view.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    scaleAnimate(v,1.0f,1.1f,1.0f,1.1f);
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                    imageView.setImageResource(R.drawable.folder_icon_os);
                }

                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getTag() == Constants.EMPTY_BOX && (view.getTag() == Constants.DRAG_VIEW_APP_TAG || view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG)) {
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                    imageView.setBackground(null);
                }
                if (v.getTag() == Constants.STILL_VIEW_APP_TAG && view.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    comeBackToStillView(view, view, v);

                }
                if (v.getTag() == Constants.STILL_VIEW_APP_TAG && view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    comeBackToStillView(view, view, v);

                }

                if (v.getTag() == Constants.STILL_VIEW_FOLDER_TAG && view.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    comeBackToStillView(view, view, v);
                }
                if (v.getTag() == Constants.STILL_VIEW_FOLDER_TAG && view.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    scaleAnimate(v,1.1f,1.0f,1.1f,1.0f);
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                    imageView.setImageResource(R.drawable.folder_icon_os);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Animates targetView by the window offset from itself to the dragged view, and fill-after
     * keeps it there. Callers pass the same view as draggedView and myView, so correct_x and
     * correct_y are 0. A target at x 540 with the dragged view at 270 slides 270 px left.
     */
    void gotoDraggedViewLocation(View draggedView, View myView, View targetView) {
        int draggedX[] = new int[2];// My View Location
        myView.getLocationInWindow(draggedX);
        int draggedViewLoc[] = new int[2];// My view Location When i am dragging
        draggedView.getLocationInWindow(draggedViewLoc);
        int correct_x = draggedX[0] - draggedViewLoc[0];
        int correct_y = draggedX[1] - draggedViewLoc[1];

        int goto_locX[] = new int[2];// Target vIew Loc
        targetView.getLocationInWindow(goto_locX);
        int goto_locY[] = new int[2];
        draggedView.getLocationInWindow(goto_locY);

        int goto_cX = goto_locX[0] - draggedViewLoc[0];
        int goto_cY = goto_locX[1] - goto_locY[1];
        translateAnimation = new TranslateAnimation(0, correct_x - goto_cX, 0, correct_y - goto_cY);
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        targetView.startAnimation(translateAnimation);
    }

    /**
     * Reverse of gotoDraggedViewLocation: it animates from the same offset back to 0, so the
     * target returns to its own place when the drag leaves it.
     */
    void comeBackToStillView(View draggedView, View myView, View targetView) {
        int draggedX[] = new int[2];// My View Location
        myView.getLocationInWindow(draggedX);
        int draggedViewLoc[] = new int[2];// My view Location When i am dragging
        draggedView.getLocationInWindow(draggedViewLoc);
        int correct_x = draggedX[0] - draggedViewLoc[0];
        int correct_y = draggedX[1] - draggedViewLoc[1];

        int goto_locX[] = new int[2];// Target vIew Loc
        targetView.getLocationInWindow(goto_locX);
        int goto_locY[] = new int[2];
        draggedView.getLocationInWindow(goto_locY);

        int goto_cX = goto_locX[0] - draggedViewLoc[0];
        int goto_cY = goto_locX[1] - goto_locY[1];
        translateAnimation = new TranslateAnimation(correct_x - goto_cX, 0, correct_y - goto_cY, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        targetView.startAnimation(translateAnimation);
    }

    float orignalPointX = 0f;
    float orignalPointY = 0f;

    /**
     * Scales about the view's centre over 300 ms and keeps the end scale afterwards. Callers pair
     * 1.0 to 0.95 on touch down with 0.95 to 1.0 on release, and 1.0 to 1.1 with 1.1 to 1.0 for
     * drag enter and exit.
     */
    void scaleAnimate(View myView, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        myView.startAnimation(scaleAnimation);
    }


    /**
     * With usage access, it queries daily stats from one day ago until now and sums foreground
     * seconds per package. It sorts them by time, descending, matches them against PInfo.apps and
     * adds each match through Constants.addAppToHome. Without access, it opens the usage access
     * settings and sets checkPopularApps so onResume retries.
     */
    public void loadMostUsedApps(Context context) {
        List<UsageList> list = new ArrayList<>();
        if (Constants.isAccessGranted(context)) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            Calendar begin = Calendar.getInstance();
            Calendar inst = Calendar.getInstance();
            int year = inst.get(Calendar.YEAR);
            int dayOfMonth = inst.get(Calendar.DAY_OF_MONTH);
            int month = inst.get(Calendar.MONTH);

            Log.e("TOME", dayOfMonth + "  " + month + "  " + year);
            // begin is one day earlier than now. On the 1st this sets day 0, which lenient Calendar
            // rolls back to the last day of the previous month.
            begin.set(Calendar.DAY_OF_MONTH, dayOfMonth - 1);
            begin.set(Calendar.MONTH, month);
            begin.set(Calendar.YEAR, year);

            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);

            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin.getTimeInMillis(), c.getTimeInMillis());
            for (UsageStats usageStats : stats) {
                // The long division drops the milliseconds before the float conversion, so 1500 ms
                // becomes 1.0 s and any package under one second is skipped. This launcher's own
                // package is skipped as well.
                float seconds = usageStats.getTotalTimeInForeground() / 1000;
                if (seconds != 0 && !usageStats.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                    UsageList usagetime = new UsageList();
                    usagetime.setPackName(usageStats.getPackageName());
                    usagetime.setTotaltime(seconds);
                    list.add(usagetime);
                }
            }
            // merge entries of the same package by summing their foreground time
            List<UsageList> merged = new ArrayList<>();
            List<String> seenPackages=new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String pname = list.get(i).getPackName();
                float time = list.get(i).getTotaltime();
                // The first occurrence of a package is copied; later ones add their time to it.
                // For example, 120 s and 30 s for one package merge to 150 s.
                if(!seenPackages.contains(pname)){
                    seenPackages.add(pname);
                    UsageList usageList=new UsageList();
                    usageList.setPackName(pname);
                    usageList.setTotaltime(time);
                    merged.add(usageList);
                    continue;
                }
                for (int j=0;j<merged.size();j++) {
                    String str=merged.get(j).getPackName();
                    if(str.equalsIgnoreCase(pname)){
                        float sum=(merged.get(j).getTotaltime())+time;
                        UsageList usageList=new UsageList();
                        usageList.setPackName(str);
                        usageList.setTotaltime(sum);
                        merged.set(j,usageList);
                    }
                }
            }
            Collections.sort(merged, new Comparator<UsageList>() {
                @Override
                public int compare(UsageList o1, UsageList o2) {
                    // Sorts descending by whole seconds; each time is cast to int before
                    // subtracting.
                    return (int) o2.getTotaltime() - (int) o1.getTotaltime();
                }
            });
            List<PInfo> mostUsed=new ArrayList<>();
            for (int i=0;i<merged.size();i++){
                String pname=merged.get(i).getPackName();
                // Only packages present in PInfo.apps are kept, in usage order. The size check
                // stops adding once the list holds 16 entries.
                for (int j=0;j<PInfo.apps.size();j++){
                    if(pname.equalsIgnoreCase(PInfo.apps.get(j).getPname())){
                        if(mostUsed.size()<=15)mostUsed.add(PInfo.apps.get(j));
                    }
                }
            }
            for (int i=0;i<mostUsed.size();i++){
                Constants.addAppToHome(context,mostUsed.get(i));
            }

        } else {
            try {
                // If the settings screen cannot be started, the exception is swallowed and
                // checkPopularApps stays unset.
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                checkPopularApps = true;
            } catch (Exception e) {
            }
        }
    }
    /**
     * Gesture callbacks for touches that reach the flexbox itself: the page background and empty
     * boxes, whose views have no touch listener of their own.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public GestureSwipeListenerApps(Context context) {
            myContext = context;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        /**
         * A confirmed single tap closes any popup and any open widget editor.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            MyPopUpWindow.hidePopUpView();
            removeResizerVIew();
            return super.onSingleTapConfirmed(e);
        }

        /**
         * A double tap runs lock, which only acts when the double-tap option is on.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return super.onDoubleTap(e);
        }

        /**
         * A long press on the background opens LauncherSettings.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();

            Intent i = new Intent(context, LauncherSettings.class);
            startActivity(i);
            super.onLongPress(e);
        }

        /**
         * Flings are not handled here.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }
    }
    /**
     * With the double-tap option on, it asks the accessibility service to lock the screen through
     * a local broadcast. If the service is not enabled, it shows the dialog that leads to enabling
     * it, provided an activity is attached.
     */
    private void lock() {
        if (Constants.isDoubleTapOn(context)) {
            if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                sendMessageService(context, "lock");
            } else {
                if (getActivity() != null) Constants.showAccessibilityDialog(getActivity());
            }
        }
    }
    /**
     * Sends a local broadcast with action "do_stuff" and the command under "key". Only receivers
     * registered with LocalBroadcastManager in this process can get it.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private class MyDragShadowBuilder extends View.DragShadowBuilder {

        /**
         * Holds the size chosen in onProvideShadowMetrics so onDrawShadow can scale the drawing to
         * it.
         */
        private Point mScaleFactor;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);

        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // Defines local variables
            int width, height;
            // Sets the width of the shadow to 1.5 times the original width
            width = getView().getWidth() + (getView().getWidth() / 2);

            // Sets the height of the shadow to 1.5 times the original height
            height = getView().getHeight() + (getView().getHeight() / 2);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // For a 270x280 cell the shadow is 405x420, so both scale factors in onDrawShadow come
            // out at 1.5.
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed to onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Dividing the shadow size by the view size draws the view enlarged to fill the
            // shadow. onProvideShadowMetrics must run first, since it sets mScaleFactor.
            canvas.scale((float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight());
            getView().draw(canvas);
        }

    }
}
