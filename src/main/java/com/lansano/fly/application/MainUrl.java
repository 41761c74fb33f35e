package com.lansano.fly.application;

/**
 * Server addresses shared by the screens that implement it.
 */
public interface MainUrl {
}
