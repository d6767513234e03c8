// Replacement for the OpenWeatherMap client library (com.kwabenaberko.openweathermaplib): the parts
// of the current-weather reply the app reads ("weather" list and "main").
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeather {
    private final List<Weather> weather = new ArrayList<>();
    private final Main main;

    public CurrentWeather(JSONObject json) throws JSONException {
        JSONArray list = json.getJSONArray("weather");
        for (int i = 0; i < list.length(); i++)
            weather.add(new Weather(list.getJSONObject(i)));
        main = new Main(json.getJSONObject("main"));
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }
}
