/*
 * Serializable row tying an activity to one transition target: a byte kind plus a target id whose
 * meaning depends on that byte.
 */
package org.rennotra.hibernate.mapping;

/**
 * 环节的流转（target 0 环节 / 1 路由），表 acttransitionto。
 */
public class Acttransitionto implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Activity activity;
	/**
	 * Stored as a byte here, while model Transition stores the kind as the chars 'a' and 'r'.
	 */
	private Byte target;
	private Integer targetid;

	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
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
