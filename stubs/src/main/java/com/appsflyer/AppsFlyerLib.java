/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), an attribution and event service that is not
 * rebuilt. It keeps the customer user id, and records the events it is given (in memory,
 * in order, readable by a run or a test) instead of sending them. There is no attribution server:
 * start reports the conversion data as unavailable.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppsFlyerLib {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib() {
    };

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private AppsFlyerConversionListener listener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (listener != null) {
            listener.onConversionDataFail("no attribution service in the stand-in");
        }
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Events are kept in memory only in this stub; the AppsFlyer SDK sends them to its
        // servers.
        events.add(new Event(eventName,
                eventValues == null ? null : new HashMap<>(eventValues), customerUserId));
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
