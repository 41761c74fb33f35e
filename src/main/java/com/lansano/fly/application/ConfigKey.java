package com.lansano.fly.application;

/**
 * Configuration keys shared by the screens that implement it.
 */
public interface ConfigKey {
}
