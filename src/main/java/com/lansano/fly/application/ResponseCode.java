package com.lansano.fly.application;

/**
 * Answer codes shared by the screens that implement it.
 */
public interface ResponseCode {
}
