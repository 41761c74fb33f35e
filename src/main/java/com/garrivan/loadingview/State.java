package com.garrivan.loadingview;

/**
 * 信息状态(加载中、加载完毕、无数据、加载出错)
 * @see StateView
 */
public enum State {
    /**
     * The initial state of StateView, and the only state that runs the animation.
     */
    LOADING,
    COMPLETE,
    EMPTY,
    ERROR
}
