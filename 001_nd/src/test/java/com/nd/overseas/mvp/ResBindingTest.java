/*
 * Checks by reflection that each static int in the nested classes of Res and ThemeRes holds a
 * resource ID. That ID's type name must equal the nested class's simple name, and its entry name
 * must equal the field's name. Every mismatch is collected before the single assertion, so one
 * failure lists all of them.
 */
package com.nd.overseas.mvp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResBindingTest {

    /** Every name Res and ThemeRes declare binds to a shipped resource of that type and name. */
    @Test
    public void everyDeclaredNameBindsToItsResource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Res.initialize(context);
        ThemeRes.init(context, "");
        Resources resources = context.getResources();
        List<String> unbound = new ArrayList<>();
        for (Class<?> holder : new Class<?>[]{Res.class, ThemeRes.class}) {
            for (Class<?> type : holder.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    // getInt(null) reads a static int field; a field of another type would throw
                    // here.
                    int id = field.getInt(null);
                    // A zero ID counts as unbound. The || short-circuits, so the resource lookups
                    // never run for 0.
                    if (id == 0 || !type.getSimpleName().equals(resources.getResourceTypeName(id))
                            || !field.getName().equals(resources.getResourceEntryName(id))) {
                        unbound.add(holder.getSimpleName() + "." + type.getSimpleName() + "." + field.getName());
                    }
                }
            }
        }
        // Comparing against "[]" puts the unbound names in the failure message, for example
        // "Res.string.nd_confirm".
        assertEquals("[]", unbound.toString());
    }
}
