package com.lansano.fly.eventbus;

/**
 * Posted when the user logs in (true) or out (false).
 */
public class LoginEvent {

	private boolean login = false;

	public LoginEvent(boolean login) {
		this.login = login;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

}
