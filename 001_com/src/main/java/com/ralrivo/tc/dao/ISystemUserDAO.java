/*
 * Declares the data-access contract for system users, covering existence checks, listing, adding,
 * removing, lookup by id and password, and modification, along with updates to a plan's name,
 * description, requirements and environment description keyed by plan id.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.sysuser.SysUser;

import java.sql.SQLException;
import java.util.Vector;

public interface ISystemUserDAO extends IDAO{
	
	/**
	 * Unlike addUser and removeSysUser, this check declares no checked exception.
	 */
	public boolean isUserExists(String name);

	/**
	 * 返回系统用户列表
	 * @return
	 */
	public Vector<SysUser> getAll();
	
	/**
	 * 添加系统用户
	 * @param user
	 * @throws Exception
	 */
	public void addUser(SysUser user) throws Exception;
	
	/**
	 * 删除系统用户
	 * @param userId
	 * @throws SQLException
	 */
	public void removeSysUser(String userId) throws SQLException;
	
	public void updatePlanName(String planId,String planName) throws Exception;
	
	public void updatePlanDesc(String planId,String planDesc) throws Exception;
	
	/**
	 * 根据系统用户ID和密码获得系统用户对象
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public SysUser getSysUser(String id, char password[]) throws Exception;
	
	public void updatePlanReqs(String planId,String planReqs) throws Exception;
	
	public void updatePlanEnvDesc(String planId,String planDesc) throws Exception;
	
	/** 
	 * 修改系统用户信息
	 * */
	public void modifyUser(SysUser tUser) throws Exception;

}
