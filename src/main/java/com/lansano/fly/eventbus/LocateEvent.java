package com.lansano.fly.eventbus;

/**
 * Posted when the device's location is known: its city.
 */
public class LocateEvent {

	private final String city;

	public LocateEvent(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
