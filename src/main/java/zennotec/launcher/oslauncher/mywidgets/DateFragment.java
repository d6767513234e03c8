/*
 * Shows an analog clock, a digital time with an AM/PM label, and a short date line over a
 * background filled with the theme color. onAttach stores the context and screen size.
 * onCreateView inflates a light or dark layout, binds the views and starts a Timer; each second
 * its task posts to the UI thread to set the clock hands and call updateTime. updateTime reads the
 * 12/24-hour setting on every call and rewrites the digital text, while doDate fills the date line
 * only from onResume. onDestroyView cancels the timer that was started with that view.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.R;

import com.leondzn.simpleanalogclock.SimpleAnalogClock;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DateFragment extends Fragment {


    /**
     * Saved in onAttach and read by the timer task and updateTime; the task skips a tick while it
     * is null.
     */
    Context context;
    /**
     * Screen width and height in pixels, set in onAttach.
     */
    int w, h;
    SimpleAnalogClock simpleAnalogClock;
    RoundedImageView back_image;
    TextView am_pm_text;
    TextView time_text;
    TextView date_text;

    /**
     * updateTime sets this on every call from the 12/24-hour setting, so a value written from
     * outside lasts only until the next tick.
     */
    public boolean time24 = false;
    /**
     * Replaced with a fresh instance on each tick, so it always holds the time of the latest
     * update.
     */
    Calendar calendar;
    /**
     * A new timer is made in each onCreateView and cancelled in onDestroyView.
     */
    Timer timer;


    @Override
    public void onAttach(@NonNull Context act) {
        super.onAttach(act);
        this.context = act;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

    }


    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);


    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView;
        // The layout is chosen by theme, but the lookups below do not depend on the branch, so
        // both layouts need the same view ids.
        if (Constants.isThemeLight(context)) {
            rootView = inflater.inflate(R.layout.date_fragment_os,
                    container, false);
        }else {
            rootView = inflater.inflate(R.layout.date_fragment_os_dark,
                    container, false);
        }
        back_image = rootView.findViewById(R.id.back_image);
        simpleAnalogClock = rootView.findViewById(R.id.clock);
        time_text = rootView.findViewById(R.id.time_text);
        am_pm_text = rootView.findViewById(R.id.am_pm_text);
        date_text = rootView.findViewById(R.id.date_text);




        // A plain fill in the theme color becomes the background image.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Constants.getThemeColor(context));
        back_image.setImageDrawable(gradientDrawable);


        timer = new Timer();
        // The task runs on the Timer's own thread, first after 1000 ms and then every 1000 ms, so
        // it may only touch views through runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read once: the fragment can detach between a check and a second getActivity().
                FragmentActivity activity = getActivity();
                if (activity != null && isAdded() && context != null && simpleAnalogClock != null) {
                    activity.runOnUiThread(()->{
                        // Calendar.HOUR is 0-11, so at 3:45:10 PM the clock gets 3, 45 and 10.
                        calendar = Calendar.getInstance();
                        int hours = calendar.get(Calendar.HOUR);
                        int minutes = calendar.get(Calendar.MINUTE);
                        int seconds = calendar.get(Calendar.SECOND);
                        simpleAnalogClock.setTime(hours, minutes, seconds);
                        updateTime(context);
                    });
                }
            }
        }, 1000, 1000);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation starts its own timer, so it ends with that view.
        timer.cancel();
    }


    /**
     * Returns without change until onCreateView has bound time_text. Because the setting is read
     * on every call, a switch between 12- and 24-hour time shows within about a second.
     */
    public void updateTime(Context context) {
        if (time_text == null) return;


        if (context != null ) {

            if (Constants.isTime12(context)) {
                time24 = false;
            } else {
                time24 = true;
            }
            if (time_text == null) return;


            calendar = Calendar.getInstance();

            if (time24) {
                if (time_text != null) {
                    // HOUR_OF_DAY is 0-23, and both fields are padded to two digits: 7:05 gives
                    // "07:05" and 23:40 gives "23:40".
                    int curr_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int curr_minute = calendar.get(Calendar.MINUTE);
                    int AM_PM = calendar.get(Calendar.AM_PM);

                    StringBuilder times = new StringBuilder("");
                    if (curr_hour < 10) {
                        times.append("0").append(curr_hour);
                    } else {
                        times.append(curr_hour);
                    }
                    if (curr_minute < 10) {
                        times.append(":0").append(curr_minute);
                    } else {
                        times.append(":").append(curr_minute);
                    }
                    time_text.setText(times);
                    // The label is hidden in 24-hour mode, so the 12-hour branch must show it
                    // again.
                    if (am_pm_text != null) am_pm_text.setVisibility(View.GONE);
                }
            } else {
                if (time_text != null) {
                    StringBuilder times = new StringBuilder("");


                    // For example, 00:07 gives HOUR 0, which becomes 12 and shows "12:07" with AM.
                    // 13:05 gives HOUR 1 and shows "01:05" with PM.
                    int curr_hour = calendar.get(Calendar.HOUR);
                    int curr_minute = calendar.get(Calendar.MINUTE);
                    int AM_PM = calendar.get(Calendar.AM_PM);

                    // Calendar.HOUR is 0 at noon and midnight; a 12-hour clock shows 12
                    if (curr_hour == 0) {
                        curr_hour = 12;
                    }

                    if (curr_hour < 10) {
                        times.append("0").append(curr_hour);
                    } else {
                        times.append(curr_hour);
                    }
                    if (curr_minute < 10) {
                        times.append(":0").append(curr_minute);
                    } else {
                        times.append(":").append(curr_minute);
                    }

                    // Made visible on each 12-hour update, since an earlier 24-hour update may
                    // have hidden it.
                    if (am_pm_text != null) am_pm_text.setVisibility(View.VISIBLE);
                    if (AM_PM == Calendar.PM) {
                        if (am_pm_text != null) am_pm_text.setText("PM");
                    } else {
                        if (am_pm_text != null) am_pm_text.setText("AM");
                    }
                    time_text.setText(times);



                }
            }

        }


    }

    @Override
    public void onResume() {
        super.onResume();


        // The date line is only refreshed here, not on each tick, so a day change while the
        // fragment stays resumed appears at the next resume.
        doDate();


    }

    public void doDate() {
        Calendar calender = Calendar.getInstance();
        Date currentLocalTime = calender.getTime();
        // SimpleDateFormat(String) uses the default locale; "EEEE" gives the full day name and
        // "EEE" the short one.
        SimpleDateFormat date = new SimpleDateFormat("EEEE");
        String dayOfWeek = date.format(currentLocalTime.getTime());
        date = new SimpleDateFormat("EEE");
        String dayOfWeekShort = date.format(currentLocalTime.getTime());
        // DateFormat.format returns a CharSequence; "dd" is the two-digit day of the month and
        // "MMM" the short month name.
        String days = (String) DateFormat.format("dd",   currentLocalTime);
        String months = (String) DateFormat.format("MMM",   currentLocalTime);
        String year        = String.valueOf(calender.get(Calendar.YEAR));

        date_text.setGravity(Gravity.CENTER);
        // The text is the short day, a comma, the short month and the two-digit day.
        date_text.setText(dayOfWeekShort+", "+months+" "+days);
        // The text color is set again on each resume, so a theme color change shows when the
        // fragment is resumed.
        date_text.setTextColor(Constants.getTextColor(context));




    }



}
