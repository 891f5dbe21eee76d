/*
 * Declares case lookups scoped to a project id: Allcase rows for a set of tier values, and rows of
 * string arrays for the given group and case ids.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.Allcase;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 用例扩展数据访问接口
 */
public interface ITestCaseExtendDAO {

	public Vector<Allcase> getTier(Set<String> tierSet, Integer projectId) throws SQLException;
	public List<String[]> getCaseClazz(List<Integer> groupIdList,List<Integer> caseIdList, Integer projectId) throws SQLException;
}
