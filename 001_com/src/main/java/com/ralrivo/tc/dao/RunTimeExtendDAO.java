/*
 * Copies a test set's definition into the run tables allrun_set, allrun_set_dep and allrun_set_io
 * under a run name, then reads the copied rows back as case objects. CopyDataForRun opens a
 * session, turns auto-commit off and calls initAllrunSet, which copies the set's own rows and then
 * calls initAllRunCase to copy each child case set's rows in batches; one commit covers all of it.
 * Copied names get the set name plus "#" as a prefix, and child rows also get the child case name
 * plus "#", so the run copy's names carry their parent path. getAllRunCase queries allrun_set for
 * each given TestSet and adds a ComponentTreeNode or TestSet per row to that set.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

public  class RunTimeExtendDAO extends UserInfoDAO implements
		IRunTimeExtendDAO {

	static Logger logger = Logger.getLogger(RunTimeExtendDAO.class);

	/**
	 * 复制用例集信息
	 */
	public void CopyDataForRun(TestSet set,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// With auto-commit off, every insert made by initAllrunSet and initAllRunCase is
			// committed together at the commit below; if a SQLException is thrown, no commit
			// happens here and the exception is rethrown after its stack trace is printed.
			conn.setAutoCommit(false);
			initAllrunSet(set,projectId,conn);
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}finally{
			// Hands both the connection and the session to the superclass's closeSession.
			closeSession(null, null, conn,session);
		}
	}
	/**
	 * 复制用例集信息到运行表
	 * @param set
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public void initAllrunSet(TestSet set,Integer projectId,Connection conn) throws SQLException{
		// This Statement is passed to initAllRunCase and closed in this method's finally block.
		Statement stmt = conn.createStatement();
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer rootStr = new StringBuffer();
		// rootStr becomes the set name plus "#", e.g. set "Login" gives "Login#"; a null set
		// leaves it empty, and a null name becomes the text "null#" through String.valueOf.
		getRootString(set,rootStr);
		String database = setDatabase(projectId);
		String fromSet = new StringBuilder().append(database).append(".allset_set").toString();
		String fromSetDep = new StringBuilder().append(fromSet).append("_dep").toString();
		String fromSetIO = new StringBuilder().append(fromSet).append("_io").toString();
		String toSet = new StringBuilder().append(database).append(".allrun_set").toString();
		String toSetDep = new StringBuilder().append(database).append(".allrun_set_dep").toString();
		String toSetIO = new StringBuilder().append(database).append(".allrun_set_io").toString();
		try {
			logger.info(new StringBuilder(fromSet).append("正在复制！").toString());
			// The insert-select relies on allrun_set having the same column order as this select
			// list: case_name prefixed, literal 0 after description, the bound run name, then
			// flag.
			sqlstr.append("insert into ").append(toSet);
			sqlstr.append(" select ");
			sqlstr.append("project_Id,");
			sqlstr.append("concat(?,case_name),");
			sqlstr.append("case_clazz,case_type,case_role,case_data,");
			sqlstr.append("table_name,wl_action,wl_case,version,description,");
			sqlstr.append("0,set_name,").append("?").append(",flag");
			sqlstr.append(" from ").append(fromSet);
			// Rows are chosen by set_name equal to set.getTableName(), plus the project id.
			sqlstr.append(" where set_name=? and project_Id=");
			sqlstr.append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, set.getRunName());
			pstmt.setString(3, set.getTableName());
			pstmt.execute();
			// Each prepared statement is closed before pstmt is reassigned, so the finally block
			// only has to close the last one.
			pstmt.close();
			logger.info(new StringBuilder(fromSet).append("正在完毕！").toString());
			logger.info(new StringBuilder(fromSetDep).append("正在复制！").toString());
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("insert into ").append(toSetDep);
			sqlstr.append(" select ");
			sqlstr.append("project_id,");
			// Both case_name and depend get the same prefix, so a dependency such as "step0" for
			// "step1" becomes "Login#step0" for "Login#step1" and still points at the renamed
			// case.
			sqlstr.append("concat(?,case_name),concat(?,depend),");
			sqlstr.append("depend_state,set_name,");
			sqlstr.append("?");
			sqlstr.append(" from ").append(fromSetDep);
			sqlstr.append(" where set_name = ?");
			sqlstr.append(" and project_Id=").append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();
			logger.info(new StringBuilder(fromSetDep).append("正在完毕！").toString());
			
			//copy allset_set_io
			sqlstr.delete(0, sqlstr.length());
			logger.info(new StringBuilder(fromSetIO).append("正在复制！").toString());
			sqlstr.append("insert into ").append(toSetIO);
			sqlstr.append(" select ");
			// name and assign are both prefixed, and a literal 0 fills the last column.
			sqlstr.append("project_id,type,concat(?,name),concat(?,assign),");
			sqlstr.append("value,description,state,set_name,?");
			sqlstr.append(",0");
			sqlstr.append(" from ").append(fromSetIO);
			sqlstr.append(" where set_name=").append("?");
			sqlstr.append(" and project_Id=").append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();
			logger.info(new StringBuilder(fromSetIO).append("正在完毕！").toString());
			// Child sets are copied after the set's own rows on the same connection, inside the
			// same uncommitted transaction.
			initAllRunCase(set, projectId, stmt,rootStr.toString(),conn);
		} catch (SQLException ex) {
			// Logs the failing SQL text through org.jfree's static Log, then rethrows.
			Log.error(new StringBuilder("sqlstr:").append(sqlstr.toString()).toString());
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}
	}
	/**
	 * 复制用例集中各子集的用例信息到运行表
	 * @param set
	 * @param projectId
	 * @param stmt
	 * @param rootStr
	 * @param conn
	 * @throws SQLException
	 */
	private void initAllRunCase(TestSet set,Integer projectId,Statement stmt,String rootStr,Connection conn) throws SQLException{
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		String database = setDatabase(projectId);
		String fromSet = new StringBuilder().append(database).append(".allcase_set").toString();
		String fromSetDep = new StringBuilder().append(fromSet).append("_dep").toString();
		String fromSetIO = new StringBuilder().append(fromSet).append("_io").toString();
		String toSet = new StringBuilder().append(database).append(".allrun_set").toString();
		String toSetDep = new StringBuilder().append(database).append(".allrun_set_dep").toString();
		String toSetIO = new StringBuilder().append(database).append(".allrun_set_io").toString();
		int count = 0;
		try {
			List<String[]> tableNameList = new ArrayList<String[]>();
			// Lists the set's children as pairs of case_name and table_name, selected by set_name
			// alone.
			sqlstr.append("select case_name,table_name from ").append(database).append(".allset_set where set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getTableName());
			rset = pstmt.executeQuery();
			while(rset.next()){
				tableNameList.add(new String[]{rset.getString(1),rset.getString(2)});
			}
			// The children are read fully before pstmt is reused for the insert statements.
			rset.close();
			rset = null;
			pstmt.close();
			
			sqlstr.delete(0, sqlstr.length());
			logger.info(new StringBuilder(fromSet).append("正在复制！").toString());
			// Same shape as the allrun_set copy in initAllrunSet, but rows come from allcase_set
			// and the last column is fk_com_id instead of flag.
			sqlstr.append("insert into ").append(toSet).append(" select ");
			sqlstr.append("project_Id,concat(?,case_name),");
			sqlstr.append("case_clazz,case_type,case_role,");
			sqlstr.append("case_data,table_name,");
			sqlstr.append("wl_action,wl_case,version,description,");
			sqlstr.append("0").append(",");
			sqlstr.append("set_name,").append("?").append(",");
			sqlstr.append("fk_com_id");
			sqlstr.append(" from ").append(fromSet);
			sqlstr.append(" where project_Id=").append(projectId);
			sqlstr.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			// One batch entry per child; the prefix is root plus child name plus "#", e.g.
			// "Login#" and "case1" give "Login#case1#", and set_name is the child's table name.
			for(String[] values:tableNameList){
				pstmt.setString(1,rootStr.concat(values[0]).concat("#"));
				pstmt.setString(2,set.getRunName());
				pstmt.setString(3,values[1]);
				pstmt.addBatch();
				count++;
				// Sends the batch every 100 entries; the executeBatch after the loop sends the
				// rest, e.g. 250 children go as 100, 100 and 50.
				if(count%100 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			logger.info(new StringBuilder(fromSet).append("正在完毕！").toString());
	
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			logger.info(new StringBuilder(toSetDep).append("正在复制！").toString());
			sqlstr.append("insert into ").append(toSetDep);
			sqlstr.append(" select ");
			sqlstr.append("project_id,concat(?,case_name),concat(?,depend),");
			sqlstr.append("depend_state,set_name,");
			sqlstr.append("?");
			sqlstr.append(" from ").append(fromSetDep);
			sqlstr.append(" where project_Id=").append(projectId);
			sqlstr.append(" and set_name = ?");
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] values:tableNameList){
				pstmt.setString(1,rootStr.concat(values[0]).concat("#"));
				// depend gets only the root prefix, while case_name gets the root-plus-child
				// prefix.
				pstmt.setString(2,rootStr);
				pstmt.setString(3,set.getRunName());
				pstmt.setString(4,values[1]);
				pstmt.addBatch();
				count++;
				if(count % 100 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			logger.info(new StringBuilder(toSetDep).append("正在完毕！").toString());
			
			//copy allcase_set_io
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			logger.info(new StringBuilder(fromSetIO).append("正在复制！").toString());
			sqlstr.append("insert into ").append(toSetIO);
			sqlstr.append(" select ");
			sqlstr.append("project_id,type,concat(?,name),concat(?,assign),");
			sqlstr.append("value,description,state,set_name,?");
			sqlstr.append(",sequence");
			sqlstr.append(" from ").append(fromSetIO);
			sqlstr.append(" where project_Id=").append(projectId);
			// Rows of io type 5 are not copied, and the source sequence column is carried over
			// instead of a literal 0.
			sqlstr.append(" and type<> ").append(5);
			sqlstr.append(" and set_name = ?");
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] values:tableNameList){
				pstmt.setString(1,rootStr.concat(values[0]).concat("#"));
				// Unlike the dependency copy, both name and assign get the root-plus-child prefix
				// here.
				pstmt.setString(2,rootStr.concat(values[0]).concat("#"));
				pstmt.setString(3,set.getRunName());
				pstmt.setString(4,values[1]);
				pstmt.addBatch();
				count++;
				if(count % 100 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			logger.info(new StringBuilder(fromSetIO).append("正在完毕！").toString());
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// The Statement passed in is not closed here; initAllrunSet closes it.
			if(rset!=null){
				rset.close();
			}
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}
	/**
	 * Appends the case name plus "#" to sb, or nothing when set is null.
	 */
	private void getRootString(AbstractCase set,StringBuffer sb){
		if(set == null){
			return;
		}
		sb.append(new StringBuilder(String.valueOf(set.getName())).append("#").toString());
	}
	/**
	 * 抽出所有的用例和测试集
	 * @param setList
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public void getAllRunCase(List<TestSet> setList,Integer projectId,Connection conn) throws SQLException{
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			String database = setDatabase(projectId);
			String toSet = new StringBuilder().append(database).append(".allrun_set").toString();
			int type = 2;
			// Takes the run name from the first set and uses it for every set, so setList must not
			// be empty.
			String runName = setList.get(0).getRunName();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname,flag ");
			sqlstr.append("from ").append(toSet).append(" where runname = ").append("?");
			sqlstr.append(" and set_name=?");
			sqlstr.append(" and case_state=0 and case_Name like '?#%'"); 
			sqlstr.append(" and project_id=").append(projectId);
			// Rows come sorted by wl_action, which sets the order cases are added to each set.
			sqlstr.append(" order by wl_action");
			try {
				pstmt = conn.prepareStatement(sqlstr.toString());
				// One prepared statement is rebound for each set, with set_name matched against
				// set.getName().
				for(TestSet set:setList){
					pstmt.setString(1,runName);
					pstmt.setString(2,set.getName());
					rset = pstmt.executeQuery();
					// i counts the rows read for this set and becomes its ready case count.
					int i = 0;
					while(rset!= null&&rset.next()){
						i++;
						String name = rset.getString(1);
						String clazz = rset.getString(2);
						type = rset.getInt(3);
						String role = rset.getString(4);
						String data = rset.getString(5);
						String tablename = rset.getString(6);
						int wlAction = rset.getInt(7);
						String wlCases = rset.getString(8);
						String setName = rset.getString(9);
						String runname = rset.getString(10);
						// The flag column is read as the component id.
						int comId = rset.getInt(11);
						AbstractCase testcase = null;
						// Type 2 rows become ComponentTreeNode objects with that component id; all
						// others become child TestSets of set, with type 0 marked "allcase_set",
						// type 1 marked "allset_set", and any other type left without a typeTest.
						if(type == 2) {
							testcase = new ComponentTreeNode(name);
							testcase.setFk_com_id(comId);
						}
						else {
							testcase = new TestSet(set,name,clazz,role,data);
							((TestSet)testcase).setTableName(tablename);
							((TestSet)testcase).setRunName(runname);
							if(type == 0){
								((TestSet)testcase).setTypeTest("allcase_set");
							}else if(type == 1){
								((TestSet)testcase).setTypeTest("allset_set");
							}
						}
						// The data column fills both the data name and the script name.
						testcase.setType(type);
						testcase.setClazz(clazz);
						testcase.setRole(role);
						testcase.setDataName(data);
						testcase.setScriptName(data);
						testcase.setWlAction(wlAction);
						testcase.addWlCases(wlCases);
						testcase.setSetName(setName);
						set.addCase(testcase);
					}
					// Set after all of this set's rows have been added, including when there were
					// none.
					set.setReadyCaseCount(i);
					set.setInitialized(true);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				logger.error(new StringBuilder("logstr:").append(sqlstr.toString()).toString());
				throw ex;
			} finally {
				// Only the last result set and the prepared statement are closed; the connection
				// stays with the caller.
				closeSession(rset,pstmt,null,null);
			}
	}
}
