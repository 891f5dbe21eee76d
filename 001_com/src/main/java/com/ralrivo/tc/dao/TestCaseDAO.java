/*
 * Reads and writes the test-case catalogue in the table named by allTableName and its companion
 * tables: per-set component rows (…_set), their dependencies (…_set_dep) and argument rows
 * (…_set_io), manualcase steps, scene and requirement links, auditor assignments and uploaded
 * files on disk. Most operations come in pairs. One takes the caller's Connection and mostly
 * leaves commit and close to the caller. An overload taking only the project id opens a connection
 * from the inherited session, delegates, commits where it writes, and closes it. Most failures are
 * printed and become an empty or false result, while structural edits rethrow.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO {
	
	private String sourceDB;
	/**
	 * Schema name that getCasesCount puts in front of the set table name, so schema rt and set tmp
	 * query rt.tmp.
	 */
	private String runtimeDB;
	
	/**
	 * Fixes allTableName to ALLCASE. Many statements build their table names from it by appending
	 * _set, _set_dep or _set_io, while others name the lowercase allcase tables literally. The
	 * inherited logger is replaced so log lines carry this class as their category.
	 */
	public TestCaseDAO() throws Exception 
	{
		super();
		log = Logger.getLogger(TestCaseDAO.class);
		allTableName = "ALLCASE";
	}

	@Override
	public void setProjectId(String projectId) {
		
		
	}
	
	@Override
	public void setUserName(String userName) {
		
		
	}
	/**
	 * Counts the non-null case_name values in the set table given by tempSet, qualified with
	 * runtimeDB. A SQLException is printed and yields 0. The projectId argument takes no part in
	 * the query.
	 */
	public int getCasesCount(
			String tempSet,
			Connection conn,String projectId) {
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			stmt = conn.createStatement();
			tempSet = runtimeDB + "."+tempSet;
			sqlstr = "select count(case_name) from "+tempSet ;
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			return rset.getInt(0);
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try { stmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
		return 0;
	}
	
	/**
	 * Loads a case set and its component steps into a TestSet. First the catalogue row for table
	 * is looked up to fill table name, version and scene id. Then the set's rows are read from the
	 * allTableName_set table, left-joined to component for module name and runner id, and each
	 * becomes a ComponentTreeNode child. Returns null when name is null or no table name can be
	 * determined. On a SQLException the error is shown in a dialog and the partly filled set is
	 * returned.
	 */
	public TestSet fillTestCase(String name, String table, TestSet set,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sqlstr = new StringBuffer();
		
		// A null name returns before any query and leaves a caller-supplied set unchanged.
		if (name == null ) {
			return null;
		}
		
		TestSet testSet = null;
		
		// Reusing the caller's set keeps whatever else it holds. Its case list is cleared further
		// down before refilling.
		if (set != null) {
			testSet = set;
		} else {
			testSet = new TestSet();
		}
		
		testSet.setName(name);
		
		try{
			// set version from allcase
			sqlstr.append("SELECT TABLE_NAME,VERSION,FK_SCENE_ID FROM")
				  .append(" ")
				  .append(allTableName)
				  .append(" WHERE project_id ="+Integer.parseInt(projectId)+" and " )
				  .append("TABLE_NAME=?");
			// The project id is parsed into the SQL text; only the table name is bound as a
			// parameter.
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, table);
			rs = stmt.executeQuery();
			// Without a matching catalogue row, table keeps the argument value. A non-blank
			// argument therefore still goes on to load components for that name, while version and
			// scene id are not assigned.
			if (rs!=null && rs.next()) {
				table = rs.getString(1);
				testSet.setTableName(table);
				testSet.setVersion(rs.getString(2));
				testSet.setFk_scene_id(rs.getInt(3));
				rs.close();
			}
					
			// A null or whitespace-only table name ends the method with null before the second
			// query. By then a reused set has already had its name changed.
			if (table == null || table.trim().equals("")) {
				return null;
			}
			// typeTest becomes ALLCASE_set. Later edits of this set use it as the step table and
			// append _dep or _io for the companion tables: addComponentToCase, both
			// updateComponentInCase overloads, removeComponentInCase and returnComponentDep.
			testSet.setTypeTest(allTableName+"_set");
			testSet.setSetName(table);
			
			sqlstr.delete(0,sqlstr.length()) ;
			// Clearing the cases first keeps a second fill of the same set from duplicating its
			// steps.
			testSet.removeAllCases();
			// Rows are ordered by wl_action, then case_type and case_name, so steps come out by
			// execution position. The left join keeps steps whose fk_com_id has no component row;
			// their protype and runnerid columns come back null.
			sqlstr.append("SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data,a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver,b.runnerid runnerid,b.scriptname,a.fk_com_id FROM ")
				.append(testSet.getTypeTest()).append(" a left join component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id")
				.append(" where a.project_id=").append(Integer.parseInt(projectId)).append(" and set_Name=?")
				.append(" order by wl_action,case_type,case_name");
				
			log.info("sql:"+sqlstr.toString());
			// The first statement is closed here because the variable is reassigned, and the
			// finally block only sees the second one.
			stmt.close();
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, testSet.getSetName());
			rs = stmt.executeQuery();

			// Each row becomes a ComponentTreeNode of type 2 whose parent is the set. Its wlcase
			// text is added through addWlCases.
			while (rs != null && rs.next()) {
				AbstractCase tcase = new ComponentTreeNode(rs.getString("name"));
				tcase.setParent(testSet);
				tcase.setType(2);
				
				tcase.setClazz(rs.getString("protype"));
				tcase.setRole(rs.getString("role"));
				tcase.setWlAction(rs.getInt("wlaction"));
				tcase.setDataName(rs.getString("data"));
				tcase.addWlCases(rs.getString("wlcase"));
				tcase.setVersion(rs.getString("ver"));
				tcase.setDescription(rs.getString("descrp"));
				// JDBC getInt returns 0 for a SQL NULL. A step with no joined component, or with
				// runner id 0, therefore gets WLType -1, while runner id 3 stays 3.
				tcase.setWLType(rs.getInt("runnerid")==0?-1:rs.getInt("runnerid"));
				tcase.setFk_com_id(rs.getInt("fk_com_id"));
				testSet.addCase(tcase);
			}			
			return testSet;
		} catch (SQLException se) {
			se.printStackTrace();
			// A failed query is reported in a modal Swing dialog with no parent window. Execution
			// then falls through to return the partly filled set.
			JOptionPane.showConfirmDialog(null,
					"Query Failed\n\n" + se.getLocalizedMessage(), "Error",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} finally {
			try {rs.close();} catch (Exception e) {}
			try {stmt.close(); } catch (Exception e) {}
			
		}
		return testSet;
	}
	/**
	 * 根据需求Id，初始化用例列表
	 * @param id 需求Id
	 * @param flag 0返回用例节点，1返回用例名称及执行状态
	 */
	public Vector initCaseList(int id,int flag,Connection conn,String projectId) {
		// Returns requirement-linked cases in one of two shapes chosen by flag. Flag 0 gives one
		// TestSet per allcase row whose RQID equals id. Flag 1 gives alternating entries of case
		// name and state label. Any other flag returns an empty Vector. Every exception is
		// swallowed silently, and whatever was collected so far is returned.
		Vector vector = new Vector();
		Statement stmt = null;
		ResultSet rset = null;
		
		try{
				// Labels are indexed by the state stored in allrun_caselog, and index 0 also
				// serves cases with no recorded run. Indices 1 and 5 carry the same label as index
				// 0. A state outside 0 to 5 throws, and the silent catch turns that into a
				// truncated result.
				String[] state_names={"未执行","未执行","执行成功","执行失败","校验错误","未执行"};
				Map<String,Integer> map_casestate = new HashMap<String, Integer>();				
				stmt = conn.createStatement();
				//读取用例状态以及执行结果
				String exeStr = "SELECT c.case_clazz,c.state FROM allrun a, allrun_caselog c where a.project_id = c.project_id and a.runtimetable = c.runname and c.type=0 order by a.finish asc";
				// Rows arrive in ascending finish order and put() overwrites, so a case run twice
				// keeps the state of the run that finished last. Only type 0 log rows are read,
				// and each is matched to a case by comparing case_clazz text with the allcase
				// name.
				log.info(exeStr);
				rset = stmt.executeQuery(exeStr);
				while(rset.next())
				{
					String caseName = rset.getString(1);
					int caseState = rset.getInt(2);
					map_casestate.put(caseName, caseState);
					
				}
				
			//flag=0：返回用例节点；flag=1：返回用例名称及其执行状态
			 exeStr = "select * from allcase where project_id="+Integer.parseInt(projectId)+" and RQID = "
					+ id;
			log.info(exeStr);
			// Under JDBC rules, running a new query on the same Statement closes the previous
			// ResultSet. The state map must therefore be fully built before this line.
			rset = stmt.executeQuery(exeStr);
			if(flag==0)
			{
				while (rset.next()) {
					TestSet node = new TestSet(rset.getString("group_name"), rset
							.getString("name"), rset.getString(
							"table_name"));
					node.setDescription(rset.getString("description"));
					vector.add(node);
				}
			}
			// For example, case x with state 2 and case y with no run give [x, state_names[2], y,
			// state_names[0]].
			if(flag==1)
			{
				while (rset.next()) {
					String caseName =  rset.getString("name");
					vector.add(caseName);
					Integer state = map_casestate.get(caseName);
					//如果用例还未执行，则显示未执行
					if(state==null){
						vector.add(state_names[0]);						
						continue;
					}						
					int st = state.intValue();
					vector.add(state_names[st]);
				}
			}

			

			return vector;			
			
		}catch(Exception e)
		{
			
		}finally{
			// Closing the Statement also closes its current ResultSet, so rset needs no separate
			// close.
			try { stmt.close(); } catch (Exception e) {}
		}
		return vector;
	}
	/**
	 * 新增场景中的用例
	 * @param tablename
	 * @param casename
	 * @param sceneId
	 * @param conn
	 * @param projectId
	 */
	public void addCaseBySceneId(String tablename,String casename,Integer sceneId, Connection conn,Integer projectId) {
		// Inserts the link between a scene and a case. projectId and sceneId are concatenated as
		// text, so a null Integer becomes the literal null in the SQL. The statement is logged
		// only after it succeeds. Failures are logged and swallowed, and nothing is committed
		// here.
		PreparedStatement stmt = null;
		
		try{  
			StringBuffer sbSQL = new StringBuffer();
			
			sbSQL.append("insert into tc_scene_case( project_id,scene_id,case_table_name,case_name)");
			sbSQL.append(" values (").append(projectId);
			sbSQL.append(",").append(sceneId);
			sbSQL.append(",?,?)");
			
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setString(1, tablename);
			stmt.setString(2, casename);
			stmt.executeUpdate();
			log.info(sbSQL.toString());
			//即使失败也不影响
			}catch(Exception ex){
				log.error("addCaseBySceneId 新增场景关联用例" + ex.getMessage());
				ex.printStackTrace();
			}finally{
				try{ if(stmt!=null) stmt.close();}catch(Exception ex){}
			}			
	}
	/**
	 * 新增场景中的用例时，修改其覆盖度为已覆盖。
	 * @param conn
	 * @param projectId
	 * @param sceneId
	 * @return
	 */
	public boolean updateReqCoverage(Connection conn,Integer projectId,Integer sceneId) {
		// Marks as covered (covered = 1) every requirement of the project that is linked to the
		// scene through tc_req_scene.pk_id. Returns false only when an exception is thrown,
		// including a null projectId or sceneId failing to unbox in setInt. Otherwise it returns
		// true, even when no requirement row changed.
		PreparedStatement pst = null;
		boolean result=false;
		try{  
			StringBuffer sbSQL = new StringBuffer();
			
			sbSQL.append(" update requirement set covered = ? where project_id = ? and rqId in  ");
			sbSQL.append(" ( select fk_req_id from tc_req_scene where project_id =? and pk_id =?)  ");
						
			pst = conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, 1);
			pst.setInt(2, projectId);
			pst.setInt(3, projectId);
			pst.setInt(4, sceneId);
			if(pst.executeUpdate() > 0){
				result = true;
			}
		//即使失败也不影响
		}catch(Exception ex){
			log.error("updateReqCoverage 修改覆盖度 1" + ex.getMessage());
			ex.printStackTrace();
			return false;
		}finally{
			try{ if(pst!=null) pst.close();}catch(Exception ex){}
		}	
		return true;
	}
	
	/**
	 * 删除场景中的用例
	 * @param tableName
	 * @param projectid
	 * @param sceneId
	 * @param conn
	 * @return
	 */
	public boolean deleteCaseBySceneId(String tableName,String projectid,int sceneId, Connection conn) {
		// Removes the link rows between one scene and one case table. Any exception, including a
		// non-numeric projectid, is logged and turns into false. A delete that matches nothing
		// still returns true.
		PreparedStatement stmt = null;
		
		try{
			String deleteStr = null;
			
			deleteStr = "delete from tc_scene_case where project_id="+Integer.parseInt(projectid)+" and scene_id="+sceneId+" and case_table_name=?";
			log.info(deleteStr);
			//数据库操作开始
			stmt = conn.prepareStatement(deleteStr);
			stmt.setString(1, tableName);
			stmt.execute();
			
		}catch(Exception ex){
			log.error("deleteCaseByRq 删除场景关联用例" + ex.getMessage());
			ex.printStackTrace();
			return false;
		}finally{
			try{ if(stmt!=null) stmt.close();}catch(Exception ex){}
		}
		
		return true;
	}
	
	/**
	 * Detaches every project case with the given name from its requirement by writing -1 into
	 * rqid, sent as the quoted text '-1'. Errors are printed and swallowed, and nothing is
	 * committed here; the projectId-only overload commits.
	 */
	public void deleteRqid(String casename,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		
		try{
			String updateStr=null;
			int id =-1;//将用例的关联需求的Id设置为-1
			//更新RQID字段
			updateStr = "update allcase set rqid = "+"'"+id+"'"+" where project_id="+Integer.parseInt(projectId)+" and name = ?";			
			log.info(updateStr);
			stmt = conn.prepareStatement(updateStr);
			stmt.setString(1, casename);
			stmt.executeUpdate();
			
		}catch(Exception se){
			se.printStackTrace();
			return;
		}finally{
			try { stmt.close(); } catch (Exception e) {}
		}
	}
	/**
	 * Copies every step row of sourceSetName into targetSetName within allCase_set, keeping
	 * project, wl_action order and component link. The result is execute()'s flag, which is true
	 * only when the first result is a result set. For this INSERT ... SELECT it is therefore false
	 * after a successful copy as well as after a printed failure.
	 */
	public boolean copyCaseDepend(String targetSetName,String sourceSetName,Connection conn,int projectId)throws Exception{
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("insert into allCase_set ");
			sqlSb.append(" (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
			sqlSb.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ");
			sqlSb.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			sqlSb.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ");
			sqlSb.append(" from allCase_set a  ");
			sqlSb.append(" where a.project_id = ?");
			sqlSb.append(" and a.set_Name = ? ");
			
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			ret = pstmt.execute();
		} catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try { 
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}

		}
		return ret;
	}
	/**
	 * Copies the argument rows of sourceSetName into targetSetName. The join to allcase keeps only
	 * source rows whose set_name matches some catalogue table_name, so the arguments of a set
	 * without a catalogue row are not copied. The returned execute() flag follows the same rule as
	 * in copyCaseDepend.
	 */
	public boolean copyCaseIO(String targetSetName,String sourceSetName,Connection conn,int projectId)throws Exception{
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("insert into allcase_set_io ");
			sqlSb.append(" (project_id,type,name,assign,value,state,set_name) ");
			sqlSb.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allcase_set_io a,allcase b ");
			sqlSb.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sqlSb.append(" and  a.project_id  = ? and a.set_name = ?  ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			ret = pstmt.execute();
		} catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try { 
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}

		}
		return ret;
	}
	/**
	 * Copies the manual steps stored under sourceSetName as table_name and writes targetGroup into
	 * the copies' table_name. Sequence, text, expected result, precondition, creation and audit
	 * fields are carried over unchanged. Failures are printed, and the return value follows
	 * execute() as in copyCaseDepend.
	 */
	public boolean copyManualCase(String targetGroup,String targetName,String sourceSetName,Connection conn,int projectId)throws Exception{
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("insert into manualcase ");
			sqlSb.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ");
			sqlSb.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ");
			sqlSb.append(" manualcase m where m.project_id  = ? and m.table_name = ?  ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetGroup);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			ret = pstmt.execute();
		} catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try { 
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}

		}
		return ret;
	}
	
	/**
	 * Copies one catalogue row, found by its table_name, as a new row with the given pk_id, name
	 * and table name, placed under the folder whose pk_id is targetGroup. The folder's group_name
	 * is looked up first and written into the copy; if no folder matches, the copy gets an empty
	 * group_name. Scene, requirement, version, validity flag, level and creation data come from
	 * the source row. Errors are printed, not thrown.
	 */
	public void copyLeaf(int pk_id,int targetGroup,String targetName,String targetTable,String sourceTable,Connection conn,int projectid)throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlSb = null;
		String groupName = "";
		try{
			sqlSb = new StringBuffer();
			sqlSb.append("select group_name from allcase where pk_id = ? and project_id=?");
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setInt(1, targetGroup);
			pstmt.setInt(2, projectid);
			rset = pstmt.executeQuery();
			if(rset.next())
				groupName = rset.getString(1);
			sqlSb.delete(0, sqlSb.length());
			sqlSb.append("insert into allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level)");
			sqlSb.append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level from allcase s");
			sqlSb.append(" where s.project_Id = ? and s.table_name = ? ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setInt(1, pk_id);//pk_id
			pstmt.setString(2, groupName);//group_name,
			pstmt.setString(3, targetName);//name,
			pstmt.setString(4, targetTable);//table_name,
			pstmt.setInt(5, targetGroup);//parent_id
			pstmt.setInt(6, projectid);//project_Id
			pstmt.setString(7, sourceTable);//源用例的table_name
			
			pstmt.execute();
			
		} catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try { 
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}

		}
	}
	
	/**
	 * 根据需求id查询需求已覆盖的用例
	 * @param v 需求覆盖用例的集合
	 * @return 用例节点集合
	 */
	public Vector getCaseByRqid(Vector v,Connection conn,Integer projectId){
		// Collects the cases linked to any requirement named in v. Each entry holds an id between
		// an underscore and an arrow, so "REQ_12->login" yields 12. An entry without an
		// underscore, such as "7->x", yields 7 because indexOf returns -1. An entry lacking ->
		// throws, and the catch prints it before an empty vector is returned.
		Vector returnVector=new Vector();			
		Statement stmt = null;
		ResultSet rset = null;	
		
		try{
			String exeStr = null;
			String rqid = "";
			List<String> ids = new ArrayList<String>();
			for(int i=0;i<v.size();i++){
				String combinStr = (String)v.elementAt(i);
				String id = combinStr.substring(combinStr.indexOf("_")+1, combinStr.indexOf("->"));
				ids.add(id);
				// One placeholder is added per entry, so three entries give ?,?,?, bound in the
				// same order below.
				if(i==0)
					rqid = "?";
				else if(i>0)
					rqid = rqid +",?";
			}
			// GROUP BY caseName gives one row per case name, so a case linked to several of the
			// requirements appears once.
			exeStr = "select * from requirement_Case where projectid=" + projectId + " and reqid in (" + rqid+") group by caseName";
			log.info(exeStr);
			PreparedStatement pstmt = conn.prepareStatement(exeStr);
			stmt = pstmt;
			for(int i=0;i<ids.size();i++){
				pstmt.setString(i+1, ids.get(i));
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				TestSet node = new TestSet();
				node.setName(rset.getString("caseName"));
				node.setTableName(rset.getString("caseTableName"));
				
				node.setType(0);
				returnVector.add(node);
			}			
		}catch(Exception se){
			se.printStackTrace();
			
		}finally{
			// stmt aliases the prepared statement, so this close releases it and its result set.
			try{ stmt.close(); } catch (Exception e) {}
		}
		return returnVector;	
	}
	
	/**
	 * 根据场景id得到用例id
	 * @param sceneId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public Vector<Integer> getCaseTableNameBySceneId(int sceneId,Connection conn,String projectid) throws SQLException{
		// Returns the case_id of each tc_scene_case row for the scene, in result order. A
		// non-numeric projectid throws NumberFormatException from Integer.valueOf. SQL errors
		// propagate after the result set and statement are closed.
		Statement stmt = null;
		ResultSet rset = null;
		Integer projectId = Integer.valueOf(projectid);
		
		Vector<Integer> v_tableName=new Vector<Integer>();	
		try{
			stmt =  conn.createStatement();
			
			String exeStr = "select case_table_name,case_id from tc_scene_case where project_id="+projectId+" and scene_id =" + sceneId;
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while(rset.next()){
				v_tableName.add(rset.getInt("case_id"));
			}			
			return v_tableName;
		}finally{
			if(rset!=null) rset.close();
			if(stmt!=null) stmt.close();
		}			
	}	
	
	/**
	 * Same grouping as getAllNode, with an empty filter.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn,String projectId) throws Exception{
		return getAllNode(conn,"",projectId);
	}
	
	/**
	 * Builds an insertion-ordered map from each group to its cases. Rows are sorted by group_name
	 * and name. A new SetTreeNode starts whenever group_name changes (ignoring case) and takes its
	 * description from that group's first row. For example, rows (A,x), (A,y), (B,blank) give {A:
	 * [x, y], B: []}, so a group with no named case still appears. Exceptions propagate after the
	 * statements are closed.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn,String qstr,String projectId)throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		
		//即使最后的查询为0的也要保留
		Map<SetTreeNode, Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
		
		try {
			// read out all nodes
			sqlstr.append("select rqid,group_name,name,table_name,description from ")
				  .append(allTableName)
				  .append(" where project_id=")
				  .append(Integer.parseInt(projectId))
				  .append("");
			// An empty qstr adds no filter. Otherwise both group_name and name are matched as
			// substrings, so qstr log binds %log% to both placeholders.
			if(!"".equals(qstr))
				sqlstr.append(" and (group_name like ? or name like ?)");
			sqlstr.append(" order by group_name,name");
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!"".equals(qstr)){
				pstmt.setString(1, "%"+qstr+"%");
				pstmt.setString(2, "%"+qstr+"%");
			}
			
			log.info(sqlstr);
			rset = pstmt.executeQuery();

			int i = 0;
			Vector<TestSet> vg = null;
			String group = "";
			vg = new Vector<TestSet>();
			while(rset.next()) {
				if ("".equals(group) || !group.equalsIgnoreCase(rset.getString(2))) {
					SetTreeNode stn = new SetTreeNode();
					stn.setGroup(rset.getString(2));
					stn.setDescription(rset.getString(5));
					
					vg = new Vector<TestSet>();
					groups.put(stn, vg);
					group = rset.getString(2);
				} 
				
				// A row with a null or empty name marks a group on its own: the group entry exists
				// from the block above, but no TestSet is added.
				if (rset.getString(3) != null && !"".equals(rset.getString(3))) {
					TestSet set = new TestSet(rset.getString(2), rset.getString(3), rset.getString(4));
					set.setDescription(rset.getString(5));
					set.setRqid(rset.getInt(1));
					set.setType(0);
					vg.add(set);
				}
			}
			
			return groups;
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Returns folder and case rows as TestSets keyed "level_pkId", so a level 1 row with pk_id 42
	 * sits under 1_42. With a blank name it lists the direct children of the folder whose pk_id is
	 * group. Otherwise it searches the whole project for names containing name. The result is a
	 * HashMap, so the ORDER BY does not carry over to iteration order. Errors are printed and
	 * leave an empty or partial map.
	 */
	public Map getTreeNodeByGroup(String group, String name, Connection conn, String projectId) {
		Map map = new HashMap();
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		// read out all nodes
		try {
			sqlstr.append("select pk_id,rqid,group_name,name,table_name,description,level from ")
					.append(allTableName)
					.append(" where project_id=")
					.append(Integer.parseInt(projectId))
					.append("");
			// group must parse as an integer here because it is used as parent_id. A blank name
			// with a non-numeric group ends in the catch with an empty map.
			if (StringUtil.checkIsNull(name)) {
				sqlstr.append(" and parent_id = ").append(Integer.parseInt(group));
			} else {
				sqlstr.append(" and (name like ?)");
			}
			getUserDataConditionSqlBuffer(sqlstr,3);
			sqlstr.append(" order by group_name,name");
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			// The name pattern is the only value bound here, so a blank name leaves the statement
			// with no bound parameters.
			if (!StringUtil.checkIsNull(name)) {
				pstmt.setString(1, "%"+name+"%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				TestSet ts = new TestSet();
				ts.setPkId(rSet.getInt(1));
				ts.setGroup(rSet.getString(3));
				ts.setName(rSet.getString(4));
				ts.setTableName(rSet.getString(5));
				ts.setDescription(rSet.getString(6));
				map.put(String.valueOf(rSet.getInt("level"))+"_"+ts.getPkId(),ts);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				if(rSet!=null){
					rSet.close();
				}	
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * Same lookup as getTreeNodeByGroup, limited to rows not bound to a scene, meaning fk_scene_id
	 * is -1 or null.
	 */
	public Map getNoBoundTreeNodeByGroup(String group, String name, Connection conn, String projectId) {
		Map map = new HashMap();
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		// read out all nodes
		try {
			sqlstr.append("select pk_id,group_name,name,table_name,description,level from ")
					.append(allTableName)
					.append(" where project_id=")
					.append(Integer.parseInt(projectId))
					.append("");
			sqlstr.append(" and (fk_scene_id = -1 or fk_scene_id is null)");
			if (StringUtil.checkIsNull(name)) {
				sqlstr.append(" and parent_id = ").append(Integer.parseInt(group));
			} else {
				sqlstr.append(" and (name like ?)");
			}
			getUserDataConditionSqlBuffer(sqlstr,3);
			sqlstr.append(" order by group_name,name");
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!StringUtil.checkIsNull(name)) {
				pstmt.setString(1, "%"+name+"%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				TestSet ts = new TestSet();
				ts.setPkId(rSet.getInt("pk_id"));
				ts.setGroup(rSet.getString(2));
				ts.setName(rSet.getString(3));
				ts.setTableName(rSet.getString(4));
				ts.setDescription(rSet.getString(5));
				map.put(String.valueOf(rSet.getInt("level"))+"_"+ts.getPkId(),ts);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				if(rSet!=null){
					rSet.close();
				}	
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * Builds a tree of TreeNodes: first the rows of the requested group, then children fetched for
	 * each node by its text.
	 */
	public List<TreeNode> getTreeNode(Connection conn, String group, String name, String projectId)
			throws SQLException {
		List<TreeNode> list = this.findByGroup(conn, group, name, projectId);
		return this.get(list,conn,name,projectId);
	}
	
	/**
	 * Walks the list depth-first, querying allcase once per node for rows whose group_name equals
	 * the node's text, and attaches any found as children. The name filter applies at every level,
	 * so a folder whose children do not match shows as having none. The walk assumes group names
	 * form a tree; a name leading back to an ancestor keeps recursing.
	 */
	private List<TreeNode> get(List<TreeNode>list,Connection conn, String name, String projectId) {
		for (TreeNode bean : list) {
			List<TreeNode> list2 = this.findByGroup(conn, bean.getText(), name, projectId);
			if (list2.size() > 0) {
				bean.setChildren(list2);
				bean.setHasChildren(true);
				this.get(list2,conn,name,projectId);
			} else {
				bean.setHasChildren(false);
			}
		}
		return list;
	}
	
	/**
	 * Returns the rows under one group, and a non-blank name narrows them by substring.
	 * Placeholders are numbered in order of appearance. Group G with name lo binds 1=G and 2=%lo%,
	 * while a blank group with name lo binds only 1=%lo%. SQL errors are printed and leave an
	 * empty or partial list.
	 */
	private List<TreeNode> findByGroup(Connection conn, String group, String name, String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			sqlstr.append("select rqid,group_name,name,table_name,description from ")
					.append(allTableName)
					.append(" where project_id=")
					.append(Integer.parseInt(projectId))
					.append("");
			// Top-level rows are stored with the group_name text -1, so a blank group is compared
			// against that literal.
			if (StringUtil.checkIsNull(group)) {
				sqlstr.append(" and group_name = '-1'");
			} else {
				sqlstr.append(" and group_name = ?");
			}
			if (!StringUtil.checkIsNull(name)) {
				sqlstr.append(" and (name like ?)");
			}
			sqlstr.append(" order by group_name,name");
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			int paramIndex = 1;
			if (!StringUtil.checkIsNull(group)) {
				pstmt.setString(paramIndex++, group);
			}
			if (!StringUtil.checkIsNull(name)) {
				pstmt.setString(paramIndex, "%"+name+"%");
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			
			while (rset.next()) {
				TreeNode node = new TreeNode();
				// Case rows use their table_name as id. Folder rows, whose table_name is null,
				// fall back to group_name.
				String id = rset.getString(4) != null ? rset.getString(4) : rset.getString(2);
				node.setId(id);
				node.setText(rset.getString(3));
				node.setDesc(rset.getString(5));
				list.add(node);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rset != null) { rset.close(); rset = null; }
				if (pstmt != null) { pstmt.close(); pstmt = null; }
			} catch (Exception e) {
			}
		}
		return list;
	}
	
	/**
	 * Reads the folder row (table_name null) whose pk_id is name, so name must be numeric. The
	 * TestSet's group is filled from the row's name column. With no match, an empty TestSet is
	 * returned. Statement and result set are closed even when the query throws.
	 */
	public TestSet getCaseByGroup(Connection conn, String name, String projectId) throws Exception {
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		TestSet set = new TestSet();
		
		try {
			stmt = conn.createStatement();

			sqlstr = "select group_name,table_name,description,name from "
					+ allTableName+" where project_id="+Integer.parseInt(projectId)+" and pk_id ="+Integer.parseInt(name)+" and table_name is null";
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				set.setGroup(rset.getString(4));
				set.setTableName(rset.getString(2));
				set.setDescription(rset.getString(3));
			}
			
			return set;
		} finally {
			try { stmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Returns the distinct runner ids of the components used by setName. Each step's case_clazz is
	 * matched to a component's modulename within the project. Errors propagate after closing.
	 */
	public Vector<Integer> getCaseRunnerids(String tableName,String setName,Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Integer> vi = new Vector<Integer>();
		try {
			sqlstr = "select distinct runnerid runidcount from allcase_set a,component b where b.project_id = "+Integer.parseInt(projectId)+" and a.project_id="+Integer.parseInt(projectId)+" and a.case_clazz = b.modulename and set_Name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			int i = 0;
			while(rset.next()){
				vi.add(rset.getInt(1));
			}
			return vi;
		} finally {
			try { stmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Gives every step of the set the same role; tableName is matched against set_name. Errors are
	 * printed, not thrown, and nothing is committed here.
	 */
	public void setComponentRole(String tableName,String role,Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		try {

			sqlstr = "update allcase_set set case_role = ? where project_id="+Integer.parseInt(projectId)+" and set_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, role);
			pstmt.setString(2, tableName);
			pstmt.execute();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
			
		}
	}
	
	/**
	 * Renames a role across every step of the project by replacing case_role values equal to
	 * oldrole.
	 */
	public void updateComponentRole(String newrole,String oldrole,Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		
		try {

			sqlstr = "update allcase_set set case_role = ? where project_id="+Integer.parseInt(projectId)+" and case_role = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newrole);
			pstmt.setString(2, oldrole);
			pstmt.execute();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
			
		}
	}
	/**
	 * Lists every named case row of the project that has a table name, excluding names in vt. Each
	 * TestSet is already pointed at allcase_set, with setName equal to its table name. For vt [a,
	 * b] the filter becomes name not in (?,?) with a and b bound in iteration order; a null or
	 * empty vt adds no filter. SQL errors are printed and leave an empty or partial list.
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Object> cases = new Vector<Object>();
		
		try {
			// read out all nodes
			sqlstr = "select rqid,group_name,name,table_name,description from "
					+ allTableName+" where project_id="+Integer.parseInt(projectId)+" and name<>'' "
					+ " and name is not null and table_name is not null";
			
			
			
			String exceptStr = "";
			
			// One placeholder is appended per element of vt. The element values themselves are
			// bound after prepareStatement, in the same iteration order.
			if (vt != null && vt.size() > 0) {
				exceptStr = " and name not in (";

				Iterator<String> vts = vt.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					vts.next();
					if (havePre) {
						exceptStr += ",?";
					} else {
						exceptStr +=  "?";
						havePre = true;
					}
				}
				exceptStr += ")";
			}
			sqlstr += exceptStr;
			sqlstr += "  order by group_name,name";
			
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			if (vt != null && vt.size() > 0) {
				int paramIndex = 1;
				for (String en : vt) {
					stmt.setString(paramIndex++, en);
				}
			}
			rset = stmt.executeQuery();
			int i = 0;
			while(rset.next()) {
				TestSet set = new TestSet(rset.getString(2), rset.getString(3), rset.getString(4));
				set.setType(0);
				set.setDescription(rset.getString(5));
				set.setRqid(rset.getInt(1));
				set.setSetName(rset.getString(4));
				set.setTypeTest("allcase_set");
				cases.add(set);
			}
		} catch (SQLException se) {

			se.printStackTrace();
		} finally {
			try { stmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
		
		return cases;
	}
	
	/**
	 * Lists up to ten level 1 cases whose name contains clazz and is not in vt. Placeholders are
	 * bound in the order they were appended: the clazz pattern first, the excluded names after. So
	 * clazz ab with vt [x] binds 1=%ab% and 2=x.
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, String clazz,Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> cases = new Vector<Object>();
		
		try {
			sqlstr.append("select rqid,group_name,name,table_name,description,pk_id from "
					+ allTableName
					+" where project_id="+Integer.parseInt(projectId))
					.append(" and name<>'' and table_name is not null")
			.append(" and level=1");
			// Only the empty string skips the name filter.
			if (!"".equals(clazz)) {
				sqlstr.append(" and name like ?");
			}
			
			if (vt != null && vt.size() > 0) {
				sqlstr.append(" and name not in (");
				Iterator<String> vts = vt.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					vts.next();
					if (havePre) {
						sqlstr.append(",?");
					} else {
						sqlstr.append("?");
						havePre = true;
					}
				}
				sqlstr.append(")");
			}
			// LIMIT 10 keeps the first ten rows after sorting by group_name and name.
			sqlstr.append("  order by group_name,name")
			.append(" limit 10") ;
			
			
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			int paramIndex = 1;
			if (!"".equals(clazz)) {
				// The char '%' joined with a String gives text, so clazz ab binds %ab%.
				pstmt.setString(paramIndex++, ('%'+clazz+'%'));
			}
			if (vt != null && vt.size() > 0) {
				for (String en : vt) {
					pstmt.setString(paramIndex++, en);
				}
			}
			
			rset = pstmt.executeQuery();
			int i = 0;
			while(rset.next()) {
				TestSet set = new TestSet(rset.getString(2), rset.getString(3), rset.getString(4));
				set.setPkId(rset.getInt(6));
				set.setType(0);
				set.setDescription(rset.getString(5));
				set.setRqid(rset.getInt(1));
				set.setSetName(rset.getString(4));
				set.setTypeTest("allcase_set");
				cases.add(set);
			}
		} catch (SQLException se) {

			se.printStackTrace();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
		
		return cases;
	}
	
	/**
	 * Queries cases through a filter map that must be a HashMap holding projectId and, optionally,
	 * parentId and name. Each present, non-empty value adds its condition and is bound in the same
	 * order, so {projectId 5, name lo} binds 1=5 and 2=%lo%. A name filter also restricts the
	 * query to rows with a table_name. Each row comes back as a map of strings keyed pkId, name,
	 * tableName, parentId and level.
	 */
	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		Map c = (HashMap)allcase;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<Map> cases = new Vector<Map>();
		StringBuffer sqlstr = new StringBuffer();
		
		try {
			sqlstr.append("select pk_id,name,table_name,parent_id,level from ")
					.append(allTableName)
					.append(" where project_id=?");
			// An empty string counts as absent for parentId and name. The same test is repeated
			// when binding so that positions line up.
			if (c.get("parentId") != null && !"".equals(c.get("parentId"))) {
				sqlstr.append(" and parent_id =?");
			}
			if (c.get("name") != null && !"".equals(c.get("name"))) {
				sqlstr.append(" and table_name is not null and name like ?");
			}
			sqlstr.append("  order by group_name,name");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			int paramIndex = 1;
			pstmt.setObject(paramIndex++, c.get("projectId"));
			if (c.get("parentId") != null && !"".equals(c.get("parentId"))) {
				pstmt.setString(paramIndex++, c.get("parentId").toString());
			}
			if (c.get("name") != null && !"".equals(c.get("name"))) {
				pstmt.setString(paramIndex++, "%"+c.get("name")+"%");
			}
			rset = pstmt.executeQuery();
			while(rset.next()) {
				Map testSet = new HashMap();
				testSet.put("pkId", rset.getString("pk_id"));
				testSet.put("name", rset.getString("name"));
				testSet.put("tableName", rset.getString("table_name"));
				testSet.put("parentId", rset.getString("parent_id"));
				testSet.put("level", rset.getString("level"));
				cases.add(testSet);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
			try { rset.close(); } catch (Exception e) {}
		}
		
		return cases;
	}
	
	/**
	 * Inserts a group row positionally: project id, rqid -1, the group name, an empty string and
	 * three NULLs. The table must therefore have exactly seven columns in that order. Unlike most
	 * methods here, it commits and then closes the caller's connection, and errors propagate after
	 * that close.
	 */
	@Override
	public boolean addGroup(String group, Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		
		try {
			sqlstr = "insert into " + allTableName + " values ("
					+ Integer.parseInt(projectId) + ",-1,?,'',NULL,NULL,NULL)";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, group);
			stmt.execute();
			conn.commit();
		} finally {
			try { stmt.close(); } catch (Exception e) {}
			try { if(conn!=null) conn.close(); } catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * Inserts a folder row with pk_id taken from the id entry of jsonParam, rqid -1, no table name
	 * and level 0. The creator is the inherited username, stamped with the current time. parentId
	 * must be numeric because it is stored as parent_id. Nothing is committed here, errors
	 * propagate, and the constant "0" is returned.
	 */
	public String addGroup(String parentId,String group, String name ,JSONObject jsonParam,Connection conn,String projectId)
			throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		int rqId = -1;
		int parent_Id = Integer.parseInt(parentId);
		try {
			
			sqlstr = "insert into " + allTableName + " (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level)"
					+ " values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			int id = jsonParam.getInt("id");
			sqlstr = "insert into " + allTableName + " (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level)"
					+ " values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			stmt = conn.prepareStatement(sqlstr);
			int i=1;
			stmt.setInt(i++, id);
			stmt.setInt(i++, Integer.parseInt(projectId));
			stmt.setInt(i++,rqId);
			stmt.setString(i++,group);
			stmt.setString(i++,name);
			stmt.setString(i++,super.username);
			stmt.setTimestamp(i++,StringUtil.getNow());
			stmt.setInt(i++,parent_Id);
			log.info(sqlstr);
			stmt.execute();
		} finally {
			try { stmt.close(); } catch (Exception e) {}
		}
		return "0";
	}
	
	
	/**
	 * Renames every project row whose name equals oldGroup, folders and cases alike. A
	 * SQLException is printed and gives false.
	 */
	@Override
	public boolean updateGroup(String oldGroup, String newGroup,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		
		try {
			sqlstr = "update " + allTableName + " set name = ? where project_id="+Integer.parseInt(projectId)+" and name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newGroup);
			stmt.setString(2, oldGroup);
			stmt.execute();
		} catch(SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try { stmt.close(); } catch (Exception e) {}
		}
		
		return ret;
	}
	
	/**
	 * Same rename as updateGroup, but SQL errors propagate instead of becoming false.
	 */
	@Override
	public boolean updateGroupName(String oldName, String newName,Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		
		try {
			sqlstr = "update " + allTableName + " set name  = ? where project_id="+Integer.parseInt(projectId)+" and name = ?";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
		} finally {
			try { stmt.close(); } catch (Exception e) {}
		}
		
		return ret;
	}
	
	/**
	 * Changes the description only of folder rows (table_name NULL) with the given name.
	 */
	@Override
	public boolean updateGroupDesc(String name,String desc,Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		
		try {
			sqlstr = "update " + allTableName + " set description =? where project_id="+Integer.parseInt(projectId)+" and name = ? and table_name is NULL";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, name);
			pstmt.execute();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
		}
		
		return ret;
	}
	
	/**
	 * Moves children from one group name to another by rewriting group_name, first in the
	 * catalogue and then in manualcase. Both run on the caller's connection without a commit, so a
	 * failure in the second leaves the first for the caller to roll back.
	 */
	public boolean updateCaseParent(String oldName, String newName,Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		
		try {
			sqlstr = "update " + allTableName + " set group_name =? where project_id="+Integer.parseInt(projectId)+" and group_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,newName);
			pstmt.setString(2, oldName);
			pstmt.execute();
			pstmt.close();
			sqlstr = "update manualcase set group_name =? where project_id="+Integer.parseInt(projectId)+" and group_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.execute();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
		}
		
		return ret;
	}
	
	/**
	 * Deletes a folder and everything beneath it. getSelectNode first gathers the subtree,
	 * children first, and aborts on any role-bound or audited case. For each case, the method
	 * batches a refresh mark in tc_depends_refresh plus deletes of its manual steps and its _set,
	 * _set_dep and _set_io rows. For every node, it batches the catalogue delete by pk_id. Finally
	 * the uploaded files of the deleted cases are removed. Errors are rethrown, and nothing is
	 * committed here.
	 */
	public boolean removeCaseGroup( String group,String path,List<String> deleteNode,Connection conn,String projectId) throws Exception {
		boolean ret = true;
		//不能删除已审核的用例，不能删除绑定了角色的用例
		
		Statement stmt = null;
		PreparedStatement nodeStmt = null;
		PreparedStatement nodeDependStmt = null;
		PreparedStatement nodeDependDep = null;
		PreparedStatement nodeDependIo = null;
		PreparedStatement manualStmte=null;
		PreparedStatement updateRefleshStmt = null;
		List<String[]> deleteNodeList = new ArrayList<String[]>();
		int project_Id = Integer.parseInt(projectId);
		try{
			// The Statement is shared: getCaseRoleMap and getSelectNode query through it, and
			// removeRelationFileByCaseIdList uses it at the end. getSelectNode throws before any
			// delete, so a subtree with one blocked case leaves every table untouched.
			stmt = conn.createStatement();
			// 得到需要删除的节点
			getSelectNode(group,path,getCaseRoleMap(stmt,projectId),deleteNodeList,stmt,projectId);
			
			if(deleteNodeList.size()>0){
				String updateReflshSql = "update tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?";
				String deleteManual = "DELETE FROM manualcase WHERE table_name=? AND project_id=?";
				String deleteCaseDepend = "delete from "+allTableName+"_set where project_id=? and set_name= ?";
				String deleteCaseDependDep = "delete from "+allTableName+"_set_dep where project_id=? and set_name= ?";
				String deleteCaseDependIo = "delete from "+allTableName+"_set_io where project_id=? and set_name= ?";
				String deleteCase = "delete from "+allTableName+"  where project_id = ?  and pk_id=?";
				
				nodeStmt = conn.prepareStatement(deleteCase);
				int caseAndGruopcount = 0;
				int allcaseCount = 0;
				StringBuffer pkid = new StringBuffer();
				for(String[] nodeinfo:deleteNodeList){
					caseAndGruopcount++;
					// Folders contribute the label built in getSelectNode; cases contribute their
					// name.
					deleteNode.add(nodeinfo[1]);
					// nodeinfo[2] is the case's table name. Folder entries leave it null and get
					// only the catalogue delete below.
					if(nodeinfo[2]!=null){
						// The per-case statements are prepared at the first case only. A subtree
						// of empty folders never creates them, and the guarded flushes below then
						// skip them. Each case's refresh mark sets update_mode 2 and obj_type 9
						// for its table name.
						if(allcaseCount==0){
							//如果删除的是用例则初始化这些Stmt。
							updateRefleshStmt = conn.prepareStatement(updateReflshSql);
							manualStmte=conn.prepareStatement(deleteManual);
							nodeDependStmt = conn.prepareStatement(deleteCaseDepend);
							nodeDependDep = conn.prepareStatement(deleteCaseDependDep);
							nodeDependIo = conn.prepareStatement(deleteCaseDependIo);
						}
						//修改需重刷的数据
						updateRefleshStmt.setInt(1, 2);
						updateRefleshStmt.setInt(2, project_Id);
						updateRefleshStmt.setInt(3, 9);//用例删除的更新代码为9
						updateRefleshStmt.setString(4, nodeinfo[2]);
						updateRefleshStmt.addBatch();
						//删除对应人工用例
						manualStmte.setString(1,nodeinfo[2]);
						manualStmte.setInt(2, project_Id);
						manualStmte.addBatch();
						//删除执行用例对应的依赖
						nodeDependStmt.setInt(1, project_Id);
						nodeDependStmt.setString(2, nodeinfo[2]);
						nodeDependStmt.addBatch();
						//删除执行用例对应的依赖
						nodeDependDep.setInt(1, project_Id);
						nodeDependDep.setString(2, nodeinfo[2]);						
						nodeDependDep.addBatch();
						//删除执行用例对应的依赖
						nodeDependIo.setInt(1, project_Id);
						nodeDependIo.setString(2, nodeinfo[2]);						
						nodeDependIo.addBatch();
						
						// Each case's pk_id joins a comma list for the file cleanup, so cases 5
						// and 9 give 5,9 once the trailing comma is dropped below.
						allcaseCount++;
						//将取出的用例id连接起来,准备删除上传文件表数据
						pkid.append(Integer.parseInt(nodeinfo[0])).append(",");
					}
					// Every node, folder or case, gets its catalogue delete by pk_id, which must
					// be numeric text.
					nodeStmt.setInt(1, project_Id);
					nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt.addBatch();
					// Case batches flush every 100 cases and the catalogue batch every 100 nodes,
					// which keeps batches bounded. With 250 cases, the case statements run at 100
					// and 200, and the last 50 run after the loop.
					if(allcaseCount>0 && allcaseCount%100==0){//每100条执行一次
						//更新需重刷的数据
						updateRefleshStmt.executeBatch();
						manualStmte.executeBatch();
						nodeDependStmt.executeBatch();
						nodeDependIo.executeBatch();
						nodeDependDep.executeBatch();
					}
					if(caseAndGruopcount%100==0){
						nodeStmt.executeBatch();
					}
					
				}
				if(allcaseCount>0){
					updateRefleshStmt.executeBatch();
					manualStmte.executeBatch();
					nodeDependStmt.executeBatch();
					nodeDependIo.executeBatch();
					nodeDependDep.executeBatch();
				}
					// The remaining catalogue deletes run last, after the case-related batches.
					nodeStmt.executeBatch();
				if(pkid.length()>0){
					// Drops the trailing comma so the list reads 5,9 rather than 5,9,.
					pkid.deleteCharAt(pkid.length()-1);
					//根据用例id删除文件，执行sql，删除allupload_file表中的数据。
					this.removeRelationFileByCaseIdList(path, pkid,stmt,projectId);
				}
				
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			if(stmt!=null){stmt.close();}
			if(nodeStmt!=null){nodeStmt.close();}
			if(nodeDependStmt!=null){nodeDependStmt.close();}
			if(nodeDependIo!=null){nodeDependIo.close();}
			if(nodeDependDep!=null){nodeDependDep.close();}
			if(updateRefleshStmt!=null){updateRefleshStmt.close();}			
			if(manualStmte!=null){manualStmte.close();}
		}
		return ret;
	}
	/**
	 * Maps both the login case name and the logout case name of each project role to the role
	 * name. A case found as a key is bound to a role and is refused deletion. Only the result set
	 * is closed, because the Statement belongs to the caller.
	 */
	private Map getCaseRoleMap(Statement stmt,String projectId) throws SQLException {
		ResultSet rset = null;
		Map map = new HashMap();
		try { 
			rset = stmt.executeQuery("select name,loginname,logoutname from role  where project_Id=" + Integer.parseInt(projectId));
			while (rset.next()) {
				map.put(rset.getString("loginname"), rset.getString("name"));
				map.put(rset.getString("logoutname"), rset.getString("name"));
			}
			return map;
		} finally {
			if (rset != null) {
				rset.close();
			}
		}
		
	}
	
	
	/**
	 * Collects the subtree under the folder whose pk_id is group into deleteNodeList, children
	 * before their folder. Entries are {pk_id, name, table_name}, with a null table name for
	 * folders. It throws, naming the case, when a case appears in roleMap or has auditing_state 1.
	 * For example, folder F holding case L and subfolder S with case M yields L, M, S, F when L is
	 * read before S.
	 */
	private void getSelectNode(String group,String path,Map roleMap,List<String[]> deleteNodeList,Statement stmt,String projectid) throws SQLException,Exception{
		ResultSet rset = null;
		String sqlstr = null;
		Vector<String[]> groups = new Vector<String[]>();
		String group_name = "";
		try {
			sqlstr = "select pk_id,name,table_name,auditing_state,group_name from " + allTableName
					+" a where a.project_id="+Integer.parseInt(projectid)+" and a.parent_Id = " + Integer.parseInt(group);

			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while(rset.next()) {
				String[] tmp = new String[4];
				tmp[0] = rset.getString(1);
				tmp[1] = rset.getString(2);
				tmp[2] = rset.getString(3);
				tmp[3] = rset.getString(4);
				group_name = rset.getString(5);
				groups.add(tmp);
			}
			// All child rows are read into memory and the result set is closed before recursing.
			// The recursive calls run new queries on the same Statement, which would close this
			// result set.
			rset.close();
			for (String[] tmp:groups){
				// A row with a null or empty table_name is treated as a folder and descended into.
				if(StringUtil.checkIsNull(tmp[2])){//是文件夹
					getSelectNode(tmp[0], path, roleMap, deleteNodeList, stmt,projectid);
				}else{//是节点
					if(roleMap.get(tmp[1])!=null){//该用例已经绑定了角色
						throw new Exception("用例"+tmp[1]+"已与角色绑定");
					}
					// Only state 1 blocks deletion here, while caseIsAudited treats both 1 and 2
					// as audited.
					if("1".equals(tmp[3])){//该用例已经审核
						throw new Exception("用例"+tmp[1]+"已审核，不可删除");
					}
					deleteNodeList.add(new String[]{tmp[0],tmp[1],tmp[2]});
				}
			}
			// The folder itself is added last, with a null third slot. Its label uses the
			// group_name column of the last child row read, so a folder with no children gets the
			// prefix alone.
			String[] ss = new String[3];
			ss[0] = group;
			ss[1] = "用例组："+group_name;
			deleteNodeList.add(ss);
		} catch(SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
		}
	}
	
	private void removeGroupleaf(Statement stmt,String table,String projectId) throws SQLException {
		String sqlstr = "delete from " + allTableName 
				+ " where project_id="+Integer.parseInt(projectId)+" and table_name= ?";

		Connection conn = stmt.getConnection();
		executeWithParams(conn, sqlstr, table);
		sqlstr = "delete from " + allTableName + "_set_dep where set_name=?"
		+ " and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr, table);
		sqlstr = "delete from " + allTableName + "_set_io where set_name=?"
		+ " and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr, table);
		sqlstr = "delete from " + allTableName + "_set where set_name=?"
		+ " and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr, table);
	}
	
	/**
	 * Prepares sql, binds each parameter with setString at positions 1, 2, … in order, executes it
	 * and always closes the statement. Callers pass project ids for project_id as strings too.
	 * With no parameters, the statement runs as written.
	 */
	private void executeWithParams(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * Splits a comma-separated list of names into an array. Commas and whitespace between entries
	 * are skipped. An entry starting with a single or double quote runs to the matching quote and
	 * keeps its spaces; inside it, a backslash takes the next character literally and a doubled
	 * quote stands for one quote. Unquoted entries run to the next comma and are trimmed. For
	 * example, a, 'b,c' ,"d""e" gives [a, b,c, d"e]. A null or empty input gives an empty array.
	 */
	private String[] splitNameList(String names) {
		List<String> list = new ArrayList<String>();
		int len = names == null ? 0 : names.length();
		int i = 0;
		while (i < len) {
			char c = names.charAt(i);
			if (c == ',' || Character.isWhitespace(c)) {
				i++;
				continue;
			}
			StringBuffer sb = new StringBuffer();
			// Text right after a closing quote starts a new entry, so 'ab'cd yields ab and then
			// cd.
			boolean quoted = (c == '\'' || c == '"');
			if (quoted) {
				i++;
				while (i < len) {
					char ch = names.charAt(i++);
					if (ch == '\\' && i < len) {
						sb.append(names.charAt(i++));
					} else if (ch == c) {
						// A doubled quote inside quotes stays as one quote character and does not
						// end the entry.
						if (i < len && names.charAt(i) == c) {
							sb.append(c);
							i++;
						} else {
							break;
						}
					} else {
						sb.append(ch);
					}
				}
			} else {
				// An unquoted entry keeps its inner spaces, so a b, c gives "a b" and "c".
				while (i < len && names.charAt(i) != ',') {
					sb.append(names.charAt(i++));
				}
			}
			list.add(quoted ? sb.toString() : sb.toString().trim());
		}
		return list.toArray(new String[list.size()]);
	}
	
	@Override
	public void addLeaf(String group, String name, String table,Connection conn,String projectId) throws Exception {
		
	}
	
	/**
	 * Takes the next rqid (the project maximum plus one) and inserts a case row positionally:
	 * project id, that rqid, group, name, table and two NULLs. The table must therefore have
	 * exactly seven columns. The returned execute() flag is false for an INSERT even on success,
	 * and exceptions are printed.
	 */
	public boolean addLeaf2(String group, String name, String table,Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean result = false;
		int rqId= getNextRQId(conn,projectId);
		try {
			sqlstr = "insert into " + allTableName + " values ("
					+ Integer.parseInt(projectId) + "," + rqId + ",?,?,?,NULL,NULL)";
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, group);
			stmt.setString(2, name);
			stmt.setString(3, table);
			result = stmt.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			try { if(stmt != null) stmt.close(); } catch (Exception e) {}
		}
		return result;
	}
	/**
	 * Returns one more than the project's largest RQID. With no rows, MAX is NULL and reads as 0,
	 * giving 1; a largest value of 7 gives 8. If the query fails, the increment is skipped and 0
	 * is returned.
	 */
	public int getNextRQId(Connection conn,String projectId) {
		Statement stmt = null;
		ResultSet rSet = null;
		int maxRQID = 0;
		String sql = "select max(RQID) from " + allTableName+
		" where project_id=" + Integer.parseInt(projectId) ;
		try {
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sql);
			if(rSet.next())
			{
			maxRQID = rSet.getInt(1);
			}	
			log.info(sql);			
			maxRQID += 1;
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(rSet != null)
					rSet.close();
				if(stmt != null )
					stmt.close();
				} catch (Exception e){}
		}
		
		return maxRQID;
		
	}
	
	/**
	 * Appends a component step to the set and rewrites its dependencies. The step row is inserted,
	 * then the step's existing dependency rows are deleted and one row per dependency is
	 * batch-inserted. After that, refresh relations are recorded and the step's data rows are
	 * added. Errors are printed and rethrown so the caller can roll back.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase, Connection conn,String projectId) throws Exception {
		String table = set.getTypeTest();
		String depTable = set.getTypeTest()+"_dep";
		PreparedStatement stmt = null;
		ResultSet rs=null;
		String sqlstr = null;
		int seq=0;
		// This lookup runs outside the try, so its SQL errors propagate without being printed.
		sqlstr = "select max(wl_action)  FROM "
			+ "allcase_set where project_id= ?"
			+" and set_name = ? ";
		stmt = conn.prepareStatement(sqlstr);	
log.info(sqlstr);
		stmt.setInt(1,Integer.parseInt(projectId));
		stmt.setString(2, set.getTableName());
		rs = stmt.executeQuery();
		while(rs.next())
		{
			seq = rs.getInt(1);
		}
		// An empty set yields MAX NULL, read as 0, so the first step gets wl_action 1; a set whose
		// highest action is 4 gives 5.
		seq=seq+1;

		try {
			// Fifteen values go in column order. The thirteen placeholders fill all but the 12th
			// and 14th columns, which hold literal zeros; copyCaseDepend's column list names those
			// columns case_state and flag. The set's table name goes to both column 7 and column
			// 13, and the last column gets the case's scene id.
			sqlstr = 	"insert into " + table 
					+ " values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1,Integer.parseInt(projectId));
			stmt.setString(2,tcase.getName());
			stmt.setString(3,tcase.getClazz());
			stmt.setInt(4,tcase.getType());
			stmt.setString(5,tcase.getRole().trim());
			stmt.setString(6,tcase.getDataName());
			stmt.setString(7,set.getTableName());
			stmt.setInt(8,seq);
			stmt.setString(9,tcase.getWlCasesString());
			stmt.setString(10,tcase.getVersion());
			stmt.setString(11,tcase.getDescription());
			stmt.setString(12,set.getTableName());
			stmt.setInt(13,tcase.getFk_scene_id());
			
			log.info(sqlstr);
			//数据库操作开始
			stmt.execute();

			List<AbstractCase> lacs = tcase.getDepends();

			// The delete matches set_name against getSetName, while the rows above and below store
			// getTableName. fillTestCase sets both to the same value.
			sqlstr = 	"delete from " + depTable + " where project_id=?"
					+ " and set_name=?"
					+ " and case_name = ?";
			log.info(sqlstr);
			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, set.getSetName());
			stmt.setString(3, tcase.getName());
			stmt.execute();

			// Each dependency row stores project, step name, dependency name, 0 and the set's
			// table name, in the table's column order.
			Iterator<AbstractCase> iter = lacs.iterator();
			sqlstr = 	"insert into " + depTable
					+ " values(?,?,?,0,?)";
			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			while (iter.hasNext()) {
				stmt.setString(1, projectId);
				stmt.setString(2, tcase.getName());
				stmt.setString(3, iter.next().getName());
				stmt.setString(4, set.getTableName());
				stmt.addBatch();
			}
			log.info(sqlstr);
			// An empty dependency list runs an empty batch and inserts nothing.
			stmt.executeBatch();
			//添加重刷关系
			this.addRefleshRelation(set.getTableName(), String.valueOf(tcase.getFk_scene_id()), tcase.getName(), 4,conn,projectId);
			//修改该场景所属组件为已修改
			updateRefleshRelation("", set.getTableName(), "", 3, 9, stmt,projectId);
			//添加用例数据
	         this.addCaseData(conn, set, tcase, projectId);

			
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		finally{
			try { stmt.close(); } catch (Exception e) {}

		}

	}
	
	/**
	 * Applies the differences between oldComp and newComp to the set's step tables, one UPDATE per
	 * changed field. A rename runs first, so every later statement can match on newComp's name.
	 * Dependencies are always rewritten, while the role, action, linked-case and description
	 * blocks each skip when their value is unchanged. These statements match by project and case
	 * name only; the overload taking args also restricts by set. On failure the caller's
	 * connection is rolled back and the exception rethrown.
	 */
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp,Connection conn,String projectId) throws Exception {
		if (oldComp != null && newComp != null) {
			
			String table = set.getTypeTest();
			String depTable = set.getTypeTest()+"_dep";
			String argTable = set.getTypeTest()+"_io";
			Statement stmt = null;
			String sqlstr = null;
			boolean ret = true;
			String oldValue = null;
			String newValue = null;
			PreparedStatement pstmt = null;
			try {
				stmt = conn.createStatement();
				
				// A rename cascades to the step row, to rows where the step is the dependent, to
				// rows where it is the dependency, and to its argument names.
				if (!oldComp.getName().equals(newComp.getName())) {
					sqlstr = 	"update " + table + " set case_name = ?"
							+ " where project_id=?"
							+ " and case_name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), projectId, oldComp.getName());

					sqlstr =	"update " + depTable + " set case_name = ?"
							+ " where project_id=?"
							+ " and case_name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), projectId, oldComp.getName());
					
					sqlstr =	"update " + depTable + " set depend = ?"
							+ " where project_id=?"
							+ " and depend = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), projectId, oldComp.getName());
					
					// Argument names look like step.field, and the rename keeps the text after the
					// last dot. With old name login and new name signin, login.user becomes
					// signin.user and login.a.b becomes signin.b. Only type 4 rows whose name
					// starts with the old name and a dot change.
					sqlstr = "update " + argTable +" set name=CONCAT_WS('.',?"
								+",substring_index(name,'.',-1)) where project_id=?"
								+" and name like ? and type = 4";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), projectId, oldComp.getName()+".%");
				}
				
				// case_data is matched by newComp's name because any rename has already run.
				if (!oldComp.getDataName().equals(newComp.getDataName())) {
					sqlstr = 	"update " + table + " set case_data = ?"
																+ " where project_id=?"
																+ " and case_name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getDataName(), projectId, newComp.getName());
				}
					// A new component class brings a new argument set. The resource script of the
					// runner for newComp's WL type is loaded, and each row d becomes Argument(4,
					// d[0], d[1]) with description d[2]. The step's data rows are then replaced
					// with these arguments.
					if (!oldComp.getClazz().equals(newComp.getClazz())) {
						sqlstr = 	"update " + table + " set case_clazz = ?"
																	+ " where project_id=?"
																	+ " and case_name = ?";
						log.info(sqlstr);
						executeWithParams(conn, sqlstr, newComp.getClazz(), projectId, newComp.getName());
						
						IScriptAndData sa = new DemoScriptAndData();
						sa.setResourceScript(TCConfig.getRunner(newComp
								.getWLType()).getResScript());
						Vector<String[]> data = sa.getData(newComp.getScriptName());
						Vector<Argument> args = new Vector<Argument>();
						Iterator<String[]> id = data.iterator();
						while (id.hasNext()) {
							String[] d = id.next();
							Argument arg = new Argument(4,d[0], d[1]);
							arg.setDescription(d[2]);
							args.add(arg);
						}
						//删除相关数据
						this.removeCaseData(conn, set, newComp.getName(), projectId);
						//插入一组数据
						this.addCaseData(conn, set, newComp.getName(), args, projectId);
						
					}
					
					// Dependencies are replaced wholesale. All rows for the step in this set are
					// deleted, then one row per dependency of newComp is inserted, each through
					// its own prepared statement.
					List<AbstractCase> lacs = newComp.getDepends();	
					sqlstr = 	"delete from " + depTable + " where project_id=?"
							+ " and case_name = ?"
							+ " and set_name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, projectId, newComp.getName(), set.getTableName());
					Iterator<AbstractCase> iter = lacs.iterator(); 
					
					while (iter.hasNext()) {
						sqlstr = 	"insert into " + depTable
								+ " values(?,?,?,0,?)";
						log.info(sqlstr);
						executeWithParams(conn, sqlstr, projectId, newComp.getName(),
								iter.next().getName(), set.getTableName());
					}

					// Each labelled block is a breakable scope: break next leaves the block when
					// the field is unchanged and skips its UPDATE. The role is compared trimmed
					// but stored as given.
					next			: {
						oldValue = oldComp.getRole().trim();
						newValue = newComp.getRole().trim();
						if(oldValue==null){
						oldValue="";
						}
						if(newValue==null){
							newValue="";
						}
						
						if (oldValue.equals(newValue)) {
							break next;
						}

						sqlstr = 	"update " + table + " set case_role = ? where project_id='"
														+ projectId
														+ "' and case_name =?";
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setString(1, newComp.getRole());
						pstmt.setString(2, newComp.getName());
						log.info(sqlstr);
						pstmt.execute();
						pstmt.close();
					}

					next			: {
						if (oldComp.getWlAction() == newComp.getWlAction()) {
							break next;
						}
						// wl_action goes into the SQL as a quoted literal; the two placeholders
						// bind project id and name.
						sqlstr = 	"update " + table + " set wl_Action = '"
																+ newComp.getWlAction()
																+ "' where project_id=?"
																+ " and case_name = ?";

						log.info(sqlstr);
						executeWithParams(conn, sqlstr, projectId, newComp.getName());
					}
					next			: {
						oldValue = oldComp.getWlCasesString();
						newValue = newComp.getWlCasesString();
						if(oldValue==null){
							oldValue="";
							}
							if(newValue==null){
								newValue="";
							}
						if (oldValue.equals(newValue)) {
							break next;
						}
						

						sqlstr = 	"update " + table + " set wl_case = ?"
																+ " where project_id=?"
																+ " and case_name = ?";
						
						log.info(sqlstr);
						executeWithParams(conn, sqlstr, newComp.getWlCasesString(), projectId, newComp.getName());
					}

					next			: {
						oldValue = oldComp.getDescription();
						newValue = newComp.getDescription();
						if(oldValue==null){
							oldValue="";
							}
							if(newValue==null){
								newValue="";
							}
						if (oldValue.equals(newValue)) {
							break next;
						}

						sqlstr = 	"update " + table + " set description = ? where project_id='"
														+ projectId
														+ "' and case_name = ?";
						
						log.info(sqlstr);
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setString(1, newComp.getDescription());
						pstmt.setString(2, newComp.getName());
						
						pstmt.execute();
						pstmt.close();
					}

				
				
			} catch(Exception e){
				e.printStackTrace();
				ret = false;
				try {
					conn.rollback();
				} catch (Exception e1) {
				}
				log.info(e.getMessage());
				throw e;
			} finally {
				
				try { stmt.close(); } catch (Exception e) {}
				try { pstmt.close(); } catch (Exception e) {}
			}
			return ret;
		} else {
			throw new Exception("New Component and oldComponent can not be null");
		}
	}
	/**
	 * Same field-by-field update as the other overload, with two differences. The new argument
	 * rows come from the caller instead of being loaded from the script. The rename and class
	 * change are limited to this set by set_Name, and they also set fk_com_id from newComp's scene
	 * id. Failures roll back the caller's connection and are rethrown.
	 */
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp,Vector<Argument> args,Connection conn,String projectId) throws Exception {
		if (oldComp != null && newComp != null) {
			
			String table = set.getTypeTest();
			String depTable = set.getTypeTest()+"_dep";
			String argTable = set.getTypeTest()+"_io";
			Statement stmt = null;
			String sqlstr = null;
			boolean ret = true;
			String oldValue = null;
			String newValue = null;
			PreparedStatement pstmt = null;
			try {
				stmt = conn.createStatement();
				
				if (!oldComp.getName().equals(newComp.getName())) {
					sqlstr = 	"update " + table + " set case_name = ?"
							+ ",fk_com_id="+newComp.getFk_scene_id()+" where project_id="
							+ Integer.parseInt(projectId)
							+ " and case_name = ? and set_Name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), oldComp.getName(), set.getSetName());

					// Dependency rows owned by the old name get the new name in both case_name and
					// depend.
					sqlstr =	"update " + depTable + " set case_name = ?"
							+ ",depend = ? where project_id="
							+ Integer.parseInt(projectId)
							+ " and case_name = ? and set_Name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), newComp.getName(), oldComp.getName(), set.getSetName());
					
					sqlstr = "update " + argTable +" set name=CONCAT_WS('.',?"
								+",substring_index(name,'.',-1)) where project_id="+Integer.parseInt(projectId)
								+" and name like ? and type = 4 and set_Name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getName(), oldComp.getName()+".%", set.getSetName());
				}
				
				// Unlike the rename, this update is not limited by set_Name.
				if (!oldComp.getDataName().equals(newComp.getDataName())) {
					sqlstr = 	"update " + table + " set case_data = ?"
							+ " where project_id="
							+ Integer.parseInt(projectId)
							+ " and case_name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getDataName(), newComp.getName());

					
				}
				
					if (!oldComp.getClazz().equals(newComp.getClazz())) {
					sqlstr = 	"update " + table + " set case_clazz = ?"
							+ ",fk_com_id="+newComp.getFk_scene_id()+" where project_id="
							+ Integer.parseInt(projectId)
							+ " and case_name = ?"
							+ " and set_Name = ?";
					log.info(sqlstr);
					executeWithParams(conn, sqlstr, newComp.getClazz(), newComp.getName(), set.getSetName());
						//删除相关数据
						this.removeCaseData(conn, set, newComp.getName(), projectId);
						//插入一组数据
						this.addCaseData(conn, set, newComp.getName(), args, projectId);
						
					}
					
					List<AbstractCase> lacs = newComp.getDepends();	
				
					
					StringBuffer sql=new StringBuffer();
					
					
					// The delete clears the step's own dependency rows, plus rows in which one of
					// its new dependencies depends on it. The leading '' keeps the IN list valid
					// when there are no dependencies. For example, dependencies A and B produce
					// case_name in ('',?,?) and bind, in order: new name, new name, A, B, table
					// name.
					List<String> depParams = new ArrayList<String>();
					sql.append("delete from " + depTable + " where project_id=").append(Integer.parseInt(projectId))
						.append(" and (case_name = ?");
					depParams.add(newComp.getName());
					sql.append(" or (depend =?").append(" and case_name in (''");
					depParams.add(newComp.getName());
					for(AbstractCase tmpCom:lacs){
						sql.append(",?");
						depParams.add(tmpCom.getName());
					}
					sql.append(")))");
					sql.append(" and set_name = ?");
					depParams.add(set.getTableName());
					log.info(sql.toString());
					executeWithParams(conn, sql.toString(), depParams.toArray(new String[depParams.size()]));
					
					Iterator<AbstractCase> iter = lacs.iterator(); 
					
					while (iter.hasNext()) {
						sqlstr = 	"insert into " + depTable
								+ " values( "
								+ Integer.parseInt(projectId)
								+ ",?,?,0,?)";
						log.info(sqlstr);
						executeWithParams(conn, sqlstr, newComp.getName(),
								iter.next().getName(), set.getTableName());
					}

					next			: {
						oldValue = oldComp.getRole().trim();
						newValue = newComp.getRole().trim();
						if(oldValue==null){
						oldValue="";
						}
						if(newValue==null){
							newValue="";
						}
						
						if (oldValue.equals(newValue)) {
							break next;
						}

						sqlstr = 	"update " + table + " set case_role = ? where project_id="
														+ Integer.parseInt(projectId)
														+ " and case_name =?";
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setString(1, newComp.getRole());
						pstmt.setString(2, newComp.getName());
						log.info(sqlstr);
						pstmt.execute();
						pstmt.close();
					}

					next			: {
						if (oldComp.getWlAction() == newComp.getWlAction()) {
							break next;
						}
						sqlstr = 	"update " + table + " set wl_Action = '"
																+ newComp.getWlAction()
																+ "' where project_id="
																+ Integer.parseInt(projectId)
																+ " and case_name = ?";

						log.info(sqlstr);
						executeWithParams(conn, sqlstr, newComp.getName());
					}
					next			: {
						oldValue = oldComp.getWlCasesString();
						newValue = newComp.getWlCasesString();
						if(oldValue==null){
							oldValue="";
							}
							if(newValue==null){
								newValue="";
							}
						if (oldValue.equals(newValue)) {
							break next;
						}
						sqlstr = 	"update " + table + " set wl_case = ?"
																+ " where project_id="
																+ Integer.parseInt(projectId)
																+ " and case_name = ?";
						log.info(sqlstr);
						executeWithParams(conn, sqlstr, newComp.getWlCasesString(), newComp.getName());
					}

					next			: {
						oldValue = oldComp.getDescription();
						newValue = newComp.getDescription();
						if(oldValue==null){
							oldValue="";
							}
							if(newValue==null){
								newValue="";
							}
						if (oldValue.equals(newValue)) {
							break next;
						}

						sqlstr = 	"update " + table + " set description = ? where project_id="
														+ Integer.parseInt(projectId)
														+ " and case_name = ?";
						log.info(sqlstr);
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setString(1, newComp.getDescription());
						pstmt.setString(2, newComp.getName());
						pstmt.execute();
						pstmt.close();
					}

				
				
			} catch(Exception e){
				log.info(e.getMessage());
				ret = false;
				try {
					conn.rollback();
				} catch (Exception e1) {
				}
				
				throw e;
			} finally {

				try { stmt.close(); } catch (Exception e) {}
				try { pstmt.close(); } catch (Exception e) {}
			}
			return ret;
		} else {
			throw new Exception("New Component and oldComponent can not be null");
		}
	}


	/**
	 * Removes one step from the set: its step row, its dependency rows and its type 4 argument
	 * rows, each matched by table_name. The returned flag is execute()'s result-set flag from the
	 * last delete. Any exception rolls back the caller's connection and is printed, not rethrown.
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,Connection conn,String projectId) {
		
		String table = set.getTypeTest();
		String depTable = set.getTypeTest()+"_dep";
		String argTable = set.getTypeTest()+"_io";
		String sqlstr = null;
		PreparedStatement pstmt = null;
		
		
		boolean result = false;
		try {
			sqlstr = 	"delete from " + table + " where project_id="
						+ Integer.parseInt(projectId)
						+ " and case_name=? and table_name =?"
						;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			pstmt.setString(2, set.getTableName());
			log.info(sqlstr);
			
			result = pstmt.execute();
			
			sqlstr = 	"delete from " + depTable + " where project_id="
						+ Integer.parseInt(projectId)
						+ " and case_name=? and Table_name=?"
						;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			pstmt.setString(2, set.getTableName());
			log.info(sqlstr);
			result = pstmt.execute();
			
			sqlstr = 	"delete from " + argTable + " where project_id="
			+ Integer.parseInt(projectId)
			+ " and type=? and name like ? and table_name=?";
			// The pattern step.% leaves arguments of other steps that merely share the prefix, so
			// deleting login leaves loginx.user in place.
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 4);
			pstmt.setString(2, ac.getName()+".%");
			pstmt.setString(3, set.getTableName());
			log.info(sqlstr);
			result = pstmt.execute();
			
						
		} catch(Exception e){
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * Returns the step texts stored for a manual case by name and group. Errors are printed and
	 * leave an empty or partial list.
	 */
	public ArrayList getManualCase(String name, String group,Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		ArrayList arr_rtn = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {

			sql.append("SELECT contant FROM manualcase WHERE `name`=? AND `group_name`=? AND project_id=?");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setString(2, group);
			pstmt.setInt(3, Integer.parseInt(projectId));
			
			rs = pstmt.executeQuery();
			
			while(rs.next()) {
				arr_rtn.add(rs.getString(1));
			}
			
			return arr_rtn;
		} catch(Exception se){
			se.printStackTrace();
		} finally {
			try { pstmt.close(); } catch (Exception e) {}
		}
		return arr_rtn;
	}
	/**
	 * Reads the first manual step (seq 0) of the case together with its catalogue row:
	 * description, auditing_state parsed as an integer, and precondition. With no match, an empty
	 * TestSet is returned. A null state fails parseInt, and after printing, the partly filled set
	 * is returned.
	 */
	public TestSet getManualCaseForPrecondition(String name, String group,Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TestSet testSet = new TestSet();
		
		try {
			sql.append("SELECT a.description,a.auditing_state,m.precondition FROM manualcase m,allcase a ");
			sql.append(" where m.project_id = a.project_id and a.group_name = m.group_name and a.name = m.name");
			sql.append(" and m.name=? AND m.group_name=? AND m.seq = ? AND m.project_id=? ");
			log.info(sql);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setString(2, group);
			pstmt.setInt(3, 0);
			pstmt.setInt(4, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			if(rs.next()){
				testSet.setDescription(rs.getString(1));
				testSet.setState(Integer.parseInt(rs.getString(2)));
				testSet.setName(rs.getString(3));//借用Name字段存放precondition
			}
			return testSet;
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}
		}
		return testSet;
	}

	/**
	 * Same fields, read directly from the catalogue row by table name, plus pk_id.
	 */
	public TestSet getManualCaseForPrecondition1(String tableName,Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TestSet testSet = new TestSet();
		
		try {
			sql.append("select description,auditing_state,precondition,pk_id from allcase where table_Name =? and project_Id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2,Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			if(rs.next()){
				testSet.setDescription(rs.getString(1));
				testSet.setState(Integer.parseInt(rs.getString(2)));
				testSet.setName(rs.getString(3));//借用Name字段存放precondition
				testSet.setPkId(rs.getInt("pk_id"));
				
			}
			return testSet;
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}
		}
		return testSet;
	}

	/**
	 * Returns the manual steps stored under table name name, skipping empty texts. Steps are
	 * numbered 1, 2, … in result order, since the query has no ORDER BY. Each <br> in a step
	 * becomes CR LF, so a<br>b gives a, CR LF, b. Errors are printed and leave an empty or partial
	 * list.
	 */
	public List getManualCasex(String name, String group,Connection conn,String projectId) {
		StringBuffer sql = new StringBuffer();
		List<ManualCase> list = new ArrayList<ManualCase>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			if("-1".equals(group)){//如果没有部组那么查询获取部组的group
				sql.append("select group_name from allcase where name=? and project_id = ?") ;
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, Integer.parseInt(projectId));
				rs = pstmt.executeQuery();
				if(rs.next()){
					group = rs.getString(1);
				}
				sql.delete(0, sql.length());
			}
			sql.append("SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date FROM manualcase m");
			// Rows with empty step text are left out, and m.table_name is matched against name.
			sql.append(" WHERE m.table_name=? AND m.project_id=? AND m.contant <>'' ");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setInt(2, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			int i = 0;
			while(rs.next()) {
				ManualCase mc = new ManualCase();
				mc.setSequence(i+1);
				String step = rs.getString(1);
				//改变换行的格式
				if(!StringUtil.checkIsNull(step)){
					mc.setStep(step.replaceAll("<br>", "\r\n"));
				}
				mc.setExpectedResult(rs.getString(2));
				mc.setCreatedDate(rs.getDate(3));
				mc.setDesigner(rs.getString(4));
				mc.setAuditor(rs.getString(5));
				mc.setAuditedDate(rs.getDate(6));
				i++;
				list.add(mc);
			}
			return list;
		} catch (Exception se) {
			se.printStackTrace();
		}
		finally{
			try {
				if(rs != null)
					rs.close();
				if(pstmt != null)
					pstmt.close(); 
				}
			catch (Exception e) {}
		}
		return list;
	}
	
	/**
	 * 保存手工用例内容
	 * @param manualCases 手工用例的列表，元素为{com.ixvavex.testcenter.FormBean.ManualCase}
	 * @param name 手工用例的名称
	 * @return 返回true|false, 成功|不成功
	 * @throws NumberFormatException, SQLException
	 */
	public boolean saveManualCaseOfCasex(List manualCases,String name,String group,Connection conn,String projectId) throws NumberFormatException, SQLException {
		    // Replaces all manual steps of the case. removeManualCaseOfCase deletes every row for
		    // table name name, ignoring group. Then one row per list entry is batch-inserted with
		    // seq 0, 1, … and the current time. A null list leaves the case with no steps and
		    // returns true. Returns false if any batch count is 0; SUCCESS_NO_INFO (-2) counts as
		    // success. Nothing is committed here.
		    Statement stmt = conn.createStatement();
		    boolean res = this.removeManualCaseOfCase(name,"",stmt,projectId);
			stmt.close();
			if(!res)
				return false;
			StringBuffer sql = new StringBuffer();
			PreparedStatement pstmt = null;
			try {
				sql.append("INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date)");
				sql.append(" VALUES(?,?,?,?,?,?,?,?,NULL,NULL);");
				log.info(sql.toString());
				pstmt = conn.prepareStatement(sql.toString());
				if(manualCases == null) {
					return true;
				}
				for(int i=0; i < manualCases.size(); i++) {
					ManualCase mc = (ManualCase)manualCases.get(i);
					pstmt.setInt(1, i);
					pstmt.setString(2, mc.getStep());
					pstmt.setInt(3, Integer.parseInt(projectId));
					pstmt.setString(4, name);
					pstmt.setString(5, mc.getExpectedResult());
					pstmt.setString(6, mc.getPrecondition());
					pstmt.setTimestamp(7, StringUtil.getNow());
					pstmt.setString(8, mc.getDesigner());
					
					pstmt.addBatch();
				}
				int[] rs = pstmt.executeBatch();
				
				for(int i=0; i < rs.length; i++) {
					if(rs[i] == 0) {
						return false;
					}
				}
				return true;
			}finally{
				try { pstmt.close(); } catch (Exception e) {}
			}
			
	}
	
	/**
	 * 保存手工用例内容
	 * @param arr_ManualCases 手工用例内容的列表
	 * @param name 手工用例的名称
	 * @return 返回true|false, 成功|不成功
	 * @throws NumberFormatException, SQLException
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,String name,String group,Connection conn,String projectId) throws NumberFormatException, SQLException {
		    // Same replace as saveManualCaseOfCasex for plain step strings. The rows insert
		    // group_name and name rather than table_name, while the preceding delete still matches
		    // table_name.
		    Statement stmt = conn.createStatement();
		    boolean res = this.removeManualCaseOfCase(name,group,stmt,projectId);
			stmt.close();
			if(!res)
				return false;
			StringBuffer sql = new StringBuffer();
			PreparedStatement pstmt = null;
			try {
				sql.append("INSERT INTO manualcase(seq,contant,project_id,group_name,`name`) VALUES(?,?,?,?,?);");
				log.info(sql.toString());
				pstmt = conn.prepareStatement(sql.toString());
				if(arr_ManualCases == null) {
					return true;
				}
				for(int i=0; i < arr_ManualCases.size(); i++) {
					String contant = (String) arr_ManualCases.get(i);
					pstmt.setInt(1, i);
					pstmt.setString(2, contant);
					pstmt.setInt(3, Integer.parseInt(projectId));
					pstmt.setString(4, group);
					pstmt.setString(5, name);
					
					pstmt.addBatch();
				}
				int[] rs = pstmt.executeBatch();
				
				for(int i=0; i < rs.length; i++) {
					if(rs[i] == 0) {
						return false;
					}
				}
				return true;
			}finally{
				try { pstmt.close(); } catch (Exception e) {}
			}
			
	}
	
	/**
	 * 根据用例表名删除某个用例的所有手工脚本
	 * @param name 用例表名称
	 * @param group 用例所属的group
	 * @throws NumberFormatException, SQLException
	 */
	public boolean removeManualCaseOfCase(String name,String group,Statement stmt,String projectId) throws NumberFormatException, SQLException {
	    			    
		    // Deletes every manual step whose table_name is name; group plays no part. Returns
		    // true or throws.
		    String sql = "DELETE FROM manualcase WHERE table_name=? AND project_id="+Integer.parseInt(projectId);
		    log.debug(sql);
		    executeWithParams(stmt.getConnection(), sql, name);
			return true;	
	}
	
	/**
	 * 根据用例表名删除该用例相关的文件
	 * @param path 文件路径
	 * @param tableName 用例表名称
	 * @throws SQLException
	 */
	public boolean removeRelationFile(String path,String tableName,Statement stmt,String projectId) throws SQLException {
		
		// Resolves the case's pk_id (0 when no row matches), removes its uploaded files, and
		// returns false afterwards.
		int pk_id = 0;
		pk_id = this.getCaseIdByTableName(tableName, stmt,projectId);
		this.removeRelationFileByCaseId(path, pk_id, stmt,projectId);
		return false;
	}
	
	/**
	 * 根据用例id删除该用例相关的文件
	 * @param path 文件路径
	 * @param pk_id 用例id
	 * @throws SQLException
	 */
	private boolean removeRelationFileByCaseId(String path,int pk_id,Statement stmt,String projectId) throws SQLException {
		// Removes the upload rows and files of one case. It reads the first type 0 upload row,
		// deletes every such row, and then deletes the directory named by the first non-empty
		// stored path up to its first underscore. Base /up and file 123_a.doc give /up/123. Files
		// inside are deleted first because File.delete removes only empty directories. Stored
		// names must contain an underscore; otherwise substring throws after the rows are already
		// gone.
		StringBuffer sql = new StringBuffer();
		ResultSet rset = null;
		List<String> deleteFile = new ArrayList<String>(); 
		try {
			sql.append("SELECT filepath,filepath2,filepath3 FROM allupload_file where project_id =").append(Integer.parseInt(projectId))
				.append(" and fk_id =").append(pk_id).append(" and file_type=0");
			log.info("sql:"+sql.toString());
			rset = stmt.executeQuery(sql.toString());
			// Only the first upload row is examined. Its three path columns are kept when
			// non-empty, and the first one kept names the directory.
			if(rset.next()){
				if(rset.getString(1)!=null && !"".equals(rset.getString(1))){
					deleteFile.add(rset.getString(1));
				}
				if(rset.getString(2)!=null && !"".equals(rset.getString(2))){
					deleteFile.add(rset.getString(2));
				}
				if(rset.getString(3)!=null && !"".equals(rset.getString(3))){
					deleteFile.add(rset.getString(3));
				}
			}
		
			sql.delete(0, sql.length());
			sql.append("delete from allupload_file where project_id =").append(Integer.parseInt(projectId))
				.append(" and fk_id =").append(pk_id).append(" and file_type=0");
			stmt.execute(sql.toString());
		
			if(deleteFile.size()>0){
				String tmpFile = deleteFile.get(0);
				
				path += "/"+tmpFile.substring(0, tmpFile.indexOf("_"));
				File file = new File(path);
				if(file.exists()){
					File[] filelist = file.listFiles();
					for(int i=0;i<filelist.length;i++){
						filelist[i].delete();
					}
					file.delete();
					return false;
				}
			}
			return false;
		}finally{
			 try{
				 rset.close();
			 }catch(Exception ise){}
		}
	}
	
	/**
	 * 根据用例id列表删除相关的文件
	 * @param path 文件路径
	 * @param pk_id 逗号分隔的用例id
	 * @throws SQLException
	 */
	private boolean removeRelationFileByCaseIdList(String path,StringBuffer pk_id,Statement stmt,String projectId) throws SQLException {
		// Batch form of the file cleanup for a comma-separated id list such as 5,9, inserted into
		// the IN clause as text. All matching upload rows are deleted before any files.
		StringBuffer sql = new StringBuffer();
		ResultSet rset = null;
		List<String[]> deleteFile = new ArrayList<String[]>(); 
		try {
			sql.append("SELECT filepath,filepath2,filepath3 FROM allupload_file where project_id =").append(Integer.parseInt(projectId))
				.append(" and fk_id in (").append(pk_id.toString()).append(") and file_type=0");
			log.info("sql:"+sql.toString());
			rset = stmt.executeQuery(sql.toString());
			while(rset.next()){
				String[] tmpFile = new String[3];
				if(rset.getString(1)!=null && !"".equals(rset.getString(1))){
					tmpFile[0] = rset.getString(1);
				}
				if(rset.getString(2)!=null && !"".equals(rset.getString(2))){
					tmpFile[1] = rset.getString(2);
				}
				if(rset.getString(3)!=null && !"".equals(rset.getString(3))){
					tmpFile[2] = rset.getString(3);
				}
				deleteFile.add(tmpFile);
			}
		
			sql.delete(0, sql.length());
			sql.append("delete from allupload_file where project_id =").append(Integer.parseInt(projectId))
				.append(" and fk_id in (").append(pk_id.toString()).append(") and file_type=0");
			stmt.execute(sql.toString());
		
			if(deleteFile.size()>0){
				for(String[] tmpFile : deleteFile){
					String tfile = null;
					// The loop overwrites tfile, so the last non-null of the three paths wins. For
					// [a_1, null, c_3] that is c_3, giving directory path/c.
					for(int i=0;i<3;i++){
						if(tmpFile[i]!=null)
						tfile = tmpFile[i];
					}
					if(tfile!=null){
					String filePath = path + "/"+tfile.substring(0, tfile.indexOf("_"));
					File file = new File(filePath);
					if(file.exists()){
						File[] filelist = file.listFiles();
						for(int i=0;i<filelist.length;i++){
							filelist[i].delete();
						}
						file.delete();
					}
				}
				}
				
			}
			return false;
		}finally{
			 try{
				 rset.close();
			 }catch(Exception ise){}
		}
	}
	//得到编写生命周期的用例另外属性
	public TestSet getCaseInfo(String pkId,Connection conn,String projectId){
		// Combines a catalogue row with its component step row from allcase_set, joined on
		// table_name = set_name. When several step rows match, the last one read wins. A case
		// without a component class gets fixed defaults: type 2, role and data a single space,
		// action 1, version 1 and state 0. Errors are printed and give null.
		Statement sta = null;
		ResultSet rs = null;
		TestSet set = null;
		try {
			sta = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(" select a.*,s.* from allcase as a left join allcase_set s ");
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(" where a.project_id = ").append(Integer.parseInt(projectId));
			sb.append(" and a.pk_id =").append(Integer.parseInt(pkId));
			rs = sta.executeQuery(sb.toString());
			set = new TestSet();
			log.info(sb.toString());
			String comName = "";
			while (rs.next()) {
				set.setGroup(rs.getString("a.GROUP_NAME"));
				set.setName(rs.getString("a.NAME"));
				set.setVersion(rs.getString("a.VERSION"));
				set.setDescription(rs.getString("a.DESCRIPTION"));
				set.setTableName(rs.getString("a.TABLE_NAME"));
				set.setType(rs.getInt("s.CASE_TYPE"));
				comName = rs.getString("s.CASE_CLAZZ");
				set.setSetName(rs.getString("s.SET_NAME"));
				if(comName==null || "".equals(comName)){//没有组件名称时使用默认值
					set.setType(2);
					set.setRole(" ");
					set.setDataName(" ");
					set.setWlAction(1);
					set.setVersion("1");
					set.setState(0);
					continue;
				}
				set.setClazz(comName);
				set.setRole(rs.getString("s.CASE_ROLE"));
				set.setDataName(rs.getString("s.CASE_DATA"));
				set.setWlAction(rs.getInt("s.WL_ACTION"));
				set.setWlActionName(rs.getString("s.WL_CASE"));
				set.setState(rs.getInt("s.CASE_STATE"));
			}
			return set;
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				rs.close();
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Looks up a catalogue row whose table_name equals caseName and returns pk_id, name, version,
	 * description, table name and scene id. Returns null when nothing matches or on error. If
	 * several rows match, the last one wins.
	 */
	public TestSet getCaseInfoByCaseName(String caseName,Connection conn,String projectId){
		PreparedStatement sta = null;
		ResultSet rs = null; 
		TestSet set = null;
		try {
			String sql = "select a.pk_id,a.name,a.version,a.description,a.table_name,a.fk_scene_id from allcase as a " +
						 " where a.PROJECT_ID=" + Integer.parseInt(projectId)+ " and a.table_name=?";
			
			sta = conn.prepareStatement(sql);
			sta.setString(1, caseName);
			rs = sta.executeQuery();
			log.info(sql);
			while (rs.next()) {
				set = new TestSet();
				set.setPkId(rs.getInt("a.pk_id"));
				set.setName(rs.getString("a.name"));
				set.setVersion(rs.getString("a.version"));
				set.setDescription(rs.getString("a.description"));
				set.setTableName(rs.getString("a.table_name"));
				set.setFk_scene_id(rs.getInt("a.fk_scene_id"));
			}
			return set;
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Deletes one manual step by seq, group and name. It turns off auto-commit on the caller's
	 * connection, so the delete waits for the caller's commit. A SQLException gives false.
	 */
	public boolean removeManualCase(int seq,String groupname,String name,Connection conn,String projectId){
		PreparedStatement pstmt = null;
		String delsql = null;
		try{
			delsql = "delete from manualcase where seq=? and group_name=? and name=? and project_id=?";
			log.info(delsql);
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1, seq);
			pstmt.setString(2, groupname);
			pstmt.setString(3, name);
			pstmt.setInt(4, Integer.parseInt(projectId));
			pstmt.execute();
		}catch(SQLException sqlesx){
			sqlesx.printStackTrace();
			return false;
		}finally{
			try {
				pstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	

	/**
	 * Opens a session connection for the count and closes it afterwards.
	 */
	public int getCasesCount(String tempSet,String projectId) {
		Connection conn = null; 
		try{ 
			conn = session.connection();
			
			return this.getCasesCount(tempSet,conn,projectId);
		}finally{
			try{  
				if (conn != null)
					conn.close();
			} catch (Exception e){}
		}
	}
	
	public TestSet fillTestCase(String name, String table, TestSet set,String projectId) {
		Connection conn = null;
		
		try{ 
			conn = session.connection();
			set = fillTestCase(name,table,set,conn,projectId);

		} finally {
			try{  
				conn.close();
			} catch (Exception e){}
		}
		return set;
	}
	
	/**
	 * Any failure, including getting the connection, yields an empty Vector.
	 */
	public Vector initCaseList(int id,int flag,String projectId) {
		Vector vector = new Vector();
		Connection conn = null;
		try{ 
			conn = session.connection();
			vector = initCaseList(id, flag, conn,projectId);
		} catch (Exception se) {

		} finally {
			try{  
				conn.close();
			} catch (Exception e){}
		}
		return vector;
	}

	public void updateRqid(String tablename, String casename, int id,String projectId) {
		Connection conn = null;
		try{  
			conn = session.connection();
			updateRqid(tablename, casename, id, conn,projectId);
			conn.commit();
		}catch(Exception se){
			se.printStackTrace();
		} finally {
			try{  
				conn.close();
			} catch (Exception e){}
		}
	}
	
	/**
	 * Commits the rqid reset on its own session connection. Errors are printed, and the connection
	 * is closed.
	 */
	public void deleteRqid(String casename,String projectId) {
		Connection conn = null;
		try{  
			conn = session.connection();
			deleteRqid(casename, conn,projectId);
			conn.commit();
		}catch(Exception se){
			se.printStackTrace();
		} finally {
			try{  
				conn.close();
			} catch (Exception e){}
		}
	}
	
	public Vector getCaseByRqid(Vector v,Integer projectId){
		Vector returnVector=new Vector();			
		Connection conn = null;
		try{  
			
			conn = session.connection();
			returnVector = getCaseByRqid(v, conn,projectId);
			
		}catch(Exception se){
			se.printStackTrace();
		} finally {
			try{  
				conn.close();
			} catch (Exception e){}
		}
		return returnVector;	
	}
	
	/**
	 * Returns an empty map instead of throwing when the lookup fails.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectId) {
		Connection conn = null;
		//即使最后的查询为0的也要保留
		Map<SetTreeNode, Vector<TestSet>> groups =  new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
		
		try {
			conn = session.connection();
			groups = this.getAll(conn,projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e){}
		}
		
		return groups;
	}
	
	public Vector<Integer> getCaseRunnerids(String tableName,String setName,String projectId) throws Exception {
		Connection conn = null;
		
		Vector<Integer> vi = new Vector<Integer>();
		try {
			conn = session.connection();
			vi = this.getCaseRunnerids(tableName, setName, conn,projectId);
			
			return vi;
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e){}
		}
	}
	
	/**
	 * Commits the role change on its own connection. Failures are printed, not rethrown.
	 */
	public void setComponentRole(String tableName, String role,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			setComponentRole(tableName, role, conn,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e){}
		}
	
	}
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt,String projectId) {
		Connection conn = null;
		Vector<Object> cases =  new Vector<Object>();
		try {
			conn = session.connection();
			cases = this.getAllExcept(vt, conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e){}
		}
		
		return cases;
	}

	@Override
	public boolean addGroup(String group,String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = this.addGroup(group,conn,projectId);
			conn.commit();
		} finally {
			try { if (conn!=null) conn.close(); } catch (Exception e){}
		}
		return ret;
	}
	
	@Override
	public void addLeaf(String group, String name, String table,String projectId) {
		Connection conn = null;
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			this.addLeaf(group, name, table,conn,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (conn!=null) conn.close(); } catch (Exception e){}
		}
	}


	/**
	 * Runs the insert as one transaction: auto-commit off, commit on success, rollback and rethrow
	 * on failure, then close.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			addComponentToCase(set, tcase,conn,projectId);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		}
		finally {
			try { conn.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Same transaction frame as addComponentToCase; when the inner method throws, it has already
	 * rolled back.
	 */
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,	ComponentTreeNode newComp,String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = this.updateComponentInCase(set, oldComp, newComp,conn,projectId);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		}
		finally {
			try { conn.close(); } catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * The inner method catches its own errors and rolls back, so this commit runs whether or not
	 * its deletes succeeded. Only failures in obtaining the connection, switching auto-commit or
	 * committing reach this catch.
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,String projectId) {
		boolean result = false; 
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			result = this.removeComponentInCase(set, ac,conn,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
		}finally {
			try { conn.close(); } catch (Exception e) {}
		}
		return result;
	}
	
	public ArrayList getManualCase(String name, String group,String projectId) {
		Connection conn = null;
		ArrayList arr_rtn = new ArrayList();
		try {
			conn = session.connection();

			arr_rtn = this.getManualCase(name,group,conn,projectId);

			return arr_rtn;
		} catch(Exception se){
			se.printStackTrace();
		}  
		finally {
			try { conn.close(); } catch (Exception e) {}
		}
		return arr_rtn;
	}
	
	/**
	 * Deletes the steps on one session connection, then saves on a second, where the inner save
	 * deletes again before inserting. The inner boolean is not checked; only an exception yields
	 * false.
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,String name,String group,String projectId){
		boolean res = this.removeManualCaseOfCase(name,group,projectId);
		if(!res){
			return false;
		}else{
			Connection conn = null;
			try {
				conn = session.connection();
				saveManualCaseOfCase(arr_ManualCases, name, group, conn,projectId);
			} catch(Exception se) {
				se.printStackTrace();
				return false;
			} finally {
				try { conn.close(); } catch (Exception e) {}
			}
		}
		return true;
	}
	
	/**
	 * Runs the table_name-based delete on its own connection and closes it; any exception gives
	 * false.
	 */
	private boolean removeManualCaseOfCase(String name,String group,String projectId){
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			removeManualCaseOfCase(name, group, stmt,projectId);
		} catch(Exception se) {
			se.printStackTrace();
			return false;
		} finally {
			try { stmt.close();conn.close(); } catch (Exception e) {}
		}
		return true;
	}
	
	/**
	 * The inner method catches its own SQLException, so this catch only sees failures from
	 * obtaining the connection, switching auto-commit or committing.
	 */
	public boolean removeManualCase(int seq,String groupname,String name,String projectId){
		Connection conn=null;
		try{
			conn = session.connection(); 
			conn.setAutoCommit(false);
			removeManualCase(seq,groupname,name,conn,projectId);
			conn.commit();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				conn.close();
			}catch(SQLException se){}
		}
		return true;
	}
	
	/**
	 * 得到节点的父节点
	 * @param groupname
	 * @param conn
	 * @return
	 */
	public String getCaseParentByName(String groupname,Connection conn,String projectid) throws SQLException {
		// Returns the group_name of the folder row (table_name null) named groupname, or null when
		// there is none.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		//得到指定节点
		String sql = "select group_name from allcase where name = ? and project_Id = ? and table_name is null";
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, groupname);
		pstmt.setInt(2, Integer.parseInt(projectid));
		rset = pstmt.executeQuery();
		if(rset.next()){
			return rset.getString(1);
		}else{
			return null;
		}
	}
	
	/**
	 * 根据表名得到用例表id
	 * @param tableName
	 * @param stmt
	 * @return
	 */
	public Integer getCaseIdByTableName(String tableName,Statement stmt,String projectid) throws SQLException {
		// Returns the first pk_id with this table name, or 0 when there is none. The Statement
		// only supplies its connection.
		ResultSet rset = null;
		Integer id = 0;
		String sql = "select pk_id from allcase where project_Id = "+Integer.parseInt(projectid)+" and table_name = ?";
		
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		pstmt.setString(1, tableName);
		rset = pstmt.executeQuery();
		if(rset.next()){
			id = rset.getInt(1);//只取第一条
		}
		rset.close();
		pstmt.close();
		return id;
	}
	
	/**
	 * 根据用例表名得到用例名称
	 * @param tableName
	 * @param conn
	 * @return
	 */
	public String getCaseNameByTableName(String tableName,Connection conn,String projectid) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "select name from allcase where project_Id = ? and table_name = ?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, Integer.parseInt(projectid));
		pstmt.setString(2, tableName);
		rset = pstmt.executeQuery();
		if(rset.next()){
			return rset.getString(1);
		}
		return null;
		
	}
	/**
	 * 得到用例相关信息
	 * @param pk_Id 是用例的id，数据库中的唯一标识
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public String[] getCaseInfoById(int pk_Id,Connection conn,String projectid) throws SQLException{
		// Returns {group_name, name, table_name} for a case row (table_name not null) with this
		// pk_id. Returns null for folders and for absent ids.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String[] returnInfo = (String[])null;
		String sql = "select group_Name,name,table_name from allcase where project_Id = ? and pk_Id = ? and table_Name is not null";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, Integer.parseInt(projectid));
		pstmt.setInt(2, pk_Id);
		rset = pstmt.executeQuery();
		if(rset.next()){
			returnInfo = new String[3];
			returnInfo[0] = rset.getString(1);
			returnInfo[1] = rset.getString(2);
			returnInfo[2] = rset.getString(3);
			return returnInfo;
		}else{
			return null;
		}
	}
	
	/**
	 * Removes the requirement links recorded for one case, matched by both table name and case
	 * name.
	 */
	public void deleteReqRelationDeletedCase(String tableName,String name,Connection conn,String projectId) throws SQLException{
		PreparedStatement stmt = null;
		String sqlstr = "delete from requirement_case where projectId = "+Integer.parseInt(projectId)+" and caseTableName=? and caseName=?";
		stmt = conn.prepareStatement(sqlstr);
		stmt.setString(1, tableName);
		stmt.setString(2, name);
		stmt.execute();
		stmt.close();
	}
	/**
	 * 审核用例
	 * @param state
	 * @param conn
	 * @throws Exception
	 */
	public void AuditingCase(String state,String operator,String setName,Connection conn,String projectid) throws Exception{
		// Sets auditing state, auditor and an audit time, formatted as yyyy-MM-dd HH:mm:ss text,
		// on every catalogue row with this table name. The formatter is created per call, so no
		// SimpleDateFormat instance is shared between threads.
		PreparedStatement pstmt4 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sqlstr4 = "update allcase set auditing_state =?,AUDITING_TIME=?,auditor=? where table_name=? and project_Id = ?";
		pstmt4 = conn.prepareStatement(sqlstr4);
		pstmt4.setString(1, state);
		pstmt4.setString(2, sdf.format(new Date()));
		pstmt4.setString(3, operator);
		pstmt4.setString(4, setName);
		pstmt4.setInt(5, Integer.parseInt(projectid));
		pstmt4.execute();
		pstmt4.close();

	}
	
	/**
	 * 判断是否该用例已经审核了
	 * @param tableName
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean caseIsAudited(String tableName,Connection conn,String projectId) throws Exception {
		// Treats auditing_state 1 or 2 as audited. An absent row leaves the empty default and
		// gives false.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		String sqlstr = "select auditing_state from allcase where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, tableName);
		pstmt.setInt(2, Integer.parseInt(projectId));
		rset = pstmt.executeQuery();
		String auditing_state = "";
		if(rset.next()){
			auditing_state = rset.getString(1);
		}
		if(auditing_state.equals("1") || auditing_state.equals("2")){
			flag = true;
		}
		rset.close();
		pstmt.close();
		return flag;
	}
	
	/**
	 * 更新用例的预前条件
	 * @param precondition
	 * @param tableName
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	public void updatePrecondition(String precondition,String tableName,Connection conn,String projectId) throws Exception{
		PreparedStatement pstmt = null;
		String sqlstr = "update allcase set precondition =? where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, precondition);
		pstmt.setString(2, tableName);
		pstmt.setInt(3, Integer.parseInt(projectId));
		pstmt.execute();
		pstmt.close();
	}
	
	public void addGroupList(RequirementTreeNode node,Connection conn,String projectId) throws SQLException {
		Statement stmt = null;
		try{ 
			stmt = conn.createStatement();
			this.addGroupBach(conn, stmt, node,projectId);
			stmt.executeBatch();
		}finally{  
			stmt.close();
		}
	}
	
	private void addGroupBach(Connection conn,Statement pst,RequirementTreeNode node,String projectId) throws SQLException {
	}
	
	/**
	 * 只保留在用例表中已存在的名称
	 * @param returnNames 待检查的名称，执行后替换为已存在的名称
	 * @param conn
	 * @throws SQLException
	 */
	public void getExitNodeByReqName(List<String> returnNames,Connection conn,String projectId) throws SQLException {
		// Filters returnNames in place, keeping only names present in the catalogue. One
		// placeholder is appended per name and the trailing comma dropped, so three names give
		// in(?,?,?). The list is then emptied and refilled with one entry per matching row. Order
		// follows the result set, and a name held by two rows appears twice.
		StringBuffer sb = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
		sb.append("select name from allcase where ")
		  .append("project_Id="+Integer.parseInt(projectId)+" and name in(");
		for(String name : returnNames){
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length()-1);
		sb.append(")");
		pstmt = conn.prepareStatement(sb.toString());
		int paramIndex = 1;
		for(String name : returnNames){
			pstmt.setString(paramIndex++, name);
		}
		rset = pstmt.executeQuery();
		returnNames.removeAll(returnNames);
		while(rset.next()){
			returnNames.add(rset.getString(1));
		}		
		}finally{
			rset.close();
			pstmt.close();
		}
	}
	
	/**
	 * Deletes the cases whose table names are listed in tableNames, parsed by splitNameList. If
	 * any selected case name is bound to a role, those names are returned as a "name ; " list and
	 * nothing is deleted. Otherwise each case's upload rows and directories are removed, then its
	 * catalogue, _set_dep, _set_io, _set and manualcase rows, and the work is committed. A null
	 * return means success.
	 */
	public String deleteAllSelectedCase(String path,String tableNames,Connection conn,String projectId) throws SQLException {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> pkids = new ArrayList<Integer>();
		StringBuffer sb = new StringBuffer();
		try{
		// Every delete below joins one transaction, committed at the end. An early role return or
		// an exception leaves it uncommitted for the caller.
		conn.setAutoCommit(false);
		stmt = conn.createStatement();
		Map roleMap = getCaseRoleMap(stmt,projectId);
		String[] names = splitNameList(tableNames);
		StringBuffer nameList = new StringBuffer();
		for(int i=0;i<names.length;i++){
			nameList.append(i==0?"?":",?");
		}
		// With no names, the IN list becomes (NULL). It matches no row, so every statement runs
		// and deletes nothing.
		if(names.length==0){
			nameList.append("NULL");
		}
		// The same placeholder list is reused by every delete below, each binding the same names
		// in the same order.
		String sqlstr = "select pk_id,name from " + allTableName + " where project_id="+Integer.parseInt(projectId)+" and table_name in ("+nameList+") and project_Id = "+Integer.parseInt(projectId);
		pstmt = conn.prepareStatement(sqlstr);
		for(int i=0;i<names.length;i++){
			pstmt.setString(i+1, names[i]);
		}
		rset = pstmt.executeQuery();
		while(rset.next()){
			// A case is blocked when its name, not its table name, appears as a role's login or
			// logout case.
			if(roleMap.get(rset.getString(2))!=null){
				sb.append(rset.getString(2)).append(" ; ");
			}else{
				pkids.add(rset.getInt(1));
			}
		}
		
		if(sb.length()>0){
			return sb.toString();
		}else{
			for(Integer pkId : pkids){
				this.removeRelationFileByCaseId(path, pkId, stmt,projectId);
			} 
		}
		
		//删除allcase表
		String sqlstr1 = "delete from " + allTableName + " where project_id="+Integer.parseInt(projectId)+" and table_name in ("+nameList+") and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr1, names);
		//删除allcase_set_dep
		sqlstr1 = "delete from " + allTableName + "_set_dep where set_name in ("+nameList+") and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr1, names);
		//删除allcase_set_io
		sqlstr1 = "delete from " + allTableName + "_set_io where set_name in ("+nameList+") and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr1, names);
		//删除allcase_set
		sqlstr1 = "delete from " + allTableName + "_set where set_name in ("+nameList+") and project_Id = "+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr1, names);
		//删除manualcase
		sqlstr1 = "delete from manualcase where table_name in ("+nameList+") and project_id="+Integer.parseInt(projectId);
		executeWithParams(conn, sqlstr1, names);
		conn.commit();
		}finally{
			if(rset!=null){
				rset.close();
			}
			if(pstmt!=null){
				pstmt.close();
			}
			if(stmt!=null){
				stmt.close();
			}
		}
		return null;
	}
	
	
	
	/**
	 * 根据用例id添加审核人员
	 * @param users 审核人
	 * @param caseId 须审核用例id
	 * @param date 审核截止时间
	 * @param userId 备注
	 * @param conn 
	 * @param projectId 项目主键
	 * @throws SQLException 
	 */
	public void addUserToAuditing(String[] users,int caseId,java.sql.Date date,int userId,Connection conn,int projectId) throws SQLException{
		// Adds one auditor row per non-empty user id and marks the case as sent for auditing
		// (auditing_state 1). An id is taken from sysdao for every entry, blank ones included,
		// before any insert. Users [3, "", 7] reserve three ids and insert rows for 3 and 7 only.
		// Each user must parse as an integer. Each row stores status 0, the deadline and userId as
		// text in default1.
		ResultSet rset = null;
		int[] indexs = new int[users.length];//得到下标将数据插入，防止出现并发
		for(int i=0;i<users.length;i++){
			indexs[i] = sysdao.increasePropertyIndex("tc_allcase_review", projectId+"", conn);
		}
		
		PreparedStatement pstmt = conn.prepareStatement("insert into tc_allcase_review (pk_id,fk_case_id,project_id,reviewer,status,review_deadline,default1) values (?,?,?,?,?,?,?)");
		for(int i=0;i<users.length;i++){
			if(!"".equals(users[i])){
				pstmt.setInt(1, indexs[i]);
				pstmt.setInt(2, caseId);
				pstmt.setInt(3, projectId);
				pstmt.setInt(4, Integer.parseInt(users[i]));
				pstmt.setInt(5, 0);
				pstmt.setDate(6, date);
				pstmt.setString(7, userId+"");
				pstmt.addBatch();
			}
		}
		pstmt.executeBatch();
		//更新case状态为送审
		pstmt = conn.prepareStatement("update allcase set auditing_state = ? where pk_id = ? and project_Id = ?");
		pstmt.setInt(1, 1);
		pstmt.setInt(2, caseId);
		pstmt.setInt(3, projectId);
		pstmt.execute();
	}

	/**
	 * Returns the distinct usernames of the case's assigned auditors as map keys with empty
	 * values. The left join gives a null key for an auditor with no user_table row.
	 */
	public Map<String, String> getAuditedUsers(int caseId,Connection conn,int projectId) throws SQLException {
		Map<String, String> map = new HashMap<String, String>();
		ResultSet rset = null;
		String sqlstr = "SELECT distinct username FROM tc_allcase_review t left join user_table u on t.reviewer = u.id where t.fk_case_id = ? and project_id = ?";
		PreparedStatement pstmt = conn.prepareStatement(sqlstr);
		pstmt.setInt(1, caseId);
		pstmt.setInt(2, projectId);
		rset = pstmt.executeQuery();
		while(rset.next()){
			map.put(rset.getString(1),"");
		}
		rset.close();
		pstmt.close();
		return map;
	}

	public void saveSetSequence(String[] ob, String setName,Connection conn,String projectId)
			throws SQLException {
		
	}

	public boolean copySetDepend(String targetSetName,String sourceSetName,Connection conn,String projectId)throws Exception{
		return false;
	}

	public boolean copySetIO(String targetSetName,String sourceSetName,Connection conn,String projectId)throws Exception{
		return false;
	}

	public Map getCaseAllData(Connection conn, String setName,int projectId)
			throws Exception {
		return null;
	}

	public boolean checkRunName(String runName,String projectId, Connection conn)
			throws Exception {
		return false;
	}

	public boolean deleteCaseByRq(String tableName,String projectid,int reqid, Connection conn) {
		return false;
	}

	public void setDatabase(Integer projectId) {
		
	}

	public boolean updateReqStatus(Connection conn, String projectid,String reqid) {
		return false;
	}

	public void updateRqid(String tablename, String casename, int id,Connection conn,String projectid) {
		
	}



	/**
	 * 取集合中指定组件的依赖信息（名称、类、执行动作、角色），没有时返回 null；连接由调用方关闭。
	 */
	public ComponentTreeNode returnComponentDep(TestSet set, String caseName, Connection conn, String projectId) {
		ComponentTreeNode node = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select case_name,case_clazz,wl_action,case_role from " + set.getTypeTest()
					+ " where case_name=? and set_Name =? and project_Id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setString(2, set.getSetName());
			pstmt.setInt(3, Integer.parseInt(projectId));
			log.info(sql);
			rset = pstmt.executeQuery();
			// Only the first matching row is read.
			if (rset.next()) {
				node = new ComponentTreeNode();
				node.setName(rset.getString(1));
				node.setClazz(rset.getString(2));
				node.setWlAction(rset.getInt(3));
				node.setRole(rset.getString(4));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return node;
	}
}
