/*
 * Turns JSON requests about test plans, cycles, the sets attached to cycles, run logs and bug
 * links into calls on one shared DAO, and turns the results back into JSON or, for one report, a
 * TcPlanReportBean. Each public method reads its inputs from the incoming JSONObject and calls
 * tcPlanDao. Most return an object whose "flag" starts true and is set false in the catch block,
 * along with "returnInfo" or an "errorInfo" code. Plans and cycles are returned as two-level
 * trees. The report and count methods tally case states 0 (not run), 2 (success) and 3 (failure)
 * into counts and percentage strings. The constructor sets moduleType to 1, and that value is
 * passed to every getAttributeProject call.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.service.inter.TcPlanService;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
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
 * @description 测试计划业务层实现类
 */
public class TcPlanServiceImpl extends CommanServiceImpl implements TcPlanService {
	/**
	 * Fetched once from the FlexDAOFactory singleton when the service is built, then shared by
	 * every method of this instance.
	 */
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	/**
	 * Used only in the methods that log ex.getMessage(). The other methods print stack traces
	 * instead, so their failures never reach this logger.
	 */
	Logger log = Logger.getLogger(TcPlanServiceImpl.class);
	public TcPlanServiceImpl(){
		// moduleType is an inherited field. updatePlan and getAttributeValueByReqId pass it to
		// tcPlanDao.getAttributeProject, so every attribute lookup made through this service uses
		// module 1.
		moduleType=1;
	}
	/**
	 * 加载计划
	 * @param param
	 * @return
	 */
	public JSONObject loadPlan(JSONObject param) {
		// The flag is set to true before any work, so a caller sees true unless the catch block
		// below overwrites it and adds errorInfo "load_plan_fail".
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			List<TestPlan> list = tcPlanDao.loadPlan(projectId);
			JSONArray jsonArr = new JSONArray();
			// A null or empty DAO result skips the loop, and "returnInfo" is still set to an empty
			// array. loadCycle behaves differently on empty input.
			if (list != null && list.size() > 0) {
				for(TestPlan tp : list){
					JSONObject json = new JSONObject();
					json.put("pkId", tp.getPkId());
					json.put("name", tp.getPlanName());
					// Each date goes through StringUtil.getFormatShortDate, so estimated and
					// actual start and end reach the client as short date strings, not timestamps.
					json.put("esti_start",StringUtil.getFormatShortDate(tp.getEstiStartDate()));
					json.put("esti_end",StringUtil.getFormatShortDate(tp.getEstiEndDate()));
					json.put("fact_start",StringUtil.getFormatShortDate(tp.getFactStartDate()));
					json.put("fact_end",StringUtil.getFormatShortDate(tp.getFactEndDate()));
					json.put("desc", tp.getDesc());
					json.put("tier", tp.getTier());
					json.put("mp", tp.getMp());
					json.put("cr", tp.getCr());
					json.put("hj", tp.getHj());
					// Only one level of children is serialised. A child's own getChildren() is
					// never read, so deeper descendants do not appear in the output.
					JSONArray childrenArr = new JSONArray();
					List<TestPlan> children = tp.getChildren();
					if(children != null){
						for(TestPlan child : children){
							JSONObject childJson = new JSONObject();
							childJson.put("pkId", child.getPkId());
							childJson.put("name",child.getPlanName());
							childJson.put("esti_start",StringUtil.getFormatShortDate(child.getEstiStartDate()));
							childJson.put("esti_end",StringUtil.getFormatShortDate(child.getEstiEndDate()));
							childJson.put("fact_start",StringUtil.getFormatShortDate(child.getFactStartDate()));
							childJson.put("fact_end",StringUtil.getFormatShortDate(child.getFactEndDate()));
							childJson.put("desc", child.getDesc());
							childJson.put("tier", child.getTier());
							childJson.put("mp", child.getMp());
							childJson.put("cr", child.getCr());
							childJson.put("hj", child.getHj());
							childrenArr.add(childJson);
						}
					}
					// "children" is always present on a top-level plan, as an empty array when
					// getChildren() returned null, so the client can iterate it without a null
					// check.
					json.put("children", childrenArr);
					jsonArr.add(json);
				}
			}
			returnObj.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			// Only the exception message is logged, with no stack trace. The caller learns of the
			// failure only through flag=false and the fixed error code.
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "load_plan_fail");
		}
		return returnObj;
	}

	/**
	 * Returns a flat array of {id, versionName} pairs taken from each plan's pkId and planName. It
	 * has no try block, so DAO or key errors propagate to the caller as a thrown Exception.
	 */
	public JSONArray getAllPlanVersion(JSONObject paramObj) throws Exception {
		JSONArray testPlanArr = new JSONArray();
		// The project id is read from the key "proejctId", exactly as spelled. A request that
		// sends only "projectId" makes getInt throw before the DAO is called.
		List<TestPlan> testPlanList = tcPlanDao.getAllPlanVersion(paramObj.getInt("proejctId"));
		TestPlan testPlan = null;
		for (int i = 0; i < testPlanList.size(); i++) {
			JSONObject obj = new JSONObject();
			testPlan = testPlanList.get(i);
			obj.put("id", testPlan.getPkId());
			obj.put("versionName", testPlan.getPlanName());
			testPlanArr.add(obj);
		}
		return testPlanArr;
	}

	public JSONObject getTestPlanById(JSONObject paramObj) {
		JSONObject obj = new JSONObject();
		// Both ids are read outside the try block, so a missing or non-numeric key throws to the
		// caller instead of producing flag=false.
		Integer projectId = paramObj.getInt("projectId");
		Integer testPlanId = paramObj.getInt("testPlanId");
		try {
			// If the DAO returns null, the first getter throws a NullPointerException. The catch
			// block turns that into flag=false with no other fields set.
			TestPlan testPlan = tcPlanDao.getTestPlanById(projectId, testPlanId);
			obj.put("id", testPlan.getPkId());
			obj.put("name", testPlan.getPlanName());
			obj.put("estimateStartDate", StringUtil.getFormatShortDate(testPlan.getEstiStartDate()));
			obj.put("estimateEndDate", StringUtil.getFormatShortDate(testPlan.getEstiEndDate()));
			obj.put("factStartDate", StringUtil.getFormatShortDate(testPlan.getFactStartDate()));
			obj.put("factEndDate", StringUtil.getFormatShortDate(testPlan.getFactEndDate()));
			obj.put("description", testPlan.getDesc());
			obj.put("mp", testPlan.getMp());
			obj.put("cr", testPlan.getCr());
			obj.put("hj", testPlan.getHj());
			// The flag is written last, after every field has been set, so flag=true here also
			// means the whole plan was serialised.
			obj.put("flag", true);
			
		}catch (Exception e) {
			obj.put("flag", false);
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 加载周期
	 * @param param
	 * @return
	 */
	public JSONObject loadCycle(JSONObject param) {
		// Builds a two-level tree of cycles for one plan. Each node carries its id, name,
		// short-date start and end, description, type and state.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			int planId = param.getInt("planId");
			Integer projectId = param.getInt("projectId");
			List<TestPlanCycle> list = tcPlanDao.loadCycle(planId,projectId);
			JSONArray returnArr = new JSONArray();
			// Only a non-empty result is serialised and returned early. An empty or null list
			// falls through to the final return with flag=true and no "returnInfo" key at all.
			if(list!=null && list.size()>0){		
				for(TestPlanCycle plan : list){
					JSONObject tmpJson = new JSONObject();
					tmpJson.put("pkId", plan.getPkId());
					tmpJson.put("name", plan.getName());
					tmpJson.put("start", StringUtil.getFormatShortDate(plan.getStartDate()));
					tmpJson.put("end", StringUtil.getFormatShortDate(plan.getEndDate()));
					tmpJson.put("desc", plan.getDescription());
					tmpJson.put("type", plan.getCycleType());
					tmpJson.put("state",plan.getCycleState());
					List<TestPlanCycle> children = plan.getChildren();
					JSONArray jsonArr = new JSONArray();
					if(children != null){
						for(TestPlanCycle child : children){
							JSONObject childJson = new JSONObject();
							childJson.put("pkId", child.getPkId());
							childJson.put("name", child.getName());
							childJson.put("start", StringUtil.getFormatShortDate(child.getStartDate()));
							childJson.put("end", StringUtil.getFormatShortDate(child.getEndDate()));
							childJson.put("desc", child.getDescription());
							childJson.put("type", child.getCycleType());
							childJson.put("state",child.getCycleState());
							jsonArr.add(childJson);
						}
					}
					tmpJson.put("children", jsonArr);
					returnArr.add(tmpJson);
				}
				// This early return is the only path that sets "returnInfo". The final return
				// serves both the empty-result case and the failure case.
				returnObj.put("returnInfo", returnArr);
				return returnObj;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "load_cycle_fail");
		}
		return returnObj;
	}

	/**
	 * 添加计划
	 * @param param
	 */
	public JSONObject addPlan(JSONObject param) {
		// Creates a plan only when isPlanExists reports no clash for this name, tier and project.
		// On a clash, the response is flag=false with errorInfo "name_already_exist".
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			String name = param.getString("planName");
			String tier = param.getString("tier");
			// The 0 in the second argument is where updatePlan passes the plan's own pkId. For a
			// new plan there is no id of its own yet.
			boolean bool = tcPlanDao.isPlanExists(name, 0, tier,projectId);
			if (!bool) {
				String startDate = param.getString("startDate");
				String endDate = param.getString("endDate");
				String desc = param.getString("desc");
				String userName = param.getString("userName");
				String mp = param.getString("mp");
				String cr = param.getString("cr");
				String hj = param.getString("hj");
				Integer planType = param.getInt("planType");
				TestPlan plan = new TestPlan();
				plan.setPlanName(name);
				// Estimated dates come from request strings through StringUtil.getDbTimestamp.
				// Actual start and end dates are not set here; only updatePlan sets them.
				plan.setEstiStartDate(StringUtil.getDbTimestamp(startDate));
				plan.setEstiEndDate(StringUtil.getDbTimestamp(endDate));
				plan.setDesc(desc);
				plan.setCreatedUser(userName);
				// The creator comes from the request's "userName" and the creation time from
				// StringUtil.getNow(), both recorded at insert.
				plan.setCreatedDate(StringUtil.getNow());
				plan.setTier(tier);
				plan.setPlanType(planType);
				plan.setMp(mp);
				plan.setCr(cr);
				plan.setHj(hj);
				// The DAO returns the new primary key, which the response echoes together with the
				// tier so the client can place the new node in its tree.
				int pkId = tcPlanDao.addPlan(plan,projectId);
				returnObj.put("pkId",pkId);
				returnObj.put("tier", plan.getTier());
			} else {
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "add_plan_fail");
		}
		return returnObj;
	}

	/**
	 * 更新计划
	 */
	public JSONObject updatePlan(JSONObject param) {
		// Uses the same duplicate check as addPlan, but passes this plan's pkId. It then
		// overwrites the plan fields and, if the project has attributes for moduleType, saves
		// their values as well.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			String name = param.getString("planName");
			int pkId = param.getInt("pkId");
			String tier = param.getString("tier");
			boolean bool = tcPlanDao.isPlanExists(name, pkId, tier,projectId);
			if (!bool) {
				String startDate = param.getString("startDate");
				String endDate = param.getString("endDate");
				String desc = param.getString("desc");
				String fact_startDate = param.getString("fact_startDate");
				String fact_endDate = param.getString("fact_endDate");
				String mp = param.getString("mp");
				String cr = param.getString("cr");
				String hj = param.getString("hj");
				TestPlan plan = new TestPlan();
				// The TestPlan is built fresh from request data, not loaded first. Every field set
				// here, including both actual dates, replaces the stored values for this pkId.
				plan.setPkId(pkId);
				plan.setPlanName(name);
				plan.setEstiStartDate(StringUtil.getDbTimestamp(startDate));
				plan.setEstiEndDate(StringUtil.getDbTimestamp(endDate));
				plan.setFactStartDate(StringUtil.getDbTimestamp(fact_startDate));
				plan.setFactEndDate(StringUtil.getDbTimestamp(fact_endDate));
				plan.setDesc(desc);
				plan.setMp(mp);
				plan.setCr(cr);
				plan.setHj(hj);
				// The plan row is written before the attributes. If the attribute save fails, the
				// plan update has already been issued and the response still reports
				// "update_plan_fail".
				tcPlanDao.updatePlan(plan,projectId);
				Map<Integer, AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(projectId, moduleType);
				if(attributeMap!=null){
					// The inherited getAttributeValueFromRequest receives the request and the
					// attribute map. saveOrUpdateAttriBute then writes that map against this
					// plan's pkId.
					getAttributeValueFromRequest(param,attributeMap);
					tcPlanDao.saveOrUpdateAttriBute(attributeMap,pkId, projectId);
				}
			} else {
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "update_plan_fail");
		}
		return returnObj;
	}
	/**
	 * 删除计划
	 * @param param
	 * @return
	 */
	public JSONObject deletePlan(JSONObject param,String lang) {
		// The request's "flag" picks the kind of node: 1 uses the version calls
		// (checkVersionIsUsed, deleteVersion) and 2 the plan calls (checkPlanIsUsed, deletePlan).
		// Nothing is deleted while the matching check reports the node in use.
		JSONObject returnObj = new JSONObject();
		String value=null;
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer flag =param.getInt("flag");
			Integer id = param.getInt("id");
			// _flag starts false and is set only by the usage check that matches the request flag.
			boolean _flag = false;
			if(flag == 1){
				_flag =tcPlanDao.checkVersionIsUsed(id,projectId); 
			}
			if(flag == 2){
				_flag = tcPlanDao.checkPlanIsUsed(id,projectId);
			}
			if(_flag){
				returnObj.put("flag", false);
				// The "in use" message is localised through TCLang with the caller's lang.
				// Failures still return the fixed untranslated code "delete_plan_fail".
				value=TCLang.getString("tcPlanServiceImpl.cannotDelete",lang);
				returnObj.put("errorInfo",value);
			}else{
				if(flag == 1){
					// The user name goes to the DAO with the id, so the delete call receives who
					// asked for it.
					tcPlanDao.deleteVersion(id,param.getString("userName"),projectId);
				}else {
					tcPlanDao.deletePlan(id,param.getString("userName"),projectId);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "delete_plan_fail");
		}
		return returnObj;
	}
	
	/**
	 * 添加测试周期
	 */
	public JSONObject addPlanCycle(JSONObject param) {
		// Adds a cycle under planId. cycleType 2 makes it a child of cycleId, and any other type
		// makes it top level with parentId 0. The name check runs first, so a clash returns
		// "name_already_exist" and nothing is inserted.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String name = param.getString("name");
			Integer planId = param.getInt("planId");
			Integer cycleType = param.getInt("cycleType");
			Integer cycleId = param.getInt("cycleId");
			Integer projectId = param.getInt("projectId");
			// The third argument is 0 here, while updatePlanCycle passes the cycle's own id there.
			// The fourth argument carries the parent cycleId, which updatePlanCycle passes as 0.
			boolean bool = tcPlanDao.isPlanCycleExists(name, planId, 0, cycleId,cycleType,projectId);
			if (!bool) {
				String startDate = param.getString("startDate");
				String endDate = param.getString("endDate");
				String desc = param.getString("desc");
				String userName = param.getString("userName");
				TestPlanCycle plan = new TestPlanCycle();
				plan.setPlanId(planId);
				plan.setName(name);
				plan.setStartDate(StringUtil.getDbTimestamp(startDate));
				plan.setEndDate(StringUtil.getDbTimestamp(endDate));
				plan.setDescription(desc);
				// Every new cycle starts in state 0.
				plan.setCycleState(0);
				plan.setCycleType(cycleType);
				// For example, cycleType 2 with cycleId 14 stores parentId 14. cycleType 1 with
				// the same request stores parentId 0, and the cycleId is ignored.
				if(cycleType == 2){
					plan.setParentId(cycleId);
				}else{
					plan.setParentId(0);
				}
				plan.setCreatedUser(userName);
				plan.setCreatedDate(StringUtil.getNow());
				int pkId = tcPlanDao.addPlanCycle(plan,projectId);
				returnObj.put("pkId",pkId);
			} else {
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "add_cycle_fail");
		}
		return returnObj;
	}

	
	/**
	 * 修改测试周期
	 * @param param
	 * @return
	 */
	public JSONObject updatePlanCycle(JSONObject param){
		// Updates a cycle's name, dates, description and type after the same duplicate-name check
		// addPlanCycle uses, now passing the cycle's own id and 0 for the parent.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String name = param.getString("name");
			Integer id = param.getInt("id");
			Integer planId = param.getInt("planId");
			Integer cycleType = param.getInt("cycleType");
			Integer projectId = param.getInt("projectId");
			boolean bool = tcPlanDao.isPlanCycleExists(name, planId, id,0,cycleType,projectId);
			if (!bool) {
				String startDate = param.getString("startDate");
				String endDate = param.getString("endDate");
				String desc = param.getString("desc");
				
				TestPlanCycle plan = new TestPlanCycle();
				plan.setPkId(id);
				plan.setPlanId(planId);
				plan.setName(name);
				plan.setStartDate(StringUtil.getDbTimestamp(startDate));
				plan.setEndDate(StringUtil.getDbTimestamp(endDate));
				plan.setDescription(desc);
				// The state is written as 0 on every update, so saving a cycle through this method
				// puts it back in state 0 whatever its previous state.
				plan.setCycleState(0);
				plan.setCycleType(cycleType);
				// parentId, createdUser and createdDate are never set on this object, so whatever
				// the DAO does with them is not decided here.
				tcPlanDao.updatePlanCycle(plan,projectId);
			} else {
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "update_cycle_fail");
		}
		return returnObj;
	}
	/**
	 * 删除测试周期
	 */
	public JSONObject deleteCycle(JSONObject param) {
		// Deletes a cycle only when checkCycleisUsed is false. Otherwise it returns flag=false
		// with a localised "cannot delete" message.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		
		try {
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			if(tcPlanDao.checkCycleisUsed(id,projectId)){
				returnObj.put("flag", false);
				// The language comes from the request's own "lang" key here, while deletePlan
				// takes it as a separate argument.
				returnObj.put("errorInfo", TCLang.getString("tcPlanServiceImpl.cannotDelete",param.getString("lang")));
			}else{
				tcPlanDao.deleteCycle(id,param.getString("userName"),projectId);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "delete_Cycle_fail");
		}
		return returnObj;
	}

	/**
	 * 加载set列表
	 */
	public JSONObject loadSetList(JSONObject param) {
		// Lists candidate sets for a cycle, filtered by the free-text "queryStr". Each set becomes
		// an {id, label} pair for a selection control.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer cycleId = param.getInt("cycleId");
			String qstr = param.getString("queryStr");
			JSONArray jsonArr = new JSONArray();
			List<TestPlanCycleSet> allSetList = tcPlanDao.getAllSet(projectId,qstr , cycleId);
			for(TestPlanCycleSet set : allSetList){
				JSONObject json = new JSONObject();
				// The JSON "id" is the set's table name, not a numeric key. addSetToCycle reads it
				// back as the table name.
				json.put("id", set.getTableName());
				json.put("label", set.getSet_Name());
				jsonArr.add(json);
			}
			returnObj.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "load_set_fail");
		}
		return returnObj;
	}
	/**
	 * 往周期里添加SET
	 * @param param
	 * @return
	 */
	public JSONObject addSetToCycle(JSONObject param) {
		// Attaches the sets listed in "detail" to one cycle. Each entry's "name" and "id" become
		// the set name and table name, matching what loadSetList emits.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			JSONArray detailArr = param.getJSONArray("detail");
			Integer cycleId = param.getInt("cycleId");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
			// Every entry gets the same cycleId. Building the whole list first means the DAO
			// receives all sets in one call and returns their new ids in one list.
			for(int i=0; i<detailArr.size() ; i++){
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				JSONObject json = detailArr.getJSONObject(i);
				cycleSet.setCycleId(cycleId);
				cycleSet.setSet_Name(json.getString("name"));
				cycleSet.setTableName(json.getString("id"));
				list.add(cycleSet);
			}
			// The returned id list goes straight into "returnInfo". An empty "detail" array still
			// calls the DAO with an empty list.
			List<Integer> idsList = tcPlanDao.addSetToCycle(list,userName,projectId);
			returnObj.put("returnInfo", idsList);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "add_set_fail");
		}
		return returnObj;
	}
	/**
	 * 从周期中移除SET
	 * @param param
	 * @return
	 */
	public JSONObject deleteSetFromCycle(JSONObject param) {
		// Detaches sets from a cycle using only their primary keys. Each "detail" entry must carry
		// a numeric "id", or getInt throws and the response reports "delete_set_fail".
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			JSONArray detailArr = param.getJSONArray("detail");
			Integer projectId = param.getInt("projectId");
			List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
			for(int i=0; i<detailArr.size() ; i++){
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				JSONObject json = detailArr.getJSONObject(i);
				cycleSet.setPkId(json.getInt("id"));
				list.add(cycleSet);
			}
			tcPlanDao.deleteSetFromCycle(list,projectId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "delete_set_fail");
		}
		return returnObj;
	}
	/**
	 * 加载周期对应的set列表
	 * @param param
	 * @return
	 */
	public JSONObject loadCycleSetList(JSONObject param) {
		// Lists the sets attached to a cycle with their pk id, name, table name and state. These
		// pk ids are what deleteSetFromCycle expects.
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer cycleId = param.getInt("cycleId");
			Integer projectId = param.getInt("projectId");
			List<TestPlanCycleSet> list = tcPlanDao.getAllSetloadCycleSetList(cycleId,projectId);
			// When the DAO returns null, jsonArr stays null and is passed to put as it is. An
			// empty list instead yields an empty array.
			JSONArray jsonArr = null;
			if(list !=null){
				jsonArr = new JSONArray();
				for(TestPlanCycleSet tmpSet : list){
					JSONObject json = new JSONObject();
					json.put("id", tmpSet.getPkId());
					json.put("name", tmpSet.getSet_Name());
					json.put("tableName", tmpSet.getTableName());
					json.put("state", tmpSet.getCycleState());
					jsonArr.add(json);
				}
			}
			returnObj.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "load_set_fail");
		}
		return returnObj;
	}

	/**
	 * Looks up a run id from "runProjectId" and "cycleSetId". It has no "flag" field, and on an
	 * SQLException it returns an empty object.
	 */
	public JSONObject getRunId(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// A missing or non-numeric key throws a JSON exception, which this SQLException catch
			// does not handle, so it propagates to the caller.
			returnObj.put("runId", tcPlanDao.getRunId(param.getInt("runProjectId"), param.getInt("cycleSetId")));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Aggregates per-run progress for one cycle from flat DAO rows. Row columns are [0] run id,
	 * [1] run name, [2] set name, [3] state, [4] user and [5] a time value. The output has per-run
	 * success, fail and not-run counts plus per-user counts for each run.
	 */
	public JSONObject loadCycleProcess(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			int cycleId = param.getInt("cycleId");
			int projectId = param.getInt("projectId");
			// An empty "runTime" falls back to StringUtil.getNowShort(). The value is later
			// matched as a string prefix of column [5].
			String runTime = !"".equals(param.getString("runTime")) ? param.getString("runTime"):StringUtil.getNowShort();
			// projectId is passed both first and last, as the DAO signature takes it.
			List<Object []> list = tcPlanDao.loadCycleProcess(projectId,cycleId,projectId);
			if(list!=null && list.size()>0){
				List<JSONObject> runTaskList = new ArrayList<JSONObject>();
				List<JSONObject> userList = new ArrayList<JSONObject>();
				List<JSONObject> dailList = new ArrayList<JSONObject>();
				// userMap counts executed rows per user, and userTimeMap counts rows per user
				// whose time starts with runTime. Both are cleared after each run is flushed, so
				// counts never leak from one run into the next.
				Map<String,Integer> userMap = new HashMap<String,Integer>();
				Map<String, Integer> userTimeMap = new HashMap<String, Integer>();
				int success = 0;
				int fail = 0;
				int notrun= 0;
				String runId = null;
				JSONObject json = null;
				// Rows are grouped by consecutive equal run ids. If rows of one run are not
				// contiguous, that run is emitted more than once with split counts.
				for(Object[] ob : list){
					// The first row opens the first group. Later rows either continue the current
					// group or, when the run id changes, flush it and open a new one.
					if(runId==null){
						json = new JSONObject();
						json.put("runName", ob[1]);
						json.put("setName", ob[2]);
						runId = ob[0].toString();
					}else if(!runId.equals(ob[0].toString())){
						json.put("success", success);
						json.put("fail", fail);
						json.put("notrun", notrun);
						runTaskList.add(json);
						getCycleUserRunInfo(userMap,json.getString("runName"),userList,runTime);
						userMap.clear();
						getCycleUserRunInfo(userTimeMap,json.getString("runName"),dailList,runTime);
						userTimeMap.clear();
						json = new JSONObject();
						json.put("runName", ob[1]);
						json.put("setName", ob[2]);
						runId = ob[0].toString();
						success = 0;
						fail = 0;
						notrun= 0;
					}
					// State 2 counts as success and 3 as failure. Every other value, including 0
					// and 1, counts as not run.
					if(Integer.parseInt(ob[3].toString()) == 2){
						success ++;
					}else if(Integer.parseInt(ob[3].toString()) == 3){
						fail ++;
					}else{
						notrun ++;
					}
					// Only rows with a user and a state above 0 count toward userMap, so an
					// assigned but untouched case (state 0) adds nothing.
					if(ob[4]!=null && Integer.parseInt(ob[3].toString()) > 0){
						if(userMap.containsKey(ob[4].toString())){
							userMap.put(ob[4].toString(),userMap.get(ob[4].toString()) + 1);
						}else{
							userMap.put(ob[4].toString(), 1);
						}
					}
					if(ob[5]!=null && ob[4] != null){
						// Matching is a plain string prefix. For example, runTime "2" would match
						// any time string starting with that character, so the caller must send
						// the same format getNowShort produces.
						if(ob[5].toString().startsWith(runTime)){
							if(userTimeMap.containsKey(ob[4].toString())){
								userTimeMap.put(ob[4].toString(), userTimeMap.get(ob[4].toString()) + 1);
							}else{
								userTimeMap.put(ob[4].toString(), 1);
							}
						}
					}
				}
				// The loop flushes only on a change of run id, so the last run is written here.
				// This works because the guard above ensures at least one row set json.
				json.put("success", success);
				json.put("fail", fail);
				json.put("notrun", notrun);
				runTaskList.add(json);
				getCycleUserRunInfo(userMap,json.getString("runName"),userList,runTime);
				userMap.clear();
				getCycleUserRunInfo(userTimeMap,json.getString("runName"),dailList,runTime);
				userTimeMap.clear();
				returnObj.put("runTaskList", runTaskList);			
				returnObj.put("userList", userList);
				returnObj.put("userDailyList", dailList);
				return returnObj;
			}
		} catch (Exception e) {
			// A failure sets flag=false but adds no errorInfo and no partial lists, unlike the
			// other loaders.
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	/**
	 * Appends one {userName, runName, count, runTime} entry to userList for each map entry. Entry
	 * order follows the HashMap, so users within a run come out in no guaranteed order.
	 */
	private void getCycleUserRunInfo(Map<String, Integer> userMap, String runName, List<JSONObject> userList,String runTime) {
		 Iterator<Map.Entry<String, Integer>> iter=userMap.entrySet().iterator();
		 while(iter.hasNext()){
			 Map.Entry<String, Integer> entry = iter.next();
			 JSONObject userJson = new JSONObject();
			 userJson.put("userName", entry.getKey());
			 userJson.put("runName", runName);
			 userJson.put("count",  entry.getValue());
			 userJson.put("runTime", runTime);
			 userList.add(userJson);
		 }
	}
	/**
	 * Keeps the entries of userList whose user has a java.sql.Date in userTimeMap that falls on
	 * the same yyyy-MM-dd day as dateStr, and stamps runTime with that day. An empty dateStr means
	 * today.
	 */
	private List<JSONObject> getUserDailyRunInfo(String dateStr,List<JSONObject> userList,Map<String, Object> userTimeMap){
		List<JSONObject> userDailyList = new ArrayList<JSONObject>();

		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Only the exact empty string selects today. Any other text goes to the locale's default
		// date parser.
		if("".equals(dateStr)){
			date = new Date();
		}else{
			// DateFormat.getDateInstance() uses the JVM default locale and medium style, so the
			// accepted text for dateStr depends on where the server runs.
			DateFormat dateFormate = DateFormat.getDateInstance();
			try{
				date = dateFormate.parse(dateStr);
			}catch (ParseException e) {
				e.printStackTrace();
			}
		}
		//根据执行人和执行时间，分析用户对应时间的执行情况
		for(JSONObject jsonObject : userList){
			if (userTimeMap.containsKey(jsonObject.getString("userName"))) {
				if(userTimeMap.get(jsonObject.getString("userName"))!=null){
					// Map values are cast to java.sql.Date, so a value of any other type throws
					// ClassCastException here.
					java.sql.Date userTime = (java.sql.Date)userTimeMap.get(jsonObject.getString("userName"));
					// The comparison uses the formatted day strings, so the time of day is
					// ignored. Dates of the same day at different hours still match.
					if(format.format(date).equals(format.format(userTime.getTime()))){
						jsonObject.put("runTime", format.format(date));
						userDailyList.add(jsonObject);
					}
				}
			}
		}
		return userDailyList;
	}

	/**
	 * Lists the run logs of a cycle with set, run, executor and time fields. Each is marked
	 * unselected for the client's picker, whose chosen runLogIds feed getRunLogTestReport.
	 */
	public JSONObject getRunLogInfoByCycleId(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("cycleId");
		
		JSONArray runLogArr = new JSONArray();
		try {
			// On an SQLException the response has no "runLogArr" key and no flag, so callers have
			// to test for the key.
			List<Map<String,String>> runLogList = tcPlanDao.getRunLogInfoByCycleId(projectId,cycleId);
			JSONObject runLogJson = null;
			for(Map<String,String>  runLog: runLogList){
				runLogJson = new JSONObject();
				runLogJson.put("runLogId", runLog.get("runLogId"));
				runLogJson.put("setName", runLog.get("setName"));
				runLogJson.put("runName", runLog.get("runName"));
				runLogJson.put("executeName", runLog.get("executeName"));
				runLogJson.put("startTime", runLog.get("startTime"));
				runLogJson.put("endTime", runLog.get("endTime"));
				// Every log starts with "selected" false, so selection state lives only on the
				// client.
				runLogJson.put("selected", false);
				
				runLogArr.add(runLogJson);
			}
			returnObj.put("runLogArr", runLogArr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return returnObj;
	}
	
	/**
	 * Builds a JSON report over the cases of the chosen run logs. It counts cases by state, groups
	 * them by requirement to derive requirement pass or fail, computes three percentage strings,
	 * and lists failed or not-run cases and per-requirement tallies.
	 */
	public JSONObject getRunLogTestReport(JSONObject param,String lang)
	{
		int caseNum = 0;	//用例数量
		int caseSouccessNum = 0;	//用例成功数量
		int caseFailedNum = 0;	//用例失败数量
		int caseNotRunNum = 0;	//用例未执行数量
		double caseSouccesRate = 0.0;	//用例成功率
		String caseSouccesRateStr = "";
		int projectReqNum = 0;	//项目的需求数量
		int reqNum = 0;	//需求数量
		int reqFailedNum = 0;	//需求失败数量
		int reqSouccessNum = 0;	//需求成功数量
		double reqSouccesTate = 0.0;	//需求成功率
		String reqSouccesRateStr = "";
		double reqCoverage = 0.0;	//需求覆盖率
		String reqCoverageStr = "";
		
		int reqCaseNotRunNum = 0;	//需求的用例没有执行数量
		int reqCaseFailedNum = 0;	//需求的用例失败数量
		int reqCaseSouccessNum = 0;	//需求的用例成功数量
		
		JSONObject returnObj = new JSONObject();
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("cycleId");
		// These are the ids chosen from getRunLogInfoByCycleId. They are passed through to the DAO
		// together with lang.
		JSONArray runLogIdArr = param.getJSONArray("runLogIdArr");
		try {
			Map<Integer,Map<String,String>> reqMap = new HashMap<Integer,Map<String,String>>();
			Map<String,String> reqObj = null;
			List<Map<String,String>> caseList = tcPlanDao.getCaseByRunLogId(projectId,runLogIdArr, lang);
			// caseNum counts every returned case, including states other than 0, 2 and 3. The
			// three state counts can therefore add up to less than caseNum.
			caseNum = caseList.size();
			for(Map<String,String> testCase : caseList)
			{
				//用例未运行的数量
				if("0".equals(testCase.get("caseState")))
				{
					caseNotRunNum = caseNotRunNum + 1;
				}
				
				//用例成功数量
				if("2".equals(testCase.get("caseState")))
				{
					caseSouccessNum = caseSouccessNum + 1;
				}
				
				//用例失败数量
				if("3".equals(testCase.get("caseState")))
				{
					caseFailedNum = caseFailedNum + 1;
				}

				//需求统计
				String reqIdStr = testCase.get("reqId");
				// Cases with an empty or null reqId count toward the case totals but never create
				// a requirement entry, so they do not affect reqNum or coverage.
				if(!"".equals(reqIdStr) && reqIdStr!=null)
				{
					int reqId = Integer.parseInt(reqIdStr);
					String reqName = testCase.get("reqName");
					// The counters are stored as strings in a per-requirement map, created on the
					// first case for that reqId. The reqCase* locals are only scratch values read
					// back from that map.
					reqObj = reqMap.get(reqId);
					if(reqObj == null)
					{
						reqObj = new HashMap<String,String>();
						reqObj.put("reqId", String.valueOf(reqId));
						reqObj.put("reqName", reqName);
						reqObj.put("reqState", "2");	//默认需求成功
						reqObj.put("reqCaseSouccessNum", "0");
						reqObj.put("reqCaseFailedNum", "0");
						reqObj.put("reqCaseNotRunNum", "0");
						
						reqMap.put(reqId, reqObj);
					}
					
					//用例未执行
					if("0".equals(testCase.get("caseState")))
					{
						// A not-run case marks its requirement failed, the same as a failed case.
						// A requirement stays "2" only while none of its cases is in state 0 or 3.
						reqCaseNotRunNum = Integer.parseInt(reqObj.get("reqCaseNotRunNum"));
						reqCaseNotRunNum = reqCaseNotRunNum + 1;
						reqObj.put("reqCaseNotRunNum", String.valueOf(reqCaseNotRunNum));
						
						//暂且定义为有未执行的用例，即为需求失败
						reqObj.put("reqState", "3");
					}
					
					//用例成功
					if("2".equals(testCase.get("caseState")))
					{
						reqCaseSouccessNum = Integer.parseInt(reqObj.get("reqCaseSouccessNum"));
						reqCaseSouccessNum = reqCaseSouccessNum + 1;
						reqObj.put("reqCaseSouccessNum", String.valueOf(reqCaseSouccessNum));
					}
					
					//用例失败
					if("3".equals(testCase.get("caseState")))
					{
						reqCaseFailedNum = Integer.parseInt(reqObj.get("reqCaseFailedNum"));
						reqCaseFailedNum = reqCaseFailedNum + 1;
						reqObj.put("reqCaseFailedNum", String.valueOf(reqCaseFailedNum));
						
						//若某个用例失败，则为需求失败
						reqObj.put("reqState", "3");
					}
					
				}
			}
			// Rate example: 2 successes of 3 cases gives 66.66666666666667. The next step keeps
			// the first four characters, "66.6", and then "%" is appended. With caseNum 0 the
			// string stays empty and becomes "0%".
			if(caseNum > 0)
			{
				caseSouccesRate = Double.parseDouble(String.valueOf(caseSouccessNum)) / caseNum * 100;
				caseSouccesRateStr = String.valueOf(caseSouccesRate);
			}
			// The cut is by character count, not by rounding. 1 of 3 gives "33.3", and 1 of 20
			// gives "5.0", which has only three characters and is left as it is.
			if(caseSouccesRateStr.contains(".") && caseSouccesRateStr.length() > 3)
			{
				caseSouccesRateStr = caseSouccesRateStr.substring(0,4);
				caseSouccesRate = Double.parseDouble(caseSouccesRateStr);
			}
			if(caseSouccesRateStr.length() > 0)
			{
				caseSouccesRateStr = caseSouccesRateStr + "%";
			}else
			{
				caseSouccesRateStr = "0%";
			}
			
			// reqNum is the number of distinct requirement ids seen. Each is counted as a success
			// or failure from its final reqState.
			reqNum = reqMap.size();
			for(Map.Entry<Integer, Map<String,String>> entry : reqMap.entrySet())
			{
				Map<String,String> req = entry.getValue();
				if("2".equals(req.get("reqState")))
				{
					reqSouccessNum = reqSouccessNum + 1;
				}
				if("3".equals(req.get("reqState")))
				{
					reqFailedNum = reqFailedNum + 1;
				}
			}
			if(reqNum > 0)
			{
				reqSouccesTate = Double.parseDouble(String.valueOf(reqSouccessNum)) / reqNum * 100;
				reqSouccesRateStr = String.valueOf(reqSouccesTate);
			}
			if(reqSouccesRateStr.contains(".") && reqSouccesRateStr.length() > 3)
			{
				reqSouccesRateStr = reqSouccesRateStr.substring(0,4);
				reqSouccesTate = Double.parseDouble(reqSouccesRateStr);
			}
			if(reqSouccesRateStr.length() > 0)
			{
				reqSouccesRateStr = reqSouccesRateStr + "%";
			}else
			{
				reqSouccesRateStr = "0%";
			}
			
			// Coverage divides the requirements touched by these runs by the project's total. For
			// example, 3 of 8 gives 37.5, shown as "37.5%". A project total of 0 leaves the string
			// empty, which becomes "0%".
			projectReqNum = tcPlanDao.getReqNumByProjectId(projectId);
			if(projectReqNum>0)
			{
				reqCoverage = Double.parseDouble(String.valueOf(reqNum)) / projectReqNum * 100;
				reqCoverageStr = String.valueOf(reqCoverage);
			}
			if(reqCoverageStr.contains(".") && reqCoverageStr.length() > 3)
			{
				reqCoverageStr = reqCoverageStr.substring(0,4);
				reqCoverage = Double.parseDouble(reqCoverageStr);
			}
			if(reqCoverageStr.length() > 0)
			{
				reqCoverageStr = reqCoverageStr + "%";
			}else
			{
				reqCoverageStr = "0%";
			}
			
			// The version, plan and cycle names come from the cycleId, not from the run logs, so
			// they describe the cycle the caller names.
			Map<String,String> objMap = tcPlanDao.getPlanAndCycleByCycleId(cycleId,projectId);
			returnObj.put("versionName", objMap.get("versionName"));
			returnObj.put("planName", objMap.get("planName"));
			returnObj.put("cycleName", objMap.get("cycleName"));
			returnObj.put("caseNum", caseNum);
			returnObj.put("caseSouccessNum", caseSouccessNum);
			returnObj.put("caseFailedNum", caseFailedNum);
			returnObj.put("caseNotRunNum", caseNotRunNum);
			returnObj.put("caseSouccesRate", caseSouccesRateStr);
			returnObj.put("projectReqNum", projectReqNum);
			returnObj.put("reqNum", reqNum);
			returnObj.put("reqFailedNum", reqFailedNum);
			returnObj.put("reqSouccessNum", reqSouccessNum);
			returnObj.put("reqSouccesTate", reqSouccesRateStr);
			returnObj.put("reqCoverage", reqCoverageStr);
			
			//运行失败或未运行的用例
			JSONArray caseRunArr = new JSONArray();
			JSONObject caseRunJson = null;
			for(Map<String,String>  caseObj: caseList){
				
				//运行失败和未运行的用例
				if(!"0".equals(caseObj.get("caseState")) && !"3".equals(caseObj.get("caseState")))
				{
					// Only state 0 (not run) and state 3 (failed) cases go into caseRunArr.
					// Successes and other states are skipped.
					continue;
				}
				caseRunJson = new JSONObject();
				caseRunJson.put("caseId", caseObj.get("caseId"));
				caseRunJson.put("caseName", caseObj.get("caseName"));
				caseRunJson.put("caseStateStr", caseObj.get("caseStateStr"));
				
				//需求名称加上编号[reqId]
				if("".equals(caseObj.get("reqId")))
				{
					// A non-empty reqId is appended in brackets. For example, reqName "Login" with
					// reqId "12" is shown as "Login[12]".
					caseRunJson.put("reqName" ,caseObj.get("reqName"));
				}else
				{
					caseRunJson.put("reqName" ,caseObj.get("reqName")+"["+caseObj.get("reqId")+"]");
				}
				caseRunJson.put("caseError", caseObj.get("caseError"));
				caseRunJson.put("runName", caseObj.get("runName"));
				
				caseRunArr.add(caseRunJson);
			}
			returnObj.put("caseRunArr", caseRunArr);
			
			//需求统计
			JSONArray reqRunArr = new JSONArray();
			JSONObject reqRunJson = null;
			// One entry per requirement, in HashMap order, with its three case tallies taken from
			// the string counters.
			for(Map.Entry<Integer, Map<String,String>> entry : reqMap.entrySet())
			{
				Map<String,String> req = entry.getValue();
				reqRunJson = new JSONObject();
				reqRunJson.put("reqId", req.get("reqId"));
				reqRunJson.put("reqName", req.get("reqName"));
				reqRunJson.put("reqCaseFailedNum", req.get("reqCaseFailedNum"));
				reqRunJson.put("reqCaseSouccessNum", req.get("reqCaseSouccessNum"));
				reqRunJson.put("reqCaseNotRunNum", req.get("reqCaseNotRunNum"));
				
				reqRunArr.add(reqRunJson);
			}
			returnObj.put("reqRunArr", reqRunArr);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return returnObj;
	}
	
	/**
	 * Computes the same statistics as getRunLogTestReport and also the failed and not-run case
	 * rates and the failed requirement rate. The results go into a TcPlanReportBean with nested
	 * beans for case details, requirement details and chart rows.
	 */
	public TcPlanReportBean getRunLogTestReport2(JSONObject param,String lang)
	{
		TcPlanReportBean tcPlanReportBean = new TcPlanReportBean();
		
		int caseNum = 0;	//用例数量
		int caseSouccessNum = 0;	//用例成功数量
		int caseFailedNum = 0;	//用例失败数量
		int caseNotRunNum = 0;	//用例未执行数量
		double caseSouccesRate = 0.0;	//用例成功率
		String caseSouccesRateStr = "";
		double caseFailedRate = 0.0;	//用例失败率
		String caseFailedRateStr = "";
		double caseNotRunRate = 0.0;	//用例未执行率
		String caseNotRunRateStr = "";
		int projectReqNum = 0;	//项目的需求数量
		int reqNum = 0;	//需求数量
		int reqFailedNum = 0;	//需求失败数量
		int reqSouccessNum = 0;	//需求成功数量
		double reqSouccesTate = 0.0;	//需求成功率
		String reqSouccesRateStr = "";
		double reqFailedRate = 0.0;	//需求失败率
		String reqFailedRateStr = "";
		double reqCoverage = 0.0;	//需求覆盖率
		String reqCoverageStr = "";
		
		int reqCaseNotRunNum = 0;	//需求的用例没有执行数量
		int reqCaseFailedNum = 0;	//需求的用例失败数量
		int reqCaseSouccessNum = 0;	//需求的用例成功数量
		
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("cycleId");
		String projectName = param.getString("projectName");
		JSONArray runLogIdArr = param.getJSONArray("runLogIdArr");
		try {
			Map<Integer,Map<String,String>> reqMap = new HashMap<Integer,Map<String,String>>();
			Map<String,String> reqObj = null;
			// Only SQLException is caught in this method. A JSON key error or a parse failure such
			// as a non-numeric caseId propagates to the caller instead of returning a partly
			// filled bean.
			List<Map<String,String>> caseList = tcPlanDao.getCaseByRunLogId(projectId,runLogIdArr ,lang);
			caseNum = caseList.size();
			for(Map<String,String> testCase : caseList)
			{
				//用例未运行的数量
				if("0".equals(testCase.get("caseState")))
				{
					caseNotRunNum = caseNotRunNum + 1;
				}
				
				//用例成功数量
				if("2".equals(testCase.get("caseState")))
				{
					caseSouccessNum = caseSouccessNum + 1;
				}
				
				//用例失败数量
				if("3".equals(testCase.get("caseState")))
				{
					caseFailedNum = caseFailedNum + 1;
				}

				//需求统计
				String reqIdStr = testCase.get("reqId");
				if(!"".equals(reqIdStr) && reqIdStr!=null)
				{
					int reqId = Integer.parseInt(reqIdStr);
					String reqName = testCase.get("reqName");
					reqObj = reqMap.get(reqId);
					if(reqObj == null)
					{
						reqObj = new HashMap<String,String>();
						reqObj.put("reqId", String.valueOf(reqId));
						reqObj.put("reqName", reqName);
						reqObj.put("reqState", "2");	//默认需求成功
						reqObj.put("reqCaseSouccessNum", "0");
						reqObj.put("reqCaseFailedNum", "0");
						reqObj.put("reqCaseNotRunNum", "0");
						
						reqMap.put(reqId, reqObj);
					}
					
					//用例未执行
					if("0".equals(testCase.get("caseState")))
					{
						reqCaseNotRunNum = Integer.parseInt(reqObj.get("reqCaseNotRunNum"));
						reqCaseNotRunNum = reqCaseNotRunNum + 1;
						reqObj.put("reqCaseNotRunNum", String.valueOf(reqCaseNotRunNum));
						
						//暂且定义为有未执行的用例，即为需求失败
						reqObj.put("reqState", "3");
					}
					
					//用例成功
					if("2".equals(testCase.get("caseState")))
					{
						reqCaseSouccessNum = Integer.parseInt(reqObj.get("reqCaseSouccessNum"));
						reqCaseSouccessNum = reqCaseSouccessNum + 1;
						reqObj.put("reqCaseSouccessNum", String.valueOf(reqCaseSouccessNum));
					}
					
					//用例失败
					if("3".equals(testCase.get("caseState")))
					{
						reqCaseFailedNum = Integer.parseInt(reqObj.get("reqCaseFailedNum"));
						reqCaseFailedNum = reqCaseFailedNum + 1;
						reqObj.put("reqCaseFailedNum", String.valueOf(reqCaseFailedNum));
						
						//若某个用例失败，则为需求失败
						reqObj.put("reqState", "3");
					}
					
				}
			}
			if(caseNum > 0)
			{
				caseSouccesRate = Double.parseDouble(String.valueOf(caseSouccessNum)) / caseNum * 100;
				caseSouccesRateStr = String.valueOf(caseSouccesRate);
			}
			if(caseSouccesRateStr.contains(".") && caseSouccesRateStr.length() > 3)
			{
				caseSouccesRateStr = caseSouccesRateStr.substring(0,4);
				caseSouccesRate = Double.parseDouble(caseSouccesRateStr);
			}
			if(caseSouccesRateStr.length() > 0)
			{
				caseSouccesRateStr = caseSouccesRateStr + "%";
			}else
			{
				caseSouccesRateStr = "0%";
			}
			
			// The failed and not-run case rates use the same four-character cut as the success
			// rate. For example, 1 failure in 8 gives "12.5%", and 0 failures in 8 gives "0.0%".
			if(caseNum > 0)
			{
				caseFailedRate = Double.parseDouble(String.valueOf(caseFailedNum)) / caseNum * 100;
				caseFailedRateStr = String.valueOf(caseFailedRate);
			}
			if(caseFailedRateStr.contains(".") && caseFailedRateStr.length() > 3)
			{
				caseFailedRateStr = caseFailedRateStr.substring(0,4);
				caseFailedRate = Double.parseDouble(caseFailedRateStr);
			}
			if(caseFailedRateStr.length() > 0)
			{
				caseFailedRateStr = caseFailedRateStr + "%";
			}else
			{
				caseFailedRateStr = "0%";
			}
			
			if(caseNum > 0)
			{
				caseNotRunRate = Double.parseDouble(String.valueOf(caseNotRunNum)) / caseNum * 100;
				caseNotRunRateStr = String.valueOf(caseNotRunRate);
			}
			if(caseNotRunRateStr.contains(".") && caseNotRunRateStr.length() > 3)
			{
				caseNotRunRateStr = caseNotRunRateStr.substring(0,4);
				caseNotRunRate = Double.parseDouble(caseNotRunRateStr);
			}
			if(caseNotRunRateStr.length() > 0)
			{
				caseNotRunRateStr = caseNotRunRateStr + "%";
			}else
			{
				caseNotRunRateStr = "0%";
			}
			
			reqNum = reqMap.size();
			for(Map.Entry<Integer, Map<String,String>> entry : reqMap.entrySet())
			{
				Map<String,String> req = entry.getValue();
				if("2".equals(req.get("reqState")))
				{
					reqSouccessNum = reqSouccessNum + 1;
				}
				if("3".equals(req.get("reqState")))
				{
					reqFailedNum = reqFailedNum + 1;
				}
			}
			if(reqNum > 0)
			{
				reqSouccesTate = Double.parseDouble(String.valueOf(reqSouccessNum)) / reqNum * 100;
				reqSouccesRateStr = String.valueOf(reqSouccesTate);
			}
			if(reqSouccesRateStr.contains(".") && reqSouccesRateStr.length() > 3)
			{
				reqSouccesRateStr = reqSouccesRateStr.substring(0,4);
				reqSouccesTate = Double.parseDouble(reqSouccesRateStr);
			}
			if(reqSouccesRateStr.length() > 0)
			{
				reqSouccesRateStr = reqSouccesRateStr + "%";
			}else
			{
				reqSouccesRateStr = "0%";
			}
			
			// The requirement failure rate uses the same reqNum denominator as the success rate,
			// and every requirement is either "2" or "3". For example, 1 success and 2 failures
			// give "33.3%" and "66.6%".
			if(reqNum > 0)
			{
				reqFailedRate = Double.parseDouble(String.valueOf(reqFailedNum)) / reqNum * 100;
				reqFailedRateStr = String.valueOf(reqFailedRate);
			}
			if(reqFailedRateStr.contains(".") && reqFailedRateStr.length() > 3)
			{
				reqFailedRateStr = reqFailedRateStr.substring(0,4);
				reqFailedRate = Double.parseDouble(reqFailedRateStr);
			}
			if(reqFailedRateStr.length() > 0)
			{
				reqFailedRateStr = reqFailedRateStr + "%";
			}else
			{
				reqFailedRateStr = "0%";
			}
			
			projectReqNum = tcPlanDao.getReqNumByProjectId(projectId);
			if(projectReqNum>0)
			{
				reqCoverage = Double.parseDouble(String.valueOf(reqNum)) / projectReqNum * 100;
				reqCoverageStr = String.valueOf(reqCoverage);
			}
			if(reqCoverageStr.contains(".") && reqCoverageStr.length() > 3)
			{
				reqCoverageStr = reqCoverageStr.substring(0,4);
				reqCoverage = Double.parseDouble(reqCoverageStr);
			}
			if(reqCoverageStr.length() > 0)
			{
				reqCoverageStr = reqCoverageStr + "%";
			}else
			{
				reqCoverageStr = "0%";
			}
			
			Map<String,String> objMap = tcPlanDao.getPlanAndCycleByCycleId(cycleId,projectId);
			// toString() is called on each looked-up name, so a missing key in the DAO map throws
			// a NullPointerException, which is not caught here.
			tcPlanReportBean.setVersionName(objMap.get("versionName").toString());
			tcPlanReportBean.setPlanName(objMap.get("planName").toString());
			tcPlanReportBean.setCycleName(objMap.get("cycleName").toString());
			tcPlanReportBean.setProjectName(projectName);
			tcPlanReportBean.setCaseNum(caseNum);
			tcPlanReportBean.setCaseFailedNum(caseFailedNum);
			tcPlanReportBean.setCaseNotRunNum(caseNotRunNum);
			tcPlanReportBean.setCaseSuccesRate(caseSouccesRateStr);
			tcPlanReportBean.setReqNum(reqNum);
			tcPlanReportBean.setReqSuccessNum(reqSouccessNum);
			tcPlanReportBean.setReqFailedNum(reqFailedNum);
			tcPlanReportBean.setProjectReqNum(projectReqNum);
			tcPlanReportBean.setReqSuccessRate(reqSouccesRateStr);
			tcPlanReportBean.setReqCoverage(reqCoverageStr);
			
			//需求运行的明细
			List<TcPlanReportBean> reqRunList = new ArrayList<TcPlanReportBean>();
			// The detail lists are handed to the bean only when there is something to list. The
			// loops below fill them after they have been set.
			if(reqMap.size() > 0)
			{
				tcPlanReportBean.setReqRunList(reqRunList);
			}
			
			//运行失败或未运行的用例
			List<TcPlanReportBean> caseRunList = new ArrayList<TcPlanReportBean>();
			if(caseList.size()>0)
			{
				tcPlanReportBean.setCaseRunList(caseRunList);
			}
			
			for(Map<String,String>  caseObj: caseList){
				
				//运行失败和未运行的用例
				if(!"0".equals(caseObj.get("caseState")) && !"3".equals(caseObj.get("caseState")))
				{
					continue;
				}
				TcPlanReportBean caseBean = new TcPlanReportBean();
				// caseId is parsed as an integer and the localised "caseStateStr" is used as the
				// case state, not the numeric code.
				caseBean.setCaseId(Integer.parseInt(caseObj.get("caseId")));
				caseBean.setCaseName(caseObj.get("caseName"));
				caseBean.setCaseState(caseObj.get("caseStateStr"));
				
				caseBean.setCaseError(caseObj.get("caseError"));

				//需求名称加上编号[reqId]
				if("".equals(caseObj.get("reqId")))
				{
					caseBean.setReqName(caseObj.get("reqName"));
				}else
				{
					caseBean.setReqName(caseObj.get("reqName")+"["+caseObj.get("reqId")+"]");
				}
				caseBean.setRunName(caseObj.get("runName"));
				caseRunList.add(caseBean);
			}
			
			//需求运行的明细
			for(Map.Entry<Integer, Map<String,String>> entry : reqMap.entrySet())
			{
				TcPlanReportBean reqBean = new TcPlanReportBean();
				Map<String,String> req = entry.getValue();
				// Each requirement's string counters are parsed back into ints for the bean.
				reqBean.setReqId(Integer.parseInt(req.get("reqId")));
				reqBean.setReqName(req.get("reqName"));
				reqBean.setReqCaseFailedNum(Integer.parseInt(req.get("reqCaseFailedNum")));
				reqBean.setReqCaseSuccessNum(Integer.parseInt(req.get("reqCaseSouccessNum")));
				reqBean.setReqCaseNotRunNum(Integer.parseInt(req.get("reqCaseNotRunNum")));
				
				reqRunList.add(reqBean);
			}
			
			//运行统计的图形化结果
			List<TcPlanReportBean> reqChartList = new ArrayList<TcPlanReportBean>();
			// Chart rows: two for requirements (success, fail) and three for cases (success, fail,
			// not run). Each row pairs a localised label with a count and its percentage string.
			tcPlanReportBean.setReqList(reqChartList);
			TcPlanReportBean reqTcPlanReportBean1 = new TcPlanReportBean();
			reqTcPlanReportBean1.setStateType(TCLang.getString("tcPlanServiceImpl.success",lang));
			reqTcPlanReportBean1.setNum(reqSouccessNum);
			reqTcPlanReportBean1.setRate(reqSouccesRateStr);
			reqChartList.add(reqTcPlanReportBean1);
			
			TcPlanReportBean reqTcPlanReportBean2 = new TcPlanReportBean();
			reqTcPlanReportBean2.setStateType(TCLang.getString("tcPlanServiceImpl.fails",lang));
			reqTcPlanReportBean2.setNum(reqFailedNum);
			reqTcPlanReportBean2.setRate(reqFailedRateStr);
			reqChartList.add(reqTcPlanReportBean2);
			
			// The case chart has a third row for not-run cases, which the requirement chart lacks
			// because not-run cases already mark their requirement as failed.
			List<TcPlanReportBean> caseChartList = new ArrayList<TcPlanReportBean>();
			tcPlanReportBean.setCaseList(caseChartList);
			TcPlanReportBean caseTcPlanReportBean1 = new TcPlanReportBean();
			caseTcPlanReportBean1.setStateType(TCLang.getString("tcPlanServiceImpl.success",lang));
			caseTcPlanReportBean1.setNum(caseSouccessNum);
			caseTcPlanReportBean1.setRate(caseSouccesRateStr);
			caseChartList.add(caseTcPlanReportBean1);
			
			TcPlanReportBean caseTcPlanReportBean2 = new TcPlanReportBean();
			caseTcPlanReportBean2.setStateType(TCLang.getString("tcPlanServiceImpl.fails",lang));
			caseTcPlanReportBean2.setNum(caseFailedNum);
			caseTcPlanReportBean2.setRate(caseFailedRateStr);
			caseChartList.add(caseTcPlanReportBean2);
			
			TcPlanReportBean caseTcPlanReportBean3 = new TcPlanReportBean();
			caseTcPlanReportBean3.setStateType(TCLang.getString("tcPlanServiceImpl.norun",lang));
			caseTcPlanReportBean3.setNum(caseNotRunNum);
			caseTcPlanReportBean3.setRate(caseNotRunRateStr);
			caseChartList.add(caseTcPlanReportBean3);
			
		} catch (SQLException e) {
			// After an SQLException the bean is returned with whatever was set before the failure.
			e.printStackTrace();
		}
		
		return tcPlanReportBean;
	}
	/**
	 * 查询版本用例情况
	 */
	public JSONObject countPlanCaseAndReq(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// DecimalFormat ".##%" multiplies by 100 and keeps up to two decimals. For example, 2
		// successes of 3 cases gives "66.67%", and 1 of 2 gives "50%".
		DecimalFormat format = new DecimalFormat(".##%");
		try {
			Integer projectId = param.getInt("projectId");
			//从计划表拿到所有PLAN的值
			JSONArray planArr = tcPlanDao.getPlanByVersionId(param,projectId);
			// Two separate queries return flat rows of cases and requirements, each tagged with
			// planId. They are matched to plans in memory below.
			JSONArray planCaseArr = tcPlanDao.countPlanCaseByVersionId(param,projectId);
			JSONArray planReqArr = tcPlanDao.countPlanReqByVersionId(param,projectId);
			int planArrLen = planArr.size();
			// Each plan scans the whole case array and the whole requirement array, so the work
			// grows with plans × rows.
			for(int i = 0;i<planArrLen;i++){
				JSONObject planObj = planArr.getJSONObject(i);
				/*用例模块*/
				double caseNum = 0;	
				double caseNotRun = 0;	
				double caseSuccess = 0;	
				double caseFail = 0;									
				int planCaseArrLen = planCaseArr.size();
				for (int j = 0; j < planCaseArrLen; j++) {
					JSONObject caseObj = planCaseArr.getJSONObject(j);
					// Counts are held as doubles so the rate division below needs no cast. They
					// are stored in the plan object as doubles too.
					if(caseObj.getInt("planId") == planObj.getInt("planId")){
						caseNum += 1;
					}
					if(caseObj.getInt("planId") == planObj.getInt("planId") && caseObj.getInt("caseState") == 0){
						caseNotRun += 1;
					}
					if(caseObj.getInt("planId") == planObj.getInt("planId") && caseObj.getInt("caseState") == 2){
						caseSuccess += 1;
					}
					if(caseObj.getInt("planId") == planObj.getInt("planId") && caseObj.getInt("caseState") == 3){
						caseFail += 1;
					}
				}
				planObj.put("caseNum", caseNum);
				planObj.put("caseNotRun", caseNotRun);
				planObj.put("caseSuccess", caseSuccess);
				// The key names "caseFiail" and, below, "reqFaild" are what the client receives
				// and must be kept as they are.
				planObj.put("caseFiail", caseFail);
				// A non-zero success count implies caseNum is at least 1, so this guard also
				// avoids dividing by zero. Zero successes are written as "0%".
				if(caseSuccess!=0)
				 planObj.put("caseSuccessRate", format.format(caseSuccess/caseNum));
				else{
					planObj.put("caseSuccessRate", "0%");			
				}
					
				/*需求模块*/
				double reqNum = 0;	//需求数量
				double reqNotRun = 0;	
				double reqSuccess = 0;
				double reqFail = 0;
				int planReqArrLen = planReqArr.size();
				for(int j = 0;j<planReqArrLen;j++){
					JSONObject reqObj = planReqArr.getJSONObject(j);
					if(reqObj.getInt("planId") == planObj.getInt("planId")){
						reqNum += 1;
					}
					if(reqObj.getInt("planId") == planObj.getInt("planId") && reqObj.getInt("reqState") == 0){
						reqNotRun += 1;
					}
					if(reqObj.getInt("planId") == planObj.getInt("planId") && reqObj.getInt("reqState") == 2){
						reqSuccess += 1;
					}
					if(reqObj.getInt("planId") == planObj.getInt("planId") && reqObj.getInt("reqState") == 3){
						reqFail += 1;
					}
				}
				planObj.put("reqNum", reqNum);
				planObj.put("reqNotRun", reqNotRun);
				planObj.put("reqSuccess", reqSuccess);
				planObj.put("reqFaild", reqFail);
				if(reqSuccess!=0)
					 planObj.put("reqSuccessRate", format.format(reqSuccess/reqNum));
				else{
						planObj.put("reqSuccessRate", "0%");
					}
			}
			// The plan objects from the DAO are enriched in place and returned under "planArr". On
			// an exception the caller gets an empty object with no flag.
			returnObj.put("planArr", planArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	/**
	 * 查询计划下周期的用例情况
	 */
	public JSONObject countCycleCaseAndReq(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// Same aggregation as countPlanCaseAndReq, but over the cycles of one plan, matching rows
		// by "cycleId" instead of "planId".
		DecimalFormat format = new DecimalFormat(".##%");
		try {
			Integer projectId = param.getInt("projectId");
			//拿到计划下所有周期
			JSONArray cycleArr = tcPlanDao.getCycleByPlanId(param,projectId);
			// The counts are added to the cycle objects from getCycleByPlanId and returned under
			// "cycleArr". The keys match the plan-level method, including the "planObj" naming.
			JSONArray cycleCaseArr = tcPlanDao.countCycleCaseByPlanId(param,projectId);
			JSONArray cycleReqArr = tcPlanDao.countCycleReqByPlanId(param,projectId);
			int planArrLen = cycleArr.size();
			for(int i = 0;i<planArrLen;i++){
				JSONObject planObj = cycleArr.getJSONObject(i);
				/*用例模块*/
				double caseNum = 0;	
				double caseNotRun = 0;	
				double caseSuccess = 0;	
				double caseFail = 0;									
				int planCaseArrLen = cycleCaseArr.size();
				for (int j = 0; j < planCaseArrLen; j++) {
					JSONObject caseObj = cycleCaseArr.getJSONObject(j);
					// A row whose cycleId matches no cycle in cycleArr is never counted.
					if(caseObj.getInt("cycleId") == planObj.getInt("cycleId")){
						caseNum += 1;
					}
					if(caseObj.getInt("cycleId") == planObj.getInt("cycleId") && caseObj.getInt("caseState") == 0){
						caseNotRun += 1;
					}
					if(caseObj.getInt("cycleId") == planObj.getInt("cycleId") && caseObj.getInt("caseState") == 2){
						caseSuccess += 1;
					}
					if(caseObj.getInt("cycleId") == planObj.getInt("cycleId") && caseObj.getInt("caseState") == 3){
						caseFail += 1;
					}
				}
				planObj.put("caseNum", caseNum);
				planObj.put("caseNotRun", caseNotRun);
				planObj.put("caseSuccess", caseSuccess);
				planObj.put("caseFiail", caseFail);
				// Example: a cycle with 4 cases, 3 of them in state 2, gets caseSuccessRate "75%".
				if(caseSuccess!=0)
				 planObj.put("caseSuccessRate", format.format(caseSuccess/caseNum));
				else{
					planObj.put("caseSuccessRate", "0%");			
				}
					
				/*需求模块*/
				double reqNum = 0;	//需求数量
				double reqNotRun = 0;	
				double reqSuccess = 0;
				double reqFail = 0;
				int planReqArrLen = cycleReqArr.size();
				for(int j = 0;j<planReqArrLen;j++){
					JSONObject reqObj = cycleReqArr.getJSONObject(j);
					if(reqObj.getInt("cycleId") == planObj.getInt("cycleId")){
						reqNum += 1;
					}
					if(reqObj.getInt("cycleId") == planObj.getInt("cycleId") && reqObj.getInt("reqState") == 0){
						reqNotRun += 1;
					}
					if(reqObj.getInt("cycleId") == planObj.getInt("cycleId") && reqObj.getInt("reqState") == 2){
						reqSuccess += 1;
					}
					if(reqObj.getInt("cycleId") == planObj.getInt("cycleId") && reqObj.getInt("reqState") == 3){
						reqFail += 1;
					}
				}
				planObj.put("reqNum", reqNum);
				planObj.put("reqNotRun", reqNotRun);
				planObj.put("reqSuccess", reqSuccess);
				planObj.put("reqFaild", reqFail);
				if(reqSuccess!=0)
					 planObj.put("reqSuccessRate", format.format(reqSuccess/reqNum));
				else{
						planObj.put("reqSuccessRate", "0%");
					}
			}
			returnObj.put("cycleArr", cycleArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	/**
	 * 获取某一产品的属性值
	 * @param params
	 * @return
	 */
	public JSONObject queryPlanAttribute(JSONObject params) {
		// Delegates to the inherited getAttributeModuleByProjectId with the request unchanged.
		return getAttributeModuleByProjectId(params);
	}
	public JSONObject getAttributeValueByReqId(JSONObject param) {
		int projectId = param.getInt("projectId");
		int reqId = param.getInt("reqId");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Loads the project's attribute definitions for moduleType 1, then fills their values
			// for the given id. Each becomes an {id: column index, value} pair.
			Map<Integer, AttriButeProject> attributeMap = tcPlanDao.getAttributeProject(projectId, moduleType);
			JSONArray jsonArr = null;
			if(attributeMap!=null){
				jsonArr = new JSONArray();
				// The DAO fills values into the attribute objects held in attributeMap. The loop
				// below then reads those values back from the same map.
				tcPlanDao.getReqAttributeValue(attributeMap,reqId,projectId); 
				Iterator<Map.Entry<Integer, AttriButeProject>> iter=attributeMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					AttriButeProject ap = entry.getValue();
					JSONObject json = new JSONObject();
					json.put("id", ap.getColumIndex());
					json.put("value", ap.getValue());
					jsonArr.add(json);
				}
			}
			// A null attribute map leaves jsonArr null and puts it under "returnInfo" as it is.
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			// An exception is only printed and the flag stays true, so callers cannot tell failure
			// from an empty result by the flag.
			e.printStackTrace();
		}
		return returnJson;
	}
	/**
	 * Resolves the request's "type" and "id" to a set of cycle ids through getQueryCycleIdSql,
	 * then fetches bugs for those cycles with mode 1. qureyBug is identical except that it passes
	 * mode 2.
	 */
	public JSONObject qureyBugByVersion(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		int projectId = param.getInt("projectId");
		returnJson.put("flag", true);	
		try {
			// The SQL text is built in this class and executed by qureyCycleIds. An unknown type
			// yields the empty string, which is passed to the DAO as it is.
			String sql =getQueryCycleIdSql(param);	
			List<String> cycleIds = tcPlanDao.qureyCycleIds(sql);
			JSONArray arr = tcPlanDao.qureyBugByVersion(cycleIds,projectId,1);
			returnJson.put("returnInfo",arr);		
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
	public JSONObject qureyBug(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		int projectId = param.getInt("projectId");
		returnJson.put("flag", true);	
		try {
			String sql =getQueryCycleIdSql(param);	
			List<String> cycleIds = tcPlanDao.qureyCycleIds(sql);
			// Same cycle-id resolution as qureyBugByVersion. Only the final DAO argument differs.
			JSONArray arr = tcPlanDao.qureyBugByVersion(cycleIds,projectId,2);
			returnJson.put("returnInfo",arr);		
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
	public JSONObject updateCycleIdByBugId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);	
		try {
			// The whole request is passed to the DAO, so the bug and cycle keys it needs are
			// defined there.
			tcPlanDao.updateCycleIdByBugId(param);		
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
	private String getQueryCycleIdSql(JSONObject param){
		// projectId picks the per-project schema name. For example, projectId 5 targets
		// testcenter_5.plan_cycle and testcenter_5.testplan.
		int projectId = param.getInt("projectId");
		int id = param.getInt("id");
		String sql = "";	
		// The type selects the scope: -1 the cycles of all plans matched by tier, 0 the cycles of
		// one plan, and 1 a single cycle id.
		switch (param.getInt("type")) {
		// The LIKE pattern '%tier___%' matches tiers that contain the given text followed by at
		// least three more characters. With planType=2, this selects the cycles of the plans
		// nested below that tier.
		case -1:
			//tier 拼入 SQL 字面量，先转义反斜杠和单引号
			sql = "select p1.pk_id from testcenter_"+projectId+".plan_cycle p1,"+				
			"(select t1.* from testcenter_"+projectId+".testplan t1 "+
			"where t1.tier like '%"+param.getString("tier").replace("\\", "\\\\").replace("'", "''")+"___%' and t1.planType=2 and t1.project_id="+projectId+") t2 where p1.plan_id=t2.pk_id";				
			break;
		case 0:
			// The cycles of the plan with pk id "id", provided it is planType 2 in this project.
			// The join goes through plan_cycle.plan_id.
			sql = "select t2.pk_id from testcenter_"+projectId+".testPlan t1,"
			+ "testcenter_"+projectId+".plan_cycle t2 "
			+"where t1.pk_id=t2.plan_id and t1.pk_id="+id+" and t1.planType=2 and t1.project_id="+projectId;		
			break;
		case 1:
			// Returns the given id itself when a row with that pk_id exists, so single-cycle
			// queries go through the same DAO path.
			sql = "select t1.pk_id from testcenter_"+projectId+".plan_cycle t1 where t1.pk_id="+id;										
			break;
		// Any other type leaves sql as the empty string.
		default:
			break;
		}
		return sql;
	}
}
