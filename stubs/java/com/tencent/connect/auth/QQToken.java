// Stand-in for the QQ SDK's QQToken: the signed-in identity (openid, access token).
package com.tencent.connect.auth;

public class QQToken {
    private String openId = null;
    private String accessToken = null;
    // when the token runs out, in milliseconds since the epoch; 0 = never signed in
    private long expireTime = 0;

    public QQToken(String appId) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now, as the sign-in answer's expires_in. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
    }

    public void clear() {
        openId = null;
        accessToken = null;
        expireTime = 0;
    }
}
