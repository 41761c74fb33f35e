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

	public void setID(String ID) {
		this.ID = ID;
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

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getA_team_name() {
		return a_team_name;
	}

	public void setA_team_name(String a_team_name) {
		this.a_team_name = a_team_name;
	}

	public String getA_team_pic() {
		return a_team_pic;
	}

	public void setA_team_pic(String a_team_pic) {
		this.a_team_pic = a_team_pic;
	}

	public String getB_team_name() {
		return b_team_name;
	}

	public void setB_team_name(String b_team_name) {
		this.b_team_name = b_team_name;
	}

	public String getB_team_pic() {
		return b_team_pic;
	}

	public void setB_team_pic(String b_team_pic) {
		this.b_team_pic = b_team_pic;
	}
}
