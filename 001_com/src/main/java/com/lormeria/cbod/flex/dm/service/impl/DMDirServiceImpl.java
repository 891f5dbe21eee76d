/*
 * Handles JSON requests for the directory tree: listing, adding, renaming, deleting, checking for
 * files, and resolving paths through the directory DAO. Each method opens a Hibernate session and
 * passes its JDBC connection to the DAO. The write methods turn off auto-commit so that their
 * checks and writes commit or roll back together. getMLJG and the recursive dgTree convert the
 * DAO's nested DirectoryInfo roots into a JSON tree with a "children" array on every node.
 */
package com.lormeria.cbod.flex.dm.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.dm.bean.DirectoryInfo;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDirDao;
import com.lormeria.cbod.flex.dm.service.inter.IDMDirService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class DMDirServiceImpl implements IDMDirService {
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	private IDMDirDao dmDao = DAOFactroy.getInstance().getDmDao();
	
	/**
	 * The whole request object goes to the DAO, which decides how to filter; the reply holds its
	 * result under "jsonArr".
	 */
	public JSONObject getAllDir(JSONObject paramObj) {
		Session session = null;
		JSONObject returnObj = new JSONObject();
		try {
			session = openSession();
			Connection conn = session.connection();
			returnObj.put("jsonArr", dmDao.getAllDir(conn, paramObj));
		} catch (Exception e) {
			e.printStackTrace();
			return returnObj;
		}finally{
			closeSession(session);
		} 
		return returnObj;
	}

	/**
	 * The name clash is checked among siblings with the same parentId. The tier is computed before
	 * the check, but it is only stored and returned when the insert goes ahead.
	 */
	public JSONObject addDir(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Sets "oldName" to empty in the request itself, so the DAO sees it along with the
			// other parameters.
			paramObj.put("oldName", "");
			boolean isExist = dmDao.isExistDirName(conn, "", paramObj.getString("dirName"),paramObj.getInt("parentId"));
			String tier = dmDao.getTier("directoryinfo", paramObj.getInt("parentId"), paramObj.getString("parentTier"),conn);
			if(!isExist){
				// The DAO reads "tier" from paramObj, so it has to be set before addDirectory
				// runs.
				paramObj.put("tier", tier);
				returnObj.put("dirId", dmDao.addDirectory(conn, paramObj));
				returnObj.put("dirCreated", paramObj.get("dirCreated"));
				returnObj.put("dirCreateDate", paramObj.get("dirCreateDate"));
				returnObj.put("info", "success");
				returnObj.put("tier",tier);
			}else{
				returnObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			returnObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}

	public JSONObject upDir(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The check is scoped to the parent, so the same name may exist under a different
			// parent.
			boolean isExist = dmDao.isExistDirName(conn, paramObj.getString("oldName"), paramObj.getString("dirName"), paramObj.getInt("parentId"));
			if(!isExist){
				dmDao.upDirectory(conn, paramObj);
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
		closeSession(session);
		return returnObj;
	}

	/**
	 * Takes an array of directory ids and does no file check itself; checkExistFile offers that
	 * check as a separate call.
	 */
	public JSONObject delDir(JSONArray paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			dmDao.delDirectory(conn, paramObj);
			conn.commit();
			returnObj.put("info", "success");
		} catch (Exception e) {
			conn.rollback();
			returnObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	
	/**
	 * Each root from the DAO becomes one JSON tree, and null entries are skipped. If an error
	 * occurs, the trees built so far are still returned, because "jsonArr" is set after the
	 * finally block.
	 */
	public JSONObject getMLJG()throws SQLException{
		Session session = null;
		List<DirectoryInfo> dirList = null;
		JSONObject returnObj = new JSONObject();
		JSONArray dirArr = new JSONArray();
		try {
			session = openSession();
			Connection conn = session.connection();
			dirList =  dmDao.getMLJG(conn);
			for(int i=0;i<dirList.size();i++){
				DirectoryInfo dir = dirList.get(i);
				JSONObject root = new JSONObject();
				if(dir!=null){
					dgTree(dir, root);
					dirArr.add(root);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(session);
		} 
		returnObj.put("jsonArr", dirArr);
		return returnObj;
	}

	
	
	/**
	 * Fills obj and recurses once per child, so it goes as deep as the tree. Every node gets a
	 * "children" array, which is empty for a leaf. For example, a root with two leaf children
	 * yields two child objects, each with "children": [].
	 */
	public JSONObject dgTree(DirectoryInfo dir,JSONObject obj){
		obj.put("dirId", dir.getDirId());
		obj.put("dirName",dir.getDirName());
		obj.put("dirCreated",dir.getDirCreated());
		obj.put("dirCreateDate",dir.getDirCreateDate());
		obj.put("description",dir.getDescription());
		obj.put("parentId",dir.getParentId());
		obj.put("tier",dir.getTier());
		obj.put("disk",dir.getDisk());
		obj.put("service",dir.getService());
		JSONArray objArr = new JSONArray();
		if(dir.getChilden()!=null && dir.getChilden().size()>0){
			for(int i=0;i<dir.getChilden().size();i++){
				objArr.add(dgTree((DirectoryInfo)dir.getChilden().get(i), new JSONObject()));
			}
		}
		obj.put("children", objArr);
		return obj;
	}
	
	/**
	 * Builds a DirectoryInfo with only the id and name set and asks the DAO for its path; returns
	 * null if any step throws.
	 */
	public String getDirPath(JSONObject paramObj)throws SQLException{
		String path = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			DirectoryInfo dir = new DirectoryInfo();
			dir.setDirId(paramObj.getInt("dirId"));
			dir.setDirName(paramObj.getString("dirName"));
			path = dmDao.getDirPath(conn, dir);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return path;
	}
	
	/**
	 * Reports "ExistFile" if the DAO finds files under any of the given ids, "NotExistFile" if
	 * not, and "failer" on error.
	 */
	public JSONObject checkExistFile(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONArray dirIdArr = paramObj.getJSONArray("dirIdArr");
			if (!dmDao.isExistFile(conn, dirIdArr)) {
				returnObj.put("info", "NotExistFile");
			}else{
				returnObj.put("info", "ExistFile");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			returnObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	
	protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}
	
	protected void closeSession(Session session) {
		if ( (session != null) && session.isOpen() ) {
			session.close();
		}
	}
}
