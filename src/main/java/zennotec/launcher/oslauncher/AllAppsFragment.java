/*
 * Shows the launchable apps held in allAppsList in a fast-scroll RecyclerView, as a list or a
 * grid, and lets the user sort it, search it, tap an entry to launch it or long-press it for a
 * popup. onAttach sizes things and picks the grid span, onCreate builds the long-press handler,
 * and onCreateView builds the adapter, wires the wrapper's sort, layout and search controls, and
 * ends by calling setTheme. State lives in static fields, so the adapter's touch listener, the
 * delayed popup runnable and outside callers all reach the same list, adapter and last-touched
 * entry. allAppsList starts empty here, and search always filters from it.
 */
package zennotec.launcher.oslauncher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state is static, so each new view built by onCreateView replaces the list, adapter and
 * recycler view that other classes and the runnables see.
 */
public class AllAppsFragment extends Fragment {
    Context context;
    public static IndexFastScrollRecyclerView allAppsRecyclerview;
    /**
     * Master list of every entry. Sorting changes it in place, and the adapter's search copies
     * from it.
     */
    public static ArrayList<PInfo> allAppsList;
    /**
     * Current adapter. The layout toggle replaces it, so callers must read this field again rather
     * than keep a reference.
     */
    public static AllAppsAdapter allAppsAdapter;
    /**
     * Grid column count, set by onAttach: 4 in portrait and 6 in landscape. It is static, so
     * setTheme and the layout toggle use the last value set.
     */
    private static int GRID_SPAN_COUNT = 4;
    /**
     * w is the portrait-orientation width in either orientation, because landscape swaps the two
     * display sizes. Control sizes derived from it therefore stay the same when the device
     * rotates.
     */
    int w, h;
    public static ConstraintLayout mainLay;
    /**
     * Read by onCreateViewHolder only when a holder is created, so it must be set before the
     * adapter builds its views.
     */
    public static boolean isListView = true;
    public static int appsTextColor = Color.parseColor("#111111");
    public static Typeface typeface;
    /**
     * Times of the last ACTION_DOWN and ACTION_UP. Their difference decides between a tap and a
     * long press.
     */
    public static long startTime = 0;
    public static long endtime;
    /**
     * Details of the most recently touched entry. Every touch event overwrites them, and
     * longPressRunnable reads them when it fires later.
     */
    public static String pNameGlobal = "", lNameGlobal = "", userhandlercode;
    public static int locationGLobal;
    public static PInfo pInfoGLobal;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. ACTION_MOVE measures drift from this point.
     */
    public static float initialX, initialY;
    public static View viewGlobal;
    public static boolean touchedNow;


    /**
     * Created in onCreate on the main thread, so posted runnables run on the UI thread.
     */
    public static Handler longPressHandler, twoSecondHandler;
    public static Runnable longPressRunnable, twoSecondRunnable;
    /**
     * Search debounce timer. Each text change replaces it.
     */
    private Timer timer;


    /**
     * Runs before onCreateView, so w and GRID_SPAN_COUNT are ready for icon sizing and the first
     * layout manager. Example: a 1080x2340 portrait screen gives w=1080 and 4 columns. The same
     * device in landscape reports 2340x1080, which still gives w=1080, now with 6 columns.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // The branch below overwrites the values set just above, according to the current
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
            GRID_SPAN_COUNT = 6;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
            GRID_SPAN_COUNT = 4;
        }
    }

    /**
     * Only builds the handlers and runnables. The touch listener posts them later, so they must
     * exist before any entry is bound.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fired after a long press on an app entry to show its popup
        longPressHandler = new Handler();
        longPressRunnable = new Runnable() {
            @Override
            public void run() {

                // The runnable fires after a delay, by which time the fragment may be detached.
                // Without an activity no popup is shown.
                if (getActivity() != null) {
                    if (pNameGlobal.equalsIgnoreCase("#settings") || pNameGlobal.equalsIgnoreCase("#livewallaper")) {
                        // Built-in entries get no app popup
                    } else {
                        // Everything passed here comes from the static fields that the last touch
                        // event filled.
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlercode, false, false, false, false, false, null);
                    }
                }
            }
        };

        // Nothing ever posts this runnable. The touch code only removes it.
        twoSecondHandler = new Handler();
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The fragment manager adds the returned
        // view.
        View view = inflater.inflate(R.layout.all_apps_fragment, container, false);

        // The adapter starts out holding this same list object, and holds it again after an empty
        // search. Sorting it in place is shown by running the search again, which rebuilds a
        // filtered copy in the new order.
        allAppsList = new ArrayList<>();
        mainLay = view.findViewById(R.id.mainLay);
        allAppsRecyclerview = view.findViewById(R.id.recyclerView);

        // Typeface and text color are cached in static fields so that every bind reads them
        // without another lookup.
        typeface = Constants.getTypeface(context);
        // The adapter is given allAppsList itself, not a copy.
        allAppsAdapter = new AllAppsAdapter(context, allAppsList);
        allAppsRecyclerview.setAdapter(allAppsAdapter);
        appsTextColor = Constants.getTextColor(context);

        // The sort icon is 7% of w on tablets and 10% otherwise, with a 12% end margin. With
        // w=1080 on a phone it is 108px wide with a 129px end margin. That places it just left of
        // the grid/list icon, whose 108px plus its 21px margin also add up to 129px.
        if (MainActivity.isTab(context)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 7 / 100, w * 7 / 100);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.setMargins(w * 2 / 100, 0, w * 12 / 100, 0);
            AllAppsWrapper.filterIcon.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.setMargins(w * 2 / 100, 0, w * 12 / 100, 0);
            AllAppsWrapper.filterIcon.setLayoutParams(layoutParams);
        }

        // The layout icon is sized the same way but sits at the very end, with only a 2% margin.
        if (MainActivity.isTab(context)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 7 / 100, w * 7 / 100);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, w * 2 / 100, 0);
            AllAppsWrapper.gridListIcon.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, w * 2 / 100, 0);
            AllAppsWrapper.gridListIcon.setLayoutParams(layoutParams);
        }

        // 2% padding on each side. With w=1080 that is 21px, which leaves 66px for the drawable
        // inside a 108px icon.
        AllAppsWrapper.filterIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        AllAppsWrapper.gridListIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);

        // The saved view mode decides both the layout manager and which icon shows the current
        // mode.
        if (Constants.isAllAppsListView(context)) {
            isListView = true;
        } else {
            isListView = false;
        }
        if (isListView) {
            allAppsRecyclerview.setLayoutManager(new LinearLayoutManager(context));

            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_list_icon);
            } else {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_list_icon_dark_white);
            }
        } else {
            allAppsRecyclerview.setLayoutManager(new GridLayoutManager(context, GRID_SPAN_COUNT));

            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_grid_icon);
            } else {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_grid_icon_white);
            }
        }

        // The sort icon shows the saved order: the alphabet icon for A–Z, the usage icon for
        // newest-installed first.
        if (Constants.isAllAppsAlphabetic(context)) {
            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_sort_by_alpha_24);
            } else {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_sort_by_alpha_24_white);
            }
        } else {
            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24);
            } else {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24_white);
            }
        }

        // Toggles between alphabetic and most recently installed order
        AllAppsWrapper.filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved preference is flipped first, and then the list is sorted in the new
                // order and the icon updated to match.
                if (Constants.isAllAppsAlphabetic(context)) {
                    Constants.setAllAppsAlphabetic(context, false);
                    Collections.sort(allAppsList, new Comparator<PInfo>() {
                        @Override
                        public int compare(PInfo o1, PInfo o2) {
                            // Comparing o2 against o1 puts later install dates first.
                            return o2.getInstallDate().compareTo(o1.getInstallDate());
                        }
                    });
                    Toast.makeText(context, getString(R.string.update_recent_apps), Toast.LENGTH_SHORT).show();
                    if (Constants.isThemeLight(context)) {
                        AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24);
                    } else {
                        AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24_white);
                    }
                    // The current search text is applied again so that the displayed copy is
                    // rebuilt from the newly sorted master list.
                    allAppsAdapter.getFilter().filter(AllAppsWrapper.search_text.getText().toString());
                } else {
                    Constants.setAllAppsAlphabetic(context, true);
                    Toast.makeText(context, getString(R.string.by_alphabetic_update), Toast.LENGTH_SHORT).show();
                    Collections.sort(allAppsList, new Comparator<PInfo>() {
                        @Override
                        public int compare(PInfo o1, PInfo o2) {
                            // String.compareTo compares character codes, so names starting with an
                            // uppercase letter sort before those starting with a lowercase one,
                            // for example "Zoom" before "apple".
                            return o1.getAppname().compareTo(o2.getAppname());
                        }
                    });
                    if (Constants.isThemeLight(context)) {
                        AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_sort_by_alpha_24);
                    } else {
                        AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_sort_by_alpha_24_white);

                    }
                    allAppsAdapter.getFilter().filter(AllAppsWrapper.search_text.getText().toString());
                }

            }
        });


        // Switches between list and grid and saves the choice.
        AllAppsWrapper.gridListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isListView) {
                    isListView = false;
                    // Existing child views were inflated for the old layout. They are removed, and
                    // a new adapter is set so that onCreateViewHolder inflates fresh holders with
                    // the new layout.
                    allAppsRecyclerview.removeAllViews();
                    GridLayoutManager mLayoutManager = new GridLayoutManager(context, GRID_SPAN_COUNT);
                    allAppsRecyclerview.setLayoutManager(mLayoutManager);
                    if (Constants.isThemeLight(context)) {
                        AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_grid_icon);
                    } else {
                        AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_grid_icon_white);
                    }
                    // The new adapter starts on the full allAppsList, not on any filtered copy the
                    // old adapter held. Assigning the static field keeps the search and sort code
                    // pointing at the adapter actually shown.
                    allAppsAdapter = new AllAppsAdapter(context, allAppsList);
                    allAppsRecyclerview.setAdapter(allAppsAdapter);
                    Constants.setAllAppsListView(context, false);
                } else {
                    isListView = true;
                    allAppsRecyclerview.removeAllViews();
                    if (Constants.isThemeLight(context)) {
                        AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_list_icon);
                    } else {
                        AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_list_icon_dark_white);
                    }
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                    allAppsRecyclerview.setLayoutManager(mLayoutManager);
                    allAppsAdapter = new AllAppsAdapter(context, allAppsList);
                    allAppsRecyclerview.setAdapter(allAppsAdapter);
                    Constants.setAllAppsListView(context, true);
                }
            }
        });

        // Filters the list shortly after typing stops
        AllAppsWrapper.search_text.addTextChangedListener(new TextWatcher() {
            // Cancelling the previous timer on every keystroke means only the last change within
            // 90 ms reaches the filter. Typing "ma" quickly schedules a search for "m", cancels it
            // on "a", and then schedules "ma".
            @Override
            public void onTextChanged(CharSequence narrowed, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable filteredKey) {
                // The field is replaced on each change, so the task keeps its own final reference
                // in order to cancel the right timer.
                timer = new Timer();
                final Timer searchTimer = timer;
                if (getActivity() != null) {
                    // TimerTask runs on the timer's own thread, so the view pager and the filter
                    // are reached through runOnUiThread. Its one task cancels its own timer, so
                    // the thread ends.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            searchTimer.cancel();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // If the pager is on page 0, it moves to page 1 before the
                                        // results are filtered, so typing also changes the page.
                                        if (AllAppsWrapper.view_pager != null) {
                                            if (AllAppsWrapper.view_pager.getCurrentItem() == 0) {
                                                AllAppsWrapper.view_pager.setCurrentItem(1);
                                            }
                                        }
                                        // Filter.filter runs performFiltering on a worker thread
                                        // and publishResults back on this UI thread.
                                        allAppsAdapter.getFilter().filter(filteredKey.toString());
                                    }
                                });
                            }
                        }
                    }, 90);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });


        // Applies theme, fonts and layout once the controls are wired. setTheme sets the layout
        // manager again from the saved preferences.
        setTheme(context);
        return view;
    }

    /**
     * Filterable supplies search, and SectionIndexer feeds the index bar of the fast-scroll
     * recycler view.
     */
    public static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements Filterable, SectionIndexer {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView appName;
            public ImageView appIcon;
            public ConstraintLayout singleList;


            public MyViewHolder(View view) {
                super(view);
                appName = view.findViewById(R.id.app_text);
                appIcon = view.findViewById(R.id.app_icon);
                singleList = view.findViewById(R.id.main_lay);
            }
        }

        /**
         * The list currently displayed. It starts as the list passed in, and publishResults
         * replaces it with each search result.
         */
        private ArrayList<PInfo> homeAppsList;
        private Context context;

        /**
         * First adapter position of each index section. getSections fills it, so
         * getPositionForSection needs getSections to have run first.
         */
        private ArrayList<Integer> mSectionPositions;

        public AllAppsAdapter(Context context, ArrayList<PInfo> homeAppsList) {
            this.context = context;
            this.homeAppsList = homeAppsList;
        }

        /**
         * The row layout is chosen from the static isListView when the holder is created. Holders
         * that already exist keep their layout.
         */
        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View vView;

            if (isListView) {
                vView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.all_apps_single_list, parent, false);
            } else {
                vView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.all_apps_single, parent, false);
            }


            return new MyViewHolder(vView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Positions refer to homeAppsList, the displayed list, which may be a filtered copy
            // rather than allAppsList.
            final PInfo pInfo = homeAppsList.get(position);

            holder.appIcon.setImageDrawable(pInfo.getIcon());
            holder.appName.setText(pInfo.getAppname());
            holder.appName.setTextColor(appsTextColor);
            holder.appName.setTypeface(typeface);

            // A short tap launches the app, a long press shows its popup
            holder.singleList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // The globals are set on every event, including move and up, so a firing long
                    // press always describes the entry under the finger.
                    pInfoGLobal = pInfo;
                    pNameGlobal = pInfo.getPname();
                    lNameGlobal = pInfo.getLaunchName();
                    userhandlercode = "" + pInfo.getUser_hash_code();
                    locationGLobal = position;
                    viewGlobal = holder.appIcon;

                    // Press start: record the time and start point, shrink the icon, and schedule
                    // the popup after Constants.LONG_PRESS_DELAY.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                        touchedNow = true;
                        scaleAnimate(holder.appIcon, 1, 0.95f, 1, 0.95f);
                        if (touchedNow) {
                            touchedNow = false;
                            longPressHandler.postDelayed(longPressRunnable, Constants.LONG_PRESS_DELAY);
                        }
                        initialX = event.getRawX();
                        initialY = event.getRawY();
                    }

                    // Release: the press duration decides whether this was a tap. A longer press
                    // leaves the popup to the runnable, which has already fired or is about to.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;
                        endtime = System.currentTimeMillis();
                        long timeBetween = endtime - startTime;

                        // A release within 500 ms counts as a tap. The pending popup is removed
                        // and the entry is opened.
                        if (timeBetween < Constants.LONG_PRESS_DELAY) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                            scaleAnimate(holder.appIcon, 0.95f, 1, 0.95f, 1);
                            Log.e("package_name", pInfo.getPname());

                            // LaunchApp opens the built-in entries' own screens.
                            LaunchApp.launcheActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, view);
                        }
                        // Releases under 1200 ms also bring the icon back to full size. A tap
                        // therefore starts the restore animation twice.
                        if (timeBetween < 1200) {
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            scaleAnimate(holder.appIcon, 0.95f, 1, 0.95f, 1);
                        }
                    }

                    // Drift beyond 25px on either axis cancels the long press. Example: a press at
                    // x=300 moved to x=330 exceeds 325 and cancels it, while x=320 with y
                    // unchanged keeps it.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float currentX = event.getRawX();
                        float currentY = event.getRawY();

                        // Moving more than 25px cancels the pending long press
                        if (currentX > (initialX + 25) || currentX < (initialX - 25)) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        } else if (currentY > (initialY + 25) || currentY < (initialY - 25)) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }

                        // Each move event restarts the grow-back animation from 95%.
                        scaleAnimate(holder.appIcon, 0.95f, 1, 0.95f, 1);
                    }

                    // The parent sends CANCEL when it takes over the gesture, for example to
                    // scroll. The popup is dropped and the icon restored.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        scaleAnimate(holder.appIcon, 0.95f, 1, 0.95f, 1);
                    }

                    // Consuming every event keeps the rest of the gesture on this row. It also
                    // means the view's own click and long-click handling never runs.
                    return true;
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Each position is its own view type, so RecyclerView reuses a holder only for the same
         * position, and a new adapter recreates every holder.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return homeAppsList.size();
        }

        // Queries longer than two characters match anywhere in the name, shorter ones match the start
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<PInfo> FilteredArrayNames = new ArrayList<>();

                // The search always scans allAppsList, not the current filtered list, so deleting
                // characters widens the results again. An empty query brings back allAppsList
                // itself.
                for (PInfo pInfo : allAppsList) {
                    // The rule is chosen by the query length. "ma" matches "Maps" but not "Gmail",
                    // while "mai" matches "Gmail" as well. Both sides are lower-cased, so case is
                    // ignored.
                    if (constraint.length() > 2) {
                        if (pInfo.getAppname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            FilteredArrayNames.add(pInfo);
                        }
                    } else {
                        if (pInfo.getAppname().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            FilteredArrayNames.add(pInfo);
                        }
                    }
                }

                // For an empty query the adapter is handed allAppsList itself, while count stays
                // 0. Only values is read in publishResults.
                results.values = constraint.length() > 0 ? FilteredArrayNames : allAppsList;
                results.count = FilteredArrayNames.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here on the adapter holds the filtered copy, or allAppsList itself for an
                // empty query.
                homeAppsList = (ArrayList<PInfo>) results.values;
                notifyDataSetChanged();
            }
        };

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Builds one section per distinct upper-cased first letter, in display order, and records
         * where each first appears. Example: Camera, Chrome, Maps gives sections C and M at
         * positions 0 and 2. In install-date order a letter's section points at its first
         * occurrence only.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (homeAppsList != null && homeAppsList.size() > 0) {
                for (int i = 0, size = homeAppsList.size(); i < size; i++) {
                    if (homeAppsList.get(i).getAppname().length() > 0) {
                        String section = String.valueOf(homeAppsList.get(i).getAppname().charAt(0)).toUpperCase();
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    } else {
                        // A name with no characters adds a "##" section every time one occurs,
                        // each with its own position.
                        sections.add("##");
                        mSectionPositions.add(i);
                    }
                }
                return sections.toArray(new String[0]);
            } else {

                return new String[]{};
            }
        }

        /**
         * sectionIndex must be within the sections returned by the last getSections call.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Every position reports section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }


    /**
     * Styles the index bar: no extra margin, 12-size text, square corners, and colors chosen for a
     * light or dark theme. It does nothing when no recycler view exists yet.
     */
    public static void changeRecylerViewColor(Context context) {
        if (allAppsRecyclerview != null) {
            allAppsRecyclerview.setIndexbarMargin(0f);
            allAppsRecyclerview.setIndexTextSize(12);
            if (Constants.isThemeLight(context)) {
                allAppsRecyclerview.setIndexBarTextColor("#333333");
                allAppsRecyclerview.setIndexBarColor("#CACACA");
            } else {
                allAppsRecyclerview.setIndexBarTextColor("#95fbfbfb");
                allAppsRecyclerview.setIndexBarColor("#292929");
            }
            allAppsRecyclerview.setIndexBarCornerRadius(0);
        }
    }


    /**
     * Puts the app into the first empty slot of the current home page. The entry is stored as
     * TAG_APP//package//launch name//user handle, then the array is saved and a toast shown. If
     * the page has no EMPTY_BOX entry, nothing is saved and no toast appears.
     */
    public static void addAppToHome(Context context, String pName, String lName, String userHandler) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> pinnedApps = arrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);
        for (int i = 0; i < pinnedApps.size(); i++) {
            if (pinnedApps.get(i).equalsIgnoreCase(Constants.EMPTY_BOX)) {
                pinnedApps.set(i, Constants.TAG_APP + "//" + pName + "//" + lName + "//" + userHandler);
                arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, pinnedApps);
                Toast.makeText(context, "Added", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Sets a fresh adapter on the full list only when the recycler view has none. An existing
     * adapter and its filtered view are left as they are.
     */
    public static void checkAppList(Context context) {
        if (allAppsRecyclerview != null) {
            if (allAppsRecyclerview.getAdapter() == null) {
                allAppsRecyclerview.setAdapter(new AllAppsAdapter(context, allAppsList));
            }
        }
    }


    /**
     * Scales x from fromX to toX and y from fromY to toY around the view's centre over 300 ms.
     * ACTION_DOWN shrinks the icon to 95% and the other actions bring it back to 100%.
     */
    public static void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true); // Needed to keep the result of the animation
        // Together with setFillAfter this keeps the final scale, so an icon stays at 95% until a
        // later animation restores it.
        anim.setFillEnabled(true);
        view.startAnimation(anim);
    }

    /**
     * Rereads typeface, text color, theme color, sort order and view mode from the saved settings.
     * It needs allAppsRecyclerview and the wrapper's icons to exist. New typeface and color values
     * reach rows only as they are bound again.
     */
    public static void setTheme(Context context) {
        typeface = Constants.getTypeface(context);
        appsTextColor = Constants.getTextColor(context);
        allAppsRecyclerview.setBackgroundColor(Constants.getThemeColor(context));

        if (Constants.isAllAppsAlphabetic(context)) {
            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_sort_by_alpha_24);
            } else {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_sort_by_alpha_24_white);
            }
        } else {
            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24);
            } else {
                AllAppsWrapper.filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24_white);
            }
        }

        // The same view-mode logic as onCreateView. Setting a new layout manager re-lays out the
        // rows from the top.
        if (Constants.isAllAppsListView(context)) {
            isListView = true;
        } else {
            isListView = false;
        }
        if (isListView) {
            allAppsRecyclerview.setLayoutManager(new LinearLayoutManager(context));

            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_list_icon);
            } else {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_list_icon_dark_white);
            }
        } else {
            // Uses the span count from the most recent onAttach.
            allAppsRecyclerview.setLayoutManager(new GridLayoutManager(context, GRID_SPAN_COUNT));

            if (Constants.isThemeLight(context)) {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_grid_icon);
            } else {
                AllAppsWrapper.gridListIcon.setImageResource(R.drawable.all_apps_grid_icon_white);
            }
        }
        // The index bar colors follow the theme, so they are applied last.
        changeRecylerViewColor(context);
    }


}
