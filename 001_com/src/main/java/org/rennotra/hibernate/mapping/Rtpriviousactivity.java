/*
 * Serializable pair linking a route to one of the activities before it, with no id field of its
 * own.
 */
package org.rennotra.hibernate.mapping;

/**
 * 路由的前序环节，表 rtpriviousactivity。
 */
public class Rtpriviousactivity implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Route route;
	private Activity activity;

	public Route getRoute() {
		return route;
	}
	public void setRoute(Route route) {
		this.route = route;
	}

	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
