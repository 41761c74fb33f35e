// Stand-in for the Baidu map SDK's MapPoi: a place of interest on the map. The stand-in map
// shows no places, so none is ever handed out.
package com.baidu.mapapi.map;

public class MapPoi {
}
