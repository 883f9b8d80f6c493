/*
 * The HMAC-SHA256 key is set once in getInstance. Each sign call copies its parameters, adds the
 * id and a fresh UTC timestamp, builds the canonical query and reuses that keyed Mac for the
 * signature. Two calls with the same parameters in different seconds therefore give different
 * URLs. encode serves both the signed query and the final Signature value.
 */
package com.dorvanix.listen2myradio.assets;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns search parameters into a signed store request URL. AWSAccessKeyId and Timestamp are added,
 * the parameters are sorted by key and percent-encoded, and the Base64 HMAC-SHA256 of
 * "GET\n<endpoint>\n/onca/xml\n<query>" is appended as Signature.
 */
public class SignedRequestsHelper {
    private static final String PATH = "/onca/xml";

    private final String endpoint;
    private final String accessKeyId;
    private final Mac mac;

    private SignedRequestsHelper(String endpoint, String accessKeyId, Mac mac) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.mac = mac;
    }

    public static SignedRequestsHelper getInstance(String endpoint, String accessKeyId, String secretKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The secret is taken as UTF-8 bytes, and a bad key surfaces here as InvalidKeyException,
        // not later in sign.
        mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
        return new SignedRequestsHelper(endpoint, accessKeyId, mac);
    }

    /**
     * The given map is left unchanged.
     */
    public String sign(Map<String, String> params) {
        // TreeMap orders keys by natural String order, which the canonical query relies on. A
        // caller entry named AWSAccessKeyId or Timestamp is overwritten below.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.put("AWSAccessKeyId", accessKeyId);
        // A new formatter is made on each call because SimpleDateFormat holds mutable state.
        // Locale.US keeps ASCII digits, so 9:05:03 UTC is written as T09:05:03Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        sorted.put("Timestamp", format.format(new Date()));

        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        byte[] signature;
        try {
            // doFinal also resets the Mac, so the next sign call starts again from the bare key.
            signature = mac.doFinal(("GET\n" + endpoint + "\n" + PATH + "\n" + query).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Base64 output may hold '+', '/' and '=', which encode turns into %2B, %2F and %3D.
        return "https://" + endpoint + PATH + "?" + query + "&Signature="
                + encode(Base64.encodeToString(signature, Base64.NO_WRAP));
    }

    /**
     * RFC 3986 encoding: URLEncoder's form encoding with %20 for space, %2A for '*' and '~' left bare.
     */
    private static String encode(String s) {
        try {
            // Example: "a b*~" becomes "a+b*%7E" from URLEncoder, then "a%20b%2A~" after the
            // replacements.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
