package com.nd.overseas.api.protocol;

import android.content.Context;

import com.nd.overseas.common.crypto.ByteCipher;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.request.util.NdCryptoHelper;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.codec.TextCodec;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the request body of the account API: a UTF-8 JSON object with the command "Act", the
 * request type "Type", the current "SessionId" and the parameters "Params". The request type
 * decides how the parameters travel:
 * <ul>
 * <li>0 ({@link #TYPE_PLAIN}): as a JSON object;</li>
 * <li>1 ({@link #TYPE_COMPRESSED}): the JSON text gzip-compressed, encrypted with the session key
 * and hex-encoded;</li>
 * <li>2 ({@link #TYPE_ENCRYPTED}): the JSON text encrypted with the session key and hex-encoded.</li>
 * </ul>
 * The session key is the one app init sends to the server (NdCryptoHelper.getCachedKey()).
 */
public class RequestBuilder {
    public static final byte TYPE_PLAIN = 0;
    public static final byte TYPE_COMPRESSED = 1;
    public static final byte TYPE_ENCRYPTED = 2;

    private final byte requestType;
    private final short act;
    private final Context context;

    public RequestBuilder(byte requestType, short act, Context context) {
        this.requestType = requestType;
        this.act = act;
        this.context = context;
    }

    /**
     * Null parameters are sent as an empty object; parameters with a null value are left out.
     * Returns null when the parameters cannot be encrypted.
     */
    public byte[] build(Map<String, String> params) {
        JSONObject paramJson = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // Entries with a null value are skipped. A null key makes put throw, and build then
            // returns null.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        paramJson.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            String sessionId = SdkManager.getInstance().getSessionId();
            body.put("Act", act);
            body.put("Type", requestType);
            // A missing session id is sent as an empty string.
            body.put("SessionId", sessionId == null ? "" : sessionId);
            // Any type other than 0 is encrypted, and only type 1 is also compressed. An unknown
            // type such as 3 is therefore sent like type 2.
            if (requestType == TYPE_PLAIN) {
                body.put("Params", paramJson);
            } else {
                // Encrypted types carry the JSON text of the parameters. Compression comes before
                // encryption.
                byte[] data = paramJson.toString().getBytes(StandardCharsets.UTF_8);
                if (requestType == TYPE_COMPRESSED) {
                    data = NdCryptoHelper.compress(data);
                }
                // The server has to undo these steps in reverse: hex decoding, then decryption,
                // then for type 1 decompression.
                body.put("Params", TextCodec.encode(new ByteCipher(NdCryptoHelper.getCachedKey()).encrypt(data)));
            }
        } catch (Exception e) {
            LogDebug.e("RequestBuilder", "act:" + act + " build failed: " + e, context);
            return null;
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
