/*
 * Wraps role and user maintenance for a project in per-call JDBC transactions. Every public method
 * except setComponentRole opens a session through the inherited openSession, takes its connection,
 * hands it to role-user or test-case DAOs obtained from DSDAOFactory or FlexDAOFactory, and then
 * closes both through the private closeSession. Multi-step writes such as updateRole and
 * updateUserData turn off auto-commit so that their delegated calls commit or roll back together.
 * Several methods parse projectid as an integer for setDatabase on a delegate, so projectid must
 * be numeric there. getAllRoleUsers turns the flex DAO's Role and User objects into tree-node
 * data.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRoleUserDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.User;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.dao.inter.IRoleUserExtDAO;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcRoleUserDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class RoleUserExtDAO extends UserInfoDAO implements IRoleUserExtDAO{	
					
    /**
     * Role-user and test-case delegates from two factories; the flex ones serve only getRoleCase
     * and getAllRoleUsers, and the other two serve every remaining delegated call.
     */
    private final IRoleUserDAO rudao = DSDAOFactory.getInstance().getRoleUserDAO();
    private final ITestCaseDAO tcdao= DSDAOFactory.getInstance().getTestCaseDAO();
    private final ITcRoleUserDAO rudaoflex = FlexDAOFactory.getInstance().getTcRoleUserDAO();
    private final com.lormeria.cbod.flex.dao.inter.ITestCaseDAO tcdaoflex = FlexDAOFactory.getInstance().getTestCaseDAO();
	   
	/**
	 * Creates a role with its enter and leave case and table pairs in one transaction; a failure
	 * is rolled back and printed but not rethrown, so the caller sees no difference from success.
	 */
	public void addRole(String name,String enter,String leave,String enterTable, String leaveTable,String projectid) throws Exception{
		Session session=openSession();
		Connection conn=null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			this.rudao.addRole(name, enter, leave, enterTable, leaveTable,conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
		} finally{
			closeSession(conn,session);
		}
	} 
	/**
	 * Returns the delegate's result when the commit succeeds and false on any exception; the
	 * rollback needs its own try because this method declares no checked exceptions.
	 */
	public boolean addUser(String role, String name,String enterCaseTable,String leaveCaseTable,String projectid) {
		boolean flag = false;
		Session session=openSession();
		Connection conn=null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			flag = this.rudao.addUser(role, name, enterCaseTable, leaveCaseTable,conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			flag = false;
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally{
			closeSession(conn,session);
		}
		return flag;
	}

	/**
	 * Delegates the case lookup to tcdao with caseName and projectid over a fresh connection; the
	 * Vector created first is replaced by the delegate's result.
	 */
	public Vector<Object> getAllExcept(String caseName, Vector<String> except,String projectid) {
		Vector<Object> vt = new Vector<Object>();
		Session session=openSession();
		Connection conn=session.connection();
		vt = this.tcdao.getAllExcept(null,caseName,conn,projectid);
		closeSession(conn,session);
		return vt;
	}

	@SuppressWarnings("unchecked")
	public Vector<Map> getRoleCase(Object allcase) {
		Vector<Map> vt = null;
		Session session=openSession();
		Connection conn=session.connection();
		vt = this.tcdaoflex.getRoleCase(conn, allcase);
		closeSession(conn,session);
		return vt;
	}

	@SuppressWarnings("unchecked")
	public JSONArray getAllRoleUsers(String role, String qstr,String projectid) {
		JSONArray list = new JSONArray();
		Session session=openSession();
		Connection conn=session.connection();
		// Any role other than "*" is treated as a role-node id and cut at its first ";" to the
		// bare name, e.g. "tester;caseA;t1;caseB;t2;3" becomes "tester"; a value without ";" makes
		// substring(0, -1) throw.
		if(!"*".equals(role))
		  role = role.substring(0, role.indexOf(";"));
		Vector<Role> vc = this.rudaoflex.getAllRoleUsers(conn, qstr, projectid);
		List childList = null;
		String tmprole = null;
		for(Role ro : vc){
			
			if(!"".equals(qstr)){
				// tmprole stays null throughout the loop, so this test holds for each Role and
				// each one gets its own node and child list.
				if(tmprole ==null || !tmprole.equals(ro.getName())){
				  JSONObject map = new JSONObject();
				  // The role-node id packs name, enter case name and table, leave case name and
				  // table, and child count, separated by ";", which is the format the role
				  // argument is cut back from.
				  map.put("id",ro.getName()+";"+ro.getEnterCaseName()+";"+ro.getEnterCaseTable()
						  +";"+ro.getLeaveCaseName()+";"+ro.getLeaveCaseTable()+";"+ro.getChildCount());
				  map.put("text", ro.getName());
				  map.put("leaf", false);
				  childList = new ArrayList();
				  map.put("children", childList);
				  list.add(map);
				}
				// Users go into the child list of the node just created, so the first Role in vc
				// always has a list to add to.
				Enumeration users = ro.children();
				while(users.hasMoreElements()){
					Map map = new HashMap();
					User u = (User) users.nextElement();
					// A leaf id is the user's own role name and the user name joined by ";".
					map.put("id", u.getRole().getName()+";"+u.getName());
					map.put("text",u.getName());
					map.put("leaf", true);
					childList.add(map);
				}
			}else{
				if("*".equals(role)){
					if(tmprole ==null || !tmprole.equals(ro.getName())){
						Map map = new HashMap();
						map.put("id",ro.getName()+";"+ro.getEnterCaseName()+";"+ro.getEnterCaseTable()
								+";"+ro.getLeaveCaseName()+";"+ro.getLeaveCaseTable()+";"+ro.getChildCount());
						map.put("text", ro.getName());
						map.put("leaf", false);
						list.add(map);
					}
					
				}else{
					if(role.equals(ro.getName())){
						Enumeration users = ro.children();
						while(users.hasMoreElements()){
							Map map = new HashMap();
							User u = (User) users.nextElement();
							map.put("id", u.getRole().getName()+";"+u.getName());
							map.put("text",u.getName());
							map.put("leaf", true);
							list.add(map);
						}
						// Only the first Role with the requested name is expanded; later entries
						// in vc are not examined.
						break;
					}
				}
				
			}
			
			
		}
		closeSession(conn,session);
		return list;
	}

	/**
	 * Delegates to tcdao with the table and set names for this project over a fresh connection.
	 */
	public Vector<Integer> getCaseRunnerids(String tableName, String setName,String projectid) throws Exception {
		Vector<Integer> vc = null;
		Session session=openSession();
		session=openSession();
		Connection conn=session.connection();
		vc = this.tcdao.getCaseRunnerids(tableName, setName, conn,projectid);
		closeSession(conn,session);
		return vc;
	}

	/**
	 * Returns the enter rows for user through rudao; getUserData offers the same lookup built from
	 * plain role and user names.
	 */
	public Vector<String[]> getUserEnter(User user,String projectid) throws Exception {
		Vector<String[]> vc = null;
		Session session=openSession();
		Connection conn=session.connection();
		vc = this.rudao.getUserEnter(user, conn,projectid);
		closeSession(conn,session);
		return vc;
	}

	public Vector<String[]> getUserLeave(User user,String projectid) throws Exception {
		Vector<String[]> vc = null;
		Session session=openSession();
		Connection conn=session.connection();
		vc = this.rudao.getUserLeave(user, conn,projectid);
		closeSession(conn,session);
		return vc;
	}

	/**
	 * A non-numeric projectid throws NumberFormatException inside the try, so it ends in rollback
	 * and false like any other failure. Auto-commit is left as the connection supplies it.
	 */
	public boolean removeUser(String role, String name,String projectid) throws SQLException {
		boolean flag = false;
		Session session=openSession();
		Connection conn=null;
		try {
			conn = session.connection();
			this.rudao.setDatabase(Integer.parseInt(projectid));
			flag = this.rudao.removeUser(role, name, conn,projectid);
			conn.commit();
		} catch (Exception ex) {
			flag = false;
			conn.rollback();
			ex.printStackTrace();
		} finally{
			closeSession(conn,session);
		}
		return flag;
	}

	/**
	 * Renames the role first when the name changed, also moving component rows to the new name,
	 * then rewrites the enter and leave settings under the current name. oldbean is changed to
	 * carry the new role name, which the caller sees afterwards. On success the returned flag is
	 * the leave update's result; any exception rolls everything back and is swallowed.
	 */
	public Boolean updateRole(RoleUserBean newBean, RoleUserBean oldbean,String projectid) throws SQLException {
		Session session=openSession();
		Connection conn=null;
		Boolean flag=false;
		String oldRole="";
		try{
			conn=session.connection();
			conn.setAutoCommit(false);
			this.rudao.setDatabase(Integer.parseInt(projectid));
			this.tcdao.setDatabase(Integer.parseInt(projectid));
			if(!newBean.getRole().equals(oldbean.getRole())){
				flag=updateRoleName(oldbean.getRole(),newBean.getRole(),conn,projectid);
				oldRole=oldbean.getRole();
				// Must follow updateRoleName: the enter and leave updates below look the role up
				// by oldbean.getRole(), which now holds the new name.
				oldbean.setRole(newBean.getRole());
				this.tcdao.updateComponentRole(newBean.getRole(), oldRole,conn,projectid);
			}
			flag=updateRoleEnter(oldbean.getRole(),newBean.getEnterName(),newBean.getEnterTable(),conn,projectid);
			flag=updateRoleLeave(oldbean.getRole(),newBean.getOutName(),newBean.getOutTable(),conn,projectid);
			conn.commit();
			
		}catch(Exception ex){
			conn.rollback();
		}finally{
			closeSession(conn,session);
		}
		
		return flag;
	}

	/**
	 * Uses the caller's connection and opens no session, so the caller owns the commit and the
	 * closing.
	 */
	public void setComponentRole(String tableName, String role,Connection conn,String projectid) throws Exception {
			
		this.tcdao.setComponentRole(tableName, role, conn,projectid);
		
	}

  /**
   * These private helpers forward to rudao on the shared connection, keeping updateRole's steps in
   * one transaction.
   */
  private boolean updateRoleEnter(String name,String enterCaseName,String enterCaseTable,Connection conn,String projectid)throws SQLException {
  
	  return this.rudao.updateRoleEnter(name, enterCaseName, enterCaseTable, conn,projectid);
  }

  private boolean updateRoleLeave(String name,String leaveCaseName,String leaveCaseTable,Connection conn,String projectid)throws SQLException {
	
    return this.rudao.updateRoleLeave(name, leaveCaseName, leaveCaseTable, conn,projectid);
  }

  private boolean updateRoleName(String oldName,String newName,Connection conn,String projectid) {
  
	  return this.rudao.updateRoleName(oldName, newName,conn,projectid);
}

/**
 * Renames a user within a role in its own transaction; failures are rolled back and printed, not
 * rethrown.
 */
public void updateUserName(String role, String oldName, String newName,String projectid) throws SQLException {
	 Session session=openSession();
	  Connection conn=null;
	  try{
		  conn=session.connection();
			conn.setAutoCommit(false);
			 this.rudao.setDatabase(Integer.parseInt(projectid));
			 this.rudao.updateUserName(role, oldName, newName,conn,projectid);
			conn.commit();
		}catch(Exception ex){
			conn.rollback();
			ex.printStackTrace();
		}finally{
			closeSession(conn,session);
		}
	 
}

//判断角色名称是否存在
@Override
public boolean isRoleNameExit(String rolename,String oldname,String projectid) {
	// setDatabase and the lookup run outside any try, so a non-numeric projectid throws
	// NumberFormatException to the caller; oldname is passed on to rudao with the candidate name.
	boolean flag=false;
	Session session=openSession();
	Connection conn=session.connection();
	this.rudao.setDatabase(Integer.parseInt(projectid));
	flag=this.rudao.isRoleNameExit(rolename,oldname,conn,projectid);
	this.closeSession(conn, session);
	return flag;
}

//判断角色下用户名称是否存在
public boolean isRoleUserNameExit(String role, String username, String oldname, String projectid) {
	// Unlike isRoleNameExit, no setDatabase call is made before this lookup.
	boolean flag=false;
	Session session=openSession();
	Connection conn=session.connection();
	flag=this.rudao.isRoleUserNameExit(role, username, oldname,conn,projectid);
	closeSession(conn,session);
	return flag;
}
/**
 * flag holds rudao's answer once that call returns; an exception before then leaves it false after
 * the rollback.
 */
public boolean removeRole(String role,String projectid) throws SQLException{
	boolean flag=false;
	Session session=openSession();
	Connection conn=null;
	try{
		conn=session.connection();
		conn.setAutoCommit(false);
		this.rudao.setDatabase(Integer.parseInt(projectid));
		flag=this.rudao.removeRole(role,conn,projectid);
		conn.commit();
	}catch(Exception ex){
		conn.rollback();
	} finally{
		closeSession(conn,session);
	}
	return flag;
}
/**
 * type 0 selects the user's enter data and any other value the leave data; the User is built from
 * the role and user names alone. There is no catch, so delegate exceptions reach the caller after
 * finally closes the session.
 */
public Vector<String[]> getUserData(String role, String username, int type,String projectid) throws Exception {
	Vector<String[]> vc = new Vector<String[]>();
	Role rol = new Role();
	rol.setName(role);
	User u = new User(rol,username);
	Connection conn = null;
	Session session=openSession();
	try {
		conn = session.connection();
		if(type==0){
			vc = this.rudao.getUserEnter(u,conn,projectid);
		}else{
			vc = this.rudao.getUserLeave(u,conn,projectid);
		}	
	} finally{
		closeSession(conn,session);
	}
	return vc;
}

/**
 * Renames the user only when the name differs, then replaces enter and leave data for the new
 * name, all in one transaction; e.g. oldusername "a" and username "b" rename a to b before b's
 * data is written. Exceptions roll back and are swallowed.
 */
public void updateUserData(String role, String username,String oldusername,
		         Vector<Vector<String>>enterVc, Vector<Vector<String>> leaveVc,
		             int type,String projectid) throws Exception {
	Connection conn = null;
	Session session=openSession();
	Role rol = new Role();
	rol.setName(role);
	User newU = new User(rol,username);
	User oldU = new User(rol,oldusername);
	try {
		conn = session.connection();
		conn.setAutoCommit(false);
		this.rudao.setDatabase(Integer.parseInt(projectid));
		// The rename must run before the data updates, which address the user as newU under the
		// new name.
		if(!username.equals(oldusername))
		  this.rudao.updateUserName(role, oldusername, username,conn,projectid);
		this.rudao.updateUserEnter(newU, enterVc,conn,projectid);
		this.rudao.updateUserLeave(newU, leaveVc,conn,projectid);
		conn.commit();
	} catch (Exception ex) {
		conn.rollback();
	} finally{
		closeSession(conn,session);
	}
}

/**
 * Returns 0 when the count fails, after a rollback.
 */
public int getRoleUserCount(String role,String projectId)throws SQLException {
	Connection conn = null;
	Session session=openSession();
	int count = 0;
	try {
		conn = session.connection();
		count = this.rudao.getRoleUserCount(role,conn,projectId);
	} catch (Exception ex) {
		conn.rollback();
	} finally{
		closeSession(conn,session);
	}
	return count;
}

/**
 * Closes the connection, then the session; a connection close error is printed and the session is
 * still closed. Null arguments are skipped, so the finally blocks above can call this even when no
 * connection was obtained.
 */
private void closeSession(Connection conn,Session session) {
	if(conn!=null){
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	if(session!=null){
		session.close();
	}
}


}
