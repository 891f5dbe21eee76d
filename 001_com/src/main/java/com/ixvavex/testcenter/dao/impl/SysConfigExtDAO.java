/*
 * Delegates runner and run-parameter settings to static TCConfig calls, mostly reporting failures
 * as false rather than throwing; reads pass TCConfig's results through.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ixvavex.testcenter.dao.inter.ISysConfigExtDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysConfigExtDAO implements ISysConfigExtDAO {

	/**
	 * Only NumberFormatException becomes false; any other exception from addExtRunner reaches the
	 * caller.
	 */
	public boolean addRunners(Runner r) {
		try {
			TCConfig.addExtRunner(r);
		} catch (NumberFormatException ee) {
			return false;
		}
		return true;
	}

	public boolean deleteRunner(int id) {
		try {
			// False can mean either that removeRunner returned false or that it threw.
			return TCConfig.removeRunner(id);
		} catch (Exception ex) {
			return false;
		}
	}

	public List getAllRunners() {
		return TCConfig.getRunners();
	}

	public boolean setRunning(long idle, int con, int user, int pro) {
		try {
			TCConfig.setRunning(idle, con, user, pro);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public boolean updateRunner(int idd, Runner r) {
		try {
			TCConfig.amendRunner(idd, r);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	public Map getRunParaInfo() {
		// A new map is built on each call, keyed by the matching TCConfig getter names.
		Map map = new HashMap();
		map.put("WLMaxIdle", TCConfig.getWLMaxIdle());
		map.put("RunMaxComsInQueue", TCConfig.getRunMaxComsInQueue());
		map.put("MaxUsesPerRole", TCConfig.getMaxUsesPerRole());
		map.put("FinishedComProcessorCount", TCConfig.getFinishedComProcessorCount());
		return map;
	}
}
