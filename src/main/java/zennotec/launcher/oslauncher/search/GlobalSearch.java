/*
 * Full-screen launcher search: the app list is copied from AllAppsFragment without hidden apps,
 * contacts are optionally loaded in the background, and each edit of the search field schedules a
 * 150 ms debounced search that fills an app list and a horizontal contact list. While the field is
 * empty, a RecentSearchFragment is shown instead of results. Three buttons pass the query to map,
 * store and web-search intents and record it with a tag. The row touch listener writes static
 * fields that longPressRunnable later reads to open the app popup. Two receivers, when they get a
 * broadcast, resynchronise contact search with its preference and permission, and one of them also
 * reapplies the theme and rebuilds the app list.
 */
package zennotec.launcher.oslauncher.search;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.oslauncher.AllAppsFragment;
import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.LaunchApp;
import zennotec.launcher.oslauncher.MainActivity;
import zennotec.launcher.oslauncher.MyPopUpWindow;
import zennotec.launcher.oslauncher.PInfo;
import zennotec.launcher.oslauncher.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.blurry.Blurry;

/**
 * The activity is also a drag listener, but onDrag declines every drag. The static fields let the
 * row touch listener, longPressRunnable and onStop share the field and touch state.
 */
public class GlobalSearch extends AppCompatActivity implements View.OnDragListener {
    /**
     * Set on ACTION_DOWN and ACTION_UP of an app row. A difference under 600 ms counts as a tap
     * and launches the app.
     */
    public static long startTime = 0;
    public static long endtime = 0;
    public static boolean touchedNow = false;
    /**
     * Static, so onStop and the delayed focus runnable can reach the field. It is reassigned in
     * every onCreate.
     */
    public static CustomEditText search_edit;
    LinearLayout mainlay;
    LinearLayout button_1, button_2, button_3;

    ImageView search_icon;
    ImageView button_1_img, button_2_img, button_3_img;
    ImageView micIcon;
    RecyclerView apps_search_recylerview, contacts_search_recylerview;
    TextView button_1_txt, button_2_txt, button_3_txt;
    TextView apps_text, contacts_text, search_string_text;
    Typeface typeface;
    public static LinearLayout global_search_container;
    LinearLayout search_buttons_lay, apps_search_container, contacts_search_container;
    RelativeLayout search_lay, recent_search_container, mahamainlay;
    FragmentTransaction fragmentTransactionSearch;
    LinearLayout search_string_container;
    /**
     * Screen size in portrait terms: onCreate swaps the metrics in landscape, so every percentage
     * size is the same in both orientations.
     */
    int w, h;
    HomeSearchAdapter homeSearchAdapter;
    ContactsAdapter contactsAdapter;
    Context context;
    private Timer timer;
    /**
     * allAppsList is this activity's copy of the launcher apps minus hidden ones. applistitem
     * holds the current matches and is the list HomeSearchAdapter shows, so after onCreate it is
     * only cleared and refilled, never reassigned.
     */
    ArrayList<PInfo> allAppsList, applistitem;

    /**
     * Every loaded contact, which searchitem scans. Contactlist replaces it with a finished list
     * on the UI thread instead of filling it in place.
     */
    public static ArrayList<ContactsSingle> allContactList = new ArrayList<>();
    boolean isAppSearchEnabled = true;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on an app row. They are the reference for the
     * 25 px move check and are passed to the popup.
     */
    public static float initialX = 0, initialY = 0;
    /**
     * On ACTION_DOWN, longPressRunnable is posted after Constants.LONG_PRESS_DELAY. A move beyond
     * 25 px, a release within 600 ms or ACTION_CANCEL removes it before it fires.
     */
    public static Handler longPressHandler;
    public static Runnable longPressRunnable;

    /**
     * Package, launch name and user code of the last touched app row. The row listener rewrites
     * them on every touch event, and both longPressRunnable and the launch on ACTION_UP read them.
     */
    public static String pNameGlobal = "";
    public static String lNameGlobal = "";
    public static String user_code = "";

    /**
     * The touched row view and its adapter position, which are given to the popup.
     */
    public static View viewGlobal;

    public static int locationGLobal;
    private final static int READ_CONTACTS = 112;

    /**
     * Set to true only when contact search is enabled and READ_CONTACTS is granted, and never set
     * back to false in this class. searchitem scans contacts only while it is true.
     */
    public boolean isContactSearchEnabled = false;
    /**
     * When this receiver gets a broadcast, it brings contact search back in line with the
     * preference and the READ_CONTACTS permission.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Preference on but permission denied: both contact preferences are switched off, and
            // the loaded lists are kept. Preference on and granted: contacts reload in the
            // background. Preference off: both lists are emptied and both preferences are written
            // false.
            if (Constants.isContactSearchEnabled(context)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Constants.setContactSearchEnabled(context, false);
                    Constants.setContactRecentSearchEnabled(context, false);
                } else {
                    if (Constants.isContactSearchEnabled(context)) {
                        isContactSearchEnabled = true;
                        new GetAllContactsSync().execute();
                    }
                }
            } else {
                allContactListForRecyler.clear();
                allContactList.clear();
                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);
            }
        }
    };

    /**
     * Resynchronises contacts like updateUiBroadcast, then reapplies the theme and rebuilds the
     * app list from AllAppsFragment, so theme, hidden-app or install changes show from the next
     * search.
     */
    private BroadcastReceiver searchUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean res = Constants.isContactSearchEnabled(context);
            if (res) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Constants.setContactSearchEnabled(context, false);
                    Constants.setContactRecentSearchEnabled(context, false);
                } else {
                    if (Constants.isContactSearchEnabled(context)) {
                        isContactSearchEnabled = true;
                        new GetAllContactsSync().execute();
                    }
                }
            } else {
                allContactListForRecyler.clear();
                allContactList.clear();
                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);
            }

            setTheme();

            // The app list is rebuilt from AllAppsFragment.allAppsList minus hidden apps
            // ("package//activity"), compared case-insensitively. A null source list leaves it
            // empty.
            allAppsList.clear();
            // Clearing the matches drops stale results. New results appear only when showResult
            // runs again.
            applistitem.clear();
            if (AllAppsFragment.allAppsList != null)
                allAppsList.addAll(AllAppsFragment.allAppsList);
            ArrayList< String > hiddenItems=new ArrayList<>();
            hiddenItems.addAll( Constants.getHiddenList(context));
            for (int i = 0; i < hiddenItems.size(); i++) {
                for (Iterator<PInfo> iter = allAppsList.listIterator(); iter.hasNext(); ) {
                    PInfo a = iter.next();
                    // A hidden entry "pkg.a//pkg.a.Main" removes an app whose package is "PKG.A"
                    // and whose launch name is "pkg.a.main", because the joined string is compared
                    // ignoring case.
                    if ((a.getPname() + "//" + a.getLaunchName()).equalsIgnoreCase(hiddenItems.get(i))) {
                        iter.remove();
                    }
                }
            }
            // HomeSearchAdapter reads the light or dark theme only in its constructor. A new
            // adapter is therefore needed so that rebound rows use the new arrow icon.
            apps_search_recylerview.setAdapter(null);
            homeSearchAdapter = new HomeSearchAdapter(context, applistitem);
            apps_search_recylerview.setAdapter(homeSearchAdapter);
        }
    };

    @Override
    protected void onDestroy() {
        // The keyboard is closed while the window still exists, so it does not stay open over
        // whatever shows next.
        Constants.hideKeyboard(GlobalSearch.this);
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Dropping focus on stop means the field does not hold focus when the activity comes back.
        if(search_edit!=null) {
            search_edit.clearFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a 1080x2340 screen in landscape reports 2340x1080, and the swap below still
        // gives w = 1080 and h = 2340.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

        context = this;
        setContentView(R.layout.search_activity);
        appIconSize = Constants.getHomeAppSize(context);
        typeface = Constants.getTypeface(context);
        // Created on the main thread in onCreate, so longPressRunnable runs on the UI thread.
        longPressHandler = new Handler();

        // Opens the app popup for whichever row last wrote the static touch fields. Its other
        // arguments are fixed for this screen.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                MyPopUpWindow.showPopApp(GlobalSearch.this, viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, user_code, false, false, false, false, false, null);
            }
        };
        // Copying into a separate list lets hidden apps be removed without changing
        // AllAppsFragment's list. If that list is null, the search has no apps.
        allAppsList = new ArrayList<>();
        applistitem = new ArrayList<>();
        if (AllAppsFragment.allAppsList != null) {
            allAppsList.clear();
            allAppsList.addAll(AllAppsFragment.allAppsList);
        }
        // Hidden apps ("package//activity") are removed ignoring case; each hidden entry removes
        // every matching entry.
        ArrayList< String > hiddenItems=new ArrayList<>();
        hiddenItems.addAll( Constants.getHiddenList(context));
        for (int i = 0; i < hiddenItems.size(); i++) {
            for (Iterator<PInfo> iter = allAppsList.listIterator(); iter.hasNext(); ) {
                PInfo a = iter.next();
                if ((a.getPname() + "//" + a.getLaunchName()).equalsIgnoreCase(hiddenItems.get(i))) {
                    iter.remove();
                }
            }
        }
        // Read only here. searchUpdate does not re-read it, so app search stays as it was when
        // this activity was created.
        if (Constants.isAppSearchEnabled(context)) {
            isAppSearchEnabled = true;
        } else {
            isAppSearchEnabled = false;
        }
        mahamainlay = findViewById(R.id.mahamainlay);
        mahamainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.hideKeyboard(GlobalSearch.this);
            }
        });
        search_icon = findViewById(R.id.search_icon);
        mainlay = findViewById(R.id.mainlay);
        main_back = findViewById(R.id.main_back);
        // Entrance effect: the panel and its background start transparent, scaled to 90% and
        // raised by 3% of h, then fade in over 400 ms. Example: h = 2340 gives a shift of -70 px.
        // Only alpha animates, so the 90% scale remains.
        mainlay.setScaleX(0.9f);
        mainlay.setScaleY(0.9f);
        main_back.setScaleX(0.9f);
        main_back.setScaleY(0.9f);
        main_back.setY(-3 * h / 100);
        mainlay.setY(-3 * h / 100);
        main_back.setAlpha(0.0f);
        mainlay.setAlpha(0.0f);
        main_back.animate().alpha(1.0f).setDuration(400);
        mainlay.animate().alpha(1.0f).setDuration(400);
        // Without storage read permission the wallpaper is not read, and the background becomes a
        // plain theme-coloured shape.
        if (ActivityCompat.checkSelfPermission(GlobalSearch.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            main_back.setScaleType(ImageView.ScaleType.CENTER_CROP);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Constants.getThemeColor(context));

            main_back.setImageDrawable(shape);
        } else {
            if (Constants.isBlurrEffectOn(context)) {
                // With blur on, the wallpaper drawable is turned into a bitmap by
                // drawableToBitmap, blurred and tinted into main_back. Otherwise the background is
                // an accent-coloured shape over a translucent colour.
                final Bitmap bmp = drawableToBitmap(WallpaperManager.getInstance(context)
                        .getFastDrawable());
                main_back.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Blurry.with(context).radius(5).sampling(50).color(Color.parseColor("#99efefef")).from(bmp).into(main_back);
            } else {
                main_back.setBackgroundColor(Color.parseColor("#99efefef"));
                main_back.setScaleType(ImageView.ScaleType.CENTER_CROP);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Constants.getAccentColor(context, 0.3f));

                main_back.setImageDrawable(shape);
            }
        }

        recent_search_container = findViewById(R.id.recent_search_container);
        global_search_container = findViewById(R.id.search_container);
        search_lay = findViewById(R.id.search_lay);
        search_edit = findViewById(R.id.search_edit);
        search_string_container = findViewById(R.id.search_string_container);
        search_string_text = findViewById(R.id.search_string_text);
        search_buttons_lay = (LinearLayout) findViewById(R.id.search_buttons_lay);
        search_string_container.setPadding(0, 0, 0, 0);
        search_buttons_lay.setPadding(0, 2 * h / 100, 0, 0);
        button_1 = (LinearLayout) findViewById(R.id.button_1);
        button_2 = (LinearLayout) findViewById(R.id.button_2);
        button_3 = (LinearLayout) findViewById(R.id.button_3);
        button_1_img = (ImageView) findViewById(R.id.button_1_img);
        button_2_img = (ImageView) findViewById(R.id.button_2_img);
        button_3_img = (ImageView) findViewById(R.id.button_3_img);
        button_1_txt = (TextView) findViewById(R.id.button_1_txt);
        button_2_txt = (TextView) findViewById(R.id.button_2_txt);
        button_3_txt = (TextView) findViewById(R.id.button_3_txt);
        micIcon = findViewById(R.id.mic_icon);

        // Each shortcut button is 30% of w, so all three fit in 90% of the width. Their icons are
        // 8% of w square; w = 1080 gives 324 px buttons and 86 px icons.
        button_1.setLayoutParams(new LinearLayout.LayoutParams(30 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        button_2.setLayoutParams(new LinearLayout.LayoutParams(30 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        button_3.setLayoutParams(new LinearLayout.LayoutParams(30 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        button_1_img.setLayoutParams(new LinearLayout.LayoutParams(8 * w / 100, 8 * w / 100));
        button_2_img.setLayoutParams(new LinearLayout.LayoutParams(8 * w / 100, 8 * w / 100));
        button_3_img.setLayoutParams(new LinearLayout.LayoutParams(8 * w / 100, 8 * w / 100));

        button_1_txt.setText(R.string.maps_str);
        button_2_txt.setText(R.string.play_store_str);
        button_3_txt.setText(R.string.google_str);

        button_1_txt.setTypeface(typeface);
        button_2_txt.setTypeface(typeface);
        button_3_txt.setTypeface(typeface);

        button_1_img.setImageResource(R.drawable.ic_baseline_map_24);
        button_2_img.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        button_3_img.setImageResource(R.drawable.ic_baseline_search_24_pur);

        contacts_search_container = findViewById(R.id.contact_search_container);
        contacts_text = findViewById(R.id.contacts_text);
        contacts_text.setTypeface(typeface);
        contacts_search_recylerview = findViewById(R.id.contacts_recyler_view);

        apps_search_container = findViewById(R.id.apps_search_container);
        apps_text = findViewById(R.id.apps_text);
        // setTheme runs at the end of onCreate and replaces these search bar and icon parameters
        // with its own widths and a 5% icon margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(96 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2 * w / 100, 2 * w / 100, 0, 0);
        search_lay.setLayoutParams(params);
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(6 * w / 100, 6 * w / 100);
        icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_params.setMargins(10 * w / 100, 0, 0, 0);
        search_icon.setLayoutParams(icon_params);
        search_edit.setHint(R.string.search_str);

        search_edit.setTypeface(typeface);
        search_edit.setGravity(Gravity.CENTER_VERTICAL);
        search_edit.setCursorVisible(false);

        apps_search_recylerview = findViewById(R.id.apps_recyler_view);
        // The adapter keeps the applistitem list itself. searchitem changes that list and calls
        // notifyDataSetChanged, so the adapter is never rebuilt for a search.
        homeSearchAdapter = new HomeSearchAdapter(context, applistitem);
        apps_search_recylerview.setAdapter(homeSearchAdapter);

        LinearLayoutManager mLayoutManagerApps = new LinearLayoutManager(context);
        apps_search_recylerview.setLayoutManager(mLayoutManagerApps);

        search_edit.addTextChangedListener(textWatcher);
        global_search_container.setPadding(2 * w / 100, h / 100, 2 * w / 100, h / 100);
        apps_text.setPadding(0, 2 * w / 100, 0, 2 * w / 100);
        contacts_text.setPadding(0, w / 100, 0, w / 100);
        apps_text.setTypeface(typeface);
        // Result sections stay hidden until a search finds matches. searchitem makes them visible.
        apps_search_container.setVisibility(View.GONE);
        contacts_search_container.setVisibility(View.GONE);
        contacts_text.setVisibility(View.GONE);

        // Same contact check as the receivers, except that a denied permission here also empties
        // both contact lists.
        if (Constants.isContactSearchEnabled(context)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);
                // allContactListForRecyler is a field initialised at construction, so it already
                // exists when onCreate clears it.
                allContactListForRecyler.clear();
                allContactList.clear();
            } else {
                if (Constants.isContactSearchEnabled(context)) {
                    isContactSearchEnabled = true;
                    new GetAllContactsSync().execute();
                }
            }
        } else {
            allContactListForRecyler.clear();
            allContactList.clear();
            Constants.setContactSearchEnabled(context, false);
            Constants.setContactRecentSearchEnabled(context, false);
        }
        // The contact adapter shows only the filtered list allContactListForRecyler, which is
        // cleared and refilled but never replaced, so this adapter stays valid.
        contactsAdapter = new ContactsAdapter(allContactListForRecyler);
        contacts_search_recylerview.setAdapter(contactsAdapter);
        LinearLayoutManager mLayoutManagerContacts = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        contacts_search_recylerview.setLayoutManager(mLayoutManagerContacts);
        // Loads the recent-searches fragment shown while the field is empty. setTheme, called at
        // the end of onCreate, loads a fresh one again.
        replaceRecentFragment(new RecentSearchFragment(), "RECENT_FRAG");
        // Each shortcut button shrinks to 95%, closes the keyboard, and after 100 ms restores its
        // scale, starts the intent and records the query.
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setScaleX(0.95f);
                view.setScaleY(0.95f);
                Constants.hideKeyboard(GlobalSearch.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setScaleX(1f);
                        view.setScaleY(1f);


                        // Uri.encode makes the raw text safe in the query string; for example,
                        // "coffee shop" becomes "coffee%20shop".
                        String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(search_edit.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uri));

                        startActivity(intent);

                        // The query is recorded with a tag suffix, here "//TAG_MAP", so the recent
                        // list can tell which button produced it.
                        Constants.addToStringSearchedList(context, search_edit.getText().toString() + "//TAG_MAP");
                    }
                }, 100);

            }
        });
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setScaleX(0.95f);
                view.setScaleY(0.95f);
                Constants.hideKeyboard(GlobalSearch.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setScaleX(1f);
                        view.setScaleY(1f);


                        // The trimmed query is encoded for the URL, but the untrimmed text is what
                        // gets recorded.
                        String url = Uri.encode(search_edit.getText().toString().trim());
                        // The market scheme is tried first. If no activity handles it, the web
                        // search page of the store opens instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=" + url)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/search?q=" + url)));
                        }
                        Constants.addToStringSearchedList(context, search_edit.getText().toString() + "//TAG_PLAY");

                    }
                }, 100);
            }
        });
        // Web search with the encoded query, recorded with "//TAG_GOOGLE".
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setScaleX(0.95f);
                view.setScaleY(0.95f);
                Constants.hideKeyboard(GlobalSearch.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setScaleX(1f);
                        view.setScaleY(1f);


                        String uri = "http://www.google.com/search?q=" + Uri.encode(search_edit.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);

                        Constants.addToStringSearchedList(context, search_edit.getText().toString() + "//TAG_GOOGLE");
                    }
                }, 100);

            }
        });
        // The suggestion row follows the preference here. afterTextChanged hides it again when the
        // field is emptied.
        if (Constants.isSearchSugEnabled(context))
            search_string_container.setVisibility(View.VISIBLE);
        else
            search_string_container.setVisibility(View.GONE);


        // After 200 ms the field is focused and given a synthetic DOWN then UP at its origin, so
        // it handles a tap as if the user had touched it. requestFocus runs before the null check,
        // so that check does not guard it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search_edit.requestFocus();
                if (search_edit != null) {
                    search_edit.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                }
                search_edit.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);

        // The mic shrinks to 90% over 100 ms. Only when that animation ends does it scale back and
        // start the voice command intent.
        micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                micIcon.animate().scaleX(0.9f);
                micIcon.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        micIcon.animate().scaleX(1.0f);
                        micIcon.animate().scaleY(1.0f);
                        Intent intent;
                        // Any failure to start voice command is swallowed, so the tap just does
                        // nothing.
                        try {
                            intent = new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }).scaleY(0.9f).setDuration(100);
            }
        });

        // Runs last so its theme colours and search bar sizes override the values set above.
        setTheme();
    }

    /**
     * Reapplies the saved theme: it hides the results container, reloads the recent fragment,
     * picks light or dark icons, recolours the texts and rebuilds the search bar background and
     * layout. Both onCreate and searchUpdate call it, so it must only touch views already found.
     */
    void setTheme() {
        if (global_search_container != null)
            global_search_container.setVisibility(View.GONE);
        replaceRecentFragment(new RecentSearchFragment(), "RECENT_FRAG");
        typeface = Constants.getTypeface(context);

        if (Constants.isThemeLight(context)) {
            search_icon.setImageResource(R.drawable.ic_baseline_search_24);
            micIcon.setImageResource(R.drawable.ic_baseline_mic_24);

        } else {
            search_icon.setImageResource(R.drawable.ic_baseline_search_24_white);
            micIcon.setImageResource(R.drawable.ic_baseline_mic_24_white);
        }
        search_edit.setTypeface(typeface);
        search_edit.setTextColor(Constants.getTextColor(context));
        search_edit.setHintTextColor(Constants.getTextColor(context));
        // Rounded bar in the theme colour with a stroke of w/200 and a corner radius of 3% of w.
        // With w = 1080 that is a 5 px stroke and a 32 px radius.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Constants.getThemeColor(context));
        shape.setStroke(w / 200, Color.parseColor("#58aaed"));
        shape.setCornerRadius(3 * w / 100);
        search_lay.setBackground(shape);
        button_1_txt.setTypeface(typeface);
        button_2_txt.setTypeface(typeface);
        button_3_txt.setTypeface(typeface);
        button_1_txt.setTextColor(Constants.getTextColor(context));
        button_2_txt.setTextColor(Constants.getTextColor(context));
        button_3_txt.setTextColor(Constants.getTextColor(context));
        // Multiplying by opaque white leaves each icon's own colours as they are, while replacing
        // any filter set before.
        button_1_img.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        button_2_img.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        button_3_img.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        apps_text.setTextColor(Constants.getTextColor(context));
        apps_text.setTypeface(typeface);
        contacts_text.setTextColor(Constants.getTextColor(context));
        search_string_text.setTextColor(Constants.getTextColor(context));
        search_string_text.setTypeface(typeface);
        // Tablets get a bar 70% of w wide, other devices 90%, and both are 5% of h tall. With w =
        // 1080 and h = 2340 a phone bar is 972x117 px.
        if (MainActivity.isTab(context)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70 * w / 100, 5 * h / 100);

            params.setMargins(2 * w / 100, 2 * h / 100, 2 * w / 100, 3 * w / 100);
            search_lay.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90 * w / 100, 5 * h / 100);
            params.setMargins(2 * w / 100, 2 * h / 100, 2 * w / 100, 3 * w / 100);
            search_lay.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(6 * w / 100, 6 * w / 100);
        icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_params.setMargins(5 * w / 100, 0, 0, 0);
        search_icon.setLayoutParams(icon_params);
        // A left padding of 15% of w clears the icon, which starts at 5% and is 6% wide. With w =
        // 1080 the icon spans 54 to 118 px and the text starts at 162 px.
        search_edit.setPadding(15 * w / 100, 2 * w / 100, 3 * w / 100, 2 * w / 100);

        search_string_text.setTypeface(typeface);
        search_edit.setBackground(null);
    }

    /**
     * Called by the debounce timer on the UI thread. It empties both result lists and refreshes
     * both adapters, so a blank query shows nothing, then searches only if something other than
     * spaces was typed.
     */
    void showResult() {

        // Example: "   " trims to length 0, so the lists stay empty. " ab" trims to length 2, and
        // searchitem receives the untrimmed " ab".
        int temLen = search_edit.getText().toString().trim().length();
        applistitem.clear();
        allContactListForRecyler.clear();
        homeSearchAdapter.notifyDataSetChanged();
        contactsAdapter.notifyDataSetChanged();
        if (temLen > 0)
            searchitem(search_edit.getText().toString());


    }


    /**
     * Fills allContactListForRecyler and applistitem from the query and toggles each section's
     * visibility. Both lists are expected to be empty on entry, which showResult ensures.
     */
    private void searchitem(String text) {
        if (isContactSearchEnabled) {
            for (ContactsSingle ct
                    : allContactList) {
                contacts_search_container.setVisibility(View.VISIBLE);
                contacts_text.setVisibility(View.VISIBLE);
                // A contact matches by containsIgnoreCaseApp on its display name. A contact that
                // does not match is removed in case it is present.
                if (containsIgnoreCaseApp(ct.getCONTACT_NAME(), text)) {
                    allContactListForRecyler.add(ct);

                } else {
                    allContactListForRecyler.remove(ct);

                }
                // The hide-or-sort step runs after every contact, not once after the loop, so the
                // section visibility and the order are recomputed per contact.
                if (allContactListForRecyler.isEmpty())
                {
                    contacts_search_container.setVisibility(View.GONE);
                    contacts_text.setVisibility(View.GONE);
                }
                else
                {
                      // Collections.sort is stable, so these three sorts give a combined order:
                      // starred first, then most contacted, then alphabetically ignoring case.
                      // Example: two starred contacts, each contacted 3 times, stay in name order.
                      Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                          public int compare(ContactsSingle one, ContactsSingle other) {
                              return one.getCONTACT_NAME().compareToIgnoreCase(other.getCONTACT_NAME());
                          }
                      });
                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        public int compare(ContactsSingle one, ContactsSingle other) {
                            Long a = (long)one.getTIMES_CONTACTED();
                            Long b = (long)other.getTIMES_CONTACTED();
                            return b.compareTo(a);
                        }
                    });
                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        public int compare(ContactsSingle one, ContactsSingle other) {
                            Long a = (long)one.getSTARRED();
                            Long b = (long)other.getSTARRED();
                            return b.compareTo(a);
                        }
                    });
                    // Queries of at most 3 characters keep only the first five in that order.
                    // Example: "an" matching 12 contacts shows 5, while "anna" matching 12 shows
                    // all 12.
                    if(text.length()<=3&&allContactListForRecyler.size()>5)
                    {
                        allContactListForRecyler.subList(5, allContactListForRecyler.size()).clear();
                    }
                    contactsAdapter.notifyDataSetChanged();
                }

            }
        }
        // Two passes over the apps: first prefix matches on the lower-cased name, then, if fewer
        // than four were found, substring matches are appended after them.
        if (isAppSearchEnabled) {
            for (PInfo pInfo
                    : allAppsList) {
                if (applistitem.size() == 0)
                    apps_search_container.setVisibility(View.GONE);
                if (pInfo.getAppname().toLowerCase().startsWith(text.toLowerCase())) {
                    applistitem.add(pInfo);
                }
                homeSearchAdapter.notifyDataSetChanged();
            }
            // Example: for "ma", "Maps" and "Mail" match by prefix. Since 2 < 4, "Notes Manager"
            // is added by substring, and entries already in applistitem are skipped.
            if (applistitem.size() < 4)
                for (PInfo pInfo
                        : allAppsList) {

                    if (pInfo.getAppname().toLowerCase().contains(text.toLowerCase())&&!applistitem.contains(pInfo)) {
                        applistitem.add(pInfo);
                    }
                    homeSearchAdapter.notifyDataSetChanged();
                }
            // The apps section appears only when at least one app matched. The loop above hides it
            // while the list is still empty.
            if (applistitem.size() > 0)
                apps_search_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive name match used for contacts, with null for either argument giving false.
     * The name is split on single spaces. Queries shorter than 3 characters must start the first
     * word; longer ones may start any word or appear anywhere in the name.
     */
    public static boolean containsIgnoreCaseApp(String src, String what) {

        if (src == null || what == null) {
            return false;
        }
        src = src.toLowerCase();
        what = what.toLowerCase();
        String[] strApp = src.split(" ");

        // Example for "john smith": "jo" matches but "sm" does not, because only the first word is
        // checked.
        if( what.length()< 3) {
            if (strApp.length > 0 && (strApp[0].startsWith(what)))
                return true; //starting name
        }else {

            // Example for "john smith": "smi" matches as a word prefix, and "n sm" matches as a
            // substring of the whole name.
            for (int k = 0; k < strApp.length; k++)
                if (strApp[k].startsWith(what))
                    return true;
                else {
                    if (what.length() > 2 && src.contains(what))
                        return true;
                }


        }
        return false;
    }

    /**
     * Drives the search: each edit cancels the pending search, then either shows the recent list
     * for an empty field or schedules a search 150 ms later.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Cancelling the previous Timer, which also ends its thread, means that keys typed
            // less than 150 ms apart start only one search, for the last text.
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Text present: the results container shows, the recent list hides, and the suggestion
            // row follows its preference.
            if (s.length() > 0) {

                global_search_container.setVisibility(View.VISIBLE);
                if (Constants.isSearchSugEnabled(context))
                    search_string_container.setVisibility(View.VISIBLE);
                else
                    search_string_container.setVisibility(View.GONE);
                // The suggestion row shows the search_str text, two spaces and the typed text in
                // quotes.
                search_string_text.setText(getString(R.string.search_str) + "  \"" + s.toString() + "\"");

                recent_search_container.setVisibility(View.GONE);
                // A new Timer is made for every edit. Its task runs on the Timer thread, so the
                // actual search is posted to the UI thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showResult();
                            }
                        });

                    }
                }, 150);
            } else if (s.length() == 0) {
                global_search_container.setVisibility(View.VISIBLE);
                recent_search_container.setVisibility(View.VISIBLE);
                contacts_search_container.setVisibility(View.GONE);
                apps_search_container.setVisibility(View.GONE);
                search_string_container.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };
    /**
     * Home icon size from the preferences, assigned in onCreate. 14 applies only before that.
     */
    int appIconSize = 14;
    /**
     * Filtered contacts shown by ContactsAdapter. It is created with the activity, so onCreate can
     * clear it before the adapter is made.
     */
    ArrayList<ContactsSingle> allContactListForRecyler = new ArrayList<>();

    /**
     * Shows applistitem as rows with the app icon, name and an arrow icon. A short tap launches
     * the app; a held press opens the popup through the static fields and longPressRunnable.
     */
    public class HomeSearchAdapter extends RecyclerView.Adapter<HomeSearchAdapter.MyViewHolder> {
        private List<PInfo> arcDialogLists;
        private Context context;
        private boolean isThemeLight = true;

        /**
         * The theme is read once here, so a theme change needs a new adapter, as searchUpdate
         * creates.
         */
        public HomeSearchAdapter(Context con, List<PInfo> arcDialogLists) {
            this.arcDialogLists = arcDialogLists;
            this.context = con;
            isThemeLight = Constants.isThemeLight(con);
        }

        @Override
        public HomeSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_search_single, parent, false);

            return new HomeSearchAdapter.MyViewHolder(itemView);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView widgetName;
            public ImageView arrowIcon;
            public LinearLayout singleList;
            public ImageView imageView;

            /**
             * Sizes come from the activity's w. For example, w = 1080 gives 32 px of icon margin
             * on the left and a 54 px arrow icon aligned to the end with a 32 px margin.
             */
            public MyViewHolder(View view) {
                super(view);
                widgetName = (TextView) view.findViewById(R.id.text1);

                imageView = (ImageView) view.findViewById(R.id.icon1);
                singleList = (LinearLayout) view.findViewById(R.id.mainlay);
                arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
                if (isThemeLight)
                    arrowIcon.setImageResource(R.drawable.ic_baseline_keyboard);
                else
                    arrowIcon.setImageResource(R.drawable.ic_baseline_keyboard_white);
                LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));

                image_params.setMargins(3 * w / 100, w / 100, 2 * w / 100, w / 100);
                imageView.setLayoutParams(image_params);
                LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                widgetName.setLayoutParams(text_params);
                widgetName.setEllipsize(TextUtils.TruncateAt.END);
                widgetName.setGravity(Gravity.CENTER);
                widgetName.setMaxLines(1);
                widgetName.setPadding(3 * w / 100, 0, w / 100, 0);

                LinearLayout.LayoutParams singlelistParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                singlelistParams.setMargins(w / 100, w / 100, w / 100, w / 100);
                singleList.setLayoutParams(singlelistParams);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(5 * w / 100, 5 * w / 100);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.setMargins(0, 0, 3 * w / 100, 0);
                arrowIcon.setLayoutParams(params);
                arrowIcon.setAlpha(0.90f);
                widgetName.setTypeface(typeface);

            }
        }


        @Override
        public void onBindViewHolder(HomeSearchAdapter.MyViewHolder holder, final int position) {

            final PInfo settingsList = arcDialogLists.get(position);

            holder.widgetName.setText(settingsList.getAppname());

            // The icon comes from Constants.getAppIcon with the current icon pack, looked up on
            // every bind.
            Drawable ic = Constants.getAppIcon(context, settingsList.getPname(), settingsList.getLaunchName(), Constants.getIconPackStr(context));

            holder.imageView.setImageDrawable(ic);

            holder.widgetName.setTypeface(typeface);

            holder.widgetName.setTextColor(Constants.getTextColor(context));

            // Returning true consumes every event, so this listener also receives MOVE, UP and
            // CANCEL for the same touch. The statics are written on every event because
            // longPressRunnable reads them when it fires.
            holder.singleList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    pNameGlobal = settingsList.getPname();
                    lNameGlobal = settingsList.getLaunchName();
                    user_code = "" + settingsList.getUser_hash_code();
                    locationGLobal = position;
                    viewGlobal = holder.singleList;

                    // Press: the row is highlighted, the time and raw point are recorded, and the
                    // long-press popup is scheduled. The touchedNow check is always true here, so
                    // the post always happens.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.singleList.setBackgroundColor(Constants.getSelectColor(context, 1.0f));
                        startTime = System.currentTimeMillis();
                        touchedNow = true;

                        // open the popup after a long press
                        if (touchedNow) {
                            touchedNow = false;
                            longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                        }

                        initialY = motionEvent.getRawY();
                        initialX = motionEvent.getRawX();


                    }
                    // Release: the highlight is cleared. A press shorter than 600 ms cancels the
                    // popup, closes the keyboard, adds "package//launchName" to the recent apps
                    // and launches the app. A longer press does not launch the app.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        holder.singleList.setBackgroundColor(Color.parseColor("#00000000"));
                        touchedNow = false;
                        endtime = System.currentTimeMillis();
                        // Example: released after 300 ms, the app launches; released after 800 ms,
                        // nothing launches, and the popup shows if it was not cancelled by a move.
                        if ((endtime - startTime) < 600) {

                            longPressHandler.removeCallbacks(longPressRunnable);
                            holder.singleList.setAlpha(1.0f);
                            Constants.hideKeyboard(GlobalSearch.this);
                            Constants.addToRecentAppsList(context, pNameGlobal + "//" + lNameGlobal);
                            LaunchApp.launcheActivity(context, pNameGlobal, lNameGlobal, settingsList.get_userHandle(), holder.singleList);
                        }
                    }
                    // Moving more than 25 px on either axis from the DOWN point only cancels the
                    // popup. A release within 600 ms still launches the app.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        float movability = 25;
                        float movabilityX = 25;
                        float currentX = motionEvent.getRawX();
                        float currentY = motionEvent.getRawY();
                        if (currentX > initialX + movabilityX || currentX < initialX - movabilityX) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }

                        if (currentY > initialY + movability || currentY < initialY - movability) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }

                    }
                    // CANCEL arrives, for example, when the RecyclerView takes the gesture to
                    // scroll. The popup is dropped and the highlight cleared.
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        holder.singleList.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                    return true;
                }
            });


        }


        @Override
        public int getItemCount() {
            return arcDialogLists.size();
        }
    }

    /**
     * View animation around the view's centre. Because fill-after is set, the end scale stays
     * visible after it finishes, but the view's scale properties are not changed.
     */
    public static void scaleAnimate(View view, float startscale, float endscale, float startscaley, float endscaley, int duration) {
        ScaleAnimation anim = new ScaleAnimation(
                startscale, endscale, // Start and end values for the X axis scaling
                startscaley, endscaley, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        view.startAnimation(anim);
    }

    /**
     * Reads contacts with Contactlist on a worker thread, then refreshes the contact adapter on
     * the UI thread. The swap of allContactList is posted before onPostExecute, so it is already
     * done when the refresh runs.
     */
    public class GetAllContactsSync extends AsyncTask<String, Void, String> {
        protected String doInBackground(String[] params) {
            Contactlist(context);
            return null;
        }

        /**
         * Only the filtered list is redrawn here. Newly loaded contacts appear in results from the
         * next search.
         */
        protected void onPostExecute(String result) {
            contactsAdapter.notifyDataSetChanged();

        }

        protected void onProgressUpdate(Void[] values) {
        }


        protected void onPreExecute() {

        }

    }

    /**
     * Horizontal list of matched contacts, each showing a photo or a default icon with the name. A
     * tap opens the contact and records its ID as a recent contact.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        private List<ContactsSingle> contactsSingles;


        public ContactsAdapter(List<ContactsSingle> contactsSingles) {
            this.contactsSingles = contactsSingles;


        }

        @Override
        public ContactsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_single, parent, false);

            return new ContactsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ContactsAdapter.MyViewHolder holder, final int position) {

            final ContactsSingle contactsSingle = contactsSingles.get(position);
            holder.name.setText(contactsSingle.getCONTACT_NAME());
            String uri = contactsSingle.getCONTACT_IMAGE();

            // A contact without a photo URI gets the default icon. Otherwise Glide loads the
            // bitmap and shows it as a circular drawable.
            if (uri == null)
                holder.contactIcon.setImageResource(R.drawable.contact_icon);
            else {
                if (context != null && holder.contactIcon != null)
                    Glide.with(context)
                            .asBitmap()
                            .load(uri)
                            .into(new BitmapImageViewTarget(holder.contactIcon) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.contactIcon.setImageDrawable(circularBitmapDrawable);
                                }
                            });
            }
            // The cell shrinks to 90% and closes the keyboard, then after 100 ms restores its
            // scale and opens the contact.
            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    view.setScaleX(0.9f);
                    view.setScaleY(0.9f);
                    Constants.hideKeyboard(GlobalSearch.this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setScaleX(1f);
                            view.setScaleY(1f);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactsSingle.getCONTACT_ID()));
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                            // The ID is recorded even when no app could open the contact, because
                            // the failure is swallowed above.
                            Constants.addToRecentContactList(context, String.valueOf(contactsSingle.getCONTACT_ID()));

                        }
                    }, 100);
                }
            });
            holder.name.setTypeface(typeface);
            holder.name.setTextColor(Constants.getTextColor(context));


        }


        @Override
        public int getItemCount() {
            return contactsSingles.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public ImageView contactIcon;
            public LinearLayout singleList;
            public RelativeLayout containerLay;


            /**
             * Cells are sized from w. With w = 1080 a cell is 194 px wide with 10 px margins, and
             * the name is 151 px wide, so long names wrap or clip inside it.
             */
            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.app_name);
                contactIcon = view.findViewById(R.id.app_icon);
                singleList = view.findViewById(R.id.singlelist);
                containerLay = view.findViewById(R.id.containerlay);

                RelativeLayout.LayoutParams image_param = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                image_param.setMargins(0, w / 100, 0, 0);
                contactIcon.setLayoutParams(image_param);

                LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(14 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                name.setLayoutParams(text_param);
                name.setPadding(w / 100, w / 100, w / 100, w / 100);

                LinearLayout.LayoutParams list_param = new LinearLayout.LayoutParams(18 * w / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                list_param.setMargins(w / 100, w / 100, w / 100, w / 100);
                singleList.setLayoutParams(list_param);
                singleList.setGravity(Gravity.CENTER);
                name.setTypeface(typeface);


            }
        }
    }

    /**
     * Runs on the GetAllContactsSync background thread and reads the contacts into a new list,
     * which replaces the static allContactList on the UI thread, so a search never walks a list
     * that is being filled. The user's own profile comes first, then contacts with a phone number.
     * Any failure, including a null cursor, is logged and leaves whatever was read before it.
     */
    public void Contactlist(Context context) {
        if (allContactList != null) {
            // Filled locally and swapped in only when complete, so a concurrent search never sees
            // a half-read list.
            ArrayList<ContactsSingle> contacts = new ArrayList<>();
            Log.e("contanct method called", "=======================");
            try {
                ContentResolver cr = context.getContentResolver();
                Cursor contactsAllCursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        null,
                        null,
                        "IS_USER_PROFILE DESC,HAS_PHONE_NUMBER DESC");
                // Column positions are looked up once and then reused for every row.
                int name_id = contactsAllCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int photoId = contactsAllCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                int idId = contactsAllCursor.getColumnIndex(ContactsContract.Contacts._ID);
                int starredId = contactsAllCursor.getColumnIndex(ContactsContract.Contacts.STARRED);
                int timesContactedId = contactsAllCursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
                // Each row becomes one ContactsSingle with the ID, name, thumbnail URI, starred
                // flag and contact count, in the provider's order.
                while (contactsAllCursor.moveToNext()) {
                    ContactsSingle singleContact = new ContactsSingle();
                    long c_ID = contactsAllCursor.getLong(idId);
                    String c_NAME = contactsAllCursor.getString(name_id);
                    String c_IMAGE = contactsAllCursor.getString(photoId);
                    int c_STARRED = contactsAllCursor.getInt(starredId);
                    int c_TIMES = contactsAllCursor.getInt(timesContactedId);
                    singleContact.setCONTACT_ID(c_ID);
                    singleContact.setCONTACT_NAME(c_NAME);
                    singleContact.setCONTACT_IMAGE(c_IMAGE);
                    singleContact.setSTARRED(c_STARRED);
                    singleContact.setTIMES_CONTACTED(c_TIMES);
                    contacts.add(singleContact);

                }
                contactsAllCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> allContactList = contacts);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Closes the soft keyboard with the window token of the focused view, or of a new View when
     * nothing has focus. It does nothing if the input method service is unavailable.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if(imm!=null)
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces whatever is in the recent-search container with the given fragment under the tag.
     * Before onCreate has set context, it does nothing.
     */
    void replaceRecentFragment(Fragment fragment, String tag) {
        if (context != null) {
            recent_search_container.removeAllViews();

            fragmentTransactionSearch = getSupportFragmentManager().beginTransaction();
            fragmentTransactionSearch.replace(R.id.recent_search_container, fragment, tag);
            // Committing while allowing state loss lets this run even after the activity state was
            // saved, for example from searchUpdate via setTheme, without an IllegalStateException.
            fragmentTransactionSearch.commitAllowingStateLoss();
        }
    }

    /**
     * Turns a drawable into a bitmap for the blur. A BitmapDrawable's getBitmap() result is
     * returned directly; anything else is drawn into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // Handle Bitmap
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        // Create Empty bitmap (single Color)
        Bitmap bitmap;

        // Drawables without an intrinsic size, such as a plain colour, report -1, so they are
        // drawn into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); //single color bitmap
        } else {
            //create Bitmap from Drawable
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Returning false declines the drag, so this listener gets no further events for it.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        return false;
    }

    /**
     * Background image behind the search panel, filled in onCreate with either a blurred wallpaper
     * or a colour shape.
     */
    ImageView main_back;

    /**
     * Drag shadow larger than the view by a third of its width on both axes, with the touch point
     * in its centre. Example: a 90x120 view gives a 120x150 shadow touched at (60, 75).
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        /**
         * The size Point passed to onProvideShadowMetrics. It stays null until that method runs,
         * which the system does before onDrawShadow.
         */
        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            // Store the View parameter passed to the method.
            super(v);
        }
        @Override
        public void onProvideShadowMetrics (Point size, Point touch){
            // Defines local variables
            int width, height;

            // Sets the width of the shadow to four thirds of the width of the original View
            width = getView().getWidth() + getView().getWidth() / 3;

            // Sets the height of the shadow to the view height plus a third of its width
            height = getView().getHeight() + getView().getWidth() / 3;

            // Sets the size parameter's width and height values. These get back to
            // the system through the size parameter.
            size.set(width, height);

            // Save the dragshadow size factor, used for onDrawShadow
            mScaleFactor  = size;

            // Sets the touch point's position to be in the middle of the drag
            // shadow
            touch.set(width / 2, height / 2);
        }
        @Override
        // Draws the drag shadow in a Canvas sized by onProvideShadowMetrics().
        public void onDrawShadow(Canvas canvas) {

            // Example: a 90x120 view with a 120x150 shadow is scaled by 1.33 horizontally and 1.25
            // vertically, so the aspect ratio changes slightly.
            canvas.scale((float)mScaleFactor.x / getView().getWidth(), (float)mScaleFactor.y / getView().getHeight()); //scale to the target shadow size
            getView().draw(canvas);

        }
    }

}
