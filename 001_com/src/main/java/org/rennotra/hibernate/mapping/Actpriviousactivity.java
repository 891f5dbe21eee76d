/*
 * Serializable pair linking a source activity to a target activity, with no separate id field of
 * its own.
 */
package org.rennotra.hibernate.mapping;

/**
 * 环节的前序环节，表 actpriviousactivity。
 */
public class Actpriviousactivity implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Activity srcactivity;
	private Activity taractivity;

	public Activity getSrcactivity() {
		return srcactivity;
	}
	public void setSrcactivity(Activity srcactivity) {
		this.srcactivity = srcactivity;
	}

	public Activity getTaractivity() {
		return taractivity;
	}
	public void setTaractivity(Activity taractivity) {
		this.taractivity = taractivity;
	}
}
