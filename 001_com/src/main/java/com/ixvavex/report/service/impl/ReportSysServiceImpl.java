/*
 * Implements the report query service. Each call fetches a DAO from the DAOFactory singleton and
 * delegates to it. Before saving, the form beans are converted into a TmReportQueryinfo entity
 * that owns its item and parameter children. validateDelete finds templates whose layouts use each
 * query's code. The two option methods build id/text JSON pairs, either from fixed lists or from
 * lookups through StringUtilInitData.
 */
package com.ixvavex.report.service.impl;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.report.dao.impl.DAOFactory;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;
import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.report.utils.ValidationUtil;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;

public class ReportSysServiceImpl implements IReportSysService {
	
	static Logger log = Logger.getLogger(ReportSysServiceImpl.class);
	
	/**
	 * Most methods reassign this from the factory when they start instead of setting it once, so
	 * every call on one instance writes the same field.
	 */
	IReportSysDAO reportDao = null;
	
	@Override
	public boolean saveQueryItem(QueryStructureBean qStructure,
			List<QueryTitleBean> qtb,List<VariableBean> vl)throws Exception {
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		return reportDao.addQueryInfo(convertReportToPO(qStructure,qtb,vl));
	}
	
	/**
	 * Both lists are iterated directly, so a null list throws NullPointerException. The id is set
	 * only when queryInfoId is present, and a non-numeric value there throws
	 * NumberFormatException.
	 */
	private TmReportQueryinfo convertReportToPO(QueryStructureBean qStructure,List<QueryTitleBean> qtb,List<VariableBean> vl){
		TmReportQueryinfo tr = new TmReportQueryinfo();
		tr.setCode(qStructure.getCode());
		tr.setName(qStructure.getName());
		tr.setQrySql(qStructure.getExpression());
		tr.setType(qStructure.getQueryInfoType());
		tr.setSubType(qStructure.getQueryInfoSubType());
		tr.setEnableColAggregate(qStructure.getEnableColAggregate());
		tr.setEnableRowAggregate(qStructure.getEnableRowAggregate());
		tr.setRowAggregateType(qStructure.getRowAggregateType());
		tr.setColAggregateType(qStructure.getColAggregateType());
		if(ValidationUtil.isNotEmpty(qStructure.getQueryInfoId())){
			tr.setId(Integer.parseInt(qStructure.getQueryInfoId()));
		}
		for(QueryTitleBean qTitle:qtb){
			TmReportQueryinfoItem item = new TmReportQueryinfoItem();
			// The explicit setters after copyProperties override the copied title, parent link, id
			// and default display name. Clearing the id means the item carries no id of its own.
			BeanUtils.copyProperties(qTitle, item);
			item.setTitle(qTitle.getName());
			item.setTmReportQueryinfo(tr);
			item.setId(null);
			item.setDefaultDisplayName(qTitle.getDefaultDispName());
			tr.getTmReportQueryinfoItems().add(item);
		}
		for(VariableBean variable:vl){
			// Null or empty variables get no parameter row, but the whole list, empties included,
			// still goes to generateReferenceStr below.
			if(ValidationUtil.isNotEmpty(variable)){
				TmReportQueryinfoParemeter paremeter = new TmReportQueryinfoParemeter();
				paremeter.setCode(variable.getName());
				paremeter.setDataSourceType(variable.getType());
				paremeter.setDataType(variable.getDataType());
				paremeter.setSequence(variable.getSequence());
				paremeter.setDefaultValue(variable.getValue());
				paremeter.setRequired(variable.getIsRequired());
				paremeter.setTmReportQueryinfo(tr);
				tr.getTmReportQueryinfoParemeters().add(paremeter);
			}
		}
		// Runs after the children are attached. It derives the reference code from the query code
		// and the variable list.
		tr.setReferenecCode(ReportUtil.generateReferenceStr(tr.getCode(), vl));
		return tr;
	}

	@Override
	public List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo tComplexQueryinfo,
			Integer page, Integer rows) {
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		return reportDao.getQueryInfos(tComplexQueryinfo,page,rows);
	}

	@Override
	public int getQueryInfosCount(TmReportQueryinfo tqs) {
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		return reportDao.getQueryInfosCount(tqs);
	}


	@Override
	public void deleteQueryInfos(List<String> list) {
		DAOFactory.getInstance().getReportSysDAO().deleteQueryInfos(list);
	}

	@Override
	public TmReportQueryinfo getQueryInfoById(Integer id) {
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		return reportDao.getQueryInfoById(id);
	}

	@Override
	public TmReportQueryinfo getInfosByName(String name) {
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		return reportDao.getQueryInfoByName(name);
	}
	
	public TmReportQueryinfo getInfosByCode(String code){
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		return reportDao.getQueryInfoByCode(code);
	}

	
	/**
	 * Non-numeric ids throw NumberFormatException, and ids with no query info are skipped.
	 * Template names are deduplicated across all the ids' layouts.
	 */
	public String validateDelete(List<String> idList) throws Exception{
		// The result is the distinct template names joined by commas in first-seen order, or an
		// empty string if no template uses any of the queries. For example, layouts from templates
		// A, B and A give "A,B".
		String result = "";
		reportDao = DAOFactory.getInstance().getReportSysDAO();
		IReportTemplateDAO reportTemplateDAO = DAOFactory.getInstance().getReportTemplateDAO();
		int count=0;
		Map<String,String> templateNames = new HashMap<String,String>();
		for(String id:idList){
			TmReportQueryinfo tqs = reportDao.getQueryInfoById(Integer.parseInt(id));
			if(ValidationUtil.isNotEmpty(tqs)){
				List<TmReportLayout> layouts = reportTemplateDAO.getLayoutListByTemplateCode(tqs.getCode());
				for(TmReportLayout layout : layouts){
					// The map serves only as a seen-set. The count decides whether a comma goes
					// before the next name.
					if(templateNames.get(layout.getTmReportTemplate().getName())==null){
						if(count==0)
							result = layout.getTmReportTemplate().getName();
						else
							result += "," + layout.getTmReportTemplate().getName();
						templateNames.put(layout.getTmReportTemplate().getName(), "");
						count++;
					}
				}
			}
		}
		return result;
	}


	@Override
	public JSONArray queryOptionByType(Integer type) throws Exception{
		JSONArray jsonArr = new JSONArray();
		// Switching on a null type throws NullPointerException from unboxing. Any type other than
		// 1, 2 or 3 returns an empty array.
		switch(type){
			case 1://项目
				// The ids here match the option values that queryDataByOption tests: pt_code for
				// type 1 and username for type 2.
				jsonArr.add(getOptionData("pt_code", "项目编号"));
				jsonArr.add(getOptionData("name", "项目名称"));
				break;
			case 2://用户
				jsonArr.add(getOptionData("username", "登录名"));
				jsonArr.add(getOptionData("realname", "用户姓名"));
				break;
			case 3:
				jsonArr.add(getOptionData("bug_table_priority", "缺陷优先级"));
				jsonArr.add(getOptionData("bug_table_severity", "缺陷严重性"));
				jsonArr.add(getOptionData("bug_table_reproducibility", "缺陷出现频率"));
				jsonArr.add(getOptionData("bug_table_status", "缺陷状态"));
				jsonArr.add(getOptionData("execute_bookmark", "执行标签"));
				break;
		}
		return jsonArr;
	}
	
	private JSONObject getOptionData(String id,String value){
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("text", value);
		return json;
	}
	
	@Override
	public JSONArray queryDataByOption(Integer type,String option,String value) throws Exception{
		JSONArray jsonArr = new JSONArray();
		switch(type){
			case 1://项目
				ProjectTable tpt = null;
				JSONObject json = new JSONObject();				
				// Any option other than pt_code is treated as a project-name lookup. The value is
				// trimmed for the lookup but echoed untrimmed as text, and a null value throws on
				// trim.
				if("pt_code".equals(option)){
					tpt = StringUtilInitData.getProjectTableByCode(value.trim());
				}else{
					tpt = StringUtilInitData.getProjectTableByName(value.trim());
				}
				// An unknown project gets an empty-string id instead of leaving the key out, so
				// this type always returns exactly one entry.
				if (tpt != null) {
					json.put("id", tpt.getId());
				}else{
					json.put("id", "");
				}
				json.put("text", value);
				jsonArr.add(json);
				break;
			case 2://用户
				// The variable declared under case 1 is in scope for the whole switch but is not
				// initialized on this path, so a new object is assigned before use.
				json = new JSONObject();				
				if("username".equals(option)){
					Integer userId = StringUtilInitData.getUserIdByUserName(value.trim());
					// A missing user gives an empty-string id, as with an unknown project.
					json.put("id", userId==null?"":userId);
				}else{
					Integer userId = StringUtilInitData.getUserIdByRealName(value.trim());
					json.put("id", userId==null?"":userId);
				}
				json.put("text", value);
				jsonArr.add(json);
				break;
			case 3:
				// Type 3 replaces the array with the lookup result for the option field, and
				// ignores value.
				jsonArr = StringUtilInitData.getDataJSONArrByField(option, 0);
				break;
			default:
				break;
		}
		return jsonArr;
	}
	

}
