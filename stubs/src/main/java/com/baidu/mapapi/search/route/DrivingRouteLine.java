/* Stand-in for the Baidu route-search SDK: one driving route, its length in metres, its time in seconds
 * and its start and end nodes. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine {
    private final RouteNode mStarting;
    private final RouteNode mTerminal;
    private final int mDistance;
    private final int mDuration;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        mStarting = starting;
        mTerminal = terminal;
        mDistance = distance;
        mDuration = duration;
    }

    public RouteNode getStarting() {
        return mStarting;
    }

    public RouteNode getTerminal() {
        return mTerminal;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getDuration() {
        return mDuration;
    }
}
