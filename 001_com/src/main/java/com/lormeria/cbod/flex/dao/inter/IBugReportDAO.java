/*
 * Declares defect-record operations, inheriting IUserInfoDAO: saving a bug together with its
 * description, requirement ids, files and relations, managing attachment files, reading
 * modification history and status data, building a reopen report, and attaching or changing
 * workflow state.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IBugReportDAO extends IUserInfoDAO {
	/**
	 * files and relation are typed Object, so their expected shape is fixed only by the
	 * implementation; the method answers with a JSONObject and declares the broad Exception.
	 */
	public JSONObject saveBug(BugTable bugTable, Integer projectId, String description,
			String reqRQIds, Object files,
			Object relation, String messageType, Integer planCycleId, String relationType) throws Exception;
	public List<BugFileTable> getBugFileList(Integer bugId, Integer userId);
	public void deleteBugFile(Integer fileId, Integer userId) throws SQLException;
	public List<BugHistoryRemark> getBugModifyHistory(Integer bugId, Integer projectId) ;
	public JSONArray getBugStatusInfo(Integer projectId) throws SQLException;
	
	public JSONObject getBugreopenReport(int projectId, String time, int reportType, int module,int file)throws SQLException;
	
	
	public void saveBugFile(List<BugFileTable> list, Integer userId) throws SQLException;
	/**
	 * Takes bug ids as a single String rather than a list, and declares no checked exception,
	 * unlike deleteBugFile.
	 */
	public void deleteBugFileList(String bugIds, Integer userId);
	public BugTable checkBugIsExist(int projectId, int bugId) ;
	
	public void saveBugInfoFromWeb(BugTable bugTable, Object obj, Integer userId, String messageType) throws Exception;
	public void addBugWorkflow(BugTable pojoTable, Integer projectId, Integer userId) throws Exception;
	/**
	 * Both workflow methods take a list of BugTable, so status changes and removal of old
	 * workflows apply to several bugs per call.
	 */
	public void changeBugStatus(List<BugTable> list) throws Exception ;
	public void deleteOldWorkflow(List<BugTable> list);
	
	
	public JSONArray loadUserByRole(Integer projectId, int roleId) throws SQLException;
}
