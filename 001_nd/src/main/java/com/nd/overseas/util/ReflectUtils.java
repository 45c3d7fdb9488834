/*
 * Creates objects and calls methods by name through reflection. Class and Method lookups are
 * cached in one static map, keyed by class name or by a signature string from buildMethodKey.
 * Entries are weak references, so a cleared entry is simply looked up again. Any exception makes
 * the call return null, including one thrown by the invoked code itself. Callers therefore cannot
 * tell a failure apart from a method that returned null.
 */
package com.nd.overseas.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    /**
     * One map holds both kinds of entry. They cannot collide, because method keys always contain
     * parentheses and class names never do.
     */
    private static Map<String, WeakReference<Object>> classCache = new HashMap();

    public static Object newInstance(String classPath, Class[] paramTypes, Object... params) {
        WeakReference classRef = classCache.get(classPath);

        try {
            Object instanceClass;
            // Loads the class again when there is no entry, or when the weak referent was cleared
            // or is not a Class.
            if(classRef == null || !((instanceClass = classRef.get()) instanceof Class)) {
                instanceClass = Class.forName(classPath);
                classCache.put(classPath, new WeakReference(instanceClass));
            }

            // getConstructor matches only public constructors whose parameter types equal
            // paramTypes exactly.
            Constructor constructor = ((Class) instanceClass).getConstructor(paramTypes);
            return constructor.newInstance(params);
        } catch (Exception e) {
            // A missing class, no matching public constructor, or a constructor that throws all
            // end here with null.
            return null;
        }
    }

    public static Object invokeMethod(Object object, String methodName, Class[] paramTypes, Object... params) {
        // A null target returns null without any lookup.
        if(object == null) {
            return null;
        } else {
            WeakReference methodRef = null;
            WeakReference classRef = null;
            // The class comes from the runtime object, so the cache key names its concrete class,
            // not a declared supertype.
            Class cls = object.getClass();
            String classPath = cls.getName();
            String cacheKey = buildMethodKey(classPath, methodName, paramTypes);
            methodRef = classCache.get(cacheKey);

            try {
                // On a cache hit the method is invoked directly and the class lookup below is
                // skipped.
                if(methodRef != null) {
                    Object cached = methodRef.get();
                    if(cached instanceof Method) {
                        Method cachedMethod = (Method)cached;
                        return cachedMethod.invoke(object, params);
                    }
                }

                classRef = classCache.get(classPath);
                Object cachedClass;
                if(classRef != null && (cachedClass = classRef.get()) instanceof Class) {
                    cls = (Class)cachedClass;
                } else {
                    // Class.forName resolves the name through the class loader of ReflectUtils,
                    // which need not be the loader that loaded the object's class.
                    cls = Class.forName(classPath);
                    classCache.put(classPath, new WeakReference(cls));
                }

                // getMethod finds public methods, inherited ones included.
                Method resultMethod = cls.getMethod(methodName, paramTypes);
                // Caches the Method under the signature key so that the next call with the same
                // class, name and parameter types hits the cache above.
                classCache.put(cacheKey, new WeakReference(resultMethod));
                return resultMethod.invoke(object, params);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static Object invokeStaticMethod(String classPath, String methodName, Class[] paramTypes, Object... params) {
        WeakReference methodRef = null;
        WeakReference classRef = null;
        Class cls = null;
        String cacheKey = buildMethodKey(classPath, methodName, paramTypes);
        methodRef = classCache.get(cacheKey);

        try {
            if(methodRef != null) {
                Object cached = methodRef.get();
                if(cached instanceof Method) {
                    Method cachedMethod = (Method)cached;
                    // The receiver is null because the target is a static method.
                    return cachedMethod.invoke(null, params);
                }
            }

            classRef = classCache.get(classPath);
            Object cachedClass;
            if(classRef == null || !((cachedClass = classRef.get()) instanceof Class)) {
                cls = Class.forName(classPath);
                classCache.put(classPath, new WeakReference(cls));
            } else {
                cls = (Class)cachedClass;
            }

            // Unlike invokeMethod, getDeclaredMethod looks only at methods declared on this class
            // itself, of any visibility, and ignores inherited ones.
            Method resultMethod = cls.getDeclaredMethod(methodName, paramTypes);
            classCache.put(cacheKey, new WeakReference(resultMethod));
            return resultMethod.invoke(null, params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the cache key from the class, method name and parameter types. ("a.B", "run",
     * {String.class, int.class}) gives "a.B.run(java.lang.String,int)". Null entries in paramTypes
     * are skipped, so {null} and an empty array produce the same key, "a.B.run()".
     */
    private static String buildMethodKey(String classPath, String methodName, Class[] paramTypes) {
        StringBuilder sbKey = new StringBuilder();
        sbKey.append(classPath).append(".").append(methodName).append("(");
        boolean needRemoveTail = false;
        if(paramTypes != null) {
            int count = paramTypes.length;

            for(int index = 0; index < count; ++index) {
                Class paramType = paramTypes[index];
                if(paramType != null) {
                    sbKey.append(paramType.getName()).append(",");
                    needRemoveTail = true;
                }
            }
        }

        // Removes the trailing comma, but only when at least one type name was appended.
        if(needRemoveTail) {
            sbKey.setLength(sbKey.length() - 1);
        }

        sbKey.append(")");
        return sbKey.toString();
    }
}
