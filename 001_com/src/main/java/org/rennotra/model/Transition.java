/*
 * Model outgoing link from an activity or a route: a char kind, which defaults to 'a', plus the
 * target's Integer id.
 */
package org.rennotra.model;

/**
 * 流转：目标为环节('a')或路由('r')。
 */
public class Transition {
	public static final char TRANSITION_TARGET_ACTIVITY = 'a';
	public static final char TRANSITION_TARGET_ROUTE = 'r';

	private char target = TRANSITION_TARGET_ACTIVITY;
	private Integer targetId;

	public char getTarget() {
		return target;
	}
	public void setTarget(char target) {
		this.target = target;
	}
	public Integer getTargetId() {
		return targetId;
	}
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}
	/**
	 * Instance getter for the constant, so bean-style tools can read it as a property.
	 */
	public char getTRANSITION_TARGET_ACTIVITY() {
		return TRANSITION_TARGET_ACTIVITY;
	}
}
