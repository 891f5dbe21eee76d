/*
 * Accumulates counts for a case set; the add methods merge into maps keyed by role name and by
 * executor type, and the map overloads fold in another set's counts, so a parent's totals can be
 * built from its children's.
 */
package com.ralrivo.tc.runner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一个用例集（含子集）的统计：用例数、组件数、各角色的组件数、各执行器类型的组件数。
 */
public class SetStatistics {

	private int caseCount;

	private int comCount;

	/**
	 * Returned directly by getRoleCount, not copied, so changes made through the getter change
	 * this object; wlCount is handled the same way.
	 */
	private final Map<String, Integer> roleCount = new HashMap<String, Integer>();

	private final Map<Integer, Integer> wlCount = new HashMap<Integer, Integer>();

	public int getCaseCount() {
		return caseCount;
	}

	public void setCaseCount(int caseCount) {
		this.caseCount = caseCount;
	}

	public int getComCount() {
		return comCount;
	}

	public void setComCount(int comCount) {
		this.comCount = comCount;
	}

	public Map<String, Integer> getRoleCount() {
		return roleCount;
	}

	public Map<Integer, Integer> getWLCount() {
		return wlCount;
	}

	public void addRoleCount(String role, int count) {
		Integer old = roleCount.get(role);
		// A missing key starts from count: with {admin=2}, adding admin 3 gives admin=5, and
		// adding tester 1 adds tester=1.
		roleCount.put(role, old == null ? count : old + count);
	}

	public void addRoleCount(Map<String, Integer> counts) {
		for (Iterator<Map.Entry<String, Integer>> it = counts.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Integer> e = it.next();
			// Each value is unboxed to int here, so the given map must not hold null counts; the
			// same holds for addWLCount.
			addRoleCount(e.getKey(), e.getValue());
		}
	}

	public void addWLCount(int wlType, int count) {
		Integer old = wlCount.get(wlType);
		wlCount.put(wlType, old == null ? count : old + count);
	}

	public void addWLCount(Map<Integer, Integer> counts) {
		for (Iterator<Map.Entry<Integer, Integer>> it = counts.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Integer> e = it.next();
			addWLCount(e.getKey(), e.getValue());
		}
	}
}
