// Stand-in for Parse's Twitter client (com.parse.twitter.Twitter): a sign-in service stand-in;
// the real SDK can't be had here. authorize() gives the stand-in account at once, read from Java
// system properties telrivia.twitter.id and telrivia.twitter.screen_name, with the tokens the
// local Twitter API and Parse server stand-ins accept. signRequest() signs with OAuth 1.0a.
package com.parse.twitter;

import android.content.Context;
import android.util.Base64;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Twitter {

    private final String consumerKey;
    private final String consumerSecret;
    private String authToken;
    private String authTokenSecret;
    private String userId;
    private String screenName;

    public Twitter(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }

    public void setAuthTokenSecret(String authTokenSecret) {
        this.authTokenSecret = authTokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Authorizes the stand-in account at once (no Twitter page) and calls back on this thread.
     */
    public void authorize(Context context, AsyncCallback callback) {
        // The context goes unused here, while Parse's own client uses it to show Twitter's sign-in
        // dialog before it calls back.
        userId = System.getProperty("telrivia.twitter.id", "2000000000001");
        screenName = System.getProperty("telrivia.twitter.screen_name", "twtester");
        authToken = "fake-twitter-" + userId;
        authTokenSecret = "fake-twitter-secret-" + userId;
        callback.onSuccess(this);
    }

    /**
     * Adds an OAuth 1.0a Authorization header (HMAC-SHA1) for the consumer and the access token.
     * The query parameters of the request's URI take part in the signature.
     */
    public void signRequest(HttpUriRequest request) {
        List<String[]> oauth = new ArrayList<String[]>();
        oauth.add(new String[]{"oauth_consumer_key", consumerKey});
        oauth.add(new String[]{"oauth_nonce", UUID.randomUUID().toString().replace("-", "")});
        oauth.add(new String[]{"oauth_signature_method", "HMAC-SHA1"});
        oauth.add(new String[]{"oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)});
        oauth.add(new String[]{"oauth_token", authToken});
        oauth.add(new String[]{"oauth_version", "1.0"});

        URI uri = request.getURI();
        List<String[]> params = new ArrayList<String[]>();
        for (String[] pair : oauth) {
            params.add(new String[]{encode(pair[0]), encode(pair[1])});
        }
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split("=", 2);
                    params.add(new String[]{encode(decode(keyValue[0])), encode(keyValue.length > 1 ? decode(keyValue[1]) : "")});
                }
            }
        }
        Collections.sort(params, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                int byKey = lhs[0].compareTo(rhs[0]);
                return byKey != 0 ? byKey : lhs[1].compareTo(rhs[1]);
            }
        });
        StringBuilder normalized = new StringBuilder();
        for (String[] pair : params) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(pair[0]).append('=').append(pair[1]);
        }

        String scheme = uri.getScheme().toLowerCase();
        int port = uri.getPort();
        boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443);
        String baseUrl = scheme + "://" + uri.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + uri.getRawPath();
        String baseString = request.getMethod().toUpperCase() + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        String signingKey = encode(consumerSecret) + "&" + encode(authTokenSecret == null ? "" : authTokenSecret);

        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        oauth.add(new String[]{"oauth_signature", signature});

        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauth.size(); i++) {
            if (i > 0) {
                header.append(", ");
            }
            header.append(encode(oauth.get(i)[0])).append("=\"").append(encode(oauth.get(i)[1])).append('"');
        }
        request.setHeader("Authorization", header.toString());
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a asks. */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
