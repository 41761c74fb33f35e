// Stand-in for the Weibo SDK's Oauth2AccessToken: the uid and token of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final String refreshToken;
    // when the token runs out, in milliseconds since the epoch
    private final long expiresTime;

    /** expiresIn: seconds from now. */
    public Oauth2AccessToken(String uid, String token, String refreshToken, long expiresIn) {
        this.uid = uid;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresTime = System.currentTimeMillis() + expiresIn * 1000;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
