/*
 * Declares read access to test machines: a name check, a name search, a tree keyed by referName,
 * base info by id, and per-machine lists of each part kind. Machine, hardware, OS and software
 * lists come back as typed models, and the other lists as raw Map rows. Only some methods declare
 * Exception.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.SoftWareModel;
import com.ralrivo.tc.model.TestMachineModel;

import java.util.List;
import java.util.Map;

public interface IMachineQueryExtDao {

	/**
	 * Answers only whether the name is present. queryMachineListByName returns the matching models
	 * instead.
	 */
	public boolean queryMachineByName(String machineName) throws Exception;

	public List<Map> loadSoftList(int machineID);

	public List<Map> loadOSList(int machineID);

	public List<TestMachineModel> queryMachineListByName(String machineName)
			throws Exception;

	public List<Map> loadMachineTree(String referName) throws Exception;

	public TestMachineModel returnMachineBaseInfo(int machineId)
			throws Exception;

	public List<Map> returnHardWareInfo(int machineId) throws Exception;

	public List<Map> returnOperationSysInfo(int machineId);

	public List<Map> returnSoftWareInfo(int machineId);

	public List<TestMachineModel> queryMachineList() throws Exception;

	public List<Map> queryRemoteConnList(int machineId);

	public List<HardWareInfoModel> queryHardWareList(int machineId);

	public List<Map> queryL2List(int machineId);

	public List<Map> queryIPList(int machineId);

	public List<OperationSysModel> queryOSList(int machineId);

	public List<Map> queryOSPatchList(int machineId);

	public List<SoftWareModel> querySoftList(int machineId);

	public List<Map> querySoftPatchList(int machineId);
}
