// Replacement for firebase-database (com.google.firebase.database): a path; addValueEventListener reads
// <firebase.database.url>/<path>.json off the main thread and delivers it once on the main thread,
// unless removeEventListener came first.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseReference {

    private final String path;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Firebase keeps calling onDataChange after each later change under the path; this stub makes
     * one read per call.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        String base = System.getProperty("firebase.database.url", "https://YOUR-PROJECT-default-rtdb.firebaseio.com");
        final String url = base.replaceAll("/+$", "") + "/" + path + ".json";
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    String body = response.body().string();
                    if (!response.isSuccessful())
                        throw new Exception("HTTP " + response.code() + ": " + body);
                    final DataSnapshot snapshot = new DataSnapshot(path, new JSONTokener(body).nextValue());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners.contains(listener))
                                listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    // Any network, HTTP or parse failure ends here, whereas Firebase calls
                    // onCancelled when the server denies the read.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners.contains(listener))
                                listener.onCancelled(new DatabaseError(e.toString()));
                        }
                    });
                }
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
