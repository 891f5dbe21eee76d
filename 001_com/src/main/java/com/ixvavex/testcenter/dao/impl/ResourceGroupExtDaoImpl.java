/*
 * Provides JDBC access to resource groups (tc_resource_group), the machines assigned to them
 * (tc_rg_detail) and a project list. Each public method opens its own Hibernate session, takes
 * that session's JDBC connection and runs one statement; no connection or other state is shared
 * between calls apart from the logger and syDao. The ids for new group and machine rows come from
 * syDao.increaseTranIndex before any session is opened. Writes commit on success, and on failure
 * they roll back and log or print the error without rethrowing, so callers see a failure only
 * through a false return value.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.ResourceGroupModel;
import com.ralrivo.tc.model.ResourceMachineModel;
import com.ixvavex.testcenter.dao.inter.IResourceGroupExtDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ResourceGroupExtDaoImpl implements IResourceGroupExtDao {
	
	Logger log = Logger.getLogger(DataDicExtDao.class);
	/**
	 * System DAO used only to allocate the next id for inserts into the group and machine tables.
	 */
	private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	
	
	private Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * Closes the JDBC connection before the Hibernate session that supplied it; an error while
	 * closing the connection is printed and the session is still closed. Either argument may be
	 * null, which lets finally blocks call this even when no connection was obtained.
	 */
	private void closeSession(Connection conn, Session session){
  		if(conn!=null){
  			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
  		}
  		if(session != null){
  			session.close();
  		}
  	}
	/**
	 * Reads the id and name of every row in project_table into one map per row, in the order the
	 * database returns them.
	 */
	public List<Map<String,Object>> queryProjectsByUserId(int userId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		String sqlStr = "SELECT id,name FROM project_table";
		ResultSet set = stmt.executeQuery(sqlStr);
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		while(set.next()){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("id", set.getInt("id"));
			map.put("name", set.getString("name"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Allocates the group id first, then inserts one tc_resource_group row bound from rg under
	 * that id. The allocated id is returned whether or not the insert commits, because a failure
	 * is rolled back and logged but not rethrown.
	 */
	public int storeResourceGroupInfo(ResourceGroupModel rg, String projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int rgId = syDao.increaseTranIndex("tc_resource_group", -1);
		String sqlStr = "insert into tc_resource_group(rg_id,rg_startdate,rg_deadline,rg_teamarea,rg_expired,rg_name,rg_DESC) values(?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, rgId);
			pstmt.setString(2,rg.getStartDate());
			pstmt.setString(3,rg.getDeadLine());
			pstmt.setInt(4,rg.getTeamId());
			pstmt.setString(5,rg.getIsExpired());
			pstmt.setString(6,rg.getRgName());
			pstmt.setString(7,rg.getRgDesc());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			log.debug("sql:"+sqlStr);
		}finally{
			closeSession(conn, session);
		}
		return rgId;
	}

	/**
	 * Rewrites all six editable columns of the row whose rg_id equals rg.getRgId(); that id is
	 * concatenated into the SQL while the other values are bound. Returns true once the commit
	 * succeeds, even when no row has that id, because the update count is not checked; any
	 * exception leads to rollback and false.
	 */
	public boolean updateResourceGroupInfo(ResourceGroupModel rg) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		boolean isUpdateRg = false;
		String sqlStr = "update tc_resource_group set rg_startdate=?,rg_deadline=?,rg_teamarea=?,rg_expired=?,rg_name=?,rg_DESC=? where rg_id="+rg.getRgId();
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1,rg.getStartDate());
			pstmt.setString(2,rg.getDeadLine());
			pstmt.setInt(3,rg.getTeamId());
			pstmt.setString(4,rg.getIsExpired());
			pstmt.setString(5,rg.getRgName());
			pstmt.setString(6,rg.getRgDesc());
			pstmt.execute();
			log.debug("sql:"+sqlStr);
			sqlStr = null;
			conn.commit();
			isUpdateRg = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			log.debug("sql---:"+sqlStr ,e );
		}finally{
			closeSession(conn, session);
		}
		return isUpdateRg;
	}
	
	/**
	 * Loads one group by id, or returns null when no row matches. The model's id is not filled
	 * from the row, so only the six columns read here are set on it.
	 */
	public ResourceGroupModel returnResourceGroupInfo(int rgId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		String sqlStr = "select * from tc_resource_group where rg_id="+rgId;
		ResultSet set = stmt.executeQuery(sqlStr);
		List<Map> list = new ArrayList();
		ResourceGroupModel rg = null;
		if(set.next()){
			rg = new ResourceGroupModel();
			rg.setRgName(set.getString("rg_name"));
			rg.setStartDate(set.getString("rg_startdate"));
			rg.setDeadLine(set.getString("rg_deadline"));
			rg.setTeamId(set.getInt("rg_teamarea"));
			rg.setRgDesc(set.getString("rg_DESC"));
			rg.setIsExpired(set.getString("rg_expired"));
		}
		closeSession(conn, session);
		return rg;
	}

	/**
	 * Builds tree-node maps (id, text, leaf=true) for groups. The literal name "root" selects
	 * every group; any other value keeps names containing it, e.g. "lab" binds "%lab%". A null
	 * name is concatenated into the pattern as "%null%".
	 */
	public List<Map> queryAllResourceGroup(String name) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		String sqlStr = "select * from  tc_resource_group";
		if(!"root".equals(name)){
			sqlStr = sqlStr.concat(" where rg_name like ?");
		}
		PreparedStatement pstmt = conn.prepareStatement(sqlStr);
		// Must mirror the test above: the parameter is bound only when the placeholder was
		// appended, otherwise the statement and its parameters would not match.
		if(!"root".equals(name)){
			pstmt.setString(1, "%"+name+"%");
		}
		ResultSet set = pstmt.executeQuery();
		List<Map> list = new ArrayList<Map>();
		while(set.next()){
			Map map = new HashMap();
			map.put("id", set.getInt("rg_id"));
			map.put("text", set.getString("rg_name"));
			map.put("leaf", true);
			list.add(map);
		}
		closeSession(conn, session);
		return list;
	}
	
	/**
	 * Lists every group as rgId/rgName maps with no filter, in contrast to the tree-node keys
	 * produced by queryAllResourceGroup.
	 */
	public List<Map> loadResourceGroup() throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		String sqlStr = "select rg_id,rg_name from  tc_resource_group";
		ResultSet set = stmt.executeQuery(sqlStr);
		List<Map> list = new ArrayList();
		Map map = null;
		while(set.next()){
			map = new HashMap();
			map.put("rgId", set.getInt("rg_id"));
			map.put("rgName", set.getString("rg_name"));
			list.add(map);
		}
		closeSession(conn, session);
		return list;
	}

	/**
	 * Inserts one tc_rg_detail row linking a machine to a group. The row id comes from the
	 * tc_resource_machine counter and the group id bound is rmm.getRgId(). Returns false, after a
	 * rollback, if anything inside the try fails.
	 */
	public boolean storeRgMachineInfo(ResourceMachineModel rmm, int rgId, String projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean isAddRgMachine = true;
		int rgmId = syDao.increaseTranIndex("tc_resource_machine", -1);
		String sqlStr = "insert into tc_rg_detail(pk_id,rg_id,test_machine_id,mach_name,rg_operateState,mach_os_name,manu_type,owner) values(?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1,rgmId);
			pstmt.setInt(2,rmm.getRgId());
			pstmt.setInt(3,rmm.getMachId());
			pstmt.setString(4,rmm.getMachineName());
			pstmt.setString(5, rmm.getOperateState());
			pstmt.setString(6,rmm.getOsType());
			pstmt.setString(7,rmm.getManufactureType());
			pstmt.setString(8,rmm.getOwnerId());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			isAddRgMachine = false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		}finally{
			closeSession(conn, session);
		}
		return isAddRgMachine;
	}
	
	/**
	 * Returns machine maps for one group, or for every group when rgId is 0. On SQLException the
	 * result is null if the failure came before the list was created, otherwise it holds the rows
	 * read so far.
	 */
	public List<Map> loadAllMachByRgID(int rgId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> list = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr = "select * from  tc_rg_detail";
			if(rgId != 0){
				sqlStr =  sqlStr.concat(" where rg_id="+rgId);
			}
			ResultSet set = stmt.executeQuery(sqlStr);
			list = new ArrayList();
			while(set.next()){
				Map map = new HashMap();
				map.put("machId", set.getInt("test_machine_id"));
				map.put("machName", set.getString("mach_name"));
				map.put("ostype", set.getString("mach_os_name"));
				map.put("manu_type", set.getString("manu_type"));
				map.put("rg_operateState", set.getString("rg_operateState"));
				map.put("owner", set.getString("owner"));
				list.add(map);
			}
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			closeSession(conn, session);
		}
		return list;
	}
	
	/**
	 * True when any tc_rg_detail row, in any group, has exactly this mach_name; a query failure is
	 * printed and yields false.
	 */
	public boolean isMachineExist(String machName) throws Exception {
		boolean isExist = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt;
		try {
			String sqlStr = "select * from  tc_rg_detail where mach_name=?";
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, machName);
			ResultSet set = stmt.executeQuery();
			if(set.next()){
				isExist = true;
			}
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			closeSession(conn, session);
		}
		return isExist;
	}

	/**
	 * Removes every machine row of the group; true means the delete committed, including when no
	 * rows matched.
	 */
	public boolean delResoucrcMachineById(int rgId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		boolean isDelRgMachine = false;
		String sqlStr = "delete from tc_rg_detail where rg_id="+rgId;
		try{
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
		    log.debug("sql:"+sqlStr);
			sqlStr = null;
			conn.commit();
			isDelRgMachine = true;
		}catch(Exception ex){
			conn.rollback();
			ex.printStackTrace();
		}finally{
			closeSession(conn,session);
		}
		return isDelRgMachine;
	}
	
	/**
	 * Deletes only the tc_resource_group row; its machine rows in tc_rg_detail are removed
	 * separately through delResoucrcMachineById. True means the delete committed, including when
	 * no row had this id.
	 */
	public boolean deleteResourceInfo(int rgId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		boolean isDelResource = false;
		String sqlStr = "delete from tc_resource_group where rg_id="+rgId;
		try{
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			log.debug("sql:"+sqlStr);
			sqlStr = null;
			conn.commit();
			isDelResource = true;
		}catch(Exception ex){
			conn.rollback();
			ex.printStackTrace();
		}finally{
			closeSession(conn,session);
		}
		return isDelResource;
	}
}
