/*
 * Event payload carrying one attention flag, set at construction and changeable afterwards.
 */
package com.lansano.fly.eventbus;

public class AttentionEvent {

	private boolean attention = false;

	public AttentionEvent(boolean attention) {
		this.attention = attention;
	}

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

}
