/*
 * Base of the condition tree; leaves and the And/Or nodes all evaluate against the same activity
 * map.
 */
package org.rennotra.model.condition;

import java.util.Map;

import org.rennotra.model.Activity;

/**
 * 路由条件。按流程实例当前的环节（按id取）求值。
 */
public abstract class Conditions {
	public abstract boolean evaluate(Map<Integer, Activity> activities);
}
