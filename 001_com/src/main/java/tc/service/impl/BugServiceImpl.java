package tc.service.impl;

import mypack.DBconfig;

import org.apache.log4j.Logger;

import tc.service.factory.ServiceFactory;

/**
 * When connectToVP is false, each entry point skips VP and reports success.
 */
public class BugServiceImpl {

	Logger log = Logger.getLogger(BugServiceImpl.class);
	/**
	 * 创建新VP系统的缺陷
	 * @param xmlPath xml文件地址
	 * @return
	 */
	public String createNewBug(String xmlPath){
		
		if(ServiceFactory.connectToVP){
			try{
			if(!ServiceFactory.getInstance().getBugOperator().createNewBug(xmlPath)){
				return "1";
			}
			}catch(Exception ex){
				String mes=ex.getMessage();
				return mes;
			}
		}else{
			return "1";
		}
		return "0";
	}
	/**
	 * 策略中心 创建新缺陷的时候，通知 VP
	 * @param projectId QX项目编号
	 * @param bugId   缺陷编号
	 * @return 成功：true 不成功：不管是什么原因都是false
	 */
	public boolean CreateNewBugForVP(Integer projectId,Integer bugId){
		if(ServiceFactory.connectToVP){
			// The push reads the bug through tc.service.dao.BugDAO (testcenter_<pid> schemas), on db2
			// and on MySQL/MariaDB alike. Other databases report success without sending.
			if(DBconfig.db_name.equals("db2")||DBconfig.db_name.equals("mysql")){
				log.info("......CreateNewBugForVP");
				return ServiceFactory.getInstance().getBugOperator().CreateNewBugForVP(projectId, bugId);
			}
		}
		return true;
	}
	
	/**
	 * 根据项目编号和缺陷编号，将缺陷同步到VP
	 * @param projectCode VP 项目编号
	 * @param bugCode  VP  缺陷 编号
	 * @return true 成功 false 失败
	 */
	public boolean getBugInfoByIdFromTc(String projectCode,String bugCode){
		try{
			//获取项目id
			Integer projectId = ServiceFactory.getInstance().getProjectDAO().getProjectIdByProcode(projectCode);
			if(projectId == 0){
				return false;
			}
			//获取缺陷id
			Integer bugId =0;
			try{
				// bugCode must be numeric. A non-numeric code returns false.
				bugId = ServiceFactory.getInstance().getBugDAO().getBugIdByBugNewId(projectId,Integer.parseInt(bugCode));
				if(bugId==0){
					return false;
				}
			}catch(Exception e){
				return false;
			}
			
			//调用创建缺陷方法
			return CreateNewBugForVP(projectId,bugId);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * VP修改缺陷状态后 ,同步修改缺陷状态
	 * @param projectCode  VP的项目编号
	 * @param bugCode  VP的缺陷编号
	 * @param userId VP 当前操作用户
	 * @param status VP缺陷状态 
	 * @param type
	 * @return true 成功 false 失败
	 */
	public boolean updateproblemStatus(String projectCode,String bugCode,String userId,String status,String type){
		if(ServiceFactory.connectToVP){
			return ServiceFactory.getInstance().getBugOperator().updateproblemStatus(projectCode,bugCode, userId, status,type);
		}
		return true;
	}
	
	/**
	 * 将缺陷的状态通知VP
	 * @param projectId  QX项目编号
	 * @param bugId  缺陷编号
	 * @param userId 修改用户id
	 * @param status 缺陷状态
	 * @return true 成功 false 失败
	 */
	public boolean updateproblemStatus(Integer projectId,Integer bugId,Integer userId,Integer status){
		log.info("......updateproblemStatus");
		if(ServiceFactory.connectToVP){
			return ServiceFactory.getInstance().getBugOperator().updateproblemStatus(projectId,bugId, userId,status);
		}
		return true;
	}
	
	/**
	 * 根据项目编号 获得项目下缺陷列表(JSON)
	 * @param procode 项目编号
	 * @return
	 */
	public String getBugInfoByProcode(String procode){
		if(ServiceFactory.connectToVP){
			return ServiceFactory.getInstance().getBugOperator().getBugInfoByIdProCode(procode);
		}
		// Same empty-array shape as the connected path returns when it finds nothing.
		return "[]";
	}
}
