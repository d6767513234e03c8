// Replacement for the OpenWeatherMap client library (com.kwabenaberko.openweathermaplib): told the
// current weather, or why it could not be had.
package com.kwabenaberko.openweathermaplib.implementation.callback;

import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

public interface CurrentWeatherCallback {
    void onSuccess(CurrentWeather currentWeather);

    void onFailure(Throwable throwable);
}
