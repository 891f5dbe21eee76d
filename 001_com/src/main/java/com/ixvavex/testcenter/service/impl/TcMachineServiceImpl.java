/*
 * Stores, reads and deletes the records of a test machine and its dependent rows (remote
 * connections, hardware with its layer-2 and IP entries, operating system with its patches,
 * software with its patches) through four extension DAOs. Saving flows from storeMachineInfo,
 * which inserts the machine row first and passes the generated machine id down to the helper store
 * methods, which in turn pass the hardware, OS or software id they receive on to their child
 * lists. Deletion runs the opposite way, removing child rows before their parents. The read
 * methods mostly hand DAO query results back as lists of maps.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.IpInfoModel;
import com.ralrivo.tc.model.L2InfoModel;
import com.ralrivo.tc.model.OSPatchModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.RemoteConnModel;
import com.ralrivo.tc.model.SoftPatchModel;
import com.ralrivo.tc.model.SoftWareModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IMachineAddExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineDeleteExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineQueryExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineUpdateExtDao;
import com.ixvavex.testcenter.service.inter.TcMachineService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Abstract, so only subclasses are instantiated; each instance takes its own DAO references from
 * the DAOFactroy instance when its fields are initialised, and every method below works through
 * those shared references.
 */
public abstract class TcMachineServiceImpl implements TcMachineService {

	// 扩展表dao层实现类
	protected IMachineUpdateExtDao updateExtDao = DAOFactroy.getInstance().getMachineExtUpdateDao();

	/**
	 * Performs every insert in the store methods and returns the generated ids that link child
	 * rows to their parents.
	 */
	protected IMachineAddExtDao addExtdao = DAOFactroy.getInstance()
			.getMachineExtAddDao();

	/**
	 * Performs the deletions in deleteMachineInfo.
	 */
	protected IMachineDeleteExtDao deleteExtDao = DAOFactroy.getInstance()
			.getMachineExtDelDao();

	/**
	 * Serves the duplicate-name check, the id lookups that deleteMachineInfo needs before it
	 * deletes parents, and all the load and return methods.
	 */
	protected IMachineQueryExtDao queryExtDao = DAOFactroy.getInstance()
			.getMachineExtQueryDao();

	Logger log = Logger.getLogger(TcMachineServiceImpl.class);

	/**
	 * Expects param to hold machineInfo, hardWare, osInfo and softInfo objects plus remoteConn,
	 * l2Info, ipInfo, osPatchInfo and softPatchInfo arrays. The result carries info "success" with
	 * machId, the duplicate-name message without machId, or "failure" when an exception reaches
	 * the catch below.
	 */
	public JSONObject storeMachineInfo(JSONObject param, String projectId) {
		JSONObject result = new JSONObject();
		// 测试机表实体
		TestMachineModel tmm = new TestMachineModel();

		// Stays 0 until the machine row is inserted; the child rows cannot be stored before that
		// because each of them needs this id.
		int machId = 0;// 测试机id
		try {
			// 包括测试机、操作系统和软件(测试设备基本信息,修补日志与硬件,硬件存储信息，硬件资源使用)
			JSONObject machineInfo = (JSONObject) param.get("machineInfo");
			JSONArray remoteArray = JSONArray
					.fromObject(param.get("remoteConn"));
			JSONObject hardwareInfo = (JSONObject) param.get("hardWare");
			JSONArray l2Array = JSONArray.fromObject(param.get("l2Info"));
			JSONArray ipArray = JSONArray.fromObject(param.get("ipInfo"));
			JSONObject osInfo = (JSONObject) param.get("osInfo");
			JSONArray osPatchArray = JSONArray.fromObject(param
					.get("osPatchInfo"));
			JSONObject jsonInfo = (JSONObject) param.get("softInfo");
			JSONArray spArray = JSONArray.fromObject(param.get("softPatchInfo"));

			// 测试机信息赋值
			tmm.setMachName(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("machineName"), ""));
			tmm.setResourceGroup(StringUtil.checkIsNullReturnDefault(
					machineInfo.getString("resourceGroup"), ""));
			tmm.setMachType(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("machineType"), ""));
			tmm.setOperateState(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("operateState"), "0"));
			tmm.setOwner(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("owner"), ""));
			tmm.setManageState(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("manageState"), ""));
			tmm.setPosition(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("position"), ""));
			tmm.setMachDesc(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("machineDesc"), ""));
			tmm.setVmCondition(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("VMCondition"), ""));
			// Numeric fields default to "0" before Integer.valueOf parses them; text such as
			// "12GB" throws NumberFormatException here, so nothing is stored and the result
			// becomes "failure".
			String vmMemorySpace = StringUtil.checkIsNullReturnDefault(
					machineInfo.getString("vmmemoryspace"), "0");
			tmm.setVmMemorySpace(Integer.valueOf(vmMemorySpace));
			String vmDiskSpace = StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("vmdiskspace"), "0");
			tmm.setVmDiskSpace(Integer.valueOf(vmDiskSpace));
			// Unlike the neighbouring fields, the vmmarking value is not passed through the
			// default helper.
			tmm.setVmMark(machineInfo.getString("vmmarking"));

			// 判断测试机名是否已经存在
			String machineName = machineInfo.getString("machineName");
			// The name is checked before any insert, so a duplicate leaves the database untouched.
			boolean isNameExist = queryExtDao.queryMachineByName(machineName);
			if (isNameExist) {
				result.put("info", "该测试机名已经存在,请重新填写测试机名");
			} else {
				// 存储测试机信息
				machId = addExtdao.storeMachineInfo(tmm, projectId);
				// 存储测试机远程连接信息
				storeRemoteConnInfo(remoteArray, machId, projectId);
				// 存储测试机硬件信息
				storeHardWareInfo(hardwareInfo, l2Array, ipArray, machId,
						projectId);
				// 存储测试机操作系统信息
				storeOsInfo(osInfo, osPatchArray, machId, projectId);
				// 存储测试机软件信息
				storeSoftWareInfo(jsonInfo, spArray, machId, projectId);
				// The helper methods above catch most of their own DAO exceptions and their return
				// values are ignored, so "success" here means that no exception reached this
				// method.
				result.put("info", "success");
				result.put("machId", machId);
			}
		} catch (Exception ex) {
			// An exception from a helper can arrive after the machine row was inserted; that row
			// is not removed here.
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}
		return result;
	}

	/**
	 * Always returns null. Integer parsing happens before the try block, so a non-numeric value
	 * such as memory "4G" propagates to storeMachineInfo and turns its result into "failure".
	 */
	@SuppressWarnings("unused")
	public String storeHardWareInfo(JSONObject jsonObj, JSONArray l2Array,
			JSONArray ipArray, int machId, String projectId) {
		HardWareInfoModel hw = new HardWareInfoModel();// 硬件表实例
		hw.setManufacturer(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("manufacturer"), ""));
		hw.setModel(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("model"), ""));
		hw.setModelNum(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("modelNum"), ""));
		hw.setIpAddr(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("ip"), ""));
		String memory = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("memory"), "0");
		hw.setMemory(Integer.valueOf(memory));
		String allDiskSpace = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("allDiskSpace"), "0");
		hw.setAllDiskSpace(Integer.valueOf(allDiskSpace));
		String avaiDiskSpace = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("avaiDiskSpace"), "0");
		hw.setAvaiDiskSpace(Integer.valueOf(avaiDiskSpace));
		hw.setMacAddr(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("macAddr"), ""));
		hw.setSysBuild(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("sysBuild"), ""));
		hw.setSysMark(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("sysMark"), ""));
		hw.setSequenceNum(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("sequence"), ""));
		hw.setRemark(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("remark"), ""));
		hw.setCpuManufacturer(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("cpuManufacturer"), ""));
		String cpuCount = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("CpuCount"), "0");
		hw.setCpuCount(Integer.valueOf(cpuCount));
		hw.setFrame(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("Frame"), ""));
		hw.setFrameWidth(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("FrameWidth"), ""));
		hw.setProcessorType(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("ProcessorType"), ""));
		String clockSpeed = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("ClockSpeed"), "0");
		hw.setClockSpeed(Integer.valueOf(clockSpeed));
		String osInnerCore = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("InstalledCore"), "0");
		hw.setInstalledCore(Integer.valueOf(osInnerCore));
		String siliconCount = StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("siliconCount"), "0");
		hw.setSiliconCount(Integer.valueOf(siliconCount));
		hw.setMachineId(machId);
		// If the hardware insert throws, hwId is still 0 when logged, and neither the layer-2 nor
		// the IP entries are stored.
		int hwId = 0;
		try {
			// 存取硬件信息
			hwId = addExtdao.storeHardWareInfo(hw, projectId);
			// 存储二层接口
			storeL2Info(l2Array, hwId, projectId);
			// 存储IP地址
			storeIpInfo(ipArray, hwId, projectId);
		} catch (Exception e) {
			log.debug("********" + hwId);
		}

		return null;
	}

	/**
	 * 保存ip信息
	 */
	
	public String storeIpInfo(JSONArray jsonArray, int hwId, String projectId) {
		if (jsonArray != null) {
			// The iterator is cast to JSONObject elements, so each entry of the array must be an
			// object.
			Iterator<JSONObject> it = jsonArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = it.next();
				// 硬件信息ip表对象实体
				IpInfoModel ipInfo = new IpInfoModel();
				ipInfo.setHardId(hwId);
				ipInfo.setL2InterfaceAddr(StringUtil.checkIsNullReturnDefault(
						jsonObj.getString("l2InterfaceAddr"), ""));
				ipInfo.setIpv4Addr(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("ipv4Addr"), ""));
				ipInfo.setIpv6Addr(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("ipv6Addr"), ""));
				ipInfo.setIpv6Type(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("ipv6Type"), ""));
				ipInfo.setNetAddr(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("netAddr"), ""));
				ipInfo.setSubnetAddr(StringUtil.checkIsNullReturnDefault(
						jsonObj.getString("subnetAddr"), ""));

				try {
					// Each entry is inserted separately; entries stored before a failure remain.
					addExtdao.storeIpInfo(ipInfo, projectId);
				} catch (Exception e) {
					return "failure";
				}
			}

			return null;
		} else {
			return null;
		}

	}

	/**
	 * 保存二层信息
	 */
	
	public String storeL2Info(JSONArray jsonArray, int hwId, String projectId) {

		if (jsonArray != null) {
			Iterator<JSONObject> it = jsonArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = it.next();
				// 二层信息对象实体
				L2InfoModel l2 = new L2InfoModel();
				l2
						.setHardwareAddr(StringUtil.checkIsNullReturnDefault(
								jsonObj.getString("hardwareAddr"), ""));
				// MTU, returnTach and speed are copied without the default helper, unlike
				// hardwareAddr above.
				l2.setMTU(jsonObj.getString("MTU"));
				l2.setReturnTach(jsonObj.getString("returnTach"));
				l2.setSpeed(jsonObj.getString("speed"));
				l2.setHardId(hwId);// 将硬件表id赋值给二层信息
				
				try {
					addExtdao.storeL2Info(l2, projectId);
				} catch (Exception e) {
					log.debug(e.getMessage());
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 保存测试机操作系统
	 */
	@SuppressWarnings("unused")
	
	public String storeOsInfo(JSONObject jsonObj, JSONArray osPatchArray,
			int machId, String projectId) {
		// 操作系统对象实体
		OperationSysModel os = new OperationSysModel();
		// osType and softName in storeSoftWareInfo are the only text fields here whose default is
		// a non-empty string.
		os.setOsType(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("osType"), "默认"));
		os.setHostName(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("hostName"), ""));
		os.setDispatch(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("dispatch"), ""));
		os.setDomainName(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("domainName"), ""));
		os.setCoreFrame(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("coreFrame"), ""));
		os.setCoreVersion(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("coreVersion"), ""));
		os.setCoreWidth(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("coreWidth"), ""));
		os.setLanguage(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("language"), ""));
		os.setOsManufacturer(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("osManufacturer"), ""));
		os.setTimeZone(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("timeZone"), ""));
		os.setTypes(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("types"), ""));
		os.setOsCreatedLevel(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("osCreatedLevel"), ""));
		os.setOslevel(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("oslevel"), ""));
		os.setOsMainVersion(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("osMainVersion"), ""));
		os.setOSRevisor(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("osReviser"), ""));
		os.setPublish(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("publish"), ""));
		os.setVersionStr(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("versionStr"), ""));

		os.setMachId(machId);// 操作系统中存储测试机的id
		int osId = 0;
		try {
			// 存入操作系统信息
			osId = addExtdao.storeOsInfo(os, projectId);
			// 存入操作系统补丁信息
			storeOsPatchInfo(osPatchArray, osId, projectId);
		} catch (Exception e) {
			log.debug("********" + osId);
		}
		return null;
	}

	/**
	 * 保存操作系统补丁信息
	 */
	
	public String storeOsPatchInfo(JSONArray osPatchArray, int osId,
			String projectId) {

		if (osPatchArray != null) {
			Iterator<JSONObject> it = osPatchArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = it.next();
				OSPatchModel osp = new OSPatchModel();// 操作系统补丁实体
				osp.setInstallDate(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("installDate"), ""));
				osp.setOsPatchMark(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("osPatchMark"), ""));
				osp
						.setBuildingLevel(StringUtil
								.checkIsNullReturnDefault(jsonObj
										.getString("buildingLevel"), ""));
				osp.setOsPatchLevel(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("osPatchLevel"), ""));
				osp
						.setPatchMainVersion(StringUtil
								.checkIsNullReturnDefault(jsonObj
										.getString("patchMainVersion"), ""));
				osp.setPatchPublish(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("patchPublish"), ""));
				osp.setPatchRevisor(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("patchRevisor"), ""));
				osp.setVersionStr(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("versionStr"), ""));

				osp.setOSId(osId);// 将操作系统ID赋值给操作系统补丁表
				try {
					addExtdao.storeOsPatchInfo(osp, projectId);
				} catch (Exception e) {
					return "failure";
				}

			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 保存远程连接信息的辅助方法
	 */
	
	public String storeRemoteConnInfo(JSONArray jsonArray, int machId,
			String projectId) {
		// 设定默认值
		String message = "success";
		if (jsonArray != null) {
			Iterator<JSONObject> it = jsonArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = it.next();
				// Built fresh for each entry, so every connection becomes its own row carrying the
				// same machine id.
				RemoteConnModel rcm = new RemoteConnModel();
				rcm.setConnMode(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("remoteType"), ""));
				rcm.setUrlAddr(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("URL"), ""));
				rcm.setMachId(machId);// 远程连接表中加入测试机id
				try {
					addExtdao.storeRemoteConnInfo(rcm, projectId);
				} catch (Exception e) {
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 保存测试机软件信息
	 */
	@SuppressWarnings("unused")
	
	public String storeSoftWareInfo(JSONObject jsonObj, JSONArray spArray,
			int machId, String projectId) {
		SoftWareModel sw = new SoftWareModel();
		sw.setSoftType(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("softType"), ""));
		sw.setSoftName(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("softName"), "默认"));
		sw.setSoftDesc(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("softDesc"), ""));
		sw.setExecuteFile(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("executeFile"), ""));
		sw.setDirectory(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("directory"), ""));
		sw.setInstallDate(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("installDate"), ""));
		sw.setManufacturer(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("manufacturer"), ""));
		sw.setProductName(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("productName"), ""));
		sw.setProductMark(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("productMark"), ""));
		sw.setCreatedLevel(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("createdLevel"), ""));
		sw.setLevel(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("level"), ""));
		sw.setSoftRevisor(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("reviser"), ""));
		sw.setMainVersion(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("mainVersion"), ""));
		sw.setPublish(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("publish"), ""));
		sw.setVersionStr(StringUtil.checkIsNullReturnDefault(jsonObj
				.getString("versionStr"), ""));

		sw.setMachId(machId);// 软件信息表中存储主机id
		int softId = 0;
		try {
			// 将软件信息存入数据库并返回软件id
			softId = addExtdao.storeSoftWareInfo(sw, projectId);
			// 存储软件补丁信息
			storeSoftPatchInfo(spArray, softId, projectId);
		} catch (Exception e) {
			log.debug("保存softId********" + softId);
		}
		return null;
	}

	/**
	 * 保存软件补丁信息
	 */
	
	public String storeSoftPatchInfo(JSONArray spArray, int softId,
			String projectId) {
		if (spArray != null) {
			Iterator<JSONObject> it = spArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = it.next();
				SoftPatchModel sp = new SoftPatchModel();// 软件补丁对象实体
				// spDate is copied as is; the other patch fields pass through the default helper.
				sp.setInstallDate(jsonObj.getString("spDate"));
				sp.setPatchMark(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("spMark"), ""));
				sp.setPatchCreatedLevel(StringUtil
						.checkIsNullReturnDefault(jsonObj
								.getString("spCreatedLevel"), ""));
				sp.setPatchLevel(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("spLevel"), ""));
				sp.setMainVersion(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("mainVersion"), ""));
				sp.setPatchRevisor(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("spRevisor"), ""));
				sp.setPatchPublish(StringUtil.checkIsNullReturnDefault(jsonObj
						.getString("spPublish"), ""));
				sp.setPatchVersionStr(StringUtil
						.checkIsNullReturnDefault(jsonObj
								.getString("spVersionStr"), ""));

				sp.setSoftId(softId);// 将软件补丁表中存储软件id
				try {
					addExtdao.storeSoftPatchInfo(sp, projectId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		} else {
			return null;
		}
	}


	/**
	 * @see com.ixvavex.testcenter.service.inter.TcMachineService#loadMachineTree(java.lang.String)
	 */
	public List<Map> loadMachineTree(String name) {
		// Any exception is printed and turned into a null return, so callers must handle null
		// rather than an empty list.
		try {
			return queryExtDao.loadMachineTree(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns "success" only when the machine row delete reports true, an empty string when it
	 * reports false, and "failure" when any step throws; steps already completed before a failure
	 * are not undone here. The second argument 0 is passed to every child delete call unchanged.
	 */
	public String deleteMachineInfo(int machId) {
		String message = "";
		try {
			// 删除远程连接信息
			deleteExtDao.deleteRemoteConnInfo(machId, 0);
			// 删除软件信息中的补丁
			List<SoftWareModel> softList = queryExtDao.querySoftList(machId);
			for (int i = 0; i < softList.size(); i++) {
				int softId = softList.get(i).getSoftId();
				deleteExtDao.deleteSoftPatchInfo(softId, 0);
			}
			// 删除软件信息
			deleteExtDao.deleteSoftWareInfo(machId, 0);
			// 删除硬件信息中的IP地址信息和二层信息
			List<HardWareInfoModel> hwList = queryExtDao
					.queryHardWareList(machId);
			for (int j = 0; j < hwList.size(); j++) {
				int hwId = hwList.get(j).getHardWareId();
				deleteExtDao.deleteIpInfo(hwId, 0);
				deleteExtDao.deleteL2Info(hwId, 0);
			}
			// 删除硬件信息
			deleteExtDao.deleteHardWareInfo(machId, 0);
			// 删除操作系统中的补丁信息
			List<OperationSysModel> osList = queryExtDao.queryOSList(machId);
			for (int k = 0; k < osList.size(); k++) {
				int osId = osList.get(k).getOsId();
				deleteExtDao.deleteOsPatchInfo(osId, 0);
			}
			// 删除操作系统
			deleteExtDao.deleteOsInfo(machId, 0);
			// Runs last, after every dependent row of the machine has been removed.
			boolean isDelMachine = deleteExtDao.deleteMachineInfo(machId);
			if (isDelMachine) {
				message = "success";
			}
		} catch (Exception e) {
			message = "failure";
			e.printStackTrace();
		}
		return message;
	}

	public List<Map> loadMachineOs(int machId) {
		// Unlike loadMachineTree, exceptions from this and the other plain loaders below are not
		// caught here and reach the caller.
		return queryExtDao.loadOSList(machId);
	}

	public List<Map> loadMachineSoft(int machId) {
		return queryExtDao.loadSoftList(machId);
	}

	/**
	 * Returns a list holding one map with the machine's fields, or an empty list if the lookup or
	 * any field conversion throws.
	 */
	public List<Map> returnMachineBaseInfo(int machId) {
		List<Map> list = new ArrayList<Map>();
		try {
			TestMachineModel baseInfo = queryExtDao
					.returnMachineBaseInfo(machId);
			Map map = new HashMap();
			map.put("machineName", baseInfo.getMachName());
			map.put("resourceGroup", baseInfo.getResourceGroup());
			map.put("machineType", baseInfo.getMachType());
			map.put("operateState", baseInfo.getOperateState());
			map.put("owner", baseInfo.getOwner());
			// 管理状态左侧值
			String manageState = baseInfo.getManageState();
			// The condition holds when split yields two or more pieces. Example: "A/B" splits into
			// 2 pieces, so only "A" is kept; "A/" splits into just ["A"] because trailing empties
			// are dropped, so it stays "A/"; "/B" yields 2 pieces and becomes "".
			if (manageState.split("/").length - 1 > 0) {
				manageState = manageState.substring(0, manageState
						.indexOf("/"));
			}
			map.put("manageState", manageState);

			map.put("position", baseInfo.getPosition());

			String machDesc = baseInfo.getMachDesc();
			// Only when StringUtil.checkIsNull returns true are the <br> tags turned into CRLF
			// line breaks for display.
			if (StringUtil.checkIsNull(machDesc)) {
				machDesc = machDesc.replaceAll("<br>", "\r\n");
			}
			map.put("machineDesc", machDesc);
			map.put("vmmarking", baseInfo.getVmMark());
			// These keys match the ones storeMachineInfo reads, so the map can be sent back in the
			// same shape it was saved from.
			map.put("vmdiskspace", baseInfo.getVmDiskSpace());
			map.put("vmmemoryspace", baseInfo.getVmMemorySpace());
			map.put("VMCondition", baseInfo.getVmCondition());
			list.add(map);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<Map> returnHardWareInfo(int machId) {
		try {
			// Returns null instead of an empty list when the query throws.
			return queryExtDao.returnHardWareInfo(machId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Map> loadRemoteConn(int machId) {
		return queryExtDao.queryRemoteConnList(machId);
	}

	/**
	 * Takes a hardware id, not a machine id; the ids come from returnHardWareInfo or the hardware
	 * list.
	 */
	public List<Map> loadIpList(int hwId) {
		return queryExtDao.queryIPList(hwId);
	}

	public List<Map> loadL2List(int hwId) {
		return queryExtDao.queryL2List(hwId);
	}

	/**
	 * Takes an OS id, so the OS must be located first, for example through loadMachineOs.
	 */
	public List<Map> loadSystemPatch(int osId) {
		return queryExtDao.queryOSPatchList(osId);
	}

	/**
	 * Takes a software id, which loadMachineSoft can supply for a machine.
	 */
	public List<Map> loadSoftPatch(int softId) {
		return queryExtDao.querySoftPatchList(softId);
	}

	public List<Map> returnOperationSysInfo(int osId) {
		return queryExtDao.returnOperationSysInfo(osId);
	}

	public List<Map> returnSoftWareInfo(int softId) {
		return queryExtDao.returnSoftWareInfo(softId);
	}
}
