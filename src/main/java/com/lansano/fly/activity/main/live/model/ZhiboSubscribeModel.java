package com.lansano.fly.activity.main.live.model;

import java.io.Serializable;

/**
 * A coming match that users can subscribe to. subscribe is "1" when the current user has
 * subscribed and "0" when not; number counts the subscribers. source_id, when set, is the ID of
 * the stream that shows the match, otherwise link is followed through HrefUtil.
 */
public class ZhiboSubscribeModel implements Serializable {

	private String ID;

	private String subscribe;

	private int number;

	private String source_id;

	private String link;

	private String title;

	private String start_time;

	private String a_team_name;

	private String a_team_pic;

	private String b_team_name;

	private String b_team_pic;

	public String getID() {
		return ID;
	}

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getSource_id() {
		return source_id;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getA_team_name() {
		return a_team_name;
	}

	public String getA_team_pic() {
		return a_team_pic;
	}

	public String getB_team_name() {
		return b_team_name;
	}

	public String getB_team_pic() {
		return b_team_pic;
	}
}
