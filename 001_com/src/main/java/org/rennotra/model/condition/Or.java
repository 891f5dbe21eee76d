/*
 * Disjunction of two condition trees: right is evaluated only when left is false, so a true left
 * returns true at once.
 */
package org.rennotra.model.condition;

import java.util.Map;

import org.rennotra.model.Activity;

/**
 * 模板中的 xor：任一分支成立即成立。
 */
public class Or extends Conditions {
	private Conditions left;
	private Conditions right;

	public Or(Conditions left, Conditions right) {
		this.left = left;
		this.right = right;
	}

	public boolean evaluate(Map<Integer, Activity> activities) {
		return left.evaluate(activities) || right.evaluate(activities);
	}
}
