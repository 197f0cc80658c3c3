/*
 * Stand-in for Baidu Map SDK's MapStatusUpdate (the map SDK is not served): the status a map is
 * to take.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
