/*
 * Declares data access for test environments and their resource descriptions, including storing,
 * listing, updating, deleting and duplicate checks. Unlike ICaseSceneDAO and IComponentExtDAO, it
 * does not extend IUserInfoDAO.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.model.EnResourceDescModel;
import com.ralrivo.tc.model.TestEnvironmentModel;

import java.util.List;
import java.util.Map;

/**
 * 环境维护DAO
 *
 */
public interface IEnvironmentExtDao {
	
	/**
	 * storeEnvironmentInfo returns an int, while storeEnResourceInfo reports only success as a
	 * boolean.
	 */
	public int storeEnvironmentInfo(TestEnvironmentModel environModel, String projectName)throws Exception;

	public boolean storeEnResourceInfo(EnResourceDescModel enResource, String projectName)throws Exception;
	
	boolean delEnResourceById(int projectId)throws Exception;

	List<EnResourceDescModel> queryEnResourceById(int environmentId)throws Exception;

	TestEnvironmentModel returnEnviromentInfo(int environmentId) throws Exception;
	
	/**
	 * This and isEnNameExist declare no checked exception, unlike the other methods.
	 */
	List<TestEnvironmentModel> queryEnvironmentList();

	boolean updateEnvironmentInfo(TestEnvironmentModel environModel) throws Exception;

	List<Map> queryAllEnvironment(String pocName) throws Exception;

	boolean deleteEnvironInfo(int pkEnvironId)throws Exception;

	boolean isMachineExist(int tbName)throws Exception;

	/**
	 * 通过环境名称查询环境是否重复
	 */
	public boolean isEnNameExist(String enName);

}
