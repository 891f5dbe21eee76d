/*
 * Builds the query structures a report template renders and writes them back as template layouts.
 * Query keys are parsed by ReportUtil and checked against stored query info. For each key the
 * request either supplies a finished structure, or one is padded from the database: query info
 * gives SQL, aggregate settings, parameters and titles, and a stored layout for the same template
 * and key overrides title names, ordering and chart settings. Saving turns structures into
 * layouts, report items and chart argument rows before the DAO persists the template. Listing,
 * counting, lookup, deletion and document generation delegate to the DAO or to the document type.
 */
package com.ixvavex.report.service.impl;

import com.ixvavex.report.dao.impl.DAOFactory;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.exception.PaddingQueryInfoException;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.mapping.TmReportFormatArguments;
import com.ixvavex.report.mapping.TmReportItem;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.service.IReportTemplateService;
import com.ixvavex.report.utils.ReportUtil;
import com.ixvavex.report.utils.ValidationUtil;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import edu.emory.mathcs.backport.java.util.Collections;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.springframework.beans.BeanUtils;

/**
 * Methods fetch reportSysDAO or reportTemplateDAO from DAOFactory before use.
 */
public class ReportTemplateServiceImpl implements IReportTemplateService {
	IReportSysDAO reportSysDAO = null;
	IReportTemplateDAO reportTemplateDAO = null;
	static Logger log = Logger.getLogger(ReportTemplateServiceImpl.class);

	/**
	 * Parses each key into a structure and throws ResolveException at the first key whose code has
	 * no stored query info, so callers get every structure or none. The result keeps the order of
	 * the input keys.
	 */
	@Override
	public List<QueryStructureBean> initStructureFromTemplate(List<String> templateQueryKeys) throws Exception {
		List<QueryStructureBean> structures = new ArrayList<QueryStructureBean>();
		for (String key : templateQueryKeys) {
			QueryStructureBean structure = ReportUtil.analysisQueryKey(key);
			if (!validateTemplate(structure)) {
				throw new ResolveException("引用【" + key + "】配置错误,该数据项可能已被删除或者修改.");
			}
			structures.add(structure);
		}
		return structures;
	}

	/**
	 * True only when the DAO returns non-empty query info for the structure's code.
	 */
	private boolean validateTemplate(QueryStructureBean structure) {
		reportSysDAO = (IReportSysDAO) DAOFactory.getInstance().getReportSysDAO();
		TmReportQueryinfo info = reportSysDAO.getQueryInfoByCode(structure.getCode());
		if (ValidationUtil.isEmpty(info)) {
			return false;
		}
		return true;
	}

	/**
	 * 填充模版结构对象，供View做渲染
	 * 
	 */
	public QueryStructureBean paddingStructureFromDB(QueryStructureBean structure, String templateId, String queryKey) throws Exception {
		// This map is created on each call, so the lookup below finds nothing in it and query info
		// is always read through the DAO.
		Map<String, TmReportQueryinfo> cacheMap = new HashMap<String, TmReportQueryinfo>();
		reportSysDAO = (IReportSysDAO) DAOFactory.getInstance().getReportSysDAO();
		try {
			TmReportQueryinfo info = cacheMap.get(structure.getCode());
			if (ValidationUtil.isEmpty(info)) {
				info = DAOFactory.getInstance().getReportSysDAO().getQueryInfoByCode(structure.getCode());
				if (ValidationUtil.isNotEmpty(info)) {
					// Items and parameters are loaded separately and attached as sets because
					// initTitles and initParameter read them from this info object.
					info.setTmReportQueryinfoItems(new HashSet(reportSysDAO.getItemByInfoId(info.getId())));
					info.setTmReportQueryinfoParemeters(new HashSet(reportSysDAO.getParemeterByInfoId(info.getId())));
					cacheMap.put(structure.getCode(), info);
				}

				List<VariableBean> variableBeans = new ArrayList<VariableBean>();
				// Each mask has the form name:value. For example, org:A01 gives name org and value
				// A01, while org alone has no second element, so the index throws and the value
				// becomes empty.
				for (String mask : structure.getValueMasks()) {
					String[] variable = mask.split(":");
					VariableBean variableBean = new VariableBean();
					variableBean.setName(variable[0]);
					try {
						variableBean.setValue(variable[1]);
					} catch (Exception e) {
						variableBean.setValue("");
					}
					variableBeans.add(variableBean);
				}
				// These request variables are what initParameter later matches against the query's
				// declared parameters.
				structure.setVariables(variableBeans);
				// When info is null the merge returns null and does nothing, and the structure is
				// still returned with only its parsed fields and variables.
				margeTemplateDefAndQueryInfoDef(info, structure, templateId, queryKey);

			}

			return structure;
		} catch (Exception e) {
			// Any failure in lookup or merging is logged by its cause and replaced with
			// PaddingQueryInfoException, so callers see one exception type.
			log.error(e.getCause());
			throw new PaddingQueryInfoException();
		}
	}

	/**
	 * Copies the query info's SQL, type, name, id and aggregate settings onto the structure, then
	 * rebuilds its variables, titles and chart settings. Stored layout overrides are read only
	 * when both templateId and queryKey are non-empty.
	 */
	private QueryStructureBean margeTemplateDefAndQueryInfoDef(TmReportQueryinfo info, QueryStructureBean structure, String templateId, String queryKey)
			throws Exception {
		if (ValidationUtil.isEmpty(info)) {
			return null;
		}
		structure.setExpression(info.getQrySql());
		structure.setQueryInfoType(info.getType());
		structure.setQueryInfoSubType(info.getSubType());
		structure.setName(info.getName());
		structure.setQueryInfoId(info.getId() + "");
		structure.setEnableRowAggregate(info.getEnableRowAggregate());
		structure.setEnableColAggregate(info.getEnableColAggregate());
		structure.setRowAggregateType(info.getRowAggregateType());
		structure.setColAggregateType(info.getColAggregateType());
		Map<String, TmReportItem> existItemMap = initExistItems(templateId, queryKey);

		List<VariableBean> variables = initParameter(info, structure);
		List<QueryTitleBean> titles = initTitles(info, existItemMap);
		ChartArguments chartArg = initChartArg(templateId, queryKey);

		// Both lists are put in the beans' natural order before they replace the structure's
		// lists.
		Collections.sort(variables);

		Collections.sort(titles);
		structure.setVariables(variables);
		structure.setTitles(titles);
		structure.setChartArguments(chartArg);

		return structure;
	}

	/**
	 * Returns null unless both ids are given and the stored layout has format arguments. Only the
	 * last row the set's iterator yields is used; saveReoportTemplate writes exactly one row per
	 * layout. Numbers are stored as strings and parsed back. An empty argument4 gives a tick unit
	 * of 0, and a non-numeric argument0 or argumentZ makes parseInt throw.
	 */
	@Override
	public ChartArguments initChartArg(String templateId, String queryKey) throws Exception {
		ChartArguments chartArg = null;
		reportTemplateDAO = DAOFactory.getInstance().getReportTemplateDAO();

		if (ValidationUtil.isNotEmpty(templateId) && ValidationUtil.isNotEmpty(queryKey)) {
			TmReportLayout existLayout = reportTemplateDAO.getTemplateLayoutsByQueryKey(templateId, queryKey);

			if (existLayout != null && ValidationUtil.isNotEmpty(existLayout.getTmReportFormatArgumentses())) {
				chartArg = new ChartArguments();
				TmReportFormatArguments arg = null;

				Iterator<TmReportFormatArguments> it = existLayout.getTmReportFormatArgumentses().iterator();
				while (it.hasNext()) {
					arg = it.next();
				}
				chartArg.setAxisXRef(arg.getArgumentX());
				chartArg.setAxisYRef(arg.getArgumentY());
				chartArg.setChartTitle(arg.getArgument1());
				chartArg.setxName(arg.getArgument2());
				chartArg.setyName(arg.getArgument3());
				chartArg.setChartType(Integer.parseInt(arg.getArgument0()));
				chartArg.setIsChart(Integer.parseInt(arg.getArgumentZ()));

				if (ValidationUtil.isNotEmpty(arg.getArgument4())) {
					chartArg.setyTikitUnit(Integer.parseInt(arg.getArgument4()));
				} else {
					chartArg.setyTikitUnit(0);
				}
			}
		}
		return chartArg;
	}

	/**
	 * Maps each stored report item of this template's layout for the query key by its identifier
	 * key, with a later item replacing an earlier one that has the same key. Returns null when
	 * either id is empty or no layout exists.
	 */
	private Map<String, TmReportItem> initExistItems(String templateId, String queryKey) throws Exception {
		Map<String, TmReportItem> existItemMap = null;
		reportTemplateDAO = DAOFactory.getInstance().getReportTemplateDAO();
		if (ValidationUtil.isNotEmpty(templateId) && ValidationUtil.isNotEmpty(queryKey)) {
			TmReportLayout existLayout = reportTemplateDAO.getTemplateLayoutsByQueryKey(templateId, queryKey);
			if (existLayout != null) {
				existItemMap = new HashMap<String, TmReportItem>();
				for (TmReportItem item : existLayout.getTmReportItems()) {
					existItemMap.put(item.getIndentifierKey(), item);
				}
				return existItemMap;
			}
		}
		return existItemMap;
	}

	/**
	 * Builds one title per query info item, copying matching bean properties first and then
	 * setting name, display name and id. A stored item with the same identifier key overrides the
	 * display name and supplies the user sequence. Otherwise the display name falls back from
	 * defaultDisplayName to the title, and the user sequence equals the item's own sequence.
	 */
	private List<QueryTitleBean> initTitles(TmReportQueryinfo info, Map<String, TmReportItem> existItemMap) {
		List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
		if (ValidationUtil.isNotEmpty(info.getTmReportQueryinfoItems())) {
			QueryTitleBean title = null;

			for (Object o : info.getTmReportQueryinfoItems()) {
				TmReportQueryinfoItem p = (TmReportQueryinfoItem) o;
				title = new QueryTitleBean();
				BeanUtils.copyProperties(p, title);
				title.setName(p.getTitle());
				if (ValidationUtil.isEmpty(p.getDefaultDisplayName())) {
					title.setDefaultDispName(p.getTitle());
				} else {
					title.setDefaultDispName(p.getDefaultDisplayName());
				}
				title.setId(p.getId());

				if (ValidationUtil.isNotEmpty(existItemMap) && ValidationUtil.isNotEmpty(existItemMap.get(p.getIndentifierKey()))) {
					title.setDefaultDispName(existItemMap.get(p.getIndentifierKey()).getDefaultDisplayName());
					title.setUserSequence(existItemMap.get(p.getIndentifierKey()).getDisplaySequence());

				} else {
					title.setUserSequence(title.getSequence());
				}

				titles.add(title);
			}
			return titles;
		}

		return titles;
	}

	/**
	 * Matches declared parameters to request variables by code, against names with surrounding
	 * spaces trimmed. A matched variable with a non-null value keeps that value and is locked with
	 * allowEdit N. A matched variable with a null value is reused with its value and allowEdit
	 * left as they are. An unmatched parameter gets a new variable holding its default value and
	 * allowEdit Y. The parameter's code, sequence, types, required flag and id then overwrite the
	 * variable's fields, and request variables with no declared parameter are dropped.
	 */
	private List<VariableBean> initParameter(TmReportQueryinfo info, QueryStructureBean structure) {
		Map<String, VariableBean> vMap = new HashMap<String, VariableBean>();
		if (ValidationUtil.isNotEmpty(structure.getVariables())) {
			for (VariableBean variable : structure.getVariables()) {
				vMap.put(variable.getName().trim(), variable);
			}
		}
		List<VariableBean> variables = new ArrayList<VariableBean>();
		if (ValidationUtil.isNotEmpty(info.getTmReportQueryinfoParemeters())) {

			VariableBean variable = null;

			for (Object o : info.getTmReportQueryinfoParemeters()) {
				TmReportQueryinfoParemeter p = (TmReportQueryinfoParemeter) o;
				variable = vMap.get(p.getCode());
				if (ValidationUtil.isNotEmpty(variable)) {
					if (vMap.get(p.getCode()) != null && vMap.get(p.getCode()).getValue() != null) {
						variable.setValue(vMap.get(p.getCode()).getValue());
						variable.setAllowEdit("N");
					}

				} else {
					variable = new VariableBean();
					variable.setValue(p.getDefaultValue());
					variable.setAllowEdit("Y");

				}
				variable.setName(p.getCode());
				variable.setSequence(p.getSequence());
				variable.setType(p.getDataSourceType());
				variable.setDataType(p.getDataType());
				variable.setIsRequired(p.getRequired());
				variable.setId(p.getId());
				variables.add(variable);
			}
			return variables;
		}
		return variables;
	}

	/**
	 * Returns null when masksList is empty. Every query key is parsed and validated first, so one
	 * unknown code fails the whole request. For each key, a structure found in submitedMap is used
	 * as it is. Otherwise the parsed structure is padded from the database, and templateId is
	 * passed on only when it is non-empty, so that stored layout overrides apply.
	 */
	public Map<String, QueryStructureBean> getStructuresFromRequest(List<String> masksList, List<String> queryKeys, Map<String, QueryStructureBean> submitedMap,
			String templateId) throws Exception {
		if (ValidationUtil.isEmpty(masksList)) {
			return null;
		}

		Map<String, QueryStructureBean> resultMap = new HashMap<String, QueryStructureBean>();

		List<QueryStructureBean> structureList = this.initStructureFromTemplate(queryKeys);
		Map<String, QueryStructureBean> ogMap = new HashMap<String, QueryStructureBean>();
		for (QueryStructureBean structure : structureList) {
			// Keyed by each structure's template query key, which the loop below looks up with the
			// raw key string.
			ogMap.put(structure.getTemplateQueryKey(), structure);
		}

		for (String keyMask : queryKeys) {

			if (ValidationUtil.isNotEmpty(submitedMap.get(keyMask))) {

				// 构造客户要求的结构
				resultMap.put(keyMask, submitedMap.get(keyMask));
			} else {
				// 到DB里去取出补齐
				if (ValidationUtil.isNotEmpty(templateId)) {

					resultMap.put(keyMask, this.paddingStructureFromDB(ogMap.get(keyMask), templateId, keyMask));
				} else {

					resultMap.put(keyMask, this.paddingStructureFromDB(ogMap.get(keyMask), null, null));
				}
			}

		}
		return resultMap;
	}

	/**
	 * Builds one layout per non-null submitted structure. Each layout holds a report item per
	 * title and, when chart settings exist, a single format argument row. All layouts are then
	 * attached to the template, and the method returns what the DAO's save returns.
	 */
	public Integer saveReoportTemplate(TmReportTemplate reportTemplate, Map<String, QueryStructureBean> submitedMap) throws Exception {
		// 保存操作
		List<TmReportLayout> layouts = new ArrayList<TmReportLayout>();
		for (QueryStructureBean structure : submitedMap.values()) {
			if (structure != null) {
				TmReportLayout layout = new TmReportLayout();
				layout.setRefQueryinfoCode(structure.getCode());
				layout.setDescription(structure.getTemplateQueryKey());
				layout.setReportFormat(null);
				layout.setRefInfoType(structure.getQueryInfoType());
				layout.setTmReportTemplate(reportTemplate);
				List<TmReportItem> items = new ArrayList<TmReportItem>();
				for (QueryTitleBean bean : structure.getTitles()) {
					TmReportItem item = new TmReportItem();
					item.setDefaultDisplayName(bean.getDefaultDispName());
					item.setDisplaySequence(bean.getUserSequence());
					item.setIndentifierKey(bean.getIndentifierKey());
					item.setSequence(bean.getSequence());
					item.setTitle(bean.getName());
					item.setTmReportLayout(layout);
					item.setDisplaySequence(bean.getUserSequence());
					items.add(item);
				}
				layout.setTmReportItems(new HashSet<TmReportItem>(items));

				layouts.add(layout);

				// --------------图表相关---------------//
				if (ValidationUtil.isNotEmpty(structure.getChartArguments())) {
					TmReportFormatArguments arg = new TmReportFormatArguments();
					arg.setArgumentX(structure.getChartArguments().getAxisXRef());
					arg.setArgumentY(structure.getChartArguments().getAxisYRef());
					// Numbers are written as strings here and parsed back with Integer.parseInt in
					// initChartArg. For example, chart type 2 is stored as 2 in text form.
					arg.setArgumentZ(structure.getChartArguments().getIsChart() + "");
					arg.setArgument0(structure.getChartArguments().getChartType() + "");
					arg.setArgument2(structure.getChartArguments().getxName());
					arg.setArgument3(structure.getChartArguments().getyName());
					arg.setArgument1(structure.getChartArguments().getChartTitle());

					arg.setArgument4(structure.getChartArguments().getyTikitUnit() + "");

					arg.setTmReportLayout(layout);

					// A fresh set is assigned, so the layout carries exactly one argument row,
					// which initChartArg reads as the last element.
					layout.setTmReportFormatArgumentses(new HashSet<TmReportFormatArguments>());
					layout.getTmReportFormatArgumentses().add(arg);
				}

			}
		}

		reportTemplate.setTmReportLayouts(new HashSet<TmReportLayout>(layouts));
		reportTemplateDAO = (IReportTemplateDAO) DAOFactory.getInstance().getReportTemplateDAO();
		return reportTemplateDAO.saveReportTemplate(reportTemplate);
	}

	/**
	 * Generation is handed to the generator that the document type supplies, with the template and
	 * the output path.
	 */
	public Object processReport(TmReportTemplate reportTemplate, String path, DocType docType) throws Exception {
		return docType.getGenerate().generate(reportTemplate, path);
	}

	private String getQueryInfoCode(String queryKey) {
		return null;
	}

	/**
	 * Reloads the template by the given object's id and attaches its layouts only when the DAO
	 * returns some.
	 */
	public TmReportTemplate getTmReportTemplateById(TmReportTemplate tmReportTemplate) throws Exception {
		reportTemplateDAO = (IReportTemplateDAO) DAOFactory.getInstance().getReportTemplateDAO();
		tmReportTemplate = reportTemplateDAO.getReportTemplateById(tmReportTemplate.getId());
		List<TmReportLayout> layouts = reportTemplateDAO.getLayoutListByTemplateId(tmReportTemplate.getId());
		if (ValidationUtil.isNotEmpty(layouts)) {
			tmReportTemplate.setTmReportLayouts(new HashSet<TmReportLayout>(layouts));
		}
		return tmReportTemplate;
	}

	/**
	 * Fills display-only fields on each listed template: the record date formatted as yyyy-MM-dd
	 * HH:mm, and the creator's name, which stays empty if the name lookup throws.
	 */
	public List<TmReportTemplate> getRPTList(TmReportTemplate template, Integer page, Integer rows) throws Exception {
		reportTemplateDAO = (IReportTemplateDAO) DAOFactory.getInstance().getReportTemplateDAO();
		List<TmReportTemplate> list = reportTemplateDAO.getTmReportTemplates(template, page, rows);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		WorkflowDAOFactory.getInstance().getUserDAO();
		for (TmReportTemplate tmp : list) {
			if (ValidationUtil.isNotEmpty(tmp.getRecordDate()))
				tmp.setStrDate(sdf.format(tmp.getRecordDate()));
			if (ValidationUtil.isNotEmpty(tmp.getRecordCreator())) {
				String userName = "";
				try {
					userName = StringUtilInitData.getUserNameById(tmp.getRecordCreator());
				} catch (Exception e) {
					log.error(e.getMessage());
				}
				tmp.setRecordCreatorName(userName);
			}
		}

		return list;
	}

	/**
	 * The count uses only the template filter; page and rows do not affect it.
	 */
	public int getRPTCount(TmReportTemplate template, Integer page, Integer rows) throws Exception {
		reportTemplateDAO = (IReportTemplateDAO) DAOFactory.getInstance().getReportTemplateDAO();
		return reportTemplateDAO.getTmReportTemplatesCount(template);
	}

	@Override
	public void deleteTemplates(List<String> ids) {
		reportTemplateDAO = (IReportTemplateDAO) DAOFactory.getInstance().getReportTemplateDAO();
		reportTemplateDAO.deleteQueryInfos(ids);
	}

	@Override
	public TmReportTemplate getTemplateByName(String name) throws Exception {
		reportTemplateDAO = (IReportTemplateDAO) DAOFactory.getInstance().getReportTemplateDAO();
		return reportTemplateDAO.getTemplateByName(name);
	}

}
