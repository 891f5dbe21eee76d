/*
 * Service for resource groups and the test machines assigned to them, working from JSON sent by
 * the page. A new group is stored first, because the id returned for it is needed to link each
 * submitted machine. Linking a machine sets that machine's resource-group field to the group id
 * and then stores a link row. An update snapshots the group's current machines, deletes their link
 * rows, resets each of those machines to "无", and then links the submitted list again. Errors are
 * caught here and turned into null, a partial list, or an "info" of "failure".
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.ResourceGroupModel;
import com.ralrivo.tc.model.ResourceMachineModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IMachineQueryExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineUpdateExtDao;
import com.ixvavex.testcenter.dao.inter.IResourceGroupExtDao;
import com.ixvavex.testcenter.service.inter.TcResourceGroupService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcResourceGroupImpl implements TcResourceGroupService {

	/**
	 * The DAOs are fetched from the factory singleton once, when the service object is built.
	 */
	private IResourceGroupExtDao rgExtDao = DAOFactroy.getInstance().getRgExtDao();
	private IMachineQueryExtDao machineDao = DAOFactroy.getInstance().getMachineExtQueryDao();
    private IMachineQueryExtDao queryExtDao = DAOFactroy.getInstance().getMachineExtQueryDao();
    private IMachineUpdateExtDao updateExtDao = DAOFactroy.getInstance().getMachineExtUpdateDao();
	
    Logger log  = Logger.getLogger(TcCaseServiceImpl.class);
	/**
	 * 加载所有资源组
	 */
	@Override
	public List<Map> queryAllResourceGroup(String name){
		// Any exception is printed and null is returned, so callers must handle null.
		try {
			return rgExtDao.queryAllResourceGroup(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 通过用户ID，获得其下的所有项目
	 */
	@Override
	public List queryProjectsByUserId(int userId) {
		// A SQLException becomes null, with no logging.
		try {
			return rgExtDao.queryProjectsByUserId(userId);
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Expects params to hold an "rgInfo" object and a "machine" array; text fields default to ""
	 * and team defaults to "0" through checkIsNullReturnDefault.
	 */
	@Override
	public JSONObject storeResourceGroupInfo(JSONObject params, String projectId) {
		JSONObject result = new JSONObject();
		int rgId = 0;
		ResourceGroupModel rgm = new ResourceGroupModel();
		try {
			JSONObject jsonObject = (JSONObject) params.get("rgInfo");
			JSONArray jsonArray = JSONArray.fromObject(params.get("machine"));
			rgm.setRgName(StringUtil.checkIsNullReturnDefault(jsonObject.getString("resourceGroup"), ""));
			rgm.setStartDate(StringUtil.checkIsNullReturnDefault(jsonObject.getString("begindate"), ""));
			rgm.setDeadLine(StringUtil.checkIsNullReturnDefault(jsonObject.getString("deadline"), ""));
			rgm.setIsExpired(StringUtil.checkIsNullReturnDefault(jsonObject.getString("isExperied"), ""));
			rgm.setRgDesc(StringUtil.checkIsNullReturnDefault(jsonObject.getString("rgDesc"), ""));
			String team = StringUtil.checkIsNullReturnDefault(jsonObject.getString("team"), "0");
			// A non-numeric team such as "abc" makes Integer.valueOf throw, and the caught
			// exception gives "failure" before anything is stored.
			rgm.setTeamId(Integer.valueOf(team));
			rgId = rgExtDao.storeResourceGroupInfo(rgm, projectId);
			// Errors for a single machine are caught inside storeResourceMachineInfo, so they do
			// not turn this result into "failure".
			storeResourceMachineInfo(jsonArray, rgId, projectId);
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}

		return result;
	}

	/**
	 * Returns a list holding one map, or an empty list if loading throws.
	 */
	@Override
	public List returnResourceGroupInfo(int rgId) {
		List list = new ArrayList();
		try {
			ResourceGroupModel rgm = rgExtDao.returnResourceGroupInfo(rgId);
			Map map = new HashMap();
			map.put("rgname", rgm.getRgName());
			map.put("startdate", rgm.getStartDate());
			map.put("deadline", rgm.getDeadLine());
			map.put("teamId", rgm.getTeamId());
			map.put("isExperied", rgm.getIsExpired());
			String rgDesc = rgm.getRgDesc();
			// The replace only runs when StringUtil.checkIsNull accepts the description; for
			// example "a<br>b" becomes "a\r\nb" for a multi-line text box.
			if(!StringUtil.checkIsNull(rgDesc))
				rgDesc = rgDesc.replaceAll("<br>", "\r\n");
			map.put("rgDesc", rgDesc);
			list.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one map per machine; with flag "resourceGroup", any machine whose name isMachineExist
	 * reports is skipped.
	 */
	@Override
	public List<Object> queryAllMachine(String flag) {
		List<Object> list = new ArrayList<Object>();
		try {				
			List<TestMachineModel> machList = machineDao.queryMachineList();
			// An empty machine list returns the new empty list straight away.
			if(machList.size() > 0){
				for (int i = 0; i < machList.size(); i++) {
					boolean isExist = false;
					
					if("resourceGroup".equals(flag)){//如果从资源组选择主机，需要控制已经分配过资源组的主机不再显示出来
						isExist = rgExtDao.isMachineExist(machList.get(i).getMachName());
						if(isExist)
							continue;
					}
					
					Map map = new HashMap();
					map.put("rg_machId", machList.get(i).getMachID());
					map.put("rg_machName", machList.get(i).getMachName());
					map.put("rg_name", machList.get(i).getResourceGroup());
					map.put("rg_owner", machList.get(i).getOwner());
					map.put("rg_operateState", machList.get(i).getOperateState());
					
					List<HardWareInfoModel> hwList = machineDao.queryHardWareList(machList.get(i).getMachID());
					// Each hardware entry overwrites rg_manu_type and rg_ip, so the last entry
					// wins, and a machine with no hardware rows gets neither key.
					for (int j = 0; j < hwList.size(); j++) {
						// Example: a "virtualMachine" whose manufacturer is "X" gives "虚拟机/X"; any
						// other type gives just "X".
						String machType = machList.get(i).getMachType();
						if("virtualMachine".equals(machType)){
							map.put("rg_manu_type", "虚拟机/"+hwList.get(j).getManufacturer());
						} else if("physicalMachine".equals(machType)){
							map.put("rg_manu_type", "物理机器/"+hwList.get(j).getManufacturer());
						}else{
							map.put("rg_manu_type", hwList.get(j).getManufacturer());
						}
						
						
						map.put("rg_ip", hwList.get(j).getIpAddr());
					}
					
					List<OperationSysModel> osList = machineDao.queryOSList(machList.get(i).getMachID());
					// As with hardware, only the last OS type is kept.
					for (int m = 0; m < osList.size(); m++) {
						map.put("rg_os", osList.get(m).getOsType());
					}
					
					list.add(map);
				}
			}else{
				return list;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns null on every path; its work is done through the DAO writes.
	 */
	public String storeResourceMachineInfo(JSONArray jsonArray, int rgId, String projectId){
		if(jsonArray != null){
			Iterator ite = jsonArray.iterator();
			while(ite.hasNext()){
				// This cast is outside the try block, so a non-object element throws up to the
				// caller, where storeResourceGroupInfo or updateResourceGroupInfo report it as
				// "failure".
				JSONObject jsonObj = (JSONObject) ite.next();
				ResourceMachineModel rmm = new ResourceMachineModel();
				
				// A missing machId defaults to "0", which is then used for the lookup.
				String machId = StringUtil.checkIsNullReturnDefault(jsonObj.getString("machId"), "0");
				
				// Each machine has its own try block, so one failure skips only that machine. The
				// machine record is updated before the link row is stored, so if storing the link
				// throws, the machine keeps the new group id.
				try {
			        TestMachineModel tmm = queryExtDao.returnMachineBaseInfo(Integer.valueOf(machId));
			        tmm.setMachID(Integer.valueOf(machId));
			        tmm.setResourceGroup(String.valueOf(rgId));
			        updateExtDao.updateMachineInfo(tmm);
				    rmm.setRgId(rgId);
				    rmm.setMachId(Integer.valueOf(machId));
				    rmm.setMachineName(StringUtil.
				    		checkIsNullReturnDefault(jsonObj.getString("machName"), ""));
				    rmm.setOsType(StringUtil.
				    		checkIsNullReturnDefault(jsonObj.getString("ostype"), ""));
				    rmm.setManufactureType(StringUtil.
				    		checkIsNullReturnDefault(jsonObj.getString("manu_type"), ""));
				    rmm.setOperateState(StringUtil.
				    		checkIsNullReturnDefault(jsonObj.getString("rg_operateState"), ""));
				    // The owner defaults to "0" and is stored as a string.
				    String owner = StringUtil.checkIsNullReturnDefault(jsonObj.getString("owner"), "0");
				    rmm.setOwnerId(owner);
					rgExtDao.storeRgMachineInfo(rmm, rgId, projectId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}else
			return null;
		
		return null;
	}

	@Override
	public List<Map> loadAllMachByRgID(int rgId) {
		try {
			return rgExtDao.loadAllMachByRgID(rgId);
		} catch (Exception e) {
			// Logs the failing rgId at debug level and returns null.
			log.debug("rgId----"+rgId, e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Needs rgInfo.rgId as an integer; if it is missing, getInt throws and the result is
	 * "failure".
	 */
	@Override
	public JSONObject updateResourceGroupInfo(JSONObject params, String projectId) {
		JSONObject result = new JSONObject();
		int rgId = 0;
		ResourceGroupModel rgm = new ResourceGroupModel();
		try {
			JSONObject jsonObject = (JSONObject) params.get("rgInfo");
			JSONArray jsonArray = JSONArray.fromObject(params.get("machine"));
			rgId = jsonObject.getInt("rgId");
			rgm.setRgId(rgId);
			rgm.setRgName(StringUtil.checkIsNullReturnDefault(jsonObject.getString("resourceGroup"), ""));
			rgm.setStartDate(StringUtil.checkIsNullReturnDefault(jsonObject.getString("begindate"), ""));
			rgm.setDeadLine(StringUtil.checkIsNullReturnDefault(jsonObject.getString("deadline"), ""));
			rgm.setIsExpired(StringUtil.checkIsNullReturnDefault(jsonObject.getString("isExperied"), ""));
			rgm.setRgDesc(StringUtil.checkIsNullReturnDefault(jsonObject.getString("rgDesc"), ""));
			String team = StringUtil.checkIsNullReturnDefault(jsonObject.getString("team"), "0");
			rgm.setTeamId(Integer.valueOf(team));				
			rgExtDao.updateResourceGroupInfo(rgm);
			// This snapshot must be read before the link rows are deleted, because it is the only
			// list of the machines whose group field has to be reset.
			List<Map> list = rgExtDao.loadAllMachByRgID(rgId);
			boolean isDelMachine = rgExtDao.delResoucrcMachineById(rgId);
			// If the delete reports false, old machines are not reset and the new list is not
			// stored, yet the result is still "success".
			if(isDelMachine){
				for(Iterator ite = list.iterator(); ite.hasNext();){
					Map map = (Map) ite.next();
					Object machId = map.get("machId");
					// The machId value from the row map is turned into a string and then parsed as
					// an integer.
					TestMachineModel tmm = queryExtDao.returnMachineBaseInfo(Integer.valueOf(machId.toString()));
					tmm.setMachID(Integer.valueOf(machId.toString()));
					tmm.setResourceGroup("无");//将该资源组原有的机器的该字段修改为无,后面再重新分配
					updateExtDao.updateMachineInfo(tmm);
				}
				
				storeResourceMachineInfo(jsonArray, rgId, projectId);
			}
			
			result.put("info", "success");
		} catch (Exception ex) {
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}

		return result;
	}
	
	/**
	 * 删除资源组及其下所有机器
	 */
	@Override
	public String deleteResourceInfo(int rgId) {
		try {
			boolean isDelResource = rgExtDao.deleteResourceInfo(rgId);
			if(isDelResource){
				rgExtDao.delResoucrcMachineById(rgId);
			}
			return "success";
		} catch (Exception e) {
			log.debug(e.getMessage());
			return "failure";
		}
				
	}

}
