/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls (MainActivity, the modules in com.nd.mycs.jsb and
 * AppStatusListenerModule).
 *
 * Message format (script to native, the text handed to the engine interface "<protocol>.callNative"):
 *   {"module":"<module name>","method":"<method name>","args":[<arg>, ...]}
 * Each argument is converted to the declared parameter type of the @JSBridgeMethod method:
 *   String <- any value (its text), Boolean/boolean <- true/false (or "true"/"false"),
 *   int <- a number, JBMap <- an object, JBArray <- an array,
 *   JBCallback <- the id the script gave its function (a string or number).
 * A missing argument or null gives null (false/0 for boolean/int). The return value, as its script
 * literal text ("" for void), goes to the IPromptResult.
 * Answer (native to script): a JBCallback answers through the module's engine launcher with
 *   callExternalInterface("<protocol>.callJS", "[\"<protocol>.callback.<id>\",<arg>,...]")
 * the same array form AppStatusListenerModule builds for "<protocol>.<module>.<event>"; each argument
 * is its script literal (JBUtils.toJsObject).
 */
package com.apkfuns.jsbridge;

import android.app.Activity;
import android.util.Log;

import com.apkfuns.jsbridge.common.IPromptResult;
import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.apkfuns.jsbridge.module.WritableJBArray;
import com.apkfuns.jsbridge.module.WritableJBMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class JsBridgeImpl extends JsBridge {
    private static final String TAG = "JsBridge";

    private final Map<String, JsModule> modules = new LinkedHashMap<>();

    JsBridgeImpl(List<Class<? extends JsModule>> moduleClasses) {
        for (Class<? extends JsModule> moduleClass : moduleClasses) {
            try {
                JsModule module = moduleClass.getDeclaredConstructor().newInstance();
                modules.put(module.getModuleName(), module);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create module " + moduleClass.getName(), e);
            }
        }
    }

    @Override
    public void injectDeps(Activity activity, EgretNativeAndroid nativeLauncher) {
        for (JsModule module : modules.values()) {
            module.attach(activity, nativeLauncher);
        }
    }

    @Override
    public JsModule getModule(String moduleName) {
        return modules.get(moduleName);
    }

    @Override
    public boolean callJsPrompt(String message, IPromptResult result) {
        boolean debug = JsBridgeConfig.getSetting().isDebug();
        if (debug) {
            Log.d(TAG, "message: " + message);
        }
        JsModule module;
        Method method;
        JSONArray args;
        try {
            JSONObject call = new JSONObject(message);
            module = modules.get(call.getString("module"));
            method = module == null ? null : findMethod(module, call.getString("method"));
            args = call.optJSONArray("args");
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "not a bridge message: " + message);
            return false;
        }
        if (method == null) {
            Log.w(TAG, "no bridged method for: " + message);
            return false;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args == null ? null : args.opt(i);
            values[i] = convert(arg == JSONObject.NULL ? null : arg, types[i], module);
        }
        Object ret;
        try {
            ret = method.invoke(module, values);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "method failed: " + message, e.getCause());
            return false;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "method not reachable: " + message, e);
            return false;
        }
        String answer = method.getReturnType() == void.class ? "" : String.valueOf(JBUtils.toJsObject(ret));
        if (debug) {
            Log.d(TAG, "return: " + answer);
        }
        if (result != null) {
            result.confirm(answer);
        }
        return true;
    }

    private static Method findMethod(JsModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSBridgeMethod.class)) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Object arg, Class<?> type, JsModule module) {
        if (type == String.class) {
            return arg == null ? null : arg.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            boolean value = arg instanceof Boolean ? (Boolean) arg
                    : arg instanceof Number ? ((Number) arg).doubleValue() != 0
                    : arg != null && Boolean.parseBoolean(arg.toString());
            return arg == null && type == Boolean.class ? null : value;
        }
        if (type == int.class || type == Integer.class) {
            if (arg instanceof Number) {
                return ((Number) arg).intValue();
            }
            if (arg != null) {
                try {
                    return (int) Double.parseDouble(arg.toString());
                } catch (NumberFormatException ignored) {
                    // falls through to the default
                }
            }
            return type == int.class ? 0 : null;
        }
        if (type == JBCallback.class) {
            return arg == null ? null : new ScriptCallback(module, arg.toString());
        }
        if (type == JBMap.class) {
            return arg instanceof JSONObject ? toMap((JSONObject) arg) : null;
        }
        if (type == JBArray.class) {
            return arg instanceof JSONArray ? toArray((JSONArray) arg) : null;
        }
        return type.isInstance(arg) ? arg : null;
    }

    private static JBMap toMap(JSONObject object) {
        WritableJBMap map = new WritableJBMap.Create();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            map.putString(key, value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return map;
    }

    private static JBArray toArray(JSONArray array) {
        WritableJBArray list = new WritableJBArray.Create();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            list.pushString(value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return list;
    }
}
