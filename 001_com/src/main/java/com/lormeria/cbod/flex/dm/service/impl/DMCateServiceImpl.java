/*
 * Turns JSON requests for categories into calls on the category DAO and wraps the results in JSON
 * replies. Each method gets a Hibernate session, takes its JDBC connection, and passes that
 * connection to the DAO. The write methods turn off auto-commit, so the existence check and the
 * write share one transaction. Success or failure comes back in the reply's "info" field as
 * "success", "isExist", "ExistFile" or "failer".
 */
package com.lormeria.cbod.flex.dm.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.dm.bean.CategoryInfo;
import com.lormeria.cbod.flex.dm.dao.inter.IDMCateDao;
import com.lormeria.cbod.flex.dm.service.inter.IDMCateService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class DMCateServiceImpl implements IDMCateService {

	/**
	 * Fetched from the factory once per service instance and shared by every method.
	 */
	private IDMCateDao cateDao = DAOFactroy.getInstance().getDmCateDao();
	
	/**
	 * Ignores paramObj and passes null to the DAO, so the full category list comes back. If an
	 * error occurs, the reply carries no "jsonArr" key, because that key is only set after the
	 * loop finishes.
	 */
	public JSONObject getAllCate(JSONObject paramObj) {
		Session session = null;
		JSONObject returnObj = new JSONObject();
		JSONArray cateArr = new JSONArray();
		try {
			session = openSession();
			Connection conn = session.connection();
			List cateList = cateDao.getAllCate(conn,null);
			for(int i=0;i<cateList.size();i++){
				CategoryInfo cate = (CategoryInfo)cateList.get(i);
				JSONObject cateObj = new JSONObject();
				cateObj.put("cateId", cate.getCateId());
				cateObj.put("cateName", cate.getCateName());
				cateObj.put("cateCreated", cate.getCateCreated());
				cateObj.put("cateCreateDate", cate.getCateCreateDate());
				cateArr.add(cateObj);
			}
			returnObj.put("jsonArr", cateArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
			return returnObj;
		}finally{
			closeSession(session);
		} 
	}

	/**
	 * Commits in both branches; when the name already exists, nothing is written before the
	 * commit. Any exception rolls back and reports "failer".
	 */
	public JSONObject addCate(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// An empty old name means there is no current name to exclude from the clash check.
			boolean isExist = cateDao.isExistCateName(conn, "", paramObj.getString("cateName"));
			if(!isExist){
				CategoryInfo cateObj = new CategoryInfo();
				cateObj.setCateName(paramObj.getString("cateName"));
				cateObj.setCateCreated(paramObj.getString("cateCreated"));
				cateObj.setCateCreateDate(paramObj.getString("cateCreateDate"));
				cateObj.setDescription(paramObj.getString("description"));
				// The new id comes from the DAO insert. Creator and date are echoed from the
				// request so the client can show the row without reloading.
				returnObj.put("cateId", cateDao.addCate(conn, cateObj));
				returnObj.put("cateCreated", paramObj.get("cateCreated"));
				returnObj.put("cateCreateDate", paramObj.get("cateCreateDate"));
				returnObj.put("info", "success");
			}else{
				returnObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			returnObj.put("info", "failer");
		}
		return returnObj;
	}

	public JSONObject upCate(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Passing the old name lets the DAO treat a save that keeps the same name differently
			// from a clash with another category.
			boolean isExist = cateDao.isExistCateName(conn, paramObj.getString("oldCateName"), paramObj.getString("cateName"));
			if(!isExist){
				CategoryInfo cateObj = new CategoryInfo();
				// Only id, name and description are set, so only these values reach the DAO
				// update.
				cateObj.setCateId(paramObj.getInt("cateId"));
				cateObj.setCateName(paramObj.getString("cateName"));
				cateObj.setDescription(paramObj.getString("description"));
				cateDao.upCate(conn, cateObj);
				returnObj.put("info", "success");
			}else{
				returnObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			returnObj.put("info", "failer");
			e.printStackTrace();
		}
		return returnObj;
	}

	public JSONObject delCate(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// isExistFile takes a collection of ids, so the single id is wrapped in a one-element
			// array, for example [5].
			JSONArray cateIdArr = new JSONArray();
			cateIdArr.add(paramObj.getInt("cateId"));
			conn.setAutoCommit(false);
			// The delete runs only when no file refers to the category; otherwise the reply is
			// "ExistFile" and the commit writes nothing.
			if(!cateDao.isExistFile(conn, cateIdArr)){
				cateDao.delCate(conn, paramObj.getInt("cateId"));
				returnObj.put("info", "success");
			}else{
				returnObj.put("info", "ExistFile");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			returnObj.put("info", "failer");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Protected, so a subclass can supply sessions from another source.
	 */
	protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}
	
	protected void closeSession(Session session) {
		// Guards against a null session, left by a failed open, and against one already closed.
		if ( (session != null) && session.isOpen() ) {
			session.close();
		}
	}
}
