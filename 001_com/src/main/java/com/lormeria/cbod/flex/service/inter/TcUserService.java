/*
 * Declares the role and user contract for projects: a role tree; adding, updating and removing
 * roles and users; and role case queries. Unlike the other services here, most methods take
 * separate String ids instead of a JSON request. Several return a raw List, a plain String or a
 * Vector of raw Map, so callers must cast what they read.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

public interface TcUserService {
	
	
	public net.sf.json.JSONArray loadRoleTree(String type, String projectId, String userId);
	public List getAllCases(String type,Integer userId);
	public String addRole(String projectId, String parentId, String roleId,String roleName, String roleDesc,String type, String remark);
	public net.sf.json.JSONObject addUser(String projectId, String parentId, String type,String userName,String userAccount,String email);
	public String removeRole(String projectId, String parentId, String roleId);
	public net.sf.json.JSONObject removeUser(String projectId, String roleId,String userId,String userName);
	public net.sf.json.JSONObject getRoleInfo(RoleUserBean userBean);
	public List getUserData(String roleId,String projectId,String type,String userId);
	public String updateRole(String roleName, String roleId, String roleDesc,String userId, String parentId,RoleUserBean userBean, String projectId, String remark);
	public JSONObject updateUserData(JSONObject json);
	public net.sf.json.JSONObject updateUserName(String userName, String roleId, String userId,String projectId, String remark);
	/**
	 * Returns a primitive int, so the result can never be null.
	 */
	public int getRoleUserCount(String userName, String securityPrem);
	/**
	 * Takes an Object argument, so the compiler does not check what is passed.
	 */
	public Vector<Map> getRoleCase(Object object);
	
}
