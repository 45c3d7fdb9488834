/*
 * Checks that UnionGameSDK passes tracked events on to AppsFlyer and that push tokens reach the
 * server through UnionApiHandler. Both tests start from UnionTests.initialised(). The push test
 * then calls MyFirebaseMessagingService directly and polls UnionApiHandler.pushedDevice for each
 * token it expects to be posted.
 */
package com.nd.union;

import static com.nd.union.UnionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.nd.union.UnionTests.Rec;
import com.nd.union.component.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.UnionApiHandler;

/** Event tracking and push through UnionGameSDK and the components it starts. */
@RunWith(RobolectricTestRunner.class)
public class UnionComponentsTest {

    @Test
    public void trackEventReachesAppsFlyerAsAMap() {
        Activity activity = UnionTests.initialised();
        Bundle customer = new Bundle();
        customer.putString("customerUserId", "u9");
        UnionGameSDK.sendMessage(activity, "setCustomerUserId", customer);
        Bundle values = new Bundle();
        values.putString("uid", "r1");
        values.putLong("af_price", 499);
        // The Bundle values arrive as map entries that keep their types, so the long price stays a
        // Long. The id set earlier through sendMessage is attached as customerUserId.
        UnionGameSDK.trackEvent(activity, "af_purchase", values);

        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        // Only the last logged event is read, so events logged before this call do not matter.
        AppsFlyerLib.Event last = events.get(events.size() - 1);
        assertEquals("af_purchase", last.name);
        assertEquals("r1", last.values.get("uid"));
        assertEquals(499L, last.values.get("af_price"));
        assertEquals("u9", last.customerUserId);
    }

    @Test
    public void pushTokensArePostedWithTheAppIdsAndAnsweredOnRequest() {
        Activity activity = UnionTests.initialised();
        // init posts the instance token once the app and platform id are set.
        String instanceToken = FirebaseInstanceId.getInstance().getToken();
        await(() -> UnionApiHandler.pushedDevice(instanceToken) != null);
        Map<String, String> first = UnionApiHandler.pushedDevice(instanceToken);
        assertEquals("200001", first.get("appId"));
        assertEquals("3", first.get("platformId"));
        assertEquals("android", first.get("osType"));
        // An oaid must be present, though its value is not checked.
        assertNotNull(first.get("oaid"));

        // setupService creates the service and runs onCreate, so its callbacks can be called
        // directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token is posted with the package name and is also what getFcmToken returns, with
        // code 0.
        service.onNewToken("tok-1");
        await(() -> UnionApiHandler.pushedDevice("tok-1") != null);
        assertEquals(activity.getPackageName(), UnionApiHandler.pushedDevice("tok-1").get("packageName"));
        Rec<String> token = new Rec<>();
        UnionGameSDK.sendMessage(activity, "getFcmToken", null, token);
        assertEquals("[0:tok-1]", token.calls.toString());

        // A message shows a notification and posts the instance token again; a data-only one shows none.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), null, null));
        // The data-only message posts no notification, so the first notification belongs to the
        // titled message.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), "Title", "Body"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Title", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        // A different map object for the same instance token shows that the token was posted a
        // second time.
        await(() -> UnionApiHandler.pushedDevice(instanceToken) != first);
        assertNotSame(first, UnionApiHandler.pushedDevice(instanceToken));
    }
}
