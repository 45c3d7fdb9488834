/*
 * Tests how RequestBuilder lays out an account request body for each type, how ApiResponse judges
 * a reply, and how TextCodec, ByteCipher, Account and UUIDManager store data as text. The build
 * helper sets the session id to "S1", builds a body for act 65 and checks the Act, Type and
 * SessionId fields before each test looks at Params. The decrypt helper turns Params back from hex
 * text and cipher text, using the key NdCryptoHelper cached when the body was built. Type 0 sends
 * Params as a plain JSON object, type 2 as encrypted hex text, and type 1 compresses the
 * parameters before encrypting them.
 */
package com.nd.overseas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.nd.overseas.account.Account;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.api.protocol.RequestBuilder;
import com.nd.overseas.common.crypto.ByteCipher;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.request.util.NdCryptoHelper;
import com.nd.overseas.util.UUIDManager;
import com.nd.overseas.util.codec.TextCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The body rules of the account protocol and the text and cipher forms of the stored files. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a body and checks its three header fields, so every caller relies on the session id
     * having been set to "S1" just before building.
     */
    private JSONObject build(int type, HashMap<String, String> params) throws Exception {
        SdkManager.getInstance().setSessionId("S1");
        byte[] body = new RequestBuilder((byte) type, (short) 65, context).build(params);
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        assertEquals(65, json.getInt("Act"));
        assertEquals(type, json.getInt("Type"));
        assertEquals("S1", json.getString("SessionId"));
        return json;
    }

    /**
     * The null VerifyCode checks that null values are left out of the sent parameters, and the
     * non-ASCII password checks that UTF-8 survives each body form.
     */
    private static HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", "alice");
        params.put("Password", "pässword");
        params.put("VerifyCode", null);
        return params;
    }

    /**
     * Undoes the cipher forms: Params is hex text, decoded to bytes and then decrypted with the
     * cached key; for type 1 the result is still compressed.
     */
    private static byte[] decrypt(JSONObject body) throws Exception {
        return new ByteCipher(NdCryptoHelper.getCachedKey()).decrypt(TextCodec.decode(body.getString("Params")));
    }

    @Test
    public void typeZeroSendsThePlainParameters() throws Exception {
        JSONObject sent = build(0, params()).getJSONObject("Params");
        assertEquals("alice", sent.getString("UserName"));
        assertEquals("pässword", sent.getString("Password"));
        // A null value is dropped, not sent as a JSON null.
        assertFalse(sent.has("VerifyCode"));

        // A null map still gives a Params object, just an empty one.
        assertEquals(0, build(0, null).getJSONObject("Params").length());
    }

    @Test
    public void typeTwoEncryptsTheParametersWithTheSessionKey() throws Exception {
        JSONObject body = build(2, params());
        // The whole body text must not contain the user name, so Params is not readable as plain
        // text.
        assertFalse(body.toString().contains("alice"));
        JSONObject sent = new JSONObject(new String(decrypt(body), StandardCharsets.UTF_8));
        assertEquals("alice", sent.getString("UserName"));
        assertEquals("pässword", sent.getString("Password"));
    }

    @Test
    public void typeOneCompressesBeforeEncrypting() throws Exception {
        // Decrypt first, then decompress: the reverse of the order type 1 uses to build the body.
        byte[] plain = NdCryptoHelper.decompress(decrypt(build(1, params())));
        assertEquals("alice", new JSONObject(new String(plain, StandardCharsets.UTF_8)).getString("UserName"));
    }

    @Test
    public void replyIsValidOnlyAsAnObjectWithACode() {
        ApiResponse ok = new ApiResponse("{\"Code\":0,\"Result\":\"\",\"Uin\":\"7\",\"IsGuest\":1}".getBytes());
        assertTrue(ok.isValid());
        assertEquals(0, ok.getCode());
        assertEquals("7", ok.getString("Uin"));
        // Missing keys: getString gives null and getInt gives the default passed in, here -1 for
        // ThirdPlatformType.
        assertNull(ok.getString("Email"));
        assertEquals(1, ok.getInt("IsGuest", 0));
        assertEquals(-1, ok.getInt("ThirdPlatformType", -1));

        // A reply is valid only when it parses as a JSON object holding Code, so a missing Code, a
        // JSON array and HTML all fail.
        assertFalse(new ApiResponse("{\"Result\":\"no code\"}".getBytes()).isValid());
        assertFalse(new ApiResponse("[1,2]".getBytes()).isValid());
        assertFalse(new ApiResponse("<html>502</html>".getBytes()).isValid());
    }

    @Test
    public void hexTextRoundTripsAndRefusesOtherText() {
        byte[] data = {0, 15, 16, (byte) 0x9c, (byte) 0xff};
        // Each byte becomes two upper-case hex digits: 0, 15, 16, 0x9c and 0xff become 00, 0F, 10,
        // 9C and FF.
        assertEquals("000F109CFF", TextCodec.encode(data));
        // Lower-case digits decode to the same five bytes.
        assertEquals(data.length, TextCodec.decode("000f109cff").length);
        assertEquals((byte) 0x9c, TextCodec.decode("000F109CFF")[3]);
        try {
            // G is not a hex digit, so decode must throw IllegalArgumentException; reaching the
            // next line fails the test.
            TextCodec.decode("0G");
            throw new AssertionError("accepted a non-hex digit");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void storedAccountKeepsNameAndSignOnlyInCipherText() throws Exception {
        Account account = new Account("alice", "sign-1");
        account.setId("100001");
        JSONObject stored = account.toJson();
        // The stored name is upper-case hex, the form TextCodec.encode produces for cipher text.
        assertTrue(stored.getString("name").matches("[0-9A-F]+"));
        assertFalse(stored.toString().contains("alice") || stored.toString().contains("sign-1"));

        Account read = new Account(stored);
        assertEquals("alice", read.getName());
        assertEquals("sign-1", read.getSign());

        // Text made with another key does not open: the field reads as empty.
        stored.put("sign", TextCodec.encode(new ByteCipher("another key").encrypt("sign-1")));
        assertEquals("", new Account(stored).getSign());
    }

    @Test
    public void deviceIdIsKeptInItsCipherFile() {
        // The first call makes or reads the device id and must leave its file in place; a second
        // call must return the same id.
        String first = UUIDManager.getUuid(context);
        assertTrue(UUIDManager.androidUuidFileExists(context));
        assertEquals(first, UUIDManager.getUuid(context));
    }
}
