/*
 * Provides the project-scoped data access for components, their constraint and parameter rules,
 * attribute values and dictionary-item relations, on top of ComponentExtDAO. Most methods take the
 * JDBC connection behind a session from openSession, run SQL or delegate to comdao or comdaoflex,
 * and release it through closeSession. Read methods turn result rows into FastMap or HashMap maps,
 * JSONObject wrappers or ComponentTreeNode objects. The import path is staged: importCom assigns
 * new ids from syDao and links groups, components, attributes, parameters and dictionary items by
 * path or pseudo id, then addComAndGomGroup writes them in one transaction through addAttribute,
 * addParameter and addDataItems, which must all share its connection.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.model.ComDictRelationModel;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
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

import org.hibernate.Session;

/**
 * Unchecked warnings are suppressed because rows and import data move through raw Map and List
 * types that are cast without element checks.
 */
@SuppressWarnings("unchecked")
public class ComponentExtDaoExtend extends ComponentExtDAO {

	/**
	 * Gets the id block from syDao before any session is opened, then runs the delegate's writes
	 * with auto-commit off, so they commit together or are rolled back together; any exception is
	 * caught and reported as false.
	 */
	@Override
	public boolean storeFieldById(String projectId, int comsId, Vector<String[]> fieldName)throws Exception {
		Session session = null;
		Connection conn = null;
		boolean isAdd = false;
		try {
			// The field count is passed as the block length and the returned value is handed to
			// comdao as the first id, so with 3 fields the delegate receives one starting id for
			// all three.
			int fieldId = syDao.increaseTranLenIndex("tc_com_checks",fieldName.size(), Integer.parseInt(projectId));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			comdao.storeFieldById(conn, projectId, comsId, fieldName,fieldId);
			conn.commit();
		} catch (Exception e) {
			isAdd = false;
			conn.rollback();
			return isAdd;
		} finally {
			closeSession(conn, session);
		}

		return isAdd;
	}

	/**
	 * Only a thin wrapper: no catch, so an SQLException from the delegate propagates after the
	 * finally block has closed the session.
	 */
	@Override
	public List<ComponentTreeNode> getCompontConstraits(int projectId,int componentId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		List<ComponentTreeNode> consList = null;
		try {
			consList = comdao.getComChecksInfo(conn, projectId, componentId);
		} finally {
			closeSession(conn, session);
		}

		return consList;
	}
	
	/**
	 * Turns comdaoflex constraint rows into option maps: desc is comName plus a dot plus the field
	 * name, code is the constraint id, index is the row's position in the full list.
	 */
	public List<Map> getFieldList(int projectId,int componentId,String comName)throws SQLException
	{
		Session session = openSession();
		Connection conn = session.connection();
		List<ConstraintsModel> list = null;
		List<Map> fieldList = new ArrayList<Map>();
		try {
			list = comdaoflex.getComChecksInfo(conn, projectId, componentId);
			for(int i =0;i < list.size();i++)
			{
				Map map = new HashMap();
				map.put("desc",comName + "." + list.get(i).getFiledName());
				map.put("code",list.get(i).getConsId());
				map.put("index",i);
				// The map is built before this check, so rows with a null field name are dropped
				// but still use up an index; for rows [a, null, b] the result holds index 0 and 2.
				if(list.get(i).getFiledName()!=null){
					fieldList.add(map);	
				}				
			}
		} finally {
			closeSession(conn, session);
		}

		return fieldList;
	}

	/**
	 * Commits after the delegate returns; on any exception the connection is rolled back and false
	 * is returned instead of propagating.
	 */
	@Override
	public boolean deleteCheckInfo(int consId, int comsId, int projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean isDel = false;
		try {
			isDel = comdao.deleteCheckInfo(conn, consId, comsId, projectId);	
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			isDel = false;
			return isDel;
		} finally {
			closeSession(conn, session);
		}
		return isDel;
	}

	/**
	 * Exceptions from the delegate are printed, rolled back and reported as false rather than
	 * rethrown.
	 */
	@Override
	public boolean updateCheckInfo(ConstraintsModel cm,int projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean isModify = false;
		try {
			isModify = comdao.updateCheckInfo(conn, cm,projectId);
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			isModify = false;
			return isModify;
		} finally {
			closeSession(conn, session);
		}
		return isModify;
	}

	/**
	 * Returns null when the delegate throws, since cm is still unassigned at that point; the
	 * commit runs only on success.
	 */
	@Override
	public ConstraintsModel queryById(int consId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		ConstraintsModel cm = null;
		try {
			cm = comdao.queryById(conn, consId);	
			conn.commit();
		} catch (Exception e) {
			conn.rollback();			
			return cm;
		} finally {
			closeSession(conn, session);
		}
		return cm;

	}

	/**
	 * Returns one JSONObject per component whose group name equals name and whose module name is
	 * set; each holds comList with that single component map and checkList with its constraint
	 * rules. The group name is bound as a parameter, while the project id and database name are
	 * built into the SQL text.
	 */
	@SuppressWarnings("unused")
	public List getComGroupByName(int projectId, String name) throws SQLException {
		List comGroup = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		session = openSession();
		conn = session.connection();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT C.pk_id, C.PROJECT_ID, C.RUNNERID, C.ROOTNAME, C.GROUPNAME, C.MODULENAME,C.DESCRIPTION,");
		sbSQL.append("C.SCRIPTNAME, C.DATANAME, C.VERSION, C.created_user, C.created_date, C.extend_com_Id");
		sbSQL.append(" FROM  "+setDatabase(projectId)+".component C");
		sbSQL.append(" WHERE  C.PROJECT_ID = " + projectId);
		sbSQL.append(" AND C.GROUPNAME = ?");
		sbSQL.append(" AND C.MODULENAME is not NULL");
		try {
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			while (rs.next()) {				
				JSONObject returnObj = new JSONObject();
				List comList = new FastList();
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("pk_id"));				
				map.put("PROJECT_ID", rs.getString("C.PROJECT_ID"));
				map.put("RUNNERID", rs.getInt("C.RUNNERID"));
				map.put("ROOTNAME", rs.getString("C.ROOTNAME"));
				map.put("GROUPNAME", rs.getString("C.GROUPNAME"));
				map.put("MODULENAME", rs.getString("C.MODULENAME"));
				map.put("DESCRIPTION", rs.getString("C.DESCRIPTION"));			
				map.put("SCRIPTNAME", rs.getString("C.SCRIPTNAME"));				
				map.put("DATANAME", rs.getString("C.DATANAME"));
				map.put("VERSION", rs.getString("C.VERSION"));
				map.put("created_user", rs.getString("C.created_user"));
				map.put("created_date", rs.getString("C.created_date"));
				map.put("extend_com_Id", rs.getInt("C.extend_com_Id"));
				comList.add(map);
				// A fresh list per row, so every returned object carries exactly one component in
				// comList.
				returnObj.put("comList", comList);
				// Each component's constraint rules are read through getComponentCheckById, on the
				// same thread session, which is closed here at the end.
				returnObj.put("checkList", getComponentCheckById(projectId,Integer.parseInt(map.get("pk_id").toString())));
				comGroup.add(returnObj);
			}
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			return comGroup;
		} finally {
			try {
				if (rs != null)rs.close();
				if (stmt != null)stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn, session);
		}

		return comGroup;

	}

	/**
	 * Reads the constraint rules of one component into maps keyed by the lower-case column names.
	 * Returns an empty list when no rows match, and null when the statement or query fails before
	 * consList is assigned.
	 */
	public List getComponentCheckById(int projectId, int comId)throws SQLException {
		List consList = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		session = openSession();
		conn = session.connection();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT cr.pk_id,cr.project_id,cr.fk_com_id,cr.target_field,cr.condition_field,cr.conditions,");
		sbSQL.append("cr.check_field,cr.check_rule,cr.read_only_marking,cr.description,cr.paramvalue");
		sbSQL.append(" FROM  "+setDatabase(projectId)+".tc_constraints_rule cr");
		sbSQL.append(" WHERE  cr.project_id = " + projectId);
		sbSQL.append(" AND cr.fk_com_id = " + comId);
		System.out.println("sql:" + sbSQL.toString());
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			// The list is created only after the query succeeds, which is why the failure path can
			// return null.
			consList = new FastList();
			while (rs.next()) {
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("cr.pk_id"));
				map.put("project_id", rs.getInt("cr.project_id"));
				map.put("fk_com_id", rs.getInt("cr.fk_com_id"));
				map.put("target_field", rs.getString("cr.target_field"));
				map.put("condition_field", rs.getString("cr.condition_field"));
				map.put("conditions", rs.getString("cr.conditions"));
				map.put("check_rule", rs.getString("cr.check_rule"));
				map.put("read_only_marking", rs.getString("cr.read_only_marking"));
				map.put("description", rs.getString("cr.description"));
				map.put("paramvalue", rs.getString("cr.paramvalue"));
				consList.add(map);
			}
		} catch (SQLException e) {
			conn.rollback();
			try {
				if (rs != null)rs.close();
				if (stmt != null)stmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			return consList;
		}

		return consList;

	}

	/**
	 * Runs two queries on one connection: the component row by id, then its constraint rules. The
	 * result is a JSONObject with comList (zero or one map) and checkList.
	 */
	@Override
	public JSONObject getComponentById(int projectId, int comId)
			throws Exception {
		
		JSONObject returnObj = new JSONObject();		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT C.pk_id, C.PROJECT_ID, C.RUNNERID, C.ROOTNAME, C.GROUPNAME, C.MODULENAME,C.DESCRIPTION,");
			sbSQL.append("C.SCRIPTNAME, C.DATANAME, C.VERSION, C.created_user, C.created_date, C.extend_com_Id");
			sbSQL.append(" FROM  "+setDatabase(projectId)+".component C");
			sbSQL.append(" WHERE  C.PROJECT_ID = " + projectId);
			sbSQL.append(" AND C.pk_id = " + comId);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			List comList = new FastList();
			// The filter on pk_id leaves at most one row, so only the first row is read; an
			// unknown id gives an empty comList.
			if(rs.next()) {			
			
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("pk_id"));				
				map.put("PROJECT_ID", rs.getString("C.PROJECT_ID"));
				map.put("RUNNERID", rs.getInt("C.RUNNERID"));
				map.put("ROOTNAME", rs.getString("C.ROOTNAME"));
				map.put("GROUPNAME", rs.getString("C.GROUPNAME"));
				map.put("MODULENAME", rs.getString("C.MODULENAME"));
				map.put("DESCRIPTION", rs.getString("C.DESCRIPTION"));			
				map.put("SCRIPTNAME", rs.getString("C.SCRIPTNAME"));				
				map.put("DATANAME", rs.getString("C.DATANAME"));
				map.put("VERSION", rs.getString("C.VERSION"));
				map.put("created_user", rs.getString("C.created_user"));
				map.put("created_date", rs.getString("C.created_date"));
				map.put("extend_com_Id", rs.getInt("C.extend_com_Id"));
				comList.add(map);
			}
			
			returnObj.put("comList", comList);		
			// The first cursor and statement are closed here because rs and stmt are reassigned
			// below, and the finally block only sees the last ones.
			rs.close();
			stmt.close();	
			
			// The buffer is emptied and reused for the second query.
			sbSQL.delete(0,sbSQL.length());
			sbSQL.append("SELECT cr.pk_id,cr.project_id,cr.fk_com_id,cr.target_field,cr.condition_field,cr.con_value,");
			sbSQL.append("cr.check_field,cr.res_value,cr.read_only_marking,cr.description,cr.paramvalue");
			sbSQL.append(" FROM  "+setDatabase(projectId)+".tc_constraints_rule cr");
			sbSQL.append(" WHERE  cr.project_id = " + projectId);
			sbSQL.append(" AND cr.fk_com_id = " + comId);
			System.out.println("sql:"+sbSQL.toString());
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			List<Map> consList = new FastList();
			
			while (rs.next()) {			
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("cr.pk_id"));
				map.put("project_id", rs.getInt("cr.project_id"));
				map.put("fk_com_id", rs.getInt("cr.fk_com_id"));
				map.put("target_field", rs.getString("cr.target_field"));
				map.put("condition_field", rs.getString("cr.condition_field"));
				// con_value and res_value are stored under conditions and check_rule, so checkList
				// uses the same keys as the maps from getComponentCheckById.
				map.put("conditions", rs.getString("cr.con_value"));
				map.put("check_rule", rs.getString("cr.res_value"));
				map.put("read_only_marking", rs.getString("cr.read_only_marking"));
				map.put("description", rs.getString("cr.description"));
				map.put("paramvalue", rs.getString("cr.paramvalue"));
				consList.add(map);
			}
			returnObj.put("checkList", consList);
			
		} catch (SQLException ex) {
			conn.rollback();
			ex.printStackTrace();
			return returnObj;
		} finally {
			try {
				if (rs != null)rs.close();
				if (stmt != null)stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn, session);
		}
		
		return returnObj;
	}

	/**
	 * Deletes the component row first, then every constraint rule pointing at it. Exceptions are
	 * printed and swallowed, so the caller cannot tell from the return whether the rows are gone.
	 */
	@Override
	public void deleteComponentData(int comId, int projectId) {
		Connection conn = null;	
		PreparedStatement pstmt = null;
		Session session = null;
		String sqlStr = "";		
		try {
			session = openSession();
			conn = session.connection();			
			sqlStr = "delete from "+setDatabase(projectId)+".component where pk_id="+comId + " and PROJECT_ID="+projectId;			
			pstmt = conn.prepareStatement(sqlStr);
			log.info("excute delete sql:" + sqlStr);
			pstmt.execute();
			sqlStr = "delete from "+setDatabase(projectId)+".tc_constraints_rule where fk_com_id="+comId + " and project_id="+projectId;
			pstmt = conn.prepareStatement(sqlStr);
			log.info("excute delete sql:" + sqlStr);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn, session);
		}
	}
	
	/**
	 * Reserves one id for com_dict_relation, then inserts a single relation row built from the
	 * model with all eight values bound as parameters. There is no catch: an SQLException
	 * propagates after the statement and session are closed.
	 */
	public void copyQuoteDict(ComDictRelationModel crm,String projectId)throws SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		String sqlStr = "";
		try {
			int crmId = syDao.increaseTranIndex("com_dict_relation", Integer.parseInt(projectId));
			session = openSession();
			conn = session.connection();
			sqlStr = "insert into com_dict_relation(pk_id, dict_itemsId,dict_itemsName,checkMode, itemsInfo, itemsValue, fk_data_id,project_id) values(?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, crmId);
			pstmt.setInt(2, crm.getItemsId());
			pstmt.setString(3, crm.getItemsName());
			pstmt.setString(4, crm.getCheckMode());
			pstmt.setString(5, crm.getItemsInfo());
			pstmt.setString(6, crm.getItemsValue());
			pstmt.setInt(7, crm.getDataId());
			// projectId arrives as a String and is parsed here and for the id reservation, so a
			// non-numeric value throws NumberFormatException.
			pstmt.setInt(8,Integer.valueOf(projectId));
			log.info("excute delete sql:" + sqlStr);
			pstmt.execute();	
			conn.commit();
		}finally{
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn, session);
		}		
	}
	
	/**
	 * An itemsId of 0 selects deletion by relation id alone; any other value deletes every row for
	 * that dictionary item and data id, and relId is then ignored.
	 */
	public boolean deleteCopyQuote(int relId, int dataId,int itemsId)  throws Exception {

		boolean isDel = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		String sqlStr = "";
		
		// For example relId 7 with itemsId 0 deletes pk_id 7, while itemsId 5 with dataId 9
		// deletes all rows with dict_itemsId 5 and fk_data_id 9.
		if(itemsId==0)
		{
			sqlStr = "delete from com_dict_relation where pk_id=" + relId;
		}else{
			sqlStr = "delete from com_dict_relation where dict_itemsId=" + itemsId + " and fk_data_id=" + dataId;
		}
		try {
			pstmt = conn.prepareStatement(sqlStr);
			log.debug("sql:" + sqlStr);
			pstmt.execute();
			sqlStr = null;
			conn.commit();
			// True is set only after the commit succeeds; an SQLException is rolled back and
			// reported as false.
			isDel = true;

		} catch (SQLException e) {
			conn.rollback();
			log.debug(e.getMessage());
			return isDel;
		} finally {
			pstmt.close();
			closeSession(conn, session);
		}

		return isDel;
	}
	
	/**
	 * True when at least one relation row matches the data id, item id and check mode; checkMode
	 * is bound as a parameter and the ids are written into the SQL text.
	 */
	@Override
    public boolean isExistCopyQuote(int dataId,int itemsId,String checkMode) throws SQLException{
    	
    	boolean isExist = false;    
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		String sqlStr ="select * from com_dict_relation where fk_data_id="+ dataId +" and checkMode=? and dict_itemsId="+itemsId;	
		try {
			stmt= conn.prepareStatement(sqlStr);
			stmt.setString(1, checkMode);
			ResultSet rset = stmt.executeQuery();
			if(rset.next()){
				isExist = true;
			}

		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
			isExist = false;
			log.debug(e.getMessage());				
			return isExist;
		}finally {				
			closeSession(conn, session);
		}
		return isExist;
   }

	/**
	 * Lists the project's top-level components (extend_com_Id 0, module name set) as tree nodes,
	 * optionally filtered by a substring of the module name.
	 */
	public List<ComponentTreeNode> getComponentList(String comsName,String extendsComsName,int projectId) throws Exception {
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		
		String sqlStr = "select pk_id,MODULENAME,DATANAME,DESCRIPTION from component where PROJECT_ID="+projectId+" and modulename is not null and extend_com_Id=0 ";
		
		// Null and empty both turn the filter off; the placeholder and its binding are added only
		// when it is on, so the parameter index stays 1.
		boolean filterByName = extendsComsName!=null&&!("".equals(extendsComsName));
		if(filterByName) {
			sqlStr = sqlStr.concat(" and modulename like ?");
		}
		List list = new FastList();
		try {
			stmt = conn.prepareStatement(sqlStr);
			if(filterByName) {
				// The value is wrapped in wildcards on both sides, so "log" becomes "%log%" and
				// matches anywhere in the module name.
				stmt.setString(1, "%"+extendsComsName+"%");
			}
			ResultSet rset = stmt.executeQuery();
			int i = 0;
			while(rset.next()){
				ComponentTreeNode ctn = new ComponentTreeNode();
				ctn.setComId(rset.getInt("pk_id"));
				ctn.setName(rset.getString("MODULENAME"));
				ctn.setDataName(rset.getString("DATANAME"));
				ctn.setDescription(rset.getString("DESCRIPTION"));
				//过滤data为null组件
				if(StringUtil.checkIsNull(rset.getString("DATANAME"))){
					continue;
				}
				list.add(ctn);
			}	
		}catch(Exception e){
			conn.rollback();
			log.debug(e.getMessage());
			return list;
		}finally {				
			closeSession(conn, session);
		}
		return list;
	}

	/**
	 * Lists the components whose extend_com_Id equals parentComId; only id, name and description
	 * are copied into each node.
	 */
	public List<ComponentTreeNode> getChildComponentList(int parentComId, int projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;

		StringBuffer sqlStr = new StringBuffer();

		sqlStr.append("select pk_id, PROJECT_ID, RUNNERID, ROOTNAME, GROUPNAME, MODULENAME,DESCRIPTION,")
		.append("SCRIPTNAME, DATANAME, VERSION, created_user, created_date, extend_com_Id ")
		.append(" from "+setDatabase(projectId)+".component where PROJECT_ID="+projectId )
		.append(" and extend_com_Id="+parentComId);
		List list = new FastList();
		try {
			stmt = conn.createStatement();
			ResultSet rset = stmt.executeQuery(sqlStr.toString());
			while(rset.next()){
				ComponentTreeNode ctn = new ComponentTreeNode();
				ctn.setComId(rset.getInt("pk_id"));
				ctn.setName(rset.getString("MODULENAME"));
				ctn.setDescription(rset.getString("DESCRIPTION"));
				
				list.add(ctn);
			}
		}catch(Exception e){
			conn.rollback();
			log.debug(e.getMessage());
			return list;
		}finally {
			closeSession(conn, session);
		}
		return list;
	}

	/**
	 * Builds slash-separated paths for the project's components and returns them as two maps under
	 * comGroupMap (groups) and comMap (components), each keyed by path. Rows are read in ascending
	 * pk_id order and a row's path is its parent's path plus its own name, so every parent must
	 * have a lower pk_id than its children; an unseen parent makes the path start with "null/".
	 */
	public Map<String, Map> getAllCom(int projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id,GROUPNAME,MODULENAME,parent_id,level,type from component "
				+ "where project_id =" + projectId + " order by pk_id asc";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		Map<Integer, String> pathMap = new HashMap<Integer, String>();
		Map<String, Map> comGroupMap = new HashMap<String, Map>();
		Map<String, Map> comMap = new HashMap<String, Map>();
		while(rs.next()){
			Map obj = new HashMap();
			// Root groups (parent 0, level 0) use the bare group name as path and key; their path
			// is stored in pathMap before the continue skips the shared store at the end.
			if(rs.getInt("parent_id") == 0 && rs.getInt("level") == 0){
				obj.put("id", rs.getInt("pk_id"));
				obj.put("groupName", rs.getString("GROUPNAME"));
				obj.put("parentId", rs.getInt("parent_id"));
				obj.put("type", rs.getInt("type"));
				obj.put("path", rs.getString("GROUPNAME"));
				pathMap.put(rs.getInt("pk_id"), obj.get("path").toString());
				comGroupMap.put(rs.getString("GROUPNAME"), obj);
				continue;
			}
			// Non-root rows with level 0 are subgroups named by GROUPNAME; other levels are
			// components named by MODULENAME. For group A (id 1), subgroup B (id 2, parent 1) and
			// component C (id 3, parent 2) the paths are A, A/B and A/B/C.
			if(rs.getInt("level") == 0){
				obj.put("id", rs.getInt("pk_id"));
				obj.put("groupName", rs.getString("GROUPNAME"));
				obj.put("MODULENAME", rs.getString("MODULENAME"));
				obj.put("parentId", rs.getInt("parent_id"));
				obj.put("level", rs.getInt("level"));
				obj.put("type", rs.getInt("type"));
				obj.put("path", pathMap.get(rs.getInt("parent_id")) + "/" + rs.getString("GROUPNAME"));
				comGroupMap.put(obj.get("path").toString(), obj);
			}else{
				obj.put("id", rs.getInt("pk_id"));
				obj.put("groupName", rs.getString("GROUPNAME"));
				obj.put("MODULENAME", rs.getString("MODULENAME"));
				obj.put("parentId", rs.getInt("parent_id"));
				obj.put("level", rs.getInt("level"));
				obj.put("type", rs.getInt("type"));
				obj.put("path", pathMap.get(rs.getInt("parent_id")) + "/" + rs.getString("MODULENAME"));
				comMap.put(obj.get("path").toString(), obj);
			}
			// Stores this row's path so later rows that name it as parent can extend it.
			pathMap.put(rs.getInt("pk_id"), obj.get("path").toString());
		}
		Map<String, Map> objMap = new HashMap<String, Map>();
		objMap.put("comGroupMap", comGroupMap);
		objMap.put("comMap", comMap);
		return objMap;
	}

	/**
	 * Maps attribute names to ids for one module type, taking the names from attNameList and the
	 * type from module_type in paramObj.
	 */
	public Map<String, Integer> getAttributeId(Map paramObj) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Integer> attId = new HashMap<String, Integer>();
		List<String> attNameList = (List) paramObj.get("attNameList");
		String sql = "select id,ab_name from attribute where module_type = ? and ab_name in(";
		// One placeholder per name, so three names give "in(?,?,?)"; module_type is bound at index
		// 1 and the names at 2 to 4.
		for(int i=0;i<attNameList.size();i++){
			if(i ==0){
				sql += "?";
			}else{
				sql += ",?";
			}
		}
		sql += ")";
		ps = conn.prepareStatement(sql);
		ps.setString(1, paramObj.get("module_type").toString());
		for(int i=0;i<attNameList.size();i++){
			ps.setString(i + 2, attNameList.get(i));
		}
		rs = ps.executeQuery();
		while(rs.next()){
			// Keyed by name, so if two rows share a name the later row's id is the one kept.
			attId.put(rs.getString("ab_name"), rs.getInt("id"));
		}
		return attId;
	}

	/**
	 * Prepares an import in place: assigns new ids to groups, components, parameters and
	 * dictionary items and resolves each link to a parent, owning component or parameter, then
	 * writes everything through addComAndGomGroup. The maps inside paramObj are changed directly
	 * and paramObj gains comList.
	 */
	public boolean importCom(Map paramObj) throws Exception {
		Map<String, Map> comGroupObjMap = (Map) paramObj.get("comGroupObjMap");
		Map<String, Map> filePathMap = (Map) paramObj.get("filePathMap");
		Map<String, Map> comMap = (Map) paramObj.get("comMap");
		List<String> filePathNameList = (List) paramObj.get("filePathNameList");
		List<Map> attributeList = (List) paramObj.get("attributeList");
		List<Map> parameterList = (List) paramObj.get("parameterList");
		List<Map> dataItemsList = (List) paramObj.get("dataItemsList");
		
		Map<String, Integer> pathIdMap = new HashMap<String, Integer>();
		List<Map> comList = new ArrayList<Map>();
		
		//从组件组开始放入路径
		int pathId = syDao.increaseTranLenIndex("component", filePathNameList.size(),
				Integer.parseInt(paramObj.get("projectId").toString()));
		// Ids follow the list order from the reserved start value p: for [A, A/B] path A gets p
		// and A/B gets p + 1.
		for(int i=0;i<filePathNameList.size();i++){
			pathIdMap.put(filePathNameList.get(i), pathId);
			pathId++;
		}
		//配置组件组信息
		for(Iterator it = filePathMap.entrySet().iterator();it.hasNext();){
			Map.Entry entry = (Map.Entry) it.next();
			Map obj = (Map) entry.getValue();
			String path = (String) entry.getKey();
			obj.put("id", pathIdMap.get(path));
			// The parent path is everything before the last slash (A/B/C gives A/B), looked up
			// first among the newly imported paths and then among existing groups in
			// comGroupObjMap; a path with no slash is a root with parentId 0.
			String parentPath = path;
			int index = path.lastIndexOf("/");
			if(index != -1){
				parentPath = path.substring(0, index);
				Integer parentId = pathIdMap.get(parentPath);
				if(parentId == null){
					Map parentObj = comGroupObjMap.get(parentPath);
					obj.put("parentId", parentObj.get("id"));
				}else{
					obj.put("parentId", parentId);
				}
			}else{
				obj.put("parentId", 0);
			}
			comList.add(obj);
		}
		//配置组件信息
		int comId = syDao.increaseTranLenIndex("component", comMap.size(),
				Integer.parseInt(paramObj.get("projectId").toString()));
		for(Iterator it = comMap.entrySet().iterator();it.hasNext();){
			Map.Entry entry = (Map.Entry) it.next();
			Map obj = (Map) entry.getValue();
			String parentPath = (String) obj.get("parentPath");
			// The parent is looked up first among imported groups, whose maps already received
			// their ids in the loop above, and then among existing groups.
			Map parentObj = filePathMap.get(parentPath);
			if(parentObj == null){
				parentObj = comGroupObjMap.get(parentPath);
			}
			// Postfix increment, so the first component gets the reserved start value itself.
			obj.put("id", comId++);
			obj.put("parentId", parentObj.get("id"));
			comList.add(obj);
		}
		paramObj.put("comList", comList);
		//配置属性
		for(int i=0;i<attributeList.size();i++){
			Map obj = attributeList.get(i);
			// Attributes and parameters find their component by comPath in comMap, which must run
			// after the component ids above are assigned.
			Map fkObj = comMap.get(obj.get("comPath"));
			obj.put("comId", fkObj.get("id"));
		}
		//配置参数
		Map<String, String> pseudoIdMap = new HashMap<String, String>();
		int paramId = syDao.increaseTranLenIndex("tc_com_checks", parameterList.size(),
				Integer.parseInt(paramObj.get("projectId").toString()));
		for(int i=0;i<parameterList.size();i++){
			Map obj = parameterList.get(i);
			Map fkObj = comMap.get(obj.get("comPath"));
			obj.put("id", paramId++);
			obj.put("comId", fkObj.get("id"));
			// Records each parameter's pseudo id against its new real id, both as strings, for the
			// dictionary items below.
			pseudoIdMap.put(obj.get("pseudoId").toString(), obj.get("id").toString());
		}
		//配置复制关联的数据字典项
		int DataItemsId = syDao.increaseTranLenIndex("com_dict_relation", dataItemsList.size(),
				Integer.parseInt(paramObj.get("projectId").toString()));
		for(int i=0;i<dataItemsList.size();i++){
			Map obj = dataItemsList.get(i);
			obj.put("id", DataItemsId++);
			// A dictionary item's parentId is a parameter pseudo id, so its comId ends up holding
			// the new parameter id rather than a component id.
			obj.put("comId", pseudoIdMap.get(obj.get("parentId").toString()));
		}
		return addComAndGomGroup(paramObj);
	}

	/**
	 * Writes a prepared import in one transaction: auto-commit off, component and group rows as
	 * one batch, then attribute values, parameters and dictionary items on the same connection,
	 * then a single commit. An SQLException at any stage rolls back every insert and returns
	 * false.
	 */
	public boolean addComAndGomGroup(Map paramObj) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		List<Map> comList = (List) paramObj.get("comList");
		try {
			conn.setAutoCommit(false);
			String sql = "insert into component(pk_id,PROJECT_ID,ROOTNAME,GROUPNAME,MODULENAME,DESCRIPTION,VERSION,parent_id,level,type) values(?,?,?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			int index = 1;
			for (int i = 0; i < comList.size(); i++) {
				Map obj = comList.get(i);
				ps.setInt(index++, Integer.parseInt(obj.get("id").toString()));
				ps.setInt(index++, Integer.parseInt(paramObj.get("projectId").toString()));
				// ROOTNAME is always written as the literal "rootName"; parentId, level and type
				// must be present in every map because they are parsed as integers.
				ps.setString(index++, "rootName");
				ps.setObject(index++, obj.get("groupName"));
				ps.setObject(index++, obj.get("moduleName"));
				ps.setObject(index++, obj.get("desc"));
				ps.setObject(index++, obj.get("version"));
				ps.setInt(index++, Integer.parseInt(obj.get("parentId").toString()));
				ps.setInt(index++, Integer.parseInt(obj.get("level").toString()));
				ps.setInt(index++, Integer.parseInt(obj.get("type").toString()));
				ps.addBatch();
				// Parameter positions restart at 1 for the next row of the batch.
				index = 1;
			}
			ps.executeBatch();
			ps.close();
			//添加属性
			addAttribute(conn,paramObj);
			//添加参数
			addParameter(conn,paramObj);
			//添加复制关联字典项
			addDataItems(conn,paramObj);
			conn.commit();
			return true;
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Batch-inserts one attributevalue row per entry of attributeList; it neither commits nor
	 * closes the connection, so it belongs inside the caller's transaction.
	 */
	public boolean addAttribute(Connection conn, Map paramObj) throws Exception {
		List<Map> attValueList = (List) paramObj.get("attributeList");
		PreparedStatement ps = null;
		String sql = "insert into attributevalue(ProjectId,Fk_Attribute_Id,Fk_module_Id,Ab_value) values(?,?,?,?)";
		ps = conn.prepareStatement(sql);
		int index = 1;
		for (int i = 0; i < attValueList.size(); i++) {
			Map attValue = attValueList.get(i);
			ps.setInt(index++, Integer.parseInt(paramObj.get("projectId").toString()));
			ps.setInt(index++, Integer.parseInt(attValue.get("attributeId").toString()));
			ps.setInt(index++, Integer.parseInt(attValue.get("comId").toString()));
			ps.setString(index++, attValue.get("value").toString());
			ps.addBatch();
			index = 1;
		}
		ps.executeBatch();
		ps.close();
		return true;
	}
	
	/**
	 * Batch-inserts the imported parameters into tc_constraints_rule with the ids set by
	 * importCom; the entry's no value is stored in default1.
	 */
	public boolean addParameter(Connection conn, Map paramObj) throws Exception {
		List<Map> paramList = (List) paramObj.get("parameterList");
		PreparedStatement ps = null;
		String sql = "insert into tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,default1,description,paramvalue) values(?,?,?,?,?,?,?)";
		ps = conn.prepareStatement(sql);
		int index = 1;
		for (int i = 0; i < paramList.size(); i++) {
			Map param = paramList.get(i);
			ps.setInt(index++, Integer.parseInt(param.get("id").toString()));
			ps.setInt(index++, Integer.parseInt(paramObj.get("projectId").toString()));
			ps.setInt(index++, Integer.parseInt(param.get("comId").toString()));
			ps.setString(index++, param.get("name").toString());
			ps.setInt(index++, Integer.parseInt(param.get("no").toString()));
			ps.setString(index++, param.get("desc").toString());
			// The last of the seven placeholders, so the index is used without an increment before
			// the reset.
			ps.setString(index, param.get("value").toString());
			ps.addBatch();
			index = 1;
		}
		ps.executeBatch();
		ps.close();
		return true;
	}
	
	/**
	 * Batch-inserts imported dictionary items with checkMode fixed to "copy"; fk_data_id receives
	 * the comId that importCom set to the owning parameter's new id.
	 */
	public boolean addDataItems(Connection conn, Map paramObj) throws Exception {
		List<Map> dataItemsList = (List) paramObj.get("dataItemsList");
		PreparedStatement ps = null;
		String sql = "insert into com_dict_relation(pk_id,project_id,dict_itemsName,checkMode,itemsValue,fk_data_id) values(?,?,?,?,?,?)";
		ps = conn.prepareStatement(sql);
		int index = 1;
		for (int i = 0; i < dataItemsList.size(); i++) {
			Map dataItems = dataItemsList.get(i);
			ps.setInt(index++, Integer.parseInt(dataItems.get("id").toString()));
			ps.setInt(index++, Integer.parseInt(paramObj.get("projectId").toString()));
			ps.setString(index++, dataItems.get("name").toString());
			ps.setString(index++, "copy");
			ps.setString(index++, dataItems.get("value").toString());
			ps.setInt(index++, Integer.parseInt(dataItems.get("comId").toString()));
			ps.addBatch();
			index = 1;
		}
		ps.executeBatch();
		ps.close();
		return true;
	}

	public List getComByAttribute(Object paramObj) {
		
		return null;
	}

	
}
