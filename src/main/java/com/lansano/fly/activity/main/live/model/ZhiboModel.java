/*
 * Holds one record as a serializable bean whose fields are all Strings, each with a getter and
 * setter that store and return the value unchanged, with no validation, defaults or derived
 * values. Times, scores, URLs and status values are all kept as text, so any caller that needs
 * numbers or dates must parse them itself. Every field stays null until its setter is called.
 */
package com.lansano.fly.activity.main.live.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets whole instances go through Java serialization, for example as a
 * Bundle extra. Every field is a String, which is itself serializable, so no field blocks that.
 */
public class ZhiboModel implements Serializable {
	
	/**
	 * Kept as raw text with no format enforced; the same holds for starttime and endtime, so
	 * comparing two of them means parsing each first.
	 */
	private String createtime;

	private String img;

	private String bteamlogo;

	private String bteam;

	/**
	 * Stored as a String, so comparing two scores as text gives lexical order: "10" sorts before
	 * "9". Parse both sides first if order or arithmetic matters.
	 */
	private String bteamscore;

	private String subscribe;

	private String shorttitle;

	private String zhiboType;

	private String ateamdata;

	private String endtime;

	/**
	 * Independent of state below; setting one never changes the other, so code that reads a status
	 * must pick which field it means.
	 */
	private String zhibo_status;

	private String starttime;

	private String bteamdata;

	private String title;

	private String ateamlogo;

	private String ateam;

	/**
	 * Paired with bteamscore; the two are separate strings and nothing here keeps them consistent
	 * with each other.
	 */
	private String ateamscore;

	/**
	 * The getter keeps the upper-case name as getID, and this value is separate from source_id;
	 * neither is derived from the other.
	 */
	private String ID;

	private String source_id;

	private String state;

	/**
	 * offline_url and online_url are two independent strings; neither falls back to the other when
	 * it is null.
	 */
	private String offline_url;

	private String online_url;

	public String getCreatetime ()
	{
		return createtime;
	}

	public void setCreatetime (String createtime)
	{
		this.createtime = createtime;
	}

	public String getImg ()
	{
		return img;
	}

	public void setImg (String img)
	{
		this.img = img;
	}

	public String getBteamlogo ()
	{
		return bteamlogo;
	}

	public void setBteamlogo (String bteamlogo)
	{
		this.bteamlogo = bteamlogo;
	}

	public String getBteam ()
	{
		return bteam;
	}

	public void setBteam (String bteam)
	{
		this.bteam = bteam;
	}

	public String getBteamscore ()
	{
		return bteamscore;
	}

	public void setBteamscore (String bteamscore)
	{
		this.bteamscore = bteamscore;
	}

	public String getSubscribe ()
	{
		return subscribe;
	}

	public void setSubscribe (String subscribe)
	{
		this.subscribe = subscribe;
	}

	public String getShorttitle ()
	{
		return shorttitle;
	}

	public void setShorttitle (String shorttitle)
	{
		this.shorttitle = shorttitle;
	}

	public String getZhiboType ()
	{
		return zhiboType;
	}

	public void setZhiboType (String zhiboType)
	{
		this.zhiboType = zhiboType;
	}

	public String getAteamdata ()
	{
		return ateamdata;
	}

	public void setAteamdata (String ateamdata)
	{
		this.ateamdata = ateamdata;
	}

	public String getEndtime ()
	{
		return endtime;
	}

	public void setEndtime (String endtime)
	{
		this.endtime = endtime;
	}

	public String getZhibo_status ()
	{
		return zhibo_status;
	}

	public void setZhibo_status (String zhibo_status)
	{
		this.zhibo_status = zhibo_status;
	}

	public String getStarttime ()
	{
		return starttime;
	}

	public void setStarttime (String starttime)
	{
		this.starttime = starttime;
	}

	public String getBteamdata ()
	{
		return bteamdata;
	}

	public void setBteamdata (String bteamdata)
	{
		this.bteamdata = bteamdata;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	public String getAteamlogo ()
	{
		return ateamlogo;
	}

	public void setAteamlogo (String ateamlogo)
	{
		this.ateamlogo = ateamlogo;
	}

	public String getAteam ()
	{
		return ateam;
	}

	public void setAteam (String ateam)
	{
		this.ateam = ateam;
	}

	public String getAteamscore ()
	{
		return ateamscore;
	}

	public void setAteamscore (String ateamscore)
	{
		this.ateamscore = ateamscore;
	}

	public String getID ()
	{
		return ID;
	}

	public void setID (String ID)
	{
		this.ID = ID;
	}

	public String getSource_id ()
	{
		return source_id;
	}

	public void setSource_id (String source_id)
	{
		this.source_id = source_id;
	}

	public String getState ()
	{
		return state;
	}

	public void setState (String state)
	{
		this.state = state;
	}

	public String getOffline_url ()
	{
		return offline_url;
	}

	public void setOffline_url (String offline_url)
	{
		this.offline_url = offline_url;
	}

	public String getOnline_url ()
	{
		return online_url;
	}

	public void setOnline_url (String online_url)
	{
		this.online_url = online_url;
	}

	
}
