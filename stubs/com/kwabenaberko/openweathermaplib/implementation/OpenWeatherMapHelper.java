// Replacement for the OpenWeatherMap client library (com.kwabenaberko.openweathermaplib): a GET of
// <base>weather?q=CITY&units=UNITS&appid=KEY with OkHttp off the main thread, parsed into
// CurrentWeather, answered on the main thread.
// Setting: system property "openweathermap.base" (read at each call), the API's base address,
// default https://api.openweathermap.org/data/2.5/ (a run or test points it at this machine).
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OpenWeatherMapHelper {

    private final String apiKey;
    private String units = "standard";

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByCityName(String city, final CurrentWeatherCallback callback) {
        final HttpUrl url = HttpUrl.get(System.getProperty("openweathermap.base", "https://api.openweathermap.org/data/2.5/"))
                .newBuilder().addPathSegment("weather")
                .addQueryParameter("q", city)
                .addQueryParameter("units", units)
                .addQueryParameter("appid", apiKey)
                .build();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    String body = response.body().string();
                    if (!response.isSuccessful())
                        throw new Exception("HTTP " + response.code() + ": " + body);
                    final CurrentWeather weather = new CurrentWeather(new JSONObject(body));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(weather);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
