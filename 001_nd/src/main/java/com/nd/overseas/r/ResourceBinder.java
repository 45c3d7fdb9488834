/*
 * Resolves resource ids by name through Resources.getIdentifier and writes them into the static
 * int fields of a given class, trying a name prefix first when one is set. bindFields returns the
 * binder, so several classes can be bound in one chain.
 */
package com.nd.overseas.r;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceBinder {
    private Resources resources;
    private String packageName;
    private String prefix;

    public ResourceBinder(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public ResourceBinder(Context context, String prefix) {
        resources = context.getResources();
        packageName = context.getPackageName();
        this.prefix = prefix;
    }

    int lookupId(String type, String name) {
        return resources.getIdentifier(name, type, packageName);
    }

    ResourceBinder bindFields(Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        if (fields.length > 0) {
            String rClazzName = clazz.getSimpleName();
            int index = rClazzName.indexOf("$");
            if (index >= 0 && rClazzName.length() - index >= 1) {
                rClazzName = rClazzName.substring(index + 1);
            }
            // With prefix x, a field nd_icon_eye is first looked up as x_nd_icon_eye. Without a
            // prefix, no underscore is added.
            String namePrefix = TextUtils.isEmpty(prefix) ? "" : prefix + "_";
            for (Field field : fields) {
                try {
                    // Only fields that are still 0 are looked up, so values already set are left
                    // as they are.
                    if (((Integer) field.get(null)).intValue() == 0) {
                        //找不到的时候 会返回0
                        int identifier = lookupId(rClazzName, namePrefix + field.getName());
                        // 保险策略
                        if(identifier == 0 && !TextUtils.isEmpty(namePrefix)) {
                            // Falls back to the plain field name when the prefixed one is missing.
                            // The result may still be 0, and that 0 is what gets stored.
                            identifier = lookupId(rClazzName, field.getName());
                        }
                        field.set(null, identifier);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }
}
