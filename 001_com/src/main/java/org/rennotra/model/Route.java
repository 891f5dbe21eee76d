/*
 * Extends Activity, so a route inherits all of an activity's links and per-instance state and adds
 * only its condition tree.
 */
package org.rennotra.model;

import org.rennotra.model.condition.Conditions;

/**
 * 路由：满足条件时把前序环节接到 transition-to 的目标。
 */
public class Route extends Activity {
	private Conditions conditions;

	public Route() {
	}

	public Route(Route other) {
		super(other);
		this.conditions = other.conditions;
	}

	public Conditions getConditions() {
		return conditions;
	}
	public void setConditions(Conditions conditions) {
		this.conditions = conditions;
	}
}
