/*
 * Lazily builds one registry holding the two components that its constructor creates, in that
 * fixed order, and sends each command to all of them. A caller learns only whether at least one
 * component claimed the command, and every component gets the same callback.
 */
package com.nd.union.component;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;
import com.nd.union.component.appsflyer.AppsflyerComponent;
import com.nd.union.component.fcm.FcmComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the union components. Every command goes to each component in turn.
 */
public class ComponentManager {

    /**
     * Volatile, so the double-checked lazy creation in getInstance hands other threads a fully
     * built registry.
     */
    private static volatile ComponentManager instance;

    private final List<IComponent> components = new ArrayList<>();

    private ComponentManager() {
        components.add(new AppsflyerComponent());
        components.add(new FcmComponent());
    }

    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }

    public void sendComponentMessage(Context context, String command, Bundle bundle) {
        sendComponentMessage(context, command, bundle, null);
    }

    /**
     * Returns true when a component reports the command as handled.
     */
    public <T> boolean sendComponentMessage(Context context, String command, Bundle bundle,
                                            UnionCallback<T> callback) {
        boolean handled = false;
        for (IComponent component : components) {
            // Uses |= rather than ||, so every component still sees the command after one has
            // handled it; the result is false only when every component returns false.
            handled |= component.sendMessage(context, command, bundle, callback);
        }
        return handled;
    }
}
