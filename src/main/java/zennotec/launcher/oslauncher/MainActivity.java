/*
 * Runs the launcher's home screen: onCreate locks the orientation, records the screen size,
 * registers broadcast receivers, installs the all-apps, dock and widget fragments, and builds a
 * ViewPager of HomeFragment pages from the saved home-page ids. The all-apps panel slides
 * vertically between translationY 0 (shown) and h (hidden), and allAppsShowing records which state
 * it is in; toggleAllAppsIcon and onBackPressed both flip it. Many fields are static so other
 * classes can read them, and they hold values only after onCreate has run. Local broadcasts let
 * other screens rebuild the widgets, reapply the theme colors or restart this activity, and
 * onDestroy unregisters the receivers.
 */
package zennotec.launcher.oslauncher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.oslauncher.mywidgets.ControlCenterFragment;
import zennotec.launcher.oslauncher.mywidgets.MyWidgetContainer;
import zennotec.launcher.oslauncher.search.GlobalSearch;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import jp.wasabeef.blurry.Blurry;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class MainActivity extends AppCompatActivity {


    /**
     * Home-page ids used by MyAdapter; its constructor clears this list and then replaces it with
     * the list from Constants.getHomePagesList.
     */
    ArrayList<String> homePagesList = new ArrayList<>();

    public static FrameLayout dock_apps;
    public static Calendar calendar;


    /**
     * Screen width and height in pixels, stored as the portrait-oriented pair (w the short side, h
     * the long side) so iconSize gives the same result in either orientation.
     */
    public static int w, h;

    ArrayList<Fragment> fragmentsList;

    AppListener AppListener;

    MyAdapter myAdapter;

    public static FrameLayout all_apps_container;
    ImageView allAppsIcon;
    ImageView search_icon;
    private static SharedPreferences sharedPreferences;


    /**
     * Shared flag for whether the all-apps panel is slid into view; toggleAllAppsIcon and
     * onBackPressed read and flip it, so it must stay in step with the panel's translationY.
     */
    public static boolean allAppsShowing = false;
    FragmentTransaction fragmentTransactionDock;

    RelativeLayout dock_container;
    RelativeLayout widget_container;
    RoundedImageView dock_back_color;


    Context context;
    static public ViewPager viewPager;
    FragmentTransaction fragmentTransactionAllApps;

    /**
     * Id of the home page the pager is showing. It is set to the first saved id in onCreate and
     * updated on every page selection.
     */
    public static String CURRENT_HOME_PAGE= "";
    public static DotsIndicator dots_indicator;

    ImageView settings_icon;

    Timer timer;

    public static ReviewInfo reviewInfo;
    public static ReviewManager reviewManager;
    DrawerLayout drawerLayout;
    NavigationView nav_view;
    BillingClient billingClient;
    LinearLayout end_box;
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Moves the control center's sound indicator to match the ringer mode: top for normal, bottom
     * for silent, middle for vibrate. Example with a 300 px track and a 100 px indicator: silent
     * moves it by 200, vibrate by 150 - 50 = 100. The -1 default matches no case, so an intent
     * without the extra changes nothing.
     */
    BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int ringer = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);


                switch (ringer) {

                    case AudioManager.RINGER_MODE_NORMAL:
                        // The indicator is null while the control center has not built its views,
                        // so each case checks it before animating.
                        if (ControlCenterFragment.box_sound_indicator!=null){
                            ControlCenterFragment.box_sound_indicator.animate().translationY(0).setDuration(300);

                        }
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        if (ControlCenterFragment.box_sound_indicator!=null){
                            int distance = ControlCenterFragment.box_sound_rel.getHeight() - ControlCenterFragment.box_sound_indicator.getHeight();
                            ControlCenterFragment.box_sound_indicator.animate().translationY(distance).setDuration(300);

                        }
                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (ControlCenterFragment.box_sound_indicator!=null){
                            int distance = ControlCenterFragment.box_sound_rel.getHeight() / 2 - ControlCenterFragment.box_sound_indicator.getHeight() / 2;
                            ControlCenterFragment.box_sound_indicator.animate().translationY(distance).setDuration(300);

                        }
                        break;
                }

        }

    };


    /**
     * Returns the static instance when one has been stored; otherwise it asks FirebaseAnalytics
     * for one each time without storing it here.
     */
    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics!=null){
            return firebaseAnalytics;
        }else {
            return FirebaseAnalytics.getInstance(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;


        // Locks the activity to whichever orientation Constants.isPortrait reports, so the layout
        // and the w/h values below don't change on rotation.
        if (Constants.isPortrait(this)) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }



        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // In landscape the display reports the long side as width, so the two are swapped to keep
        // w as the short side. Example: a 1920x1080 landscape display gives w = 1080, h = 1920.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        /* swap width and height */
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        }else {
            w = getResources().getDisplayMetrics().widthPixels;
            h  =getResources().getDisplayMetrics().heightPixels;
        }

        // These three receivers are registered with LocalBroadcastManager, so only broadcasts sent
        // through the same manager inside the app reach them; onDestroy must unregister them from
        // that manager too.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page,
                new IntentFilter(ApplyChanges.LOAD_MAIN_ACTIVITY));

        LocalBroadcastManager.getInstance(context).registerReceiver(reloadNews,
                new IntentFilter(ApplyChanges.LOAD_NEWS_FRAG));

        LocalBroadcastManager.getInstance(context).registerReceiver(setTheme,
                new IntentFilter(ApplyChanges.LOAD_MAIN_ACTIVITY_THEME));


        setContentView(R.layout.activity_main);



        // Watches app installs and removals. The "package" data scheme is required because these
        // system broadcasts carry a package: URI, and a filter without a scheme would not match
        // them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        AppListener = new AppListener();
        registerReceiver(AppListener, filter);


        // The all-apps and dock fragments are placed into their containers before the view
        // lookups; their transactions are committed asynchronously.
        redoAllAppsFragment(new AllAppsWrapper(), "all_apps_frag");
        redoDockApps(new DockFrag(), "dock_apps_frag");


        // fragmentsList must exist before MyAdapter is built, since the adapter's constructor
        // appends one HomeFragment per page to it.
        fragmentsList = new ArrayList<>();
        dock_back_color = (RoundedImageView) findViewById(R.id.dock_back_color);

        dock_container = (RelativeLayout) findViewById(R.id.dock_container);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        dock_apps = (FrameLayout) findViewById(R.id.dock_apps);
        end_box = (LinearLayout) findViewById(R.id.end_box);
        settings_icon= (ImageView) findViewById(R.id.settings_icon);

        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        // Keeps every home page alive in memory, since the limit equals the number of pages.
        viewPager.setOffscreenPageLimit(Constants.getHomePagesList(context).size());

        dots_indicator= (DotsIndicator) findViewById(R.id.dots_indicator);
        widget_container = (RelativeLayout) findViewById(R.id.widget_container);
        dots_indicator.attachTo(viewPager);
        allAppsIcon = (ImageView) findViewById(R.id.all_apps_icon);

        search_icon = (ImageView) findViewById(R.id.search_icon);

        all_apps_container = (FrameLayout) findViewById(R.id.all_apps_container);
        nav_view = (NavigationView) findViewById(R.id.nav_view);
        // Starts the all-apps panel pushed down by the screen height, i.e. off screen;
        // toggleAllAppsIcon animates it between 0 and h.
        all_apps_container.setY(h);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A fully transparent scrim leaves the home screen undimmed while the side drawer is open.
        drawerLayout.setScrimColor(Color.parseColor("#00000000"));

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Any leftover search text in the all-apps panel is cleared before toggling, so the panel
        // opens with its full list.
        allAppsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AllAppsWrapper.search_text!=null){
                    if (AllAppsWrapper.search_text.getText().length()>0) {
                        AllAppsWrapper.search_text.setText("");
                    }
                }
                toggleAllAppsIcon();
            }
        });

        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the icon briefly as press feedback; the settings screen starts once the
                // shrink ends, and the icon is scaled back to normal.
                settings_icon.animate().scaleX(0.95f).setDuration(100);
                settings_icon.animate().scaleY(0.95f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                         startActivity(new Intent(context,LauncherSettings.class));
                        settings_icon.animate().scaleX(1f).setDuration(100);
                        settings_icon.animate().scaleY(1f).setDuration(100);
                    }
                }).setDuration(100);


            }
        });

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(context, GlobalSearch.class));
            }
        });


        // Assumes at least one saved home page; an empty list would make get(0) throw.
        CURRENT_HOME_PAGE = Constants.getHomePagesList(context).get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
              // The pager positions match the order of the saved home-page list, so the position
              // indexes it directly.
              CURRENT_HOME_PAGE = Constants.getHomePagesList(context).get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Needs search_icon and dock_back_color, so it runs only after their findViewById calls
        // above.
        setAccentTheme();

        loadPackages(context);
        IntentFilter ringerFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(ringerReceiver, ringerFilter);

        redoWidgets(new MyWidgetContainer(),"my_widget_container");
        checkInapp();


        // The intro tour is delayed by five seconds so the home screen and its views are laid out
        // before the guides point at them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appIntro();
            }
        }, 5000);
        activateReviewInfo();
    }



    /**
     * Shows a three-step guide (settings, all apps, search). Each step is built in the previous
     * step's onDismiss, so they appear strictly in order. Only dismissing the last one saves
     * app_intro_done and opens settings one second later; leaving early means the tour runs again
     * on a later launch.
     */
    void appIntro(){
        if (context == null)
            return;
        boolean appOpened = getSharedPreferences(context).getBoolean("app_intro_done", false);

        if (!appOpened) {
            new GuideView.Builder(context)
                    .setTitle(getString(R.string.setting_str))
                    .setTargetView(settings_icon)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)


                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {

                            new GuideView.Builder(context)
                                    .setTitle(getString(R.string.all_apps_str))
                                    .setTargetView(allAppsIcon)
                                    .setContentTextSize(12)
                                    .setTitleTextSize(14)
                                    .setGuideListener(new GuideListener() {
                                        @Override
                                        public void onDismiss(View view) {

                                            new GuideView.Builder(context)
                                                    .setTitle(getString(R.string.search_str))
                                                    .setTargetView(search_icon)
                                                    .setContentTextSize(12)
                                                    .setTitleTextSize(14)
                                                    .setGuideListener(new GuideListener() {
                                                        @Override
                                                        public void onDismiss(View view) {

                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    startActivity(new Intent(context, LauncherSettings.class));
                                                                }
                                                            },1000);

                                                            getSharedPreferences(context).edit().putBoolean("app_intro_done", true).apply();
                                                        }
                                                    })
                                                    .setDismissType(DismissType.anywhere)
                                                    .build()
                                                    .show();
                                        }
                                    })
                                    .setDismissType(DismissType.anywhere)
                                    .build()
                                    .show();
                        }
                    })
                    .setDismissType(DismissType.anywhere)
                    .build()
                    .show();




        }

    }

    /**
     * Reads a boolean resource, so the answer comes from whichever resource qualifier the device
     * matches.
     */
    public static boolean isTab(Context context){

        if (context.getResources().getBoolean(R.bool.isTablet)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Sizes icons from the screen diagonal. Example for 1080x1920: sqrt(1166400 + 3686400) ≈ 2202,
     * giving 2202 / 17 = 129 px on a phone and 2202 / 20 = 110 px on a tablet. w and h must
     * already be set by onCreate, or the diagonal is 0.
     */
    public static int iconSize(Context context){
        int dim = (int) Math.sqrt((double)  (w*w)+ (h*h));
        int tabIcon = (dim)/18;
        if (isTab(context)){
            return (dim)/20;
        }
        return (dim)/17;
    }
    /**
     * Dock icons use the same diagonal divided by 21, e.g. 2202 / 21 = 104 px for a 1080x1920
     * screen.
     */
    public static int iconSizeDock( ) {
        int dim = (int) Math.sqrt((double)  (w*w)+ (h*h));

        return (dim)/21;
    }

    void doTime() {
        // Stores the current time in the shared static calendar.
        calendar = Calendar.getInstance();


    }


    public void doDate() {

       }


    /**
     * Opens or closes the all-apps panel and prepares its background. When storage access is
     * missing and blur is off, it first offers a permission dialog; the toggle below runs whether
     * or not the dialog appears.
     */
    void toggleAllAppsIcon() {




        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && !Constants.isBlurrEffectOn(context)) {

            final Dialog permissionDialog = new Dialog(context);
            permissionDialog.setContentView(R.layout.permission_dialog);

            final ImageView closeButton = (ImageView) permissionDialog.findViewById(R.id.close_button);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeButton.setBackgroundColor(Color.RED);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionDialog.dismiss();
                        }
                    }, 100);
                }
            });

            TextView descText = (TextView) permissionDialog.findViewById(R.id.desc_text);
            descText.setTypeface(Constants.getTypeface(context));

            TextView okButton = (TextView) permissionDialog.findViewById(R.id.okay_btn);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 101 is the one onRequestPermissionsResult checks to turn the
                    // blur effect on or off.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            101);
                    permissionDialog.dismiss();
                }
            });

            TextView cancel = (TextView) permissionDialog.findViewById(R.id.cancel_button);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();

                }
            });


            // The dialog can't be dismissed by tapping outside or pressing back, only through its
            // close, okay or cancel buttons.
            permissionDialog.setCancelable(false);
            permissionDialog.show();

        }

        // Press feedback: both axes shrink to 0.9 over 100 ms, and the end action restores them to
        // 1.
        allAppsIcon.animate().scaleX(0.9f).setDuration(100);

        allAppsIcon.animate().setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                allAppsIcon.animate().scaleX(1f).setDuration(100);
                allAppsIcon.animate().scaleY(1f).setDuration(100);
            }
        }).scaleY(0.9f);




        if (!allAppsShowing) {
            allAppsShowing = true;
            // Opening the panel also lets AllAppsWrapper show its pinned-apps intro and its
            // default-launcher check.
            AllAppsWrapper.showPinnedIntro(context);
            AllAppsWrapper.checkSetAsDef(context);
            all_apps_container.animate().translationY(0).setDuration(200);


            // Without storage permission the wallpaper can't be read, so the panel gets a flat
            // accent color over a dark gray layout instead of a blurred wallpaper.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {


                if (AllAppsWrapper.backBlurr != null) {
                    AllAppsWrapper.backBlurr.setBackgroundColor(Constants.getAccentColor(context, 0.3f));

                    AllAppsWrapper.mainLay.setBackgroundColor(Color.parseColor("#333333"));
                    AllAppsWrapper.backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    AllAppsWrapper.backBlurr.setImageDrawable(null);
                }
            } else {

                if (Constants.isBlurrEffectOn(context)){
                    if (AllAppsWrapper.backBlurr!=null){
                        // The wallpaper is turned into a bitmap, blurred with the accent color
                        // tint into backBlurr, and the panel's pager is then brought in front of
                        // the blurred image.
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                        Drawable wallpaperDrawable = wallpaperManager.getFastDrawable();
                        AllAppsWrapper.backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        Bitmap bitmap =  drawableToBitmap(wallpaperDrawable);
                        Blurry.with(context).radius(5).sampling(50)
                                .color(Constants.getAccentColor(context, 0.3f))
                                .from(bitmap).into(AllAppsWrapper.backBlurr);
                        AllAppsWrapper.view_pager.bringToFront();

                    }

                }else {
                    if (AllAppsWrapper.backBlurr!=null){
                        AllAppsWrapper.backBlurr.setBackgroundColor(Constants.getAccentColor(context, 0.3f));

                        AllAppsWrapper.mainLay.setBackgroundColor(Color.parseColor("#333333"));
                        AllAppsWrapper.backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        AllAppsWrapper.backBlurr.setImageDrawable(null);
                    }
                }
            }

        } else {
            allAppsShowing = false;
            // Closing slides the panel back down by h; allAppsShowing is cleared at the start of
            // the animation, not at its end.
            all_apps_container.animate().withEndAction(new Runnable() {
                @Override
                public void run() {

                }
            }).translationY(h).setDuration(200);

        }


    }





    /**
     * Queries owned in-app products and stores whether the prime product is owned. With no
     * purchases the flag is set false. Otherwise each product id overwrites the flag, so the last
     * product examined decides the stored value.
     */
    void checkInapp(){

        final BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {

                }).build();
        billingClient = finalBillingClient;
         // Purchases are queried only after the billing connection reports OK; a disconnect is not
         // retried here.
         finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            (billingResult1, purchases) -> {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.d("testOffer",purchases.size()+" size");

                                    if (purchases.size()==0){
                                        Constants.setItemPurchased(context,false);

                                    }
                                    for (int i =0;i <purchases.size();i++){

                                        List<String> products = purchases.get(i).getProducts();

                                        for (int j = 0;j < products.size();j++){

                                            String prodId = products.get(j);
                                            Log.e("products_",prodId);
                                        // Compares the id with the prime product id, ignoring
                                        // case.
                                        if (prodId.equalsIgnoreCase("zennotec.osx.prime")){
                                            Constants.setItemPurchased(context,true);
                                        }else {
                                            Constants.setItemPurchased(context,false);
                                        }
                                        }
                                    }
                                }
                            }
                    );
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Until the user has changed the theme, each resume counts up; on the eighth resume the
        // count is set to -30 and the theme dialog is shown, so the next prompt comes 38 resumes
        // later. Returning here skips the ad and dialog checks for that resume.
        if (!Constants.everChangedTheme(context)){
            int count = getSharedPreferences(context).getInt("ever_change_int",0);
            count+=1;
            getSharedPreferences(context).edit().putInt("ever_change_int",count).apply();
            if (count>7){
                getSharedPreferences(context).edit().putInt("ever_change_int",-30).apply();
                LauncherSettings.showThemeDialog((Activity) context);
                return;
            }

        }



        // When an interstitial ad is shown on resume, the remaining work is skipped.
        if (Constants.showInterstailAdHome(this))
            return;

        // LOAD_AD_RESUME is consumed once. A false SHOW_RESUME_AD suppresses exactly one ad load
        // and is then reset to true for later resumes.
        if (Constants.LOAD_AD_RESUME) {

                Constants.LOAD_AD_RESUME = false;

                if (Constants.SHOW_RESUME_AD)
                    Constants.loadAd(this);

                Constants.SHOW_RESUME_AD = true;

        }

        // SHOW_PRIME_OWN is cleared before the dialog is shown, so the "prime owned" dialog
        // appears at most once per true setting of that flag.
        if (Constants.SHOW_PRIME_OWN && Constants.isItemPurchased(context)){
            Constants.SHOW_PRIME_OWN = false;
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.prime_own);
            dialog.show();
        }

        Constants.showRateMeDialog(this);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


    }

    /**
     * Supplies one HomeFragment per saved home-page id, in list order. It is an inner class
     * because it fills the activity's fragmentsList and homePagesList.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);

            homePagesList.clear();
            homePagesList = Constants.getHomePagesList(context);

            for (int i = 0; i < homePagesList.size(); i++) {


                String id = homePagesList.get(i);

                fragmentsList.add(HomeFragment.newInstance(id));


            }

        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }
        /**
         * Returning POSITION_NONE makes the pager drop and re-add every page when
         * notifyDataSetChanged is called, instead of keeping stale fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            // refresh fragments after called notify on FragmentPagerAdapter
            return FragmentPagerAdapter.POSITION_NONE;
        }

    }

    /**
     * Replaces whatever is in the widget container with the given fragment.
     * commitAllowingStateLoss lets this run from a broadcast even after the activity's state has
     * been saved.
     */
    void redoWidgets(Fragment fragment, String tag) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


        fragmentTransaction.replace(R.id.widget_container, fragment,tag);


        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Paints the dock background and picks a search icon that contrasts with it: a translucent
     * light gray with the dark icon for the light theme, dark gray with the white icon otherwise.
     */
    void setAccentTheme(){


            GradientDrawable shape = new GradientDrawable();

            if (Constants.isThemeLight(context)) {
                shape.setColor(Color.parseColor("#99efefef"));
                search_icon.setImageResource(R.drawable.ic_baseline_search_24);

            }else {
                shape.setColor(Color.parseColor("#292929"));
                search_icon.setImageResource(R.drawable.ic_baseline_search_24_white);
            }

            dock_back_color.setImageDrawable(shape);
    }

    /**
     * Returns a drawable's existing bitmap when it has one; otherwise it draws the drawable into a
     * new ARGB_8888 bitmap of its intrinsic size. A drawable with no intrinsic size, such as a
     * plain color, is drawn into a 1x1 bitmap instead.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Swaps in a new all-apps fragment, guarded by context so it does nothing before onCreate has
     * set it.
     */
    void redoAllAppsFragment(Fragment fragment, String tag) {
        if (context != null) {

            fragmentTransactionAllApps = getSupportFragmentManager().beginTransaction();

            fragmentTransactionAllApps.replace(R.id.all_apps_container, fragment, tag);

            fragmentTransactionAllApps.commitAllowingStateLoss();
        }
    }

    /**
     * Rebuilds the widget area whenever another screen sends LOAD_NEWS_FRAG.
     */
    private BroadcastReceiver reloadNews = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {


           redoWidgets(new MyWidgetContainer(),"my_widget_container");


        }



    };

    /**
     * Reapplies the dock and search-icon colors when another screen sends
     * LOAD_MAIN_ACTIVITY_THEME.
     */
    private BroadcastReceiver setTheme = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {


           setAccentTheme();


        }



    };


    //on destroy unregister
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // the catch covers that, and any receivers after the throwing call in this block stay
        // registered.
        try {
            if (timer!=null)
            timer.cancel();
            unregisterReceiver(AppListener);
            // these were registered with LocalBroadcastManager
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadNews);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(setTheme);

            if (ringerReceiver!=null)
            unregisterReceiver(ringerReceiver);
        } catch (IllegalArgumentException ignored) {

        }
    }

    /**
     * Swaps in a new dock fragment, guarded by context in the same way as redoAllAppsFragment.
     */
    void redoDockApps(Fragment fragment, String tag) {
        if (context != null) {

            fragmentTransactionDock = getSupportFragmentManager().beginTransaction();


            fragmentTransactionDock.replace(R.id.dock_apps, fragment, tag);


            fragmentTransactionDock.commitAllowingStateLoss();
        }
    }


    /**
     * Static so other classes can reload the installed-package data; it does nothing when given a
     * null context.
     */
    public static void loadPackages(Context context) {

        if (context != null) {

            new PInfo().getPackages(context);

        }
    }
    /**
     * Caches the preferences object from the first call in a static field, so later calls return
     * it whatever context they pass.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        if (sharedPreferences != null)
            return sharedPreferences;
        return sharedPreferences = ctx.getSharedPreferences(Constants.MyPrefrences, Context.MODE_PRIVATE);
    }


    /**
     * Back is consumed by the first state that applies: leave widget resize mode, close an app
     * popup, close the all-apps panel, go one home page to the left, and finally open or close the
     * right-side drawer on the first page.
     */
    @Override
    public void onBackPressed() {

        if (Constants.WIDGET_LONG_CLICK) {
            HomeFragment.removeResizerVIew();
            return;
        }


        if (MyPopUpWindow.popupWindowApp!=null){
            if (MyPopUpWindow.popupWindowApp.isShowing()){
                MyPopUpWindow.hidePopUpView();
                return;
            }
        }

        if (allAppsShowing) {

            allAppsShowing = false;
            // Search text is cleared only after the slide-down finishes, so the list doesn't
            // visibly reset while the panel is still on screen.
            all_apps_container.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (AllAppsWrapper.search_text!=null){
                        if (AllAppsWrapper.search_text.getText().length()>0) {
                            AllAppsWrapper.search_text.setText("");
                        }
                    }
                }
            }).translationY(h).setDuration(200);

        } else {

            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

            } else {

                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant for request 101 turns blur on; a denial, an empty result or any other
        // request code turns it off.
        if (requestCode == 101 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            Constants.setBlurrEffectOn(context, true);
            Toast.makeText(context, "Permission Given", Toast.LENGTH_SHORT).show();
        } else {

            Constants.setBlurrEffectOn(context, false);

            Toast.makeText(context, R.string.read_permission_blurr_effect,
                    Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * Fetches a ReviewInfo in the background at startup so startReviewFlow can launch the in-app
     * review at once later; the result is stored only on success.
     */
    void activateReviewInfo(){
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            }
        });
    }




    /**
     * Does nothing until activateReviewInfo has stored a ReviewInfo, so calling it too early or
     * after a failed request shows no review.
     */
    public static void startReviewFlow(Activity activity){
        if (reviewInfo!=null){
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> {
            });
        }
    }


    /**
     * Restarts this activity with its own intent when LOAD_MAIN_ACTIVITY arrives. Both transitions
     * are set to none so the reload isn't animated, and onCreate runs again to rebuild every page,
     * fragment and color.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);

        }
    };

}
