package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 权限相关操作接口
 * 
 */
public interface TcUserService {

	/**
	 * 获取角色树结构
	 * @param projectId
	 * @param groupId
	 * @param username
	 * @return
	 */
	public JSONArray loadRoleTree(String projectId,String groupId,String username);
	/**
	 * 获取用例权限设置列表
	 * @param projectId
	 * @param s_ModelId
	 * @return
	 */
	public List getAllCases(String projectId,String s_ModelId) ;
	
	/**
	 * 添加角色
	 * @param projectId
	 * @param roleName
	 * @param remark
	 * @param username
	 * @param roleType
	 * @param caseIds
	 * @return
	 */
	public String addRole(String projectId,String roleName,String remark,String username,String roleType,String caseIds);
	
	/**
	 * 添加用户
	 * @param projectId
	 * @param roleId
	 * @param users
	 * @param remark
	 * @param roleUser
	 * @return
	 */
	public JSONObject addUser(String projectId,String roleId,String users,String remark,String roleUser);
	
	/**
	 * 移除角色
	 * @param projectId
	 * @param roleId
	 * @return
	 */
	public String removeRole(String projectId,String roleId);
	
	/**
	 * 移除用户
	 * @param projectId
	 * @param roleId
	 * @param roleUser
	 * @return
	 */
	public JSONObject removeUser(String projectId,String roleId,String roleUser);
	
	/**
	 * 获取更新角色信息
	 * @param roleUserBean
	 * @return
	 */
	public JSONObject getRoleInfo(RoleUserBean roleUserBean);
	
	/**
	 * 用户查询
	 * @param projectId
	 * @param groupId
	 * @param userType
	 * @param Type
	 * @return
	 */
	public List getUserData(String projectId,String groupId,String userType,String Type);
	
	/**
	 * 更新角色信息
	 * @param projectId
	 * @param dataUser
	 * @param dataNode
	 * @param dataRemark
	 * @param m_Uuid
	 * @param rb
	 * @param caseIds
	 * @return
	 */
	public String updateRole(String projectId,String dataUser,String dataNode,String dataRemark,
			String m_Uuid,RoleUserBean rb,String caseIds) ;
	
	/**
	 * 保存用户及权限更改信息
	 * @param projectId
	 * @param groupId
	 * @param roleStatus
	 * @param dataHost
	 * @param roleType
	 * @param roleUser
	 * @return
	 */
	public JSONObject updateUserData(String projectId,String groupId,String roleStatus,String[] dataHost,
			String[] roleType,String roleUser) ;
	
	/**
	 * 更新用户角色名称
	 * @param projectId
	 * @param groupId
	 * @param userType
	 * @param userName
	 * @return
	 */
	public JSONObject updateUserName(String projectId,String groupId,String userType,String userName) ;
	
	/**
	 * 获取角色下的用户数
	 * @param projectId
	 * @param roleId
	 * @return
	 */
	public int getRoleUserCount(String projectId, String roleId);
	
	/**
	 * 根据模块ID查询模块的权限
	 * @param parameter
	 * @return
	 */
	public Vector<Map> getRoleCase(Object parameter);
}
