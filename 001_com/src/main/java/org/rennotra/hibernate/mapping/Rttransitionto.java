/*
 * Serializable row tying a route to one transition target: the byte target selects the kind and
 * targetid names the object, using the same scheme as the activity transition row.
 */
package org.rennotra.hibernate.mapping;

/**
 * 路由的流转（target 0 环节 / 1 路由），表 rttransitionto。
 */
public class Rttransitionto implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Route route;
	private Byte target;
	private Integer targetid;

	public Route getRoute() {
		return route;
	}
	public void setRoute(Route route) {
		this.route = route;
	}

	public Byte getTarget() {
		return target;
	}
	public void setTarget(Byte target) {
		this.target = target;
	}

	public Integer getTargetid() {
		return targetid;
	}
	public void setTargetid(Integer targetid) {
		this.targetid = targetid;
	}
}
