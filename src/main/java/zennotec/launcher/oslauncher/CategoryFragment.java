/*
 * Builds the launcher's category page and the tools that edit it. Categories live in one flat
 * string list, categoryApps, which is saved through ArrayHelper under MAIN_CAT_LIST. loadFragment
 * reloads that list, redraws every header and app tile, then draws a row of recently installed
 * apps. The server fetch in HttpGetRequest, the sheet in editCategory, the app picker in
 * addAppsToCCategory, drag and drop in onDrag and custom names in showCollectionDialog each change
 * the list, save it and call loadFragment. Icon touch listeners write the touched app into shared
 * fields, and a delayed long-press runnable reads them to show a popup and start a drag.
 */
package zennotec.launcher.oslauncher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.oslauncher.mywidgets.MyAccService;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Every category tile that loadFragment draws registers this fragment as its drag listener, so
 * onDrag sees each drag over the page's icons. Most state sits in package-private or static fields
 * shared by the touch listeners, the long-press runnable and the drag callbacks.
 */
public class CategoryFragment extends Fragment implements View.OnDragListener {

    /**
     * Set in onAttach and used by almost every method here. It is null until then, and
     * applyChanges returns early while it is.
     */
    Context context;
    private BroadcastReceiver reload_page;
    Typeface typeface;
    ArrayHelper arrayHelper;
    /**
     * Flat list of entries in display order: a header "CAT_NAME//name" is followed by its apps as
     * "APP_PACK//package//category". It is static, so every instance and the inner request task
     * share it, and loadFragment refills it from storage on each redraw.
     */
    public static ArrayList<String> categoryApps;
    /**
     * ArrayHelper key under which categoryApps is saved and from which it is reloaded.
     */
    public static String MAIN_CAT_LIST = "MAIN_CAT_LIST";
    /**
     * Static, so they refer to the views of the most recently created page.
     */
    public static ImageView edit_cat_button, create_collection;
    public static TextView center_item;
    RelativeLayout bottom_lay;
    /**
     * First field of a header entry. editCategory and loadFragment split entries on "//" and test
     * field 0 against it.
     */
    String TAG_CAT = "CAT_NAME";
    /**
     * First field of an app entry. Its second field is the package and its third is the category
     * name.
     */
    String TAG_PACK = "APP_PACK";
    LinearLayout mainLay;
    String iconPackStr;
    public static FlowLayout flow_lay;
    ScrollView scrollView;
    /**
     * onDrag deletes the dragged entry when it is dropped on a target whose tag is this string,
     * and tints that target red while the drag is over it.
     */
    String TAG_REMOVER = "TAG_REMOVER";

    /**
     * View tags for a tile at rest and for the tile being dragged. onDrag compares tags with ==,
     * which works because setTag stores these same String objects. A tag set from an equal but
     * separate String object would not match.
     */
    String STILL_VIEW = "CAT_STILL_VIEW";
    String DRAG_VIEW = "CAT_DRAG_VIEW";
    LinearLayout recent_apps_container;
    /**
     * Static flag. onDrag sets it to true when a drag starts, and it goes back to false each time
     * the long-press runnable fires.
     */
    public static boolean drag_started = false;


    /**
     * Both Handlers are created in onCreate on the main thread, so their runnables run there. Each
     * icon's touch listener posts longPressRunnable on ACTION_DOWN and removes it on a quick
     * release, a move beyond the threshold or a cancel.
     */
    Handler longPressHandler, twoSecondHandler;
    Runnable longPressRunnable, twoSecondRunnable;
    /**
     * Touch state shared by all icons. Each touch event overwrites it, so only one press is
     * tracked at a time.
     */
    long startTime;
    long endtime;
    boolean touchedNow = false;
    float initialX, initialY;
    //Drag and select variables
    View viewGlobal;
    /**
     * The package, launch name and user handle of the last touched icon. Its touch listener writes
     * them on every event and longPressRunnable reads them when it fires.
     */
    String pNameGlobal = "", lNameGlobal = "", globalUserHandle = "";
    /**
     * Screen size in pixels as it is in portrait. Most sizes on the page are percentages of w.
     */
    int w, h;
    int locationGLobal = 0;
    /**
     * Holds the latest slide animation started by gotoDraggedViewLocation or comeBackToStillView.
     */
    Animation translateAnimation;
    /**
     * Localized names shown in the collection dialog. Their order matches the index chain in
     * showCollectionDialog, which maps index 0 to "Social" through index 15 to "Personalisation"
     * for the server request.
     */
    public ArrayList<String> collectionNamesArray;
    /**
     * Entries the user ticks in the app picker, in "APP_PACK//package//category" form. Each new
     * AllAppsAdapter replaces this list, and addAppsToCCategory splices it into categoryApps on
     * save.
     */
    ArrayList<String> appsToAddList;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept here because onCreate, which runs after onAttach, needs it to register the
        // broadcast receiver.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each LOAD_CATEGORY_PAGE broadcast re-themes and redraws the page. applyChanges ignores
        // it while the fragment is not added.
        reload_page = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyChanges();
            }
        };
        // A local broadcast reaches only receivers inside this app. This one stays registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter(ApplyChanges.LOAD_CATEGORY_PAGE));

        longPressHandler = new Handler();
        // Runs after Constants.LONG_PRESS_DELAY unless the touch listener removed it first. It
        // reads the fields the last touched icon wrote, so it acts on that icon.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                drag_started = false;
                if (getActivity() != null) {
                    // A recent-row icon is in no category list, so it gets the all-apps popup.
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, viewGlobal.getId(), initialX, initialY, pNameGlobal, lNameGlobal, globalUserHandle, false, !isNewApp, false, false, false, null);
                }
                if (!isNewApp) {
                    // Only category tiles start a drag. The tile itself is the local state, which
                    // onDrag reads back with getLocalState. The DRAG_VIEW tag marks it as the drag
                    // source until a drop or ACTION_DRAG_ENDED, and ACTION_DRAG_ENDED makes it
                    // visible again.
                    View.DragShadowBuilder dragShadowBuilder = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, dragShadowBuilder, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(DRAG_VIEW);
                }
            }
        };

        twoSecondHandler = new Handler();
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate. Any exception from unregistering is caught
        // and ignored.
        super.onDestroy();
        if (reload_page != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the page frame. It sizes the two header buttons from w, wires their press animations,
     * loads categoryApps from storage, fetches a first category on the first run, and installs a
     * double-tap handler on the whole page before drawing it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.category_fragment, container, false);

        // Font and icon pack are read here and read again by applyChanges, so later theme changes
        // reach the page through that method.
        typeface = Constants.getTypeface(context);
        arrayHelper = new ArrayHelper(context);

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // In landscape the display metrics are swapped back, so w and h keep their portrait
        // values. A 1080 x 2340 screen reports widthPixels 2340 in landscape, and w still becomes
        // 1080.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

        categoryApps = new ArrayList<>();
        recent_apps_container = contentView.findViewById(R.id.recent_apps_container);

        // Rebuilt on each view creation, so the names follow the current locale.
        collectionNamesArray = new ArrayList<>();
        collectionNamesArray.add(getString(R.string.category_social));
        collectionNamesArray.add(getString(R.string.category_media));
        collectionNamesArray.add(getString(R.string.category_video));
        collectionNamesArray.add(getString(R.string.category_games));
        collectionNamesArray.add(getString(R.string.category_shopping));
        collectionNamesArray.add(getString(R.string.category_kids));
        collectionNamesArray.add(getString(R.string.category_lifestyle));
        collectionNamesArray.add(getString(R.string.category_music));
        collectionNamesArray.add(getString(R.string.category_photos));
        collectionNamesArray.add(getString(R.string.category_productivity));
        collectionNamesArray.add(getString(R.string.category_tools));
        collectionNamesArray.add(getString(R.string.category_buisness));
        collectionNamesArray.add(getString(R.string.category_communication));
        collectionNamesArray.add(getString(R.string.category_entertainment));
        collectionNamesArray.add(getString(R.string.category_transport));
        collectionNamesArray.add(getString(R.string.category_personalization));


        scrollView = contentView.findViewById(R.id.scrollView2);
        iconPackStr = Constants.getIconPackStr(context);


        edit_cat_button = contentView.findViewById(R.id.edit_cat_button);
        create_collection = contentView.findViewById(R.id.add_image);
        bottom_lay = contentView.findViewById(R.id.bottom_lay);
        center_item = contentView.findViewById(R.id.center_item);
        mainLay = contentView.findViewById(R.id.linearLayout);

        // This local ArrayHelper shadows the field of the same name for the rest of the method.
        ArrayHelper arrayHelper = new ArrayHelper(context);

        // Loaded here and loaded again by loadFragment, which applyChanges calls at the end of
        // this method.
        categoryApps.clear();
        categoryApps.addAll(arrayHelper.getArray(MAIN_CAT_LIST));

        // loadFragment fills this layout with header rows and app tiles.
        flow_lay = contentView.findViewById(R.id.flow_lay);

        RelativeLayout.LayoutParams relParamBottomLay = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relParamBottomLay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relParamBottomLay.setMargins(0, 0, 0, 0);
        bottom_lay.setLayoutParams(relParamBottomLay);

        // A thin bar 60% of w wide and w/200 tall, which is 648 by 5 pixels for w = 1080.
        RelativeLayout.LayoutParams layParamCenterItem = new RelativeLayout.LayoutParams(
                w * 60 / 100, w / 200);
        layParamCenterItem.addRule(RelativeLayout.CENTER_IN_PARENT);
        center_item.setLayoutParams(layParamCenterItem);


        // Tablets get square buttons 7% of w wide and phones 10%. For w = 1080 that is 75 or 108
        // pixels, with a start or end margin of 21 pixels.
        if (MainActivity.isTab(context)) {
            RelativeLayout.LayoutParams layParamCat = new RelativeLayout.LayoutParams(
                    w * 7 / 100, w * 7 / 100);
            layParamCat.addRule(RelativeLayout.CENTER_VERTICAL);
            layParamCat.addRule(RelativeLayout.ALIGN_PARENT_START);
            layParamCat.setMargins(w * 2 / 100, 0, 0, 0);
            edit_cat_button.setLayoutParams(layParamCat);

            RelativeLayout.LayoutParams layParamAdd = new RelativeLayout.LayoutParams(
                    w * 7 / 100, w * 7 / 100);
            layParamAdd.addRule(RelativeLayout.ALIGN_PARENT_END);
            layParamAdd.addRule(RelativeLayout.CENTER_VERTICAL);
            layParamAdd.setMargins(0, 0, w * 2 / 100, 0);
            create_collection.setLayoutParams(layParamAdd);
        } else {

            RelativeLayout.LayoutParams layParamCat = new RelativeLayout.LayoutParams(
                    w * 10 / 100, w * 10 / 100);
            layParamCat.addRule(RelativeLayout.CENTER_VERTICAL);
            layParamCat.addRule(RelativeLayout.ALIGN_PARENT_START);
            layParamCat.setMargins(w * 2 / 100, 0, 0, 0);
            edit_cat_button.setLayoutParams(layParamCat);

            RelativeLayout.LayoutParams layParamAdd = new RelativeLayout.LayoutParams(
                    w * 10 / 100, w * 10 / 100);
            layParamAdd.addRule(RelativeLayout.ALIGN_PARENT_END);
            layParamAdd.addRule(RelativeLayout.CENTER_VERTICAL);
            layParamAdd.setMargins(0, 0, w * 2 / 100, 0);
            create_collection.setLayoutParams(layParamAdd);
        }

        // The 2% padding, 21 pixels at w = 1080, shrinks the drawable inside each button.
        edit_cat_button.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        create_collection.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);

        // The button shrinks to 90% over 100 ms. Only when that ends does it scale back and open
        // the collection dialog, so the dialog waits for the press animation.
        create_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create_collection.animate().scaleY(0.9f).scaleX(0.9f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        create_collection.animate().scaleX(1).scaleY(1);
                        showCollectionDialog();
                    }

                }).setDuration(100);

            }
        });

        // Same press animation. editCategory(false) opens the reorder sheet without applying any
        // change first.
        edit_cat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edit_cat_button.animate().scaleY(0.9f).scaleX(0.9f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        edit_cat_button.animate().scaleX(1).scaleY(1);
                        editCategory(false);
                    }

                }).setDuration(100);
            }
        });

        // Runs before the page is built. The request finishes later on the main thread and redraws
        // the page itself.
        firsTimeAddCat();

        // The detector acts only on a double tap, which calls lock. The listener returns true, so
        // the page layout consumes every touch it receives.
        GestureSwipeListenerApps swipe = new GestureSwipeListenerApps(context);
        final GestureDetector gestureDetector = new GestureDetector(context, swipe);

        mainLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // At start the LOAD_CATEGORY_PAGE broadcast can come before onCreate registers for it, so
        // the page is also built here.
        applyChanges();
        return contentView;
    }

    /**
     * Each call clears the container and rebuilds its title and tile row from PInfo.apps.
     * loadFragment calls it at the end of every redraw.
     */
    void showRecentApps() {// shows the five most recently installed apps
        //get the install date from pinfo for each app and sort the list

        recent_apps_container.removeAllViews();
        // Sorting a copy leaves PInfo.apps in its own order.
        final ArrayList<PInfo> tempArray = new ArrayList<>();
        tempArray.addAll(PInfo.apps);

        RelativeLayout relLay = new RelativeLayout(context);
        relLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setPadding(w * 5 / 100, w * 2 / 100, w * 5 / 100, w * 2 / 100);
        textView.setText(context.getString(R.string.recent_install_apps));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Constants.getTextColor(context));
        textView.setTypeface(typeface);
        relLay.addView(textView);
        recent_apps_container.addView(relLay);

        FlowLayout appLay = new FlowLayout(context);
        recent_apps_container.addView(appLay);

        // Comparing o2 to o1 sorts in descending order, so the newest install comes first.
        Collections.sort(tempArray, new Comparator<PInfo>() {
            @SuppressLint("ClickableViewAccessibility")
            public int compare(PInfo o1, PInfo o2) {
                return o2.getInstallDate().compareTo(o1.getInstallDate());
            }
        });
        // The five tiles are indexes 0 to 4. The size check is all or nothing: with four or fewer
        // apps the title is shown but no tile is added.
        for (int i = 0; i <= 4; i++) {
            if (tempArray.size() > 4) {
                final PInfo p = tempArray.get(i);
                final int finalI = i;
                final String pack_name = p.getPname();
                final LinearLayout bottom_linear_lay = new LinearLayout(context);

                bottom_linear_lay.setOrientation(LinearLayout.VERTICAL);
                bottom_linear_lay.setGravity(Gravity.CENTER);

                // Each tile is 18% of w wide, 194 pixels at w = 1080. Its height comes from the
                // icon and a label of at most two lines.
                LinearLayout.LayoutParams paramPopApp = new LinearLayout.LayoutParams(
                        w * 18 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramPopApp.setMargins(0, 0, 0, 0);
                bottom_linear_lay.setLayoutParams(paramPopApp);

                RelativeLayout itemLay = new RelativeLayout(context);
                itemLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                final ImageView appIcon = new ImageView(context);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        MainActivity.iconSize(context), MainActivity.iconSize(context));
                iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                appIcon.setLayoutParams(iconParams);
                itemLay.addView(appIcon);
                appIcon.setPadding(w / 100, w / 100, w / 100, w / 100);
                // The icon is looked up with the current icon pack string, so a pack change shows
                // after the next redraw.
                appIcon.setImageDrawable(Constants.getAppIcon(context, p.getPname(), p.getLaunchName(), iconPackStr));

                // The label comes from the package manager. A package it no longer knows gets the
                // text "(unknown)".
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(pack_name, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                }

                final String title = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

                final TextView textViewApp = new TextView(context);
                textViewApp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textViewApp.setGravity(Gravity.CENTER);
                textViewApp.setPadding(w / 100, w / 100, w / 100, w / 100);
                textViewApp.setText(title);
                textViewApp.setMaxLines(2);
                textViewApp.setTypeface(typeface);
                textViewApp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textViewApp.setTextColor(Constants.getTextColor(context));

                bottom_linear_lay.addView(itemLay);
                bottom_linear_lay.addView(textViewApp);

                appLay.addView(bottom_linear_lay);

                // Each event first records this app in the shared fields and sets isNewApp to
                // true. As a result, a long press on a recent tile shows the popup but starts no
                // drag.
                bottom_linear_lay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        pNameGlobal = pack_name;
                        lNameGlobal = p.getLaunchName();

                        locationGLobal = finalI;
                        viewGlobal = bottom_linear_lay;

                        isNewApp = true;

                        // On press the icon shrinks to 95% and stays there, the long press is
                        // scheduled, and the raw screen position is kept for the move test and the
                        // popup.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startTime = System.currentTimeMillis();
                            touchedNow = true;
                            scaleAnimate(appIcon, 1.0F, 0.95F, 1.0F, 0.95F);
                            if (touchedNow) {
                                touchedNow = false;
                                longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                            }
                            initialY = event.getRawY();
                            initialX = event.getRawX();
                        }

                        // A release within 500 ms of the down event launches the app and drops the
                        // pending long press.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            touchedNow = false;
                            // The icon grows back from 95% to full size on every release, however
                            // long the press was.
                            scaleAnimate(appIcon, 0.95F, 1.0F, 0.95F, 1.0F);
                            endtime = System.currentTimeMillis();
                            long time = endtime - startTime;
                            if (time < Constants.LONG_PRESS_DELAY) { //short press counts as a normal click
                                longPressHandler.removeCallbacks(longPressRunnable);
                                LaunchApp.launcheActivity(context, pack_name, p.getLaunchName(), null, v);
                            }
                            if (time < 1200) {
                                twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            }
                        }

                        // Moving more than 25 px from the down point on either axis cancels the
                        // long press, e.g. down at x 300 and a move to x 326. A release within 500
                        // ms still launches the app.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            float xLoc = event.getRawX();
                            float yLoc = event.getRawY();
                            if (xLoc > initialX + 25 || xLoc < initialX - 25) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                            } else if (yLoc > initialY + 25 || yLoc < initialY - 25) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                            }
                        }

                        // A cancel, such as when the scroll view takes over the gesture, drops
                        // both pending runnables without launching anything.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        }
                        // Returning true claims the gesture, so this view keeps getting the move
                        // and release events that follow the press.
                        return true;
                    }
                });

            }
        }
    }

    /**
     * True while a recent-row tile is being touched and false for a category tile. Each touch
     * listener sets it and longPressRunnable reads it.
     */
    boolean isNewApp = false;
    /**
     * Drag position where the popup-hide test starts, in the coordinates of the tile under the
     * drag. A value of 0 means not yet recorded, and ACTION_DRAG_ENDED resets both.
     */
    float orignalPointX = 0, orignalPointY = 0;

    /**
     * Gesture callbacks for the page background. Only onDoubleTap does anything beyond the base
     * class, and onFling reports every fling as unhandled.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        final Context myContext;

        public GestureSwipeListenerApps(final Context context) {
            super();
            myContext = context;
        }


        @Override
        public boolean onDown(MotionEvent event) {
            return super.onDown(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The double tap goes to lock before the base result is returned.
            lock();
            return super.onDoubleTap(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
        }

        @Override
        public boolean onFling(final MotionEvent event1, MotionEvent event2, final float velocityX,
                               final float velocityY) {
            return false;
        }
    }

    /**
     * Does nothing unless the double-tap setting is on. With the accessibility service enabled,
     * the request goes to it by local broadcast. Otherwise, if the fragment still has an activity,
     * a dialog asks the user to enable the service.
     */
    private void lock() {
        if (!Constants.isDoubleTapOn(context)) {
            return;
        }
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else {
            if (getActivity() != null) {
                Constants.showAccessibilityDialog(getActivity());
            }
        }
    }

    /**
     * Sends a local broadcast with action "do_stuff" and the message under the extra "key". Only
     * receivers registered with LocalBroadcastManager in this process get it.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Scales around the view's center over 300 ms. Fill after keeps the end scale, so a pressed
     * icon stays at 95% until the release animation runs. The scale is visual only and does not
     * change layout.
     */
    void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(300);
        scale.setFillAfter(true);
        scale.setFillEnabled(true);
        view.startAnimation(scale);
    }

    /**
     * Endpoint for every category request. A system property named category.url replaces the
     * default.
     */
    String url = System.getProperty("category.url", "http://catalog.example/apps/index.php/app/social_pk");
    /**
     * Counts finished requests, successful or not. onPostExecute increments it.
     */
    int cal = 0;

    /**
     * Fetches the "Music" category on the first run only. The flag is stored as false before the
     * request starts, so the fetch is attempted once whatever its result.
     */
    void firsTimeAddCat() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        boolean firstRun = sharedPreferences.getBoolean("cat_first_launch", true);
        if (firstRun) {
            sharedPreferences.edit().putBoolean("cat_first_launch", false).apply();
            new HttpGetRequest("Music").execute(url);
        }
    }

    /**
     * Rereads the icon pack, font and theme colors, sets the light or dark button icons, then
     * redraws through loadFragment. It does nothing while context is null or the fragment is not
     * added.
     */
    void applyChanges() {
        if (context != null && isAdded()) {
            iconPackStr = Constants.getIconPackStr(context);
            typeface = Constants.getTypeface(context);
            if (Constants.isThemeLight(context)) {
                create_collection.setImageResource(R.drawable.ic_baseline_add_24_black);
                edit_cat_button.setImageResource(R.drawable.edit_icon);
            } else {
                create_collection.setImageResource(R.drawable.ic_baseline_add_24_white);
                edit_cat_button.setImageResource(R.drawable.edit_icon_white);
            }
            bottom_lay.setBackgroundColor(Constants.getThemeColor(context));
            mainLay.setBackgroundColor(Constants.getThemeColor(context));
            loadFragment();
        }
    }

    /**
     * Fetches one category from the server off the main thread and turns the reply into new
     * entries. Each instance carries its category name and is executed once.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        /**
         * Each request builds its own client.
         */
        OkHttpClient client = new OkHttpClient();
        String category;
        /**
         * Each request has its own set and list, so two requests in flight don't mix their
         * results.
         */
        HashSet<String> hashSet = new HashSet<>();
        /**
         * New entries for this request: the header first, then one app entry per package kept.
         */
        ArrayList<String> tempList = new ArrayList<String>();

        public HttpGetRequest(String cat) {
            category = cat;
        }

        /**
         * POSTs a multipart form with one field, "category", to params[0]. Any exception yields
         * null. Otherwise the body is read whatever the HTTP status, so an error page reaches
         * onPostExecute as text and fails JSON parsing there.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String url = params[0];
            RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("category", category)
                    .build();

            Request.Builder builder = new Request.Builder();
            builder.url(url).post(formBody);
            Request request = builder.build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
                result = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the request, so it can change the static list and the
            // views.
            cal = cal + 1;

            // A null result means the request threw. The user sees a toast and nothing changes.
            if (result == null) {
                Toast.makeText(context, context.getString(R.string.some_went_wring), Toast.LENGTH_SHORT).show();
            } else {
                Log.e("server_result", result);
                try {
                    // The reply must be a JSON object with "error" and "message" strings and a
                    // "social_pakageid" array of objects, each with a "packageid" string. A
                    // missing field throws JSONException, which is caught below, and then a toast
                    // says so and nothing is added.
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("error");
                    String message = jsonObject.getString("message");
                    JSONArray jsonArray = jsonObject.getJSONArray("social_pakageid");

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String package_id = jsonObject1.getString("packageid");
                            Log.e("category_from_server", package_id);
                            // Only packages installed on this device are kept, and the set drops
                            // repeats. A reply listing a, b and a, with only a installed, keeps
                            // one package.
                            if (Constants.isPackageExisted(context, package_id)) {
                                hashSet.add(package_id);
                            }
                        }

                        // If none of the listed packages is installed, nothing is added.
                        if (hashSet.size() == 0) {
                            Toast.makeText(context, R.string.no_apps_found_cat, Toast.LENGTH_SHORT).show();
                        } else {
                            // The apps come out in HashSet order, which is unspecified, so their
                            // order on the page need not match the reply.
                            ArrayList<String> tempArray = new ArrayList<String>();
                            tempArray.addAll(hashSet);
                            // For category "Music" and package p, this adds "CAT_NAME//Music" and
                            // then "APP_PACK//p//Music".
                            tempList.add(TAG_CAT + "//" + category);
                            for (int i = 0; i < tempArray.size(); i++) {
                                String str = tempArray.get(i);
                                tempList.add(TAG_PACK + "//" + str + "//" + category);
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("newCatAdded", "new_cat_added");

                            // The new block goes at the end of the list, so the category shows
                            // last. The list is saved before the redraw, so the reload in
                            // loadFragment keeps the block.
                            CategoryFragment.categoryApps.addAll(tempList);
                            new ArrayHelper(context).saveArray(CategoryFragment.MAIN_CAT_LIST, CategoryFragment.categoryApps);
                            // getString needs the fragment to be attached, so the success toast is
                            // skipped otherwise.
                            if (context != null && isAdded()) {
                                Toast.makeText(context, getString(R.string.cat_added_succes), Toast.LENGTH_SHORT).show();
                            }
                            loadFragment();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.some_went_wring, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows a bottom sheet with one draggable row per header, each with edit and delete icons.
     * With onDrag true, the current list is first regrouped and saved, and dialog.show still runs
     * at the end in both cases. An empty categoryApps shows a toast instead of the sheet.
     */
    void editCategory(boolean onDrag) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        Typeface typeface = Constants.getTypeface(context);
        if (CategoryFragment.categoryApps.size() == 0) {
            Toast.makeText(context, getString(R.string.no_cat_added), Toast.LENGTH_SHORT).show();
        } else {
            DragLinearLayout li = new DragLinearLayout(context);
            li.setOrientation(LinearLayout.VERTICAL);

            dialog.setContentView(li);
            li.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            li.setBackgroundColor(Constants.getThemeColor(context));

            // packArray keeps every non-header entry in list order, and catArray keeps the headers
            // in row order. applyCHangeEditCat later joins the two.
            ArrayList<String> packArray = new ArrayList<String>();
            ArrayList<String> catArray = new ArrayList<String>();

            for (int i = 0; i < categoryApps.size(); i++) {
                final String s = categoryApps.get(i);
                String[] split = s.split("//");
                if (split[0].equalsIgnoreCase(TAG_CAT)) {
                    LinearLayout nLay = new LinearLayout(context);
                    nLay.setOrientation(LinearLayout.HORIZONTAL);
                    nLay.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(0, w / 100, 0, w / 100);
                    nLay.setLayoutParams(rowParams);
                    nLay.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                    li.addView(nLay);

                    final ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.ic_baseline_drag_indicator_24);
                    LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
                            w * 6 / 100, w * 7 / 100);
                    paramsImage.setMargins(w * 2 / 100, 0, w * 5 / 100, 0);
                    imageView.setLayoutParams(paramsImage);

                    nLay.addView(imageView);

                    nLay.setElevation(1f);

                    String name = split[1];
                    final TextView textView = new TextView(context);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(w * 48 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textView.setTextColor(Constants.getTextColor(context));
                    textView.setTypeface(typeface);
                    nLay.addView(textView);

                    // Known English keys, the ones the server chain sends, show their localized
                    // names. Any other name, such as one the user typed, is shown as it is.
                    if (name.equalsIgnoreCase("Social")) {
                        textView.setText(context.getString(R.string.category_social));
                    } else if (name.equalsIgnoreCase("Media")) {
                        textView.setText(context.getString(R.string.category_media));
                    } else if (name.equalsIgnoreCase("Video")) {
                        textView.setText(context.getString(R.string.category_video));
                    } else if (name.equalsIgnoreCase("Games")) {
                        textView.setText(context.getString(R.string.category_games));
                    } else if (name.equalsIgnoreCase("Shopping")) {
                        textView.setText(context.getString(R.string.category_shopping));
                    } else if (name.equalsIgnoreCase("Kids")) {
                        textView.setText(context.getString(R.string.category_kids));
                    } else if (name.equalsIgnoreCase("LifeStyle")) {
                        textView.setText(context.getString(R.string.category_lifestyle));
                    } else if (name.equalsIgnoreCase("Music")) {
                        textView.setText(context.getString(R.string.category_music));
                    } else if (name.equalsIgnoreCase("Photos")) {
                        textView.setText(context.getString(R.string.category_photos));
                    } else if (name.equalsIgnoreCase("Productivity")) {
                        textView.setText(context.getString(R.string.category_productivity));
                    } else if (name.equalsIgnoreCase("Tools")) {
                        textView.setText(context.getString(R.string.category_tools));
                    } else if (name.equalsIgnoreCase("Business")) {
                        textView.setText(context.getString(R.string.category_buisness));
                    } else if (name.equalsIgnoreCase("Communication")) {
                        textView.setText(context.getString(R.string.category_communication));
                    } else if (name.equalsIgnoreCase("Entertainment")) {
                        textView.setText(context.getString(R.string.category_entertainment));
                    } else if (name.equalsIgnoreCase("Transport")) {
                        textView.setText(context.getString(R.string.category_transport));
                    } else if (name.equalsIgnoreCase("Personalisation")) {
                        textView.setText(context.getString(R.string.category_personalization));
                    } else {
                        textView.setText(name);
                    }

                    final ImageView imageViewEdit = new ImageView(context);
                    final ImageView imageViewRemove = new ImageView(context);

                    // Tablets get square icons 7% of w wide. Phones get icons 10% of w wide and 5%
                    // tall.
                    if (MainActivity.isTab(context)) {
                        LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                                w * 7 / 100, w * 7 / 100);
                        paramsIcon.setMargins(0, 0, w * 2 / 100, 0);
                        imageViewEdit.setLayoutParams(paramsIcon);
                        if(Constants.isThemeLight(context)){
                            imageViewEdit.setImageResource(R.drawable.edit_icon);
                        }else{
                            imageViewEdit.setImageResource(R.drawable.edit_icon_white);
                        }
                        nLay.addView(imageViewEdit);

                        imageViewRemove.setImageResource(R.drawable.ic_baseline_delete_outline_24);
                        LinearLayout.LayoutParams paramsRemove = new LinearLayout.LayoutParams(
                                w * 7 / 100, w * 7 / 100);
                        paramsRemove.setMargins(0, 0, w * 2 / 100, 0);
                        imageViewRemove.setLayoutParams(paramsRemove);
                    } else {
                        LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                                w * 10 / 100, w * 5 / 100);
                        paramsIcon.setMargins(0, 0, w * 2 / 100, 0);
                        imageViewEdit.setLayoutParams(paramsIcon);
                        if(Constants.isThemeLight(context)){
                            imageViewEdit.setImageResource(R.drawable.edit_icon);
                        }else{
                            imageViewEdit.setImageResource(R.drawable.edit_icon_white);
                        }
                        nLay.addView(imageViewEdit);
                        imageViewRemove.setImageResource(R.drawable.ic_baseline_delete_outline_24);
                        LinearLayout.LayoutParams paramsRemove = new LinearLayout.LayoutParams(
                                w * 10 / 100, w * 5 / 100);
                        paramsRemove.setMargins(0, 0, w * 2 / 100, 0);
                        imageViewRemove.setLayoutParams(paramsRemove);
                    }
                    // Removes each entry whose second field, or whose third field when it has
                    // exactly three, equals the category name ignoring case: the header and its
                    // three-field apps. After saving, editCategory(true) regroups the list and
                    // redraws. The regrouping drops any remaining entry whose header is gone.
                    imageViewRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Iterator<String> iter = categoryApps.iterator();
                            while (iter.hasNext()) {
                                String str = iter.next();
                                String[] split1 = str.split("//");
                                if (split1[1].equalsIgnoreCase(split[1])) {
                                    iter.remove();
                                }
                                if (split1.length == 3) {
                                    if (split1[2].equalsIgnoreCase(split[1])) {
                                        iter.remove();
                                    }
                                }
                            }
                            // Saved before the sheet is rebuilt, because the rebuilt sheet and the
                            // redraw both read categoryApps.
                            arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                            dialog.dismiss();
                            editCategory(true);
                            loadFragment();
                            Toast.makeText(context, "Category Removed", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Opens the app picker for this category and closes the sheet.
                    imageViewEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String cat_name = split[1];
                            // The index just after this header in categoryApps, where the selected
                            // apps are inserted. It is looked up now, because a reorder in this
                            // sheet moves the header.
                            addAppsToCCategory(cat_name, categoryApps.indexOf(s) + 1);
                            dialog.dismiss();
                        }
                    });

                    nLay.addView(imageViewRemove);

                    // Only the drag-indicator image starts a drag of the row.
                    li.setViewDraggable(nLay, imageView);

                    // The header is rebuilt from its first two fields, so anything after the name
                    // is dropped.
                    catArray.add(TAG_CAT + "//" + split[1]);

                } else {
                    String str = categoryApps.get(i);
                    packArray.add(str);
                }

            }


            // Each swap is applied and saved at once. With headers A then B, swapping them makes
            // the list B's header, B's apps, A's header, A's apps.
            li.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                @Override
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    Collections.swap(catArray, firstPosition, secondPosition);
                    applyCHangeEditCat(catArray, packArray);
                }
            });

            TextView save_btn = new TextView(context);
            save_btn.setText(getString(R.string.save_changes));
            save_btn.setTypeface(typeface);
            li.addView(save_btn);
            save_btn.setTextColor(Color.parseColor("#fbfbfb"));
            save_btn.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layParams.setMargins(0, h * 3 / 100, 0, 0);
            save_btn.setLayoutParams(layParams);
            save_btn.setGravity(Gravity.CENTER);
            save_btn.setVisibility(View.VISIBLE);


            // With onDrag true, the list is regrouped and saved before the sheet appears.
            if (onDrag) {
                applyCHangeEditCat(catArray, packArray);
                dialog.dismiss();
            }

            save_btn.setVisibility(View.GONE);

            save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyCHangeEditCat(catArray, packArray);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Rebuilds categoryApps as each header in catArray order, followed by the packArray entries
     * whose third field equals that header's name, ignoring case, in packArray order. An entry
     * whose category has no header is dropped, and every pack entry needs at least three fields.
     * For headers B then A and entries x in A and y in B, the result is B's header, y, A's header,
     * x.
     */
    void applyCHangeEditCat(final ArrayList<String> catArray, final ArrayList<String> packArray) {
        final ArrayList<String> catApps = new ArrayList<>();
        for (int i = 0; i < catArray.size(); i++) {
            final String str = catArray.get(i);
            final String[] split = str.split("//");
            catApps.add(str);
            for (int j = 0; j < packArray.size(); j++) {
                final String str1 = packArray.get(j);
                final String[] split1 = str1.split("//");
                Log.e("splits", split1[2] + "   " + split[1]);

                if (split1[2].equalsIgnoreCase(split[1])) {
                    catApps.add(str1);
                }
            }
        }
        // The static list is changed in place, then saved and redrawn.
        CategoryFragment.categoryApps.clear();
        CategoryFragment.categoryApps.addAll(catApps);
        arrayHelper.saveArray(MAIN_CAT_LIST, CategoryFragment.categoryApps);
        loadFragment();
    }

    // entries are "CAT_NAME//name" or "APP_PACK//package//category", with the launch name appended here
    void loadFragment() {
        // A category entry is hidden when its second "//" field matches the first field of a
        // hidden entry, ignoring case. It stays in the list, so saving the list keeps it, and an
        // app entry that is hidden gets no view. Each hidden entry needs at least two fields,
        // because the second one is logged.
        final ArrayList<String> hideArray = Constants.getHiddenList(context);
        // Indexes into categoryApps as it stands after the reload below. They match the loop
        // indexes used when drawing tiles.
        final HashSet<Integer> hiddenIds = new HashSet<>();

        // categoryApps is reloaded from storage on every redraw. A change to it must be saved
        // before this is called, or the reload discards it.
        flow_lay.removeAllViews();
        CategoryFragment.categoryApps.clear();
        CategoryFragment.categoryApps.addAll(arrayHelper.getArray(MAIN_CAT_LIST));

        // Every entry needs at least two fields here, because field 1 is compared with each hidden
        // entry.
        for (int i = 0; i < CategoryFragment.categoryApps.size(); i++) {
            String str = CategoryFragment.categoryApps.get(i);
            String[] split = str.split("//");
            if (split.length > 0) {
                for (String s : hideArray) {
                    String[] split1 = s.split("//");
                    if (split[1].equalsIgnoreCase(split1[0])) {
                        hiddenIds.add(i);
                        Log.e("split_hide", split1[1]);
                        break;
                    }
                }
            }
        }

        // Without allAppsList, no header or tile is drawn, but the recent-apps row below is still
        // built.
        if (AllAppsFragment.allAppsList != null) {

            // Appends each installed app's launch name to the entries for its package, unless the
            // entry already contains it. For example, "APP_PACK//p//Music" becomes
            // "APP_PACK//p//Music//p.Main". A package with several launch names gets them all, and
            // field 3 is the first in allAppsList order. The longer strings exist only in memory
            // until a later save stores them.
            for (int j = 0; j < AllAppsFragment.allAppsList.size(); j++) {
                final PInfo pInfo = AllAppsFragment.allAppsList.get(j);
                String launchName = pInfo.getLaunchName();
                String pName = pInfo.getPname();
                for (int i = 0; i < CategoryFragment.categoryApps.size(); i++) {
                    final String[] split = categoryApps.get(i).split("//");
                    if (split[1].equalsIgnoreCase(pName)) {
                        if (!CategoryFragment.categoryApps.get(i).contains(launchName)) {
                            String str = CategoryFragment.categoryApps.get(i).concat("//" + launchName);
                            CategoryFragment.categoryApps.set(i, str);
                        }
                    }
                }
            }

            for (int i = 0; i < CategoryFragment.categoryApps.size(); i++) {
                final String o = CategoryFragment.categoryApps.get(i);
                Log.e("cat_apps", o);
                final String[] split = o.split("//");
                // A header adds a full-width row with its label. The entries after it are drawn
                // after that row until the next header.
                if (split[0].equalsIgnoreCase(TAG_CAT)) {
                    RelativeLayout relLay = new RelativeLayout(context);
                    relLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    String cat = split[1];
                    final TextView textView = new TextView(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setPadding(w * 5 / 100, w * 2 / 100, w * 5 / 100, w * 2 / 100);

                    // Same name mapping as in editCategory.
                    if (cat.equalsIgnoreCase("Social")) {
                        textView.setText(context.getString(R.string.category_social));
                    } else if (cat.equalsIgnoreCase("Media")) {
                        textView.setText(context.getString(R.string.category_media));
                    } else if (cat.equalsIgnoreCase("Video")) {
                        textView.setText(context.getString(R.string.category_video));
                    } else if (cat.equalsIgnoreCase("Games")) {
                        textView.setText(context.getString(R.string.category_games));
                    } else if (cat.equalsIgnoreCase("Shopping")) {
                        textView.setText(context.getString(R.string.category_shopping));
                    } else if (cat.equalsIgnoreCase("Kids")) {
                        textView.setText(context.getString(R.string.category_kids));
                    } else if (cat.equalsIgnoreCase("LifeStyle")) {
                        textView.setText(context.getString(R.string.category_lifestyle));
                    } else if (cat.equalsIgnoreCase("Music")) {
                        textView.setText(context.getString(R.string.category_music));
                    } else if (cat.equalsIgnoreCase("Photos")) {
                        textView.setText(context.getString(R.string.category_photos));
                    } else if (cat.equalsIgnoreCase("Productivity")) {
                        textView.setText(context.getString(R.string.category_productivity));
                    } else if (cat.equalsIgnoreCase("Tools")) {
                        textView.setText(context.getString(R.string.category_tools));
                    } else if (cat.equalsIgnoreCase("Business")) {
                        textView.setText(context.getString(R.string.category_buisness));
                    } else if (cat.equalsIgnoreCase("Communication")) {
                        textView.setText(context.getString(R.string.category_communication));
                    } else if (cat.equalsIgnoreCase("Entertainment")) {
                        textView.setText(context.getString(R.string.category_entertainment));
                    } else if (cat.equalsIgnoreCase("Transport")) {
                        textView.setText(context.getString(R.string.category_transport));
                    } else if (cat.equalsIgnoreCase("Personalisation")) {
                        textView.setText(context.getString(R.string.category_personalization));
                    } else {
                        textView.setText(cat);
                    }

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Index of this header in categoryApps at the time of drawing.
                    final int headerIndex = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "" + headerIndex, Toast.LENGTH_SHORT).show();
                        }
                    });
                    textView.setTextColor(Constants.getTextColor(context));
                    textView.setTypeface(typeface);
                    Button addApps = new Button(context);
                    addApps.setText(context.getString(R.string.add_str));
                    RelativeLayout.LayoutParams parmsBtn = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    parmsBtn.addRule(RelativeLayout.ALIGN_PARENT_END);
                    parmsBtn.addRule(RelativeLayout.CENTER_VERTICAL);
                    addApps.setLayoutParams(parmsBtn);

                    relLay.addView(textView);

                    addApps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int posAfterClick = headerIndex + 1;
                            final String str = TAG_PACK + "//com.sbi.lotusintouch";
                            ArrayList<String> tempList = new ArrayList<>();
                            tempList.add(str);
                            tempList.add(str);
                            tempList.add(str);
                            tempList.add(str);
                            tempList.add(str);

                            for (int j = posAfterClick; j < CategoryFragment.categoryApps.size(); j++) {
                                String entry = CategoryFragment.categoryApps.get(j);
                                tempList.add(entry);
                            }

                            CategoryFragment.categoryApps.subList(posAfterClick, CategoryFragment.categoryApps.size()).clear();
                            CategoryFragment.categoryApps.addAll(tempList);
                            loadFragment();
                        }
                    });

                    CategoryFragment.flow_lay.addView(relLay);
                } else {
                    Log.e("categoryApps_a", CategoryFragment.categoryApps.get(i));
                    String pName = split[1];
                    // Entries for packages that are no longer installed or are hidden stay in the
                    // list but get no view.
                    if (Constants.isPackageExisted(context, pName) && !hiddenIds.contains(i)) {
                        final String packName = pName;
                        LinearLayout bottom_linear_lay = new LinearLayout(context);

                        bottom_linear_lay.setOrientation(LinearLayout.VERTICAL);
                        bottom_linear_lay.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams paramPopApp = new LinearLayout.LayoutParams(
                                w * 18 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramPopApp.setMargins(0, 0, 0, 0);
                        bottom_linear_lay.setLayoutParams(paramPopApp);

                        RelativeLayout itemLay = new RelativeLayout(context);
                        itemLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        final ImageView appIcon = new ImageView(context);
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                MainActivity.iconSize(context), MainActivity.iconSize(context));
                        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        appIcon.setLayoutParams(iconParams);
                        itemLay.addView(appIcon);
                        appIcon.setPadding(w / 100, w / 100, w / 100, w / 100);
                        // A tile is drawn only for an entry with a launch name, that is, four or
                        // more fields. A three-field entry, whose package no app in allAppsList
                        // has, gets no tile.
                        if (split.length > 3) {
                            if (split[3] != null) {
                                appIcon.setImageDrawable(Constants.getAppIcon(context, pName, split[3], iconPackStr));
                            } else {
                                appIcon.setImageDrawable(Constants.getAppIcon(context, pName, "", iconPackStr));
                            }

                            PackageManager packageManager = context.getApplicationContext().getPackageManager();
                            ApplicationInfo applicationInfo = null;
                            try {
                                applicationInfo = packageManager.getApplicationInfo(packName, 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                            }

                            final String title = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

                            final TextView textView = new TextView(context);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(w / 100, w / 100, w / 100, w / 100);
                            textView.setText(title);
                            textView.setMaxLines(2);
                            textView.setTypeface(typeface);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            textView.setTextColor(Constants.getTextColor(context));

                            bottom_linear_lay.addView(itemLay);
                            bottom_linear_lay.addView(textView);

                            CategoryFragment.flow_lay.addView(bottom_linear_lay);

                            // The view id is the entry's index in categoryApps, hidden entries
                            // included. onDrag reads entries by these ids, so they hold only
                            // until the list changes. Each change in this file is followed by
                            // loadFragment, which rebuilds the views and their ids.
                            bottom_linear_lay.setId(i);
                            // STILL_VIEW marks the tile as a drop target. longPressRunnable
                            // switches it to DRAG_VIEW when this tile is dragged.
                            bottom_linear_lay.setTag(STILL_VIEW);
                            // This fragment's onDrag receives the drag events for this tile.
                            bottom_linear_lay.setOnDragListener(this);

                            String launchName = "";
                            if (split.length > 3) {
                                launchName = split[3];
                            }

                            String finalLName = launchName;
                            ImageView noti_icon = new ImageView(context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    Constants.getNotificationSize(context) * w / 100, Constants.getNotificationSize(context) * w / 100);
                            params.setMargins(MainActivity.iconSize(context) - w / 200, 0, 0, MainActivity.iconSize(context) / 2);
                            noti_icon.setLayoutParams(params);
                            noti_icon.setImageDrawable(Constants.getNotificationIcon(context));

                            int finalI = i;
                            // Same press, release, move and cancel handling as the recent row.
                            // Here isNewApp is false, so a long press also starts a drag of this
                            // tile.
                            bottom_linear_lay.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    pNameGlobal = packName;
                                    lNameGlobal = finalLName;

                                    locationGLobal = finalI;
                                    viewGlobal = bottom_linear_lay;

                                    isNewApp = false;

                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        startTime = System.currentTimeMillis();
                                        touchedNow = true;
                                        scaleAnimate(appIcon, 1.0F, 0.95F, 1.0F, 0.95F);
                                        if (touchedNow) {
                                            touchedNow = false;
                                            longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                                        }
                                        initialY = event.getRawY();
                                        initialX = event.getRawX();
                                    }

                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        touchedNow = false;
                                        scaleAnimate(appIcon, 0.95F, 1.0F, 0.95F, 1.0F);
                                        endtime = System.currentTimeMillis();
                                        long time = endtime - startTime;
                                        if (time < Constants.LONG_PRESS_DELAY) { //short press counts as a normal click
                                            longPressHandler.removeCallbacks(longPressRunnable);
                                            LaunchApp.launcheActivity(context, packName, finalLName, null, v);
                                        }
                                        if (time < 1200) {
                                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                        }
                                    }

                                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                        float xLoc = event.getRawX();
                                        float yLoc = event.getRawY();
                                        if (xLoc > initialX + 25 || xLoc < initialX - 25) {
                                            longPressHandler.removeCallbacks(longPressRunnable);
                                        } else if (yLoc > initialY + 25 || yLoc < initialY - 25) {
                                            longPressHandler.removeCallbacks(longPressRunnable);
                                        }
                                    }

                                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        longPressHandler.removeCallbacks(longPressRunnable);
                                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                }
            }

        }
        // Rebuilt on each redraw, after the categories.
        showRecentApps();

    }


    /**
     * Drag shadow for category tiles, drawn larger than the tile. longPressRunnable passes the
     * tile in.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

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

            // Sets the width of the shadow to one and a half times the width of the original View
            width = getView().getWidth() + (getView().getWidth() / 2);

            // Sets the height of the shadow to one and a half times the height of the original View
            height = getView().getHeight() + (getView().getHeight() / 2);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Keeps the size for scaling the view in onDrawShadow()
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {
            // mScaleFactor holds the shadow size, so these ratios scale the tile up to it. The
            // halves are integer divisions: a tile 101 pixels wide gets a 151-pixel shadow and a
            // scale of about 1.495.
            float sX = (float) mScaleFactor.x / getView().getWidth();
            float sY = (float) mScaleFactor.y / getView().getHeight();
            canvas.scale(sX, sY);
            getView().draw(canvas);
        }

        /**
         * Set in onProvideShadowMetrics, which the system calls before onDrawShadow, so it is not
         * null when drawing.
         */
        private Point mScaleFactor;

    }


    /**
     * v is the tile receiving the event and the local state is the tile being dragged. Each case
     * compares their tags to decide what to do.
     */
    @Override
    public boolean onDrag(final View v, DragEvent event) {
        final View draggedView = (View) event.getLocalState();
        final ViewGroup currentDropGroup = (ViewGroup) v.getParent();

        switch (event.getAction()) {
            // Marks in the static flag that a drag is under way.
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                break;

            // Every tile that saw the drag start gets this event, so the posted runnable runs once
            // per tile. Only the first one that still finds the DRAG_VIEW tag makes the dragged
            // tile visible again and resets its tag.
            case DragEvent.ACTION_DRAG_ENDED:
                // Clearing the origin makes the next drag record a fresh one.
                orignalPointX = 0;
                orignalPointY = 0;

                draggedView.post(new Runnable() {
                    @Override
                    public void run() {

                        if (draggedView.getTag() == DRAG_VIEW) {
                            draggedView.setVisibility(View.VISIBLE);
                            draggedView.setTag(STILL_VIEW);
                        }

                    }
                });
                break;

            case DragEvent.ACTION_DROP:

                // A drop on a resting tile swaps the two apps' categories and their places. Say v
                // is at index 2 holding "APP_PACK//a//Music//a.M" and the dragged tile is at 5
                // holding "APP_PACK//b//Games//b.M". The entries become "APP_PACK//a//Games" and
                // "APP_PACK//b//Music" and then trade places, so b sits at 2 under Music and a at
                // 5 under Games. Launch names are cut off here, and loadFragment adds them back.
                if (v.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW) {
                    String firstOBJ = categoryApps.get(v.getId());
                    String secOBJ = categoryApps.get(draggedView.getId());
                    String[] split = firstOBJ.split("//");
                    String[] split1 = secOBJ.split("//");
                    // Both entries need at least three fields, because split[2] and split1[2] are
                    // read.
                    String stillViewStr = split[0] + "//" + split[1] + "//" + split1[2];
                    String dragViewStr = split1[0] + "//" + split1[1] + "//" + split[2];
                    Log.e("stillViewStr", stillViewStr);

                    categoryApps.set(v.getId(), stillViewStr);
                    categoryApps.set(draggedView.getId(), dragViewStr);

                    // The swap runs after both set calls, so each rewritten entry moves to the
                    // other's index.
                    Collections.swap(categoryApps, v.getId(), draggedView.getId());

                    // The dragged tile gets a resting tag before the redraw replaces the views.
                    draggedView.setTag(STILL_VIEW);

                    // categoryApps keeps the entries of hidden apps, so saving it keeps them too.
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);

                    loadFragment();
                }
                // A drop on a TAG_REMOVER target deletes the dragged entry at the index stored in
                // its view id.
                if (draggedView.getTag() == DRAG_VIEW && v.getTag() == TAG_REMOVER) {
                    // getId returns an int, so this is the remove-by-index overload of ArrayList.
                    categoryApps.remove(draggedView.getId());
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                    loadFragment();
                }
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // hide the pop up once the drag moves away from where it started
                if (draggedView.getTag() == DRAG_VIEW) {
                    if (v.getTag() == STILL_VIEW) {
                        if (orignalPointX == 0) {
                            orignalPointX = event.getX();
                        }
                        if (orignalPointY == 0) {
                            orignalPointY = event.getY();
                        }
                        // Moving more than 2% of w from the origin, 21 pixels at w = 1080, hides
                        // the popup. The coordinates are local to the tile under the drag.
                        float threshold = w * 2 / 100;
                        float localX = orignalPointX;
                        float localY = orignalPointY;
                        float rawX = event.getX();
                        float rawY = event.getY();
                        Log.e("locc", rawX + "  " + rawY);
                        if (rawX > localX + threshold || rawX < localX - threshold) {
                            MyPopUpWindow.hidePopUpView();
                        } else if (rawY > localY + threshold || rawY < localY - threshold) {
                            MyPopUpWindow.hidePopUpView();
                        }
                    }
                }
                break;

            // Entering a resting tile slides it toward the dragged tile. Entering the remover
            // tints its drawable red.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (v.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW) {
                    gotoDraggedViewLocation(draggedView, draggedView, v);
                }
                if (draggedView.getTag() == DRAG_VIEW && v.getTag() == TAG_REMOVER) {
                    ImageView imageView = (ImageView) v;
                    imageView.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                }
                break;

            // Leaving undoes this: the tile slides back, and the remover's tint is multiplied by
            // white, which leaves its colors as they were.
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW) {
                    comeBackToStillView(draggedView, draggedView, v);
                }
                if (draggedView.getTag() == DRAG_VIEW && v.getTag() == TAG_REMOVER) {
                    ImageView imageView = (ImageView) v;
                    imageView.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
                break;

            default:

                break;

        }
        // Returning true for ACTION_DRAG_STARTED keeps this tile receiving the rest of the drag's
        // events.
        return true;
    }

    /**
     * Called with the dragged view as both slideView1 and slideView2, so toOffsetX and toOffsetY
     * are always 0. Index 0 of each location array is x and index 1 is y. The target moves by the
     * dragged view's position minus its own. With the dragged view at (100, 400) and the target at
     * (300, 400), the target slides 200 px left.
     */
    void gotoDraggedViewLocation(View slideView1, View slideView2, View targetView) {
        int[] toLoc = new int[2];
        slideView2.getLocationInWindow(toLoc);
        int[] curLoc = new int[2];
        slideView1.getLocationInWindow(curLoc);

        int toOffsetX = toLoc[0] - curLoc[0];
        int toOffsetY = toLoc[1] - curLoc[1];

        int[] initialLoc = new int[2];
        targetView.getLocationInWindow(initialLoc);
        int[] prevLoc = new int[2];
        slideView1.getLocationInWindow(prevLoc);

        int targetOffsetX = initialLoc[0] - curLoc[0];
        int targetOffsetY = initialLoc[1] - prevLoc[1];

        translateAnimation = new TranslateAnimation(0, toOffsetX - targetOffsetX, 0, toOffsetY - targetOffsetY);

        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        targetView.startAnimation(translateAnimation);
    }

    /**
     * The reverse of gotoDraggedViewLocation, with the same arithmetic: the target starts at the
     * offset and returns to its own place over 200 ms. With the dragged tile at (100, 400) and the
     * target at (300, 400), the target starts 200 px left and slides back.
     */
    void comeBackToStillView(View slideView1, View slideView2, View targetView) {
        int[] toLoc = new int[2];
        slideView2.getLocationInWindow(toLoc);
        int[] curLoc = new int[2];
        slideView1.getLocationInWindow(curLoc);

        int toOffsetX = toLoc[0] - curLoc[0];
        int toOffsetY = toLoc[1] - curLoc[1];

        int[] initialLoc = new int[2];
        targetView.getLocationInWindow(initialLoc);
        int[] prevLoc = new int[2];
        slideView1.getLocationInWindow(prevLoc);

        int targetOffsetX = initialLoc[0] - curLoc[0];
        int targetOffsetY = initialLoc[1] - prevLoc[1];

        translateAnimation = new TranslateAnimation(toOffsetX - targetOffsetX, 0, toOffsetY - targetOffsetY, 0);

        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        targetView.startAnimation(translateAnimation);

    }

    /**
     * Dialog listing the predefined collections below a first row for a custom one. Picking a
     * predefined one fetches it from the server, and the custom row opens a second dialog that
     * asks for a name.
     */
    void showCollectionDialog() {
        final Dialog dialog = new Dialog(context);

        LinearLayout mainLay = new LinearLayout(context);
        mainLay.setOrientation(LinearLayout.VERTICAL);

        dialog.setContentView(mainLay);

        RelativeLayout topLay = new RelativeLayout(context);
        topLay.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(Constants.getRedDot());
        RelativeLayout.LayoutParams paramImage = new RelativeLayout.LayoutParams(
                w * 9 / 100, w * 9 / 100);
        paramImage.addRule(RelativeLayout.ALIGN_PARENT_START);
        paramImage.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(paramImage);
        imageView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

        topLay.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText(getString(R.string.select_collection));
        textView.setTypeface(typeface);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(w * 4 / 100, w * 4 / 100, w * 4 / 100, w * 4 / 100);
        textView.setTextColor(Constants.getTextColor(context));
        topLay.addView(textView);

        // The red dot dismisses the dialog 100 ms after the tap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 100);

            }
        });

        mainLay.addView(topLay);

        View viewDiv = new View(context);
        viewDiv.setBackgroundColor(Color.parseColor("#99000000"));
        // A divider w/300 pixels tall, 3 pixels at w = 1080.
        viewDiv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w / 300));
        mainLay.addView(viewDiv);

        mainLay.setBackgroundColor(Constants.getThemeColor(context));


        ScrollView scrollView = new ScrollView(context);
        mainLay.addView(scrollView);

        LinearLayout linearLay = new LinearLayout(context);
        linearLay.setOrientation(LinearLayout.VERTICAL);
        linearLay.setPadding(w * 2 / 100, w / 100, w * 2 / 100, w / 100);
        scrollView.addView(linearLay);


        LinearLayout itemLay = new LinearLayout(context);
        itemLay.setOrientation(LinearLayout.HORIZONTAL);
        itemLay.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams paramsLayItem = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLayItem.setMargins(0, w / 100, 0, w / 100);
        itemLay.setLayoutParams(paramsLayItem);

        TextView textItem = new TextView(context);
        LinearLayout.LayoutParams paramsTextItem = new LinearLayout.LayoutParams(w * 70 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTextItem.setMargins(0, w / 100, 0, w / 100);
        textItem.setLayoutParams(paramsTextItem);
        textItem.setPadding(w * 3 / 100, w / 100, w * 3 / 100, w / 100);
        textItem.setText(getString(R.string.new_cat));
        textItem.setTypeface(typeface);
        textItem.setTextColor(Constants.getTextColor(context));
        itemLay.addView(textItem);

        ImageView addIcon = new ImageView(context);
        addIcon.setImageResource(R.drawable.ic_baseline_add_24);
        addIcon.setLayoutParams(new LinearLayout.LayoutParams(w * 10 / 100, w * 6 / 100));
        itemLay.addView(addIcon);

        linearLay.addView(itemLay);

        // One row per predefined collection. The loop index finalI picks the server key in the
        // click handler.
        for (int i = 0; i < collectionNamesArray.size(); i++) {
            final int finalI = i;
            final String name = collectionNamesArray.get(i);

            LinearLayout collectionItemLay = new LinearLayout(context);
            LinearLayout.LayoutParams paramItem = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramItem.setMargins(0, w / 100, 0, w / 100);
            collectionItemLay.setLayoutParams(paramItem);
            collectionItemLay.setOrientation(LinearLayout.HORIZONTAL);
            collectionItemLay.setGravity(Gravity.CENTER_VERTICAL);

            TextView nameView = new TextView(context);
            LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(w * 70 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramText.setMargins(0, w / 100, 0, w / 100);
            nameView.setLayoutParams(paramText);
            nameView.setPadding(w * 3 / 100, w / 100, w * 3 / 100, w / 100);
            nameView.setText(name);
            nameView.setTypeface(typeface);
            nameView.setTextColor(Constants.getTextColor(context));

            ImageView addIconItem = new ImageView(context);
            addIconItem.setImageResource(R.drawable.ic_baseline_add_24);
            addIconItem.setLayoutParams(new LinearLayout.LayoutParams(w * 10 / 100, w * 6 / 100));

            collectionItemLay.addView(nameView);
            collectionItemLay.addView(addIconItem);

            collectionItemLay.setBackground(new GradientDrawable());
            collectionItemLay.setElevation(1f);

            collectionItemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the header "CAT_NAME//" plus the shown name is already in the list, only
                    // a toast appears. Otherwise the English key at the same index is fetched.
                    if (!categoryApps.contains(TAG_CAT + "//" + collectionNamesArray.get(finalI))) {
                        Toast.makeText(context, getString(R.string.fetching_category), Toast.LENGTH_SHORT).show();
                        if (finalI == 0) {
                            new HttpGetRequest("Social").execute(url);
                        } else if (finalI == 1) {
                            new HttpGetRequest("Media").execute(url);
                        } else if (finalI == 2) {
                            new HttpGetRequest("Video").execute(url);
                        } else if (finalI == 3) {
                            new HttpGetRequest("Games").execute(url);
                        } else if (finalI == 4) {
                            new HttpGetRequest("Shopping").execute(url);
                        } else if (finalI == 5) {
                            new HttpGetRequest("Kids").execute(url);
                        } else if (finalI == 6) {
                            new HttpGetRequest("LifeStyle").execute(url);
                        } else if (finalI == 7) {
                            new HttpGetRequest("Music").execute(url);
                        } else if (finalI == 8) {
                            new HttpGetRequest("Photos").execute(url);
                        } else if (finalI == 9) {
                            new HttpGetRequest("Productivity").execute(url);
                        } else if (finalI == 10) {
                            new HttpGetRequest("Tools").execute(url);
                        } else if (finalI == 11) {
                            new HttpGetRequest("Business").execute(url);
                        } else if (finalI == 12) {
                            new HttpGetRequest("Communication").execute(url);
                        } else if (finalI == 13) {
                            new HttpGetRequest("Entertainment").execute(url);
                        } else if (finalI == 14) {
                            new HttpGetRequest("Transport").execute(url);
                        } else if (finalI == 15) {
                            new HttpGetRequest("Personalisation").execute(url);
                        }
                    } else {
                        Toast.makeText(context, "Category Already Exist", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            linearLay.addView(collectionItemLay);
        }

        // The collection dialog closes and a name dialog opens in its place.
        itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final Dialog addDialog = new Dialog(context);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                addDialog.setContentView(layout);
                layout.setPadding(w * 5 / 100, w * 5 / 100, w * 5 / 100, w * 5 / 100);

                final EditText editText = new EditText(context);
                editText.setLayoutParams(new LinearLayout.LayoutParams(w * 60 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
                editText.setTypeface(typeface);

                TextView saveView = new TextView(context);
                LinearLayout.LayoutParams paramsSave = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsSave.setMargins(w * 5 / 100, w * 5 / 100, w * 5 / 100, w * 5 / 100);
                saveView.setLayoutParams(paramsSave);
                saveView.setText(getString(R.string.add_collection));
                saveView.setGravity(Gravity.CENTER);
                saveView.setTypeface(typeface);

                saveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name does nothing, and a name equal to a predefined display
                        // name is refused. An accepted name becomes a header with no apps at the
                        // end of the list, then the list is saved and redrawn.
                        if (editText.length() > 0) {
                            if (!collectionNamesArray.contains(editText.getText().toString())) {
                                categoryApps.add(TAG_CAT + "//" + editText.getText().toString());
                                ArrayHelper arrayHelper = new ArrayHelper(context);
                                arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                                loadFragment();
                                addDialog.dismiss();
                            } else {
                                Toast.makeText(context, "Please choose a different name", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                layout.addView(editText);
                layout.addView(saveView);

                addDialog.show();
            }
        });

        dialog.show();

    }

    /**
     * RecyclerView adapter for the app picker. It shows one row per app with a checkbox, and each
     * tick adds or removes that app's entry for cat_name in appsToAddList.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {

        private List<PInfo> appsInfos;
        private Context context;
        private int textColor, backColor;
        private String cat_name;
        private int posAfterClick;

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String cat_name, int posAfterClick) {
            textColor = Color.parseColor("#222222");
            backColor = Color.parseColor("#fbfbfb");
            this.appsInfos = appsInfos;
            this.context = context;
            this.cat_name = cat_name;
            this.posAfterClick = posAfterClick;
            backColor = Constants.getThemeColor(context);
            textColor = Constants.getTextColor(context);
            // The shared selection starts empty for each picker.
            appsToAddList = new ArrayList<>();
        }

        @NonNull
        @Override
        public AllAppsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_single_linear_selection, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AllAppsAdapter.MyViewHolder holder, int position) {
            final PInfo myInfo = appsInfos.get(position);
            final String pname = myInfo.getPname();
            final String lanchName = myInfo.getLaunchName();

            // The icon loads in a background task on each bind, so the row can show before its
            // icon.
            new setImage(context, pname, lanchName, iconPackStr, holder.app_icon).execute();
            holder.app_name.setText(myInfo.getAppname());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unticking removes one equal string, the first one in the list.
                        String str = TAG_PACK + "//" + pname + "//" + cat_name;
                        appsToAddList.add(str);

                    } else {
                        String str = TAG_PACK + "//" + pname + "//" + cat_name;
                        appsToAddList.remove(str);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each position is its own view type, so a row holder is reused only for the same position
         * and keeps its checkbox state.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView app_name;
            public ImageView app_icon;
            public CheckBox checkBox;
            public ConstraintLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                single_list.setBackgroundColor(backColor);
                app_name.setTextColor(textColor);
                checkBox = view.findViewById(R.id.checkBox);
                app_name.setTypeface(typeface);

            }
        }


        /**
         * Position of the first row of each section. getSections fills it, so getSections must run
         * before getPositionForSection.
         */
        private ArrayList<Integer> mSectionPositions;

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position maps to section 0.
            return 0;
        }

        /**
         * Builds one section per new uppercase first letter and records the first position where
         * it appears. A row with an empty name adds "##" each time. For names Apple, Art and Bank,
         * the sections are A and B at positions 0 and 2. An empty or null list gives no sections.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos != null && appsInfos.size() > 0) {
                for (int i = 0, size = appsInfos.size(); i < size; i++) {

                    if (appsInfos.get(i).getAppname().length() > 0) {
                        final String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    } else {
                        sections.add("##");
                        mSectionPositions.add(i);
                    }
                }
                return sections.toArray(new String[0]);
            } else {
                return new String[0];
            }
        }
    }

    /**
     * Loads one app icon in doInBackground and sets it on the ImageView in onPostExecute, on the
     * main thread.
     */
    private class setImage extends AsyncTask<String, Void, String> {

        Context context;
        ImageView imageView;
        Drawable icon;
        String pname, lname, iconPackStr;

        private setImage(Context context, String pname, String lname, String iconPackStr, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(String... urls) {
            // Constants.getAppIcon runs on the background thread here.
            icon = Constants.getAppIcon(context, pname, lname, iconPackStr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            imageView.setImageDrawable(icon);

        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Opens a full-screen picker of all apps for cat_name. On save, the ticked entries go in at
     * posAfterClick, the index after the category's header, ahead of the apps already there.
     */
    void addAppsToCCategory(String cat_name, int posAfterClick) {

        final Dialog addAppsDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        addAppsDialog.setContentView(R.layout.all_apps_selection);

        // Cleared before the adapter below replaces it with a new empty list.
        if (appsToAddList != null) {
            appsToAddList.clear();
        }

        RelativeLayout relLay = addAppsDialog.findViewById(R.id.main_lay);
        final RecyclerView recyclerView = addAppsDialog.findViewById(R.id.recyler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        relLay.setBackgroundColor(Constants.getThemeColor(context));
        recyclerView.setBackgroundColor(Constants.getThemeColor(context));

        // Without allAppsList the picker gets no adapter and shows no apps.
        if (AllAppsFragment.allAppsList != null) {
            AllAppsAdapter allAppsAdapter = new AllAppsAdapter(context, AllAppsFragment.allAppsList, cat_name, posAfterClick);
            recyclerView.setAdapter(allAppsAdapter);
        }

        final TextView textView = addAppsDialog.findViewById(R.id.select_apps);
        final RoundedImageView closeIcon = addAppsDialog.findViewById(R.id.closeBtn);


        textView.setTextColor(Constants.getTextColor(context));
        textView.setTypeface(Constants.getTypeface(context));

        closeIcon.setImageDrawable(Constants.getRedDot());

        // A tap turns the close button red and dismisses the picker 100 ms later, without saving
        // the ticks.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeIcon.setBackgroundColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addAppsDialog.dismiss();
                    }
                }, 100);

            }
        });

        TextView save = addAppsDialog.findViewById(R.id.save_button);
        save.setBackground(new GradientDrawable());
        save.setTypeface(typeface);
        save.setTextColor(Constants.getTextColor(context));
        // The outline box replaces the background set two lines up, so it is the one shown.
        save.setBackground(Constants.getBlueOutlineBox(context));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appsToAddList != null) {
                    if (appsToAddList.size() > 0) {
                        // Splices the selection in. The tail from posAfterClick is appended to the
                        // selection, cut from the list, and the combined list is added back. With
                        // [H1, a1, H2, b1], header H2 and one pick x, posAfterClick is 3 and the
                        // result is [H1, a1, H2, x, b1].
                        for (int j = posAfterClick; j < categoryApps.size(); j++) {
                            String str = categoryApps.get(j);
                            appsToAddList.add(str);
                        }
                        categoryApps.subList(posAfterClick, categoryApps.size()).clear();
                        categoryApps.addAll(appsToAddList);

                        // Saved before the redraw, which reloads the list from storage.
                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                        CategoryFragment.this.loadFragment();
                        appsToAddList.clear();
                        Toast.makeText(context, "Apps Added", Toast.LENGTH_SHORT).show();
                        if (addAppsDialog != null) {
                            addAppsDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "Please Select Apps to Add", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        if (addAppsDialog.getWindow() != null) {
            // The dialog window is 95% of w wide and 90% of h tall.
            addAppsDialog.getWindow().setLayout(w * 95 / 100, h * 90 / 100);
        }

        addAppsDialog.show();
    }

}
