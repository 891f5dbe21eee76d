/*
 * Applies edits from JSON request objects to a test machine's stored records: base info with
 * remote connections, hardware with IP and port rows, software with patch rows, and operating
 * system with patch rows, plus deletes and a resource-group lookup. Each update method reads one
 * object and its child arrays from the request, fills a model using fallback defaults, then either
 * inserts a new record or updates the existing one. Child rows are replaced by deleting the old
 * set and storing the submitted one. The DAO fields queryExtDao, updateExtDao, deleteExtDao and
 * addExtdao, and the store helpers, come from TcMachineServiceImpl. Results are reported as an
 * "info" key or string holding "success" or "failure".
 */
package com.ixvavex.testcenter.service.impl.extend;

import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.SoftWareModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IResourceGroupExtDao;
import com.ixvavex.testcenter.service.impl.TcMachineServiceImpl;
import com.ixvavex.testcenter.service.inter.TcResourceGroupService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 
 * 类 名 称：TcMachineServiceExtend 
 * 类 描 述： 资源管理扩展类
 */
public class TcMachineServiceExtend extends TcMachineServiceImpl {
	
	/**
	 * Logger is an instance field, so each service object gets its own reference; log4j returns
	 * the same logger for the same class.
	 */
	Logger log = Logger.getLogger(TcMachineServiceExtend.class);
	
	/**
	 * Both collaborators are built when the object is constructed through the factories, so each
	 * new TcMachineServiceExtend gets its own DAO and service instances.
	 */
	private IResourceGroupExtDao rgExtDao = new DAOFactroy().getRgExtDao();
	private TcResourceGroupService tcRgService = new ServiceFactory()
			.getTcResourceService();

	/**
	 * Expects param to hold "machineInfo" (a JSONObject) and "remoteConn" (an array). A name clash
	 * returns "info" with a message instead of "success", and any exception inside the try is
	 * caught and returned as "failure". The Exception in the signature is never thrown from this
	 * body.
	 */
	public JSONObject upateMachineBaseInfo(JSONObject param, String projectId)
			throws Exception {
		JSONObject result = new JSONObject();
		TestMachineModel tmm = new TestMachineModel();
		try {
			// The cast and the getString calls below throw if "machineInfo" is missing or not an
			// object, or if a key is absent, since json-lib's getString fails on a missing key;
			// the catch turns that into "failure".
			JSONObject machineInfo = (JSONObject) param.get("machineInfo");
			// 更新测试信息表
			JSONArray remoteArray = JSONArray.fromObject(param.get("remoteConn"));// 远端连接信息

			// machId must be a decimal string, for example "12"; text such as "12a" throws
			// NumberFormatException and the whole update returns "failure".
			int machId = Integer.valueOf(machineInfo.getString("machId"));
			tmm.setMachID(machId);
			String machineName = StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("machineName"), "");
			tmm.setMachName(machineName);
			tmm.setResourceGroup(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("resourceGroup"), "无"));
			tmm.setMachType(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("machineType"), ""));
			String operate = StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("operateState"), "0");
			tmm.setOperateState(operate);
			tmm.setOwner(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("owner"), ""));
			tmm.setManageState(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("manageState"), ""));
			tmm.setPosition(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("position"), ""));
			tmm.setMachDesc(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("machineDesc"), ""));
			// 以下为VM虚拟机备注
			tmm.setVmCondition(StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("VMCondition"), ""));
			// Numeric VM fields pass "0" as the fallback so that Integer.valueOf has a parsable
			// string when the value is absent.
			String vmMemorySpace = StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("vmmemoryspace"), "0");
			tmm.setVmMemorySpace(Integer.valueOf(vmMemorySpace));
			String vmDiskSpace = StringUtil.checkIsNullReturnDefault(machineInfo
					.getString("vmdiskspace"), "0");
			tmm.setVmDiskSpace(Integer.valueOf(vmDiskSpace));

			// Unlike the other fields, the VM mark is passed as read, with no fallback.
			tmm.setVmMark(machineInfo.getString("vmmarking"));

			// The stored name is read before any write so the submitted name can be compared with
			// it.
			TestMachineModel baseInfo = queryExtDao
					.returnMachineBaseInfo(machId);
			String machName = baseInfo.getMachName();
			// 如果更改了机器名,判断更改的名称是否存在
			boolean isNameExist = false;
			// The uniqueness query runs only when the name changed, so resubmitting a machine
			// under its own name is not reported as a duplicate.
			if (!machName.equals(machineName)) {
				isNameExist = queryExtDao.queryMachineByName(machineName);
			}

			if (isNameExist) {
				result.put("info", "该测试机名已经存在,请重新填写测试机名");
			} else {
				// 更新信息
				updateExtDao.updateMachineInfo(tmm);
				// 机器选择了资源组且尚未绑定资源组时，绑定到该资源组
				// 提交的资源组
				String rgId = tmm.getResourceGroup();
				// The binding check is by the submitted name, so after a rename it looks up the
				// new name, not the old one.
				boolean isExist = rgExtDao.isMachineExist(machineName);
				// "无" is the marker for no resource group (an empty choice is read as "无", as above).
				// The machine is bound only when a group was chosen and no binding exists yet under
				// the submitted name.
				if (!"无".equals(rgId) && !isExist) {
					// The bound machine is sent as a one-element array. OS type and manufacturer
					// type are sent empty, the operate state mirrors the submitted one, and owner
					// is fixed to "0".
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("machId", machId);
					jsonObject.put("machName", machineName);
					jsonObject.put("ostype", "");
					jsonObject.put("manu_type", "");
					jsonObject.put("rg_operateState", operate);
					jsonObject.put("owner", "0");
					jsonArray.add(jsonObject);
					// rgId is parsed only here, so a group value that is neither "无" nor numeric
					// throws after the machine row has already been updated, and the result is
					// "failure".
					tcRgService.storeResourceMachineInfo(jsonArray, Integer
							.valueOf(rgId), projectId);
				}

				// Remote connections are replaced as a set. The submitted list is stored only when
				// the delete reports true; on false the old rows stay and the new ones are
				// skipped, yet "success" is still returned.
				boolean isDel = deleteExtDao.deleteRemoteConnInfo(machId, 0);
				if (isDel) {
					storeRemoteConnInfo(remoteArray, machId, projectId);
				}

				result.put("info", "success");
			}
		} catch (Exception ex) {
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}
		return result;
	}

	/**
	 * Expects "hardWare" plus "l2Info" and "ipInfo" arrays in param. The model fill runs outside
	 * any try, so a missing key or non-numeric number there throws to the caller rather than
	 * returning "failure".
	 */
	public JSONObject updateHardWareInfo(JSONObject param, String projectId)
			throws Exception {
		JSONObject result = new JSONObject();
		HardWareInfoModel hw = new HardWareInfoModel();
		// 更改硬件信息表
		JSONObject hardwareInfo = (JSONObject) param.get("hardWare");// 硬件信息表
		JSONArray l2Array = JSONArray.fromObject(param.get("l2Info"));// 端口信息
		JSONArray ipArray = JSONArray.fromObject(param.get("ipInfo"));// IP地址信息

		hw.setManufacturer(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("manufacturer"), ""));
		hw.setModel(StringUtil
				.checkIsNullReturnDefault(hardwareInfo.getString("model"), ""));
		hw.setModelNum(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("modelNum"), ""));
		hw.setIpAddr(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("ip"), ""));
		String memory = StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("memory"), "0");
		// Memory and disk sizes, CPU count, clock speed, core count and silicon count all pass "0"
		// as the fallback before Integer.valueOf; a value such as "8GB" throws.
		hw.setMemory(Integer.valueOf(memory));
		String allDiskSpace = StringUtil.checkIsNullReturnDefault(
				hardwareInfo.getString("allDiskSpace"), "0");
		hw.setAllDiskSpace(Integer.valueOf(allDiskSpace));
		String avaiDiskSpace = StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("avaiDiskSpace"), "0");
		hw.setAvaiDiskSpace(Integer.valueOf(avaiDiskSpace));
		hw.setMacAddr(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("macAddr"), ""));
		hw.setSysBuild(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("sysBuild"), ""));
		hw.setSysMark(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("sysMark"), ""));
		hw.setSequenceNum(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("sequence"), ""));
		hw.setRemark(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("remark"), ""));
		hw.setCpuManufacturer(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("cpuManufacturer"), ""));
		String cpuCount = StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("CpuCount"), "0");
		hw.setCpuCount(Integer.valueOf(cpuCount));
		hw.setFrame(StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("Frame"), ""));
		hw
				.setFrameWidth(StringUtil.checkIsNullReturnDefault(hardwareInfo
						.getString("FrameWidth"), ""));
		hw
				.setProcessorType(StringUtil
						.checkIsNullReturnDefault(hardwareInfo
								.getString("ProcessorType"), ""));
		String clockSpeed = StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("ClockSpeed"), "0");
		hw.setClockSpeed(Integer.valueOf(clockSpeed));
		String osInnerCore = StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("InstalledCore"), "0");
		hw.setInstalledCore(Integer.valueOf(osInnerCore));
		String siliconCount = StringUtil.checkIsNullReturnDefault(hardwareInfo
				.getString("siliconCount"), "0");
		hw.setSiliconCount(Integer.valueOf(siliconCount));

		int machId = hardwareInfo.getInt("machId");
		String hardId = hardwareInfo.getString("hwId");
		// An empty hwId means no hardware record exists yet. The raw JSON and both arrays go to
		// storeHardWareInfo, which builds the rows itself, and "success" is set without checking
		// its outcome.
		if (StringUtil.checkIsNull(hardId)) {
			storeHardWareInfo(hardwareInfo, l2Array, ipArray, machId,
					projectId);
			result.put("info", "success");
		} else {
			int hwId = Integer.valueOf(hardId);
			hw.setHardWareId(hwId);
			try {
				// Only an existing record reaches this point. IP and port rows are replaced only
				// when the main row update reports true; otherwise the result is "failure" and the
				// child rows are left as they are.
				boolean isUpdate = updateExtDao.updateHardWareInfo(hw);
				if (isUpdate) {
					// 更新IP信息
					boolean isDelIp = deleteExtDao.deleteIpInfo(hwId, 0);
					// As with remote connections, each child set is stored only when its delete
					// reports true, so a false delete keeps the old rows while "success" is still
					// returned.
					if (isDelIp) {
						storeIpInfo(ipArray, hwId, projectId);
					}
					// 更新端口信息
					boolean isDelL2 = deleteExtDao.deleteL2Info(hwId, 0);
					if (isDelL2) {
						storeL2Info(l2Array, hwId, projectId);
					}
					result.put("info", "success");
				} else {
					result.put("info", "failure");
				}
			} catch (Exception e) {
				log.debug("********" + e.getMessage());
				result.put("info", "failure");
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Expects "softInfo" and "softPatchInfo" in param. softId 0 selects insert, and any other
	 * value selects update of that record.
	 */
	public JSONObject updateSoftWareInfo(JSONObject param, String projectId)
			throws Exception {
		JSONObject result = new JSONObject();
		TestMachineModel tmm = new TestMachineModel();
		try {
			JSONObject jsonObj = (JSONObject) param.get("softInfo");// 软件信息表
			JSONArray spArray = JSONArray.fromObject(param.get("softPatchInfo"));// 软件补丁包信息
			SoftWareModel sw = new SoftWareModel();

			sw.setSoftType(StringUtil.checkIsNullReturnDefault(jsonObj
					.getString("softType"), ""));
			sw.setSoftName(StringUtil.checkIsNullReturnDefault(jsonObj
					.getString("softName"), ""));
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
			int softId = jsonObj.getInt("softId");
			int machId = jsonObj.getInt("machId");
			sw.setMachId(machId);
			sw.setSoftId(softId);
			// The insert returns the new record's id, and softId is reassigned to it so the patch
			// rows attach to the record just created.
			if (softId == 0) {
				// 入库
				softId = addExtdao.storeSoftWareInfo(sw, projectId);
				// 插入补丁包
				storeSoftPatchInfo(spArray, softId, projectId);

				result.put("info", "success");
			} else {
				// 更新信息
				boolean isUpdate = updateExtDao.updateSoftWareInfo(sw);
				if (isUpdate) {
					boolean isDel = deleteExtDao.deleteSoftPatchInfo(softId, 0);
					if (isDel) {
						storeSoftPatchInfo(spArray, softId, projectId);
					}
					result.put("info", "success");
				} else {
					result.put("info", "failure");
				}
			}
		} catch (Exception ex) {
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}
		return result;
	}

	/**
	 * Same insert-or-update flow as the software method, keyed on osId from "osInfo", with the
	 * patches coming from "osPatchInfo".
	 */
	public JSONObject updateSystemInfo(JSONObject param, String projectId)
			throws Exception {
		JSONObject result = new JSONObject();
		TestMachineModel tmm = new TestMachineModel();
		try {
			JSONObject osInfo = (JSONObject) param.get("osInfo");// OSINFO
			JSONArray osPatchArray = JSONArray.fromObject(param
					.get("osPatchInfo")); // 操作系统补丁包

			OperationSysModel os = new OperationSysModel();
			os.setOsType(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("osType"), ""));
			os.setHostName(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("hostName"), ""));
			os.setDispatch(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("dispatch"), ""));
			os.setDomainName(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("domainName"), ""));
			os.setCoreFrame(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("coreFrame"), ""));
			os.setCoreVersion(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("coreVersion"), ""));
			os.setCoreWidth(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("coreWidth"), ""));
			os.setLanguage(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("language"), ""));
			os
					.setOsManufacturer(StringUtil
							.checkIsNullReturnDefault(osInfo
									.getString("osManufacturer"), ""));
			os.setTimeZone(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("timeZone"), ""));
			os.setTypes(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("type"), ""));
			os.setOsCreatedLevel(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("osCreatedLevel"), ""));
			os.setOslevel(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("oslevel"), ""));
			os.setOsMainVersion(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("osMainVersion"), ""));
			os.setOSRevisor(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("osReviser"), ""));
			os.setPublish(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("publish"), ""));
			os.setVersionStr(StringUtil.checkIsNullReturnDefault(osInfo
					.getString("versionStr"), ""));
			int osId = osInfo.getInt("osId");
			int machId = osInfo.getInt("machId");
			os.setOsId(osId);
			os.setMachId(machId);
			if (osId == 0) {
				// 入库
				osId = addExtdao.storeOsInfo(os, projectId);
				// 插入补丁包
				storeOsPatchInfo(osPatchArray, osId, projectId);

				result.put("info", "success");
			} else {
				// 更新信息
				boolean isUpdate = updateExtDao.updateOsInfo(os);
				if (isUpdate) {
					// The delete-then-store of OS patches runs only after a successful main
					// update; a false delete skips the store but still reports "success".
					boolean isDel = deleteExtDao.deleteOsPatchInfo(osId, 0);
					if (isDel) {
						storeOsPatchInfo(osPatchArray, osId, projectId);
					}
					result.put("info", "success");
				} else {
					result.put("info", "failure");
				}
			}
		} catch (Exception ex) {
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}
		return result;
	}

	/**
	 * 删除软件信息对象
	 * 
	 * @param softId
	 *            软件信息ID
	 * @return
	 */
	public String deleteSoftInfo(int softId) {
		// message starts as "failure", so both a false patch delete and an exception return
		// "failure".
		String message = "failure";
		try {
			// Patch rows are removed first, and the software row is deleted only if that reports
			// true. The software delete's own result is not checked before "success" is set.
			boolean isDel = deleteExtDao.deleteSoftPatchInfo(softId, 0);
			if (isDel) {
				deleteExtDao.deleteSoftWareInfo(0, softId);
				message = "success";
			}
		} catch (Exception e) {
			message = "failure";
		}
		return message;
	}

	/**
	 * 删除操作系统对象
	 * 
	 * @param osId
	 *            ,操作系统id
	 * @return
	 */
	public String deleteSystemInfo(int osId) {
		// Same order as deleteSoftInfo: OS patch rows go first, then the OS row only when that
		// delete reports true.
		String message = "failure";
		try {
			boolean isDel = deleteExtDao.deleteOsPatchInfo(osId, 0);
			if (isDel) {
				deleteExtDao.deleteOsInfo(0, osId);
				message = "success";
			}
		} catch (Exception e) {
			message = "failure";
		}
		return message;
	}

	/**
	 * 查询资源组
	 * 
	 * @return List<Map>,Map里面是映射关系
	 */
	public List<Map> loadResourceGroup(){
		try{
		return rgExtDao.loadResourceGroup();
		}catch(Exception e){
			log.debug(e.getMessage());
		}
		// On any exception the error is logged at debug level only and null is returned, so
		// callers must handle null as well as an empty list.
		return null;
	}
}
