/*
 * Stand-in for Baidu Map SDK's GeoCodeResult (the search service is not served): the answer to a
 * forward lookup, which the stand-in geocoder never makes.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Empty in this stub; the SDK's GeoCodeResult carries the address and location that were found.
 */
public class GeoCodeResult extends SearchResult {
}
