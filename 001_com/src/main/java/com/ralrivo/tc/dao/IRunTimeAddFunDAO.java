/*
 * Declares one lookup that takes a test set, a run id and a caller-supplied Connection and returns
 * three levels of nested maps; it may throw SQLException.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface IRunTimeAddFunDAO extends IDAO{

	/**
	 * @param data
	 * @return
	 */
	Map<String, Map<Integer, Map<String, Integer>>> getDataPortInfo(TestSet data, Integer runId, Connection conn) throws SQLException;

}
