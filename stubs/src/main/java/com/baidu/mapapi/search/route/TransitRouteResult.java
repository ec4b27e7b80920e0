/* Stand-in for the Baidu route-search SDK: the answer type of a search this app never starts. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
