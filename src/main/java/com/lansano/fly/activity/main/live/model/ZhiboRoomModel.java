package com.lansano.fly.activity.main.live.model;

import java.io.Serializable;

/**
 * One anchor's room on the live page. link is the room's web address, state "1" means the room is
 * live now.
 */
public class ZhiboRoomModel implements Serializable {

	private String link;

	private String img;

	private String roomType;

	private String roomName;

	private String state;

	public String getLink() {
		return link;
	}

	public String getImg() {
		return img;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getState() {
		return state;
	}
}
