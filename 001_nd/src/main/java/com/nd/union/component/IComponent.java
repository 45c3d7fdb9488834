package com.nd.union.component;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;

/**
 * A component of the union layer, driven by string commands.
 */
public interface IComponent {
    <T> boolean sendMessage(Context context, String command, Bundle bundle, UnionCallback<T> callback);
}
