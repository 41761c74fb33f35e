package com.lansano.fly.eventbus;

/**
 * Posted by WXEntryActivity with the WeChat user's profile after a WeChat sign-in.
 * sex is WeChat's: "1" male, "2" female, anything else unknown.
 */
public class WxLoginEvent {

	private String openid;
	private String nickname;
	private String avatar;
	private String sex;
	private String unionid;

	public WxLoginEvent(String openid, String nickname, String avatar, String sex, String unionid) {
		this.openid = openid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.sex = sex;
		this.unionid = unionid;
	}

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getUnionid() {
		return unionid;
	}

}
