/*
 * Sends POST requests over HttpURLConnection on a background thread and returns a session id at
 * once. The results go only to the request's callbacks: onComplete gets the raw response bytes,
 * and onProcessError gets a code: -1 timeout, -2 protocol/socket/IO failure, -3 out of memory or
 * any other exception, -5 no connection, -6 an unaccepted HTTP status. Each run goes through
 * initConnection, the body write, registration in sessionMap, header caching, the response read,
 * and finally closeConn. The per-session maps are static, so every instance shares them.
 */
package com.nd.common.net.engine;

import android.content.Context;

import com.nd.common.constant.ConstantParam;
import com.nd.common.net.request.BaseRequest;
import com.nd.overseas.util.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpTransferService extends CNetHttpTransfer {

    private static final String TAG = "HttpTransferService";
    // session对应的HTTP连接
    private static Map<Integer, HttpURLConnection> sessionMap = new HashMap<>();
    private static Map<Integer, Long> fileSizeMap = new HashMap<>();

    // session对应的请求属性
    private static Map<Integer, HashMap<String, Object>> requestPropertyMap = new HashMap<>();

    // session对应的响应头
    private static Map<Integer, Map<String, List<String>>> headerFields = new HashMap<>();

    /**
     * Response headers are stored in headerFields only while this is true.
     */
    private static boolean isCache = false;

    private static int percent = 100;


    @Override
    public int netPostGetData(final Context ctx, final BaseRequest request) {
        // The id is picked on the calling thread and returned before the request runs, so the
        // caller gets it even if the request later fails.
        final int sessionId = createSession();

        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = initConnection(ctx, sessionId, request);
                    if (conn != null) {
                        conn.setRequestMethod("POST");
                        conn.setUseCaches(false);

                        byte[] postByte = request.getByteBuffer();
                        // A null or empty body means no output stream is opened and the POST is
                        // sent without a body.
                        if (postByte != null && postByte.length > 0) {
                            ByteArrayInputStream bais = new ByteArrayInputStream(postByte);
                            conn.setRequestProperty("CONTENT-LENGTH", String.valueOf(postByte.length));
                            conn.setDoOutput(true);
                            BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                            postData(os, bais, sessionId);
                        }

                        sessionMap.put(sessionId, conn);

                        cacheHeaderFields(sessionId, conn.getHeaderFields());

                        writeBufferData(conn, sessionId, request);
                    }
                } catch (SocketTimeoutException e) {
                    showException(e, -1, request);
                } catch (ProtocolException e) {
                    showException(e, -2, request);
                } catch (SocketException e) {
                    showException(e, -2, request);
                } catch (IOException e) {
                    showException(e, -2, request);
                }  catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error and not an Exception, so it is wrapped to fit
                    // the onProcessError signature.
                    showException(new RuntimeException(e), -3, request);
                    e.printStackTrace();
                } catch (Exception e) {
                    showException(e, -3, request);
                } finally {
                    // Runs on success and on every failure, so the connection is always
                    // disconnected and its id freed for reuse.
                    closeConn(conn, sessionId);
                }
            }
        });
        return sessionId;
    }


    private void postData(OutputStream os, InputStream ins, int sessionId)
            throws IOException {
        // From this point the request headers for this session are no longer needed.
        requestPropertyMap.remove(sessionId);
        byte[] bytes = new byte[1024];
        if (os != null) {
            int len = -1;
            // Copies the body in 1024-byte chunks; both streams are closed only after the whole
            // body has been written and flushed.
            while ((len = ins.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
            os.close();
            ins.close();
        }
    }

    private void writeBufferData(HttpURLConnection conn, int sessionId,
                                 BaseRequest request) throws IOException {
        requestPropertyMap.remove(sessionId);

        int code = conn.getResponseCode();
        // 200, 206, 301 and 302 are all treated as success and their bodies are read; any other
        // code becomes error -6 with a message such as "500#server internal error".
        if (code == HttpURLConnection.HTTP_OK
                || code == HttpURLConnection.HTTP_PARTIAL
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_MOVED_PERM) {

            InputStream in = conn.getInputStream();
            String contentEncoding = conn.getContentEncoding();

            // The body is unzipped only when the server's Content-Encoding mentions gzip, in any
            // letter case.
            if (contentEncoding != null
                    && contentEncoding.toLowerCase().contains("gzip")) {
                in = new GZIPInputStream(in);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            // Reads the whole body into memory, so onComplete always gets the complete byte array.
            while ((bytesRead = in.read(buffer)) > 0) {
                baos.write(buffer, 0, bytesRead);
            }
            byte[] ret = baos.toByteArray();
            baos.flush();
            baos.close();
            in.close();
            request.onComplete(ret);
        } else {
            request.onProcessError(-6, new RuntimeException(
                    code + "#server internal error"));
        }
    }

    /**
     * 从0~1000内的随机数起找一个未占用且非0的sessionId
     *
     * @return
     */
    private int createSession() {
        // Starts at a random value from 0 to 999 and counts upward past ids in use, so 0 is never
        // returned; e.g. a draw of 0 with 1 taken gives 2. The result can go above 999.
        int sessionId = (int) (Math.random() * 1000);
        while (sessionMap.containsKey(sessionId) || sessionId == 0) {
            sessionId++;
        }
        return sessionId;
    }

    private HttpURLConnection initConnection(Context context, int sessionId,
                                             BaseRequest request) throws ProtocolException, IOException {

        HashMap<String, Object> requestProperty = request.getPostProperty();

        // Spaces become %20 and non-ASCII characters are percent-encoded, while other ASCII
        // characters such as ? and & keep their URL meaning.
        URL url = new URL(utf8URLEncode(request.getUrl().replace(" ", "%20"))); //encode post url
        String urlHost = url.getHost();
        // host中带端口时拆开重建URL
        if (urlHost != null && urlHost.contains(":")) {
            String[] hostAndPort = urlHost.split(":");
            url = new URL(url.getProtocol(), hostAndPort[0],
                    Integer.parseInt(hostAndPort[1]), url.getFile());
        }


        HttpURLConnection conn = NetChoose.getAvailableNetwork(context, url);
        if (conn == null) {
            // The -5 error is reported here, and the null return makes the caller skip the rest of
            // the request.
            request.onProcessError(-5,
                    new RuntimeException("connect failed"));
            return null;
        }

        conn.setConnectTimeout(ConstantParam.connectTimeout);
        conn.setReadTimeout(ConstantParam.readTimeout);

        HashMap<String, Object> retMap = combineParamMap(requestProperty);

        for (Map.Entry<String, Object> entry : retMap.entrySet()) {
            Object obj = entry.getValue();
            String key = entry.getKey().toUpperCase();

            // Boolean值对应连接的开关属性，其余作为请求头
            if (obj instanceof Boolean) {
                switch (key) {
                    case "DOINPUT":
                        conn.setDoInput(Boolean.valueOf(obj.toString()));
                        break;
                    case "DOOUTPUT":
                        conn.setDoOutput(Boolean.valueOf(obj.toString()));
                        break;
                    case "USECACHES":
                        conn.setUseCaches(Boolean.valueOf(obj.toString()));
                        break;
                    case "ALLOWUSERINTERACTION":
                        conn.setAllowUserInteraction(Boolean.valueOf(obj.toString()));
                        break;
                }
            } else {
                conn.setRequestProperty(key, (String) obj);
            }
        }

        requestPropertyMap.put(sessionId, retMap);
        return conn;
    }

    private void closeConn(HttpURLConnection conn, int sessionId) {
        if (conn == null) {
            return;
        }
        // Locks on the connection so that disconnecting it and removing its session happen
        // together.
        synchronized (conn) {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                sessionMap.remove(sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String utf8URLEncode(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Only characters above 127 are encoded; each becomes the percent form of its UTF-8
            // bytes.
            if (ch > 127) {
                byte[] utf8Bytes = new byte[0];
                try {
                    utf8Bytes = Character.toString(ch).getBytes(Charset.forName("UTF-8"));
                } catch (Exception ex) {
                }
                for (int j = 0; j < utf8Bytes.length; j++) {
                    utf8Bytes[j] = (byte) (utf8Bytes[j] < 0 ? utf8Bytes[j] + 256 : utf8Bytes[j]);
                }

                String s = URLEncoder.encode(new String(utf8Bytes));
                result.append(s);
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * 默认请求头与调用方属性合并，键统一转大写
     *
     * @param protocolMap
     * @return
     */
    private HashMap<String, Object> combineParamMap(HashMap<String, Object> protocolMap) {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("ACCEPT", "*/*");
        retMap.put("CONNECTION", "Keep-Alive");
        retMap.put("CONTENT-TYPE",
                "application/x-www-form-urlencoded");
        retMap.put("ACCEPT-LANGUAGE", "zh-cn");
        retMap.put("ACCEPT-CHARSET", "UTF-8");
        // Caller keys are upper-cased before insertion, so a caller's "Content-Type" replaces the
        // default "CONTENT-TYPE" instead of sitting next to it.
        if (protocolMap != null && !protocolMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : protocolMap.entrySet()) {
                String key = entry.getKey().toUpperCase();
                retMap.put(key, entry.getValue());
            }
        }
        return retMap;
    }

    /**
     * 缓存响应头
     *
     * @param sessionId    session id
     * @param headerFields http响应头
     */
    private void cacheHeaderFields(int sessionId,
                                   Map<String, List<String>> headerFields) {
        if (isCache) {
            HttpTransferService.headerFields.put(sessionId, headerFields);
        }
    }


    private void showException(Exception e, int code, BaseRequest request){
        if(null!=e){
            e.printStackTrace();
        }

        // Every failure path ends here, so the request hears about each error through
        // onProcessError.
        request.onProcessError(code, e);
    }
}
