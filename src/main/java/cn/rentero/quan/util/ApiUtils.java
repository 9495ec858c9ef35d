/*
 * Builds request addresses and the signed headers that the calls of Request carry, and shows
 * toasts through the Application context. buildSignedParams calls sign, which hashes the sorted
 * parameters together with the timestamp, the user id and SIGN_KEY, so the server can redo the
 * hash and compare.
 */
package cn.rentero.quan.util;

import android.view.Gravity;
import android.widget.Toast;

import cn.rentero.quan.AppApplication;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ApiUtils {
    /** Shared with the server: it signs the received values the same way and compares. */
    public static final String SIGN_KEY = "quan-sign-key";
    /** Points every client at another server, e.g. "http://127.0.0.1:8080"; unset, the given addresses stay. */
    public static final String SERVER_PROPERTY = "quan.server";

    public static String serverUrl(String address) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? address : server + address.replaceFirst("^https?://[^/]+", "");
    }

    /**
     * The header map of a signed call: the user id, a timestamp and the MD5 of the parameters
     * (sorted by name, null values left out) with both of them and the key.
     */
    public static HashMap<String, Object> buildSignedParams(Map<String, Object> params, int userId) {
        // Milliseconds; the header and the signed text use this one reading, so the two always
        // match.
        long timestamp = System.currentTimeMillis();
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("userId", userId);
        headers.put("timestamp", timestamp);
        headers.put("sign", sign(params, timestamp, userId));
        return headers;
    }

    public static String sign(Map<String, ?> params, long timestamp, int userId) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders the keys by name, so the sign does not depend on HashMap order; a null
        // key would throw NullPointerException here.
        for (Map.Entry<String, ?> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // For user 7 asking for user/info with {userId=7} at time T, the text is
        // "userId=7&timestamp=T&userId=7&key=" followed by the key.
        text.append("timestamp=").append(timestamp).append("&userId=").append(userId).append("&key=").append(SIGN_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x on a byte gives two lowercase hex digits, negative bytes included, so the
                // result is always 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a DTO as they go out in its JSON body. */
    public static Map<String, Object> toFieldMap(Object dto) {
        // The JSONObject from Fastjson serves as the Map, keyed by the same names the JSON body
        // uses.
        return JSON.parseObject(JSON.toJSONString(dto));
    }

    public static void showToast(String message) {
        Toast.makeText(AppApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /** A short note in the middle of the screen, such as "已复制". */
    public static void showToastAlt(String message) {
        Toast toast = Toast.makeText(AppApplication.getInstance(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showError(String message) {
        Toast.makeText(AppApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    public static void showSuccess(String message) {
        showToastAlt(message);
    }
}
