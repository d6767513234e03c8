// Replacement for the OpenWeatherMap client library (com.kwabenaberko.openweathermaplib): one entry
// of the reply's "weather" list.
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONObject;

public class Weather {
    private final String description;

    Weather(JSONObject json) {
        description = json.optString("description");
    }

    public String getDescription() {
        return description;
    }
}
