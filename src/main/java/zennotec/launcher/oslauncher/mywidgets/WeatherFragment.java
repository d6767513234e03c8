/*
 * Shows the current weather for a stored city inside a fragment, styled from theme colour and unit
 * preferences read through Constants. onAttach keeps the Context that every later step needs, and
 * onCreateView binds and styles the views, then starts a fetch right away. getWeatherData asks
 * OpenWeatherMap for the city's current weather and fills the text views from its callback,
 * stamping the update time. The refresh icon repeats that fetch, and the settings icon opens a
 * dialog that stores a new city and unit choice and then fetches again.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.R;

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Calendar;

public class WeatherFragment extends Fragment {

    /**
     * View references bound in onCreateView; they are null until then, and the fetch callback
     * writes into them.
     */
    RoundedImageView back_image;
    TextView temp_text, city_text, updated_text, weather_desc, c_f_text;
    /**
     * Set in onAttach; onCreateView, the dialog and the fetch all read preferences through it, so
     * they run only after the fragment is attached.
     */
    Context context;
    ImageView refresh_icon, settings_icon;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_fragment_os, container, false);
        back_image = view.findViewById(R.id.back_image);
        // The card background is a flat fill of the theme colour, not a picture.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Constants.getThemeColor(context));
        back_image.setImageDrawable(gradientDrawable);
        refresh_icon = view.findViewById(R.id.imageView4);
        city_text = view.findViewById(R.id.city_text);
        temp_text = view.findViewById(R.id.temp_text);
        c_f_text = view.findViewById(R.id.c_f_text);
        updated_text = view.findViewById(R.id.updated_text);
        weather_desc = view.findViewById(R.id.weather_desc);
        temp_text.setTextColor(Constants.getTextColor(context));
        updated_text.setTextColor(Constants.getTextColor(context));
        weather_desc.setTextColor(Constants.getTextColor(context));
        c_f_text.setTextColor(Constants.getTextColor(context));
        settings_icon = view.findViewById(R.id.settings_icon);
        // The result is written to the views from the callback inside getWeatherData, not returned
        // here.
        getWeatherData(Constants.getCityName(context));


        // Dark icons go on the light theme and white ones on any other theme.
        if (Constants.isThemeLight(context)) {
            refresh_icon.setImageResource(R.drawable.restore_icon_black);
            settings_icon.setImageResource(R.drawable.ic_outline_settings_24);

        } else {
            refresh_icon.setImageResource(R.drawable.restore_icon);
            settings_icon.setImageResource(R.drawable.ic_outline_settings_24_white);
        }


        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherDialog(context);
            }
        });


        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the icon for 2000 ms gives visible feedback and blocks repeat taps during
                // that window; the no-argument Handler posts back to the thread that created it,
                // here the UI thread.
                refresh_icon.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_icon.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                Toast.makeText(context, R.string.updating_weather, Toast.LENGTH_SHORT).show();
                getWeatherData(Constants.getCityName(context));
            }
        });

        return view;
    }


    /**
     * Builds and shows a dialog for choosing the city and the unit, returning early on a null
     * context because every styling and preference step needs one. Sizes scale with screen width
     * in pixels: on a 1080 px screen the strokes are 1080/200 = 5 px, the field corner radius is
     * 21 px, and the button corner radius and padding are 32 px.
     */
    public void showWeatherDialog(final Context context) {
        if (context == null)
            return;
        final Dialog weatheDialog;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        weatheDialog = new Dialog(context);

        weatheDialog.setContentView(R.layout.weather_dialog);
        ConstraintLayout main_container = weatheDialog.findViewById(R.id.main_container);
        GradientDrawable main = new GradientDrawable();
        main.setColor(Constants.getThemeColor(context));
        main.setStroke(width / 200, Color.WHITE);

        main_container.setBackgroundColor(Constants.getThemeColor(context));

        final EditText edit_text = weatheDialog.findViewById(R.id.editTextTextPersonName);
        edit_text.setBackground(main);
        edit_text.setHintTextColor(Constants.getTextColor(context));

        TextView button2 = weatheDialog.findViewById(R.id.button2);
        RadioGroup radioGroup = weatheDialog.findViewById(R.id.radioGroup);
        RadioButton radioButton1 = weatheDialog.findViewById(R.id.radioButton);
        RadioButton radioButton2 = weatheDialog.findViewById(R.id.radioButton2);
        ImageView imageView5 = weatheDialog.findViewById(R.id.imageView5);

        if (Constants.isThemeLight(context)) {
            imageView5.setImageResource(R.drawable.ic_baseline_search_24);
        } else {
            imageView5.setImageResource(R.drawable.ic_baseline_search_24_white);
        }

        radioButton1.setTextColor(Constants.getTextColor(context));
        radioButton2.setTextColor(Constants.getTextColor(context));


        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Constants.getThemeColor(context));
        gradientDrawable.setStroke(width / 200, Color.parseColor("#58aaed"));
        gradientDrawable.setCornerRadius((width * 2) / 100);
        edit_text.setBackground(gradientDrawable);
        edit_text.setTextColor(Constants.getTextColor(context));
        edit_text.setHintTextColor(Constants.getTextColor(context));

        GradientDrawable gradientDrawableL = new GradientDrawable();
        gradientDrawableL.setColor(Color.parseColor("#58aaed"));
        gradientDrawableL.setStroke(width / 200, Color.parseColor("#58aaed"));
        gradientDrawableL.setCornerRadius((width * 3) / 100);

        button2.setBackground(gradientDrawableL);

        // Preselects the button for the stored unit; this runs before the listener is attached, so
        // it does not write the preference back.
        if (Constants.isCelcius(context))
            radioButton1.setChecked(true);
        else
            radioButton2.setChecked(true);


        // Each change is saved at once but does not refetch; the new unit takes effect at the next
        // getWeatherData call, such as the search button below.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButton: {
                        Constants.setCelcius(context, true);
                        break;
                    }
                    case R.id.radioButton2: {
                        Constants.setCelcius(context, false);
                        break;
                    }
                }
            }
        });

        button2.setPadding((width * 3) / 100, (width * 3) / 100, (width * 3) / 100, (width * 3) / 100);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stores the current city again, so the fetch repeats for the same
                // place instead of sending an empty name.
                if (edit_text.getText().toString().length() == 0)
                    Constants.setCityName(context, Constants.getCityName(context));
                else
                    Constants.setCityName(context, edit_text.getText().toString());
                getWeatherData(Constants.getCityName(context));
                if (weatheDialog != null)
                    weatheDialog.dismiss();

            }
        });


        weatheDialog.show();
    }


    /**
     * Fetches current weather for the given city name and writes it into the views. Units are
     * picked from the stored preference when the request is made: metric for Celsius, imperial
     * otherwise.
     */
    void getWeatherData(String name) {
        final OpenWeatherMapHelper helper = new OpenWeatherMapHelper("YOUR_OPENWEATHERMAP_API_KEY");
        if (Constants.isCelcius(context))
            helper.setUnits("metric");
        else
            helper.setUnits("imperial");
        helper.getCurrentWeatherByCityName(name, new CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                // A null result or a null first weather entry leaves every view unchanged.
                if (currentWeather == null)
                    return;
                if (currentWeather.getWeather().get(0) == null)
                    return;
                String weather_text = currentWeather.getWeather().get(0).getDescription();
                weather_desc.setText(weather_text);
                // Shows the name as it was requested, not as the service spells it.
                city_text.setText(name);
                // The cast truncates toward zero: 21.8 gives 21 and -3.7 gives -3.
                int temperature = (int) currentWeather.getMain().getTemp();
                temp_text.setText(temperature + "°");

                if (Constants.isCelcius(context)) {
                    c_f_text.setText("C");
                } else {
                    c_f_text.setText("F");
                }

                // The stamp is the device's local time when the response arrives, zero-padded: 9 h
                // 5 min becomes 09:05.
                Calendar cal = Calendar.getInstance();
                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);
                String min = minutes + "";
                String hou = hours + "";
                if (minutes < 10)
                    min = "0" + minutes;
                if (hours < 10)
                    hou = "0" + hours;
                // The stamp is saved and shown only while the fragment is attached, since
                // getString needs an attached fragment.
                if (isAdded() && context != null && updated_text != null) {
                    Constants.setLastUpdateTime(context, hou + ":" + min);
                    String last_update = Constants.getLastUpdateTime(context);
                    updated_text.setText(getString(R.string.updated_last) + last_update);
                }


            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure only the description changes, to a fixed text; the other views keep
                // their earlier values.
                weather_desc.setText("fail");
            }
        });
    }
}
