/*
 * Hosts the app drawer: a two-page pager plus a header with a search box, a mic button and a close
 * button. Page 0 is a CategoryFragment behind the pinned tab and page 1 an AllAppsFragment behind
 * the all-apps tab. onCreateView binds every view into static fields, sizes the search box from
 * the screen dimensions and wires the tab, mic and close listeners. The static methods reach those
 * same views from elsewhere, so they only act once a layout has been inflated. The selected tab
 * gets a rounded, outlined theme-colored background and the other tab's background is cleared,
 * redrawn on creation, on page change and on each theme refresh.
 */
package zennotec.launcher.oslauncher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Fragment whose views are shared through static fields; a first-run guide walks the user across
 * both tabs and records a preference flag when finished.
 */
public class AllAppsWrapper extends Fragment {

    /**
     * Views are held in public static fields so the static theme, default-launcher and intro
     * methods, and other classes, can reach them; each onCreateView reassigns them, so they refer
     * to the most recently inflated layout.
     */
    public static TextView set_as_def;
    /**
     * Pager pages in position order; MyAdapter's constructor appends to it, so it has to be fresh
     * before the adapter is built.
     */
    ArrayList<Fragment> fragmentsList;
    public static ImageView micIcon;
    public static TextView pinnedText;
    public static TextView allAppsText;
    public static EditText search_text;
    public static TextView application_text;
    RoundedImageView close_button;
    public static ImageView search_icon;
    public static RelativeLayout search_box;
    public static ImageView gridListIcon;
    public static ImageView filterIcon;
    public static ShapeableImageView backBlurr;
    /**
     * w and h are the screen size in pixels in portrait terms, set in onCreateView; every size
     * computed here derives from them: stroke width, corner radius, search box bounds and the
     * close slide distance.
     */
    public static int w;
    public static int h;
    ImageView backArrow;
    Context context;
    public static RelativeLayout mainLay;
    public static RelativeLayout headerLay;
    public static ViewPager view_pager;
    public static RelativeLayout top_container;


    /**
     * Restyles fonts, header, search box, icons and tab highlight for the current theme. The null
     * check on allAppsText stands for "the layout has been inflated", since the other views are
     * assigned alongside it in onCreateView, and w must already have been set there. Example with
     * w = 1080: stroke w / 200 = 5 px, corner radius 2160 / 100 = 21 px after integer division.
     */
    public static void allWrapperSetTheme(Context context){
        if (allAppsText != null) {
            Typeface tf = Constants.getTypeface(context);
            allAppsText.setTypeface(tf);
            pinnedText.setTypeface(tf);
            search_text.setTypeface(tf);
            application_text.setTypeface(tf);
            headerLay.setBackgroundColor(Constants.getThemeColor(context));
            application_text.setTextColor(Constants.getTextColor(context));
            // Light and dark themes differ in the top container gray and in which mic and search
            // drawables are used (plain or white); the outlined search box is built the same way
            // in both.
            if (Constants.isThemeLight(context)){
                top_container.setBackgroundColor(Color.parseColor("#CACACA"));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Constants.getThemeColor(context));
                gd.setStroke(w / 200, Color.parseColor("#58aaed"));
                gd.setCornerRadius(w * 2 / 100);
                search_box.setBackground(gd);

                micIcon.setImageResource(R.drawable.ic_baseline_mic_24);
                search_icon.setImageResource(R.drawable.ic_baseline_search_24);
            } else{
                top_container.setBackgroundColor(Color.parseColor("#222222"));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Constants.getThemeColor(context));
                gd.setStroke(w / 200, Color.parseColor("#58aaed"));
                gd.setCornerRadius(w * 2 / 100);
                search_box.setBackground(gd);

                micIcon.setImageResource(R.drawable.ic_baseline_mic_24_white);
                search_icon.setImageResource(R.drawable.ic_baseline_search_24_white);
            }
            search_text.setTextColor(Constants.getTextColor(context));
            search_text.setHintTextColor(Constants.getTextColor(context));
            // The highlight follows the pager's current page: page 0 outlines the pinned tab, any
            // other page outlines the all-apps tab.
            if (view_pager.getCurrentItem() == 0) {
                pinnedText.setTextColor(Constants.getTextColor(context));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Constants.getThemeColor(context));
                gd.setStroke(w / 200, Color.parseColor("#58aaed"));
                pinnedText.setTextColor(Constants.getTextColor(context));
                pinnedText.setBackground(gd);
                gd.setCornerRadius(w * 2 / 100);
                allAppsText.setBackground(null);
                allAppsText.setTextColor(Constants.getTextColor(context));
            } else {
                allAppsText.setTextColor(Constants.getTextColor(context));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Constants.getThemeColor(context));
                gd.setStroke(w / 200, Color.parseColor("#58aaed"));
                allAppsText.setTextColor(Constants.getTextColor(context));
                allAppsText.setBackground(gd);
                gd.setCornerRadius(w * 2 / 100);
                pinnedText.setBackground(null);
                pinnedText.setTextColor(Constants.getTextColor(context));
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        // The stored context is what the listeners created in onCreateView use to look up theme
        // and text colors.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.all_apps_wrapper, container, false);

        w = (getResources().getDisplayMetrics().widthPixels);
        h = (getResources().getDisplayMetrics().heightPixels);

        // In landscape the metrics are swapped so w and h keep their portrait values; e.g. a
        // landscape screen of 2340 x 1080 gives w = 1080 and h = 2340.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            w = (getResources().getDisplayMetrics().heightPixels);
            h = (getResources().getDisplayMetrics().widthPixels);
        } else {
            // In portrait
            w = (getResources().getDisplayMetrics().widthPixels);
            h = (getResources().getDisplayMetrics().heightPixels);
        }

        // Reset before MyAdapter is constructed, because its constructor appends both pages;
        // without the reset a recreated view would keep the previous pages in the list as well.
        fragmentsList = new ArrayList<>();

        filterIcon = v.findViewById(R.id.filterIcon);
        gridListIcon = v.findViewById(R.id.gridListIcon);
        close_button = v.findViewById(R.id.close_button);
        backArrow = v.findViewById(R.id.back_arrow);
        application_text = v.findViewById(R.id.application_text);
        headerLay = v.findViewById(R.id.header_lay);
        micIcon = v.findViewById(R.id.mic_icon);
        search_icon = v.findViewById(R.id.search_icon);
        view_pager = v.findViewById(R.id.view_pager);
        top_container = v.findViewById(R.id.top_container);
        search_text = v.findViewById(R.id.search_text);
        allAppsText = v.findViewById(R.id.all_apps_text);
        pinnedText = v.findViewById(R.id.pinned_text);
        mainLay = v.findViewById(R.id.mainLay);
        search_box = v.findViewById(R.id.search_box);
        search_text.setBackground(null);
        backBlurr = v.findViewById(R.id.back_blurr);
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        view_pager.setAdapter(adapter);
        // Opens on the all-apps page. The page listener is attached only later, so this selection
        // triggers no callback, and the initial tab highlight is drawn by the block after the
        // search box layout.
        view_pager.setCurrentItem(1);

        view_pager.bringToFront();
        set_as_def = v.findViewById(R.id.set_as_def);

        close_button.setImageDrawable(Constants.getRedDot());

        // Closing acts only while MainActivity reports the drawer as showing. It clears that flag
        // first, slides the shared container down by h over 200 ms, and once the slide ends it
        // empties the search text so the field is blank next time.
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.allAppsShowing) {
                    MainActivity.allAppsShowing = false;
                    MainActivity.all_apps_container.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (search_text != null) {
                                if (search_text.getText().length() > 0) {
                                    search_text.setText("");
                                }
                            }
                        }
                    }).translationY(h).setDuration(200);
                }
            }
        });


        // The search box is 40% of w wide and 4% of h tall, pinned to the end edge with a 3% end
        // margin and centered vertically; with w = 1080 and h = 2340 that gives 432 x 93 px with a
        // 32 px margin.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(w * 40 / 100, h * 4 / 100);
        parms.addRule(RelativeLayout.ALIGN_PARENT_END);
        parms.setMargins(0, 0, w * 3 / 100, 0);
        parms.addRule(RelativeLayout.CENTER_VERTICAL);
        search_box.setLayoutParams(parms);

        // Initial highlight, using the same rule as allWrapperSetTheme; it is needed because the
        // page listener is not yet attached when the pager opens on page 1.
        if (view_pager.getCurrentItem() == 0) {
            pinnedText.setTextColor(Constants.getTextColor(context));
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Constants.getThemeColor(context));
            gd.setStroke(w / 200, Color.parseColor("#58aaed"));
            pinnedText.setTextColor(Constants.getTextColor(context));
            pinnedText.setBackground(gd);
            gd.setCornerRadius(w * 2 / 100);
            allAppsText.setBackground(null);
            allAppsText.setTextColor(Constants.getTextColor(context));
        } else {
            allAppsText.setTextColor(Constants.getTextColor(context));
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Constants.getThemeColor(context));
            gd.setStroke(w / 200, Color.parseColor("#58aaed"));
            allAppsText.setTextColor(Constants.getTextColor(context));
            allAppsText.setBackground(gd);
            gd.setCornerRadius(w * 2 / 100);
            pinnedText.setBackground(null);
            pinnedText.setTextColor(Constants.getTextColor(context));
        }

        // A tap shrinks the icon to 90% over 100 ms, then restores it and launches the system
        // voice-command activity in a new task; any exception from the launch, such as no activity
        // handling the action, is swallowed, so the tap then does nothing.
        micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                micIcon.animate().scaleX(0.9f);
                micIcon.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        micIcon.animate().scaleX(1);
                        micIcon.animate().scaleY(1);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }).scaleY(0.9f).setDuration(100);
            }
        });

        // Tapping a tab plays a short shrink-and-restore press effect and only then switches the
        // page; that switch triggers onPageSelected, which moves the highlight.
        pinnedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.animate().scaleX(0.9f);
                view.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1);
                        view.animate().scaleY(1);
                        view_pager.setCurrentItem(0);
                    }
                }).setDuration(100).scaleY(0.9f);
            }
        });

        // The all-apps tab uses a lighter 95% shrink and selects page 1.
        allAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.animate().scaleX(0.95f);
                view.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1);
                        view.animate().scaleY(1);
                        view_pager.setCurrentItem(1);
                    }
                }).setDuration(100).scaleY(0.95f);
            }
        });


        // Keeps the outline on the tab of the selected page; only positions 0 and 1 exist, so no
        // other value is handled.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    pinnedText.setTextColor(Constants.getTextColor(context));
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(w * 2 / 100);
                    gd.setStroke(w / 200, Color.parseColor("#58aaed"));
                    gd.setColor(Constants.getThemeColor(context));
                    pinnedText.setTextColor(Constants.getTextColor(context));
                    pinnedText.setBackground(gd);
                    allAppsText.setBackground(null);
                    allAppsText.setTextColor(Constants.getTextColor(context));
                } else if (i == 1) {
                    allAppsText.setTextColor(Constants.getTextColor(context));
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(w * 2 / 100);
                    gd.setColor(Constants.getThemeColor(context));
                    gd.setStroke(w / 200, Color.parseColor("#58aaed"));
                    allAppsText.setTextColor(Constants.getTextColor(context));
                    allAppsText.setBackground(gd);
                    pinnedText.setBackground(null);
                    pinnedText.setTextColor(Constants.getTextColor(context));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The theme is applied once here, with the host activity as the context, and only when the
        // fragment is attached to one.
        if (getActivity() != null) {
            allWrapperSetTheme(getActivity());
        }

        return v;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drops focus from the search field whenever the fragment stops; the null check covers a
        // stop before any view was created.
        if (search_text != null){
            search_text.clearFocus();
        }
    }

    /**
     * Shows the set-as-default prompt, fading it in over 1 second, when this launcher is not the
     * default home app, and hides it when it is; it does nothing on a null context or before the
     * layout exists. Tapping the prompt resets the preferred launcher, opens the chooser and hides
     * the prompt; each call replaces the click listener with one bound to the latest context.
     */
    public static void checkSetAsDef(final Context context){
        if (context == null){
            return;
        }
        if (set_as_def != null){
            if (LauncherUtils.isLauncherDefault(context)){
                set_as_def.setVisibility(View.GONE);
            } else{
                set_as_def.setVisibility(View.VISIBLE);
                set_as_def.setAlpha(0);
                set_as_def.animate().alpha(1).setDuration(1000);
                set_as_def.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LauncherUtils.resetPreferredLauncherAndOpenChooser(context);
                        set_as_def.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * After 1.5 s, if the tabs exist and the all_apps_intro preference is still false, spotlights
     * the pinned tab. Dismissing it switches to page 0 and, 1.5 s later, spotlights the all-apps
     * tab. Only dismissing that second guide switches back to page 1 and writes the flag, so a
     * sequence cut short shows again on the next call. The no-argument Handler binds to the
     * calling thread's looper, so this must be called on a thread that has one.
     */
    public static void showPinnedIntro(final Context context){
        if (context == null){
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pinnedText != null) {
                    if (!MainActivity.getSharedPreferences(context).getBoolean("all_apps_intro", false)) {
                        new GuideView.Builder(context)
                                .setTitle(context.getString(R.string.category_str))
                                .setTargetView(pinnedText)
                                .setContentTextSize(12)
                                .setTitleTextSize(14)
                                .setGuideListener(new GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        view_pager.setCurrentItem(0);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new GuideView.Builder(context)
                                                        .setTitle(context.getString(R.string.all_apps_str))
                                                        .setTargetView(allAppsText)
                                                        .setContentTextSize(12)
                                                        .setTitleTextSize(14)
                                                        .setGuideListener(new GuideListener() {
                                                            @Override
                                                            public void onDismiss(View view) {
                                                                view_pager.setCurrentItem(1);
                                                                MainActivity.getSharedPreferences(context).edit().putBoolean("all_apps_intro", true).apply();
                                                            }
                                                        })
                                                        .setDismissType(DismissType.anywhere)
                                                        .build()
                                                        .show();

                                            }
                                        }, 1500);
                                    }
                                })
                                .setDismissType(DismissType.anywhere)
                                .build()
                                .show();
                    }
                }
            }
        }, 1500);
    }

    /**
     * Two-page adapter over fragmentsList; it is an inner class because it fills the enclosing
     * fragment's list.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
            // Position 0 is the CategoryFragment behind the pinned tab and position 1 the
            // AllAppsFragment behind the all-apps tab, matching the indices used by the tab
            // listeners and the intro.
            fragmentsList.add(new CategoryFragment());
            fragmentsList.add(new AllAppsFragment());
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
