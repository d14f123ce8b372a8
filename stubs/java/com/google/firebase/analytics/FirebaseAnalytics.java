/*
 * Stand-in for Firebase Analytics, which is not served here: it keeps and logs each event instead
 * of sending it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs any name and bundle without checking them, unlike Firebase, which drops events whose
     * names break its naming rules.
     */
    public synchronized void logEvent(String name, Bundle params) {
        Event event = new Event(name, params);
        events.add(event);
        Log.i("FirebaseAnalytics", event.toString());
    }

    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append(" {");
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
            return text.append(" }").toString();
        }
    }
}
