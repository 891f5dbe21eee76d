/*
 * Stores, lists, updates and deletes test environments (tc_test_info) and their resource
 * descriptions (tc_resourcedesc). A resource row links to its environment through fk_en_id and to
 * a machine through rg_id. Each method opens its own Hibernate session and uses its JDBC
 * connection. Writes commit explicitly and roll back on failure, and insert keys are reserved
 * through syDao.increaseTranIndex before the insert runs. Several methods report failure by
 * returning false or null instead of throwing.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.EnResourceDescModel;
import com.ralrivo.tc.model.TestEnvironmentModel;
import com.ixvavex.testcenter.dao.inter.IEnvironmentExtDao;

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

/**
 * 测试环境额外扩展DAO
 *
 */
public class EnvironmentExtDaoImpl implements IEnvironmentExtDao {
	Logger log= Logger.getLogger(DataDicExtDao.class);
	/**
	 * Supplies the next primary key for a named table through increaseTranIndex.
	 */
	private ISystemDAO syDao = DSDAOFactory.getInstance()
	.getSystemDAO();
	private Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	private void closeSession(Connection conn,Session session){
		if(conn != null){
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (session != null) {
			session.close();
		}
	}
	
	/**
	 * The key is reserved before the session opens and is returned even when the insert fails. In
	 * that case the catch rolls back and logs the SQL but does not rethrow.
	 */
	public int storeEnvironmentInfo(TestEnvironmentModel tem,String projectId) throws Exception{
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		int enId = syDao.increaseTranIndex("tc_test_info", -1);
		String sqlStr = "insert into tc_test_info(pk_id,en_name,en_desc,en_summary) values(?,?,?,?)";
		try {
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sqlStr);
			pstmt.setInt(1, enId);
			pstmt.setString(2, tem.getEnName());
			pstmt.setString(3, tem.getEnDesc());
			pstmt.setString(4, tem.getEnSummary());
			pstmt.execute();
			conn.commit();
		} catch(Exception e){
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally{
			closeSession(conn,session);
		}
		return enId;
	}
	
	/**
	 * Returns false only on a SQLException; other exceptions propagate after the session is
	 * closed. The machine id goes into rg_id and the environment id into fk_en_id.
	 */
	public boolean storeEnResourceInfo(EnResourceDescModel erm,String projectId) throws Exception{
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		boolean isAddEnDesc = true;
		int rgDescId = syDao.increaseTranIndex("tc_resourcedesc", -1);
		String sqlStr = "insert into tc_resourcedesc(pk_id,rg_id,desc_name,dataName,osName,server,browser,adapter,cpu,managerProxy,fk_en_id) values(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session=openSession();
			conn=session.connection();
			pstmt=conn.prepareStatement(sqlStr);
			pstmt.setInt(1, rgDescId);
			pstmt.setInt(2, erm.getMachId());
			pstmt.setString(3, erm.getDescName());
			pstmt.setString(4, erm.getDataName());
			pstmt.setString(5, erm.getOsName());
			pstmt.setString(6, erm.getServer());
			pstmt.setString(7, erm.getBrowser());
			pstmt.setString(8, erm.getAdapter());
			pstmt.setString(9, erm.getCpu());
			pstmt.setString(10, erm.getManagerProxy());
			pstmt.setInt(11, erm.getEnId());
			pstmt.execute();
			conn.commit();
		} catch(SQLException ex){
			isAddEnDesc = false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally{
			closeSession(conn,session);
		}
		return isAddEnDesc;
	}
	
	/**
	 * Removes every resource row of one environment. Returns true only after the commit succeeds;
	 * any exception rolls back and yields false.
	 */
	public boolean delEnResourceById(int enId) throws Exception{
		Session session=openSession();
		Connection conn=session.connection();
		PreparedStatement pstmt=null;
		boolean isDelEnResource = false;
		String sqlStr = "delete from tc_resourcedesc where fk_en_id=" + enId;
		try{
			pstmt=conn.prepareStatement(sqlStr);
			pstmt.execute();
			log.debug("sql:"+sqlStr);
			sqlStr=null;
			conn.commit();
			isDelEnResource = true;
		} catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		} finally{
			closeSession(conn,session);
		}
		return isDelEnResource;
	}
	
	/**
	 * An enId of 0 lists every resource row instead of filtering by fk_en_id.
	 */
	public List<EnResourceDescModel> queryEnResourceById(int enId) throws Exception{
		Session session=openSession();
		Connection conn=session.connection();
		EnResourceDescModel erdm = null;
		List<EnResourceDescModel> erList = null;
		try{
			Statement stmt=conn.createStatement();
			String sqlStr = "select * from tc_resourcedesc where fk_en_id=" + enId;
			if(enId == 0){
				sqlStr = "select * from tc_resourcedesc";
			}
			ResultSet rset = stmt.executeQuery(sqlStr);
			erList = new ArrayList<EnResourceDescModel>();
			while(rset.next()){
				erdm = new EnResourceDescModel();
				erdm.setRgDescId(rset.getInt("pk_id"));
				erdm.setEnId(rset.getInt("fk_en_id"));
				erdm.setDataName(rset.getString("dataName"));
				erdm.setDescName(rset.getString("desc_name"));
				erdm.setBrowser(rset.getString("browser"));
				erdm.setAdapter(rset.getString("adapter"));
				erdm.setCpu(rset.getString("cpu"));
				erdm.setServer(rset.getString("server"));
				erdm.setManagerProxy(rset.getString("managerProxy"));
				erdm.setOsName(rset.getString("osName"));
				erdm.setMachId(rset.getInt("rg_id"));
				erList.add(erdm);
			}
			log.debug("sql:"+sqlStr);
			conn.commit();
			return erList;
		} catch(SQLException e){
			// After a rollback, the caller gets null if the query failed before the list was
			// created, or the rows read so far if a later row failed.
			conn.rollback();
		} finally{
			closeSession(conn,session);
		}
		return erList;
	}
	
	/**
	 * Returns every environment row. On a SQLException it prints the trace and returns null, or a
	 * partial list.
	 */
	public List<TestEnvironmentModel> queryEnvironmentList(){
		Session session=openSession();
		Connection conn=session.connection();
		Statement stmt=null;
		TestEnvironmentModel tem = null;
		List<TestEnvironmentModel> list = null;
		try {
			stmt=conn.createStatement();
			String sqlStr="select * from tc_test_info";
			ResultSet rset = stmt.executeQuery(sqlStr);
			list = new ArrayList<TestEnvironmentModel>();
			while(rset.next()){
				tem = new TestEnvironmentModel();
				tem.setEnId(rset.getInt("pk_id"));
				tem.setEnDesc(rset.getString("en_desc"));
				tem.setEnName(rset.getString("en_name"));
				tem.setEnSummary(rset.getString("en_summary"));
				list.add(tem);
			}
			log.debug("sql:"+sqlStr);
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		}
	
	/**
	 * The row is chosen by tem.getEnId(), and the three text columns are replaced. Returns true
	 * only after the commit.
	 */
	public boolean updateEnvironmentInfo(TestEnvironmentModel tem) throws Exception{
		//修改环境信息
		Session session=openSession();
		Connection conn=session.connection();
		PreparedStatement pstmt=null;
		boolean isUpdateEnDesc = false;
		String sqlStr="update tc_test_info set en_name=?,en_desc=?,en_summary=? where pk_id="+tem.getEnId();
		try{
			pstmt=conn.prepareStatement(sqlStr);
			pstmt.setString(1, tem.getEnName());
			pstmt.setString(2, tem.getEnDesc());
			pstmt.setString(3, tem.getEnSummary());
			pstmt.execute();
			log.debug("sql:"+sqlStr);
			sqlStr=null;
			conn.commit();
			isUpdateEnDesc = true;
		} catch(Exception e){
			conn.rollback();
			e.printStackTrace();
			log.debug("sql---:"+sqlStr,e);
		} finally{
			closeSession(conn,session);
		}
		return isUpdateEnDesc;
	}
	
	/**
	 * The name "root" lists every environment. Any other name is matched as a substring with LIKE;
	 * a null name becomes the pattern "%null%". SQL errors propagate to the caller.
	 */
	public List<Map> queryAllEnvironment(String name) throws Exception{
			Session session=openSession();
			Connection conn=session.connection();
			String sqlStr = "select * from  tc_test_info" ;
			boolean filterByName = !"root".equals(name);
			if(filterByName){
				sqlStr =sqlStr.concat(" where en_name like ?");
			}
			PreparedStatement stmt=conn.prepareStatement(sqlStr);
			if(filterByName){
				stmt.setString(1, "%"+name+"%");
			}
			ResultSet set=stmt.executeQuery();
			List<Map> list =new ArrayList<Map>();
			while(set.next()){
				Map map= new HashMap();
				map.put("id", set.getInt("pk_id"));
				map.put("text",set.getString("en_name"));
				// Each entry carries id, text and a leaf flag that is always true.
				map.put("leaf", true);
				list.add(map);
			}
			closeSession(conn, session);
			return list;
	}
	
	/**
	 * Returns the first row matching the id, or null when none matches or the query fails.
	 */
	public TestEnvironmentModel returnEnviromentInfo(int enId) throws Exception{
		//查询环境信息
		Session session=openSession();
		Connection conn=session.connection();
		Statement stmt=null;
		TestEnvironmentModel tem = null;
		try{
			stmt=conn.createStatement();
			String sqlStr="select * from tc_test_info where pk_id="+enId;
			ResultSet rset = stmt.executeQuery(sqlStr);
			if(rset.next()){
				tem = new TestEnvironmentModel();
				tem.setEnId(rset.getInt("pk_id"));
				tem.setEnDesc(rset.getString("en_desc"));
				tem.setEnName(rset.getString("en_name"));
				tem.setEnSummary(rset.getString("en_summary"));
				log.debug("sql:"+sqlStr);
			}
		} catch(SQLException e){
			e.printStackTrace();
		}
		return tem;
	}
	
	/**
	 * Deletes only the tc_test_info row; resource rows are removed separately through
	 * delEnResourceById.
	 */
	public boolean deleteEnvironInfo(int enId) throws Exception{
		//删除环境信息
		Session session=openSession();
		Connection conn=session.connection();
		PreparedStatement pstmt=null;
		boolean ieDelEnviron = false;
		String sqlStr = "delete from tc_test_info where pk_id=" + enId;
		try{
			pstmt=conn.prepareStatement(sqlStr);
			pstmt.execute();
			log.debug("sql:"+sqlStr);
			sqlStr=null;
			conn.commit();
			ieDelEnviron = true;
		} catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		} finally{
			closeSession(conn,session);
		}
		return ieDelEnviron;
	}
	
	/**
	 * True when any resource row references the machine in rg_id. A missing row or a SQLException
	 * both give false.
	 */
	public boolean isMachineExist(int machId) throws Exception{
		//查询机器是否已被环境资源使用
		Session session=openSession();
		Connection conn=session.connection();
		Statement stmt=null;
		TestEnvironmentModel tem = null;
		boolean isExist = false;
		try{
			stmt=conn.createStatement();
			String sqlStr="select * from tc_resourcedesc where rg_id="+machId;
			ResultSet rset = stmt.executeQuery(sqlStr);
			if(rset.next()){
				isExist = true;
			}
		} catch(SQLException e){
			e.printStackTrace();
		}
		return isExist;
	}
	
	/**
	 * Exact match on en_name. A SQLException gives false, the same as no match.
	 */
	public boolean isEnNameExist(String enName){
		Session session=openSession();
		Connection conn=session.connection();
		PreparedStatement stmt=null;
		TestEnvironmentModel tem = null;
		boolean isExist = false;
		try{
			String sqlStr="select * from tc_test_info where en_name=?";
			stmt=conn.prepareStatement(sqlStr);
			stmt.setString(1, enName);
			ResultSet rset = stmt.executeQuery();
			if(rset.next()){
				isExist = true;
			}
		} catch(SQLException e){
			e.printStackTrace();
		}
		return isExist;
	}
}
