/*
 * Checks NdDeviceUtils.getOaid under Robolectric. The first call must answer exactly once with a
 * non-empty id and store it under "oaid" in the "nd_device" preferences, and a later call must
 * answer with the stored value. The callback records each answer as "ok:" or "failed:" plus its
 * text, so both their order and their count can be asserted.
 */
package com.nd.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The OAID lookup behind the push token: one answer per call, the provider's id kept for later. */
@RunWith(RobolectricTestRunner.class)
public class NdDeviceUtilsTest {
    private final List<String> answers = new ArrayList<>();
    private final OAIDProxyInvoke.InvokeCallback callback = new OAIDProxyInvoke.InvokeCallback() {
        @Override
        public void onSuccess(String oaid) {
            answers.add("ok:" + oaid);
        }

        @Override
        public void onFailed(String msg) {
            answers.add("failed:" + msg);
        }
    };

    @Test
    public void theProvidersOaidIsAnsweredOnceAndStored() {
        Context context = RuntimeEnvironment.getApplication();

        NdDeviceUtils.getOaid(context, callback);
        assertEquals(1, answers.size());
        String first = answers.get(0);
        // Fails on an empty id or a failure, with the answer itself as the message.
        assertFalse(first, first.equals("ok:") || first.startsWith("failed"));

        SharedPreferences prefs = context.getSharedPreferences("nd_device", Context.MODE_PRIVATE);
        // substring(3) drops the "ok:" prefix to compare the id with the stored one.
        assertEquals(first.substring(3), prefs.getString("oaid", ""));
        // commit writes synchronously, so the next call already sees "kept-id".
        prefs.edit().putString("oaid", "kept-id").commit();
        NdDeviceUtils.getOaid(context, callback);
        // The stored value is answered instead of the provider's, as a second single answer.
        assertEquals("ok:kept-id", answers.get(1));
        assertEquals(2, answers.size());
    }
}
