/*
 * Stores the test items of a requirement as rows of tc_req_testitem, each holding a key, the
 * requirement id, text content and the project id. Every method opens its own Session, runs JDBC
 * on its connection and, in finally, closes its statements and then calls closeSession.
 * addTestItem replaces all of a requirement's items by calling deleteTestItem with no id list and
 * then batch-inserting the detail array in order. updateTestItem rewrites content by item id, and
 * queryTestItem turns each <br> in stored content into \r\n.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.dao.inter.ITestItemDAO;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 测试项DAO实现
 *
 */
public class TestItemDAOImpl extends UserInfoDAO implements ITestItemDAO{

	/**系统表*/
	private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(TestItemDAOImpl.class);
	private String database = "";

	/**
	 * Closes the connection before the session; a SQLException from the connection is printed and
	 * the session is still closed. Either argument may be null, as when addTestItem returns before
	 * opening a session.
	 */
	private void closeSession(Connection conn,Session session){
		if (conn != null) {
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
	
	public List queryTestItem(int projectId,int reqId)throws Exception{
		Session session = null;
		Connection conn = null;
		// The result is a JSONArray typed as List; after a SQLException it is still returned,
		// holding the rows read so far, while other exceptions propagate.
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(" SELECT item.pk_id,item.content ");
		sbSQL.append(" FROM "+setDatabase(projectId)+".tc_req_testitem item  ");
		sbSQL.append(" where item.project_id =  " +projectId);
		sbSQL.append(" and item.fk_req_id =  " +reqId);
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug("SQL queryTestItem" + sbSQL.toString());
			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("itemId", rSet.getInt("item.pk_id"));
				String content = rSet.getString("item.content");
				// When StringUtil.checkIsNull flags the content, the object is added without a
				// content key.
				if(!StringUtil.checkIsNull(content)) {
					map.put("content",content.replaceAll("<br>", "\r\n"));
				}
				list.add(map);
			}
			return list;
		} catch (SQLException sqle) {
			log.debug("SQL queryTestItem" + sbSQL.toString()+sqle.getMessage());
			return list;
		}finally {
			try {
				if (rSet != null) {
					rSet.close();
				}
			} catch (Exception e) {}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e2) {}	
			closeSession(conn,session);
		}		
	}
	
	public boolean addTestItem(JSONObject param ,int projectId)throws Exception{
		boolean result = false;
		JSONArray jsonArray = null;
		// The delete below runs and commits in its own session before any insert, so an absent or
		// empty detail, or a failed insert, leaves the requirement with no items.
		int reqId = param.getInt("reqId");
		//item不做修改,先删除再插入，保证顺序
		deleteTestItem(projectId,reqId,null);
		
		PreparedStatement pst = null;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			if (param.get("detail") == null) {
				return result;
			}
			jsonArray = JSONArray.fromObject(param.get("detail")); 
			if (jsonArray.size() == 0) {
				return result;
			}
			
			// Reserves one key per item as a block; the returned value is used as the first pk_id
			// and incremented per row, so three items with 100 returned get 100, 101 and 102.
			int pkId = syDao.increaseTranLenIndex("TestItem", jsonArray.size(), projectId);
			
			session = openSession();
			conn = session.connection();
			
			
			sbSQL.append(" insert into "+setDatabase(projectId)+".tc_req_testitem(pk_id,fk_req_id,content,project_id) ");
			sbSQL.append(" value(?,?,?,?)");
			log.debug(sbSQL.toString());
			pst = conn.prepareStatement(sbSQL.toString());
			
			Iterator<JSONObject> it = jsonArray.iterator();
			
			while (it.hasNext()) {
				JSONObject jsonObj = (JSONObject) it.next(); 
				String content = jsonObj.getString("content");
				pst.setInt(1, pkId++);
				pst.setInt(2, reqId);
				pst.setString(3, content);
				pst.setInt(4,projectId);
				pst.addBatch();
			}
			pst.executeBatch();	
			// result is set before commit, and a SQLException from commit resets it to false in
			// the catch.
			result = true;
			conn.commit();
		}catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}finally{
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}	
			closeSession(conn,session);
		}
		return result;
	}
	
	public boolean updateTestItem(JSONObject param,int projectId)throws Exception{
		boolean result = false;
		JSONArray jsonArray = null;
		int reqId = param.getInt("reqId");
		
		PreparedStatement pst = null;
		// The session is opened outside the try, so a failure there propagates without reaching
		// closeSession.
		Session session = openSession();
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			conn = session.connection();
			sbSQL.append(" update " + setDatabase(projectId) + ".tc_req_testitem set ");
			sbSQL.append(" content=?");
			// Project and requirement are fixed in the SQL, so an itemId belonging to another
			// requirement updates nothing.
			sbSQL.append(" where project_id = " + projectId);
			sbSQL.append(" and fk_req_id =  " + reqId);
			sbSQL.append(" and pk_id = ? ");
			log.debug(sbSQL.toString());
			pst = conn.prepareStatement(sbSQL.toString());
			
			// Each detail entry must carry itemId and content; when detail is absent no rows are
			// batched, yet the batch is still executed and committed.
			if (param.get("detail") != null) {
				jsonArray = JSONArray.fromObject(param.get("detail")); 
				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = (JSONObject) it.next(); 
					String content = jsonObj.getString("content");
					int pkId = jsonObj.getInt("itemId");
					pst.setString(1, content);
					pst.setInt(2, pkId);
					pst.addBatch();
				}
			}
			pst.executeBatch();	
			result = true;
			conn.commit();
		}catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally{
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}	
			closeSession(conn,session);
		}
		return result;
	}
	
	public boolean deleteTestItem(int projectId,int reqId, List pkIds)throws Exception{
		boolean result = false;
		Statement stmt = null;
		Session session = openSession();
		Connection conn = null;
		try {
			StringBuffer sbSQL = new StringBuffer();
			conn = session.connection();
			sbSQL.append(" delete from "+setDatabase(projectId)+".tc_req_testitem ");
			sbSQL.append(" where project_id= " + projectId);
			sbSQL.append(" and fk_req_id= " + reqId);
			log.debug(sbSQL.toString());
			// With a null or empty id list every item of the requirement is deleted; otherwise ids
			// [4, 7] append " and pk_id in( 4,7)", deleteCharAt dropping the trailing comma. The
			// SQL is logged before this clause is added, and each element must be an Integer.
			if (pkIds != null && pkIds.size() > 0) {
				sbSQL.append(" and pk_id in( ");
				for (Object obj : pkIds) {
					Integer pkId = (Integer)obj;
					sbSQL.append(pkId+",");
				}
				sbSQL.deleteCharAt(sbSQL.length()-1);
				sbSQL.append(")");
			}
			stmt = conn.createStatement();
			int flag = stmt.executeUpdate(sbSQL.toString());
			// true only when at least one row was removed, so a delete matching nothing returns
			// false without any error.
			if (flag > 0) {
				result = true;
			}
			conn.commit();
		}catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}finally{
			try {
				if (stmt != null) {
					 stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}	
			closeSession(conn,session);
		}	
		return result;
	}

}
