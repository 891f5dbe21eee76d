/*
 * Accumulates run statistics: component and case counters that only grow until reset, per-role and
 * per-user tallies, and work-line infos grouped by work-line type. The map setters install the
 * caller's own map, so reset, which clears the maps in place, also empties a map handed in that
 * way.
 */
package com.ralrivo.tc.runner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RuntimeStatistics {
	private int totalComs;
	private int totalCases;
	private int failedComs;
	private int successComs;
	private int runningComs;
	private int failedCases;
	private int successCases;
	private int runningCase;
	private Map<String, Integer> roleCount = new HashMap<String, Integer>();
	private Map<String, Integer> userCount = new HashMap<String, Integer>();
	private Map<Integer, Vector<WLInfo>> workLines = new HashMap<Integer, Vector<WLInfo>>();

	public int getFailedCases() {
		return failedCases;
	}

	public void increaseFailedCases(int failedCases) {
		this.failedCases += failedCases;
	}

	public int getFailedComs() {
		return failedComs;
	}

	public void increaseFailedComs(int failedComs) {
		this.failedComs += failedComs;
	}

	/**
	 * Adds one to the role's tally, starting it at 1 the first time; increaseRoleCount does the
	 * same for any amount.
	 */
	public void setRoleCount(String role){
		Object count = roleCount.get(role);
		if( count == null)
			roleCount.put(role, 1);
		else{
			int i = Integer.parseInt(count.toString());
			roleCount.put(role, i+1);
		}
	}
	public Map<String, Integer> getRoleCount() {
		return roleCount;
	}
	/**
	 * Names come from the HashMap key set, in no particular order.
	 */
	public String[] getRoleNameArray() {
		Set<String> set = roleCount.keySet();
		String[] rns = new String[set.size()];
		return set.toArray(rns);
	}
	/**
	 * A missing role starts from 0, so increaseRoleCount("r", 3) on an empty map stores 3.
	 */
	public void increaseRoleCount(String role, int count) {
		Integer i = roleCount.get(role);
		if (i == null)
			i = new Integer(0);
		i += count;
		roleCount.put(role, i);
	}

	/**
	 * Same rule as increaseRoleCount, applied to the per-user tallies.
	 */
	public void increaseUserCount(String user, int count) {
		Integer i = userCount.get(user);
		if (i == null)
			i = new Integer(0);
		i += count;
		userCount.put(user, i);
	}

	public void setRoleCount(Map<String, Integer> roles) {
		roleCount = roles;
	}

	public int getRunningCase() {
		return runningCase;
	}

	public void increaseRunningCases(int runningCase) {
		this.runningCase += runningCase;
	}

	public int getRunningComs() {
		return runningComs;
	}

	public void increaseRunningComs(int runningComs) {
		this.runningComs += runningComs;
	}

	public int getSuccessCases() {
		return successCases;
	}

	public void increaseSuccessCases(int successCases) {
		this.successCases += successCases;
	}

	public int getSuccessComs() {
		return successComs;
	}

	public void increaseSuccessComs(int successComs) {
		this.successComs += successComs;
	}

	public int getTotalCases() {
		return totalCases;
	}
	/**
	 * Done includes running cases: 5 succeeded, 2 failed and 1 running give 8.
	 */
	public int getTotalDoneCases() {
		return successCases + failedCases + runningCase;
	}
	public int getTotalDoneComs() {
		return successComs + failedComs + runningComs;
	}

	public void increaseTotalCases(int totalCases) {
		this.totalCases += totalCases;
	}

	public int getTotalComs() {
		return totalComs;
	}


	public void increaseTotalComs(int totalComs) {
		this.totalComs += totalComs;
	}
	
	public Map<String, Integer> getUserCount() {
		return userCount;
	}

	public void setUsers(Map<String, Integer> users) {
		this.userCount = users;
	}

	public Map<Integer, Vector<WLInfo>> getWorkLines() {
		return workLines;
	}

	public void setWorkLines(Map<Integer, Vector<WLInfo>> workLines) {
		this.workLines = workLines;
	}

	/**
	 * Infos are grouped by wli.getType(); the first info of a type creates its vector.
	 */
	public void addWorkLine(WLInfo wli) {
		Vector<WLInfo> vwli = workLines.get(wli.getType());
		if (vwli == null) {
			vwli = new Vector<WLInfo>();
			workLines.put(wli.getType(), vwli);
		}
		vwli.add(wli);
	}
	
	/**
	 * Replaces any vector already stored for the type with an empty one, dropping its infos.
	 */
	public void addWorkLineType(int wlType) {
		workLines.put(wlType, new Vector<WLInfo>());
	}
	
	public void reset(){
		totalComs = 0;
		totalCases = 0;
		failedComs = 0;
		successComs = 0;
		runningComs = 0;
		failedCases = 0;
		successCases = 0;
		runningCase = 0;
		roleCount.clear();
		userCount.clear();
		workLines.clear();
	}

}
