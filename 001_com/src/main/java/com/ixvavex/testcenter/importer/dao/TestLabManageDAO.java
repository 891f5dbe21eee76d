/*
 * Reads a project's test-case tree from the allcase table and turns the cases under a chosen node
 * into CaseDataItems, each with a slash-separated group path, manual steps and, in one variant,
 * data arguments, scene name, test point names and attribute values. The extractCaseData methods
 * open a Hibernate session, borrow its JDBC connection and pass that one connection to the private
 * query helpers in a fixed order. First the chosen node's full name is resolved by walking
 * parent_Id upward. Then its subtree is loaded, and finally steps and data are attached to each
 * loaded item. importCaseData works on a separately built DBCP data source instead, and prunes a
 * caller's list against the group paths already stored.
 */
package com.ixvavex.testcenter.importer.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.importer.model.DataSetExtend;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

public class TestLabManageDAO extends UserInfoDAO  {
	Logger log = Logger.getLogger(TestLabManageDAO.class);

	protected final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	
	private String database = "";

	/**
	 * Order matters: the selected node's full path is computed first because getAllCaseByTier uses
	 * it as the group name of the subtree root, and steps are attached only after the list exists.
	 * Every exception is logged and swallowed, so the caller gets an empty or partly filled list
	 * rather than an error.
	 */
	public List<CaseDataItems> extractCaseData(Integer projectId, 
			Integer pk_id,String tier) {
		Connection conn = null;
		Session session = null;
		List<CaseDataItems> list = new ArrayList<CaseDataItems>();
		try {
			session = openSession();
			conn = session.connection();
			String fullName = getSelectNodeFullName(conn, pk_id, projectId);
			list = getAllCaseByTier(conn, pk_id, tier, projectId, fullName);
			getCaseOtherInfo(conn, projectId, list);
		} catch (SQLException e) {
			log.error(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * Unlike the overload without dynamicIdList, SQL errors propagate to the caller. This variant
	 * also reads attribute_<id> columns and attaches data arguments. The session is closed in
	 * finally either way.
	 */
	public List<CaseDataItems> extractCaseData(Integer projectId, 
			Integer pk_id,String tier,List<Integer> dynamicIdList) throws SQLException {
		Connection conn = null;
		Session session = null;
		List<CaseDataItems> list = new ArrayList<CaseDataItems>();
		try {
			session = openSession();
			conn = session.connection();
			String fullName = getSelectNodeFullName(conn, pk_id, projectId);
			list = getAllCaseByTier(conn, pk_id, tier, projectId, fullName,dynamicIdList);
			getCaseOtherInfo(conn, projectId, list);
			getCaseDataInfo(conn, projectId, list);	
		}finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * Returns one string per comma-separated name in columnsName, read by position from the row
	 * matching pk_id and project. If several rows match, the last one wins. The result is null
	 * when no row matches or when any error occurs (errors are only printed). The connection is
	 * closed explicitly before the session is closed.
	 */
	public String[] getDynAttribute(String projectId, String pk_id,String columnsName){
		String[] array = (String[])null;
		String sql = null;
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			sql = new StringBuilder("select ")
			.append(quoteColumns(conn, columnsName))
			.append(" from allcase a where pk_id = ? and PROJECT_ID = ? ;").toString();
			ps = conn.prepareStatement(sql);
			ps.setObject(1,pk_id);
			ps.setObject(2,projectId);
			res = ps.executeQuery();
			// Split the same way quoteColumns does, so result position j+1 lines up with name j;
			// for "attribute_3,attribute_7" the array has two entries.
			String columnArray[] = columnsName.split(",");
			while(res.next()){
				array = new String[columnArray.length];
				for(int j = 0;j<columnArray.length;j++){
					array[j] = res.getString(j+1);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(res != null)
					res.close();
				if(ps != null)
					ps.close();
				if(conn != null)
					conn.close();
				closeSession(session);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * Wraps every comma-separated name, and every dot-separated part of it, in the driver's
	 * identifier quote, doubling any quote character inside a part so it cannot end the quoted
	 * identifier early. With a backquote, " a.pk_id , name" becomes `a`.`pk_id`,`name`. Per JDBC,
	 * a blank quote string means quoting is unsupported, hence the SQLException.
	 */
	private String quoteColumns(Connection conn, String columnsName) throws SQLException {
		String quote = conn.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().length() == 0)
			throw new SQLException("Identifier quoting is not supported");
		quote = quote.trim();
		StringBuilder sb = new StringBuilder();
		for (String column : columnsName.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			String[] parts = column.trim().split("\\.");
			for (int i = 0; i < parts.length; i++) {
				if (i > 0)
					sb.append(".");
				sb.append(quote).append(parts[i].trim().replace(quote, quote + quote)).append(quote);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds one ? per attribute id, then binds projectId and module type after them, so for "4,9"
	 * the SQL has "in (?,?)" with project at index 3 and type at index 4. Results come back in
	 * AP_Order_Id order. projectId and ad_moduleType are unboxed by setInt, so they must not be
	 * null.
	 */
	public List<Integer> getColumn_Seq(Integer projectId,
			Integer ad_moduleType, String attributeIdsStr) {
		List<Integer> columnsList = new ArrayList<Integer>();
		String[] attributeIds = attributeIdsStr == null ? new String[0] : attributeIdsStr.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < attributeIds.length; i++) {
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		String sql = new StringBuilder("SELECT column_seq FROM attributeproject a")
				.append(" WHERE Fk_Attribute_Id in (")
				.append(placeholders)
				.append(") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;")
				.toString();
		PreparedStatement columnsStmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {

			session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			for (int i = 0; i < attributeIds.length; i++) {
				// Ids are trimmed, so "4, 9" binds "4" and "9".
				columnsStmt.setString(i + 1, attributeIds[i].trim());
			}
			columnsStmt.setInt(attributeIds.length + 1, projectId);
			columnsStmt.setInt(attributeIds.length + 2, ad_moduleType);
			res = columnsStmt.executeQuery();
			while (res.next()) {
				columnsList.add(res.getInt("column_seq"));
			}
			res.close();
		} catch (SQLException e) {
			Log.error(e.getMessage());
		}finally{
			try {
				if(res != null)
					res.close();
				if(columnsStmt != null)
					columnsStmt.close();
				if(conn != null)
					conn.close();
				closeSession(session);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return columnsList;
	}

	/**
	 * Loads every row whose tier starts with the given tier and remembers each in keyMap by pk_id
	 * so that later rows can find their parent. The selected node gets an empty case name and the
	 * precomputed full path as its group. Its direct children inherit that path, and deeper rows
	 * get the parent's group + "/" + the parent's name. With root path "R/A", child B gets "R/A"
	 * and grandchild C under B gets "R/A/B". SQL errors are logged at info level and the rows
	 * gathered so far are returned.
	 */
	private List<CaseDataItems> getAllCaseByTier(Connection conn,
			Integer pkId, String tier, Integer projectId, String parentName) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<CaseDataItems> list = new ArrayList<CaseDataItems>();
		try {
			Map<Integer, CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();

			String sql = "select pk_Id,fk_scene_id,name,table_name,description,version,precondition,created_user,created_date,level,parent_Id from allcase where project_id = ? and tier like ? order by parent_id,tier";

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			// Prefix match: tier "001" becomes "001%", which covers the node itself and every row
			// whose tier begins with it.
			pstmt.setString(2, new StringBuilder(String.valueOf(tier)).append("%").toString());
			rset = pstmt.executeQuery();

			while (rset.next()) {
				CaseDataItems child = new CaseDataItems();
				child.setLevel(rset.getInt("level"));
				child.setPk_id(rset.getInt("pk_id"));
				if (rset.getInt("pk_id") == pkId.intValue()) {
					child.setCaseName("");
					child.setGroupName(parentName);
				} else {
					child.setCaseName(rset.getString("name"));
					CaseDataItems parent = (CaseDataItems) keyMap.get(rset.getInt("parent_Id"));
					if (rset.getInt("parent_Id") == pkId.intValue()) {
						child.setGroupName(parent.getGroupName());
					} else {
						child.setGroupName(parent.getGroupName().concat("/").concat(parent.getCaseName()));
					}
				}
				// Only level-1 rows are returned with their detail fields; rows of other levels
				// still enter keyMap so they can supply group paths to their children.
				if (child.getLevel() == 1) {
					child.setFk_scene_id(rset.getInt("fk_scene_id"));
					child.setVersion(rset.getString("version"));
					child.setDescription(rset.getString("description"));
					child.setCreatedUser(rset.getString("created_user"));
					child.setCreatedDate(rset.getString("created_date"));
					child.setPrecondition(rset.getString("precondition"));
					child.setTableName(rset.getString("table_name"));
					list.add(child);
				}
				keyMap.put(child.getPk_id(), child);
			}
		} catch (SQLException ex) {
			log.info(ex.getMessage());
		}
		return list;
	}

	/**
	 * Same tree walk as the other overload, but it reads from the schema chosen by
	 * setDatabase(projectId), adds one attribute_<id> column per entry of dynamicIdList, and also
	 * fills scene and test point names.
	 */
	private List<CaseDataItems> getAllCaseByTier(Connection conn,
			Integer pkId, String tier, Integer projectId, String parentName,List<Integer> dynamicIdList) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<CaseDataItems> list = new ArrayList<CaseDataItems>();
		try {
			StringBuffer dynamicField = new StringBuffer();
			if(dynamicIdList != null&& dynamicIdList.size() >  0){
				for(Integer index : dynamicIdList){
					// For dynamicIdList [3,7] this yields ",attribute_3,attribute_7", appended
					// right after parent_Id in the select list.
					dynamicField.append(",attribute_").append(index);
				}
			}
			Map<Integer, CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();

			String sql = new StringBuilder("select pk_Id,fk_scene_id,name,table_name,description,version,precondition,created_user,created_date,level,parent_Id")
			.append(dynamicField.toString())
			.append(" from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and tier like ? order by parent_id,tier")
			.toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, new StringBuilder(String.valueOf(tier)).append("%").toString());
			rset = pstmt.executeQuery();

			while (rset.next()) {
				CaseDataItems child = new CaseDataItems();
				child.setLevel(rset.getInt("level"));
				child.setPk_id(rset.getInt("pk_id"));
				if (rset.getInt("pk_id") == pkId.intValue()) {
					child.setCaseName("");
					child.setGroupName(parentName);
				} else {
					child.setCaseName(rset.getString("name"));
					System.out.println(new StringBuilder("..........childName:").append(child.getCaseName()).toString());
					CaseDataItems parent = (CaseDataItems) keyMap.get(rset.getInt("parent_Id"));
					if(parent!=null){
						log.debug(new StringBuilder("........groupName:").append(parent.getGroupName()).append("...........name:").append(parent.getCaseName()).toString());					}else{
							log.debug(new StringBuilder(".....parent is null...............childName:").append(child.getCaseName()).toString());
						}
						if (rset.getInt("parent_Id") == pkId.intValue()) {
							child.setGroupName(parent.getGroupName());
						} else {
							// Null group or case names of the parent are treated as empty strings.
							// If the parent is not in keyMap, the child's group name is left
							// unset.
							if(parent != null)
								child.setGroupName((parent.getGroupName()==null?"":parent.getGroupName()).concat("/").concat(parent.getCaseName()==null?"":parent.getCaseName()));
						}
				}
				if (child.getLevel() == 1) {
					child.setFk_scene_id(rset.getInt("fk_scene_id"));
					child.setVersion(rset.getString("version"));
					child.setDescription(rset.getString("description"));
					child.setCreatedUser(rset.getString("created_user"));
					child.setCreatedDate(rset.getString("created_date"));
					child.setPrecondition(rset.getString("precondition"));
					child.setTableName(rset.getString("table_name"));
					// Attribute values are stored under their numeric id and only on level-1 rows,
					// since only those are returned.
					if(dynamicIdList != null&& dynamicIdList.size() >  0){
						for(Integer index : dynamicIdList){
							child.setAttribute(index, rset.getString(new StringBuilder("attribute_").append(index).toString()));
						}
					}
					list.add(child);
				}
				// Runs for every row, not only level-1 ones, so each row in the subtree costs two
				// extra queries on the shared connection.
				child.setSceneName(getSceneName(conn, child, projectId));
				child.setTestName(getTestName(conn, child, projectId));
				keyMap.put(child.getPk_id(), child);
			}
		} catch (SQLException ex) {
			log.info(ex.getMessage());
		}
		return list;
	}


	/**
	 * @see 获取对应用例所属场景
	 * @param conn
	 * @param caseid 用例
	 * @param projectId 项目编号
	 * @return
	 */
	public String getSceneName(Connection conn,CaseDataItems caseid, Integer projectId){
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays "" when no scene row matches or a SQL error occurs; if several rows match, the
		// last one read wins.
		String name = "";
		String sql =new StringBuilder("SELECT SCENE_NAME,PK_ID FROM ")
		.append(DefaultSchema.getDatabase(projectId))
		.append(".TC_REQ_SCENE WHERE PK_ID=?").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseid.getFk_scene_id());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				name = rset.getString("SCENE_NAME");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return name;
	}
	/**
	 * @see 获取对应测试点
	 * @param conn
	 * @param caseid 用例
	 * @param projectId 项目编号
	 * @return
	 */
	public List<String> getTestName(Connection conn,CaseDataItems caseid, Integer projectId){
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Test point names are found through the link table: ids from REQUIREMENT_TESTPOINT_SCENE
		// for the case's scene select rows of REQUIREMENT_TESTPOINT. The list is empty when
		// nothing is linked.
		String database = DefaultSchema.getDatabase(projectId);
		List<String> testname = new ArrayList<String>();
		String sql = new StringBuilder("SELECT TESTNAME FROM ")
		.append(database)
		.append(".REQUIREMENT_TESTPOINT WHERE ID IN (SELECT TEST_ID FROM ")
		.append(database)
		.append(".REQUIREMENT_TESTPOINT_SCENE WHERE SCENE_ID =?)").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseid.getFk_scene_id());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				testname.add(rset.getString("TESTNAME"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rset,pstmt,null,null);
		}
		return testname;
	}

	/**
	 * Prepares one statement and lets getFullName re-execute it up the parent chain. The names it
	 * collects run leaf-first, so they are reversed and joined with "/": [C, B, A] becomes
	 * "A/B/C". SQL errors are logged and rethrown.
	 */
	private String getSelectNodeFullName(Connection conn,
			Integer pkId, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		try {
			List<String> nameList = new ArrayList<String>();
			String sql = new StringBuilder("select group_name,name,parent_Id from ")
			.append(setDatabase(projectId))
			.append(".allcase where pk_id = ? and project_id=?").toString();
			pstmt = conn.prepareStatement(sql);
			getFullName(pstmt, pkId, projectId, nameList, false);

			for (int i = nameList.size() - 1; i >= 0; i--) {
				sb.append((String) nameList.get(i)).append("/");
			}
			// Drops the trailing "/". A missing node yields "".
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			if(rset!=null)
				rset.close();
			if(pstmt!=null)
				pstmt.close();
		}
		return sb.toString();
	}

	/**
	 * Binds pkId and projectId on the shared statement and reads all matching rows before
	 * recursing. Re-executing a JDBC statement closes its open result set, so rows must be
	 * buffered in tmpList and the set closed first. When flag is true, one row's name is skipped
	 * and flag is cleared for the rest.
	 */
	private void getFullName(PreparedStatement pstmt, Integer pkId,
			Integer projectId, List<String> nameList, boolean flag) throws SQLException {
		ResultSet rset = null;
		pstmt.setInt(1, pkId.intValue());
		pstmt.setInt(2, projectId.intValue());
		rset = pstmt.executeQuery();
		List<Object[]> tmpList = new ArrayList<Object[]>();
		while (rset.next()) {
			tmpList.add(new Object[] { rset.getString("name"), Integer.valueOf(rset.getInt("parent_Id")) });
		}
		rset.close();
		if (tmpList.size() > 0) {
			for (Object[] ob : tmpList) {
				if (!flag)
					nameList.add(ob[0].toString());
				else
					flag = !flag;
				int parentId = Integer.parseInt(ob[1].toString());
				// A parent_Id of 0 marks a root and ends the recursion.
				if (parentId != 0)
					getFullName(pstmt, Integer.valueOf(parentId),
							projectId, nameList, flag);
			}
		}
	}
	/**
	 * 查询用例手工步骤信息
	 * @param conn
	 * @param projectId
	 * @param list
	 * @throws SQLException
	 */
	private void getCaseOtherInfo(Connection conn, Integer projectId,
			List<CaseDataItems> list) throws SQLException {
		// One prepared statement is reused for every item; steps are matched by the item's table
		// name within the project and read in seq order.
		String manualsql = new StringBuilder("SELECT m.contant,m.expected_result,m.created_date,")
		.append("m.designer,m.auditor,m.audited_date,m.seq,m.precondition FROM ")
		.append(setDatabase(projectId))
		.append(".manualcase m WHERE table_name=? AND project_id=? order by seq").toString();
		PreparedStatement manualStmt = null;
		try {
			manualStmt = conn.prepareStatement(manualsql);
			ResultSet rset = null;
			for (CaseDataItems item : list) {
				manualStmt.setString(1, item.getTableName());
				manualStmt.setInt(2, projectId.intValue());
				rset = manualStmt.executeQuery();
				// The sequence given to each step restarts at 0 for every case and counts rows in
				// seq order.
				int i =0;
				while (rset.next()) {
					ManualCase mc = new ManualCase();
					String step = rset.getString(1);
					mc.setSequence(i++);
					mc.setStep(step);
					mc.setExpectedResult(rset.getString(2));
					mc.setCreatedDate(rset.getDate(3));
					mc.setDesigner(rset.getString(4));
					mc.setAuditor(rset.getString(5));
					mc.setAuditedDate(rset.getDate(6));
					mc.setPrecondition(rset.getString(8));
					item.setSteps(mc);
				}
			}
		}finally{
			if(manualStmt!=null)
				manualStmt.close();
		}
	}

	/**
	 * 查询用例数据信息
	 * @param conn
	 * @param projectId
	 * @param list
	 * @throws SQLException
	 */
	private void getCaseDataInfo(Connection conn, Integer projectId,
			List<CaseDataItems> list) throws SQLException {
		// Reads rows of allcase_set_io with TYPE 5 whose set_name equals the item's table name, in
		// sequence order. Each row becomes an Argument(5, NAME, value), and every item receives a
		// fresh list, which is empty when no rows match.
		String manualsql = new StringBuilder("SELECT NAME,value FROM ")
		.append(setDatabase(projectId))
		.append(".allcase_set_io WHERE set_name=? AND project_id=? AND TYPE=5 order by sequence").toString();
		PreparedStatement manualStmt = null;
		try {
			manualStmt = conn.prepareStatement(manualsql);
			ResultSet rset = null;
			for (CaseDataItems item : list) {
				manualStmt.setString(1, item.getTableName());
				manualStmt.setInt(2, projectId.intValue());
				rset = manualStmt.executeQuery();
				List<Argument> argArr = new ArrayList<Argument>();
				while (rset.next()) {
					Argument  mc = new Argument(5,rset.getString(1),rset.getString(2));
					argArr.add(mc);
				}
				item.setCaseDate(argArr);
			}
		}finally{
			if(manualStmt!=null)
				manualStmt.close();
		}
	}

	/**
	 * Uses a DBCP data source rather than the Hibernate session, so session stays null and the
	 * final closeSession does nothing. It loads existing group paths and removes from the given
	 * list, in place, every item whose group path already exists. The same list object is
	 * returned, and errors are only logged.
	 */
	public List<CaseDataItems> importCaseData(Integer projectId,
			List<CaseDataItems> list) {
		Connection conn = null;
		Session session = null;
		try {
			DataSource dataSource = this.setupDataSource();
			conn = dataSource.getConnection();
			List<CaseDataItems> toInserCase = new ArrayList<CaseDataItems>();
			Map<String, CaseDataItems> pathMap = getAllCaseGroup(conn,1);	
			removeExistGroup(list,pathMap,toInserCase);
	
		} catch (SQLException e) {
			log.error(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * Reads level-0 rows (groups) ordered by parent_id. A root group (parent_id 0) uses its own
	 * name as its path, and any other group uses its parent's path + "/" + its name, so A under
	 * the root is "A" and B under A is "A/B". The map is keyed by that path.
	 */
	private Map<String, CaseDataItems> getAllCaseGroup(Connection conn,
			Integer projectId) throws SQLException {
		Map<String, CaseDataItems> returnMap = new HashMap<String, CaseDataItems>();
		Map<Integer, CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "select pk_id,name,parent_id,tier from allcase where project_id = ? and level = 0 order by parent_id";

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				CaseDataItems child = new CaseDataItems();
				child.setPk_id(rset.getInt("pk_id"));
				child.setCaseName(rset.getString("name"));
				child.setParentId(rset.getInt("parent_id"));
				child.setTier(rset.getString("tier"));
				if (rset.getInt("parent_id") == 0) {
					child.setGroupName(child.getCaseName());
					keyMap.put(child.getPk_id(), child);
				} else {
					CaseDataItems parent = (CaseDataItems) keyMap.get(rset.getInt("parent_id"));
					child.setGroupName(parent.getGroupName().concat("/").concat(child.getCaseName()));
					keyMap.put(child.getPk_id(), child);
				}
				// When two groups share a path, the first one read is kept.
				if (returnMap.get(child.getGroupName()) == null)
					returnMap.put(child.getGroupName(), child);
				
			}
		}finally{
			if(pstmt!=null)
				pstmt.close();
			if(rset!=null)
				rset.close();
		}
		return returnMap;
	}

	/**
	 * Removes items in place. The index is stepped back after each removal so that the element
	 * shifted into slot i is also checked: for [x, y] with x removed, i returns to 0 and y is
	 * examined. An empty pathMap leaves the list unchanged.
	 */
	private void removeExistGroup(List<CaseDataItems> list,
			Map<String, CaseDataItems> pathMap, List<CaseDataItems> toInserCase) {
		if (pathMap.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				CaseDataItems item = list.get(i);
				if (pathMap.get(item.getGroupName()) != null){
					list.remove(i--);
				}
			}
		}
	}


	/**
	 * Loads items from a spreadsheet through DataSetExtend and prints each group and case name
	 * before and after importCaseData for project 1, which shows which items were dropped as
	 * existing groups.
	 */
	public void test() {
		DataSetExtend extend = new DataSetExtend();
		List<CaseDataItems> list = null;
		try {
			list = extend.importCaseDataFromExcel("D:\\caseG1.xls");
			for (int i = 0; i < list.size(); i++) {
				CaseDataItems item = (CaseDataItems) list.get(i);
				System.out.println(new StringBuilder("组：______目录：")
						.append(item.getGroupName()).append("_______")
						.append(item.getCaseName()).toString());
			}
			this.importCaseData(Integer.valueOf(1), list);
			System.out.println("***************************");
			for (int i = 0; i < list.size(); i++) {
				CaseDataItems item = (CaseDataItems) list.get(i);
				System.out.println(new StringBuilder("组：______目录：")
						.append(item.getGroupName()).append("_______")
						.append(item.getCaseName()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new BasicDataSource, setting driver class, user name, password and URL
	 * from the properties.
	 */
	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle", "5");
		props.setProperty("initialSize", "10");
		props.setProperty("maxWait", "-1");
		props.setProperty("url",
				"jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username", "root");
		props.setProperty("password", "<db-password>");

		BasicDataSourceFactory.createDataSource(props);

		ds.setDriverClassName(props.getProperty("driverClassName"));
		ds.setUsername(props.getProperty("username"));
		ds.setPassword(props.getProperty("password"));
		ds.setUrl(props.getProperty("url"));
		return ds;
	}

	/**
	 * Runs test() on a fresh DAO.
	 */
	public static void main(String[] args) {
		TestLabManageDAO dao = new TestLabManageDAO();
		dao.test();
	}

	@Override
	public void closeSession(Session session) {
		if (session!= null)
			session.close();
		
	}

	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}
}
