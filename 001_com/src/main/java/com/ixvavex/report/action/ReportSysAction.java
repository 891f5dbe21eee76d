/*
 * Serves the report query-item screens over HTTP: each public method reads request parameters,
 * calls the report engine or the shared report service, and writes one JSON object back through
 * writeResponse, returning null instead of a Struts forward. Adding an item runs
 * getAnalysisStructure to find the statement's variables, then processReportParameters to build a
 * structure from the user's values, then queryForResult to preview data, and finally doAddSave.
 * Editing uses doEditInit and doEditSave in the same way. Saving always runs validateCodeandName
 * first, and the JSON bodies are parsed only when it returns an empty string.
 */
package com.ixvavex.report.action;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.engine.QueryConditionAnalysisor;
import com.ixvavex.report.engine.QueryInfoProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.service.IReportSysService;
import com.ixvavex.report.service.impl.ServiceFactory;
import com.ixvavex.report.utils.ValidationUtil;
import com.lormeria.cbod.flex.action.BaseAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportSysAction extends BaseAction {

	/**
	 * Fetched once when the action is created and shared by every request this instance handles;
	 * all persistence, lookups and validation go through it.
	 */
	IReportSysService reportSysService = ServiceFactory.getInstance().getReportSys();
	
	/**
	 * 数据项新增获得匹配到的参数
	 */
	public ActionForward getAnalysisStructure(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The type code is mapped to a QueryInfoType, and together with the statement it picks the
		// analyser that pulls the variables out of qrySql.
		String type = request.getParameter("type");
		String qrySql = request.getParameter("qrySql");

		QueryConditionAnalysisor analysisor = QueryConditionAnalysisor
				.getAnalysisor(QueryConditionAnalysisor.analysisType(
						QueryInfoType.getQueryInfoType(type), qrySql));

		// The analysis runs before the try block, so the "statement format is wrong" reply covers
		// only failures while the result is turned into JSON.
		QueryStructureBean queryStructure = analysisor
				.analysisQueryStructure(qrySql, request);

		JSONObject json = new JSONObject();
		JSONObject paremeterModel = new JSONObject();
		JSONArray dataList = new JSONArray();

		try {
			dataList = JSONArray.fromObject(queryStructure.getVariables());
			paremeterModel = JSONObject
					.fromObject(queryStructure);
			json.put("paremeterModel", paremeterModel);
			json.put("dataList", dataList);

			// The client uses needPopupValues to decide whether it must ask for values; for
			// example, a statement with two variables gives a two-element dataList and true.
			if (ValidationUtil.isNotEmpty(queryStructure.getVariables())) {
				json.put("needPopupValues", true);
			} else {
				json.put("needPopupValues", false);
			}
			json.put("flag", true);
		} catch (Exception ex) {
			json.put("flag", false);
			json.put("errorInfo", "查询语句格式不正确");
		}

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 保存 获得QueryStructureBean variable 的json并返回前台
	 */
	public ActionForward processReportParameters(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The structure comes only from request parameters: data holds the variable array, and
		// queryInfoType and queryInfoSubType must be integers or parseInt throws.
		QueryStructureBean queryStructure = initQueryStructureBean(request);

		JSONObject json = new JSONObject();
		JSONArray queryVariables = new JSONArray();
			queryVariables = JSONArray.fromObject(queryStructure.getVariables());

		JSONObject paremeterModel = new JSONObject();
		paremeterModel = JSONObject
				.fromObject(queryStructure);

		// Each part is sent both as an object and as a string. The string forms have the shape
		// that queryForResult later parses from strStructureBean and strStructureVariables.
		json.put("queryStructure", paremeterModel);
		json.put("queryStructureStr", paremeterModel.toString());

		json.put("queryVariables", queryVariables);
		json.put("queryVariablesStr", queryVariables.toString());

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 查询结果count
	 */
	public ActionForward queryForResultCount(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		return null;
	}
	
	/**
	 * 查询结果
	 */
	public ActionForward queryForResult(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String strStructureBean = request.getParameter("strStructureBean");
		String strStructureVariables = request
				.getParameter("strStructureVariables");

		JSONObject json = new JSONObject();

		// The variables are parsed on their own because JSONObject.toBean without a class map does
		// not turn nested list elements into VariableBean objects.
		List<VariableBean> variables = getVariableBeansFromJson(strStructureVariables);
		
		JSONObject object = JSONObject.fromObject(strStructureBean);
		
		QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject
				.toBean(object, QueryStructureBean.class);

		// The separately parsed list replaces the bean's variables only when it has entries; an
		// empty array keeps whatever toBean produced.
		if (ValidationUtil.isNotEmpty(variables)) {
			queryStructureBean.setVariables(variables);
		}

		QueryResultBean result = null;

		try {
			// The processor is chosen from the structure's own queryInfoType, so one endpoint
			// serves every query kind.
			result = QueryInfoProcessor.getQueryInfoProcessor(
					QueryInfoType.getQueryInfoType(queryStructureBean
							.getQueryInfoType())).process(queryStructureBean);

			// 如果是数据列表，则查询结果总数
			if (result.getQueryStructure().getQueryInfoType() == QueryInfoSubType.DATALIST
					.ordinal()) {
				// For a data list, a second count query runs only when the processor left the
				// count empty. Every other type reports a count of 1, because it yields a single
				// result.
				if (ValidationUtil.isEmpty(result.getResutlCount())) {
					result.setResutlCount(QueryInfoProcessor
							.getQueryInfoProcessor(
									QueryInfoType
											.getQueryInfoType(queryStructureBean
													.getQueryInfoType()))
							.processCount(queryStructureBean));
				}
			} else {
				result.setResutlCount(1);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			// Error replies send the exception message in resultJson with flag "error". The client
			// tells the two reply shapes apart by the flag value.
			json.put("flag", "error");
			json.put("resultJson", e.getMessage());
		}

		// Success depends only on result being non-null. If process returned a result but the
		// count step then threw, the flag set in the catch is replaced by "succeed".
		if (ValidationUtil.isNotEmpty(result)) {
			json.put("flag", "succeed");

			// 结果按行号(Integer)存放，转成 JSON 时行号作为键
			JsonConfig config = new JsonConfig();
			// json-lib rejects map keys that are not strings unless this option is set, so without
			// it the Integer-keyed rows could not be serialized.
			config.setAllowNonStringKeys(true);
			JSONObject resultJson = JSONObject.fromObject(result, config);

			json.put("resultJson", resultJson);
		}

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 从Json获得variable对象
	 * 
	 * @param strStructureVariables
	 */
	private List<VariableBean> getVariableBeansFromJson(
			String strStructureVariables) {

		// Each array element is turned into its own VariableBean, so the list keeps the client's
		// order. An input of "[]" gives an empty list.
		JSONArray parameterArray = JSONArray.fromObject(strStructureVariables);
		List<VariableBean> variables = new ArrayList<VariableBean>();

		for (int i = 0; i < parameterArray.size(); i++) {
			JSONObject object = parameterArray.getJSONObject(i);

			VariableBean variableBean = new VariableBean();
			variableBean = (VariableBean) JSONObject.toBean(object,
					VariableBean.class);

			variables.add(variableBean);
		}
		return variables;
	}
	
	/**
	 * 从Json数组获得标题对象
	 * 
	 * @param strTitleDefine
	 */
	private List<QueryTitleBean> getTitlesFromJson(String strTitleDefine) {
		// Works the same way as getVariableBeansFromJson, but for column title definitions, which
		// are saved together with the structure.
		JSONArray titleArray = JSONArray.fromObject(strTitleDefine);
		List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();

		for (int i = 0; i < titleArray.size(); i++) {
			JSONObject object = titleArray.getJSONObject(i);

			QueryTitleBean titleBean = new QueryTitleBean();

			titleBean = (QueryTitleBean) JSONObject.toBean(object,
					QueryTitleBean.class);

			titles.add(titleBean);
		}
		return titles;
	}
	
	/**
	 * 初始化实例QueryStructureBean
	 * 
	 * @param request
	 */
	private QueryStructureBean initQueryStructureBean(HttpServletRequest request) {
		String strParameters = request.getParameter("data");
		String queryInfoType = request.getParameter("queryInfoType");
		String queryInfoSubType = request.getParameter("queryInfoSubType");
		String qrySql = request.getParameter("qrySql");

		List<VariableBean> variables = getVariableBeansFromJson(strParameters);

		QueryStructureBean queryStructure = new QueryStructureBean();
		queryStructure.setExpression(qrySql);
		// Both type codes are required here; a missing or non-numeric value throws
		// NumberFormatException out of the action.
		queryStructure.setQueryInfoType(Integer.parseInt(queryInfoType));
		queryStructure.setQueryInfoSubType(Integer.parseInt(queryInfoSubType));
		queryStructure.setVariables(variables);

		return queryStructure;
	}
	
	/**
	 * 新增数据项入库
	 */
	public ActionForward doAddSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// An id of -1 means no stored record can match, so any existing item with this code or
		// name counts as a clash.
		String code = request.getParameter("code");
		String name = request.getParameter("name");

		// 进行code name的校验
		String result = validateCodeandName(name, code, -1);

		JSONObject json = new JSONObject();

		if (ValidationUtil.isEmpty(result)) {

			// 获得参数
			String strStructure = request.getParameter("strQueryStructureDefine");

			String strStructureVariables = request
					.getParameter("strVariableDefine");

			String strTitleDefine = request.getParameter("strTitleDefine");

			List<VariableBean> variables = getVariableBeansFromJson(strStructureVariables);
			List<QueryTitleBean> titles = getTitlesFromJson(strTitleDefine);

			// The structure defined on the client is rebuilt first. initStructureBean then
			// overwrites its code, name and any aggregate settings with the request values, so the
			// request parameters win.
			JSONObject object = JSONObject.fromObject(strStructure);
			QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject
					.toBean(object, QueryStructureBean.class);

			// 初始化javabean参数
			initStructureBean(request, queryStructureBean);

			try {
				// The service's boolean becomes the reply text. Any exception is logged with its
				// stack and reported as the same failure message.
				result = reportSysService.saveQueryItem(queryStructureBean, titles,
						variables) ? "添加成功." : "添加数据项出错.";
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				result = "添加数据项出错.";
			}

		}

		// result holds either the validation messages or the save outcome, so the client always
		// reads a single text field.
		json.put("result", result);

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 校验编号和名称
	 * 
	 * @param name
	 * @param code
	 * @param id
	 * @return 空字符串为成功
	 */
	private String validateCodeandName(String name, String code, int id) {
		// Messages are appended, so a clash on both code and name returns both sentences. An empty
		// string means the values passed.
		String result = "";

		TmReportQueryinfo info = reportSysService.getInfosByCode(code);
        // 编号已经存在
		if (info != null && info.getId() != id) {
			result += "数据项编码: [" + code + "] 已经存在.";
		}

		// 名称已经存在
		info = reportSysService.getInfosByName(name);
		if (info != null && info.getId() != id) {
			result += "数据项名称: [" + name + "] 已经存在.";
		}

		return result;
	}
	
	/**
	 * 根据参数查询
	 */
	public ActionForward getQueryInfos(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 分页参数
		Integer page = Integer.parseInt(request.getParameter("page"));
		// page and rows are required and go straight to the service; a missing value throws
		// NumberFormatException before any query runs.
		Integer rows = Integer.parseInt(request.getParameter("rows"));

		TmReportQueryinfo info = new TmReportQueryinfo();

		if (ValidationUtil.isNotEmpty(request.getParameter("name"))) {
			info.setName(request.getParameter("name"));
		}

		if (ValidationUtil.isNotEmpty(request.getParameter("code"))) {
			info.setCode(request.getParameter("code"));
		}

		// Filters are set only for non-empty parameters, so blank fields stay unset on the probe
		// object. The same object then drives both the page query and the total count.
		if (ValidationUtil.isNotEmpty(request.getParameter("type"))) {
			info.setType(Integer.parseInt(request.getParameter("type")));
		}

		List<TmReportQueryinfo> infos = reportSysService.getQueryInfos(info,
				page, rows);

		for (TmReportQueryinfo tmReportQueryinfo : infos) {
			// The item and parameter collections are cleared so that JSONArray.fromObject does not
			// walk into them. Only the top-level fields reach the grid.
			tmReportQueryinfo.setTmReportQueryinfoItems(null);
			tmReportQueryinfo.setTmReportQueryinfoParemeters(null);
		}

		JSONArray infosJson = new JSONArray();

		infosJson = JSONArray.fromObject(infos);

		JSONObject json = new JSONObject();
		json.put("rows", infosJson);

		System.out.println(reportSysService.getQueryInfosCount(info));
		json.put("total", reportSysService.getQueryInfosCount(info));

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 删除查询项
	 */
	public ActionForward deleteInfos(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String infoIds = request.getParameter("infoIds");

		JSONObject json = new JSONObject();

		try {
			// The ids come as one colon-separated string; "3:5:9" becomes the list ["3", "5",
			// "9"], which is passed to both the check and the delete.
			List<String> idList = Arrays.asList(infoIds.split(":"));

			// A non-empty result names the templates that use these items. In that case nothing is
			// deleted and the message is returned instead of a number.
			String validateResult = reportSysService.validateDelete(idList);
			if (ValidationUtil.isNotEmpty(validateResult)) {
				json.put("result", "当前查询项已经被报表模板:[" + validateResult + "]引用,请先删除模板.");
			} else {
				reportSysService.deleteQueryInfos(idList);
				// The result is 1 for a deletion and 0 when any step throws, and the message text
				// when the items are still referenced.
				json.put("result", 1);
			}
		} catch (Exception e) {
			log.error(e);
			json.put("result", 0);
		}

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 查询项的编辑功能
	 */
	public ActionForward doEditInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String recordId = request.getParameter("recordId");

		// recordId must be numeric. The loaded entity has its child collections cleared for the
		// same reason as in getQueryInfos, before it becomes the info object.
		TmReportQueryinfo info = reportSysService.getQueryInfoById(Integer
				.parseInt(recordId));
		info.setTmReportQueryinfoItems(null);
		info.setTmReportQueryinfoParemeters(null);

		JSONObject jsonInfo = JSONObject.fromObject(info);

		JSONObject json = new JSONObject();
		json.put("info", jsonInfo);

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 编辑后进行保存
	 */
	public ActionForward doEditSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String code = request.getParameter("code");
		String name = request.getParameter("name");

		String strId = request.getParameter("id");

		// 进行code name的校验
		String result = validateCodeandName(name, code,
				Integer.parseInt(strId));

		JSONObject json = new JSONObject();

		if (ValidationUtil.isEmpty(result)) {

			// 获得参数
			String strStructure = request.getParameter("strQueryStructureDefine");
			String strStructureVariables = request
					.getParameter("strVariableDefine");
			String strTitleDefine = request.getParameter("strTitleDefine");

			List<VariableBean> variables = getVariableBeansFromJson(strStructureVariables);
			List<QueryTitleBean> titles = getTitlesFromJson(strTitleDefine);

			JSONObject object = JSONObject.fromObject(strStructure);
			QueryStructureBean queryStructureBean = (QueryStructureBean) JSONObject
					.toBean(object, QueryStructureBean.class);

			// The id from the request is put on the bean so that the shared saveQueryItem call
			// receives the record being edited, unlike doAddSave, which leaves it unset.
			queryStructureBean.setQueryInfoId(request.getParameter("id"));
			
			// 初始化javabean参数
			initStructureBean(request, queryStructureBean);
			
			try {
				result = reportSysService.saveQueryItem(queryStructureBean, titles,
						variables) ? "修改成功." : "修改数据项出错.";
			} catch (Exception e) {
				log.error(e.getMessage());
				result = "修改数据项出错.";
			}

		}

		json.put("result", result);

		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 初始化数据项javabean参数
	 * 
	 * @param request
	 * @param queryStructureBean
	 */
	private void initStructureBean(HttpServletRequest request,
			QueryStructureBean queryStructureBean) {

		// Code and name are always copied, even when null. The four aggregate settings are copied
		// only when present, so otherwise the values parsed from the client's JSON stay in place.
		queryStructureBean.setCode(request.getParameter("code"));

		queryStructureBean.setName(request.getParameter("name"));

		String enableColAggregate = request.getParameter("enableColAggregate");
		String enableRowAggregate = request.getParameter("enableRowAggregate");
		String colAggregateType = request.getParameter("colAggregateType");
		String rowAggregateType = request.getParameter("rowAggregateType");

		if (ValidationUtil.isNotEmpty(enableColAggregate)) {
			queryStructureBean.setEnableColAggregate(Integer
					.parseInt(enableColAggregate));
		}
		if (ValidationUtil.isNotEmpty(enableRowAggregate)) {
			queryStructureBean.setEnableRowAggregate(Integer
					.parseInt(enableRowAggregate));
		}
		if (ValidationUtil.isNotEmpty(colAggregateType)) {
			queryStructureBean
					.setColAggregateType(Integer.parseInt(colAggregateType));
		}
		if (ValidationUtil.isNotEmpty(rowAggregateType)) {
			queryStructureBean
					.setRowAggregateType(Integer.parseInt(rowAggregateType));
		}
	}
	
	/**
	 * 根据查询类型获取选项
	 */
	public ActionForward queryOptionByType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// queryType must be an integer. Whatever the service returns for it is placed under info
		// and serialized as it is.
		Integer type = Integer.parseInt(request.getParameter("queryType"));

		JSONObject json = new JSONObject();
		
		json.put("info", reportSysService.queryOptionByType(type));
		
		writeResponse(response, json.toString());

		return null;
	}
	
	/**
	 * 根据查询类型、选项和值获取数据
	 */
	public ActionForward queryDataByOption(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer type = Integer.parseInt(request.getParameter("queryType"));

		String option = request.getParameter("option");
		String value = request.getParameter("value");

		JSONObject json = new JSONObject();
		
		// The option and value are passed through unchecked, and the service's data goes back
		// under info, the same key queryOptionByType uses.
		json.put("info", reportSysService.queryDataByOption(type, option,value));

		writeResponse(response, json.toString());

		return null;
	}
	
}
