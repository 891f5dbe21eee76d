/*
 * Carries one runner event: its type, which starts at -1, an optional case, a count and a
 * work-line info.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;

public class TCRunEvent implements ITCRunEvent{
	private AbstractCase eventCase;
	private int eventType = -1;
	private int count = 0;
	private WLInfo wlInfo;
	
	/**
	 * The case comes back only for event types 0 and 1; for any other type the result is null even
	 * if a case was set.
	 */
	public AbstractCase getEventCase() {
		if(eventType != 0 && eventType != 1)
			return null;
		return eventCase;
	}

	public int getEventType() {
		return eventType;
	}
	public  void setEventType(int type) {
		eventType = type;
	}
	public void setEventCase(AbstractCase tcase) {
		this.eventCase = tcase;
	}
	public int getCount()
	{
		return count;
	}
	public void setCount(int count)
	{
		this.count = count;
	}

	public void setWLInfo(WLInfo wlInfo) {
		this.wlInfo = wlInfo;
	}

	public WLInfo getWLInfo() {
		return wlInfo;
	}
}
