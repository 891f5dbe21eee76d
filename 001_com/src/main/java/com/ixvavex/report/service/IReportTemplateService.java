package com.ixvavex.report.service;

import com.ixvavex.report.docgenerate.DocType;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.mapping.TmReportTemplate;

import java.util.List;
import java.util.Map;

/**
 * Builds query structures from templates, request parameters or the database, then saves a
 * template together with its structure map.
 */
public interface IReportTemplateService {

	/**
	 * 根据现有模板初始化报表配置信息
	 * @param stringList
	 */
	List<QueryStructureBean> initStructureFromTemplate(List<String> stringList)throws Exception;
	/**
	 * 用数据库数据填充查询结构
	 * @param structure
	 */
	QueryStructureBean paddingStructureFromDB(QueryStructureBean structure, String key, String value) throws Exception;
	/**
	 * 根据前端传回参数组织queryInfoList
	 * @param layoutType
	 * @param locationFlags
	 * @param orginialStructures
	 * @param referenceStr
	 */
	Map<String,QueryStructureBean> getStructuresFromRequest(List<String> layoutType,List<String> locationFlags , Map<String,QueryStructureBean> orginialStructures ,String referenceStr) throws Exception;
	/**
	 * 保存报表模板 返回模板ID
	 * @param template
	 */
	Integer saveReoportTemplate(TmReportTemplate template,Map<String,QueryStructureBean> queryInfoMap)throws Exception;
	
	/**
	 * 单独处理报表生成方法
	 * @param template
	 */
	Object processReport(TmReportTemplate template , String filePath , DocType type)throws Exception;
	/**
	 * 根据ID查询模板
	 * @param trpt
	 */
	TmReportTemplate getTmReportTemplateById(TmReportTemplate trpt)throws Exception;
	/**
	 * 查询模板列表
	 * @param trpt
	 */
	List<TmReportTemplate> getRPTList(TmReportTemplate trpt,Integer page, Integer rows)throws Exception;
	
	/**
	 * 查询模板数量
	 * @param trpt
	 */
	int getRPTCount(TmReportTemplate trpt,Integer page, Integer rows)throws Exception;
	
	/**
	 * 删除
	 * @param list 
	 */
	void deleteTemplates(List<String> list);
	
	TmReportTemplate getTemplateByName(String name)throws Exception;
	
	/**
	 * 根据指定定义初始化图表对象
	 * @param layoutType 指定特定图表
	 */
	ChartArguments initChartArg(String layoutType,String locationFlag)throws Exception;
}
