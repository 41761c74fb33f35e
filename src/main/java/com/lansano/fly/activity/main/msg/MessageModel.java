/*
 * Carries one notification as read from the server. MsgListFragment fills instances with Gson,
 * which matches fields by name, so each field name must equal its JSON key.
 */
package com.lansano.fly.activity.main.msg;

import java.io.Serializable;

public class MessageModel implements Serializable {

	private String ID;
	private String msg_title;
	private String msg_content;
	private String msg_type;
	private String user_account;
	/**
	 * The adapter shows the unread dot only for "0"; setMsgRead and setAllMsgRead write "1", and
	 * any other value is shown as read.
	 */
	private String isRead;
	/**
	 * Declared as Object, so Gson keeps whatever JSON type arrives (a JSON number becomes a
	 * Double), although the setter takes only a String.
	 */
	private Object source_ID;
	private String create_time;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public Object getSource_ID() {
		return source_ID;
	}

	public void setSource_ID(String source_ID) {
		this.source_ID = source_ID;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
