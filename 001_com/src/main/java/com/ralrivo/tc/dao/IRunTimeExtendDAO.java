/*
 * Declares one operation on a test set and a run id that may throw SQLException.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.TestSet;

import java.sql.SQLException;

public interface IRunTimeExtendDAO {

	/**
	 * @param data
	 * @throws SQLException 
	 */
	void CopyDataForRun(TestSet data, Integer runId) throws SQLException;

}
