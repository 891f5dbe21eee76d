/*
 * Leaf test that looks up the instance's current activity by the id of the stored activity and
 * compares its passed flag with the given text.
 */
package org.rennotra.model.condition;

import java.util.Map;

import org.rennotra.model.Activity;

/**
 * 叶子条件：环节的属性等于给定值。属性为 passed（环节是否已提交）。
 */
public class Condition extends Conditions {
	private Activity activity;
	private String attributeName;
	private String attributeValue;

	public Condition(Activity activity, String attributeName, String attributeValue) {
		this.activity = activity;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}

	public boolean evaluate(Map<Integer, Activity> activities) {
		// A missing activity, attribute name or instance activity makes the test false rather than
		// throwing.
		if (activity == null || attributeName == null) {
			return false;
		}
		Activity current = activities.get(activity.getId());
		if (current == null) {
			return false;
		}
		// Only the attribute passed is supported, matched ignoring case and surrounding spaces,
		// while the value must match exactly after trimming. For example, " true " matches a
		// passed activity, but " True " does not, because String.valueOf gives "true".
		if (!attributeName.trim().equalsIgnoreCase("passed") || attributeValue == null) {
			return false;
		}
		return String.valueOf(current.getIsPassed()).equals(attributeValue.trim());
	}
}
