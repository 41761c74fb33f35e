package com.lansano.fly.eventbus;

/**
 * Posted when the device's location is known: the city and its coordinates.
 */
public class LocateEvent {

	private String city;
	private double latitude;
	private double longitude;

	public LocateEvent(String city) {
		this.city = city;
	}

	public LocateEvent(String city, double latitude, double longitude) {
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
