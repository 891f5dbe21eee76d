/*
 * Describes one event from a running test: the case and work line it concerns, a count, and a type
 * taken from the EVT_ constants below.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;

public interface ITCRunEvent
{

    public abstract AbstractCase getEventCase();

    public abstract WLInfo getWLInfo();

    public abstract int getCount();

    public abstract int getEventType();

    public static final int EVT_CASE_STARTED = 0;
    public static final int EVT_CASE_FINISHED = 1;
    public static final int EVT_RUNNER_STARTED = 2;
    public static final int EVT_RUNNER_STOPPING = 3;
    public static final int EVT_RUNNER_STOPPED = 4;
    public static final int EVT_TOTAL_COMS = 5;
    public static final int EVT_TOTAL_CASES = 6;
    public static final int EVT_WL_AVAILABLE = 7;
    public static final int EVT_WL_REMOVED = 8;
    /**
     * Negative, unlike the real event types, which run from 0 to 8.
     */
    public static final int EVT_STOP_EVENT_DISPATCH = -1;
}
