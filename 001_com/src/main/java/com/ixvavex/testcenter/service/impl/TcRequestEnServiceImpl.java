/*
 * Turns reservation records from the DAOs into maps and JSON results, and keeps machine states in
 * step with reservations. Reads go through reqExtDao and queryExtDao. Writes store or update the
 * request row, then its resource rows, then set each machine's state through updateExtDao: "2"
 * when it is reserved, "0" when it is released, each time with a manage-state text of the form
 * prefix/yyyy-MM-dd. Form dates arrive as yyyy-MM-dd and get STARTTIME or ENDTIME appended, so
 * isExpired and judgeFreeTime can parse them with "yyyy-MM-dd HH:mm:ss". Listing requests deletes
 * those whose end date has passed, so that read also changes data.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.RequestEnvironmentModel;
import com.ralrivo.tc.model.RequestResourceModel;
import com.ralrivo.tc.model.TestEnvironmentModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IMachineQueryExtDao;
import com.ixvavex.testcenter.dao.inter.IMachineUpdateExtDao;
import com.ixvavex.testcenter.dao.inter.IRequestResourceExtDao;
import com.ixvavex.testcenter.service.inter.TcRequestEnService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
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
 * 功能描述：预约相关业务实现类 
 */ 

public class TcRequestEnServiceImpl implements TcRequestEnService {
    //声明需要实例化的接口 
	private IRequestResourceExtDao reqExtDao = DAOFactroy.getInstance().getReqExtDao();	
	/**
	 * Every machine-state write in this class goes through this DAO, using state "2" for reserved
	 * and "0" for released.
	 */
	private IMachineUpdateExtDao updateExtDao = DAOFactroy.getInstance().getMachineExtUpdateDao();
	/**
	 * Used to read a machine's base info: its name for display, and its manage state before that
	 * state is rewritten.
	 */
	protected IMachineQueryExtDao queryExtDao = DAOFactroy.getInstance().getMachineExtQueryDao();
	//日志对象
    Logger log = Logger.getLogger(TcRequestEnServiceImpl.class);
    /**
     * 开始时间
     */
    private final static String STARTTIME = " 00:00:00";
    /**
     * 结束时间
     */
    private final static String ENDTIME = " 23:59:59";
    /**
     * 查询所有环境
     * @return list 所有环境
     * 
     */
	public List<Map> queryAllEnvironment(){
		// Each environment becomes a map with the keys en_Id, en_name and en_desc.
		List<Map> enlist = new ArrayList<Map>();
		List<TestEnvironmentModel> list = this.reqExtDao.queryEnvironmentList();
		for(int i=0;i<list.size();i++){
			Map map = new HashMap();
			map.put("en_Id", list.get(i).getEnId());
			map.put("en_name", list.get(i).getEnName());
			String enDesc = list.get(i).getEnDesc();
			// Stored <br> tags become CRLF so the description shows as plain text lines; values
			// flagged by StringUtil.checkIsNull are put as they are.
			if(!StringUtil.checkIsNull(enDesc)){
				enDesc = enDesc.replaceAll("<br>", "\r\n");
			}
			map.put("en_desc", enDesc);
			enlist.add(map);
		}
		return enlist;
	}
	/**
	 * 查询所有的预约信息（结束日期已过的预约会被删除） 
	 * @param name 预约人
	 * @return List<Map>
	 * 
	 */
	public List<Map> queryAllRequestList(String name){
		try{
			// The name filters by requestor; judgeFreeTime passes "" to this same DAO call.
			List<RequestEnvironmentModel> reqList = this.reqExtDao.queryAllRequestTree(name);
			List<Map> list = new ArrayList<Map>();
			for(int i=0;i<reqList.size();i++){
				int id = reqList.get(i).getReqId();
				String endDate = reqList.get(i).getReqEndDate();
				if(!StringUtil.checkIsNull(endDate)){
					// A deadline stored as "D 23:59:59" counts as expired only once the clock
					// passes the end of day D.
					if(isExpired(endDate)){
						//删除预约信息
						this.deleteRequestInfo(id);
						// The request has just been deleted, so it is left out of the returned
						// list.
						continue;
					}
				}
				
				Map map = new HashMap();
				map.put("id", id);
				// Every entry is flagged as a leaf, so the list is flat with no child nodes.
				map.put("leaf", true);
				String responseTime = reqList.get(i).getResponseTime();
				// The name is escaped because it is placed inside span markup. Without this, a
				// name containing < or & would be read as HTML. For example, a<b becomes a&lt;b.
				String requestName = escapeHtml(reqList.get(i).getRequestName());
				if(!StringUtil.checkIsNull(responseTime)){
					// A response time that has passed shows the name in red with the (已过期) suffix;
					// a missing or future one shows it in green.
					if(isExpired(responseTime)){
						map.put("text", "<span style='color:red;'>".concat(requestName+"(已过期)").concat("</span>"));
					}else{
						map.put("text", "<span style='color:green;'>".concat(requestName).concat("</span>"));
					}
				}else{
					map.put("text", "<span style='color:green;'>".concat(requestName).concat("</span>"));
				}
				list.add(map);
			}
			return list;
		}catch(Exception e){
			// Any exception, including one raised while deleting an expired request, yields null
			// rather than a partial list, so callers must handle null.
			return null;
		}
	}
	
	/**
	 * 根据预约单号查询预约资源信息
	 * @param reqId 预约单号
	 * @return List<Map<String,String>>
	 * 
	 */
	public List<Map> queryReqResourceById(String reqId){
		  List<Map> reqDescList = new ArrayList<Map>();
	       // The ids are comma separated and empty pieces are skipped; for example, "3,,7" queries
	       // 3 and then 7.
	       String[] id = reqId.split(",");
	       for(int i=0;i<id.length;i++){
	            if (!"".equals(id[i])) {
	                 List<RequestResourceModel> list = null;
	                try {
	                    list = reqExtDao.queryReqResourceById(Integer.valueOf(id[i]), 0);
	                    for(int j=0;j<list.size();j++){
	                    	 Map map=new HashMap();
	                    	 // Each resource row needs one machine lookup for its display name.
	                    	 TestMachineModel tmm=this.queryExtDao.returnMachineBaseInfo(list.get(j).getMachId());
	 				        String machineName=tmm.getMachName();
	                    	map.put("rg_id", list.get(j).getMachId());
		                    map.put("rg_Name", machineName);
		                    map.put("dataName", list.get(j).getDataName());
		                    map.put("osName", list.get(j).getOsName());
		                    map.put("server", list.get(j).getServer());
		                    map.put("browser", list.get(j).getBrowser());
		                    map.put("adapter", list.get(j).getAdapter());
		                    map.put("cpu", list.get(j).getCpu());
		                    map.put("managerProxy", list.get(j).getManagerProxy());
	                    	reqDescList.add(map);
	                    }
	                } catch (Exception e) {
	                	// An error stops only the current id: rows already added stay in the list
	                	// and the loop goes on to the next id.
	                	e.printStackTrace();
	                }
	            }
	       }
	       return reqDescList;
	}
	/**
	 * 根据预约单号查询预约、资源信息
	 * @param reqId 预约单号
	 * @return List
	 */
	public List returnRequestInfo(int reqId){
		 	// The list holds at most one map; on any error it comes back empty.
		 	List list=new ArrayList();
		 	try {
				RequestEnvironmentModel rem=this.reqExtDao.returnRequestInfo(reqId);
			    Map map=new HashMap();
				map.put("reqName", rem.getRequestName());
				map.put("founder", rem.getRequestor());
				map.put("allocated", rem.getAppointStatus());
				String resourceDesc=rem.getRequestDesc();
				if(!StringUtil.checkIsNull(resourceDesc)){
				   resourceDesc=resourceDesc.replaceAll("<br>", "\r\n");
				}
				map.put("reqDesc", resourceDesc);
				String responseTime=StringUtil.checkIsNullReturnDefault(rem.getResponseTime(), "");
				map.put("draft", rem.getRequestState());
				// Only the first 10 characters are kept, so "yyyy-MM-dd 23:59:59" becomes
				// "yyyy-MM-dd", undoing the suffix that storeRequestInfo appends. The key
				// "reponseTime" matches the form field read on save.
				map.put("reponseTime", StringUtil.checkIsNull(responseTime) ? responseTime : responseTime.substring(0, 10));
				map.put("priority", rem.getReqPriority());
				String startDate=rem.getReqStartDate();
				String endDate=rem.getReqEndDate();
				
				// The start and end dates are trimmed to their date part in the same way.
				if(!StringUtil.checkIsNull(startDate)){
				    startDate=startDate.substring(0, 10);
				}
				if(!StringUtil.checkIsNull(endDate)){
				    endDate=endDate.substring(0, 10);
				}
				map.put("beginDate",startDate);
				map.put("deadline", endDate);
				String comment=rem.getReqComment();
				if(!StringUtil.checkIsNull(comment)){
				   comment=comment.replaceAll("<br>", "\r\n");
				}
				map.put("comment",comment);
				list.add(map);
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
		return list;
	}
	/**
	 * 保存预约基本信息
	 * @param params
	 * @param projectId
	 * @return JSONObject
	 */
	public JSONObject storeRequestInfo(JSONObject params,String projectId){
		// The "info" value ends up as a free-time message, "success" or "failure".
		JSONObject result=new JSONObject();
		int reqId=0;
		RequestEnvironmentModel rem=new RequestEnvironmentModel();
		try {
			//表单数据
			JSONObject jsonObject=(JSONObject)params.get("reqInfo");
			//预定资源数据
			JSONArray jsonArray=JSONArray.fromObject(params.get("resource"));
				
			rem.setRequestName(StringUtil.checkIsNullReturnDefault(jsonObject.getString("reqName"), ""));
			rem.setRequestor(StringUtil.checkIsNullReturnDefault(jsonObject.getString("founder"), ""));
			rem.setAppointStatus(StringUtil.checkIsNullReturnDefault(jsonObject.getString("allocated"), ""));
			rem.setRequestDesc(StringUtil.checkIsNullReturnDefault(jsonObject.getString("orderDesc"), ""));
			rem.setRequestState(StringUtil.checkIsNullReturnDefault(jsonObject.getString("draft"), ""));
			String responseTime=StringUtil.checkIsNullReturnDefault(jsonObject.getString("reponseTime"), "");
			if(!StringUtil.checkIsNull(responseTime)){
				// ENDTIME makes the day inclusive and gives the full pattern that isExpired
				// parses.
				responseTime=responseTime.concat(ENDTIME);
			}
			String startDate=StringUtil.checkIsNullReturnDefault(jsonObject.getString("begindate"), "");
			if(!StringUtil.checkIsNull(startDate)){
				// A start date covers the whole day, from 00:00:00.
				startDate=startDate.concat(STARTTIME);
			}
			String endLine=StringUtil.checkIsNullReturnDefault(jsonObject.getString("deadline"), "");
			if(!StringUtil.checkIsNull(endLine)){
				endLine=endLine.concat(ENDTIME);
			}
			rem.setResponseTime(responseTime);
			rem.setReqStartDate(startDate);
			rem.setReqEndDate(endLine);
			rem.setReqPriority(StringUtil.checkIsNullReturnDefault(jsonObject.getString("priority"), ""));
			rem.setReqComment(StringUtil.checkIsNullReturnDefault(jsonObject.getString("comment"), ""));
			//判断设备的空闲时间
			String freeInfo="";
			if(jsonArray!=null){
				freeInfo=judgeFreeTime(jsonArray,startDate);
			}
			// A non-empty message means a chosen machine is busy; the method returns early and
			// nothing is stored.
			if(!"".equals(freeInfo)){
				result.put("info", freeInfo);
				return result;
			}
			//保存请求信息
			reqId=reqExtDao.storeRequestInfo(rem,projectId);
			//保存成功后执行
			if(reqId>0){
				//保存预约资源信息
				storeReuqestResourceInfo(jsonArray,reqId,projectId);
				// Failures on single resources are caught inside storeReuqestResourceInfo, so
				// "success" does not prove that every resource row was saved.
				result.put("info", "success");
			}else{
				result.put("info", "failure");
			}
			
		} catch (Exception ex) {
			result.put("info", "failure");
			log.error(ex.getMessage());
		}
		return result;
	}
	/**
	 * 保存预约资源信息
	 * @param jsonArray JSON数组
	 * @param reqId 
	 * @param projectId 
	 * @return String
	 */
	public String storeReuqestResourceInfo(JSONArray jsonArray,int reqId,String projectId){
		// The method always returns null. Each item's rg_Name carries the machine id, which is
		// parsed as an int (defaulting to "0") and is also saved as the description name.
		if(jsonArray!=null){
			Iterator<JSONObject> it=jsonArray.iterator();
			while(it.hasNext()){
				JSONObject jsonObj=it.next();
				RequestResourceModel rrm=new RequestResourceModel();
				String machineId=StringUtil.checkIsNullReturnDefault(jsonObj.getString("rg_Name"), "0");
				// A non-numeric rg_Name throws here, outside the try, which ends the loop for the
				// remaining items; both callers catch it and report "failure".
				int machId=Integer.valueOf(machineId);
				rrm.setMachId(machId);
				rrm.setReqId(reqId);
				rrm.setDescName(StringUtil.checkIsNullReturnDefault(jsonObj.getString("rg_Name"),""));
				rrm.setDataName(StringUtil.checkIsNullReturnDefault(jsonObj.getString("dataName"), ""));
				rrm.setOsName(StringUtil.checkIsNullReturnDefault(jsonObj.getString("osName"), ""));
				rrm.setServer(StringUtil.checkIsNullReturnDefault(jsonObj.getString("server"), ""));
				rrm.setBrowser(StringUtil.checkIsNullReturnDefault(jsonObj.getString("browser"), ""));
				rrm.setAdapter(StringUtil.checkIsNullReturnDefault(jsonObj.getString("adapter"), ""));
				rrm.setManagerProxy(StringUtil.checkIsNullReturnDefault(jsonObj.getString("managerProxy"), ""));
				rrm.setCpu(StringUtil.checkIsNullReturnDefault(jsonObj.getString("cpu"), "0"));
				try {
					//保存预约资源信息
					reqExtDao.storeReqResourceInfo(rrm,projectId);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    TestMachineModel baseInfo=this.queryExtDao.returnMachineBaseInfo(machId);
                    String manageState=baseInfo.getManageState();
                    // Only the text before the first slash is kept. For example, "A/old" becomes
                    // "A" and is then written as "A/<today>". A slash at index 0 leaves the text
                    // unchanged.
                    if(manageState.indexOf("/")>0){
                   	 manageState=manageState.substring(0, manageState.indexOf("/"));
                    }
					// State "2" marks the machine as reserved by this request.
					updateExtDao.updateMachineState(machId, "2",manageState.concat("/").concat(sdf.format(new Date())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * 更新预约基本信息
	 * @param params
	 * @param projectId
	 * @return JSONObject
	 */
	public JSONObject updateRequestInfo(JSONObject params,String projectId){
		// Steps in order: update the request row, release its old machines, delete its resource
		// rows, then either cancel or store the new resources.
		JSONObject result=new JSONObject();
		int reqId=0;
		RequestEnvironmentModel rem=new RequestEnvironmentModel();
		try {
			//表单数据
			JSONObject jsonObject=(JSONObject)params.get("reqInfo");
			//预定资源数据
			JSONArray jsonArray=JSONArray.fromObject(params.get("resource"));
			reqId=Integer.valueOf(jsonObject.getString("reqId"));
			rem.setReqId(reqId);
			rem.setRequestName(StringUtil.checkIsNullReturnDefault(jsonObject.getString("reqName"), ""));
			rem.setRequestor(StringUtil.checkIsNullReturnDefault(jsonObject.getString("founder"), ""));
			rem.setAppointStatus(StringUtil.checkIsNullReturnDefault(jsonObject.getString("allocated"), ""));
			rem.setRequestDesc(StringUtil.checkIsNullReturnDefault(jsonObject.getString("orderDesc"), ""));
			// The draft state defaults to "0" here, but to "" in storeRequestInfo.
			String machineState=StringUtil.checkIsNullReturnDefault(jsonObject.getString("draft"),"0");//草稿状态
			String responseTime=StringUtil.checkIsNullReturnDefault(jsonObject.getString("reponseTime"), "");
			if(!StringUtil.checkIsNull(responseTime)){
				responseTime=responseTime.concat(ENDTIME);
			}
			String startDate=StringUtil.checkIsNullReturnDefault(jsonObject.getString("begindate"), "");
			if(!StringUtil.checkIsNull(startDate)){
				startDate=startDate.concat(STARTTIME);
			}
			String endLine=StringUtil.checkIsNullReturnDefault(jsonObject.getString("deadline"), "");
			if(!StringUtil.checkIsNull(endLine)){
				endLine=endLine.concat(ENDTIME);
			}
			rem.setResponseTime(responseTime);
			rem.setReqStartDate(startDate);
			rem.setReqEndDate(endLine);
			rem.setRequestState(machineState);
			rem.setReqPriority(StringUtil.checkIsNullReturnDefault(jsonObject.getString("priority"), ""));
			rem.setReqComment(StringUtil.checkIsNullReturnDefault(jsonObject.getString("comment"), ""));
			//更新预约基本信息
			reqExtDao.updateRequestInfo(rem);
			//修改前的预约资源
			List<RequestResourceModel> list=reqExtDao.queryReqResourceById(reqId, 0);
			//将修改前预约资源的机器状态置为0
			for(int i=0;i<list.size();i++){
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                 TestMachineModel baseInfo=this.queryExtDao.returnMachineBaseInfo(list.get(i).getMachId());
                 String manageState=baseInfo.getManageState();
                 if(manageState.indexOf("/")>0){
                	 manageState=manageState.substring(0, manageState.indexOf("/"));
                 }
				 updateExtDao.updateMachineState(list.get(i).getMachId(), "0", manageState.concat("/").concat(sdf.format(new Date())));
			}
			// Read again before the delete, so it holds the same rows as list; after the delete
			// there would be nothing left to read.
			List<RequestResourceModel> rgList=reqExtDao.queryReqResourceById(reqId,0);
			//删除该预约单对应的预约资源信息
			boolean isDelEn=reqExtDao.delReqResourceById(reqId);
			//若预约状态为cancle，则将所选机器的状态置为0
			if("cancle".equals(machineState)){
				if(jsonArray!=null){
					Iterator<JSONObject> it=jsonArray.iterator();
					while(it.hasNext()){
						JSONObject jsonObj=it.next();
						String machineId=StringUtil.checkIsNullReturnDefault(jsonObj.getString("rg_Name"), "0");
						int machId=Integer.valueOf(machineId);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		                TestMachineModel baseInfo=this.queryExtDao.returnMachineBaseInfo(machId);
		                String manageState=baseInfo.getManageState();
		                if(manageState.indexOf("/")>0){
		                	 manageState=manageState.substring(0, manageState.indexOf("/"));
		                }
						updateExtDao.updateMachineState(machId, "0",manageState.concat("/").concat(sdf.format(new Date())));
					}
				}
				result.put("info", "成功取消预约资源");
				return result;
			}
			// New resources are stored only when the delete reports true; otherwise the method
			// still reports "success" without storing them.
			if(isDelEn){
				//改变原预约资源的机器状态
				for(int i=0;i<rgList.size();i++){
					 int machId=rgList.get(i).getMachId();
					//改变机器的状态恢复原来的状态
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					TestMachineModel baseInfo=this.queryExtDao.returnMachineBaseInfo(machId);
					String manageState=baseInfo.getManageState();
					String[] stateArray={};
	                // When splitting on "/" gives more than one part, only the first part is kept;
	                // for example, "A/x" becomes "A".
	                if(baseInfo.getManageState().split("/").length-1>0){
	                	stateArray=baseInfo.getManageState().split("/");
	                	manageState=stateArray[0];
	                }
	                updateExtDao.updateMachineState(machId, "0", manageState.concat("/").concat(sdf.format(new Date())));
				}
				//存放新选中的资源信息
				storeReuqestResourceInfo(jsonArray,reqId,projectId);
			}
			result.put("info", "success");
		} catch (Exception ex) {
			// Any exception, including a failed machine lookup, reports "failure", but DAO writes
			// made before it are not rolled back here.
			result.put("info", "failure");
			ex.printStackTrace();
			log.error(ex.getMessage());
		}
		
		return result;
	}
	/**
	 * 删除预约基本信息
	 * @param reqId 预约单号
	 * @return String
	 */
	public String deleteRequestInfo(int reqId){
		try {
			// Only the request row is deleted here, so the resource rows read next are still
			// present.
			boolean isDel=reqExtDao.deleteRequestInfo(reqId);
			//预约资源的设备
			 List<RequestResourceModel> list=reqExtDao.queryReqResourceById(reqId, 0);
			// If the request row was not deleted, the method reports "success" without touching
			// resources or machines.
			if(isDel){
				boolean isDelRg=reqExtDao.delReqResourceById(reqId);
				// Machines are set back to "0" only when the resource delete reports true.
				if(isDelRg){
					for(int i=0;i<list.size();i++){
						 int machId=list.get(i).getMachId();
						//改变机器的状态恢复原来的状态
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						TestMachineModel baseInfo=this.queryExtDao.returnMachineBaseInfo(machId);
						String manageState=baseInfo.getManageState();
						String[] stateArray={};
		                if(baseInfo.getManageState().split("/").length-1>0){
		                	stateArray=baseInfo.getManageState().split("/");
		                	manageState=stateArray[0];
		                }
		                updateExtDao.updateMachineState(machId, "0",manageState.concat("/").concat(sdf.format(new Date())));
					}
					return "success";
				}
			}else{
				return "success";
			}
		} catch (Exception e) {
			// An error is logged at debug level and reported as "failure"; every other path
			// returns "success".
			log.debug(e.getMessage());
			return "failure";
		}
		return "success";
	}
	/**
	 * 取得所有可用的项目用户
	 * @return 所有可用的项目用户
	 */
	public List<Map> loadProjUsersAvaliable() {
        // A SQLException leaves the result as null.
        List<Map> list = null;
        try {
            list = reqExtDao.loadProjUsersAvaliable();
        } catch (SQLException e) {
        }
        return list;
    }
	/**
	 * 判断设备的空闲时间在预约的前提下
	 * @param jsonArray JSONArray
	 * @param startTime  预约的开始时间
	 * @return String
	 */
	private String judgeFreeTime(JSONArray jsonArray,String startTime){
		// Returns "" when the machines are free; otherwise it returns a message naming the start
		// time.
		String message="";
		boolean isBusy=false;
		if(jsonArray!=null){
			Iterator<JSONObject> it=jsonArray.iterator();
			// The loop stops at the first machine for which isMachineExist returns false, so
			// isBusy holds the result for the last machine checked. An exception leaves isBusy at
			// its previous value. An empty array gives "".
			while(it.hasNext()){
				JSONObject jsonObj=it.next();
				String machineId=StringUtil.checkIsNullReturnDefault(jsonObj.getString("rg_Name"), "0");
				int machId=Integer.valueOf(machineId);
				try {
					isBusy=reqExtDao.isMachineExist(machId);
					if(!isBusy){
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		if(isBusy){
		   try {
				// Scans every request, because "" does not filter by requestor.
				List<RequestEnvironmentModel> list=this.reqExtDao.queryAllRequestTree("");
				for(int i=0;i<list.size();i++){
					
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startDate=list.get(i).getReqEndDate();
					// The stored end "D2 23:59:59" gets " 00:00:00" appended, but DateFormat.parse
					// stops after the pattern and ignores the trailing text, so it still reads as
					// D2 23:59:59. startTime already ends in STARTTIME, so it reads as D1
					// 00:00:00. Any request ending on or after D1 counts as overlapping.
					boolean isExpired=df.parse(String.valueOf(startDate).concat(STARTTIME)).after(df.parse(String.valueOf(startTime).concat(STARTTIME)));
					if(isExpired){
						// The first overlapping request ends the scan with this message. A parse
						// error on any request ends it too, through the empty catch, leaving the
						// message "".
						message=String.valueOf(startTime).concat(" 时间没有空闲的测试机");
						return message;
					}
				}
		   } catch (Exception e) {
			  
		   }
		}
		return message;
	}
	/**
	 * 将文本转换为HTML实体
	 * @param text 文本
	 * @return String
	 */
	private static String escapeHtml(String text){
		// A null text passes through as null.
		if(text==null){
			return null;
		}
		// The text length is only a starting capacity, since each escaped character adds several
		// characters.
		StringBuilder sb=new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			switch(c){
				// The switch handles one character at a time, so an & produced by an earlier
				// entity is never escaped a second time.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * 判读预约时间是否过期
	 * @param responseTime 过期时间
	 * @return boolean
	 */
	private boolean isExpired(String responseTime){
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean isExpired=false;
	    Date responseDate;
		try {
			// The times are stored as "yyyy-MM-dd HH:mm:ss" (STARTTIME, ENDTIME). Text it cannot parse counts as not expired, so that request is neither deleted nor shown
			// in red.
			responseDate = df.parse(responseTime);
			// When the current time exactly equals the parsed time, the request does not count as
			// expired yet.
			isExpired = date.after(responseDate);
		} catch (ParseException e) {
			return false;
		}
		return isExpired;
	}
	
	
 }
