/*
 * Callback StateView invokes when its error panel is tapped.
 */
package com.garrivan.loadingview;

public interface StateViewListener {
    void onReload();
}
