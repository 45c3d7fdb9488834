package com.nd.mycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.nd.overseas.util.SdkUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A script message through the engine interface → module method → the callJS answer. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeRoundTripTest {

    @Test
    public void messageReachesTheModuleAndTheCallbackAnswersTheScript() throws Exception {
        MainActivity activity = AppHarness.start(true);

        List<JSONArray> answers = AppHarness.script("startup", "getXGChannelInfo", "cb1");

        assertEquals(1, answers.size());
        JSONArray answer = answers.get(0);
        assertEquals("NdJsBridge.callback.cb1", answer.getString(0));
        JSONObject info = answer.getJSONObject(1);
        assertEquals(SdkUtil.getDeviceId(activity), info.getString("deviceId"));
        assertEquals(SdkModel.appstoreName, info.getString("appstoreName"));
        assertEquals("", info.getString("chanId"));
    }

    @Test
    public void arraysAndCallbacksAreConvertedAndUnknownCallsGetNoAnswer() throws Exception {
        MainActivity activity = AppHarness.start(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);

        List<JSONArray> answers = AppHarness.script("device", "checkPermissions",
                new JSONArray().put(Manifest.permission.VIBRATE).put(Manifest.permission.CAMERA), 7);

        assertEquals(1, answers.size());
        assertEquals("NdJsBridge.callback.7", answers.get(0).getString(0));
        assertEquals("[true,false]", answers.get(0).getJSONArray(1).toString());
        assertTrue(AppHarness.script("device", "noSuchMethod", "cb").isEmpty());
        assertTrue(AppHarness.script("nomodule", "getLanguageType", "cb").isEmpty());
    }
}
