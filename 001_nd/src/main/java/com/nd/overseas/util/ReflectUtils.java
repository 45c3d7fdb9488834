package com.nd.overseas.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    /**
     * Values are weak, so cached classes and methods may be cleared and are reloaded on demand.
     * The HashMap is not synchronized.
     */
    private static Map<String, WeakReference<Object>> classCache = new HashMap();

    /**
     * Returns null on any failure: unknown class, no matching public constructor, or an exception
     * from the constructor.
     */
    public static Object newInstance2(String classPath, Class[] paramTypes, Object... params) {
        WeakReference constructorWeakRef = classCache.get(classPath);

        try {
            Object instanceClass;
            // A cleared or wrong-typed entry is reloaded through Class.forName and cached again.
            if(constructorWeakRef == null || !((instanceClass = constructorWeakRef.get()) instanceof Class)) {
                instanceClass = Class.forName(classPath);
                classCache.put(classPath, new WeakReference(instanceClass));
            }

            Constructor constructor = ((Class) instanceClass).getConstructor(paramTypes);
            Object result = constructor.newInstance(params);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null target or any failure returns null, so a method that returns null cannot be told apart
     * from an error.
     */
    public static Object invokeMethod(Object object, String methodName, Class[] paramTypes, Object... params) {
        if(object == null) {
            return null;
        } else {
            WeakReference constructorWeakRef = null;
            WeakReference targetCls = null;
            Class cls = object.getClass();
            String classPath = cls.getName();
            String cacheKey = buildMethodKey(classPath, methodName, paramTypes);
            // Lookup key is the class name, method name and parameter type names, as built by
            // buildMethodKey.
            constructorWeakRef = (WeakReference)classCache.get(cacheKey);

            try {
                if(constructorWeakRef != null) {
                    Object cached = constructorWeakRef.get();
                    if(cached instanceof Method) {
                        Method cachedMethod = (Method)cached;
                        Object result = cachedMethod.invoke(object, params);
                        return result;
                    }
                }

                targetCls = (WeakReference)classCache.get(classPath);
                Object cachedClass;
                if(targetCls != null && (cachedClass = targetCls.get()) instanceof Class) {
                    cls = (Class)cachedClass;
                } else {
                    cls = Class.forName(classPath);
                    classCache.put(classPath, new WeakReference(cls));
                }

                // getMethod finds public methods, inherited ones included.
                Method resultMethod = cls.getMethod(methodName, paramTypes);
                classCache.put(cacheKey, new WeakReference(resultMethod));
                return resultMethod.invoke(object, params);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Like invokeMethod, but invoked with a null receiver, so only static methods succeed.
     */
    public static Object invokeStaticMethod(String classPath, String methodName, Class[] paramTypes, Object... params) {
        WeakReference constructorWeakRef = null;
        WeakReference targetCls = null;
        Class cls = null;
        String cacheKey = buildMethodKey(classPath, methodName, paramTypes);
        constructorWeakRef = (WeakReference)classCache.get(cacheKey);

        try {
            if(constructorWeakRef != null) {
                Object cached = constructorWeakRef.get();
                if(cached instanceof Method) {
                    Method cachedMethod = (Method)cached;
                    Object result = cachedMethod.invoke(null, params);
                    return result;
                }
            }

            targetCls = (WeakReference)classCache.get(classPath);
            Object cachedClass;
            if(targetCls == null || !((cachedClass = targetCls.get()) instanceof Class)) {
                cls = Class.forName(classPath);
                classCache.put(classPath, new WeakReference(cls));
            } else {
                cls = (Class)cachedClass;
            }

            Method resultMethod = cls.getDeclaredMethod(methodName, paramTypes);
            classCache.put(cacheKey, new WeakReference(resultMethod));
            return resultMethod.invoke(null, params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example: class a.B, method m, types int and String give "a.B.m(int,java.lang.String)". Null
     * entries are skipped, so null and empty type arrays give the same key.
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

        if(needRemoveTail) {
            // Drops the trailing comma left after the last type name.
            sbKey.setLength(sbKey.length() - 1);
        }

        sbKey.append(")");
        return sbKey.toString();
    }
}
