/*
 * Shows the installed apps as a checkbox list and, on save, writes the checked ones into the list
 * that WHICH_ADD names. appsList is a snapshot of PInfo.apps taken when the view is built, and the
 * adapter indexes into it by position. Each checkbox adds its PInfo to checkedApps or removes it.
 * The save button then runs saveApps, which turns each checked app into a
 * "TAG_APP//package//activity//user" entry, stores the list through ArrayHelper and sends a reload
 * message. After that the host activity is finished. WHICH_ADD and IS_FOLDER are read only at save
 * time, so they must be set before the user taps save.
 */
package zennotec.launcher.oslauncher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A checkbox list of the installed apps. Save writes the checked ones into the ArrayHelper list
 * named WHICH_ADD: into its EMPTY_BOX slots for a home page, appended for a folder.
 */
public class AddAppsFragment extends Fragment {

    // Set by the caller before AddAppsWrapper starts: the list key and whether it is a folder.
    public static String WHICH_ADD = "";
    public static boolean IS_FOLDER = false;

    /**
     * Set in onAttach, before onCreateView runs; the view code, saveApps and the holders all read
     * it from here.
     */
    Context context;
    /**
     * A separate list from PInfo.apps, so the adapter's positions do not move while this screen is
     * open.
     */
    ArrayList<PInfo> appsList = new ArrayList<>();
    /**
     * Kept in the order the boxes were checked, which is the order saveApps places the apps;
     * contains and remove match entries with PInfo.equals.
     */
    ArrayList<PInfo> checkedApps = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_all_apps_fragment, container, false);
        view.setBackgroundColor(Constants.getThemeColor(context));

        // Copies the references into this fragment's own list rather than binding the adapter to
        // the shared one.
        appsList.addAll(PInfo.apps);
        RecyclerView recyclerView = view.findViewById(R.id.recyler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AppsAdapter());

        TextView save = view.findViewById(R.id.save_button);
        save.setTypeface(Constants.getTypeface(context));
        save.setTextColor(Constants.getTextColor(context));
        save.setBackground(Constants.getBlueOutlineBox(context));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved before the activity is finished; getActivity is null once the
                // fragment is detached, hence the check.
                saveApps();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    /**
     * Home example: the page holds [A, EMPTY, B, EMPTY, EMPTY] and X, Y are checked, so index 1
     * becomes X and index 3 becomes Y; the loop stops when next reaches 2, leaving [A, X, B, Y,
     * EMPTY]. A folder instead gets every checked app appended after its current entries.
     */
    void saveApps() {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        if (IS_FOLDER) {
            ArrayList<String> folderList = arrayHelper.getArray(WHICH_ADD);
            for (int i = 0; i < checkedApps.size(); i++) {
                folderList.add(appEntry(checkedApps.get(i)));
            }
            arrayHelper.saveArray(WHICH_ADD, folderList);
            // Sent only after saveArray, so receivers read the updated list.
            ApplyChanges.LOAD_RELOAD_FOLDER(context);
        } else {
            // Apps beyond the page's free slots are not added.
            ArrayList<String> homeApps = Constants.getHomeAppsList(context, WHICH_ADD);
            int next = 0;
            // Ends at whichever runs out first, the page's slots or the checked apps.
            for (int i = 0; i < homeApps.size() && next < checkedApps.size(); i++) {
                if (homeApps.get(i).equalsIgnoreCase(Constants.EMPTY_BOX)) {
                    homeApps.set(i, appEntry(checkedApps.get(next)));
                    next++;
                }
            }
            arrayHelper.saveArray(WHICH_ADD, homeApps);
            ApplyChanges.sendMessageHomePage(context, WHICH_ADD);
        }
    }

    /**
     * Builds the same four "//"-separated parts that DockFrag.loadDock splits: tag, package,
     * launch activity and user code.
     */
    String appEntry(PInfo pInfo) {
        return Constants.TAG_APP + "//" + pInfo.getPname() + "//" + pInfo.getLaunchName() + "//" + pInfo.getUser_hash_code();
    }

    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_single_linear_selection, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Final so the checkbox listener below keeps the app of this bind, not of a later
            // reuse of the holder.
            final PInfo pInfo = appsList.get(position);
            holder.app_icon.setImageDrawable(pInfo.getIcon());
            holder.app_name.setText(pInfo.getAppname());
            // The listener is cleared first, so restoring a recycled row's state does not change
            // the selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedApps.contains(pInfo));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedApps.add(pInfo);
                    } else {
                        checkedApps.remove(pInfo);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return appsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView app_icon;
            TextView app_name;
            CheckBox checkBox;

            MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                // Text color and typeface are applied once when the holder is created, not on
                // every bind.
                app_name.setTextColor(Constants.getTextColor(context));
                app_name.setTypeface(Constants.getTypeface(context));
                checkBox = view.findViewById(R.id.checkBox);
            }
        }
    }
}
