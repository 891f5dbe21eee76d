/*
 * Declares storage of resource requests (RequestEnvironmentModel) and their resource entries
 * (RequestResourceModel). It also covers lookups of test environments, the request tree for a
 * referName, and available project users.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.model.RequestEnvironmentModel;
import com.ralrivo.tc.model.RequestResourceModel;
import com.ralrivo.tc.model.TestEnvironmentModel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IRequestResourceExtDao {

	/**
	 * Returns an int, while storeReqResourceInfo returns a boolean. The resource store takes no
	 * request id parameter, so any link to its request travels inside the model.
	 */
	public int storeRequestInfo(RequestEnvironmentModel requestEnv,
			String referName) throws Exception;

	public boolean storeReqResourceInfo(RequestResourceModel reqResource,
			String referName) throws Exception;

	public List<RequestResourceModel> queryReqResourceById(int requestId,
			int referProjectId) throws Exception;

	public RequestEnvironmentModel returnRequestInfo(int requestInfoId)
			throws Exception;

	public List<TestEnvironmentModel> queryEnvironmentList();

	public boolean updateRequestInfo(RequestEnvironmentModel requestEnv)
			throws Exception;

	public boolean deleteRequestInfo(int requestInfoId) throws Exception;

	public boolean delReqResourceById(int resourceID) throws Exception;

	public List<RequestEnvironmentModel> queryAllRequestTree(String referName)
			throws Exception;

	/**
	 * Checks by int id. IResourceGroupExtDao has a same-named check that takes a machine name
	 * instead.
	 */
	public boolean isMachineExist(int machineId) throws Exception;

	public List<Map> loadProjUsersAvaliable() throws SQLException;
}
