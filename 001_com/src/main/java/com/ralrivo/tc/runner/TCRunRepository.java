/*
 * Holds an empty-named shared tree node and a check that closes a test set once nothing in it is
 * running, ready or queued.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;

public class TCRunRepository {
	
	public static final ComponentTreeNode eoCom = new ComponentTreeNode("");
	
	/**
	 * A set already in state 2 or 3 returns false, so the end time is stamped only once; the new
	 * state is 3 if its failed count is non-zero, else 2.
	 */
	public static boolean isSetFinished(TestSet set) {
		if (set.getState() != 2
				&& set.getState() != 3
				&& set.getRunningCount() == 0 && set.getReadyCount() == 0
				&& set.getInQueueCount() == 0) {
			int state = 2;
			if (set.getFailedCount() != 0)
				state = 3;
			set.setState(state);
			set.setEndRun(new Date(System.currentTimeMillis()));
			return true;
		}
		return false;
	}
}
