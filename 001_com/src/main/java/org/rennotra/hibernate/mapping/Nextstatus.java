/*
 * Serializable pair linking an activity to one status it can move to, so an activity has one row
 * per allowed next status.
 */
package org.rennotra.hibernate.mapping;

/**
 * 环节的后续状态，表 nextstatus。
 */
public class Nextstatus implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Activity activity;
	private Status status;

	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
}
