/*
 * Declares resource groups: storing a group and the machines attached to it, updating, reading and
 * deleting groups, and listing a group's machines as raw Map rows.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.model.ResourceGroupModel;
import com.ralrivo.tc.model.ResourceMachineModel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IResourceGroupExtDao {

	public List queryProjectsByUserId(int userId) throws SQLException;

	public int storeResourceGroupInfo(ResourceGroupModel resourceGroup,
			String referName) throws Exception;

	/**
	 * Takes the machine id as its own parameter next to the link model, unlike the store calls in
	 * IMachineAddExtDao.
	 */
	public boolean storeRgMachineInfo(ResourceMachineModel rgMachine,
			int machineId, String referName) throws Exception;

	public boolean updateResourceGroupInfo(ResourceGroupModel resourceGroup)
			throws Exception;

	public ResourceGroupModel returnResourceGroupInfo(int rgId)
			throws Exception;

	public List<Map> queryAllResourceGroup(String referName) throws Exception;

	public List<Map> loadAllMachByRgID(int rgID) throws Exception;

	public boolean delResoucrcMachineById(int rgmid) throws Exception;

	public boolean deleteResourceInfo(int rgId) throws Exception;

    public List<Map> loadResourceGroup() throws Exception;

    /**
     * Checks by machine name, whereas IRequestResourceExtDao checks by int id.
     */
    public boolean isMachineExist(String machineName) throws Exception;

}
