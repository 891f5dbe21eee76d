/*
 * Moves test-management data between the database and the importer's model objects: it reads and
 * updates a requirement with its scenes as JSON, exports and re-imports plan and test-set data
 * items, builds case and requirement trees for export, and validates and batch-inserts imported
 * cases and requirements. Most methods borrow a JDBC connection from a Hibernate session opened by
 * openSession and close both in finally blocks, while modifiedReq and requirementData open a
 * DriverManager connection of their own. Case import runs in a set order: checkImportCaseValidate
 * validates names, reserves id ranges through the system DAO, resolves or creates group nodes,
 * then inserts everything in one transaction. Requirement import follows the same validate,
 * reserve, resolve and insert sequence. The only state shared across calls is the logger and the
 * system DAO held by each instance.
 */
package com.ixvavex.testcenter.importer.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.importer.model.DataSet;
import com.ixvavex.testcenter.importer.model.PlanDataItem;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.ixvavex.testcenter.importer.model.SetDataItem;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Public import methods marked synchronized lock on the instance, so they serialize only callers
 * that share one DATAManageDAO object.
 */
public class DATAManageDAO {
	
	Logger log = Logger.getLogger(DATAManageDAO.class);
	/**
	 * Hands out contiguous id blocks through increaseTranLenIndex; case and requirement imports
	 * reserve their ids here before any row is written.
	 */
	protected final ISystemDAO sysdao=DSDAOFactory.getInstance().getSystemDAO();
	static{
		// Loads the MySQL driver class once when the class initializes, so DriverManager can
		// resolve the URLs used by modifiedReq and requirementData; a missing driver is only
		// printed.
		try {
			Class.forName("com.mysql.jdbc.Driver");
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes one requirement row and its scene rows from a JSON payload in the shape
	 * requirementData produces; params must hold a non-empty "reqList" and a "sceneList", and all
	 * failures are printed rather than thrown.
	 */
	public void modifiedReq(int projectId, int id, JSONObject params){
		List list = (List)params.get("reqList");
		List sceneList = (List)params.get("sceneList");
		// Only the first map of reqList is used; an empty list throws IndexOutOfBoundsException
		// before any connection is opened.
		Map map = (Map)list.get(0);
		Connection conn = null;
		PreparedStatement stmt = null;
		Session session = null;
	
		
		try {
			// The new connection stays in JDBC's default auto-commit mode, so the requirement
			// update is committed on its own before the scene batch runs.
			conn = DriverManager.getConnection("jdbc:mysql://192.168.1.102/testcenter?useUnicode=false&characterEncoding=gb2312", "root", "<db-password>");
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update requirement rq set rq.NAME = ?,rq.COVERED=?,rq.AUTHOR=?,rq.PRIORITY=?,");		
			sbSQL.append(" rq.TYPE=?,rq.REVIEW=?,rq.PARENT_ID=?,rq.LEVEL=?,rq.DESCRIPTION=?,rq.THEME=?,");
			sbSQL.append(" rq.FILENAME=?,rq.req_RBT=?,rq.test_Item=?,rq.created_user=?,rq.created_date=? ");
			// projectId and id are ints appended into the WHERE clause; the 15 placeholders are
			// the SET values, bound below in the same order.
			sbSQL.append(" where  rq.PROJECT_ID = "+projectId);
			sbSQL.append(" and rq.RQID = "+id);
			System.out.println("sql:"+sbSQL.toString());
			stmt = conn.prepareStatement(sbSQL.toString());
			// Values are read under "rq."-prefixed keys and cast to String, so a non-String entry
			// throws ClassCastException, and an absent key binds SQL NULL.
			stmt.setString(1,(String)map.get("rq.NAME"));
			stmt.setString(2, (String)map.get("rq.COVERED"));
			stmt.setString(3,(String)map.get("rq.AUTHOR"));			
			stmt.setString(4,(String)map.get("rq.PRIORITY"));
			stmt.setString(5,(String)map.get("rq.TYPE"));
			stmt.setString(6,(String)map.get("rq.REVIEW"));
			stmt.setString(7,(String)map.get("rq.PARENT_ID"));
			stmt.setString(8,(String)map.get("rq.LEVEL"));
			stmt.setString(9,(String)map.get("rq.DESCRIPTION"));
			stmt.setString(10,(String)map.get("rq.THEME"));
			stmt.setString(11,(String)map.get("rq.FILENAME"));
			stmt.setString(12,(String)map.get("rq.req_RBT"));
			stmt.setString(13,(String)map.get("rq.test_Item"));
			stmt.setString(14,(String)map.get("rq.created_user"));
			stmt.setString(15,(String)map.get("rq.created_date"));					
			stmt.executeUpdate();		
			
			stmt.close();
			// The buffer is emptied and reused for the scene UPDATE.
			sbSQL.delete(0, sbSQL.length());
			sbSQL.append(" UPDATE TC_REQ_SCENE SET SCENE_NAME=?,SCENE_DESC=?,SCENE_RBT=?,SCENE_COMPLEXITY=?,");
			sbSQL.append(" SOURCE_TYPE=?,TARGET_SOURCE=?,FILE_NAME=?,MASTER=?,CREATED_USER=?,CREATED_DATE=? ");
			sbSQL.append(" WHERE  PROJECT_ID = "+projectId);
			sbSQL.append(" and FK_REQ_ID = "+id);
			// Each scene row is addressed by PK_ID inside the same project and requirement, so a
			// PK_ID that belongs to another requirement updates nothing.
			sbSQL.append(" and PK_ID = ? ");
			System.out.println("sql:"+sbSQL.toString());
			stmt = conn.prepareStatement(sbSQL.toString());
			// One batch entry per scene map, read under "RS."-prefixed keys; PK_ID goes through
			// setObject, so the Integer that requirementData puts there binds directly.
			for(Object obj:sceneList){
				Map sceneMap = (Map)obj;
				stmt.setString(1,(String)sceneMap.get("RS.SCENE_NAME"));
				stmt.setString(2,(String)sceneMap.get("RS.SCENE_DESC"));
				stmt.setString(3,(String)sceneMap.get("RS.SCENE_RBT"));
				stmt.setString(4,(String)sceneMap.get("RS.SCENE_COMPLEXITY"));
				stmt.setString(5,(String)sceneMap.get("RS.SOURCE_TYPE"));
				stmt.setString(6,(String)sceneMap.get("RS.TARGET_SOURCE"));
				stmt.setString(7,(String)sceneMap.get("RS.FILE_NAME"));	
				stmt.setString(8,(String)sceneMap.get("RS.MASTER"));	
				stmt.setString(9,(String)sceneMap.get("RS.CREATED_USER"));
				stmt.setString(10,(String)sceneMap.get("RS.CREATED_DATE"));
				stmt.setObject(11,sceneMap.get("RS.PK_ID"));
				stmt.addBatch();				
			}
			// An empty sceneList runs an empty batch, which changes no rows.
			stmt.executeBatch();

		} catch (SQLException ex){
			ex.printStackTrace();
		} finally {
			// The statement is closed before its connection; close errors are printed only, so the
			// caller cannot see that the update failed.
			try{
				if (stmt != null) stmt.close();
				if (conn != null) conn.close();
				
				}catch (SQLException e)
				{
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Returns a JSON object whose "reqList" holds zero or one requirement map and whose
	 * "sceneList" holds one map per scene; map keys are the "RQ." and "RS." column labels used in
	 * the SELECTs.
	 */
	public JSONObject requirementData(int projectId, int id){
		
		JSONObject returnObj = new JSONObject();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;

		
		try {
			conn = DriverManager.getConnection("jdbc:mysql://192.168.1.102/testcenter?useUnicode=false&characterEncoding=gb2312", "root", "<db-password>");
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT RQ.RQID,RQ.PROJECT_ID,RQ.NAME,RQ.COVERED,RQ.AUTHOR,RQ.PRIORITY,RQ.TYPE,RQ.REVIEW,RQ.PARENT_ID,");
			sbSQL.append(" RQ.LEVEL,RQ.DESCRIPTION,RQ.THEME,RQ.FILENAME,RQ.REQ_RBT,RQ.TEST_ITEM,RQ.CREATED_USER,RQ.CREATED_DATE ");		
			sbSQL.append(" FROM  requirement RQ");
			sbSQL.append(" WHERE  RQ.PROJECT_ID = "+projectId);
			sbSQL.append(" AND RQ.RQID = "+id);
			System.out.println("sql:"+sbSQL.toString());
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			List reqList = new FastList();
			// An if rather than a loop: the project and RQID pair yields at most one requirement,
			// and reqList stays empty when nothing matches.
			if(rs.next()){
				Map map = new FastMap();
				// Numeric columns are read with getInt, which JDBC defines to return 0 for SQL
				// NULL, so a NULL PARENT_ID shows up as 0.
				map.put("RQ.RQID",rs.getInt("RQ.RQID"));
				map.put("RQ.PROJECT_ID",rs.getString("RQ.PROJECT_ID"));
				map.put("RQ.NAME",rs.getString("RQ.NAME"));
				map.put("RQ.COVERED",rs.getInt("RQ.COVERED"));
				map.put("RQ.AUTHOR",rs.getString("RQ.AUTHOR"));				
				map.put("RQ.PRIORITY",rs.getInt("RQ.PRIORITY"));
				map.put("RQ.TYPE",rs.getInt("RQ.TYPE"));
				map.put("RQ.REVIEW",rs.getInt("RQ.REVIEW"));
				map.put("RQ.PARENT_ID",rs.getInt("RQ.PARENT_ID"));
				map.put("RQ.LEVEL",rs.getInt("RQ.LEVEL"));
				map.put("RQ.DESCRIPTION",rs.getString("RQ.DESCRIPTION"));
				map.put("RQ.THEME",rs.getString("RQ.THEME"));
				map.put("RQ.FILENAME",rs.getString("RQ.FILENAME"));			
				map.put("RQ.REQ_RBT",rs.getString("RQ.REQ_RBT"));
				map.put("RQ.TEST_ITEM",rs.getString("RQ.TEST_ITEM"));
				map.put("RQ.CREATED_USER",rs.getString("RQ.CREATED_USER"));				
				// The date key is added only when the column is non-null, and
				// java.sql.Date.toString formats it as yyyy-mm-dd.
				if(rs.getDate("RQ.CREATED_DATE")!=null){
					map.put("RQ.CREATED_DATE",rs.getDate("RQ.CREATED_DATE").toString());
				}	
				reqList.add(map);
			}
			returnObj.put("reqList", reqList);
			// The first result set and statement are closed before the variables are reused for
			// the scene query.
			rs.close();
			stmt.close();
			sbSQL.delete(0, sbSQL.length());
			sbSQL.append("SELECT RS.PK_ID,RS.PROJECT_ID,RS.FK_REQ_ID,RS.SCENE_NAME,RS.SCENE_DESC,RS.SCENE_RBT,");
			sbSQL.append("RS.SCENE_COMPLEXITY,RS.SOURCE_TYPE,RS.TARGET_SOURCE,RS.FILE_NAME,RS.MASTER,RS.CREATED_USER,RS.CREATED_DATE ");
			sbSQL.append(" FROM  TC_REQ_SCENE RS");
			sbSQL.append(" WHERE  RS.PROJECT_ID = "+projectId);
			sbSQL.append(" AND RS.FK_REQ_ID = "+id);
			System.out.println("sql:"+sbSQL.toString());	
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			List sceneList = new FastList();
			while(rs.next()){
				Map map = new FastMap();
				map.put("RS.PK_ID",rs.getInt("RS.PK_ID"));
				map.put("RS.PROJECT_ID",rs.getInt("RS.PROJECT_ID"));
				map.put("RS.FK_REQ_ID",rs.getInt("RS.FK_REQ_ID"));
				map.put("RS.SCENE_NAME",rs.getString("RS.SCENE_NAME"));
				map.put("RS.SCENE_DESC",rs.getString("RS.SCENE_DESC"));					
				map.put("RS.SCENE_RBT",rs.getString("RS.SCENE_RBT"));
				map.put("RS.SCENE_COMPLEXITY",rs.getString("RS.SCENE_COMPLEXITY"));		
				map.put("RS.SOURCE_TYPE",rs.getInt("RS.SOURCE_TYPE"));
				map.put("RS.TARGET_SOURCE",rs.getString("RS.TARGET_SOURCE"));
				map.put("RS.FILE_NAME",rs.getString("RS.FILE_NAME"));
				map.put("RS.MASTER",rs.getString("RS.MASTER"));
				map.put("RS.CREATED_USER",rs.getString("RS.CREATED_USER"));
				if(rs.getDate("RS.CREATED_DATE")!=null){
					map.put("RS.CREATED_DATE",rs.getDate("RS.CREATED_DATE").toString());
				}				
				sceneList.add(map);
			}
			returnObj.put("sceneList",sceneList);
		} catch (SQLException ex){		
			ex.printStackTrace();
		} finally {
			try{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();	
				if (conn != null) conn.close();
				}catch (SQLException e)
				{
					e.printStackTrace();
				}
		}
		
		return returnObj;
	}
	
	/**
	 * Builds a DataSet for one plan: the project and plan names come from the first query, and one
	 * PlanDataItem comes from each type-4 row of plan_set_io for that plan table.
	 */
	public DataSet extractPlanData(String projectId, String tableName) {
		DataSet dataSet = null;
		dataSet = new DataSet();
		dataSet.setProjectId(projectId);
		dataSet.setPlanTableName(tableName);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// When no plan matches, the project and plan names are left unset, but the item query
			// still runs.
			String sql = "select pj.name, pl.name from project_table pj, testplan pl where pj.id = pl.project_id and pj.id=? and pl.testset=?";
			System.out.println("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				dataSet.setProjectName(rs.getString(1));
				dataSet.setPlanName(rs.getString(2));
			}
			rs.close();
			stmt.close();
			// Only rows with type 4 are read; importPlanData writes the same type, so the two
			// methods round-trip.
			sql = "select name,value,description from plan_set_io where project_id=? and set_name=? and type=4;";
			System.out.println("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String setName = rs.getString(1);
				String value = rs.getString(2);
				String description = rs.getString(3);
				// Each stored name must contain a dot; it is split at the first one, so
				// "login.user" gives set "login" and data "user", and "a.b.c" gives "a" and "b.c".
				int dotindex = setName.indexOf('.');
				String dataName = setName.substring(dotindex + 1);
				setName = setName.substring(0, dotindex);
				PlanDataItem planDataItem = new PlanDataItem(setName, dataName, value, description);
				dataSet.addPlanDataItem(planDataItem);
			}
			rs.close();
			stmt.close();
			// Commits the read-only transaction opened when auto-commit was switched off.
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The borrowed connection is closed first, then the session that supplied it.
			closeSession(session);
		}
		return dataSet;
	}
	
	/**
	 * Mirrors extractPlanData for a test set: the names come from allset, and one SetDataItem
	 * comes from each type-4 row of allset_set_io, keyed by case name.
	 */
	public DataSet extractSetData(String projectId, String tableName) {
		DataSet dataSet = null;
		dataSet = new DataSet();
		dataSet.setProjectId(projectId);
		dataSet.setTestSetTableName(tableName);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "select pj.name, st.name from project_table pj, allset st where pj.id = st.project_id and pj.id=? and st.table_name=?";
			System.out.println("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				dataSet.setProjectName(rs.getString(1));
				dataSet.setTestSetName(rs.getString(2));
			}
			rs.close();
			stmt.close();
			sql = "select name,value,description from allset_set_io where project_id=? and set_name=? and type=4;";
			System.out.println("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String caseName = rs.getString(1);
				String value = rs.getString(2);
				String description = rs.getString(3);
				// Same split at the first dot as the plan variant: the prefix becomes the case
				// name and the remainder the data name.
				int dotindex = caseName.indexOf('.');
				String dataName = caseName.substring(dotindex + 1);
				caseName = caseName.substring(0, dotindex);
				SetDataItem setDataItem = new SetDataItem(caseName, dataName, value, description);
				dataSet.addSetDataItem(setDataItem);
			}
			rs.close();
			stmt.close();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(session);
		}
		return dataSet;
	}
	
	/**
	 * 获取用例的简要信息，用例名节点，组名节点，文本形式采用如下格式：组名节点/组名节点/..../用例名节点。
	 * 用例节点获取用例的部分信息(测试方法、设计人、设计日期、需求归属)
	 */
	public DataSet extractCaseData(String projectid, String name) {
		
		DataSet dataSet = null;
		dataSet = new DataSet();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// A synthetic node named "root" becomes the tree root, and extractCaseDataDetail hangs
			// the stored nodes beneath it.
			CaseDataItems parentItem = new CaseDataItems();
			parentItem.setCaseName("root");
			dataSet.setCaseDataRoot(parentItem);
			extractCaseDataDetail(stmt, Integer.parseInt("pk_id"), Integer.parseInt(projectid), parentItem,parentItem);
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(session);
		}
		return dataSet;
	}
		
	
	/**
	 * Recursively loads the allcase children of pk_id: every node is attached to parentItems
	 * through setChildren1, and every leaf is also appended to root's flat list through
	 * setChildren. Each leaf additionally gets its manual steps and any linked requirement and
	 * scene name. The same Statement is shared by every recursion level.
	 */
	private  void extractCaseDataDetail(Statement stmt, int pk_id, int projectid, CaseDataItems parentItems,CaseDataItems root) throws SQLException {
		ResultSet rs = null;
		CaseDataItems caseDataItems;
		//对象需要循环完毕之后才进行赋值，否则对象有可能为空
		Vector<CaseDataItems> tmpItems = new Vector<CaseDataItems>();
		
		// projectid and pk_id are ints appended into the SQL; ordering by table_name fixes the
		// order of siblings in both the tree and root's flat list.
		String sql = "select pk_id,fk_scene_id,group_name,name,table_name,description,version,created_user,created_date,level from allcase where project_id=" + projectid + " and parent_Id="
				+ pk_id + " order by table_name";
		log.info("sql:" + sql);
		rs = stmt.executeQuery(sql);
		
		while (rs.next()) {
			caseDataItems = new CaseDataItems();
			caseDataItems.setPk_id(rs.getInt("pk_id"));
			caseDataItems.setFk_scene_id(rs.getInt("fk_scene_id"));
			caseDataItems.setGroupName(rs.getString("group_name"));
			caseDataItems.setCaseName(rs.getString("name"));
			caseDataItems.setVersion(rs.getString("version"));
			caseDataItems.setDescription(rs.getString("description"));
			// The node inherits the parent's full name as read at this moment; group nodes extend
			// it at the setFullName2 call before their own children are loaded.
			caseDataItems.setFullName(parentItems.getFullName());
			caseDataItems.setCreatedUser(rs.getString("created_user"));
			caseDataItems.setCreatedDate(rs.getString("created_date"));
			//设置叶子节点信息
			if(rs.getInt("level")==1){//==1表示用例节点
				caseDataItems.setIsleaf(true);
				caseDataItems.setTableName(rs.getString("table_name"));
				// root collects leaves from every depth, so after the top call it holds a flat
				// list of all cases in addition to its tree children.
				root.setChildren(caseDataItems);
			}else{
				caseDataItems.setIsleaf(false);
			}			
			parentItems.setChildren1(caseDataItems);
			tmpItems.add(caseDataItems);
		}
		// The result set must be fully read and closed before the loop, because the recursive call
		// and the scene query execute new queries on the same Statement, and JDBC closes a
		// Statement's open ResultSet when it runs another query.
		rs.close();
		if(tmpItems.size()>0){
			for (CaseDataItems item : tmpItems) {
				// Each item is fetched again from the parent by case name, and the returned object
				// is the one that gets extended.
				item =parentItems.getEachChild(item.getCaseName()); 
				if(!item.isIsleaf()){//中间节点
					if(item!=null){
						item.setFullName2(item.getCaseName());
						// The group node becomes the new parent while root is passed on unchanged,
						// so leaves found deeper still reach root's flat list.
						extractCaseDataDetail(stmt, item.getPk_id(), projectid, item,root);
					}
				}
				else{
					// Steps are read by the leaf's table_name in seq order through a separate
					// PreparedStatement, which is closed after each leaf.
					sql = "SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date,m.seq,m.precondition FROM manualcase m WHERE table_name=? AND project_id=? order by seq";
					PreparedStatement stepPs = stmt.getConnection().prepareStatement(sql);
					stepPs.setString(1, item.getTableName());
					stepPs.setInt(2, projectid);
					rs=stepPs.executeQuery();
					int i=0;
					String step="";
					while(rs.next()){
						ManualCase mc = new ManualCase();
						step=rs.getString(1);
						// Sequence numbers are renumbered from 1 in read order rather than taken
						// from the stored seq, so stored seq 0, 1, 2 become 1, 2, 3.
						i++;
						mc.setSequence(i);
						
						mc.setStep(step);
						mc.setExpectedResult(rs.getString(2));
						mc.setCreatedDate(rs.getDate(3));
						mc.setDesigner(rs.getString(4));
						mc.setAuditor(rs.getString(5));
						mc.setAuditedDate(rs.getDate(6));
						mc.setPrecondition(rs.getString(8));
						
						item.setSteps(mc);
					}
					rs.close();
					stepPs.close();
					//关联的需求名称以及需求组名称
					if(item.isSceneAvaliable()){
						// The scene is joined to its requirement on both rqid and project;
						// fk_scene_id and projectid are appended as numbers.
						sql = "select scene_name,name from tc_req_scene trs inner join requirement r on trs.fk_req_id=r.rqid and trs.project_id = r.project_id where trs.pk_id="+item.getFk_scene_id() + " and trs.project_id="+ projectid;
						rs=stmt.executeQuery(sql);
						StringBuffer reqScene = new StringBuffer();
						while(rs.next()){
							// Stored as "requirementName->sceneName", the same form importCaseInfo
							// splits on "->"; if several rows matched, the last one read would
							// remain.
							item.setReqid(rs.getString(2).concat("->").concat(rs.getString(1)));
						}
						rs.close();
					}
				
				}
			}
			
		}
	}
	
	/**
	 * Loads the subtree under the selected node pk_id: the returned root carries that node's name,
	 * and its full name is built from its ancestors.
	 */
	public DataSet extractCaseData1(String projectid, String pk_id) {
		DataSet dataSet = null;
		dataSet = new DataSet();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			CaseDataItems parentItem = new CaseDataItems();
			// The returned array is [group_name, name, parent_Id]; index 1 is the selected node's
			// own name.
			String []caseInfo = this.getAllCaseInfoById(stmt,Integer.parseInt(pk_id), Integer.parseInt(projectid));
			parentItem.setCaseName(caseInfo[1]);
			parentItem.setFullName1(caseInfo[1]);
			// Walks up from the selected node and feeds each ancestor's group name into
			// setFullName1.
			this.getSelectedNodeFullName(parentItem,Integer.parseInt(pk_id),stmt,Integer.parseInt(projectid));
			dataSet.setCaseDataRoot(parentItem);
			// The selected node serves as both the parent and the flat-leaf root for the subtree
			// read.
			extractCaseDataDetail(stmt, Integer.parseInt(pk_id), Integer.parseInt(projectid), parentItem,parentItem);
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
	} 
		finally {
			try {
				stmt.close();
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
		}
		return dataSet;
	}
	/**
	 * 方法描述:
	 * 获取动态属性的名和ID
	 * @param projectId
	 * @param moduleId
	 * @return
	 */
	public List<String[]> getDnyAttrbutes(String projectId,Integer moduleId){
		// Each entry is [column_seq, Ab_Name] for an attribute bound to the project and module
		// type; the list is empty when nothing matches or when any exception occurs, since errors
		// are only printed.
		List<String[]> result = new ArrayList<String[]>();
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		String sql = "select b.column_seq,a.Ab_Name from attribute a inner join attributeproject b on a.id = b.FK_Attribute_Id and b.projectId = ? and b.AP_ModuleType = ?;";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// setObject hands the String project id and the Integer module type to the driver for
			// conversion.
			ps.setObject(1, projectId);
			ps.setObject(2, moduleId);
			res = ps.executeQuery();
			while(res.next()){
				result.add(new String[]{res.getString(1),res.getString(2)});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(res!=null)res.close();
				if(ps!=null)ps.close();
				if(conn!=null)conn.close();
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
			this.closeSession(session);
		}
		
		return result;
	}
	/**
	 * 方法描述:
	 * 获取需求动态属性对应的数据
	 * @param projectId
	 * @param pk_id
	 * @param columns
	 * @return
	 */
	public List<String[]> getDynAttributesValue(String projectId,String pk_id,String columns){
		// columns is spliced verbatim into the select list, so it must be a comma-separated list
		// of column names of requirement_attribute_value.
		List<String[]> result = new ArrayList<String[]>();
		String sql = "select " + columns + " from requirement_attribute_value r where " +
				"RQID  =  ? and projectId = ? ;";
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// pk_id is bound to RQID and projectId to projectId, in that order.
			ps.setObject(1, pk_id);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(res!=null)res.close();
				if(ps!=null)ps.close();
				if(conn!=null)conn.close();
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
			this.closeSession(session);
		}
		return result;
	}
	/**
	 * Recursively feeds ancestor group names into setFullName1. For example, if node 30 has group
	 * "G2" and parent 12, node 12 has group "G1" and parent 5, and node 5 has group "-1" and
	 * parent 0, the calls add "G2", then "G1", and stop at node 5. The walk ends on group "-1",
	 * parent "0", or a missing row.
	 */
	private void getSelectedNodeFullName(CaseDataItems parentItem,int pk_id,Statement stmt,int projectId) throws SQLException{
		String []caseInfo = this.getAllCaseInfoById(stmt,pk_id, projectId);
		if(!"-1".equals(caseInfo[0])&&!"0".equals(caseInfo[2])){
			parentItem.setFullName1(caseInfo[0]);
			getSelectedNodeFullName(parentItem,Integer.parseInt(caseInfo[2]),stmt,projectId);
		}
	}
	
	/**
	 * Returns the first matching row as strings, with parent_Id as text; a missing row gives {"",
	 * "", "0"}, whose "0" parent ends the walk in getSelectedNodeFullName.
	 */
	private String[] getAllCaseInfoById(Statement stmt,int pk_id,int projectId) throws SQLException{
		
		ResultSet rset = null;
		
		String sql = "select group_name,name,parent_Id from allcase where pk_id ="+pk_id
		+" and project_id="+projectId;
		
		rset = stmt.executeQuery(sql);
		if(rset.next()){
			return new String[]{rset.getString(1),rset.getString(2),rset.getString(3)};
		}
		return new String[]{"","","0"};
	}
	
	/**
	 * Replaces every type-4 data row of one plan table with the DataSet's items in a single
	 * transaction; returns false when either id is missing or on SQLException.
	 */
	public boolean importPlanData(DataSet dataSet) {
		if(dataSet.getProjectId()==null || dataSet.getPlanTableName()==null)
			return false;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The delete runs first so a re-import replaces rows instead of adding to them; it
			// shares the transaction, so a failing insert batch rolls the delete back too.
			String sql = "delete from plan_set_io where project_id=? and set_name=? and type=4;";
			System.out.println("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, dataSet.getProjectId());
			pstmt.setString(2, dataSet.getPlanTableName());
			pstmt.executeUpdate();
			pstmt.close();
			sql = "insert into plan_set_io(project_id,type,name,assign,value,description,state,set_name) values(?,?,?,?,?,?,?,?);";
			System.out.println("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			Iterator<PlanDataItem> it_v_planDataItems = dataSet.getV_planDataItems().iterator();
			while(it_v_planDataItems.hasNext()) {
				PlanDataItem planDataItem = it_v_planDataItems.next();
				pstmt.setString(1, dataSet.getProjectId());
				pstmt.setInt(2, 4);
				// The name is written as setName + "." + dataName, the form extractPlanData splits
				// at the first dot; a set name that itself has a dot, such as "a.b" with "c",
				// comes back as "a" and "b.c".
				pstmt.setString(3, planDataItem.getTestSetName() + "." + planDataItem.getDataName());
				// assign is fixed to "-1" and state to 0 for every imported row.
				pstmt.setString(4, "-1");
				pstmt.setString(5, planDataItem.getValue());
				pstmt.setString(6, planDataItem.getDesc());
				pstmt.setInt(7, 0);
				pstmt.setString(8, dataSet.getPlanTableName());
				pstmt.addBatch();
			}
			// With no items the batch is empty, so the delete alone is committed and the plan is
			// left with no type-4 rows.
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(session);
		}
		return true;
	}
	
	/**
	 * Same replace-in-one-transaction logic as importPlanData, applied to allset_set_io and keyed
	 * by test case name; a SQLException is rolled back and turned into false, while other
	 * exceptions propagate through the declared throws.
	 */
	public synchronized boolean importSetData(DataSet dataSet) throws Exception {
		if(dataSet.getProjectId()==null || dataSet.getTestSetTableName()==null)
			return false;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from allset_set_io where project_id=? and set_name=? and type=4;";
			System.out.println("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, dataSet.getProjectId());
			pstmt.setString(2, dataSet.getTestSetTableName());
			pstmt.executeUpdate();
			pstmt.close();
			sql = "insert into allset_set_io(project_id,type,name,assign,value,description,state,set_name) values(?,?,?,?,?,?,?,?);";
			System.out.println("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			Iterator<SetDataItem> it_v_setDataItems = dataSet.getV_setDataItems().iterator();
			while(it_v_setDataItems.hasNext()) {
				SetDataItem setDataItem = it_v_setDataItems.next();
				pstmt.setString(1, dataSet.getProjectId());
				pstmt.setInt(2, 4);
				// Written as caseName + "." + dataName, matching the split in extractSetData.
				pstmt.setString(3, setDataItem.getTestCaseName() + "." + setDataItem.getDataName());
				pstmt.setString(4, "-1");
				pstmt.setString(5, setDataItem.getValue());
				pstmt.setString(6, setDataItem.getDesc());
				pstmt.setInt(7, 0);
				pstmt.setString(8, dataSet.getTestSetTableName());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(session);
		}
		return true;
	}
	
	/**
	 * Looks up the case by name under value.getParentId(). When isCaseExist is true it only
	 * reports whether the case exists. Otherwise it returns true for an existing case without
	 * writing anything, or inserts the case and its steps and returns false. The caller owns conn
	 * and its transaction.
	 */
	public boolean importCaseInfo(CaseDataItems value, Connection conn,int projectId,
			String username,boolean isCaseExist) throws SQLException {
		
		Vector<String> existCases  = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		stmt = conn.createStatement();
		int pk_id = -1;
		if(isCaseExist){
			pk_id = getExistCaseId(stmt,value.getParentId(),value.getCaseName(),projectId);
			if(pk_id!=-1){
				return true;
			}
			return false;
		}
		pk_id = getExistCaseId(stmt,value.getParentId(),value.getCaseName(),projectId);
		if(pk_id!=-1){
			return true;
		}
			
		//获取需求id，从需求场景
		Integer fk_scene_id = null;
		// A reqid of the form "requirement->scene" is resolved to the scene's pk_id; any other
		// form, or no match, leaves fk_scene_id null for the insert.
		if(!"".equals(value.getReqid())){
			String[] reqScene =  value.getReqid().split("->");
			if(reqScene.length ==2){
				sb.append("select pk_id from tc_req_scene where fk_req_id = (select rqid from requirement where name=? and project_id = ?) and scene_name = ?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setString(1, reqScene[0]);
				pstmt.setInt(2, projectId);
				pstmt.setString(3, reqScene[1]);
				rset = pstmt.executeQuery();
				if(rset.next()){
					fk_scene_id = rset.getInt(1);
					
				}
			}
		}
		
		//插入到allcase
		sb.delete(0, sb.length());
		// RQID is the literal -1 and level the literal 1, so every row written here is a leaf
		// case.
		sb.append("insert into allcase (PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_Id,level) values (?,?,?,-1,?,?,?,?,?,?,?,?,?,?,1)");//用例级别为叶子节点
		pstmt = conn.prepareStatement(sb.toString());
		// Each call advances one counter by one through the single-step increaseIndex: if the set
		// counter was 41, it becomes 42 and the case's table is named "Set42"; a counter seen for
		// the first time yields 0, giving "Set0".
		int setId = increaseIndex("set",conn,String.valueOf(projectId));
				
		int pk_Id = increaseIndex("allcase",conn,String.valueOf(projectId));
				
		String tableName = new StringBuilder("Set").append(setId++).toString();
		int i = 1;
		pstmt.setInt(i++,pk_Id++);
		pstmt.setObject(i++,fk_scene_id);
		pstmt.setInt(i++, projectId);
		pstmt.setString(i++,value.getGroupName());
		pstmt.setString(i++,value.getCaseName());
		pstmt.setString(i++,tableName);
		pstmt.setString(i++,value.getVersion());
		pstmt.setString(i++,value.getDescription());
		pstmt.setString(i++,"0");
		pstmt.setString(i++,value.getPrecondition());
		pstmt.setString(i++, username);
		pstmt.setDate(i++,StringUtil.getNowDate());
		pstmt.setInt(i++, value.getParentId());
		pstmt.execute();
		
		//插入allcase成功后，插入手工用例
		sb.delete(0, sb.length());
		// Steps are numbered from 0 in list order, and each row is tagged with the case's new
		// table name.
		int seq =0;
		sb.append("INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,created_date,designer,precondition) VALUES(?,?,?,?,?,?,?,?)");
		pstmt = conn.prepareStatement(sb.toString());
		
		Vector<ManualCase> steps = value.getSteps();
		
		// A null step list writes no steps; an empty list runs an empty batch.
		if(steps!=null){
			for(ManualCase step : steps){
				i=1;
				Date d = StringUtil.getNowDate();
				pstmt.setInt(i++, seq);
				pstmt.setString(i++,step.getStep());
				pstmt.setInt(i++,projectId);
				pstmt.setString(i++,tableName);
				pstmt.setString(i++,step.getExpectedResult());
				pstmt.setDate(i++,d);
				pstmt.setString(i++,username);
				pstmt.setString(i++,value.getPrecondition());
				pstmt.addBatch();
				seq++;
			}
			pstmt.executeBatch();
		}
		return false;
		
	}
	
	/**
	 * Runs the whole case import. It validates names, reserves ids, resolves group paths and
	 * checks for duplicates, then inserts groups and cases and commits. It returns an empty buffer
	 * on success, or the error text of the first check that failed.
	 */
	public synchronized StringBuffer checkImportCaseValidate(DataSet dataSet, int projectId,String username) throws SQLException{
		Session session = null;
        Connection conn = null;
        Statement  stmt = null;
        StringBuffer returnStr = new StringBuffer();
        try{
			CaseDataItems items = dataSet.getCaseDataRoot();
			//校验，获取所需要创建的pk_id个数
			int pkidCount = getCreateCaseCount(items,returnStr);
			if(returnStr.length()>0){
				return returnStr;
			}
			List<CaseDataItems> children = items.getChildren();
			// Reserves pkidCount allcase ids and one "Set" table number per case; the first value
			// of each block is passed on and incremented as nodes are assigned.
			int pkidx =sysdao.increaseTranLenIndex("allcase",pkidCount, projectId);
			int tableId = sysdao.increaseTranLenIndex("set_allcase",children.size(), projectId);
	        session = openSession();
	        conn = session.connection();
	        conn.setAutoCommit(false);	        
	        stmt = conn.createStatement();
			//验证用例组的合法性,获取创建的用例组列表（得到需要创建的用例组，和已存在节点的pk_id）
	        List<CaseDataItems> groupNode =getNotExsitCaseGroupList(children ,returnStr, pkidx, tableId, projectId, stmt);
	        
			// Duplicate case names stop the import here, before any insert and without a commit;
			// the finally block still closes everything.
			if(returnStr.length()>0){

				return returnStr;
			}
            //用例集，组信息导入到数据库
            groupNode.addAll(children);
            // Group nodes come before the cases in the insert list.
            addCaseListIntoDB(groupNode,username,conn,projectId);
			conn.commit();			
        }catch(Exception e){
        	// Any exception rolls back the whole import and is printed.
        	conn.rollback();
			e.printStackTrace();
		}finally{
        	if(stmt != null)stmt.close();          	
	        if(conn != null)conn.close();  
	        if(session !=null)session.close();
        }   
        return returnStr;
		
	}
	
	/**
	 * Returns true for a rejected name, that is, one that is empty or contains any of ' " ! % ? >
	 * < * | / \ ~; callers treat true as an error, and a null name throws.
	 */
	private boolean checkGroupOrCaseName(String name) {
		if(name.length()==0 ||
				name.contains("\'") || name.contains("\"")
				|| name.contains("!") || name.contains("%")
				|| name.contains("?") || name.contains(">")
				|| name.contains("<") || name.contains("*") 
				|| name.contains("|") || name.contains("/")
				|| name.contains("\\") || name.contains("\'")
				|| name.contains("\"") || name.contains("~")
				)
			return true;
		return false;
	}
	//返回空间的用例组信息
	public List<String[]> showInfo1(CaseDataItems items,Statement stmt,StringBuffer returnStr,String projectId) throws SQLException {
		// Checks each case's group path against the database and returns the [group, name] pairs
		// that must be created. Errors go into returnStr for group names that exist under another
		// group, and into local sections for illegal characters. Element 2 of each path entry is
		// the row number printed in messages.
		Vector<CaseDataItems> children = items.getChildren();
		Map<String,Integer> checkedMap = new HashMap<String,Integer>();
		int count = 0;
		Integer flag = null;
		List<String[]> returnGroupList = new ArrayList<String[]>();
		boolean isNameRight = false;
		StringBuffer filterGroup = new StringBuffer();
		StringBuffer filterCase = new StringBuffer();
		for (CaseDataItems value : children) {
			List<String[]> group = value.getGroupMap();
			if(checkGroupOrCaseName(value.getCaseName())){
				isNameRight = true;
			}
			for (String[] value1 : group) {
				// The cache key is the group and name concatenated, so each pair is queried or
				// checked at most once per call.
				flag = checkedMap.get(value1[0].concat(value1[1]));
				if(flag != null){	
					//如果用例组已存在，返回错误信息
					if(flag != 2){
						continue;
					}
					count++;
					if(returnStr.length()==0){
						returnStr.append("用例组名节点已存在：<br/>");
					}
					returnStr.append("行号：").append(value1[2]+"").append("用例组节点：").append(value1[1]).append("\n");
				}else{
					// isNameRight marks an illegal case name; it is reported once, at the first
					// uncached entry, and then cleared.
					if(isNameRight){
						if(filterCase.length()==0){
							filterCase.append("用例名节点有非法字符：<br/>");
						}
						filterCase.append("行号：").append(value1[2]+"").append(" 用例节点：").append(value.getCaseName()).append("<br/>");
						isNameRight = false;
						count++;
					}
					if(checkGroupOrCaseName(value1[1])){
						if(filterGroup.length()==0){
							filterGroup.append("用例组节点有非法字符：<br/>");
						}
						filterGroup.append("行号：").append(value1[2]+"").append(" 组节点：").append(value1[1]).append("<br/>");
						count++;
						// An illegal group name is cached as 1, so later occurrences are skipped
						// silently instead of being reported again.
						checkedMap.put(value1[0].concat(value1[1]), 1);
					}else{
						//检测用例组是否存在
						flag = queryIsGroupExist(stmt,value1[0],value1[1],projectId);
						checkedMap.put(value1[0].concat(value1[1]), flag);
						if(flag != 2){
							//用例组不存在时记录下来，需要新建
							if(returnStr.length()==0 && flag ==0){
								returnGroupList.add(new String[]{value1[0],value1[1]});//用例组
							}
							continue;
						}
						//这里是对应的错误信息为用例组名节点已存在
						if(returnStr.length()==0){
							returnStr.append("用例组名节点已存在：<br/>");
						}
						count++;
						returnStr.append("行号：").append(value1[2]+"").append("节点：").append(value1[1]).append("<br/>");
					}
				}
				// Reached after an error has been recorded, so scanning of this case's path stops
				// at its first faulty entry.
				break;
			}
			// Scanning stops once 20 errors have been counted.
			if(count >= 20){
				break;
			}
		}	
		// The section separators are appended unconditionally, so returnStr is never empty after
		// this call.
		returnStr.append("<br/>").append(filterGroup.toString()).append("<br/>").append(filterCase.toString()).append("<br/>");
		return returnGroupList;
	}
	
	/**
	 * Runs two passes over the cases. The first records illegal case and group names. Only if none
	 * were found, the second resolves each case's parent group id and calls importCaseInfo, which
	 * inserts new cases on conn and reports names already present.
	 */
	public void showInfo(CaseDataItems items,StringBuffer returnStr,int projectId,String username,Connection conn,
			Statement stmt) throws SQLException {
		Vector<CaseDataItems> children = items.getChildren();
		int count = 0;
		Integer flag = null;
		boolean isNameRight = false;
		int parentId = 0;
		String isSamegroup = null;
		boolean isGroupNeedCheck = false;
		String rowIndex = "",tmpGroup = "-1";
		StringBuffer filterGroup = new StringBuffer();
		StringBuffer filterCase = new StringBuffer();
		//校验提交的用例组以及用例名称是否合法
		for (CaseDataItems value : children) {
			List<String[]> group = value.getGroupMap();
			// The row number comes from the first path entry, so every case must have a non-empty
			// group list.
			rowIndex = group.get(0)[2];
			if(checkGroupOrCaseName(value.getCaseName())){
				isNameRight = true;
				if(filterCase.length()==0){
					filterCase.append("用例名节点有非法字符：<br/>");
				}
				filterCase.append("行号：").append(rowIndex).append(" 用例节点：").append(value.getCaseName()).append("<br/>");
				count++;
				// An illegal case name skips the checks of that case's group names.
				continue;
			}
			for (String[] value1 : group) {
				if(checkGroupOrCaseName(value1[1])){
					if(filterGroup.length()==0){
						filterGroup.append("用例组节点有非法字符：<br/>");
					}
					filterGroup.append("行号：").append(rowIndex).append(" 组节点：").append(value1[1]).append("<br/>");
					isNameRight = true;
					count++;
				}
			}
			// Scanning stops once more than 20 errors, that is 21, have been counted.
			if(count > 20){
				break;
			}
		}	

		if(!isNameRight){
			boolean isCaseExist = false;
		for (CaseDataItems value : children) {
			// Consecutive cases with the same group name reuse the last parentId; the order A, B,
			// A therefore resolves group A twice.
			if(isSamegroup == null || !isSamegroup.equals(value.getGroupName())){
				isSamegroup = value.getGroupName();
				tmpGroup = "-1";
				parentId = 0;
				isGroupNeedCheck = false;
			}else{
				isGroupNeedCheck  = true;
			}
			List<String[]> group = value.getGroupMap();
			rowIndex = group.get(0)[2];
			
			//得到用例所属组的parentId
			if(!isGroupNeedCheck){
				for (String[] groupname : group) {
					// The path is resolved from parent 0 downward, each segment being looked up by
					// name under the id found for the previous one.
					parentId = getCaseGroupId(conn,stmt,parentId,tmpGroup,groupname[1],projectId,username);
					tmpGroup = groupname[1];
				}
			}
			value.setParentId(parentId);
			//判断用例集是否存在
			boolean tmpIsCaseExit = importCaseInfo(value,conn,
					projectId,username,isCaseExist);
			// A true result means the case name already exists under the resolved parent.
			if(tmpIsCaseExit){
				if(returnStr.length()==0){
					returnStr.append("用例名存在重复：");
				}
					//这里是对应的错误信息为用例名节点已存在
					returnStr.append("<br/>用例名：").append(value.getCaseName()).append(" 所在行号：")
							.append(rowIndex);
			}
			// Once any duplicate is seen, isCaseExist stays true, so later cases are only checked,
			// not inserted; for cases 1, 2 and 3 with 2 a duplicate, case 1 is inserted, 2 is
			// reported and 3 is only checked.
			if(!isCaseExist){
				isCaseExist = tmpIsCaseExit;
			}
		}
		}
		returnStr.append("<br/>").append(filterGroup.toString()).append("<br/>").append(filterCase.toString()).append("<br/>");
	}
	
	//返回空间的用例组信息
		public void importCaseInfo(CaseDataItems items,StringBuffer returnStr,int projectId,String username,
				Statement stmt) throws SQLException {
			// Validation-only overload: it writes illegal case and group names into returnStr and
			// reads nothing from the database.
			Vector<CaseDataItems> children = items.getChildren();
			int count = 0;
			boolean isNameRight = false;
			int parentId = 0;
			boolean isGroupNeedCheck = false;
			String rowIndex = "";
			StringBuffer filterGroup = new StringBuffer();
			StringBuffer filterCase = new StringBuffer();
			int pkIdCount = children.size();
			Map<String,Integer> groupKey = new HashMap<String,Integer>();
			for (CaseDataItems value : children) {
				List<String[]> groupName = value.getGroupMap();
				rowIndex = groupName.get(0)[2];
				if(checkGroupOrCaseName(value.getCaseName())){
					isNameRight = true;
					if(filterCase.length()==0){
						filterCase.append("用例名节点有非法字符：<br/>");
					}
					filterCase.append("行号：").append(rowIndex).append(" 用例节点：").append(value.getCaseName()).append("<br/>");
					count++;
					continue;
				}
				// groupKey ensures each distinct group name has its path checked only once.
				if(groupKey.get(value.getGroupName())==null){
					for (String[] group : groupName) {
						if(checkGroupOrCaseName(group[1])){
							if(filterGroup.length()==0){
								filterGroup.append("用例组节点有非法字符：<br/>");
							}
							filterGroup.append("行号：").append(rowIndex).append(" 组节点：").append(group[1]).append("<br/>");
							isNameRight = true;
							count++;
						}
						if(filterCase.length()==0 && filterGroup.length()==0){
								pkIdCount++;						
						}
					}
					groupKey.put(value.getGroupName(), 1);
				}				
				if(count > 20){
					break;
				}
			}
			returnStr.append("<br/>").append(filterGroup.toString()).append("<br/>").append(filterCase.toString()).append("<br/>");
		}
		/**
		 * 对读取的文件进行校验，不通过，则放回错误信息
		 * @param items
		 * @param returnStr
		 */
		public int getCreateCaseCount(CaseDataItems items,StringBuffer returnStr) {
			// Counts the allcase ids an import needs: one per case plus one per path entry of each
			// distinct group name. For example, two cases in "A/B" and one in "C" give 3 + 2 + 1 =
			// 6. Prefixes shared by different groups are counted again for each group, so the
			// figure can exceed the number of ids later used.
			Vector<CaseDataItems> children = items.getChildren();
			int count = 0;
			String rowIndex = "";
			StringBuffer filterGroup = new StringBuffer();
			StringBuffer filterCase = new StringBuffer();
			int pkIdCount = children.size();
			Map<String,Integer> groupKey = new HashMap<String,Integer>();
			for (CaseDataItems value : children) {
				List<String[]> groupName = value.getGroupMap();
				rowIndex = groupName.get(0)[2];
				// A case with an illegal name is counted in the starting total, but its group is
				// neither checked nor counted.
				if(checkGroupOrCaseName(value.getCaseName())){
					if(filterCase.length()==0){
						filterCase.append("用例名节点有非法字符：<br/>");
					}
					filterCase.append("行号：").append(rowIndex).append(" 用例节点：").append(value.getCaseName()).append("<br/>");
					count++;
					continue;
				}
				if(groupKey.get(value.getGroupName())==null){
					for (String[] group : groupName) {
						if(checkGroupOrCaseName(group[1])){
							if(filterGroup.length()==0){
								filterGroup.append("用例组节点有非法字符：<br/>");
							}
							filterGroup.append("行号：").append(rowIndex).append(" 组节点：").append(group[1]).append("<br/>");
							count++;
						}
						// Path entries add to the count only while no error has been recorded;
						// after that the caller returns the errors anyway.
						if(filterCase.length()==0 && filterGroup.length()==0){
								pkIdCount++;						
						}
					}
					groupKey.put(value.getGroupName(), 1);
				}				
				if(count > 20){
					break;
				}
			}
			// returnStr is written only when an error exists, which is what lets
			// checkImportCaseValidate test its length.
			if(filterCase.length()>0 || filterGroup.length()>0){
				returnStr.append(filterCase.toString()).append("<br/>").append(filterGroup.toString());
			}
			return pkIdCount;
		}
		
		/**
		 * Assigns each case its parent id, a new pk_id and a "Set<n>" table name. Missing groups
		 * on its path are created as level-0 nodes with ids from pkidx, and cases whose name
		 * already exists under their parent are reported. It returns only the new group nodes.
		 */
		public List<CaseDataItems> getNotExsitCaseGroupList(List<CaseDataItems> children,StringBuffer returnStr,int pkidx,int tableId,int projectId,Statement stmt) throws SQLException {
			List<CaseDataItems> addCaseList = new ArrayList<CaseDataItems>();
			Map<String,Integer> groupKey = new HashMap<String,Integer>();
			int parentId = 0;
			boolean isGroupNeedCheck = false;
			String rowIndex = "";
			String tmpGroup = "-1";
			for (CaseDataItems value : children) {
				// A case whose group name is already a key in the map reuses the stored id as its
				// parent and skips the path walk.
				if(groupKey.get(value.getGroupName())==null){
					tmpGroup = "-1";
					parentId = 0;
					isGroupNeedCheck = false;
				}else{
					parentId = groupKey.get(value.getGroupName());
					isGroupNeedCheck  = true;
				}
				List<String[]> group = value.getGroupMap();
				rowIndex = group.get(0)[2];
				//得到用例所属组的parentId
				if(!isGroupNeedCheck){
					int tmpPkId = 0;
					StringBuffer groupkeyName = new StringBuffer();
					for (String[] tmpgroupname : group) {
						// The prefix key has a trailing slash, such as "A/" and then "A/B/", so
						// the same segment name under different parents stays distinct.
						groupkeyName.append(tmpgroupname[1]).append("/");
						//如果groupkeyName 存在，返回对应的parentId，不需要再次确认
						if(groupKey.get(groupkeyName.toString())!=null){
							parentId = groupKey.get(groupkeyName.toString());
							tmpGroup = tmpgroupname[1];
							continue;
						}else{
							// Once a segment is missing (-1), later segments are not looked up,
							// since a new parent cannot have stored children. For example, if "A"
							// exists as 7 and "B" does not, B gets id pkidx, say 100, with parent
							// 7, and the case gets 101 with parent 100.
							if(tmpPkId>=0){
								tmpPkId = getExistCaseId(stmt,parentId,tmpgroupname[1],projectId);
							}
							if(tmpPkId==-1){
								CaseDataItems tmpGroupNode = new CaseDataItems();
								// A new group's group name is the previous segment's name, or "-1"
								// for a top-level segment.
								tmpGroupNode.setPk_id(pkidx++);
								//用例组名称
								tmpGroupNode.setGroupName(tmpGroup);
								tmpGroupNode.setCaseName(tmpgroupname[1]);
								tmpGroupNode.setParentId(parentId);
								tmpGroupNode.setLevel(0);//层级 0表示目录
								parentId = tmpGroupNode.getPk_id();
								addCaseList.add(tmpGroupNode);
								parentId = tmpGroupNode.getPk_id();
							}
							tmpGroup = tmpgroupname[1];
							if(tmpPkId!=-1){
								parentId = tmpPkId;
							}
							// The prefix is mapped to the resolved or new id so that later cases
							// on the same path skip these lookups.
							groupKey.put(groupkeyName.toString(), parentId);
							//打了一个标记，不再验证
						}
					}
				}
				//创建用例集节点，并且导入 组和用例信息到数据库
				value.setLevel(1);//为0表示目录
				value.setPk_id(pkidx++);
				value.setTableName(new StringBuilder("Set").append(tableId++).toString());
				value.setParentId(parentId);
				// The duplicate check looks under the resolved parent; a newly created parent has
				// no stored children, so it finds nothing.
				int isCaseExit = getExistCaseId(stmt,parentId,value.getCaseName(),projectId);
				if(isCaseExit!=-1){
					if(returnStr.length()==0){
						returnStr.append("用例名存在重复：");
					}
						//这里是对应的错误信息为用例名节点已存在
						returnStr.append("<br/>用例名：").append(value.getCaseName())
						.append(" 所在行号：")
						.append(rowIndex);
				}				 
			}
			// New groups appear in path order, parents before children, because each is added as
			// its segment is reached.
			return addCaseList;
			
		}
	
	/**
	 * Batch-inserts the given nodes into allcase and their steps into manualcase on the caller's
	 * connection; it does not commit, and it closes only its own two statements.
	 */
	private void addCaseListIntoDB(List<CaseDataItems> nodeList,String username,
			Connection conn,int projectId) throws SQLException{
		PreparedStatement casePstmt = null;
		PreparedStatement manualPstmt =null;
		try{
			String inserCaseSql ="insert into allcase (PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,auditing_state," +
					"precondition,CREATED_USER,CREATED_DATE,parent_Id,level) values (?,?,?,-1,?,?,?,?,?,?,?,?,?,?,?)";
			casePstmt = conn.prepareStatement(inserCaseSql);
			String manualSql ="INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,created_date,designer,precondition)" +
					" VALUES(?,?,?,?,?,?,?,?)";
			manualPstmt = conn.prepareStatement(manualSql);
			int len = nodeList.size();
			for(int i=0;i<len;i++){
				CaseDataItems value = nodeList.get(i);
				casePstmt.setInt(1, value.getPk_id());//用例集组也有pk_id
				casePstmt.setObject(2, value.getFk_scene_id());//fk_Scene_id 场景id 用例集组为0
				casePstmt.setInt(3, projectId);// 项目id
				casePstmt.setString(4, value.getGroupName());//分组
				casePstmt.setString(5,value.getCaseName());//用例集名称，组名
				casePstmt.setString(6, value.getTableName());//用例集组为空
				casePstmt.setString(7,value.getVersion());//版本
				casePstmt.setString(8,value.getDescription());//描述
				casePstmt.setString(9,"0");//审核
				casePstmt.setString(10,value.getPrecondition());//前提
				casePstmt.setString(11, username);//用户
				casePstmt.setDate(12,StringUtil.getNowDate());//时间
				casePstmt.setInt(13, value.getParentId());//父节点id
				casePstmt.setInt(14, value.getLevel());//说明是否是目录 用例集组为0,用例集为1
				casePstmt.addBatch();
				//插入allcase成功后，插入手工用例
				int seq =0;
				Vector<ManualCase> steps = value.getSteps();
				// Steps restart at seq 0 for each node and are flushed right after that node's
				// batch entries are added.
				if((null!=steps)&&(steps.size()>0)){//用例集组为空
					for(ManualCase step : steps){
						Date d = StringUtil.getNowDate();
						manualPstmt.setInt(1, seq);//序号
						manualPstmt.setString(2,step.getStep());//内容
						manualPstmt.setInt(3,projectId);//项目id
						manualPstmt.setString(4,value.getTableName());//表名
						manualPstmt.setString(5,step.getExpectedResult());//期望结果
						manualPstmt.setDate(6,d);//时间
						manualPstmt.setString(7,username);//用户
						manualPstmt.setString(8,value.getPrecondition());//前提
						manualPstmt.addBatch();
						seq++;
					}
					manualPstmt.executeBatch();
				}
				// Both batches are flushed every 100 nodes; with 250 nodes the case flushes hold
				// 101 rows (i = 0 to 100), then 100 rows, and the final flush holds 49.
				if(i>0 && i%100==0){
					casePstmt.executeBatch();
					manualPstmt.executeBatch();
				}
			}
			casePstmt.executeBatch();
			manualPstmt.executeBatch();
		}finally{
			if(casePstmt != null)casePstmt.close();
			if(manualPstmt != null) manualPstmt.close();
		}
	}
	/**
	 * Only parentId, name and projectId decide the result: the matching pk_id, or -1 when absent.
	 */
	private int getCaseGroupId(Connection conn,Statement stmt,int parentId,
			String group,String name,int projectId,String username) throws SQLException{
		int pk_id = -1;
		pk_id = getExistCaseId(stmt, parentId, name,projectId);
		return pk_id;
	}
	
	/**
	 * Returns the first pk_id named name under parentId in the project, or -1; it prepares its own
	 * statement on stmt's connection, so a ResultSet open on the caller's Statement stays usable.
	 */
	private int getExistCaseId(Statement stmt,int parentId,String name,int projectId) throws SQLException{
		int pk_id = -1;
		PreparedStatement ps = stmt.getConnection().prepareStatement(
				"select pk_id from allcase where name = ? and parent_id=? and project_Id=?");
		ps.setString(1, name);
		ps.setInt(2, parentId);
		ps.setInt(3, projectId);
		ResultSet rset = ps.executeQuery();
		if(rset.next()){
			pk_id = rset.getInt(1);
		}
		rset.close();
		ps.close();
		return pk_id;
	}
	
	/**
	 * Same lookup as getExistCaseId, but it builds the SQL text itself and runs it on the shared
	 * Statement, which closes any ResultSet already open there.
	 */
	private int getExistCaseIdUnused(Statement stmt,int parentId,String name,int projectId) throws SQLException{
		int pk_id = -1;
		StringBuffer sql = new StringBuffer()
		.append("select pk_id from allcase where name = '")
		.append(name).append("' and parent_id=").append(parentId)
		.append(" and project_Id=").append(projectId);		
		ResultSet rset = stmt.executeQuery(sql.toString());
		if(rset.next()){
			pk_id = rset.getInt(1);
		}
		return pk_id;
	}
	//返回0不存在，1存在并属于同一组，2存在并且属于不同组
	private int queryIsGroupExist(Statement stmt,String group, String name,String projectId) throws SQLException {
		ResultSet rset = null;
		int flag = 0;
		PreparedStatement ps = stmt.getConnection().prepareStatement(
				"select group_Name from allcase where project_Id = ? and name = ?");
		ps.setString(1, projectId);
		ps.setString(2, name);
		rset = ps.executeQuery();
		// Only the first row found is compared, even when several nodes in the project share the
		// name.
		if(rset.next()){
			if(group.equals(rset.getString(1))){
				flag = 1;
			}else{
				flag = 2;
			}
		}
		rset.close();
		ps.close();
		return flag;		
	}
	
	/**
	 * Builds the requirement tree to export for pk_id. It links the chain of ancestors above the
	 * selected requirement, then loads its full subtree. Siblings along the chain are not loaded.
	 * Exceptions propagate after cleanup.
	 */
	public void extractReqData(String projectId,String pk_id, DataSet dataSet) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();

			stmt = conn.createStatement();
			ReqDataItems cuurentReq = null;
			ReqDataItems tmpReq = getReqById(stmt, Integer.parseInt(pk_id), projectId);
			cuurentReq = tmpReq;
			ReqDataItems root = cuurentReq;
			// Walks upward until a parent id of 0: for requirement 40 with parent 12 and 12 with
			// parent 0, root becomes 12 with the single child 40.
			while(tmpReq.getParentId() != 0){
				root = getReqById(stmt, tmpReq.getParentId(), projectId);
				root.setChild(tmpReq);
				root.setChildFullName(root);
				tmpReq = root;
			}
			// The recursive load starts at the selected requirement, not at root.
			getReqByParentId(stmt, cuurentReq, projectId);
			root.setFullName("");
			dataSet.setReqRoot(root);
		}finally{
			try{
				if(stmt != null)stmt.close();          	
		        if(conn != null)conn.close();           
				
				}catch (SQLException e)
				{
					e.printStackTrace();
				}
				closeSession(session);
		}
	}
	/**
	 * Reads one requirement from the database named by DefaultSchema for the project; when no row
	 * matches, the returned item is left unfilled.
	 */
	private ReqDataItems  getReqById(Statement stmt,int rqid,String projectId) throws SQLException{
		ReqDataItems reqItem = new ReqDataItems();
		ResultSet rSet = null;
		String sql = "select * from " + com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectId)) + ".requirement where project_id=? and rqid=?";
		log.info(sql);
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		ps.setString(1, projectId);
		ps.setInt(2, rqid);
		rSet = ps.executeQuery();
		if(rSet.next()){
			reqItem.setRqid(rSet.getInt("rqid"));
			reqItem.setName(rSet.getString("name"));
			reqItem.setStatus(rSet.getInt("covered"));
			reqItem.setAuthor(rSet.getString("author"));
			reqItem.setCreated_date(rSet.getString("created_date"));
			reqItem.setPriority(rSet.getInt("priority"));
			reqItem.setType(rSet.getInt("type"));
			reqItem.setLevel(rSet.getInt("level"));
			reqItem.setParentId(rSet.getInt("parent_id"));
			reqItem.setTheme(rSet.getString("theme"));
			reqItem.setDescription(rSet.getString("description"));
		}
		rSet.close();
		ps.close();
		return reqItem;
	}
	/**
	 * Loads the direct children of parentReq, then for each one sets its full name from the
	 * parent's full name and name and recurses, so the walk is depth-first and its depth equals
	 * the tree height.
	 */
	private void  getReqByParentId(Statement stmt, ReqBean parentReq,String projectId) throws SQLException{
		List<ReqBean> reqList = new ArrayList<ReqBean>();
		ReqBean reqItem;
		ResultSet rSet = null;
		String sql = "select * from " + com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectId)) + ".requirement where project_id=? and parent_Id=?";
		log.info(sql);
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		ps.setString(1, projectId);
		// parentReq must be a ReqDataItems, because its rqid is read through a cast.
		ps.setInt(2, ((ReqDataItems)parentReq).getRqid());
		rSet = ps.executeQuery();
		while(rSet.next()){
			reqItem = new ReqDataItems();
			((ReqDataItems)reqItem).setRqid(rSet.getInt("rqid"));
			((ReqDataItems)reqItem).setName(rSet.getString("name"));
			((ReqDataItems)reqItem).setStatus(rSet.getInt("covered"));
			((ReqDataItems)reqItem).setAuthor(rSet.getString("author"));
			((ReqDataItems)reqItem).setCreated_date(rSet.getString("created_date"));
			((ReqDataItems)reqItem).setPriority(rSet.getInt("priority"));
			((ReqDataItems)reqItem).setType(rSet.getInt("type"));
			((ReqDataItems)reqItem).setLevel(rSet.getInt("level"));
			((ReqDataItems)reqItem).setParentId(rSet.getInt("parent_id"));
			((ReqDataItems)reqItem).setTheme(rSet.getString("theme"));
			((ReqDataItems)reqItem).setDescription(rSet.getString("description"));
			parentReq.setChild(reqItem);
		}
		rSet.close();
		ps.close();
		// A null child list means nothing was attached, which ends this branch.
		List<ReqBean> children = parentReq.getChildren();
		if(children==null){
			
			return;
		}
		for(ReqBean req:children){
			((ReqDataItems)req).setChildFullName(((ReqDataItems)parentReq).getFullName(),((ReqDataItems)parentReq).getName());
			getReqByParentId(stmt, req,projectId);
		}
	}

    /**
     * Imports the root's children as requirements. It rejects names that already exist at the top
     * level or contain illegal characters, then reserves ids and resolves or creates each folder
     * on the path. Finally it batch-inserts the rows in one transaction and returns a status
     * message in every case.
     */
    public synchronized String importReqDataFromExcel(String projectId, String username, DataSet dataSet, String lang)throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        Session session = null;
        String rInfo = "";
        try {
            ReqDataItems root = dataSet.getReqRoot();
            List<ReqBean> children = root.getChildren();
            if(children == null) { //children为空，文件里没有数据，返回提示
                log.info ("无可导入需求！！！");
                rInfo = "空需求内容";
                return rInfo;
            } else {
                session = openSession();
                conn = session.connection();
                // Existing names are read once and reused for the duplicate check, for path
                // resolution and for skipping rows at insert time.
                List reqNames = getReqNameByProjectId(Integer.parseInt(projectId), conn);
                //判断导入需求重名
                StringBuffer cm = new StringBuffer();
                int g = 0;
                int br = 0;
                int c = 0;
                // Only the direct children of the root are checked for duplicate names.
                for (ReqBean bean : children) {
                    ReqDataItems item = (ReqDataItems) bean;
                    if (reqNames.contains(item.getName())) {
                        log.info("需求名重复！！！");
                        if (g != 0)
                            cm.append(" , ");
                        g++;
                        if (br == 6)
                            cm.append("<br>");
                        cm.append(item.getName());
                        // From the twentieth duplicate on, a note is appended after each further
                        // name.
                        if (c > 18)
                            cm.append("重复名大于18");
                        c++;
                    }
                }
                if (cm.length() > 0) {
                    rInfo = new StringBuilder("需求名重复：").append("<br>").append(cm.toString()).toString();
                    return rInfo;
                } else {
                    int lineIndex = 2;//表格从第二行开始，第一行是标题行
                    int count = 0;
                    List<String> nodeGroup = new ArrayList<String>();
                    // The count starts at one id per requirement; each path segment not yet known
                    // adds one more.
                    int pkIdcount = children.size();
                    for (Object object : children) {
                        ReqDataItems item = (ReqDataItems) object;
                        String[] names = item.getFullName().split("/");
                        for (int i = 0, len = names.length; i < len; i++) {
                            // A full name beginning with "/" splits to an empty first segment,
                            // which is skipped.
                            if (i == 0 && "".equals(names[i])) {
                                continue;
                            }
                            if (checkGroupOrCaseName(names[i])) {
                                if (cm.length() == 0) {
                                    cm.append("行号：").append(lineIndex);
                                } else if (count > 0 && count % 5 == 0) {
                                    cm.append("<br/>").append(lineIndex);
                                } else {
                                    cm.append(",").append(lineIndex);
                                }
                            }
                            // Once any error is recorded, segments are no longer counted.
                            if (cm.length() != 0) {
                                continue;
                            }
                            // For example, for "Base/Login" where "Base" exists and "Login" does
                            // not, "Base" is added to nodeGroup and "Login" adds one to the count.
                            if (reqNames.contains(names[i]) || nodeGroup.contains(names[i])) {
                                nodeGroup.add(names[i]);
                            } else {
                                pkIdcount++;
                            }
                        }
                        if (checkGroupOrCaseName(item.getName())) {
                            if (cm.length() == 0) {
                                cm.append("行号：").append(lineIndex);
                            } else if (count > 0 && count % 5 == 0) {
                                cm.append("<br/>").append(lineIndex);
                            } else {
                                cm.append(",").append(lineIndex);
                            }
                        }
                        // Priority and type text are converted with the given language only while
                        // no error has been recorded.
                        if (cm.length() == 0) {
                            item.setPriority(RequirementTreeNode.getPriority(item.getPriortyValue(), lang));
                            item.setType(RequirementTreeNode.getType(item.getTypeValue(), lang));
                        }
                        lineIndex++;
                    }
                    if (cm.length() > 0) {
                        rInfo = new StringBuilder("需求存在非法字符：").append("<br>").append(cm.toString()).toString();
                        return rInfo;
                    } else {
                        conn.isClosed();
                        // The session is closed before the id reservation and a new one is opened
                        // after it, so the reservation runs outside this method's connection.
                        closeSession(session);
                        // Reserves pkIdcount ids; index is the first id of the block and is
                        // consumed by leaves first, then by new folders.
                        int index = sysdao.increaseTranLenIndex("requirement", pkIdcount, Integer.parseInt(projectId));
                        session = openSession();
                        conn = session.connection();
                        int len = children.size();
                        for (int i = 0; i < len; i++) {
                            ReqDataItems item = (ReqDataItems) children.get(i);
                            item.setRqid(index++);
                        }
                        //记录新建的组
                        Map<String, Integer> existGroupName = new HashMap<String, Integer>();
                        List<ReqDataItems> groupReqNode = new ArrayList<ReqDataItems>();
                        Statement stmt = conn.createStatement();
                        for (int i = 0; i < len; i++) {
                            ReqDataItems item = (ReqDataItems) children.get(i);
                            int level = 0;
                            int parentId = 0;
                            String[] name = item.getFullName().split("/");
                            // A name with no slash gets parent 0; "/A" splits into two parts and
                            // takes the walk, with its empty first part skipped.
                            if ((name.length > 1)) {
                                StringBuffer keySb = new StringBuffer();
                                for (int j = 0; j < name.length; j++) {
                                    if (j==0 && "".equals(name[j])) {//路径以斜线开头时跳过首个空段
                                      continue;
                                    }
                                    // The folder key joins segments with "_", so "A" and then
                                    // "A_B_" identify the prefix.
                                    keySb.append(name[j]).append("_");
                                    if (existGroupName.get(keySb.toString()) != null) {
                                        parentId = existGroupName.get(keySb.toString());
                                    } else if (root.isNodeExist(name[j])) {
                                        parentId = root.getReqMap(name[j]).getRqid();
                                    } else {
                                        ReqDataItems req = root.getReqMap(name[j], level);
                                        int rqid = isRequirementNameExist(stmt, parentId, req, groupReqNode, projectId);
                                        // A return of 0 means the folder name exists under a
                                        // different parent; the method stops here, before any
                                        // insert.
                                        if (rqid == 0) {
                                            return new StringBuilder("目录名：“").append(name[j]).append("”存在其他需求目录分支上").toString();
                                        }
                                        // -1 means the folder is new, so it takes the next
                                        // reserved id and is queued in groupReqNode for insertion.
                                        if (rqid == -1)
                                            if (!nodeGroup.contains(name[j])) {
                                                rqid = index++;
                                                req.setRqid(rqid);
                                                req.setParentId(parentId);
                                                req.setAuthor(item.getAuthor());
                                                groupReqNode.add(req);
                                                nodeGroup.add(name[j]);
                                                existGroupName.put(keySb.toString(), rqid);
                                            }
                                        parentId = rqid;
                                    }
                                }
                                item.setParentId(parentId);
                            } else {
                                item.setParentId(parentId);
                            }
                        }
                        stmt.close();
                        String sql = "insert into " + com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectId)) + ".requirement (RQID,PROJECT_ID,NAME,AUTHOR,PRIORITY,TYPE,PARENT_ID,LEVEL,THEME,created_user,created_date,Filename,covered,review,description) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        // Auto-commit is switched off only now, so the insert batch commits or
                        // rolls back as one unit.
                        conn.setAutoCommit(false);
                        // New folders are appended after the leaves and inserted in the same
                        // batch.
                        children.addAll(groupReqNode);
                        len = children.size();
                        String date = StringUtil.getNow1();
                        pstmt = conn.prepareStatement(sql);
                        for (Object object : children) {
                            ReqDataItems item = (ReqDataItems) object;
                            int in = 1;
                            // Rows whose name already exists in the project are skipped, including
                            // folders that were resolved to existing ids.
                            if (reqNames.contains(item.getName()))
                                continue;
                            pstmt.setInt(in++, item.getRqid());
                            pstmt.setString(in++, projectId);
                            pstmt.setString(in++, item.getName());
                            pstmt.setString(in++, item.getAuthor());
                            pstmt.setInt(in++, item.getPriority());
                            pstmt.setInt(in++, item.getType());
                            pstmt.setInt(in++, item.getParentId());
                            pstmt.setInt(in++, item.getLevel());
                            pstmt.setString(in++, item.getTheme());
                            pstmt.setString(in++, username);
                            pstmt.setString(in++, date);
                            // The file name is a fixed literal, and covered and review start at 0.
                            pstmt.setString(in++, "accessoryName");
                            pstmt.setInt(in++, 0);
                            pstmt.setInt(in++, 0);
                            pstmt.setString(in++, item.getDescription());
                            pstmt.addBatch();
                        }
                        pstmt.executeBatch();
                        conn.commit();
                    }
                }
            }
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeSession(session);
        }
        rInfo = "需求导入成功！！！";
        return "需求导入成功！！！";
    }
	
	/**
	 * Looks up the first requirement with the node's name in the project: returns its rqid when
	 * its parent equals parentId, 0 when it sits under another parent, and -1 when there is none.
	 */
	private int isRequirementNameExist(Statement stmt,int parentId,ReqDataItems reqNode,
			List<ReqDataItems> groupReqNode,String projectId) throws SQLException{
		int rqid = -1;
		ResultSet rset = null;
		String sql = "SELECT  rqid,parent_id FROM " + com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectId)) + ".requirement r where project_id = ? and name = ?";
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		ps.setString(1, projectId);
		ps.setString(2, reqNode.getName());
		rset = ps.executeQuery();
		if(rset.next()){
			if(rset.getInt(2)==parentId){
				rqid = rset.getInt(1);
			}else{
				rset.close();
				ps.close();
				return 0;
			}
		}
		rset.close();
		ps.close();
		return rqid;
	}
	
	/**
	 * Returns the name of every requirement in the project, read from the database DefaultSchema
	 * names for it.
	 */
	private List getReqNameByProjectId(int projectId, Connection con) throws SQLException {
		PreparedStatement psta = null;
		ResultSet rst = null;
		List<String> reqList = new ArrayList<String>();
		String sql = "SELECT NAME FROM " + com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectId)) + ".REQUIREMENT WHERE PROJECT_ID = ?";
		psta = con.prepareStatement(sql);
		psta.setInt(1, projectId);
		rst = psta.executeQuery();
		while (rst.next()) {
			reqList.add(rst.getString("NAME"));
		}
		if (rst != null) {
			rst.close();
		}
		if (psta != null) {
			psta.close();
		}
		return reqList;
	}
	
	/**
	 * Advances a per-project counter by one: the first use inserts a row with 0 and returns 0, and
	 * a stored 41 becomes 42 and returns 42. It returns -1 on SQLException and leaves the commit
	 * to the caller.
	 */
	protected synchronized int increaseIndex(String property,Connection conn,String projectId){
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try{
			sqlstr = "select idx from arcsysindex where project_Id=? and name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, property);
			rset = stmt.executeQuery();
			if(rset==null||!rset.next()){
				stmt.close();
				sqlstr = "insert into arcsysindex values (?,?,0)";
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, projectId);
				stmt.setString(2, property);
				stmt.execute();
				return 0;
			}else{
				int idx = rset.getInt(1);
				stmt.close();
				sqlstr = "update arcsysindex set idx = ? where project_Id = ? and name = ?";
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, ++idx);
				stmt.setString(2, projectId);
				stmt.setString(3, property);
				stmt.execute();
				return idx;
			}
		}catch(SQLException sqle) {
			sqle.printStackTrace();
		}finally{
			try{if(rset!=null) rset.close();} catch(Exception e){}
			try {stmt.close();} catch(Exception e){}
		}
		return -1;
	}
	
	/**
	 * Reserves len ids: a stored 10 with len 5 becomes 15 and returns 11, so ids 11 to 15 are the
	 * caller's; the first use stores len and returns 1. Only the update branch commits, and the
	 * connection is left with auto-commit off.
	 */
	protected synchronized int increaseIndex(String property,int len,Connection conn,int projectId){
		PreparedStatement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		try{
			conn.setAutoCommit(false);
			sqlstr = "select idx from arcsysindex where project_Id=? and name = ?";
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setString(2, property);
			rset = stmt.executeQuery();
			if(rset==null||!rset.next()){
				stmt.close();
				sqlstr = "insert into arcsysindex values (?,?,?)";
				log.debug(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, projectId);
				stmt.setString(2, property);
				stmt.setInt(3, len);
				stmt.execute();
				return 1;
			}else{
				int idx = rset.getInt(1);
				stmt.close();
				sqlstr = "update arcsysindex set idx = ? where project_Id = ? and name = ?";
				log.debug(sqlstr);
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, idx+len);
				stmt.setInt(2, projectId);
				stmt.setString(3, property);
				stmt.execute();
				conn.commit();		
				return ++idx;
			}
		}catch(SQLException sqle) {
			sqle.printStackTrace();
		}finally{
			try{if(rset!=null) rset.close();} catch(Exception e){}
			try {stmt.close();} catch(Exception e){}
		}
		return -1;
	}

	
	/**
	 * Prints each node's full name and rqid, depth-first.
	 */
	private void outData(ReqBean root){
		List<ReqBean> children = root.getChildren();
		if(children == null){
			return;
		}
		for(ReqBean eachNode:children){
				System.out.println(((ReqDataItems)eachNode).getFullName()+"_____"+((ReqDataItems)eachNode).getRqid());
				outData(eachNode);
		}
	}
	/**
	 * Null-safe, so finally blocks can call it even when no session was opened.
	 */
	public void closeSession(Session session) {
    	if (session != null) {
    		session.close();
		}
	}
	
	/**
	 * Sessions come from HibernateSessionFactory; callers use session.connection() for plain JDBC
	 * work.
	 */
	public Session openSession() { 
	  	Session session = HibernateSessionFactory.getSession();
	  	return session;
	}
}
