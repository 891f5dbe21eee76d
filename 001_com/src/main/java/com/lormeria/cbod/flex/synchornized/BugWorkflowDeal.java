/*
 * Moves a bug through a workflow-engine process and records the results. saveWorkflow performs one
 * engine step for the state "stepinto", "submit" or "abandon". It returns JSON whose "flag"
 * reports success and whose "errorInfo" carries a localized or exception message. operateWorkFlow
 * and operateWorkFlowQuick call it and, only after a successful submit, record the bug change and
 * send a bug message. updateBug records the change without the engine. The WorkflowBean carries
 * the stepped, target and current activity ids that these steps read and update between calls.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Activity;
import org.rennotra.model.Status;

import tc.service.factory.ServiceFactory;

public class BugWorkflowDeal {
	static Logger	log			= Logger.getLogger(BugWorkflowDeal.class);
	/**
	 * Obtained once when the class loads and shared by every static method.
	 */
	private static IWorkFlowDAO workflowDAO = BugDAOFactory.getInstance().getWorkFlowDAO();
	
	/**
	 * wfBean: 装配目标节点，现在节点
	 * state: stepinto:进入节点 submit:提交   abandon:放弃
	 * roleId: 用户角色
	 * projectId:项目编号
	 */
	public static JSONObject operateWorkFlow(JSONObject param, Map<Integer, String> map_actIdToName, String lang, WorkflowBean wfBean) {
		String state = param.getString("state");
		int roleId = param.getInt("roleId");
		// These reads sit outside any try, so a missing or non-numeric key in param throws
		// straight to the caller.
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");
		// A handler id of 0 makes saveWorkflow save the current activity without a handler.
		JSONObject returnJson = saveWorkflow(state, roleId, projectId, sourceType, map_actIdToName, lang, wfBean, 0);
		if(returnJson.getBoolean("flag") && state.trim().equals("submit")){
			try {
				// The engine step has already succeeded at this point, so an exception while
				// saving or messaging is printed and leaves "flag" true.
				BugTable bt = workflowDAO.saveModifyInfo(wfBean.getBugId(),projectId,wfBean.getTargetActId(),param);
				ServiceFactory.getInstance().getSendMessage().sendBugMessage(bt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnJson;
	}
	
	/**
	 * 保存缺陷的修改信息，不经过工作流
	 * @param param
	 * @param map_actIdToName
	 * @param wfBean
	 * @return
	 */
	public static JSONObject updateBug(JSONObject param, Map<Integer, String> map_actIdToName, WorkflowBean wfBean) {
		JSONObject returnJson = new JSONObject();
		Integer projectId = param.getInt("projectId");
		returnJson.put("flag",true);
		try {
			workflowDAO.saveModifyInfo(wfBean.getBugId(),projectId,wfBean.getTargetActId(),param);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the workflow paths, this path reports a save failure through the flag.
			returnJson.put("flag",false);
		}
		return returnJson;
	}
	
	/**
	 * wfBean: 装配目标节点，现在节点
	 * state: stepinto:进入节点 submit:提交   abandon:放弃
	 * roleId: 用户角色
	 * projectId:项目编号
	 */
	public static JSONObject operateWorkFlowQuick(JSONObject param, Map<Integer, String> map_actIdToName, String lang, WorkflowBean wfBean) {
		String state = param.getString("state");
		int roleId = param.getInt("roleId");
		Integer projectId = param.getInt("projectId");
		Integer sourceType = param.getInt("sourceType");
		// This variant also needs "bug_table_handler_id"; a nonzero value is saved as the handler
		// together with the current activity and status.
		JSONObject returnJson = saveWorkflow(state, roleId, projectId, sourceType, map_actIdToName, lang, wfBean, param.getInt("bug_table_handler_id"));
		if(returnJson.getBoolean("flag") && state.trim().equals("submit")){
			try {
				// Instead of saveModifyInfo, this reloads the bug and stores a history entry with
				// the request's remark, user id, user name and the target activity before
				// messaging.
				BugTable bt = workflowDAO.getBugInfo(wfBean.getBugId(),projectId);
				String remark = param.getString("remark");
				workflowDAO.saveHistory(bt, projectId, param.getInt("userId"), remark,param.getString("userName"), wfBean.getTargetActId());
				ServiceFactory.getInstance().getSendMessage().sendBugMessage(bt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnJson;
	}
	
	/**
	 * wfBean: 装配目标节点，现在节点
	 * state: stepinto:进入节点 submit:提交   abandon:放弃
	 * roleId: 用户角色
	 * projectId:项目编号
	 */
	public synchronized static JSONObject saveWorkflow(String state, 
																							 int roleId, 
																							 Integer projectId, 
																							 Integer sourceType, 
																							 Map<Integer, String> map_actIdToName, 
																							 String lang, 
																							 WorkflowBean wfBean, 
																							 Integer handler_id) {
		// Declared static synchronized, so callers run it one at a time on the class lock, and the
		// engine calls and bean updates for one step do not interleave.
		JSONObject returnJson = new JSONObject();
		
		boolean res;
		String value = null;
		String value1 = null;
		returnJson.put("flag",true);
		try {
			Engine engine = Engine.getInstance();
			SimpleWorkflow sw = engine.getWorkflow(wfBean.getWorkflowId(), projectId);
			if (sw == null) {			
				returnJson.put("flag",false);	
				value = TCLang.getString("bugWorkflowDeal.getWorkFlowFails", lang);
				returnJson.put("errorInfo", value + wfBean.getWorkflowId());
				return returnJson;
			}
			if (state.trim().equals("stepinto")) {
				// The target is set to the stepped activity before entering it. The stepped id is
				// written back only after the engine accepts the step.
				wfBean.setTargetActId(wfBean.getSteppedActId());

				res = sw.stepIntoActivity(wfBean.getUserId(),'u',wfBean.getTargetActId(),roleId, projectId);
				if(!res){
					returnJson.put("flag",false);
					value  = TCLang.getString("bugWorkflowDeal.intofailsActivityId", lang);
					value1 = TCLang.getString("bugWorkflowDeal.inotfailsTargetId", lang);
					returnJson.put("errorInfo",value + wfBean.getCurrentActId() + value1 + wfBean.getTargetActId());
					return returnJson;
				}
				wfBean.setSteppedActId(wfBean.getTargetActId());
				return returnJson;
			} else {
				if (state.trim().equals("submit")) {
					boolean flag = true;
					// For a submit from stepped activity 2 with sourceType 0, the bug service
					// first creates a bug. From activity 7 or 8 it first updates the problem
					// status. A false result throws, the last catch turns that into flag false
					// with the thrown message, and no engine submit happens.
					if(sourceType==0 && wfBean.getSteppedActId()==2){
						flag = ServiceFactory.getInstance().getBugService().CreateNewBugForVP(projectId,wfBean.getBugId());
						if(!flag){
							throw new Exception("create bug for VP fail");
						}
					}else if (wfBean.getSteppedActId() == 8||wfBean.getSteppedActId() == 7){
						flag = ServiceFactory.getInstance().getBugService().updateproblemStatus(projectId, wfBean.getBugId(), wfBean.getUserId(),wfBean.getSteppedActId());
						if(!flag){
							throw new Exception("update status for VP fail");
						}
					}
					wfBean.setTargetActId(wfBean.getSteppedActId());
					res = sw.submitActivity(wfBean.getUserId(),wfBean.getTargetActId(), projectId);
					
					if (!res) {
						returnJson.put("flag",false);
						value  = TCLang.getString("bugWorkflowDeal.commitFailsActivityId", lang);
						value1  = TCLang.getString("bugWorkflowDeal.commitFailsUserId", lang);
						returnJson.put("errorInfo",value + wfBean.getTargetActId() + value1 + wfBean.getUserId());
						return returnJson;
					}
					// After a successful submit the stepped activity becomes current and its
					// status id is read. Both are saved with a fresh timestamp that is also
					// returned as "lastupdate". clearStepState runs last because the steps above
					// still read the stepped id.
					wfBean.setCurrentActId(wfBean.getSteppedActId());
					Activity currentAct = sw.getActivityCopy(wfBean.getCurrentActId());
					Status status = currentAct.getStatus();
					wfBean.setCurrentStatusId(status.getId());
					String lastupdate = StringUtil.getNow1();
					if(handler_id==0){
						wfBean.saveCurrentActivityAndStatus(projectId,lastupdate);
					}else{
						wfBean.saveCurrentActivityAndStatus(projectId,handler_id,lastupdate);
					}
					returnJson.put("lastupdate", lastupdate);
					wfBean.clearStepState();
					return returnJson;
				}else{
					if (state.trim().equals("abandon")) {
						// Abandon targets the stepped activity and clears the step state only when
						// the engine accepts it.
						res = sw.abandonActivity(wfBean.getUserId(), wfBean.getSteppedActId(),projectId);
						if (res) {
							wfBean.clearStepState();
							return returnJson;
						}else{
							returnJson.put("flag",false);
							value  = TCLang.getString("bugWorkflowDeal.redoFailsActivityId", lang);
							value1  = TCLang.getString("bugWorkflowDeal.redoFailsUserId", lang);
							returnJson.put("errorInfo",value + wfBean.getSteppedActId() + value1 + wfBean.getUserId());
							return returnJson;
						}
					}else{
						log.error("oper = "+ state +"，不合法。需为stepinto，submit或abandon");
						return returnJson;
					}
				}
			}
		} catch (WorkflowNotOpenedException e) {
			// Each catch replaces the reply built so far, including any "lastupdate", with
			// getErrorInfo's object.
			returnJson=getErrorInfo(e);
			return returnJson;
		}catch (NoSuchIDException e) {
			returnJson=getErrorInfo(e);
			return returnJson;
		}catch (SimpleWorkflowException e) {
			returnJson=getErrorInfo(e);
			return returnJson;
		}catch (NotConfiguredException e) {
			returnJson=getErrorInfo(e);
			return returnJson;
		}catch (SQLException e) {
			returnJson=getErrorInfo(e);
			return returnJson;
		}catch (ParseException e) {
			returnJson=getErrorInfo(e);
			return returnJson;
		}catch(Exception e){
			returnJson=getErrorInfo(e);
			return returnJson;
		}
	}
	
	/**
	 * Builds a new reply with flag false and the exception message, and logs that message.
	 */
	private static JSONObject getErrorInfo(Exception e){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag",false);
		returnInfo.put("errorInfo",e.getMessage());
		log.error(e.getMessage());
		return returnInfo;
	}
}
