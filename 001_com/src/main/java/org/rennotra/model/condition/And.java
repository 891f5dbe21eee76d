/*
 * Conjunction of two condition trees: right is evaluated only when left holds, so a false left
 * returns false at once.
 */
package org.rennotra.model.condition;

import java.util.Map;

import org.rennotra.model.Activity;

public class And extends Conditions {
	private Conditions left;
	private Conditions right;

	public And(Conditions left, Conditions right) {
		this.left = left;
		this.right = right;
	}

	public boolean evaluate(Map<Integer, Activity> activities) {
		return left.evaluate(activities) && right.evaluate(activities);
	}
}
