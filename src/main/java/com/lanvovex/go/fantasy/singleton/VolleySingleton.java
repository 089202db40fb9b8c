/*
 * Lazily creates, under the class lock, one instance whose Volley queue is built from App's
 * context; every caller adds its requests to that shared queue.
 */
package com.lanvovex.go.fantasy.singleton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanvovex.go.fantasy.App;

/** The app's one Volley request queue. */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue = Volley.newRequestQueue(App.getContext());

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
