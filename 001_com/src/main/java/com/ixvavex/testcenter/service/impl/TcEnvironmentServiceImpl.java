/*
 * Keeps test environments and the machines assigned to them through the DAO fields, and returns
 * JSON objects, maps or lists for the caller. Store and update read an "enInfo" object and a
 * "resource" array from the request parameters, check that the environment name is not already
 * taken, then save the environment and hand the machine rows to storeEnResourceInfo. Saving a
 * machine row, and releasing machines during update or delete, rewrites that machine's manage
 * state to the part before the first "/" plus "/" and today's date as yyyy-MM-dd, passing "0" as
 * the second argument. Update and delete stamp the existing machines before their rows are
 * removed; update then saves the new rows. Most methods catch exceptions and return "failure",
 * null or whatever they had collected so far.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.EnResourceDescModel;
import com.ralrivo.tc.model.RequestEnvironmentModel;
import com.ralrivo.tc.model.RequestResourceModel;
import com.ralrivo.tc.model.TestEnvironmentModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IEnvironmentExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineQueryExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineUpdateExtDao;
import com.ixvavex.testcenter.dao.inter.IRequestResourceExtDao;
import com.ixvavex.testcenter.service.inter.TcEnvironmentService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * The DAO fields are fetched from the DAOFactroy instance when the object is created and are
 * shared by every method.
 */
public class TcEnvironmentServiceImpl implements TcEnvironmentService{
	
	//数据库访问接口扩展类
	private IEnvironmentExtDao iEnExtDao = DAOFactroy.getInstance().getEnExtDao(); 
	//请求访问接口扩展类
	private IRequestResourceExtDao reqExtDao = DAOFactroy.getInstance().getReqExtDao();
	//机器更新接口扩展类
	private IMachineUpdateExtDao updateExtDao = DAOFactroy.getInstance().getMachineExtUpdateDao();
	
	//机器查询接口扩展类
	protected IMachineQueryExtDao queryExtDao = DAOFactroy.getInstance().getMachineExtQueryDao();
	
	//控制台日志对象
	Logger log = Logger.getLogger(TcCaseServiceImpl.class);

	/**
	 * 存储实验环境基本信息及机器信息
	 */
	@Override
	public JSONObject storeEnvironmentInfo(JSONObject params,String projectId) {		
		
		//返回对象
		JSONObject result = new JSONObject();
		//环境ID
		int enId=0;
		//实验环境对象
		TestEnvironmentModel tem  = new TestEnvironmentModel();
	
		// A missing "enInfo" object or a missing key makes a call below throw, which ends in
		// "failure". A non-numeric machine id in the resource array throws out of
		// storeEnResourceInfo after the environment is already stored, so that also reports
		// "failure".
		try {
			//从前台传递的参数集合中取出实验环境相关参数
			JSONObject jsonObject=(JSONObject)params.get("enInfo");
			//从前台传递的参数集合中取出机器信息相关参数
			JSONArray jsonArray = JSONArray.fromObject(params.get("resource"));
			//从jsonObject中取出EnName字段
			String enName=StringUtil.checkIsNullReturnDefault(jsonObject.getString("enName"), "");
			//封装实验环境名称
			tem.setEnName(enName);
			//封装实验环境描述
			tem.setEnDesc(StringUtil.checkIsNullReturnDefault(jsonObject.getString("enDesc"), ""));
			//封装实验环境简要信息
			tem.setEnSummary(StringUtil.checkIsNullReturnDefault(jsonObject.getString("ensummary"), ""));			
			//返回判断实验环境名称是否重复的值
			boolean isExist = iEnExtDao.isEnNameExist(enName);
			//如果实验环境名字重复
			if(isExist){
				//设置返回对象中的信息
				result.put("info","测试环境名称重复");
			}else{
				//保存从前台获取到的实验环境信息,并返回实验环境ID
				enId=iEnExtDao.storeEnvironmentInfo(tem,projectId);
				//保存从前台获取到的机器信息
				this.storeEnResourceInfo(jsonArray, enId,projectId);
				//设置返回对象中的信息
				result.put("info","success");
			}
			
		} catch (Exception ex) {
			//设置返回对象中的信息
			result.put("info","failure");
			//打印异常信息
			ex.printStackTrace();
			//将异常信息记录到日志
			this.log.error(ex.getMessage());
		}
		
		// The result holds "success", the duplicate-name message, or "failure". Errors in a single
		// machine row are caught inside storeEnResourceInfo, so "success" can still come back when
		// some rows were not saved.
		return result;
	}
	
	/**
	 * 更新实验环境基本信息及机器信息
	 */
	@Override
	public JSONObject updateEnvironmentInfo(JSONObject params,String projectId) {
		
		//返回的对象
		JSONObject result = new JSONObject();		
		//实验环境ID
		int enId=0;
		//实验环境实例对象
		TestEnvironmentModel tem  = new TestEnvironmentModel();
	
		// The stored record is loaded first so that the name check only runs when the name has
		// changed. Keeping the same name would otherwise match the environment's own record and be
		// refused as a duplicate.
		try {
			//从前台传递的参数集合中取出实验环境相关参数
			JSONObject jsonObject=(JSONObject)params.get("enInfo");
			//从前台传递的参数集合中取出机器信息相关参数
			JSONArray jsonArray = JSONArray.fromObject(params.get("resource"));
			//取出enId号
			enId=Integer.valueOf(jsonObject.getString("enId"));
			//取出enName
			String enName=StringUtil.checkIsNullReturnDefault(jsonObject.getString("enName"), "");
			//查询实验环境基本信息
			tem=iEnExtDao.returnEnviromentInfo(enId);
			//如果和他原来的实验环境名字不相同，则需要判断是否重名
			if(!enName.equals(tem.getEnName())){
				//判断实验环境名字是否重复
				boolean isExist = iEnExtDao.isEnNameExist(enName);
				//如果已经存在
				if(isExist){
					//设置返回对象信息
					result.put("info","测试环境名称重复");
					//返回对象
					return result;
				}
			}
			//封装实验环境ID
			tem.setEnId(enId);
			//封装实验环境名称
			tem.setEnName(enName);
			//封装实验环境描述
			tem.setEnDesc(StringUtil.checkIsNullReturnDefault(jsonObject.getString("enDesc"), ""));
			//封装实验环境简要信息
			tem.setEnSummary(StringUtil.checkIsNullReturnDefault(jsonObject.getString("ensummary"), ""));			
			//更新实验环境基本信息
			iEnExtDao.updateEnvironmentInfo(tem);
			//通过实验环境ID查询实验环境机器信息
			List<EnResourceDescModel>  list = iEnExtDao.queryEnResourceById(enId);
			//对实验环境机器信息进行循环遍历
			for (int i = 0; i < list.size(); i++) {
				//日期格式化对象
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				//通过机器ID查询机器基本信息对象
				TestMachineModel basetm  = queryExtDao.returnMachineBaseInfo(list.get(i).getMachId());
				//取出机器状态
				String oldState = basetm.getManageState();
				//如果机器状态中带有"/"后缀
				if(basetm.getManageState().split("/").length-1>0){
					//返回将机器状态以"/"进行分割之后的字符串数组
					String[] newStr = basetm.getManageState().split("/");
					//取出数组中的机器状态值
					oldState = newStr[0];
				}
				//更新机器状态信息(在机器管理状态后追加当前日期)
				updateExtDao.updateMachineState(list.get(i).getMachId(), "0", oldState.concat("/").concat(sdf.format(new Date())));
			}
			//通过实验环境ID删除实验环境机器信息
			boolean isDelEn=iEnExtDao.delEnResourceById(enId);
			//如果删除实验环境机器信息成功
			if(isDelEn){
				//保存从前台获取到的实验环境机器信息
				this.storeEnResourceInfo(jsonArray, enId,projectId);
			}
			//封装返回的实体信息
			result.put("info","success");
			
		} catch (Exception ex) {
			//封装返回的实体信息
			result.put("info","failure");
			//打印异常信息
			ex.printStackTrace();
			//将异常信息记录到日志
			this.log.error(ex.getMessage());
		}
		
		// A duplicate name returns early, before any write is made. Otherwise the order is: update
		// the base record, stamp the old machines, delete the old rows, and store the new rows
		// only if the delete returned true.
		return result;
	}
	
	/**
	 * 存储实验环境机器信息
	 */
	@Override
	public String storeEnResourceInfo(JSONArray jsonArray,int enId,String projectId) {
		//如果参数集合不为空
		if(jsonArray!=null){
			//返回对象的遍历器
			Iterator<JSONObject> ite=jsonArray.iterator();
			//循环遍历器
			while(ite.hasNext()){
				//返回遍历到的对象
				JSONObject jsonObj=ite.next();
				//实验环境机器信息
				EnResourceDescModel erm = new EnResourceDescModel();
				//取出机器ID
				String machineId = StringUtil.checkIsNullReturnDefault(jsonObj.getString("rg_Name"), "0");
				//转换成int型
				int machId = Integer.valueOf(machineId);
				//封装机器ID
			    erm.setMachId(machId);
			    //封装实验环境ID
			    erm.setEnId(enId);
			    //封装机器描述
			    erm.setDescName(StringUtil.checkIsNullReturnDefault(jsonObj.getString("rg_Name"), ""));
			    //封装数据库
			    erm.setDataName(StringUtil.checkIsNullReturnDefault(jsonObj.getString("dataName"), ""));
			    //封装操作系统
			    erm.setOsName(StringUtil.checkIsNullReturnDefault(jsonObj.getString("osName"), ""));
			    //封装应用服务器
			    erm.setServer(StringUtil.checkIsNullReturnDefault(jsonObj.getString("server"), ""));
			    //封装浏览器
			    erm.setBrowser(StringUtil.checkIsNullReturnDefault(jsonObj.getString("browser"), ""));
			    //封装适配器
			    erm.setAdapter(StringUtil.checkIsNullReturnDefault(jsonObj.getString("adapter"), ""));
			    //封装管理代理
			    erm.setManagerProxy(StringUtil.checkIsNullReturnDefault(jsonObj.getString("managerProxy"), ""));
			    //封装机器CPU个数
			    erm.setCpu(StringUtil.checkIsNullReturnDefault(jsonObj.getString("cpu"), "0"));
			    // Each row has its own try block, so a failure in one row is printed and the loop
			    // moves on to the next. The "rg_Name" value is parsed as the machine id and is
			    // also stored as the description text. A missing "rg_Name" falls back to "0".
			    try {
			    	//保存实验环境机器信息
			    	iEnExtDao.storeEnResourceInfo(erm,projectId);
			    	//日期格式化对象
			    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			    	//通过机器ID查询机器基本信息对象
					TestMachineModel basetm  = queryExtDao.returnMachineBaseInfo(machId);
					//取出机器状态
					String oldState = basetm.getManageState();
					//如果机器状态中带有"/"后缀
					if(basetm.getManageState().split("/").length-1>0){
						//返回将机器状态以"/"进行分割之后的字符串数组
						String[] newStr = basetm.getManageState().split("/");
						//取出数组中的机器状态值
						oldState = newStr[0];
					}
					//更新机器状态信息(在机器管理状态后追加当前日期)
					updateExtDao.updateMachineState(machId, "0", oldState.concat("/").concat(sdf.format(new Date())));
				} catch (Exception e) {
					// The exception is only printed, so the caller gets no sign that this row
					// failed.
					e.printStackTrace();
				}
			
			}
		}
		// Returns null in every case, whether rows were stored or not.
		return null;
	}
	
	/**
	 * 查询实验环境基础信息
	 */
	@Override
	public List returnEnviromentInfo(int enId) {
		//实验环境信息集合
		List list = new ArrayList();
		// The description comes back with each "<br>" turned into a line break. For example,
		// "a<br>b" becomes "a\r\nb".
		try {
			//实验环境实例对象
			TestEnvironmentModel tem  = iEnExtDao.returnEnviromentInfo(enId);
			//实验环境Map集合
			Map map = new HashMap();
			//向Map中添加实验环境名称
			map.put("en_name", tem.getEnName());
			//向Map中获取实验环境描述
			String enDesc=tem.getEnDesc();
			//判读enDesc信息是否为空
			if(!StringUtil.checkIsNull(enDesc)){
				//替换enDesc信息
				enDesc=enDesc.replaceAll("<br>","\r\n");
			}
			//向Map中添加实验环境描述
			map.put("en_desc", enDesc);
			//向Map中添加实验环境简要信息
			map.put("en_summary",tem.getEnSummary());
			//将封装完成的实验环境Map添加到实验环境集合中
			list.add(map);
		} catch (Exception e) {
			//打印异常信息
			e.printStackTrace();	
		}
		
		// The list holds exactly one map on success. It is empty if the lookup threw.
		return list;
	}

	/**
	 * 查询全部实验环境信息
	 */
	@Override
	public List<Map> queryAllEnvironment(String name) {
		// This overload returns null on any exception. The no-argument overload below has no try
		// block, so its exceptions reach the caller.
		try {
			//返回所有实验环境信息
			return iEnExtDao.queryAllEnvironment(name);
		} catch (Exception e) {
			//返回null
			return null;
		}
	}
	
	/**
	 * 查询全部实验环境信息
	 */
	@Override
	public List<Map> queryAllEnvironment() {
		//返回所有实验环境信息列表
		List<Map> enlist=new ArrayList();
		//返回所有实验环境集合信息
		List<TestEnvironmentModel> list=iEnExtDao.queryEnvironmentList();
		//遍历数据
		for (int i = 0; i < list.size(); i++) {
			//实验环境基本信息
			Map map = new HashMap();
			//添加实验环境ID
			map.put("en_Id",list.get(i).getEnId());
			//添加实验环境名称
			map.put("en_name",list.get(i).getEnName());
			//添加实验环境描述
			map.put("en_desc", list.get(i).getEnDesc());
			//添加到所有实验环境列表中
			enlist.add(map);
		}
		//返回所有实验环境信息
		return enlist;
	}
	
	/**
	 * 通过实验环境ID查询实验环境机器信息
	 */
	@Override
	public List<Map> queryEnResourceById(String enId) {
		//实验环境机器信息列表
		List<Map> endescList=new ArrayList();
		//将传入参数以','->拆分
		String[] id = enId.split(",");
		//循环遍历
		for (int i = 0; i < id.length; i++) {
			//如果id中的第i个数不为空
			if(!"".equals(id[i])){
				//实验环境机器列表
				List<EnResourceDescModel> list=null; 
				// The input is split on commas and empty pieces are skipped. For example, "3,,5"
				// queries environments 3 and 5. A non-numeric piece, or a failed machine lookup,
				// is caught here, so the rest of that id's rows are skipped but the other ids are
				// still read. "rg_id" carries the machine id and "rg_Name" the machine name looked
				// up for it, which differs from what storeEnResourceInfo reads from "rg_Name".
				try {
					//通过实验环境ID查询实验环境机器信息
					list=iEnExtDao.queryEnResourceById(Integer.valueOf(id[i]));
					//循环遍历
					for (int j = 0; j < list.size(); j++) {
						//实验环境机器基本信息
						Map map = new HashMap();
						//添加实验环境ID
						map.put("en_id", list.get(j).getEnId());
						//通过机器ID查询机器信息
						TestMachineModel basetm  = queryExtDao.returnMachineBaseInfo(list.get(j).getMachId());
						//取出机器名称
						String machName = basetm.getMachName();
						//添加机器号
						map.put("rg_id", list.get(j).getMachId());
						//添加机器名称
						map.put("rg_Name", machName);
						//添加数据库名称
						map.put("dataName", list.get(j).getDataName());
						//添加操作系统
						map.put("osName", list.get(j).getOsName());
						//添加应用服务器
						map.put("server", list.get(j).getServer());
						//添加浏览器
						map.put("browser", list.get(j).getBrowser());
						//添加适配器
						map.put("adapter", list.get(j).getAdapter());
						//添加CPU个数
						map.put("cpu", list.get(j).getCpu());
						//添加管理代理
						map.put("managerProxy", list.get(j).getManagerProxy());
						//将实验环境机器基本信息添加到列表中
						endescList.add(map);
					}
					
				} catch (Exception e) {
					//打印异常信息
					e.printStackTrace();
				}
				
			}
		}
		//返回实验环境机器列表
		return endescList;
	}
	
	/**
	 * 删除实验环境基本信息
	 */
	@Override
	public String deleteEnvironInfo(int enId) {
		
		// Machines are stamped first because they are found through the environment's rows, which
		// are removed below. Those rows are deleted only when deleting the environment itself
		// returned true.
		try {
			//返回成功标志
			String msg="";
			//查询实验环境机器信息列表
			List<EnResourceDescModel> list = iEnExtDao.queryEnResourceById(enId);
			//遍历实验环境机器信息列表
			for (int i = 0; i < list.size(); i++) {
				//日期格式化对象
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				//通过机器ID查询机器基本信息对象
				TestMachineModel basetm  = queryExtDao.returnMachineBaseInfo(list.get(i).getMachId());	
				//取出机器状态
				String oldState = basetm.getManageState();
				//如果机器状态中带有"/"后缀
				if(basetm.getManageState().split("/").length-1>0){
					//返回将机器状态以"/"进行分割之后的字符串数组
					String[] newStr = basetm.getManageState().split("/");
					//取出数组中的机器状态值
					oldState = newStr[0];
				}
				//更新机器状态信息(在机器管理状态后追加当前日期)
				updateExtDao.updateMachineState(list.get(i).getMachId(), "0", oldState.concat("/").concat(sdf.format(new Date())));
			}
			//删除实验环境基本统计信息
			boolean isDelEn=iEnExtDao.deleteEnvironInfo(enId);
			//如果删除成功
			if(isDelEn){
				//删除实验环境机器信息
				iEnExtDao.delEnResourceById(enId);
			}
			//赋值为删除成功
			msg="success";
			
			// "success" is returned whenever nothing threw, even if the delete returned false.
			// Exceptions are logged only at debug level.
			return msg;
		} catch (Exception e) {
			//将异常信息记录到日志(Debug模式)
			log.debug(e.getMessage());
			//删除失败
			return "failure";
		}
	}
	
	/**
	 * 加载机器历史
	 */
	@Override
	public List<Map> loadMachHistory(String machName){
		
		//加载机器历史集合
		List<Map> list = new ArrayList();
		//机器信息集合
		List<TestMachineModel> machList = null;
		
		// Each machine gives either one row per request found for it, with state "预约:" plus the
		// request name and its start and end dates, or one row with an empty reqTime and state
		// "共享" when the operate state is 1, or "空闲" otherwise. The choice between the two depends
		// on isMachineExist.
		try {	
			//查询全部机器信息
			machList = queryExtDao.queryMachineList();
			//如果传递的机器名称不为空
			if(!StringUtil.checkIsNull(machName)){
				// A non-empty name replaces the full list with the filtered one, so the full query
				// just above is not used in that case.
				machList = queryExtDao.queryMachineListByName(machName);
			}	
			//机器存在标志
			boolean isMachExist = false;
			//循环遍历machList中的对象
			for (int i = 0; i < machList.size(); i++) {
				//机器ID
				int machId = machList.get(i).getMachID();
				//查询机器请求列表
				List<RequestResourceModel> reqList = reqExtDao.queryReqResourceById(0, machId);
				//返回判读机器是否存在的布尔值
				isMachExist = reqExtDao.isMachineExist(machId);
				//如果机器存在
				if(isMachExist){
					//循环遍历机器请求列表
					for (int n = 0; n < reqList.size(); n++) {
						//机器请求列表Map
						Map reqMap=new HashMap();
						//通过机器ID查询机器信息
						TestMachineModel tmm=queryExtDao.returnMachineBaseInfo(machId);
						//添加机器名称
						reqMap.put("machName",tmm.getMachName());
						//取出请求
						int reqId = reqList.get(n).getReqId();
						//通过机器请求ID查询机器请求信息
						RequestEnvironmentModel rem = reqExtDao.returnRequestInfo(reqId);
						//添加机器状态
						reqMap.put("state", "预约:"+rem.getRequestName());
						//添加机器请求开始日期
						reqMap.put("startTime", rem.getReqStartDate());
						//添加机器请求结束日期
						reqMap.put("reqTime",rem.getReqEndDate());
						//将封装完成的机器请求列表添加到机器请求集合中
						list.add(reqMap);
					}
				}else{
					//初始化Map
					Map map = new HashMap();
					//添加机器名称
					map.put("machName", machList.get(i).getMachName());
					//取出机器操作状态
					int operate = Integer.valueOf(machList.get(i).getOperateState());
					//添加机器请求时间
					map.put("reqTime","");
					//如果机器操作状态为1
					if(operate==1){
						//添加机器请求状态共享
						map.put("state", "共享");
					}else{
						//添加机器请求状态空闲
						map.put("state", "空闲");
					}
					//将机器Map放入机器状态集合中
					list.add(map);
				}
			}
			//返回机器状态集合的信息
			return	list;
		} catch (Exception e) {
			//打印异常信息
			e.printStackTrace();
		}
		// Reached only after an exception, and returns whatever rows were collected before it.
		return list;
	}
}
