// Replacement for the OpenWeatherMap client library (com.kwabenaberko.openweathermaplib): the
// reply's "main" block.
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONException;
import org.json.JSONObject;

public class Main {
    private final double temp;

    Main(JSONObject json) throws JSONException {
        temp = json.getDouble("temp");
    }

    public double getTemp() {
        return temp;
    }
}
