/*
 * Exposes role and user management to DWR calls, forwarding to a TcUserService with the current
 * project id. The role or user being edited is kept in the session as a RoleUserBean under
 * "RoleUserBean". getTree, getRoleInfo and setCurrentUser fill that bean from a ';'-separated node
 * id. addUser, updateRole, updateUserData and updateUserName then read the role, tables or user
 * name from it, so one of those setters must run first. Editing methods return "right" without
 * calling the service when isOwnEnditRight is false.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.service.inter.TcUserService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class TcUserDwr extends BaseDwr {
	
	
	private TcUserService tcuserimpl=ServiceFactory.getInstance().getTcUserService();
	
	public TcUserDwr(){
		mudel="rolecontrol";
	}
	
	public List  getTree(String roleid){
		// The id "*" skips the session update and goes straight to loadRoleTree; any other id must
		// have at least five ';'-separated parts.
		if(!"*".equals(roleid))
			setRoleUserBean(roleid);
		return tcuserimpl.loadRoleTree(roleid,"",getProjectId());
	}
	
	  /**
     * 添加角色的方法
     */
	public String addRole(String rolename,String role_enter,String role_out,String enter_tablename,String out_tablename){
		if (!isOwnEnditRight()) {
            return ("right");
        }
		return tcuserimpl.addRole(rolename,role_enter,role_out,enter_tablename,out_tablename,getProjectId());
	}
	/**
     * 删除角色的方法
     */
	
	public String removeRole(String roleid){
		if(!isOwnEnditRight()){
			return ("right");
		}
		return tcuserimpl.removeRole(roleid,getProjectId());
		
	}
	/**
     * 删除用户的方法
     */
	public String removeUser(String username){
		if(!isOwnEnditRight()){
			return ("right");
		}
		// The argument has the form role;user, e.g. "admin;bob" gives role "admin" and user "bob".
		// It must contain ';', and everything after the first ';' becomes the user.
		String role=username.substring(0, username.indexOf(";"));
		String user=username.substring(username.indexOf(";")+1, username.length());
		
		return tcuserimpl.removeUser(role,user,getProjectId()).getString("info");
	}
	
	public String addUser(String user){
		if(!isOwnEnditRight()){
			return ("right");
		}
		RoleUserBean rubean=getUserBean();
		// Role and table names come from the session bean filled by an earlier getTree or
		// getRoleInfo call.
		return tcuserimpl.addUser(rubean.getRole(),user,rubean.getEnterTable(),rubean.getOutTable(),getProjectId()).getString("info");
	}
	
	  /**
     * 更新用户角色的方法
     */
	public String updateRole(String role,String role_enter,String role_out,String enter_tablename,String out_tablename){
		if(!isOwnEnditRight()){
			return ("right");
		}
		RoleUserBean rubean=getUserBean();
		String flag=tcuserimpl.updateRole(role,role_enter,role_out,enter_tablename,out_tablename,rubean,getProjectId());
		// When flag matches "success" the bean takes the new values; a bean taken from the session
		// is changed in place, while a new one from getUserBean is not saved.
		if(flag=="success"){
		rubean.setRole(role);
		rubean.setEnterName(role_enter);
		rubean.setOutName(role_out);
		rubean.setEnterTable(enter_tablename);
		rubean.setOutTable(out_tablename);
		}
		return flag;
	}
	
	/**
     * 更新访问权限
     */
	public String updateUserData(String[] dataEnter,String[] dataOut,String role){
	 		if(!isOwnEnditRight()){
				return ("right");
			}
	 		RoleUserBean rubean=getUserBean();
	 		// The session user name is passed twice, in both user-name positions of
	 		// updateUserData.
	 		return tcuserimpl.updateUserData(role,rubean.getUsername(),rubean.getUsername(),dataEnter,dataOut,getProjectId()).getString("info");
	}
	
	
	public String updateUserName(String username){
 		if(!isOwnEnditRight()){
			return ("right");
		}
 		RoleUserBean rubean=getUserBean();
 		return tcuserimpl.updateUserName(rubean.getRole(),rubean.getUsername(),username,getProjectId()).getString("info");
     	
	}
	
	public void setRoleUserBean(String nodeId){
		HttpSession session=getRequest().getSession();
		RoleUserBean rubean=getUserBean();
		// Layout is role;enterName;enterTable;outName;outTable, e.g. "r1;in;t_in;out;t_out"; the
		// whole id is also kept as roleId for getRoleId.
		String[] roleinfo=nodeId.split(";");
		rubean.setRole(roleinfo[0]);
		rubean.setEnterName(roleinfo[1]);
		rubean.setEnterTable(roleinfo[2]);
		rubean.setOutName(roleinfo[3]);
		rubean.setOutTable(roleinfo[4]);
		rubean.setRoleId(nodeId);
		session.setAttribute("RoleUserBean",rubean);
	}
	
	public void setBean(RoleUserBean rubean){
		HttpSession session=getRequest().getSession();
		session.removeAttribute("RoleUserBean");
		session.setAttribute("RoleUserBean",rubean);
	}
	
	public void setCurrentUser(String roleinfo){
		HttpSession session=getRequest().getSession();
		RoleUserBean rubean=(RoleUserBean)session.getAttribute("RoleUserBean");
		String[] roleData=roleinfo.split(";");
		// From "role;user" only the role and user name are kept; the names, tables and user count
		// are cleared to empty strings.
		rubean=rubean==null?new RoleUserBean():rubean;
		rubean.setRole(roleData[0]);
		rubean.setUsername(roleData[1]);
		rubean.setEnterName("");
		rubean.setEnterTable("");
		rubean.setOutName("");
		rubean.setOutTable("");
		rubean.setUserCount("");
		session.setAttribute("RoleUserBean", rubean);
	}
	
	public void setUpdateUser(String username){
		RoleUserBean rubean=getUserBean();
		rubean.setUsername(username);
		setBean(rubean);
	}
	
	public RoleUserBean getUserBean(){
		HttpSession session=getRequest().getSession();
		RoleUserBean rubean=(RoleUserBean)session.getAttribute("RoleUserBean");
		// A missing bean yields a new, unsaved RoleUserBean, so readers get its defaults rather
		// than null.
		rubean=rubean==null?new RoleUserBean():rubean;
		return rubean;
	}
	
	
	
	
	public String getRoleId(){
		RoleUserBean rubean=getUserBean();
		return rubean.getRoleId();
	}
	
	/**
     * 在用户树编辑面板得到角色的所有信息
     * @param nodeid  需要查询的角色节点id
     * @return  角色信息的map
     */
	public Map getRoleInfo(String nodeid){
		Map map= new HashMap();
		// The parsed node is stored in the session first, so the map reflects nodeid, while
		// userCount and d_username keep whatever the stored bean already held.
		setRoleUserBean(nodeid);
		RoleUserBean rubean=getUserBean();
		map.put("role", rubean.getRole());
		map.put("enterName", rubean.getEnterName());
		map.put("enterTable", rubean.getEnterTable());
		map.put("outName", rubean.getOutName());
		map.put("outTable", rubean.getOutTable());
		map.put("userCount", rubean.getUserCount());
		map.put("d_username", rubean.getUsername());
		return map;
	}
	
	public String getRoleUserName(){
		RoleUserBean rubean=getUserBean();
		return rubean.getUsername();
	}
	
}
