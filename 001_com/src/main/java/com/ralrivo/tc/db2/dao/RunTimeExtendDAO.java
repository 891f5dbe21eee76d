/*
 * Copies a test set's definition into the run tables so it can execute under a run name, then
 * reads it back as case objects. CopyDataForRun turns autocommit off and calls initAllrunSet
 * before a single commit, so the inserts of both copy methods are committed together.
 * initAllrunSet copies the set's own rows from allset_set and its _dep and _io tables into
 * allrun_set, allrun_set_dep and allrun_set_io. It prefixes names with "setName#" and stamps each
 * row with the run name. initAllRunCase then copies each member case's rows from the allcase_set
 * tables, using the longer prefix "setName#caseName#". getAllRunCase reads the copied allrun_set
 * rows for each set and adds the built cases to it.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.IRunTimeExtendDAO;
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

public class RunTimeExtendDAO extends com.ralrivo.tc.dao.UserInfoDAO implements IRunTimeExtendDAO{
	static Logger logger = Logger.getLogger(RunTimeExtendDAO.class);
	/**
	 * 复制测试集数据到运行表
     * @exception SQLException
     */
   public void CopyDataForRun(TestSet set,Integer projectId)throws SQLException{
   	Session session = null;
	   Connection conn = null;
	   try{
		   session = openSession();
		   conn = session.connection();
		   // With autocommit off, nothing is committed until the commit below. If an SQLException
		   // escapes initAllrunSet, commit is skipped and the exception is rethrown after
		   // printing.
		   conn.setAutoCommit(false);
		   this.initAllrunSet(set, projectId, conn);
		   conn.commit();
	   }catch(SQLException ex){
	   	ex.printStackTrace();
		   throw ex;
	   }finally{
		   closeSession(null,null,conn,session);
	   }
   }

	/**
	 * Leaves rootStr empty when set is null, otherwise "name#". The statement created here is
	 * passed on to initAllRunCase and closed in this method's finally block.
	 */
	public void initAllrunSet(TestSet set, Integer projectId, Connection conn) throws SQLException {
		Statement stmt = conn.createStatement();
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		StringBuffer rootStr = new StringBuffer();
		getRootString(set,rootStr);
		String database = setDatabase(projectId);
		// Source tables are the allset_set family and targets the allrun_set family, all qualified
		// by the project's database name.
		String fromSet = new StringBuilder(String.valueOf(database)).append(".allset_set").toString();
		String fromSetDep = new StringBuilder(String.valueOf(fromSet)).append("_dep").toString();
		String fromSetIO = new StringBuilder(String.valueOf(fromSet)).append("_io").toString();
		String toSet = new StringBuilder(String.valueOf(database)).append(".allrun_set").toString();
		String toSetDep = new StringBuilder(String.valueOf(database)).append(".allrun_set_dep").toString();
		String toSetIO = new StringBuilder(String.valueOf(database)).append(".allrun_set_io").toString();
		try {
			// Copies the set's rows with case_name prefixed by rootStr, so set "Login" and case
			// "c1" become "Login#c1". A literal 0 and the run name fill two columns, and set_name
			// is matched against set.getTableName().
			sqlstr.append("insert into ").append(toSet)
					.append(" select project_Id,concat(?,case_name),case_clazz,case_type," +
							"case_role,case_data,table_name,wl_action,wl_case,version,description,0,set_name,?")
							.append(",flag").append(" from ").append(fromSet).append(" where set_name=?")
							.append(" and project_Id=").append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, set.getRunName());
			pstmt.setString(3, set.getTableName());
			pstmt.execute();
			pstmt.close();

			sqlstr.delete(0, sqlstr.length());
			// Both case_name and depend get the same prefix, so dependency references keep
			// pointing at the renamed run cases.
			sqlstr.append("insert into ").append(toSetDep)
					.append(" select project_id,concat(?,case_name),concat(?,depend),depend_state,set_name,?")
					.append(" from ").append(fromSetDep).append(" where set_name = ?")
					.append(" and project_Id=").append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();

			sqlstr.delete(0, sqlstr.length());
			// IO rows get the prefix on name and assign, and a literal 0 fills the last column.
			sqlstr.append("insert into ").append(toSetIO)
					.append(" select project_id,type,concat(?,name),concat(?,assign),value,description,state,set_name,?")
					.append(",0").append(" from ").append(fromSetIO)
					.append(" where set_name=?").append(" and project_Id=").append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();

			// Member cases are copied after the set's own rows, on the same connection and
			// therefore in the same uncommitted transaction.
			this.initAllRunCase(set, projectId, stmt, rootStr.toString(), conn);
		}catch (SQLException ex) {
			Log.error("sqlstr:" + sqlstr.toString());
			ex.printStackTrace();
			throw ex;
		}finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * 初始化run测试集case及其IO端子
	 * @throws SQLException 
	 */
	private void initAllRunCase(TestSet set,Integer projectId,Statement stmt
			,String rootStr,Connection conn) throws SQLException {
		ResultSet rset = null;
		PreparedStatement pstmt  = null;
		StringBuffer sqlstr = new StringBuffer();
		String database = setDatabase(projectId);
		// Reads from the allcase_set family but writes into the same run tables that initAllrunSet
		// fills.
		String fromSet = new StringBuilder(String.valueOf(database)).append(".allcase_set").toString();
		String fromSetDep = new StringBuilder(String.valueOf(fromSet)).append("_dep").toString();
		String fromSetIO = new StringBuilder(String.valueOf(fromSet)).append("_io").toString();
		String toSet = new StringBuilder(String.valueOf(database)).append(".allrun_set").toString();
		String toSetDep = new StringBuilder(String.valueOf(database)).append(".allrun_set_dep").toString();
		String toSetIO = new StringBuilder(String.valueOf(database)).append(".allrun_set_io").toString();
		try{
			List<String[]> tableNameList = new ArrayList<String[]>();
			// Collects trimmed (case_name, table_name) pairs of the set's rows; each pair later
			// drives one batched insert per target table.
			sqlstr.append("select case_name,table_name from ").append(database).append(".allset_set where set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getTableName());
			rset = pstmt.executeQuery();
			while(rset.next()){
				tableNameList.add(new String[]{rset.getString(1).trim(),rset.getString(2).trim()});
			}
			rset.close();
			// Nulling rset after closing it means the finally block only closes a result set left
			// open by an earlier failure.
			rset = null;
			pstmt.close();
			int count = 0;
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("insert into ").append(toSet)
					.append(" select project_Id,concat(?,case_name),case_clazz,case_type," +
							"case_role,case_data,table_name,wl_action,wl_case,version,description,0,set_name,?")
							.append(",fk_com_id")
							.append(" from ").append(fromSet).append(" where project_Id=").append(projectId)
							.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] values : tableNameList){
				// The member prefix is rootStr + caseName + "#", e.g. "Login#" + "c1" + "#" =
				// "Login#c1#". The third parameter selects the member's rows by matching its
				// table_name against set_name.
				pstmt.setString(1,rootStr.concat(values[0]).concat("#"));
				pstmt.setString(2, set.getRunName());
				pstmt.setString(3, values[1]);
				pstmt.addBatch();
				count ++;
				// Flushes every 100 additions and sends the remainder after the loop; 250 members
				// flush at 100 and 200, then 50 at the end.
				if(count % 100 == 0){
					pstmt.executeBatch();
				};
			}
			pstmt.executeBatch();
			pstmt.close();
			
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("insert into ").append(toSetDep)
					.append(" select project_id,concat(?,case_name),concat(?,depend),depend_state,set_name,?")
					.append(" from ").append(fromSetDep).append(" where project_Id=").append(projectId)
					.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] values : tableNameList){
				pstmt.setString(1,rootStr.concat(values[0]).concat("#"));
				// Here depend gets only the set prefix rootStr, while case_name gets the longer
				// member prefix.
				pstmt.setString(2, rootStr);
				pstmt.setString(3, set.getRunName());
				pstmt.setString(4, values[1]);
				pstmt.addBatch();
				count ++;
				if(count % 100 == 0){
					pstmt.executeBatch();
				};
			}
			pstmt.executeBatch();
			
			count = 0;
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("insert into ").append(toSetIO)
					.append(" select project_id,type,concat(?,name),concat(?,assign),value,description,state,set_name,?")
					.append(",sequence")
					.append(" from ").append(fromSetIO).append(" where project_Id=").append(projectId).append(" and type<> ")
					.append(5)
					.append(" and set_name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(String[] values : tableNameList){
				pstmt.setString(1,rootStr.concat(values[0]).concat("#"));
				pstmt.setString(2,rootStr.concat(values[0]).concat("#"));
				pstmt.setString(3, set.getRunName());
				pstmt.setString(4, values[1]);
				pstmt.addBatch();
				count ++;
				// Flushes every 50 additions and resets the counter; the remaining rows are sent
				// after the loop.
				if(count % 50 == 0){
					pstmt.executeBatch();
					count = 0;
				};
			}
			pstmt.executeBatch();
			pstmt.close();
		}catch(SQLException ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			if(rset != null)
				rset.close();
			if(pstmt != null)
				pstmt.close();
		}
	}
	
	/**
	 * 获取set的rootName
	 * @param set
	 * @param sb
	 */
	private void getRootString(AbstractCase set,StringBuffer sb){
		if(set == null)
			return;
		sb.append(set.getName()).append("#");
	}
	/**
	 * 读取table中case的信息
	 * @param setList
	 * @param projectId
	 * @param conn
	 */
	public void getAllRunCase(List<TestSet> setList, Integer projectId,
			Connection conn) 
		throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// setList must be non-empty because get(0) supplies the run name used for every set's
		// query.
		String database = setDatabase(projectId);
		String toSet = new StringBuilder(String.valueOf(database)).append(".allrun_set").toString();
		int type = 2;
		String runName = setList.get(0).getRunName();
		StringBuffer sqlstr = new StringBuffer();
		// Filters by run name, set name, case_state 0 and project, ordered by wl_action so cases
		// are added in action order. Only the first two ? are parameters; the one inside the
		// quoted LIKE pattern is literal text.
		sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case," +
				"set_name,runname,flag from ").append(toSet).append(" where runname = ?")
			  .append(" and set_name=? and case_state=0 and case_Name like '?#%' and project_id=").append(projectId)
			  .append(" order by wl_action");
		try{
			pstmt = conn.prepareStatement(sqlstr.toString());
			for(TestSet set : setList){
				pstmt.setString(1, runName);
				pstmt.setString(2, set.getName());
				rset = pstmt.executeQuery() ;
				int i = 0;
				while((rset != null)&&(rset.next())){
					i++;
					String name = rset.getString(1);
					String clazz = rset.getString(2);
					type = rset.getInt(3);
					String role1 = rset.getString(4);
					String data = rset.getString(5);
					String tablename = rset.getString(6);
					int wlAction = rset.getInt(7);
					String wlCases = rset.getString(8);
					String setName = rset.getString(9);
					String runname = rset.getString(10);
					int comId = rset.getInt(11);
					AbstractCase testcase = null;
					// Type 2 rows become ComponentTreeNode objects, taking their component id from
					// the flag column. Type 0 rows become TestSet with typeTest "allcase_set" and
					// type 1 rows TestSet with "allset_set". Any other type becomes a TestSet with
					// no typeTest set.
					if(type == 2){
				 		testcase = new ComponentTreeNode(name);
				 		testcase.setFk_com_id(comId);
					}else{
						testcase = new TestSet(set,name,clazz,role1,data);
						((TestSet)testcase).setTableName(tablename);
						((TestSet)testcase).setRunName(runname);
						if (type == 0)
							((TestSet)testcase).setTypeTest("allcase_set");
						else if(type == 1)
							((TestSet)testcase).setTypeTest("allset_set");
					}
					testcase.setType(type);
				 	testcase.setClazz(clazz);
					testcase.setRole(role1);
					testcase.setDataName(data);
					// The case_data value is used as both the data name and the script name.
					testcase.setScriptName(data);
					testcase.setWlAction(wlAction);
					testcase.addWlCases(wlCases);
					testcase.setSetName(setName);
					set.addCase(testcase);
				}
				// The ready count equals the rows read for this set, and the set is marked
				// initialized even when that count is zero.
				set.setReadyCaseCount(i);
				set.setInitialized(true);
			}
			return ;
		}catch(SQLException ex){
			ex.printStackTrace();
			logger.error("logstr:" + sqlstr.toString());
			throw ex;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}

}
