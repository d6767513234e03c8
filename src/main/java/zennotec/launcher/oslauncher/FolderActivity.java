/*
 * Shows one launcher folder as an animated pop-up over the home screen, built from a list of
 * "//"-separated entries that ArrayHelper stores under the key passed in the intent. onCreate
 * reads the intent, wires the add, rename and close controls and calls loadFolder, which rebuilds
 * every app tile from that stored list. Each tile's touch listener fills shared fields (package,
 * launch name, user code, index, view) that the delayed long-press runnable then uses to open the
 * app pop-up and start a drag. onDrag swaps two list entries on a drop, saves the list and
 * rebuilds. HttpGetRequest asks a server for a category's package ids and appends the installed
 * matches, and a local reload broadcast also triggers loadFolder.
 */
package zennotec.launcher.oslauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.oslauncher.settings.AddAppsWrapper;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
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
 * The activity is its own drag listener, set on the flow layout and on every app tile, so all drag
 * events for the folder arrive in onDrag.
 */
public class FolderActivity extends Activity implements View.OnDragListener {

    Context context;
    /**
     * Screen size in pixels with portrait meaning: in landscape onCreate swaps the two, so w takes
     * the display height. Most sizes below are percentages of these.
     */
    int w, h;
    String folder_name = "";
    /**
     * Key under which ArrayHelper keeps this folder's entry list; folder_name is only the title
     * shown in the edit box.
     */
    String folder_array_name = "";
    EditText folder_name_text;
    FlowLayout flow_lay;
    RelativeLayout mainLay;
    ScrollView scrollView;
    Typeface typeface;
    ArrayHelper arrayHelper;
    ImageView folderIcon, closeIcon, addBtn;
    LinearLayout folder_container;
    TextView empty_folder;

    /**
     * Public static, so the latest title edit outlives this activity; the watcher in onCreate sets
     * both on each change of the title box.
     */
    public static boolean folderNameChanged = false;
    public static String newFolderName = "";
    /**
     * Long-press state. The tile touch listener rewrites pNameGlobal, lNameGlobal, userhandlecode,
     * locationGLobal and viewGlobal on every event, and longPressRunnable reads them when it
     * fires, so they always describe the tile touched last.
     */
    Runnable longPressRunnable;
    public static String pNameGlobal = "";
    public static boolean longPressApp = true;
    long startTime, endtime;
    Handler longPressHandler;
    boolean cancelLaunch = false;
    String lNameGlobal = "";
    int locationGLobal = 0;
    View viewGlobal = null;
    /**
     * Hold time in milliseconds below which lifting the finger counts as a tap and launches the
     * app; it is checked on ACTION_UP, apart from Constants.LONG_PRESS_DELAY, which schedules the
     * long press.
     */
    int TIME_PRESSED = 600;
    /**
     * Raw screen position of the last ACTION_DOWN, the origin for the 25-pixel move check and also
     * passed to the pop-up.
     */
    float initialX;
    float initialY;
    Animation translateAnimation;
    /**
     * Counts finished category requests; onPostExecute increments it whether or not the reply was
     * usable.
     */
    int cal = 0;
    boolean touchedNow = false;
    /**
     * Category endpoint, taken from the folder.category.url system property when set, else the
     * built-in default.
     */
    String url = System.getProperty("folder.category.url", "http://launcher-api.example/apps/index.php/app/social_pk");
    /**
     * Tile size as percentages: a tile is boxWidth% of w wide and boxHeigth% of h tall, e.g.
     * w=1080 and h=2000 give 237 by 240 pixels.
     */
    int boxWidth = 22;
    int boxHeigth = 12;
    /**
     * Display names of the sixteen categories. Their order must match the index chain in
     * showCollectionDialog, which maps row i to a fixed server category, so inserting or
     * reordering names changes what is requested.
     */
    public ArrayList<String> collectionNamesArray;
    /**
     * Icon side as a percentage of w; homeAppsTextSize is the label size in sp.
     */
    int appIconWidth = 13;
    int homeAppsTextSize = 13;
    String userhandlecode;
    String iconPackStr = "";
    /**
     * Entries of this folder in display order; a tile's view id is its index here, which onDrag
     * relies on when swapping. loadFolder replaces the list object on every rebuild.
     */
    ArrayList<String> folderList = new ArrayList<>();
    /**
     * Drag position where the current drag was first reported; 0 means not yet set, and both are
     * reset on drop and on drag end.
     */
    float orignalPointX = 0, orignalPointY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FolderActivity.this;
        // Registered here and unregistered in onDestroy, so a reload broadcast can rebuild the
        // tiles at any time while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(reload_page, new IntentFilter(ApplyChanges.LOAD_RELOAD_FOLDER));
        typeface = Constants.getTypeface(context);
        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;

        // In landscape the display metrics are swapped so w and h keep their portrait meaning;
        // sizes derived from them stay the same in both orientations.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        }

        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            w = getResources().getDisplayMetrics().widthPixels;
            h =  getResources().getDisplayMetrics().heightPixels;
        }

        setContentView(R.layout.folder_activity);
        folder_container = findViewById(R.id.folder_container);
        scrollView = findViewById(R.id.scrollView);
        // Starts at a tenth of its size and placed relative to the tapped spot; e.g. tapLocX=900
        // with w=1080 sets x to 360.
        folder_container.setScaleX(0.1f);
        folder_container.setScaleY(0.1f);

        // Open the folder growing out of the tapped location
        folder_container.setX((HomeFragment.tapLocX - w / 2));
        folder_container.setY((HomeFragment.tapLocY - h / 2));

        // All four calls go to the same ViewPropertyAnimator, so they run together as one 300 ms
        // animation back to full size and layout position.
        folder_container.animate().translationX(0).setDuration(300);
        folder_container.animate().translationY(0).setDuration(300);
        folder_container.animate().scaleX(1f).setDuration(300);
        folder_container.animate().scaleY(1f).setDuration(300);

        folder_name_text = findViewById(R.id.folder_name_text);
        folder_name_text.setMaxLines(1);
        folder_container.setBackgroundColor(Constants.getThemeColor(context));
        folder_name_text.setTextColor(Constants.getTextColor(context));
        arrayHelper = new ArrayHelper(context);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folder_array_name = extras.getString("folder_array_name");
            folder_name = extras.getString("folder_name");
        }
        empty_folder = findViewById(R.id.empty_folder);
        empty_folder.setTypeface(typeface);

        folder_name_text.setText(folder_name);
        folder_name_text.setTypeface(typeface);
        folder_name_text.setBackground(null);

        addBtn = findViewById(R.id.addBtn);
        // The add button opens a dialog offering three sources: a server category, installed apps
        // and contacts.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.folder_add_dialog);
                ConstraintLayout containerLay = dialog.findViewById(R.id.container_lay);
                // Dialog content is 85% of w wide, e.g. 918 px for w=1080.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((w * 85) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerLay.setLayoutParams(params);
                containerLay.setBackgroundColor(Constants.getThemeColor(context));
                TextView title = dialog.findViewById(R.id.textView);
                title.setTypeface(typeface);
                title.setTextColor(Constants.getTextColor(context));
                TextView title2 = dialog.findViewById(R.id.textView2);
                title2.setTypeface(typeface);
                title2.setTextColor(Constants.getTextColor(context));
                ImageView closeIcon = dialog.findViewById(R.id.imageView3);
                closeIcon.setImageDrawable(Constants.getRedDot());
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close waits 100 ms before clearing its background and dismissing the
                        // dialog.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeIcon.setBackgroundColor(Color.TRANSPARENT);
                                dialog.dismiss();
                            }
                        }, 100);

                    }
                });


                TextView addCat = dialog.findViewById(R.id.add_category);
                addCat.setTextColor(Constants.getTextColor(context));
                addCat.setTypeface(typeface);
                // Opens the category list as a second dialog; this add dialog is not dismissed and
                // stays beneath it.
                addCat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCollectionDialog();
                    }
                });

                TextView addApps = dialog.findViewById(R.id.add_apps);
                addApps.setTypeface(typeface);
                addApps.setTextColor(Constants.getTextColor(context));

                addApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target folder and folder mode reach AddAppsFragment through its
                        // static fields, which must be set before AddAppsWrapper is started.
                        AddAppsFragment.WHICH_ADD = folder_array_name;
                        AddAppsFragment.IS_FOLDER = true;
                        Intent intent = new Intent(FolderActivity.this, AddAppsWrapper.class);
                        startActivity(intent);
                    }
                });

                TextView addContact = dialog.findViewById(R.id.add_contact);
                addContact.setTypeface(typeface);
                addContact.setTextColor(Constants.getTextColor(context));

                addContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, getString(R.string.adding_this_feature_soon), Toast.LENGTH_SHORT).show();
                    }
                });

                addCat.setBackground(Constants.getBlueOutlineBox(context));
                addContact.setBackground(Constants.getBlueOutlineBox(context));
                addApps.setBackground(Constants.getBlueOutlineBox(context));


                dialog.show();

            }
        });


        // Each change stores the whole current text in the public statics, not just the changed
        // part.
        folder_name_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                folderNameChanged = true;
                newFolderName = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        flow_lay = findViewById(R.id.flow_lay);
        mainLay = findViewById(R.id.mainLay);
        folderIcon = findViewById(R.id.folder_icon);
        closeIcon = findViewById(R.id.close_icon);
        closeIcon.setImageDrawable(Constants.getRedDot());
        // The flow layout listens too, so drag events over the gaps between tiles also reach
        // onDrag.
        flow_lay.setOnDragListener(this);


        // Posts and cancels longPressRunnable on the main thread; the tile touch listener shares
        // this one handler.
        longPressHandler = new Handler();
        // Long press on an app: show its pop-up menu and start dragging it
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // The two branches differ only in the second-to-last boolean given to showPopApp:
                // false while longPressApp is set, true otherwise. Each then starts a system drag
                // with the tile as local state, hides the tile so only the shadow shows, and tags
                // it as the dragged app, which the tag checks in onDrag require.
                if (longPressApp) {
                    HomeFragment.drag_started = false;
                    if (context != null) {
                        MyPopUpWindow.showPopApp(FolderActivity.this, viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, false, false, false, true, false, FolderActivity.this);
                    }
                    MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(viewGlobal);
                    // viewGlobal passed as local state is what onDrag gets back from
                    // getLocalState.
                    viewGlobal.startDrag(null, myDragShadowBuilder, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_APP_TAG);
                } else {

                    HomeFragment.drag_started = false;
                    if (context != null) {
                        MyPopUpWindow.showPopApp(FolderActivity.this, viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, false, false, false, true, true, FolderActivity.this);
                    }
                    MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, myDragShadowBuilder, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_APP_TAG);
                }
            }
        };

        // Tapping outside the folder runs the opening animation backwards, shrinking to zero
        // toward the tapped spot, and finishes the activity only in the end action so it is not
        // closed mid-animation.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folder_container.animate().translationX(HomeFragment.tapLocX - w / 2).setDuration(300);
                folder_container.animate().translationY(HomeFragment.tapLocY - h / 2).setDuration(300);
                folder_container.animate().scaleX(0f).setDuration(300);
                // withEndAction on the shared animator fires once the whole combined animation
                // ends.
                folder_container.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }).scaleY(0f).setDuration(300);
            }
        });

        // Same closing animation as a tap outside, started after a 100 ms delay.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeIcon.setBackgroundColor(Color.TRANSPARENT);

                        folder_container.animate().translationX(HomeFragment.tapLocX - w / 2).setDuration(300);
                        folder_container.animate().translationY(HomeFragment.tapLocY - h / 2).setDuration(300);
                        folder_container.animate().scaleX(0f).setDuration(300);
                        folder_container.animate().withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }).scaleY(0f).setDuration(300);
                    }
                }, 100);


            }
        });

        // Only the localized labels are listed here; the keys sent to the server are chosen by
        // position in showCollectionDialog.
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

        // loadFolder is where all tiles are created, both now and on every later reload.
        loadFolder();
    }

    /**
     * Rebuilds all tiles from scratch: reads the stored list, removes every old view and adds one
     * tile per TAG_APP entry, so it can be called after any change to the stored list.
     */
    void loadFolder() {
        iconPackStr = Constants.getIconPackStr(context);
        folderList.clear();

        // The list read here replaces folderList, so changes must be saved before calling this, as
        // onDrag and HttpGetRequest do.
        folderList = arrayHelper.getArray(folder_array_name);
        flow_lay.removeAllViews();

        // An empty folder gets a shorter area (25% of h) with the empty message; otherwise 35%,
        // e.g. 500 against 700 px for h=2000.
        if (folderList.size() == 0) {
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 25) / 100);
            scrollView.setLayoutParams(scrollViewParams);

            FrameLayout.LayoutParams flowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 25) / 100);
            flow_lay.setLayoutParams(flowParams);
            empty_folder.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 35) / 100);
            scrollView.setLayoutParams(scrollViewParams);

            FrameLayout.LayoutParams flowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 35) / 100);
            flow_lay.setLayoutParams(flowParams);
            empty_folder.setVisibility(View.GONE);
        }
        for (int i = 0; i < folderList.size(); i++) {
            String value = folderList.get(i);
            Log.e("values_folder", "" + value);
            // Entries look like TAG//package//launch name[//user handle]
            String[] valuesArray = value.split("//");
            // An entry tagged TAG_APP needs at least three parts; the fourth, the user code, is
            // optional.
            String first_tag = valuesArray[0];

            if (first_tag.equalsIgnoreCase(Constants.TAG_APP)) {

                String pName = valuesArray[1];
                String lName = valuesArray[2];
                RelativeLayout APP_LAY = new RelativeLayout(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((boxWidth * w) / 100, (boxHeigth * h) / 100);
                APP_LAY.setLayoutParams(params);
                flow_lay.addView(APP_LAY);

                Drawable drawable = Constants.getAppIcon(context, pName, lName, iconPackStr);
                ImageView icon = new ImageView(context);
                // Square icon of 13% of w, e.g. 140 px for w=1080, centred with a top margin of
                // h/100.
                RelativeLayout.LayoutParams iconLayParams = new RelativeLayout.LayoutParams((appIconWidth * w) / 100, (appIconWidth * w) / 100);
                iconLayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iconLayParams.setMargins(0, h / 100, 0, 0);
                icon.setLayoutParams(iconLayParams);

                icon.setImageDrawable(drawable);
                // The id is the list index; onDrag swaps by these ids, so they match folderList
                // order only because every change ends in a reload.
                APP_LAY.setId(i);

                String userHandleStr;
                // A non-zero user code replaces the icon with the badged icon of that user's
                // activity, the last one listed if there are several. An entry without the part
                // gets "0", so no badge lookup is done.
                if (valuesArray.length > 3) {
                    userHandleStr = valuesArray[3];
                    int userHandleCode = Integer.parseInt(userHandleStr);
                    if (userHandleCode != 0) {
                        UserHandle userHandle = Constants.getUserHandle(userHandleCode);
                        LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                        List<LauncherActivityInfo> apps = launcher.getActivityList(pName, userHandle);
                        for (LauncherActivityInfo info : apps) {
                            drawable = info.getBadgedIcon(0);
                            icon.setImageDrawable(drawable);
                        }
                    }
                } else {
                    userHandleStr = "0";
                }


                APP_LAY.addView(icon);

                TextView appName = new TextView(context);
                String appNameStr = Constants.getAppName(context, pName);
                appName.setText(appNameStr);
                appName.setTypeface(typeface);
                appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeAppsTextSize);
                APP_LAY.addView(appName);

                RelativeLayout.LayoutParams appNamelayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The label starts below the icon with a top margin of (13+4)% of w, 183 px for
                // w=1080, and is cut with an ellipsis after two lines.
                appNamelayParams.setMargins(0, ((appIconWidth + 4) * w) / 100, 0, 0);
                appName.setLayoutParams(appNamelayParams);
                appName.setMaxLines(2);
                appName.setEllipsize(TextUtils.TruncateAt.END);

                appName.setPadding(w / 100, 0, w / 100, 0);
                appName.setGravity(Gravity.CENTER);
                appName.setTextColor(Constants.getTextColor(context));

                APP_LAY.setOnDragListener(this);
                APP_LAY.setTag(Constants.STILL_VIEW_APP_TAG);
                // Copy of the loop index for the listener, which runs after the loop has moved on.
                int finalI = i;
                APP_LAY.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every event first rewrites the shared long-press fields with this tile's
                        // values, so a pending runnable acts on the tile touched last.
                        longPressApp = true;
                        pNameGlobal = pName;
                        lNameGlobal = lName;
                        userhandlecode = userHandleStr;
                        locationGLobal = finalI;
                        viewGlobal = APP_LAY;

                        // Press: shrink the icon to 95%, schedule the long press after
                        // Constants.LONG_PRESS_DELAY and remember the raw start point.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            cancelLaunch = false;
                            startTime = System.currentTimeMillis();
                            touchedNow = true;

                            scaleAnimate(icon, 1.0f, 0.95f, 1.0f, 0.95f);

                            if (touchedNow) {
                                touchedNow = false;
                                longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                            }
                            initialY = event.getRawY();
                            initialX = event.getRawX();
                        }


                        // Release: restore the icon scale and time the press.
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            touchedNow = false;
                            scaleAnimate(icon, 0.95f, 1.0f, 0.95f, 1.0f);

                            endtime = System.currentTimeMillis();
                            // A short tap launches the app unless the finger moved
                            if (endtime - startTime < TIME_PRESSED) {
                                // Cancelling here stops the long press for a short tap; on a
                                // longer hold the runnable stays posted or has already run.
                                longPressHandler.removeCallbacks(longPressRunnable);

                                if (!cancelLaunch) {
                                    LaunchApp.launcheActivity(context, pName, lName, null, v);
                                }
                            }


                            // A tile hidden by a started drag is shown again when the finger
                            // lifts.
                            if (APP_LAY.getVisibility() != View.VISIBLE) {
                                APP_LAY.setVisibility(View.VISIBLE);
                            }
                        }

                        // Moving more than 25 raw pixels on either axis from the start point, e.g.
                        // x from 300 to 326, cancels both the long press and the launch for this
                        // touch.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            float x = event.getRawX();
                            float y = event.getRawY();
                            int move = 25;
                            if (x > initialX + move || x < initialX - move) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                                cancelLaunch = true;
                            } else if (y > initialY + move || y < initialY - move) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                                cancelLaunch = true;
                            }

                        }
                        // A cancelled gesture drops the pending long press but does not launch.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }

                        // Consuming every event keeps the move and up events coming to this
                        // listener.
                        return true;
                    }
                });

            }
            if (first_tag.equalsIgnoreCase(Constants.TAG_CONTACT)) {

            }
        }
    }

    /**
     * Scales around the view's centre over 300 ms and keeps the end scale, so the 95% press size
     * holds until the release animation runs.
     */
    void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation loadAnim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadAnim.setDuration(300);
        loadAnim.setFillAfter(true);
        loadAnim.setFillEnabled(true);
        view.startAnimation(loadAnim);
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // view is the listener receiving the event, the flow layout or a tile; the local state is
        // the tile being dragged.
        View draggedView = (View) event.getLocalState();
        ViewGroup originalParent = (ViewGroup) view.getParent();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                HomeFragment.drag_started = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The first reported location becomes the origin; since 0 stands for unset, a real
                // coordinate of exactly 0 is taken again on the next event.
                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }
                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }

                // Hide the pop-up once the drag has moved far enough
                int move = (4 * w) / 100;
                // The threshold is 4% of w, 43 px for w=1080, measured on either axis from the
                // origin.
                if (event.getX() > orignalPointX + move || event.getX() < orignalPointX - move || event.getY() > orignalPointY + move || event.getY() < orignalPointY - move) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
            case DragEvent.ACTION_DROP:
                orignalPointX = 0;
                orignalPointY = 0;
                // Only a drop on an idle tile while an app is dragged swaps; the two ids are list
                // indices, so the entries change places, the list is saved and the tiles are
                // rebuilt. Tags are compared by reference, so both must be the Constants objects
                // themselves.
                if (view.getTag() == Constants.STILL_VIEW_APP_TAG && draggedView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    Collections.swap(folderList, view.getId(), draggedView.getId());
                    arrayHelper.saveArray(folder_array_name, folderList);
                    loadFolder();
                }

                break;
            // Drag end arrives whether or not a drop happened; the posted runnable makes the
            // dragged tile visible and idle again after this event has been handled.
            case DragEvent.ACTION_DRAG_ENDED:
                orignalPointX = 0;
                orignalPointY = 0;
                final View viewEnded = (View) event.getLocalState();
                viewEnded.post(new Runnable() {
                    @Override
                    public void run() {
                        viewEnded.setVisibility(View.VISIBLE);
                        viewEnded.setTag(Constants.STILL_VIEW_APP_TAG);
                    }
                });

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Entering an idle tile slides it toward the dragged tile's place; exiting slides
                // it back.
                if (view.getTag() == Constants.STILL_VIEW_APP_TAG && draggedView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    gotoDraggedViewLocation(draggedView, draggedView, view);

                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (view.getTag() == Constants.STILL_VIEW_APP_TAG && draggedView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    comeBackToStillView(draggedView, draggedView, view);


                }
                break;
        }
        // Returning true for every event, DRAG_STARTED included, keeps this listener receiving the
        // rest of the drag.
        return true;
    }

    /**
     * location_Xfrom minus location_XToCurrent reduces to the dragged position minus the target
     * position, as both are measured from currentView. Example: dragged tile at x=100 and target
     * at x=340 give -240, so the target slides left onto the dragged tile's place over 200 ms and
     * stays there through fill-after.
     */
    void gotoDraggedViewLocation(View currentView, View draggedView, View dropedView) {
        int[] locationDragg = new int[2];
        draggedView.getLocationInWindow(locationDragg);
        int[] location = new int[2];
        currentView.getLocationInWindow(location);

        float location_Xfrom = (locationDragg[0] - (location[0]));
        float location_Yfrom = (locationDragg[1] - (location[1]));

        int[] locationDrop = new int[2];
        dropedView.getLocationInWindow(locationDrop);
        int[] currentViewLoc = new int[2];
        currentView.getLocationInWindow(currentViewLoc);

        float location_XToCurrent = (locationDrop[0] - (location[0]));
        float location_YToCurrent = (locationDrop[1] - (currentViewLoc[1]));

        translateAnimation = new TranslateAnimation(0, (location_Xfrom - location_XToCurrent), 0, (location_Yfrom - location_YToCurrent));
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        dropedView.startAnimation(translateAnimation);
    }

    /**
     * Computes the same offset as gotoDraggedViewLocation but animates from it back to 0, so a
     * tile the drag has left returns to its own place.
     */
    void comeBackToStillView(View currentView, View draggedView, View dropedView) {
        int[] locationDragg = new int[2];
        draggedView.getLocationInWindow(locationDragg);
        int[] location = new int[2];
        currentView.getLocationInWindow(location);

        float location_Xfrom = (locationDragg[0] - (location[0]));
        float location_Yfrom = (locationDragg[1] - (location[1]));

        int[] locationDrop = new int[2];
        dropedView.getLocationInWindow(locationDrop);
        int[] currentViewLoc = new int[2];
        currentView.getLocationInWindow(currentViewLoc);

        float location_XToCurrent = (locationDrop[0] - (location[0]));
        float location_YToCurrent = (locationDrop[1] - (currentViewLoc[1]));

        translateAnimation = new TranslateAnimation((location_Xfrom - location_XToCurrent), 0, (location_Yfrom - location_YToCurrent), 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        dropedView.startAnimation(translateAnimation);

    }

    /**
     * Drag shadow larger than the tile, drawn from the tile's own rendering.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        public MyDragShadowBuilder(View view) {
            super(view);

        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {

            int width, height;

            // Both extra amounts use the view width: a 240x240 tile gives a 360x360 shadow with
            // the touch point at its centre (180,180).
            width = getView().getWidth() + getView().getWidth() / 2;
            height = getView().getHeight() + getView().getWidth() / 2;

            size.set(width, height);
            // Kept for onDrawShadow, which the framework calls after the metrics; the scale there
            // maps the tile onto this size, 1.5 on each axis in the example.
            mScaleFactor = size;
            // Sets the touch point's position to be in the middle of the drag
            // shadow
            touch.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draws the view scaled up to the shadow size.

            canvas.scale(
                    (float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight()
            );

            getView().draw(canvas);
        }
    }

    /**
     * Builds the category dialog in code: one row per name in collectionNamesArray, each a label
     * 70% of w wide plus an add icon. Tapping row i starts an HttpGetRequest for the server
     * category at the same position.
     */
    void showCollectionDialog() {
        Typeface typeface = Constants.getTypeface(context);
        Dialog builder = new Dialog(context);
        LinearLayout mainLinerLay = new LinearLayout(context);
        mainLinerLay.setOrientation(LinearLayout.VERTICAL);
        builder.setContentView(mainLinerLay);
        ScrollView scrollView = new ScrollView(context);
        mainLinerLay.addView(scrollView);
        mainLinerLay.setBackgroundColor(Constants.getThemeColor(context));
        LinearLayout scrollLay = new LinearLayout(context);
        scrollLay.setOrientation(LinearLayout.VERTICAL);
        scrollLay.setPadding((2 * w) / 100, (2 * w) / 100, (2 * w) / 100, (2 * w) / 100);
        scrollView.addView(scrollLay);

        ImageView addIcon = new ImageView(context);
        addIcon.setImageResource(R.drawable.ic_baseline_add_24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((w * 10) / 100, (w * 6) / 100);
        addIcon.setLayoutParams(params);


        for (int i = 0; i < collectionNamesArray.size(); i++) {
            String cat = collectionNamesArray.get(i);
            LinearLayout dataLay = new LinearLayout(context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows are spaced by w/100 above and below, about 10 px for w=1080.
            rowParams.setMargins(0, (w) / 100, 0, (w) / 100);
            dataLay.setLayoutParams(rowParams);
            dataLay.setOrientation(LinearLayout.HORIZONTAL);
            dataLay.setGravity(Gravity.CENTER_VERTICAL);

            TextView collName = new TextView(context);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams((w * 70) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.setMargins(0, (w) / 100, 0, (w) / 100);
            collName.setLayoutParams(nameParams);

            collName.setPadding((w * 3) / 100, (w * 3) / 100, (w * 3) / 100, (w * 3) / 100);
            collName.setText(cat);
            collName.setTextColor(Constants.getTextColor(context));
            collName.setTypeface(typeface);

            ImageView rowAddIcon = new ImageView(context);
            rowAddIcon.setImageResource(R.drawable.ic_baseline_add_24);
            LinearLayout.LayoutParams addIconParams = new LinearLayout.LayoutParams((w * 10) / 100, (w * 6) / 100);
            rowAddIcon.setLayoutParams(addIconParams);

            dataLay.addView(collName);
            dataLay.addView(rowAddIcon);
            dataLay.setBackground(new GradientDrawable());
            dataLay.setElevation(1);

            int finalI = i;
            dataLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, getString(R.string.fetching_category), Toast.LENGTH_SHORT).show();
                    // Server keys are fixed English words, independent of the localized labels and
                    // chosen only by index; an index past 15 sends nothing. Each tap makes a new
                    // task, since an AsyncTask runs only once, so several requests can be in
                    // flight.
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
                }
            });
            scrollLay.addView(dataLay);
        }

        builder.show();
    }

    // Fetches the package ids of a category and adds the installed ones to the folder
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        /**
         * Each request has its own set and list, so two requests in flight don't mix their
         * results.
         */
        HashSet<String> hashSet = new HashSet<>();
        ArrayList<String> tempList = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        String category;

        public HttpGetRequest(String category) {
            this.category = category;
        }

        /**
         * Runs off the main thread: posts a multipart form with one "category" field to params[0]
         * and returns the body text, or null when the call or the reading fails.
         */
        @Override
        protected String doInBackground(String... params) {
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category", category)
                    .build();
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(requestBody);
            Request request = builder.build();
            try {
                // execute blocks until the reply arrives, which is why it sits in doInBackground.
                Response response = client.newCall(request).execute();

                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it can change folderList and the views directly.
            super.onPostExecute(result);
            cal++;

            if (result != null) {
                Log.e("server_result", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply missing "error", "message" or "social_pakageid" throws
                    // JSONException. That is caught below, the folder is left unchanged and the
                    // failure is shown.
                    String error = object.getString("error");
                    String message = object.getString("message");
                    JSONArray array = object.getJSONArray("social_pakageid");
                    // Each installed package id goes into the set, which drops duplicates from the
                    // reply.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            String pack = object2.getString("packageid");
                            Log.e("category_from_server", pack);

                            if (Constants.isPackageExisted(context, pack)) {
                                hashSet.add(pack);
                            }
                        }
                        if (hashSet.size() == 0) {
                            Toast.makeText(context, R.string.no_apps_found_cat, Toast.LENGTH_SHORT).show();
                        } else {
                            ArrayList<String> catList = new ArrayList<>();
                            catList.addAll(hashSet);
                            // Matching against PInfo.apps yields one entry per app record with
                            // that package, in the TAG_APP//package//launch name//user code form
                            // that loadFolder splits; an app under several users or launch
                            // activities adds several. If PInfo.apps is null nothing is added and
                            // no message shows.
                            if (PInfo.apps != null) {
                                for (int i = 0; i < PInfo.apps.size(); i++) {
                                    PInfo info = PInfo.apps.get(i);
                                    String namePi = info.getPname();
                                    for (int j = 0; j < catList.size(); j++) {
                                        String now_catList = catList.get(j);
                                        Log.e("cat_now", now_catList);
                                        if (now_catList.equalsIgnoreCase(namePi)) {
                                            String entry = Constants.TAG_APP + "//" + info.getPname() + "//" + info.getLaunchName() + "//" + info.getUser_hash_code();
                                            // An app already in the folder is not added again.
                                            if (!folderList.contains(entry)) {
                                                // contains compares the whole string, so an entry
                                                // stored without the user part does not count as the
                                                // same app.
                                                tempList.add(entry);
                                            }
                                        }
                                    }
                                }
                                folderList.addAll(tempList);
                                // Saved before loadFolder, which reads the stored list back rather
                                // than using folderList.
                                arrayHelper.saveArray(folder_array_name, folderList);
                                loadFolder();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.some_went_wring), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, getString(R.string.some_went_wring), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A LOAD_RELOAD_FOLDER local broadcast rebuilds the tiles from the stored list, so changes
     * saved elsewhere appear while the folder is open.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadFolder();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reload_page != null) {
            try {
                // Undoes the registration made in onCreate; any exception from unregistering is
                // ignored.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
            } catch (Exception e) {
            }
        }
    }
}
