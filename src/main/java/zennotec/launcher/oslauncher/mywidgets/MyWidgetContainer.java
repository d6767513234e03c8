/*
 * Lays out the widget drawer by walking a fixed list of four widget keys in order. For each key it
 * adds a LinearLayout with id i+1 to a FlowLayout, sizes it as a percentage of the screen width,
 * and fills it with a newly created widget fragment through the child fragment manager. Because
 * these are child fragments, their getParentFragment() returns this container, which
 * FeederBigMinimal checks to enable its long press. The background is a translucent light or dark
 * colour chosen by the theme.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.R;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class MyWidgetContainer extends Fragment {

    Context context;

    RelativeLayout mainBack;

    FlowLayout flowLayout;

    /**
     * BOX_SMALL and BOX_BIG are percentages of the screen width, and two small boxes together
     * match one big box (41 + 41 = 82). Example: with w = 1080, a small box is 442 px square and a
     * big box is 885 px wide.
     */
    int w, h,BOX_SMALL=41, BOX_BIG=82;

    ArrayList<String> myWidgetsList= new ArrayList<>();



    public MyWidgetContainer() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Taken as reported, with no landscape swap. In landscape, w is therefore the longer side
        // and every box grows with it.
        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_widget_container, container, false);



        flowLayout=(FlowLayout)view.findViewById(R.id.flow_lay);
        mainBack=(RelativeLayout)view.findViewById(R.id.main_back);
        if(Constants.isThemeLight(context))
        {
            // Alpha 0x99 makes the background partly see-through in both themes.
            mainBack.setBackgroundColor(Color.parseColor("#99efefef"));
        }else{
            mainBack.setBackgroundColor(Color.parseColor("#99111111"));
        }
        // Order in this list is the order in which the boxes flow onto the screen. The list is a
        // field, so a view created again on this instance starts it afresh.
        myWidgetsList.clear();
        myWidgetsList.add("weather_widget");
        myWidgetsList.add("date_widget");
        myWidgetsList.add("control_center");
        myWidgetsList.add("news_widget");

        for(int i=0;i<myWidgetsList.size();i++)
        {
            String widgetStr=myWidgetsList.get(i);
            LinearLayout linearLayout = new LinearLayout(context);
            // Ids start at 1 so each widget fragment gets its own container
            linearLayout.setId(i+1);
            flowLayout.addView(linearLayout);

            if(widgetStr.equalsIgnoreCase("weather_widget"))
            {
               redoFragments(new WeatherFragment(),linearLayout.getId(), "weather_fragment");

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BOX_SMALL*w/100, BOX_SMALL*w/100);

                linearLayout.setLayoutParams(layoutParams);
                // Padding sits inside each box: 2% of the width at left, right and bottom, and 1%
                // at the top.
                linearLayout.setPadding(w*2/100, w/100, w*2/100, w*2/100);

            }
            else if(widgetStr.equalsIgnoreCase("date_widget"))
            {
                redoFragments(new DateFragment(),linearLayout.getId(), "date_widget");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BOX_SMALL*w/100, BOX_SMALL*w/100);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setPadding(w*2/100, w/100, w*2/100, w*2/100);
            }
            else if(widgetStr.equalsIgnoreCase("control_center"))
            {
                redoFragments(new ControlCenterFragment(),linearLayout.getId(), "control_center");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BOX_BIG*w/100, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setPadding(w*2/100, w/100, w*2/100, w*2/100);
            }
            else if(widgetStr.equalsIgnoreCase("news_widget"))
            {
                redoFragments(new FeederBigMinimal(),linearLayout.getId(), "news_widget");
                // The news box is 110% of the width tall, for example 1188 px when w is 1080.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BOX_BIG*w/100, w*110/100);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setPadding(w*2/100, w/100, w*2/100, w*2/100);
            }

            flowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }


        return view;
    }





    /**
     * Replaces whatever is in container id with the given fragment under the given tag.
     * commitAllowingStateLoss runs the transaction later and does not throw if state was already
     * saved, but such a transaction may be lost on restore. Each caller adds the container to the
     * FlowLayout before calling this.
     */
    void redoFragments(Fragment fragment, int id, String tag)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id,fragment,tag);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
